/*
 * Drives the in-game menu with key taps through Play and checks the hero, weapon, sound and menu
 * state that result. The tests run in name order and share one engine and the hero's static state,
 * so each one begins on the menu page where the one before it stopped. The first equips a main
 * weapon, a sidearm and an accessory; the second installs a part; the third sets the volume, opens
 * the help and leaves for the main menu.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

// The in-game menu (left soft key) on the engine's thread, page by page, in order
@RunWith(EmulatorRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EquipMenuTest {
    /**
     * Set by the first test and used by the later ones, which is why their order is fixed.
     */
    private static GameEngine engine;

    @Test
    public void a_theEquipmentPageEquipsAWeaponASidearmAndAnAccessory() {
        engine = Play.newGame();
        // Parts come from purchases: the test gives the SMG's barrel and mount itself
        Hero.addItem(5);
        Hero.addItem(6);
        // The left soft key opens the menu on the stage scene.
        Play.tap(Play.LEFT_SOFT);
        assertTrue(((StageScene) engine.scene).equipMenuOpen);
        Play.tap(Play.FIRE);
        Play.tap(Play.FIRE);
        Play.tap(Play.DOWN);
        Play.tap(Play.FIRE);
        // Gives the engine's thread time to apply the choice before the checks read it.
        Play.sleep(1500);
        assertEquals("UMP45", Weapon.mainWeaponTexts[Hero.currentWeapon.typeIndex][0]);
        // Equipping the gun also swaps the hero's animation, and the maximum energy follows the
        // gun's energy scale over five: the UMP45's 45 gives 9.
        assertSame(engine.scene.animations[16], engine.scene.heroSprite.animation);
        assertEquals(Hero.currentWeapon.energyScale / 5, Hero.maxEnergy);
        Play.tap(Play.RIGHT_SOFT);
        Play.tap(Play.DOWN);
        Play.tap(Play.FIRE);
        Play.tap(Play.DOWN);
        Play.tap(Play.FIRE);
        Play.sleep(1500);
        assertEquals(3, Hero.selectedSlot);
        Play.tap(Play.RIGHT_SOFT);
        Play.tap(Play.DOWN);
        Play.tap(Play.FIRE);
        Play.tap(Play.FIRE);
        Play.sleep(1500);
        assertEquals(0, Hero.equipment);
        Play.tap(Play.RIGHT_SOFT);
        Play.tap(Play.RIGHT_SOFT);
        Play.tap(Play.RIGHT_SOFT);
        // An empty sidearm list: confirming it equips nothing
        Hero.clearSidearms();
        Play.tap(Play.LEFT_SOFT);
        Play.tap(Play.FIRE);
        Play.tap(Play.DOWN);
        Play.tap(Play.FIRE);
        Play.tap(Play.FIRE);
        assertEquals(5, GameUi.menuStage);
        assertEquals(3, Hero.selectedSlot);
        // Two right soft keys back out to stage 0 while the menu stays open, where the next test
        // begins.
        Play.tap(Play.RIGHT_SOFT);
        Play.tap(Play.RIGHT_SOFT);
        assertEquals(0, GameUi.menuStage);
        assertTrue(((StageScene) engine.scene).equipMenuOpen);
    }

    @Test
    public void b_theAssemblyPageInstallsAPartThatChangesTheStats() {
        // The first gun of class 1; the first test supplied its parts with addItem(5) and
        // addItem(6).
        Weapon smg = Hero.weapons[1][0];
        int accuracy = smg.accuracy;
        // No gun of the first type: the page opens on an empty tab
        Hero.weaponCounts[0] = 0;
        Play.tap(Play.RIGHT);
        Play.tap(Play.FIRE);
        assertEquals(-1, GameUi.cursorIndex);
        Hero.weaponCounts[0] = 1;
        Play.tap(Play.RIGHT);
        Play.tap(Play.FIRE);
        assertSame(smg, GameUi.selectedWeapon);
        Play.tap(Play.DOWN);
        Play.tap(Play.FIRE);
        Play.sleep(1500);
        assertSame("悬挂", Hero.findItem(6), smg.installedParts[1]);
        // The part installed in slot 1 raises accuracy by 20 through installPart.
        assertEquals(accuracy + 20, smg.accuracy);
        Play.tap(Play.DOWN);
        Play.tap(Play.FIRE);
        Play.sleep(1500);
        // No part is owned for this slot, so confirming leaves it empty.
        assertNull("握把: 目前无零件", smg.installedParts[2]);
        Play.tap(Play.RIGHT_SOFT);
        Play.tap(Play.RIGHT_SOFT);
        assertEquals(0, GameUi.menuStage);
    }

    @Test
    public void c_theSystemPageSetsTheVolumeShowsTheHelpAndLeavesForTheMainMenu() {
        Play.tap(Play.RIGHT);
        Play.tap(Play.FIRE);
        Play.tap(Play.DOWN);
        Play.tap(Play.FIRE);
        assertEquals(60, SoundManager.getInstance().getVolume());
        // The volume moves in steps of 20 and stops at 0: four left taps from 60 give 40, 20, 0
        // and 0, and one right tap gives 20.
        Play.tap(Play.LEFT);
        Play.tap(Play.LEFT);
        Play.tap(Play.LEFT);
        Play.tap(Play.LEFT);
        assertEquals(0, SoundManager.getInstance().getVolume());
        Play.tap(Play.RIGHT);
        assertEquals(20, SoundManager.getInstance().getVolume());
        Play.tap(Play.FIRE);
        Play.tap(Play.DOWN);
        Play.tap(Play.FIRE);
        assertEquals("故事简介", GameUi.textLines[0]);
        Play.tap(Play.DOWN);
        // Moving down in the help text scrolls the list.
        assertTrue(GameUi.listScrollOffset > 0);
        Play.tap(Play.FIRE);
        Play.tap(Play.DOWN);
        Play.tap(Play.FIRE);
        Play.tap(Play.FIRE);
        // Polls up to 30 times, 100 ms apart, for the engine's loop to reach mode 0 after leaving
        // for the main menu.
        for (int i = 0; i < 30 && GameEngine.loopMode != 0; i++) {
            Play.sleep(100);
        }
        assertEquals(0, GameEngine.loopMode);
        assertFalse(engine.scene.running);
    }
}
