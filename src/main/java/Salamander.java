/*
 * MIDlet entry point that runs the game canvas on its own thread and shows it, only on the first
 * start.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Salamander extends MIDlet {
  public static Display display;
  public static GameCanvas canvas;

  public Thread gameThread;

  public Salamander() {
    display = Display.getDisplay(this);
    canvas = new GameCanvas(this);
    gameThread = new Thread(canvas);
  }

  public void startApp() {
    // flags[4] guards against a second Thread.start on a later startApp call, which would throw
    // IllegalThreadStateException.
    if(!canvas.flags[4]) {
      canvas.flags[0] = true;
      gameThread.start();
      canvas.flags[4] = true;
      display.setCurrent(canvas);
    }
  }

  public void pauseApp() {

  }

  public void destroyApp(boolean unconditional){

  }

}
