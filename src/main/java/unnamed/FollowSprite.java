package unnamed;

// A character: stopped by walls, fires Warrior bullets in a direction or at a target
public class FollowSprite extends ActorSprite {
    public int burstSize, burstLeft, cooldown, cooldownBase;
    public int queuedAnim = -1;
    // False while the character holds something
    public boolean handsFree = true;

    public FollowSprite() {
    }

    public FollowSprite(GameScene scene) {
        super(scene);
    }

    // The tile stops the character: walls (0)
    public boolean isBlocking(int tile) {
        return tile == 0;
    }

    public void move() {
        int stepX = velX >> 10, stepY = velY >> 10;
        // Each axis is tried alone, so a wall on one axis still lets the character slide along the
        // other.
        if (stepX != 0 && !blocked(x + stepX, y)) {
            x += stepX;
        }
        if (stepY != 0 && !blocked(x, y + stepY)) {
            y += stepY;
        }
    }

    private boolean blocked(int px, int py) {
        // Probes the hitBox's left and right edges at the feet row only.
        return isBlocking(tileAt(px + hitBox[0], py)) || isBlocking(tileAt(px + hitBox[2], py));
    }

    public void updateTileUnder() {
        tileUnder = tileAt(x, y);
    }

    public boolean canReach(ActorSprite other) {
        return MathUtil.distanceSq(x, y, other.x, other.y) <= range * range;
    }

    public boolean isInReach(Sprite other, boolean sameLayer) {
        return MathUtil.distanceSq(x, y, other.x, other.y) <= 30 * 30 && (!sameLayer || other.layer == layer);
    }

    // Fires a bullet of the type straight in a direction (0 right, 1 down, 2 left, 3 up)
    public void fireInDirection(int dir, int fromX, int fromY, int bulletType) {
        // 8 px a frame for type 6, 16 px for the others.
        int speed = bulletType == 6 ? 8192 : 16384;
        scene.spawnBullet(bulletType, fromX, fromY - 15, dir == 0 ? speed : dir == 2 ? -speed : 0,
            dir == 1 ? speed : dir == 3 ? -speed : 0, 0, shotDamage, range + 30, this);
    }

    // Fires a bullet of the type at the target; a grenade or flashbang (4, 5) lands
    // on it after its 12 frames of flight, a sniper shot (3) does 100 damage
    public void fireAt(ActorSprite other, int fromX, int fromY, int bulletType) {
        int dx = other.x - fromX, dy = other.y - fromY;
        // At least 1, so a target on the firing point does not divide by zero.
        int distance = Math.max(1, (int) Math.sqrt(dx * dx + dy * dy));
        boolean thrown = bulletType == 4 || bulletType == 5;
        // A thrown bullet covers the whole distance in 12 frames: distance 120 gives 10240, which
        // is 10 px a frame.
        int speed = thrown ? distance * 1024 / 12 : 16384;
        Warrior bullet = scene.spawnBullet(bulletType, fromX, fromY - 15, dx * speed / distance, dy * speed / distance,
            0, bulletType == 3 ? 100 : shotDamage, distance + 30, this);
        if (thrown) {
            // A thrown bullet flies from the feet, not 15 px above them.
            bullet.y = fromY;
            bullet.destX = other.x;
            bullet.destY = other.y;
            bullet.setFlag(8192, true);
        }
    }
}
