/*
 * Boots the MIDlet in a headless emulator once for all tests, then drives its shared canvas by
 * calling keyPressed and waiting for a frame to consume the keys, checking the menu and its three
 * screens through the canvas's fields. Since the tests share one canvas, each test that presses
 * keys starts on the title menu and leaves it there.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

// Runs the real MIDlet in MicroEmulator's Headless host and drives it through its keys
public class SalamanderTest
{
    /**
     * Digit codes for 4, 6 and 8 become bits 16, 64 and 256 in keyPressed; -6 and -7 are the soft
     * keys, bits 131072 and 262144.
     */
    static final int LEFT = 52, RIGHT = 54, DOWN = 56, CONFIRM = -6, BACK = -7;

    static GameCanvas canvas;

    @BeforeClass
    public static void start() throws Exception
    {
        org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "Salamander", "--propertiesjad", "Salamander.jad"});
        // Polls up to 500 times 10 ms for the canvas to exist and flags[4] to be set before any
        // test runs.
        for(int i = 0; i < 500 && (Salamander.canvas == null || !Salamander.canvas.flags[4]); i++)
        {
            Thread.sleep(10);
        }
        canvas = Salamander.canvas;
        // One frame makes sure paint has run at least once.
        frame();
    }

    static void press(int keyCode) throws Exception
    {
        // Calls the handler directly, then waits so that a frame reads the key.
        canvas.keyPressed(keyCode);
        frame();
    }

    // Waits until a frame has taken the keys pressed so far, with a bit that no screen reads, and finished
    static void frame() throws Exception
    {
        synchronized(canvas)
        {
            canvas.pressedKeys |= 1 << 30;
        }
        // paint holds the canvas lock while it draws, so a zero seen under that lock means that
        // frame has returned; gives up after about 5 s.
        for(int i = 0; i < 500; i++)
        {
            synchronized(canvas)
            {
                if(canvas.pressedKeys == 0)
                {
                    return;
                }
            }
            Thread.sleep(10);
        }
        fail("no frame was drawn");
    }

    static void openEntry(int entry) throws Exception
    {
        assertOnTitle();
        // Three presses cover all three entries, so the cursor reaches the entry from any
        // position.
        for(int i = 0; i < 3 && canvas.gameVars[17] != entry; i++)
        {
            press(DOWN);
        }
        press(CONFIRM);
    }

    static void assertOnTitle()
    {
        int state = canvas.gameVars[4];
        // Any state other than the three screens draws the menu.
        assertTrue("title menu, not state " + state, state != 4 && state != 16 && state != 20);
    }

    @Test
    public void startsOnTheTitleMenu() throws Exception
    {
        assertSame(canvas, Salamander.display.getCurrent());
        assertTrue(canvas.flags[0]);
        assertOnTitle();
        int cursor = canvas.gameVars[17];
        press(DOWN);
        // Down moves one step with wrap, e.g. 2 goes to 0.
        assertEquals((cursor + 1) % 3, canvas.gameVars[17]);
    }

    @Test
    public void slideshowBrowsesOpensTheUrlOfItsImageAndGoesBack() throws Exception
    {
        final String[] shown = new String[1];
        // The emulator reports the opened URL as a message; the listener keeps its text.
        Message.addListener(new MessageListener()
        {
            public void showMessage(int level, String title, String text, Throwable e)
            {
                shown[0] = text;
            }
        });
        openEntry(0);
        ImageSlideshow slideshow = canvas.slideshow;
        assertEquals(16, canvas.gameVars[4]);
        assertEquals(4, slideshow.count);
        // Five presses each way over four images stop at 3 and at 0, so the index clamps rather
        // than wraps.
        for(int i = 0; i < 5; i++)
        {
            press(RIGHT);
        }
        assertEquals(3, slideshow.index);
        for(int i = 0; i < 5; i++)
        {
            press(LEFT);
        }
        assertEquals(0, slideshow.index);
        // Index 1 is the second image, whose URL ends in /2.
        press(RIGHT);
        press(CONFIRM);
        assertTrue(canvas.urlOpened);
        // Polls up to about 5 s for the message to arrive.
        for(int i = 0; i < 500 && shown[0] == null; i++)
        {
            Thread.sleep(10);
        }
        assertTrue(shown[0], shown[0].endsWith(": http://wap.example.com/games/2"));
        press(BACK);
        assertOnTitle();
        // Going back releases the images; the cursor stays on entry 0, so confirm reopens the
        // slideshow.
        assertNull(slideshow.images);
        press(CONFIRM);
        assertEquals(16, canvas.gameVars[4]);
        press(BACK);
    }

    @Test
    public void rankingBoardShowsTheJadEntriesAndGoesBack() throws Exception
    {
        openEntry(1);
        assertEquals(20, canvas.gameVars[4]);
        RankingBoard board = canvas.rankingBoard;
        // The entries come from the JAD property read when the board opens.
        assertArrayEquals(new String[] {"98000", "87500", "76200", "65000", "51000"}, board.scores);
        assertEquals("小飞侠", board.names[0]);
        assertEquals("SalamanderAce", board.names[1]);
        // A name too long for the board is cut short and ends in "...".
        assertTrue(board.names[2], board.names[2].startsWith("TheVery") && board.names[2].endsWith("..."));
        press(BACK);
        assertOnTitle();
    }

    @Test
    public void rankingBoardReadsAtMostTenEntriesAndNoneFromMissingData()
    {
        StringBuffer data = new StringBuffer();
        // Builds twelve score|name|#| entries, 1200 down to 100, to check the cap at ten.
        for(int i = 12; i > 0; i--)
        {
            data.append(i * 100).append("|p").append(i).append("|#|");
        }
        assertEquals(10, new RankingBoard(canvas, data.toString()).scores.length);
        // "null" is what a missing property becomes; it gives no scores but still one page.
        RankingBoard empty = new RankingBoard(canvas, "null");
        assertNull(empty.scores);
        assertEquals(1, empty.pageTotal);
        assertNull(new RankingBoard(canvas, "no entries yet").scores);
    }

    @Test
    public void scoreScreenUploadsTheScoreAndReturnsToTheTitle() throws Exception
    {
        // The score is set before the screen opens, which puts it into its result text.
        canvas.gameVars[7] = 4321;
        openEntry(2);
        assertEquals(4, canvas.gameVars[4]);
        press(CONFIRM);
        assertTrue(canvas.scoreUploaded);
        assertTrue(canvas.scoreScreen.texts[1], canvas.scoreScreen.texts[1].indexOf("4321") >= 0);
        // After the upload the screen stays open in state 1 until back is pressed.
        assertEquals(4, canvas.gameVars[4]);
        assertEquals(1, canvas.scoreScreen.state);
        press(BACK);
        assertOnTitle();
        // Back leaves the cursor on entry 0 and resets the screen to state 0.
        assertEquals(0, canvas.gameVars[17]);
        assertEquals(0, canvas.scoreScreen.state);
    }
}
