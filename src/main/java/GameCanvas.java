/*
 * Runs a title menu on a full-screen canvas and hands each frame to one of three screens. A thread
 * repaints about every 50 ms while flags[0] holds, and paint picks the screen by the state in
 * gameVars[4]. Key and pointer events only OR bits into pressedKeys under the canvas lock; paint
 * copies them into gameVars[32] and clears them, so each press is read by exactly one frame. The
 * screens draw through graphics, which paint sets before calling them, and place content in a 240
 * by 320 area centered by the offsets in gameVars[26] and gameVars[27].
 */
import com.nokia.mid.ui.DirectGraphics;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GameCanvas extends Canvas implements Runnable
{
	// Key bit of each game action (UP 1, LEFT 2, RIGHT 5, DOWN 6, FIRE 8)
	static final int[] ACTION_KEYS = {0, 4096, 8192, 0, 0, 16384, 32768, 0, 65536};
	static final String[] MENU = {"更多游戏", "QQ排行榜", "上传QQ游戏积分"};

	/**
	 * flags[0] keeps the repaint loop in run going; the loop ends once it turns false.
	 */
	boolean[] flags = new boolean[5];
	/**
	 * Shared state by index: 4 is the current screen, 17 the menu cursor, 26 and 27 the centering
	 * offsets, 32 the keys of the current frame.
	 */
	int[] gameVars = new int[33];
	/**
	 * Key bits gathered since the last frame; every write here happens under the canvas lock.
	 */
	int pressedKeys;
	Graphics graphics;
	Font font;
	int fontHeight;
	int charWidth;
	Image[] uiImages = new Image[2];
	Image[] resources = new Image[29];
	Image bufferImage;
	Graphics bufferGraphics;
	DirectGraphics directGraphics;
	// Touch areas: the left (confirm) and the right (back) soft key corners
	int[] touchIndex = {-1};
	int[] touchKeys = {131072, 262144};
	int returnMode;
	boolean scoreUploaded;
	boolean urlOpened;
	Salamander midlet;
	ImageSlideshow slideshow;
	RankingBoard rankingBoard;
	ScoreUploadScreen scoreScreen;

	public GameCanvas(Salamander midlet)
	{
		this.midlet = midlet;
		setFullScreenMode(true);
		font = Font.getDefaultFont();
		fontHeight = font.getHeight();
		// Width of one full-width character, used to center the four-character title.
		charWidth = font.charWidth('积');
		uiImages[1] = loadImage("/arrows.png");
		slideshow = new ImageSlideshow(this, midlet);
		scoreScreen = new ScoreUploadScreen(this);
	}

	public final void run()
	{
		// Each pass requests a frame and blocks in serviceRepaints until it is drawn, then waits
		// 50 ms, so frames come at most about 20 a second.
		while(flags[0])
		{
			repaint();
			serviceRepaints();
			try
			{
				Thread.sleep(50);
			}
			catch(InterruptedException ignored)
			{}
		}
	}

	protected final synchronized void paint(Graphics g)
	{
		graphics = g;
		// Snapshot and clear happen under the lock that paint holds, so a key pressed during
		// drawing waits for the next frame instead of being lost.
		gameVars[32] = pressedKeys;
		pressedKeys = 0;
		// Offsets center a 240x320 area, e.g. a 360-pixel-wide screen gives (360-240)>>1 = 60; a
		// smaller screen gives a negative offset.
		gameVars[26] = getWidth() - 240 >> 1;
		gameVars[27] = getHeight() - 320 >> 1;
		g.setFont(font);
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, getWidth(), getHeight());
		switch(gameVars[4])
		{
			case 4:
				scoreScreen.update();
				break;
			case 16:
				slideshow.draw();
				break;
			case 20:
				rankingBoard.draw();
				// 262144 is the right soft key bit, so back returns from the board to the title
				// menu.
				if((gameVars[32] & 262144) != 0)
				{
					gameVars[4] = 0;
				}
				break;
			default:
				drawMenu();
		}

		g.setColor(255, 255, 255);
		// The confirm label is hidden on the board, and on the score screen once its state leaves
		// 0; anchor 36 is BOTTOM|LEFT.
		if(gameVars[4] != 20 && (gameVars[4] != 4 || scoreScreen.state == 0))
		{
			g.drawString("确定", 2, getHeight() - 2, 36);
		}

		// Anchor 40 is BOTTOM|RIGHT.
		if(gameVars[4] == 4 || gameVars[4] == 16 || gameVars[4] == 20)
		{
			g.drawString("返回", getWidth() - 2, getHeight() - 2, 40);
		}
	}

	// The title menu: up/down move the cursor, confirm opens its entry
	private void drawMenu()
	{
		// 4100 is the UP action bit 4096 plus digit 2 (1<<2).
		if((gameVars[32] & 4100) != 0)
		{
			// Adding MENU.length keeps the value non-negative: from 0 this gives (0+3-1)%3 = 2.
			gameVars[17] = (gameVars[17] + MENU.length - 1) % MENU.length;
		}

		// 33024 is the DOWN bit 32768 plus digit 8 (1<<8).
		if((gameVars[32] & 33024) != 0)
		{
			gameVars[17] = (gameVars[17] + 1) % MENU.length;
		}

		// Confirm is the left soft key 131072, FIRE 65536, or digits 5 and 0 (32 and 1).
		if((gameVars[32] & (131072 | 65569)) != 0)
		{
			if(gameVars[17] == 0)
			{
				slideshow.loadImages();
				// With no images loaded the menu stays put.
				if(slideshow.count > 0)
				{
					gameVars[4] = 16;
				}
			}
			else if(gameVars[17] == 1)
			{
				// String.valueOf turns a missing property into the text "null".
				rankingBoard = new RankingBoard(this, String.valueOf(midlet.getAppProperty("QQTopScore")));
				gameVars[4] = 20;
			}
			else
			{
				returnMode = 3;
				gameVars[4] = 4;
			}
		}

		graphics.setColor(255, 255, 255);
		// Centers four characters of charWidth each in the 240-wide area, anchored at their bottom
		// left.
		drawTitle("沙罗曼蛇", 240 - charWidth * 4 >> 1, fontHeight * 3);
		for(int i = 0; i < MENU.length; i++)
		{
			graphics.setColor(i == gameVars[17] ? 0xFFFF00 : 0xFFFFFF);
			// Anchor 17 is TOP|HCENTER, so each entry centers on x 120; rows are two font heights
			// apart.
			graphics.drawString(MENU[i], gameVars[26] + 120, gameVars[27] + 120 + i * fontHeight * 2, 17);
		}
	}

	protected final void keyPressed(int keyCode)
	{
		// A digit becomes bit 1<<digit, e.g. '5' (53) gives 32; soft keys -6 and -7 give 131072
		// and 262144; any other key falls through to its game action.
		int key = keyCode >= 48 && keyCode <= 57 ? 1 << keyCode - 48 : keyCode == -6 ? 131072 : keyCode == -7 ? 262144 : 0;
		if(key == 0)
		{
			int action = getGameAction(keyCode);
			// Actions beyond the table give no bit.
			key = action < ACTION_KEYS.length ? ACTION_KEYS[action] : 0;
		}

		synchronized(this)
		{
			pressedKeys |= key;
		}
	}

	protected final void pointerPressed(int x, int y)
	{
		// Only the bottom strip two font heights tall counts, and only its outer 60 pixels; e.g.
		// on a 240-wide screen x = 200 gives 1, the back key.
		touchIndex[0] = y < getHeight() - fontHeight * 2 ? -1 : x < 60 ? 0 : x >= getWidth() - 60 ? 1 : -1;
		if(touchIndex[0] >= 0)
		{
			synchronized(this)
			{
				pressedKeys |= touchKeys[touchIndex[0]];
			}
		}
	}

	protected final void pointerReleased(int x, int y)
	{
		touchIndex[0] = -1;
	}

	// The second state is the one the caller comes back to, which the screens keep in returnMode
	final void switchState(int state, int previous)
	{
		// paint acts on the new state from the next frame on.
		gameVars[4] = state;
	}

	final void drawTitle(String title, int x, int y)
	{
		// x and y are relative to the centered area; anchor 36 is BOTTOM|LEFT.
		graphics.drawString(title, gameVars[26] + x, gameVars[27] + y, 36);
	}

	static void drawClip(GameCanvas owner, Graphics g, Image image, int sx, int sy, int w, int h, int dx, int dy)
	{
		// No transform; anchor 20 is TOP|LEFT.
		g.drawRegion(image, sx, sy, w, h, 0, dx, dy, 20);
	}

	static Image loadResource(GameCanvas owner, int i)
	{
		// e.g. i = 3 loads /res3.png; a missing image comes back null.
		return loadImage("/res" + i + ".png");
	}

	static void releaseResources(GameCanvas owner)
	{
		// Dropping every slot lets the images be garbage collected.
		for(int i = 0; i < owner.resources.length; i++)
		{
			owner.resources[i] = null;
		}
	}

	static void setBufferImage(GameCanvas owner, Image image)
	{
		owner.bufferImage = image;
	}

	static void setBufferGraphics(GameCanvas owner, Graphics g)
	{
		owner.bufferGraphics = g;
	}

	static void setDirectGraphics(GameCanvas owner, DirectGraphics g)
	{
		owner.directGraphics = g;
	}

	// An image that the jar does not hold comes back null
	private static Image loadImage(String name)
	{
		try
		{
			return Image.createImage(name);
		}
		catch(IOException e)
		{
			return null;
		}
	}
}
