/*
 * Two ordered tests on one engine thread. The first starts a new game and tries a purchase in the
 * shop. The second reuses that stage to die, fail the revive and restart. Both purchases end
 * refused, and the tests check that nothing changed.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

// The shop and the revive offer on the engine's thread. No SMS can be sent here,
// so every purchase is refused.
@RunWith(EmulatorRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest {
    private static GameEngine engine;

    @Test
    public void a_aPurchaseIsRefusedAndTheItemStaysUnbought() {
        engine = Play.newGame();
        StageScene stage = (StageScene) engine.scene;
        // The right soft key opens the shop, and four left soft taps go through buying the first
        // item. The item still being on offer and ammo still limited show that nothing was bought.
        Play.tap(Play.RIGHT_SOFT);
        assertTrue(stage.shopOpen);
        Play.tap(Play.LEFT_SOFT);
        Play.tap(Play.LEFT_SOFT);
        Play.tap(Play.LEFT_SOFT);
        Play.tap(Play.LEFT_SOFT);
        assertTrue(GameUi.purchaseAvailable[0]);
        assertFalse(Hero.ammoUnlimited);
        assertTrue("back in the shop", stage.shopOpen);
        Play.tap(Play.RIGHT_SOFT);
        assertFalse(stage.shopOpen);
        assertTrue(stage.running);
    }

    @Test
    public void b_deathOffersARevivalWhichFailsIntoGameOverAndTheStageStartsOver() {
        StageScene stage = (StageScene) engine.scene;
        Sprite hero = stage.heroSprite;
        Hero.health = 1;
        // Puts the soldier 60 px above a hero with 1 health, then waits up to 5 s for the hero to
        // reach the death states from 55 up.
        Enemy soldier = (Enemy) stage.sprites[1];
        soldier.x = hero.x;
        soldier.y = hero.y - 60;
        for (int i = 0; i < 50 && hero.state < 55; i++) {
            Play.sleep(100);
        }
        Play.sleep(1500);
        assertTrue("dead, the revival offered", hero.state >= 55 && hero.state <= 58);
        // Three left soft taps accept the revive offer and go through its refused purchase into
        // game over.
        Play.tap(Play.LEFT_SOFT);
        Play.tap(Play.LEFT_SOFT);
        Play.tap(Play.LEFT_SOFT);
        Play.sleep(500);
        assertTrue("游戏失败", stage.gameOver);
        assertFalse(stage.running);
        // FIRE from game over loads a new stage 6 scene with full health and the hero back at x
        // 160.
        Play.tap(Play.FIRE);
        Play.waitForStage();
        assertNotSame(stage, engine.scene);
        assertEquals(6, GameEngine.screenId);
        assertEquals(Hero.maxHealth, Hero.health);
        assertEquals(160, engine.scene.heroSprite.x);
    }
}
