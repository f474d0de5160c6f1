/*
 * Plays new game, save, back to menu, continue and overwrite on the engine's thread, then checks
 * the record layout directly. The tests share the static engine and depend on name order. b saves
 * the changes it makes to the game a started, c reloads them through continue, and d starts over
 * from the menu. e does not drive the thread: it writes and reads GameEngine.recordBuffer itself.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

// New game, save and continue on the engine's thread, from the main menu, in order
@RunWith(EmulatorRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest {
    /**
     * Assigned in the first test and used by all the later ones.
     */
    private static GameEngine engine;

    @Test
    public void a_newGameWithoutASaveStartsStage6WithTheFirstLoadout() {
        engine = Play.newGame();
        assertEquals(6, GameEngine.screenId);
        assertTrue(engine.scene.running);
        // The expected first loadout: full health, weapon type 0 held, type 4 in the second group,
        // three sidearms, one piece of equipment, 120 rounds in reserve slot 2 and 9 in sidearm
        // slot 4.
        assertEquals(Hero.maxHealth, Hero.health);
        assertSame(Hero.weapons[0][0], Hero.currentWeapon);
        assertEquals(0, Hero.currentWeapon.typeIndex);
        assertEquals(4, Hero.weapons[1][0].typeIndex);
        assertEquals(3, Hero.sidearmCount);
        assertEquals(0, Hero.selectedSlot);
        assertEquals(1, Hero.equipmentCount);
        assertEquals(120, Hero.ammo[2]);
        assertEquals(9, Hero.sidearmAmmo[4]);
        // Paints the HUD into an offscreen 240×320 image and reads the single pixel at (52, 12);
        // the 0xFFFFFF mask drops alpha so only the RGB colour is compared.
        Image frame = Image.createImage(240, 320);
        engine.scene.paintHud(frame.getGraphics());
        int[] pixel = new int[1];
        frame.getRGB(pixel, 0, 1, 52, 12, 1, 1);
        assertEquals("the status bar's health bar", 0xF27783, pixel[0] & 0xFFFFFF);
    }

    @Test
    public void b_theSystemPageSavesWhereTheHeroStands() {
        // Slot 0 must be empty here, so a true result afterwards proves that this test wrote the
        // record.
        assertFalse(GameEngine.hasGameRecord(0));
        Sprite hero = engine.scene.heroSprite;
        // Position, health and weapon are all moved off their starting values, so the next test
        // can tell a restored game from a fresh one.
        hero.x = 200;
        hero.y = 420;
        Hero.health = 123;
        Hero.currentWeapon = Hero.weapons[1][0];
        // The left soft key opens the system page; two RIGHTs and three FIREs go through to the
        // save, and the 1.5 s sleep gives the write time to finish.
        Play.tap(Play.LEFT_SOFT);
        Play.tap(Play.RIGHT);
        Play.tap(Play.RIGHT);
        Play.tap(Play.FIRE);
        Play.tap(Play.FIRE);
        Play.tap(Play.FIRE);
        Play.sleep(1500);
        assertTrue("记录成功", GameEngine.hasGameRecord(0));
    }

    @Test
    public void c_continueRestoresTheSavedGame() {
        // Back to the main menu through the system page's 回主菜单
        Play.tap(Play.DOWN);
        Play.tap(Play.DOWN);
        Play.tap(Play.DOWN);
        Play.tap(Play.FIRE);
        Play.tap(Play.FIRE);
        // Waits for at most 5 s for the engine to be back in loop mode 0, the main menu.
        for (int i = 0; i < 50 && GameEngine.loopMode != 0; i++) {
            Play.sleep(100);
        }
        Play.sleep(1500);
        // Resets the hero's statics, so the values asserted after continue can only come from the
        // record.
        Hero.initGame();
        // One DOWN from the first item selects continue.
        Play.tap(Play.DOWN);
        Play.tap(Play.FIRE);
        Play.waitForStage();
        assertEquals(6, GameEngine.screenId);
        assertEquals(200, engine.scene.heroSprite.x);
        assertEquals(420, engine.scene.heroSprite.y);
        assertEquals(123, Hero.health);
        assertEquals(4, Hero.currentWeapon.typeIndex);
        assertSame(engine.scene.animations[16], engine.scene.heroSprite.animation);
    }

    @Test
    public void d_newGameAsksBeforeOverwritingTheSave() {
        // Returns to the main menu from the test's thread instead of through the system page.
        engine.applyPendingState(-1, -1, -1, -1);
        Play.sleep(1500);
        // UP from continue selects new game. With a record present it asks first: the right soft
        // key declines and stays in the menu, while FIRE then the left soft key accept.
        Play.tap(Play.UP);
        Play.tap(Play.FIRE);
        assertEquals("新游戏将会覆盖存档！", engine.messageLines[0]);
        Play.tap(Play.RIGHT_SOFT);
        assertEquals(0, engine.menuPage);
        assertEquals(0, GameEngine.loopMode);
        Play.tap(Play.FIRE);
        Play.tap(Play.LEFT_SOFT);
        Play.waitForStage();
        assertEquals(Hero.maxHealth, Hero.health);
        assertEquals(0, Hero.currentWeapon.typeIndex);
    }

    @Test
    public void e_theRecordKeepsPartsAsThePoolsItemsAndEverySetting() {
        Hero.initGame();
        // Item 3 is added twice, but after the reload pistolParts holds only one entry.
        Hero.addItem(3);
        Hero.addItem(8);
        Hero.addItem(3);
        Weapon smg = Hero.weapons[1][0];
        smg.installPart(Hero.findItem(8));
        // Part 8 is installed on the SMG and its clip set to 7. The speed check below expects a
        // fresh type-4 weapon's speed plus 20, so the installed part is restored along with its
        // effect.
        smg.clip = 7;
        Hero.currentWeapon = smg;
        Hero.selectedSlot = 4;
        Hero.equipment = 0;
        Hero.ammo[1] = 55;
        Hero.sidearmAmmo[2] = 3;
        Config.progress[20] = 12;
        // The bytes are kept and put back after initGame, so readGameData reads exactly what was
        // written.
        GameEngine.writeGameData();
        byte[] record = GameEngine.recordBuffer;
        Hero.initGame();
        // Cleared before the read, so 12 afterwards shows that this progress entry is stored in
        // the record.
        Config.progress[20] = 0;
        GameEngine.recordBuffer = record;
        GameEngine.readGameData();
        assertEquals("item 3 is kept once", 1, Hero.pistolParts.size());
        assertEquals(1, Hero.smgParts.size());
        assertSame(Hero.findItem(8), Hero.weapons[1][0].installedParts[3]);
        assertSame(Hero.weapons[1][0], Hero.currentWeapon);
        assertEquals(7, Hero.currentWeapon.clip);
        assertEquals(new Weapon(4).speed + 20, Hero.currentWeapon.speed);
        assertEquals(4, Hero.selectedSlot);
        assertEquals(0, Hero.equipment);
        assertEquals(55, Hero.ammo[1]);
        assertEquals(3, Hero.sidearmAmmo[2]);
        assertEquals(12, Config.progress[20]);
    }
}
