/*
 * Enemy's per-frame behaviour is a priority chain inside think(). A hurt or stunned action plays
 * out and then returns to standing, and a death action plays out and then removes the sprite.
 * Otherwise the fire timer counts down. If the hero is alive and seen, the enemy either closes in
 * or faces the hero and shoots. If not, a pending trigger order walks it to the ordered point, and
 * failing that it settles back to standing. takeDamage only starts the hurt or die actions, and
 * think() ends them.
 */
package unnamed;

// A soldier: when it sees the hero it turns to it, closes in to its range and
// fires every 1.5 seconds; told where to go (trigger) it walks there. Actions: 0-3 stand, 4-7 walk,
// 20-27 shoot, 32-35 hurt, 36-39 die, 44 stunned.
public class Enemy extends FollowSprite {
    public Enemy(GameScene scene) {
        super(scene);
    }

    // An order from the stage: walk to the point
    public void trigger(int toX, int toY) {
        destX = toX;
        destY = toY;
        setFlag(8192, true);
    }

    // Bullet time (the overlay) slows enemies to every other frame
    public void tick() {
        if (!scene.bulletTime || scene.frameCount % 2 == 0) {
            super.tick();
        }
    }

    public void think() {
        // A hurt or stunned enemy does nothing else until its action ends, then stands facing the
        // same way.
        if (state >= 32 && state <= 35 || state == 44) {
            if (animFinished) {
                startAction(facing, 0, 0, true, true);
            }
            return;
        }
        if (state >= 36 && state <= 39) {
            if (animFinished) {
                deactivate();
            }
            return;
        }
        // The timer counts thinks, not frames, so in bullet time the 15 between shots take twice
        // as long.
        if (timer > 0) {
            timer--;
        }
        Sprite hero = scene.heroSprite;
        if (Hero.health > 0 && canSee(hero, false)) {
            int distanceSq = MathUtil.distanceSq(x, y, hero.x, hero.y);
            // It closes in until the squared distance is at most half of range squared. With range
            // 100 that is 5000, so it stops at about 71 pixels.
            if (distanceSq > range * range / 2) {
                walkTo(hero.x, hero.y);
            } else {
                // Folds the eight-way direction into four facings. 0 and 7 (right, up-right) give
                // 0, 1 and 2 give 1 (down), 3 and 4 give 2 (left), and 5 and 6 give 3 (up).
                facing = (directionTo(hero.x - x, hero.y - y) + 1) % 8 / 2;
                if (timer == 0) {
                    fireAt((ActorSprite) hero, x, y, 7);
                    timer = 15;
                    // The shooting actions step by two, so facings 0 to 3 start actions 20, 22, 24
                    // and 26.
                    startAction(20 + facing * 2, 0, 0, false, true);
                } else if (state < 20) {
                    startAction(facing, 0, 0, true, false);
                }
            }
        } else if (hasFlag(8192)) {
            // Arrival is checked against one step's length on each axis, so the last step cannot
            // overshoot and leave the enemy swinging back and forth around the point.
            if (Math.abs(destX - x) <= speed && Math.abs(destY - y) <= speed) {
                setFlag(8192, false);
                startAction(facing, 0, 0, true, true);
            } else {
                walkTo(destX, destY);
            }
        } else if (state >= 4 && state <= 7 || animFinished) {
            startAction(facing, 0, 0, true, true);
        }
    }

    private void walkTo(int toX, int toY) {
        int dx = toX - x, dy = toY - y;
        // Walks along the axis with the longer gap; a tie goes vertical. Walk actions 4 to 7
        // become facings 0 to 3.
        if (Math.abs(dx) > Math.abs(dy)) {
            startAction(dx > 0 ? 4 : 6, dx > 0 ? speed << 10 : -speed << 10, 0, true, false);
        } else {
            startAction(dy > 0 ? 5 : 7, 0, dy > 0 ? speed << 10 : -speed << 10, true, false);
        }
        facing = state - 4;
    }

    public void takeDamage(int damage, ActorSprite attacker) {
        // An enemy already at zero hit points ignores further hits, so the die action and the kill
        // count happen only once.
        if (hitPoints <= 0) {
            return;
        }
        hitPoints -= damage;
        if (hitPoints <= 0) {
            startAction(36 + facing, 0, 0, false, true);
            if (scene.specialState == 1) {
                Config.progress[20]++;
            }
        } else {
            startAction(32 + facing, 0, 0, false, true);
        }
    }
}
