package unnamed;

// A non-player character. One held by a character (target) stays at its side and,
// held by the hero, fires at the nearest enemy it sees.
public class Npc extends FollowSprite {
    public Npc(GameScene scene) {
        super(scene);
    }

    public void think() {
        if (target == null) {
            return;
        }
        // 16 px beside a holder facing right or left, 8 px below or above one facing down or up.
        x = target.x + (target.facing == 0 ? 16 : target.facing == 2 ? -16 : 0);
        y = target.y + (target.facing == 1 ? 8 : target.facing == 3 ? -8 : 0);
        // The place follows the holder every call, but the enemy search runs only every tenth call
        // and only when the hero holds it.
        if (++timer % 10 != 0 || !(target instanceof Hero)) {
            return;
        }
        ActorSprite nearest = null;
        for (int i = 0; i < scene.spriteCount; i++) {
            Sprite s = scene.sprites[i];
            // Strict <: of equally near enemies the first in slot order wins.
            if (s instanceof Enemy && s.active && s.hitPoints > 0 && canSee(s, true)
                && (nearest == null || MathUtil.distanceSq(x, y, s.x, s.y) < MathUtil.distanceSq(x, y, nearest.x, nearest.y))) {
                nearest = (ActorSprite) s;
            }
        }
        if (nearest != null) {
            fireAt(nearest, x, y, 9);
        }
    }
}
