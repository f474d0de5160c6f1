/*
 * Plays a new game through the events of stages 6 and 7 with real key presses on the canvas,
 * holding keys to walk the hero into event areas. The tests run in name order and share one
 * engine, each continuing from where the last one left the game. Most checks read the stage
 * reader's ready flag, false while an event runs, and the scene's running flag, false while a
 * story screen or typed text holds the stage.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

// The events of stages 6 and 7 on the engine's thread, in order: story, dialogue
// and order, exit and typed text, air strike, exit back
@RunWith(EmulatorRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EventTest {
    private static GameEngine engine;

    /**
     * Holds the key for the given time so the hero walks on, instead of taking a single step as a
     * tap would.
     */
    private static void walk(int keyCode, long millis) {
        GameEngine.canvas.keyPressed(keyCode);
        Play.sleep(millis);
        GameEngine.canvas.keyReleased(keyCode);
    }

    private static Sprite hero() {
        return engine.scene.heroSprite;
    }

    @Test
    public void a_aNewGameShowsTheStoryBeforeTheStage() {
        engine = GameEngine.getInstance();
        // Starts the loop in mode 0, the mode EquipMenuTest expects after leaving for the main
        // menu; the first FIRE then starts the game.
        GameEngine.loopMode = 0;
        engine.startThread();
        Play.sleep(1500);
        Play.tap(Play.FIRE);
        Play.sleep(2500);
        // The event run when the stage starts shows the story screen, which holds the stage until
        // FIRE.
        assertFalse("the story screen holds the stage", engine.scene.running);
        assertFalse(engine.scene.reader.ready);
        Play.tap(Play.FIRE);
        Play.sleep(300);
        assertTrue(engine.scene.running);
        assertTrue(engine.scene.reader.ready);
    }

    @Test
    public void b_walkingIntoItsPlaceShowsTheDialogueAndOrdersASoldier() {
        Enemy soldier = (Enemy) engine.scene.sprites[1];
        // An all-zero sight box sees only a sprite at the soldier's exact position, so the soldier
        // leaves the hero alone during the walk.
        soldier.sightBox = new short[4];
        GameEngine.canvas.keyPressed(Play.UP);
        // Walks up for at most 4 s, stopping as soon as an event starts.
        for (int i = 0; i < 40 && engine.scene.reader.ready; i++) {
            Play.sleep(100);
        }
        GameEngine.canvas.keyReleased(Play.UP);
        assertFalse("the dialogue shows", engine.scene.reader.ready);
        assertTrue(hero().y < 310);
        // Waits up to 8 s for the dialogue pages to finish and the order event to run.
        for (int i = 0; i < 80 && !engine.scene.reader.ready; i++) {
            Play.sleep(100);
        }
        assertTrue(engine.scene.reader.ready);
        Play.sleep(300);
        // Accepts either flag 8192 on the soldier or the soldier already standing at (150, 200).
        assertTrue("told to walk to (150, 200)", soldier.hasFlag(8192) || soldier.x == 150 && soldier.y == 200);
    }

    @Test
    public void c_theExitAsksAndLeadsToStage7WhichTypesItsText() {
        // Moves the hero beside the exit area so a short walk up enters it.
        hero().x = 40;
        hero().y = 70;
        walk(Play.UP, 600);
        Play.sleep(300);
        // The exit asks its question, and the event stays unfinished until it is answered.
        assertFalse("离开训练基地？", engine.scene.reader.ready);
        GameScene stage6 = engine.scene;
        Play.tap(Play.FIRE);
        // Polls up to 5 s for the scene to change after the answer.
        for (int i = 0; i < 50 && engine.scene == stage6; i++) {
            Play.sleep(100);
        }
        assertEquals(7, GameEngine.screenId);
        Play.sleep(1000);
        assertFalse("the text is being typed", engine.scene.running);
        Play.tap(Play.FIRE);
        Play.sleep(1000);
        assertTrue(engine.scene.running);
        // The hero stands where the stage 6 exit placed it in stage 7.
        assertEquals(120, hero().x);
        assertEquals(280, hero().y);
    }

    @Test
    public void d_theAirStrikeFliesOverAndBombsTheMarkedPlaces() {
        StageScene stage = (StageScene) engine.scene;
        stage.sprites[1].sightBox = new short[4];
        // Bombs that fall near the hero hurt it: enough health to live through them
        Hero.health = 10000;
        GameEngine.canvas.keyPressed(Play.UP);
        for (int i = 0; i < 40 && stage.reader.ready; i++) {
            Play.sleep(100);
        }
        GameEngine.canvas.keyReleased(Play.UP);
        assertFalse("the strike is on", stage.reader.ready);
        boolean bombs = false;
        // Looks every 100 ms, for up to 10 s, for an active sprite of type 11 while the strike
        // runs.
        for (int i = 0; i < 100 && !stage.reader.ready; i++) {
            for (int j = 0; j < stage.spriteList.size(); j++) {
                Warrior bullet = (Warrior) stage.spriteList.get(j);
                bombs |= bullet.active && bullet.type == 11;
            }
            Play.sleep(100);
        }
        assertTrue(bombs);
        assertTrue(stage.reader.ready);
        // The finished strike leaves the stage in phase 3.
        assertEquals(3, stage.phase);
    }

    @Test
    public void e_theExitOfStage7LeadsBackTo6() {
        GameScene stage7 = engine.scene;
        Play.sleep(1000);
        Hero.health = Hero.maxHealth;
        hero().x = 40;
        hero().y = 70;
        walk(Play.UP, 600);
        Play.sleep(300);
        Play.tap(Play.FIRE);
        Play.waitForStage();
        assertNotSame(stage7, engine.scene);
        assertEquals(6, GameEngine.screenId);
        // Stage 7's exit brings the hero back to the spot in stage 6 where the third test put it.
        assertEquals(40, hero().x);
        assertEquals(70, hero().y);
    }
}
