package unnamed;

// A sprite that lives in a stage: it moves, acts each frame and can be hit
public class ActorSprite extends Sprite {
    public StageScene scene;
    public ActorSprite target;
    // What this sprite holds (a held sprite's holder is its target)
    public Sprite carried;
    public short[] moveBox = new short[4];
    public int originX, originY, prevX, prevY, destX, destY;
    public boolean onScreen;
    public int timer, cycles, idleTimer, aiCounter, elevation, animSpeed;

    public ActorSprite() {
    }

    public ActorSprite(GameScene scene) {
        this.scene = (StageScene) scene;
    }

    /**
     * Only type, animation, layer and flag bits carry over; position, velocity and timers start
     * fresh.
     */
    public Sprite copy() {
        ActorSprite copy = new ActorSprite(scene);
        copy.type = type;
        copy.animation = animation;
        copy.layer = layer;
        copy.flagBits = flagBits;
        return copy;
    }

    public void onEnterLevel() {
        originX = x;
        originY = y;
    }

    // One frame: animate, move, act
    public void tick() {
        update();
        move();
        think();
    }

    public void move() {
        // Velocities carry 10 fraction bits: 16384 moves 16 px a frame. The shift rounds down, so
        // -512 moves -1 px.
        x += velX >> 10;
        y += velY >> 10;
    }

    // A sprite played once (an effect) goes when its action ends; the aim sprite,
    // while the camera follows it, takes the joystick
    public void think() {
        if (this == scene.aimSprite && scene.cameraTarget == this) {
            aim((Hero) scene.heroSprite);
        } else if (animFinished && drawMode == 1) {
            deactivate();
        }
    }

    // 5 throws the grenade or flashbang at the aim, or fires the sniper rifle (aim
    // actions 2 and 3); 7 or 9 puts the sidearm away
    private void aim(Hero hero) {
        // Each held direction moves the aim 6 px a frame; opposite keys cancel.
        x += (Input.isKeyDown(4) ? 6 : 0) - (Input.isKeyDown(64) ? 6 : 0);
        y += (Input.isKeyDown(16) ? 6 : 0) - (Input.isKeyDown(1) ? 6 : 0);
        // Only aims below state 2 show a path. It is four points at 0, 1/4, 1/2 and 3/4 of the way
        // from hero to aim: hero x 100, aim x 140 gives 100, 110, 120, 130.
        if (state < 2) {
            scene.aimPoints = new short[4][];
            for (int i = 0; i < 4; i++) {
                scene.aimPoints[i] = new short[] {(short) (hero.x + (x - hero.x) * i / 4), (short) (hero.y + (y - hero.y) * i / 4)};
            }
        }
        if (Input.isKeyPressed(256)) {
            deactivate();
            scene.setCameraTarget(hero);
            if (state < 2) {
                // The hero starts the action 8 above its current state.
                hero.startAction(hero.state + 8, 0, 0, false, true);
            } else {
                hero.fireAt(this, hero.x, hero.y, 3);
                Hero.consumeAmmo(false, 4, 1);
                hero.usingSidearm = false;
            }
        } else if (Input.isKeyPressed(32 | 8)) {
            deactivate();
            scene.setCameraTarget(hero);
            hero.usingSidearm = false;
            hero.startAction(hero.facing, 0, 0, true, true);
        }
    }

    public void resetFrame() {
        frameIndex = 0;
        animFinished = false;
    }

    // Takes the sprite out of play (a bullet that hit or flew its range)
    public void clearTarget() {
        target = null;
        deactivate();
    }

    public void takeDamage(int damage, ActorSprite attacker) {
        hitPoints -= damage;
        if (hitPoints <= 0) {
            deactivate();
        }
    }

    public boolean hasFlag(int flag) {
        return (flagBits & flag) != 0;
    }

    public void setFlag(int flag, boolean on) {
        flagBits = on ? flagBits | flag : flagBits & ~flag;
    }

    // The tile code of the sprite's layer at a point; 0 (wall) outside the map
    public int tileAt(int px, int py) {
        int column = px / scene.tileSize, row = py / scene.tileSize;
        // The negative check must stay. Java division rounds toward zero, so px -5 would give
        // column 0 and read a real tile. Rows are bounded by mapHeight / tileSize.
        if (px < 0 || py < 0 || column >= scene.mapColumns || row >= scene.mapHeight / scene.tileSize) {
            return 0;
        }
        // A layer above the last grid reads the last grid.
        return scene.tiles[Math.min(layer, scene.tiles.length - 1)][row * scene.mapColumns + column];
    }

    // 0 right, then clockwise in eighths: 2 down, 4 left, 6 up
    public static int directionTo(int dx, int dy) {
        int ax = Math.abs(dx), ay = Math.abs(dy);
        // Within a slope of 2/5 of an axis the direction is straight, otherwise diagonal. dx 10,
        // dy 3 gives 0 (15 < 20); dx 10, dy 4 gives 1. Positive dy is down the screen.
        if (ay * 5 < ax * 2) {
            return dx >= 0 ? 0 : 4;
        }
        if (ax * 5 < ay * 2) {
            return dy >= 0 ? 2 : 6;
        }
        return dx >= 0 ? (dy >= 0 ? 1 : 7) : (dy >= 0 ? 3 : 5);
    }
}
