package unnamed;

// A fixed gun: an enemy that turns and fires but never walks, and that the
// instant kill does not reach
public class TurretSprite extends Enemy {
    public TurretSprite(GameScene scene) {
        super(scene);
    }

    public void move() {
        velX = velY = 0;
    }
}
