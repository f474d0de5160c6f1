package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class StageTest {
    @Test
    public void heroWalksToAWallAndShootsAnEnemyDead() {
        StageScene stage = Play.stage(6);
        Hero hero = (Hero) stage.heroSprite;
        Enemy enemy = (Enemy) stage.sprites[1];
        Play.hold(stage, Play.UP, 40);
        assertEquals("stopped below the wall of row 15", 256, hero.y);
        hero.x = enemy.x;
        hero.y = enemy.y + 60;
        for (int frames = 0; enemy.active && frames < 150; frames += 10) {
            Play.hold(stage, Play.FIRE, 10);
        }
        assertFalse(enemy.active);
        assertTrue(Hero.health < Hero.maxHealth);
    }

    @Test
    public void specialMoves() {
        StageScene stage = Play.stage(6);
        Hero hero = (Hero) stage.heroSprite;
        Hero.energy = Hero.maxEnergy = 18;
        // roll with 3
        int x = hero.x;
        Play.press(Input.KEY_NUM3);
        Play.frames(stage, 1);
        System.err.println("roll state " + hero.state + " energy " + Hero.energy);
        Play.frames(stage, 6);
        System.err.println("after roll state " + hero.state + " y " + hero.y + " x " + hero.x + " was " + x);
        // double tap right
        Play.press(Play.RIGHT); Play.frames(stage, 1); Play.press(Play.RIGHT); Play.frames(stage, 1);
        System.err.println("double tap state " + hero.state + " energy " + Hero.energy);
        Play.frames(stage, 6);
        // stealth
        Play.press(Input.KEY_NUM0); Play.frames(stage, 1);
        System.err.println("stealth state " + hero.state + " energy " + Hero.energy);
        // bullet time
        Play.press(Input.KEY_POUND); Play.frames(stage, 1);
        System.err.println("bullet time " + stage.overlayActive + " " + stage.overlayTimer + " energy " + Hero.energy);
        Play.frames(stage, 3);
        // instant kill
        Enemy e1 = (Enemy) stage.sprites[1];
        e1.x = hero.x; e1.y = hero.y - 50;
        Play.frames(stage, 1);
        Play.press(Input.KEY_STAR); Play.frames(stage, 1);
        System.err.println("instant kill energy " + Hero.energy + " e1 hp " + e1.hitPoints + " state " + e1.state);
        ((Enemy) stage.sprites[3]).active = false;
        // grenade
        Enemy e2 = (Enemy) stage.sprites[2];
        e2.x = hero.x + 60; e2.y = hero.y; e2.hitPoints = 60;
        hero.startAction(0, 0, 0, true, true);
        Play.frames(stage, 2);
        Play.press(Input.KEY_NUM7); Play.frames(stage, 1);
        System.err.println("grenade aim state " + hero.state + " firing " + hero.isFiring + " cam " + (stage.cameraTarget == stage.playerSprite));
        Play.hold(stage, Play.RIGHT, 9);
        System.err.println("aim at " + stage.playerSprite.x + "," + stage.playerSprite.y + " e2 " + e2.x + "," + e2.y);
        Play.press(Play.FIRE); Play.frames(stage, 1);
        System.err.println("throw state " + hero.state + " cam hero " + (stage.cameraTarget == hero));
        Play.frames(stage, 25);
        System.err.println("after grenade e2 hp " + e2.hitPoints + " firing " + hero.isFiring + " ammo " + Hero.sidearmAmmo[0] + " cam hero " + (stage.cameraTarget == hero));
        // carry npc
        Npc npc = (Npc) stage.sprites[4];
        hero.x = npc.x + 10; hero.y = npc.y; hero.startAction(0, 0, 0, true, true);
        Play.frames(stage, 2);
        Play.press(Play.FIRE); Play.frames(stage, 1);
        System.err.println("carry " + (npc.target == hero) + " carried " + (hero.carried == npc) + " npc state " + npc.state);
        Play.frames(stage, 3);
        Play.press(Play.FIRE); Play.frames(stage, 1);
        System.err.println("drop " + (npc.target == null) + " " + (hero.carried == null));
    }
}
