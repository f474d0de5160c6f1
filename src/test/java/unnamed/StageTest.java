/*
 * Each test loads a fresh stage 6 through Play.stage and drives it with Play.frames and Play.hold.
 * Input, sprite updates and overlay painting therefore run synchronously on the test thread, and
 * each check follows an exact number of frames. The helpers move and activate sprites, blind the
 * enemies by giving them zero sight boxes, and count active bullets by type. In these tests type 7
 * is an enemy shot, type 9 a shot from the carried NPC and type 10 a mine.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

// Stage 6 played frame by frame on the test's thread. Its sprites: 0 hero,
// 1 and 2 soldiers, 3 turret, 4 NPC 44, 5 NPC 32, 6 aim, 7 target marker.
@RunWith(EmulatorRunner.class)
public class StageTest {
    private StageScene stage;
    private Hero hero;
    private Enemy soldier, other, turret;

    private void load() {
        stage = Play.stage(6);
        hero = (Hero) stage.heroSprite;
        soldier = (Enemy) stage.sprites[1];
        other = (Enemy) stage.sprites[2];
        turret = (Enemy) stage.sprites[3];
        // Energy and its maximum are set to 18, so the costs asserted below are counted from a
        // known value.
        Hero.energy = Hero.maxEnergy = 18;
    }

    // The enemies stop seeing anything
    private void blind() {
        soldier.sightBox = new short[4];
        other.sightBox = new short[4];
        turret.sightBox = new short[4];
    }

    private void place(Sprite sprite, int x, int y) {
        sprite.x = x;
        sprite.y = y;
        sprite.activate();
    }

    private int activeBullets(int type) {
        int count = 0;
        for (int i = 0; i < stage.spriteList.size(); i++) {
            // Every entry of spriteList is cast to Warrior, so the list is expected to hold only
            // Warriors.
            Warrior bullet = (Warrior) stage.spriteList.get(i);
            if (bullet.active && bullet.type == type) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void heroWalksToAWallThenShootsAnEnemyDeadAndIsShotAt() {
        load();
        // Forty frames of UP leave the hero against the wall at y 256.
        Play.hold(stage, Play.UP, 40);
        assertEquals("stopped below the wall of row 15", 256, hero.y);
        // Sixty px below the soldier, the hero fires in 10-frame bursts until the soldier is
        // inactive or 150 frames have passed, taking return fire meanwhile.
        place(hero, soldier.x, soldier.y + 60);
        for (int frames = 0; soldier.active && frames < 150; frames += 10) {
            Play.hold(stage, Play.FIRE, 10);
        }
        assertFalse(soldier.active);
        assertTrue(Hero.currentWeapon.clip < Hero.currentWeapon.clipSize);
        assertTrue(Hero.health < Hero.maxHealth);
    }

    @Test
    public void targetingTakesTheNearestInFrontAndCountsType32AsFourTimesNearer() {
        load();
        place(hero, 160, 400);
        // With the hero in action 3, the soldier 60 px above is in front and the other enemy 30 px
        // below is behind, so only the soldier counts as a target.
        hero.startAction(3, 0, 0, true, true);
        place(soldier, 160, 340);
        place(other, 160, 430);
        assertSame("the one behind is left", soldier, hero.findTarget(3));
        soldier.startAction(36, 0, 0, false, true);
        assertNull("a dying one is left", hero.findTarget(3));
        // A type 32 at 90 seen before a soldier at 60: 90 * 90 / 4 is nearer than 60 * 60
        Sprite npc = stage.sprites[5];
        // Swapping the two array slots puts the NPC ahead of the soldier in the search order, and
        // action 0 brings the soldier back from dying.
        stage.sprites[5] = soldier;
        stage.sprites[1] = npc;
        soldier.startAction(0, 0, 0, true, true);
        // The NPC is 90 px above and the soldier 60: 8100 / 4 = 2025, which is less than 3600, so
        // the NPC wins.
        place(npc, 160, 310);
        assertSame(npc, hero.findTarget(3));
    }

    @Test
    public void anEmptyClipReloadsFromTheReserveOnlyWhileThereIsOne() {
        load();
        // The clip is empty with 5 rounds in reserve; after reloadTime + 1 frames all 5 are in the
        // clip. The second empty clip has no reserve to draw from.
        Hero.currentWeapon.clip = 0;
        Hero.ammo[0] = 5;
        Play.frames(stage, Hero.reloadTime + 1);
        assertEquals(5, Hero.currentWeapon.clip);
        assertEquals(0, Hero.ammo[0]);
        Hero.currentWeapon.clip = 0;
        Play.frames(stage, Hero.reloadTime + 1);
        assertEquals("子弹已经耗尽: nothing to reload", 0, Hero.currentWeapon.clip);
    }

    @Test
    public void damageIsCutByArmourAndKillingModeSkippedWhileRollingAndEndsInDeath() {
        load();
        Hero.equipment = 0;
        // 20 damage less the 12 the armour takes leaves 8, so health goes from 250 to 242, and the
        // hit puts the hero in state 32 plus facing.
        hero.takeDamage(20, soldier);
        assertEquals("armour takes 12", 242, Hero.health);
        assertEquals(32 + hero.facing, hero.state);
        hero.takeDamage(20, soldier);
        assertEquals("just hit: no damage", 242, Hero.health);
        // The cooldown is cleared so that the next hit is not ignored as a repeat.
        hero.hitCooldown = 0;
        Hero.equipment = -1;
        // With no equipment and killing mode on, 20 is halved to 10: 242 → 232.
        Hero.easyMode = true;
        hero.takeDamage(20, soldier);
        Hero.easyMode = false;
        assertEquals("killing mode halves it", 232, Hero.health);
        hero.hitCooldown = 0;
        // Action 16 is the roll, during which damage is skipped.
        hero.startAction(16, 12288, 0, false, true);
        hero.takeDamage(20, soldier);
        assertEquals("rolling: no damage", 232, Hero.health);
        hero.startAction(3, 0, 0, true, true);
        Hero.health = 50;
        place(soldier, hero.x, hero.y - 40);
        // A hit of 80 with 50 health left knocks the hero back with positive velY. Five frames
        // with the enemies blind then end in the death states 55 to 58.
        hero.takeDamage(80, soldier);
        assertEquals("a heavy hit knocks back", 51 + 3, hero.state);
        assertTrue(hero.velY > 0);
        blind();
        Play.frames(stage, 5);
        assertTrue("dead", hero.state >= 55 && hero.state <= 58);
    }

    @Test
    public void specialMovesCostEnergyWhichComesBack() {
        load();
        blind();
        // Frame count 1 gives energy regeneration a known starting point for the 50-frame check at
        // the end.
        stage.frameCount = 1;
        Hero.energy = 8;
        // # starts bullet time for 4 energy (8 → 4), and one frame leaves 99 of it. 0 starts
        // stealth for 2 (4 → 2). * with only 2 energy does nothing.
        Play.press(Input.KEY_POUND);
        Play.frames(stage, 1);
        assertTrue("bullet time", stage.bulletTime);
        assertEquals(100 - 1, stage.bulletTimeLeft);
        assertEquals(4, Hero.energy);
        Play.press(Input.KEY_NUM0);
        Play.frames(stage, 1);
        assertEquals("stealth", 48, hero.state);
        assertEquals(2, Hero.energy);
        place(soldier, hero.x, hero.y - 40);
        Play.press(Input.KEY_STAR);
        Play.frames(stage, 1);
        assertEquals("too little energy for the instant kill", 60, soldier.hitPoints);
        Hero.energy = 18;
        // With 18 energy, * kills the soldier for 8 (18 → 10) and leaves the turret at 100 hit
        // points.
        Play.press(Input.KEY_STAR);
        Play.frames(stage, 1);
        assertEquals(10, Hero.energy);
        assertTrue(soldier.hitPoints <= 0);
        assertEquals("the turret is spared", 100, turret.hitPoints);
        stage.frameCount = 1;
        // Fifty frames from frame 1 give back exactly one point: 10 → 11.
        Play.frames(stage, 50);
        assertEquals("one back every 50 frames", 11, Hero.energy);
    }

    @Test
    public void aDirectionTappedTwiceRollsAndOnceWalks() {
        load();
        // A single RIGHT walks, state 4. A second RIGHT one frame later rolls, state 16, costing 2
        // energy.
        Play.press(Play.RIGHT);
        Play.frames(stage, 1);
        assertEquals(4, hero.state);
        Play.frames(stage, 1);
        Play.press(Play.RIGHT);
        Play.frames(stage, 1);
        assertEquals(16, hero.state);
        assertEquals(18 - 2, Hero.energy);
    }

    @Test
    public void coverStopsWalkingButNotAVaultNorTheShotsOfAHeroBehindIt() {
        load();
        // Row 21 is cover from x 96 to 143; row 22 below it stands beside it (tile 8)
        place(hero, 112, 400);
        // The tile rows imply 16-pixel tiles, so row 21 spans y 336 to 351. A shot spawned at y
        // 380 moving up meets the cover within 3 frames.
        Warrior shot = stage.spawnBullet(0, 112, 380, 0, -16384, 0, 10, 200, hero);
        Play.frames(stage, 3);
        assertFalse("a shot stops at cover", shot.active);
        place(hero, 112, 352);
        // Walking up from row 22 leaves y at 352, so cover blocks the move. The tile under the
        // hero is then 8, beside the cover, and from there the same shot passes.
        hero.startAction(7, 0, -8192, true, false);
        hero.move();
        assertEquals(352, hero.y);
        hero.updateTileUnder();
        assertEquals(8, hero.tileUnder);
        shot = stage.spawnBullet(0, 112, 380, 0, -16384, 0, 10, 200, hero);
        Play.frames(stage, 3);
        assertTrue("from behind cover it flies over", shot.active);
        // UP beside cover starts the vault, state 31, which within 4 frames carries the hero above
        // y 336.
        Play.press(Play.UP);
        Play.frames(stage, 1);
        assertEquals("vault", 31, hero.state);
        Play.frames(stage, 4);
        assertTrue(hero.y < 336);
    }

    @Test
    public void sidearmsHitTheEnemiesAroundWhereTheyLand() {
        load();
        blind();
        place(hero, 160, 440);
        hero.startAction(0, 0, 0, true, true);
        place(soldier, 220, 440);
        // Grenade: 7, aim right, 5
        Play.press(Input.KEY_NUM7);
        Play.frames(stage, 1);
        // While a sidearm is aimed the camera follows the aim sprite, and it returns to the hero
        // after the throw.
        assertSame(stage.aimSprite, stage.cameraTarget);
        Play.hold(stage, Play.RIGHT, 9);
        Play.press(Play.FIRE);
        Play.frames(stage, 25);
        // The grenade uses one of 9 rounds.
        assertEquals(8, Hero.sidearmAmmo[0]);
        assertTrue(soldier.hitPoints <= 0);
        assertFalse(hero.usingSidearm);
        assertSame(hero, stage.cameraTarget);
        // Flashbang: stuns
        Hero.selectedSlot = 1;
        place(other, 220, 440);
        Play.press(Input.KEY_NUM7);
        Play.frames(stage, 1);
        Play.hold(stage, Play.RIGHT, 9);
        Play.press(Play.FIRE);
        Play.frames(stage, 20);
        // The flashbang leaves the enemy in state 44, stunned.
        assertEquals(44, other.state);
        assertFalse(hero.usingSidearm);
        // Mine: armed after a while, it blows up under an enemy
        Hero.selectedSlot = 2;
        Play.press(Input.KEY_NUM7);
        Play.frames(stage, 1);
        // The mine is laid at once as a type-10 bullet. The hero walks off, 15 frames pass for it
        // to arm, and the enemy is revived with 60 hit points and moved onto the hero's former
        // spot, which sets it off.
        assertEquals(1, activeBullets(10));
        Play.hold(stage, Play.LEFT, 5);
        Play.frames(stage, 15);
        other.hitPoints = 60;
        other.startAction(0, 0, 0, true, true);
        place(other, 160, 440);
        Play.frames(stage, 10);
        assertEquals(0, activeBullets(10));
        assertTrue(other.hitPoints <= 0);
        // Sniper: 7, aim up at the enemy, 5
        Hero.selectedSlot = 4;
        place(hero, 160, 440);
        place(turret, 160, 340);
        Play.press(Input.KEY_NUM7);
        Play.frames(stage, 1);
        Play.hold(stage, Play.UP, 17);
        Play.press(Play.FIRE);
        Play.frames(stage, 8);
        assertEquals(0, turret.hitPoints);
        assertEquals(8, Hero.sidearmAmmo[4]);
    }

    @Test
    public void enemiesFireAtTheHeroTheySeeButNotAtAHiddenOneAndTurretsStay() {
        load();
        place(hero, 160, 440);
        place(soldier, 160, 380);
        // The soldier 60 px above sees the hero and has one shot in flight after 2 frames. In
        // stealth, state 48, resetting its timer brings no new shot.
        Play.frames(stage, 2);
        assertEquals(1, activeBullets(7));
        Play.frames(stage, 20);
        Hero.health = Hero.maxHealth;
        hero.startAction(48, 0, 0, true, true);
        soldier.timer = 0;
        Play.frames(stage, 2);
        assertEquals("the hidden hero is not shot at", 0, activeBullets(7));
        place(turret, 300, 440);
        // After 10 frames the turret is still at x 300.
        Play.frames(stage, 10);
        assertEquals(300, turret.x);
    }

    @Test
    public void theHeroPicksUpNpc44WhichFiresAtEnemiesAndSetsItDown() {
        load();
        Npc npc = (Npc) stage.sprites[4];
        // Only this soldier is blinded, and it stands 100 px above the NPC. FIRE beside the NPC
        // picks it up into state 12, it fires one type-9 shot at the soldier within 10 frames, and
        // a second FIRE sets it down.
        place(hero, npc.x + 20, npc.y);
        soldier.sightBox = new short[4];
        place(soldier, npc.x + 20, npc.y - 100);
        Play.press(Play.FIRE);
        Play.frames(stage, 1);
        assertSame(hero, npc.target);
        assertSame(npc, hero.carried);
        assertEquals(12, npc.state);
        Play.frames(stage, 10);
        assertEquals(1, activeBullets(9));
        Play.press(Play.FIRE);
        Play.frames(stage, 1);
        assertNull(npc.target);
        assertNull(hero.carried);
    }

    @Test
    public void releasingTheStageDropsItsImagesFromTheCache() {
        load();
        // The UI image enters the secondary cache when the stage loads and leaves it on release.
        assertTrue(GameEngine.secondaryCache.containsKey("/UI.png"));
        stage.release();
        assertFalse(GameEngine.secondaryCache.containsKey("/UI.png"));
    }
}
