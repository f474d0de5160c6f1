/*
 * Drives the real engine thread with key taps and checks the menu state it exposes after each one.
 * The engine field is set once by the first test and reused. Every later test counts its UP and
 * DOWN taps from the item the previous test left selected, so running one test alone or reordering
 * the tests breaks it. Each tap comes with Play.tap's 300 ms pause, so the assertions read
 * GameEngine statics only after the engine's thread has had a frame to act on the key.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

// The engine from its start: splash, cover, main menu, and leaving the game.
// The tests run in order on one engine, each starting in the main menu at the
// item where the last one left it.
@RunWith(EmulatorRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    /**
     * Assigned only in a_splashAndCoverLeadToTheMainMenu; the later tests fail on a null engine if
     * it has not run first.
     */
    private static GameEngine engine;

    @Test
    public void a_splashAndCoverLeadToTheMainMenu() {
        engine = GameEngine.getInstance();
        engine.startThread();
        Play.sleep(2000);
        assertEquals("the splash waits on the cover for a key", 2, GameEngine.loopMode);
        // Capped at 40 taps, so a cover that never leaves loop mode 2 ends in the assertion below
        // instead of hanging the test.
        for (int i = 0; i < 40 && GameEngine.loopMode == 2; i++) {
            Play.tap(Input.KEY_NUM1);
        }
        Play.sleep(1500);
        assertEquals(0, GameEngine.loopMode);
        assertEquals(0, engine.menuPage);
    }

    @Test
    public void b_helpShowsItsTextPagedAndASoftKeyReturns() {
        // Four DOWNs from the first item reach the help item, which opens as menu page 1.
        for (int i = 0; i < 4; i++) {
            Play.tap(Play.DOWN);
        }
        Play.tap(Play.FIRE);
        assertEquals(1, engine.menuPage);
        assertEquals("故事简介", engine.messageLines[0]);
        // One DOWN scrolls the help text, and UP brings the offset back to exactly 0.
        Play.tap(Play.DOWN);
        assertTrue(GameUi.listScrollOffset > 0);
        Play.tap(Play.UP);
        assertEquals(0, GameUi.listScrollOffset);
        Play.tap(Play.RIGHT_SOFT);
        assertEquals(0, engine.menuPage);
    }

    @Test
    public void c_aboutShowsTheGameAndASoftKeyReturns() {
        // One UP from the help item, where the previous test left the cursor, selects about, which
        // is page 2.
        Play.tap(Play.UP);
        Play.tap(Play.FIRE);
        assertEquals(2, engine.menuPage);
        assertEquals("CS反恐特警", engine.messageLines[1]);
        Play.tap(Play.LEFT_SOFT);
        assertEquals(0, engine.menuPage);
    }

    @Test
    public void d_soundIsTurnedOffAndOn() {
        Play.tap(Play.UP);
        // The item above about opens the sound page, 4. The right soft key turns sound off; FIRE
        // then the left soft key turn it back on and return, with track 0 selected.
        Play.tap(Play.FIRE);
        assertEquals(4, engine.menuPage);
        Play.tap(Play.RIGHT_SOFT);
        assertFalse(SoundManager.getInstance().isEnabled());
        Play.tap(Play.FIRE);
        Play.tap(Play.LEFT_SOFT);
        assertEquals(0, engine.menuPage);
        assertTrue(SoundManager.getInstance().isEnabled());
        assertEquals(0, SoundManager.getInstance().getTrackIndex());
    }

    @Test
    public void e_exitAsksThenClosesTheMidlet() {
        // Three DOWNs from the sound item reach exit. The first confirmation is declined with the
        // left soft key; the second is accepted with the right.
        Play.tap(Play.DOWN);
        Play.tap(Play.DOWN);
        Play.tap(Play.DOWN);
        Play.tap(Play.FIRE);
        Play.tap(Play.LEFT_SOFT);
        assertTrue("left soft key: back to the menu", GameEngine.running);
        Play.tap(Play.FIRE);
        Play.tap(Play.RIGHT_SOFT);
        // Polls for at most 30 × 100 ms = 3 s for the game thread to end before the checks.
        for (int i = 0; i < 30 && engine.gameThread.isAlive(); i++) {
            Play.sleep(100);
        }
        assertFalse(GameEngine.running);
        assertFalse(engine.gameThread.isAlive());
        assertNull("the MIDlet was destroyed", com.obmgame.engine.GameMIDlet.s_instance);
    }
}
