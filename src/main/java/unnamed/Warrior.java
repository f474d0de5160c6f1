/*
 * A short-lived attack object launched by an owner sprite: init places it at a spawn point, sizes
 * its boxes by type and picks its layer, and think, called per type, damages whatever the owner's
 * side may hit. Most types travel by velocity and end on a hit, a blocked tile or passing range
 * from the spawn point; types 4 and 5 instead rise and fall through yOffset and act once
 * verticalSpeed tops out. move and draw special-case the arcing and hidden types. Every ending
 * goes through clearTarget, which also drops the owner reference.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Warrior extends ActorSprite {
    /**
     * Launching sprite; its class (Hero, Enemy or Npc) decides which side gets hurt, and init
     * copies its layer and tileUnder. Nulled by clearTarget.
     */
    public ActorSprite owner;
    /**
     * Amount passed to takeDamage on most hits; detonate ignores it and always deals 100.
     */
    public int damage;
    /**
     * Animation state handed to setAnimState at the end of init; init forces it to 0 for types 4
     * to 7 and 10 to 13.
     */
    public int initialAction;
    /**
     * Maximum travel distance from originX/originY, always compared squared against the squared
     * offset, so no square root is taken.
     */
    public int range;
    /**
     * Vertical draw offset for the arcing types; move accumulates verticalSpeed into it, while hit
     * tests and tile checks keep using the unshifted y.
     */
    public int yOffset;
    /**
     * Fixed point with 10 fractional bits (move shifts it right by 10). Types 4 and 5 start at
     * -12288, i.e. -12 px per move, and each think adds 2048 until it reaches 12288, which takes
     * 12 calls.
     */
    public int verticalSpeed;

    /**
     * Leaves moveBox and hitBox unallocated, so init and copy need an instance from the scene
     * constructor.
     */
    public Warrior() {
    }

    /**
     * Boxes hold offsets from x,y in the order left, top, right, bottom, as collidesWith reads
     * them.
     */
    public Warrior(GameScene gameScene) {
        super(gameScene);
        moveBox = new short[4];
        hitBox = new short[4];
    }

    public Sprite copy() {
        return copy(this);
    }

    /**
     * Box arrays are copied element by element so the copy can resize its boxes without touching
     * the source; scene, animation, owner and carried stay shared references.
     */
    public static Warrior copy(Warrior source) {
        Warrior result = new Warrior(source.scene);
        result.scene = source.scene;
        result.type = source.type;
        result.animation = source.animation;
        result.state = source.state;
        result.facing = source.facing;
        result.elevation = source.elevation;
        result.facing = source.facing;
        result.timer = source.timer;
        result.lastAction = source.lastAction;
        result.animFinished = source.animFinished;
        result.layer = source.layer;
        result.tileUnder = source.tileUnder;
        result.animSpeed = source.animSpeed;
        result.frameIndex = source.frameIndex;
        result.drawMode = source.drawMode;
        result.cycles = source.cycles;
        result.idleTimer = source.idleTimer;
        result.onScreen = source.onScreen;
        result.aiCounter = source.aiCounter;
        result.x = source.x;
        result.y = source.y;
        result.velX = source.velX;
        result.velY = source.velY;
        result.moveBox = new short[source.moveBox.length];
        System.arraycopy(source.moveBox, 0, result.moveBox, 0, source.moveBox.length);
        result.hitBox = new short[source.hitBox.length];
        System.arraycopy(source.hitBox, 0, result.hitBox, 0, source.hitBox.length);
        result.sightBox = new short[source.sightBox.length];
        System.arraycopy(source.sightBox, 0, result.sightBox, 0, source.sightBox.length);
        result.originX = source.originX;
        result.originY = source.originY;
        result.carried = source.carried;
        result.owner = source.owner;
        result.damage = source.damage;
        result.initialAction = source.initialAction;
        result.range = source.range;
        result.verticalSpeed = source.verticalSpeed;
        return result;
    }

    /**
     * newOwner is dereferenced straight away, so it must not be null, and spritePools must have an
     * entry for newType. The spawn point becomes the origin for every later range test.
     */
    public void init(int newType, int newX, int newY, int newVelX, int newVelY, int newInitialAction, int newDamage, int newRange, ActorSprite newOwner) {
        super.type = newType;
        animation = super.scene.spritePools[super.type].animation;
        velX = newVelX;
        velY = newVelY;
        owner = newOwner;
        layer = newOwner.layer;
        tileUnder = newOwner.tileUnder;
        x = newX;
        y = newY;
        yOffset = 0;
        originX = x;
        originY = y;
        initialAction = newInitialAction;
        damage = newDamage;
        range = newRange;
        // Half-size is 5 px for most types and 10 px for 6 and 11; moveBox and hitBox are set
        // equal in every case.
        switch (super.type) {
            case 4:
            case 5:
                verticalSpeed = -12288;
                initialAction = 0;
                // Arcing types are kept on layer 1 or above even when the owner stands on layer 0.
                layer = Math.max(1, layer);
                moveBox[1] = moveBox[0] = -5;
                moveBox[3] = moveBox[2] = 5;
                hitBox[1] = hitBox[0] = -5;
                hitBox[3] = hitBox[2] = 5;
                break;

            case 6:
                initialAction = 0;
                moveBox[1] = moveBox[0] = -10;
                moveBox[3] = moveBox[2] = 10;
                hitBox[1] = hitBox[0] = -10;
                hitBox[3] = hitBox[2] = 10;
                // Puts this type on the last tile layer, whatever the owner's layer was.
                layer = super.scene.tiles.length - 1;
                break;

            case 11:
                initialAction = 0;
                layer = super.scene.tiles.length - 1;
                moveBox[1] = moveBox[0] = -10;
                moveBox[3] = moveBox[2] = 10;
                hitBox[1] = hitBox[0] = -10;
                hitBox[3] = hitBox[2] = 10;
                break;

            case 10:
            case 12:
            case 13:
            case 7:
                initialAction = 0;
                moveBox[1] = moveBox[0] = -5;
                moveBox[3] = moveBox[2] = 5;
                hitBox[1] = hitBox[0] = -5;
                hitBox[3] = hitBox[2] = 5;
                break;

            // Only this branch keeps the initialAction the caller passed.
            default:
                moveBox[1] = moveBox[0] = -5;
                moveBox[3] = moveBox[2] = 5;
                hitBox[1] = hitBox[0] = -5;
                hitBox[3] = hitBox[2] = 5;
                break;
        }
        // Runs after the boxes and layer are set.
        setAnimState(initialAction, true);
    }

    /**
     * Dispatches one behaviour per type; types with no case here, such as 8, do nothing each
     * think.
     */
    public void think() {
        switch (super.type) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 7:
            case 13:
                attackNearby();
                break;

            case 6:
                attackAll();
                break;

            case 11:
                leapAttack();
                break;

            case 4:
                detonate();
                break;

            case 12:
                explodeAll();
                break;

            case 10:
                checkTrigger();
                break;

            case 5:
                unleash();
                break;

            case 9:
                scanAndAttack();
                break;
        }
    }

    /**
     * Hits at most one sprite per call: the first qualifying overlap in sprite order takes damage,
     * gets effect 17 drawn about 30 px above its position with a jitter of up to 5 px sideways and
     * 8 px vertically, and this object ends.
     */
    public void attackNearby() {
        for (int i = 0; i < super.scene.spriteCount; i++) {
            if (!(super.scene.sprites[i] instanceof ActorSprite)) {
                continue;
            }
            ActorSprite other = (ActorSprite) super.scene.sprites[i];
            // A Hero's attack hurts only living Enemies and Npcs of type 32, 54 or 55; other Npcs
            // are skipped.
            if (owner instanceof Hero) {
                if (other instanceof Enemy) {
                    if (collidesWith(other, true) && other.hitPoints > 0) {
                        other.takeDamage(damage, this);
                        super.scene.spawnEffect(17, other.x + MathUtil.randomRange(-5, 5), (other.y - 30) + MathUtil.randomRange(-8, 8), 0, 0, layer, true);
                        clearTarget();
                        return;
                    }
                    continue;
                }
                if (other instanceof Npc) {
                    switch (other.type) {
                        case 32:
                            if (collidesWith(other, true)) {
                                other.takeDamage(damage, this);
                                clearTarget();
                                return;
                            }
                            break;

                        case 54:
                        case 55:
                            if (collidesWith(other, true)) {
                                other.takeDamage(damage, this);
                                clearTarget();
                                return;
                            }
                            break;
                    }
                    continue;
                }
            }
            // Against the Hero the check uses the static Hero.health, not the target's hitPoints.
            if ((owner instanceof Enemy) || (owner instanceof Npc)) {
                if (other instanceof Hero) {
                    if (collidesWith(other, true) && Hero.health > 0) {
                        other.takeDamage(damage, this);
                        super.scene.spawnEffect(17, other.x + MathUtil.randomRange(-5, 5), (other.y - 30) + MathUtil.randomRange(-8, 8), 0, 0, layer, true);
                        clearTarget();
                        return;
                    }
                    continue;
                }
            }
        }

        // Reached only when nothing was hit: a blocked tile ends it with effect 0 before range is
        // checked.
        if (isBlocked(tileAt(x, y))) {
            clearTarget();
            super.scene.spawnEffect(0, x, y, 0, 0, layer, false);
            return;
        }
        // Example: origin (100,100), now (130,140), range 40: 30²+40² = 2500 > 1600, so it ends
        // with effect 1.
        if ((x - originX) * (x - originX) + (y - originY) * (y - originY) > range * range) {
            clearTarget();
            super.scene.spawnEffect(1, x, y, 0, 0, layer, false);
        }
    }

    /**
     * Waits while inside range, so it bursts the first time the squared distance exceeds range²,
     * then hurts every Hero within 20 px (400 = 20²).
     */
    public void explodeAll() {
        if ((x - originX) * (x - originX) + (y - originY) * (y - originY) <= range * range) {
            return;
        }
        clearTarget();
        super.scene.spawnEffect(11, x, y, 0, 0, layer, false);
        GameEngine.canvas.shake(4, 0, 2);
        GameEngine.canvas.flash(4, new int[]{
                -1, -1, -1, 16711680
        });
        for (int i = 0; i < super.scene.spriteCount; i++) {
            if (super.scene.sprites[i] != this && (super.scene.sprites[i] instanceof Hero) && MathUtil.distanceSq(x, y, super.scene.sprites[i].x, super.scene.sprites[i].y) <= 400) {
                ((Hero) super.scene.sprites[i]).takeDamage(damage, this);
            }
        }

    }

    /**
     * owner is cast to Npc, so this type must be launched by an Npc. Its side follows the Npc's
     * current target: a Hero target hits Enemies and Npcs 32, 54 and 55, an Enemy target hits the
     * Hero, and any other target, null included, hits nothing before the wall and range checks.
     */
    public void scanAndAttack() {
        Npc ownerNpc = (Npc) owner;
        for (int i = 0; i < super.scene.spriteCount; i++) {
            if (!(super.scene.sprites[i] instanceof ActorSprite)) {
                continue;
            }
            ActorSprite other = (ActorSprite) super.scene.sprites[i];
            if (ownerNpc.target instanceof Hero) {
                if (other instanceof Enemy) {
                    if (collidesWith(other, true) && other.hitPoints > 0) {
                        other.takeDamage(damage, this);
                        super.scene.spawnEffect(17, other.x + MathUtil.randomRange(-5, 5), (other.y - 30) + MathUtil.randomRange(-8, 8), 0, 0, layer, true);
                        clearTarget();
                        return;
                    }
                    continue;
                }
            } else if ((ownerNpc.target instanceof Enemy) && (other instanceof Hero)) {
                if (collidesWith(other, true) && Hero.health > 0) {
                    other.takeDamage(damage, this);
                    super.scene.spawnEffect(17, other.x + MathUtil.randomRange(-5, 5), (other.y - 30) + MathUtil.randomRange(-8, 8), 0, 0, layer, true);
                    clearTarget();
                    return;
                }
                continue;
            }
            // Reached only when the target is a Hero and the sprite is not an Enemy.
            if ((ownerNpc.target instanceof Hero) && (other instanceof Npc)) {
                switch (other.type) {
                    case 32:
                        if (collidesWith(other, true)) {
                            other.takeDamage(damage, this);
                            clearTarget();
                            return;
                        }
                        break;

                    case 54:
                    case 55:
                        if (collidesWith(other, true)) {
                            other.takeDamage(damage, this);
                            clearTarget();
                            return;
                        }
                        break;
                }
            }
        }

        if (isBlocked(tileAt(x, y))) {
            clearTarget();
            super.scene.spawnEffect(0, x, y, 0, 0, layer, false);
            return;
        }
        if ((x - originX) * (x - originX) + (y - originY) * (y - originY) > range * range) {
            clearTarget();
            super.scene.spawnEffect(1, x, y, 0, 0, layer, false);
        }
    }

    /**
     * Each call first raises verticalSpeed by 2048; starting from -12288 the blast comes on the
     * 13th call. Distances are measured from x,y, while the effect is placed at y + yOffset.
     */
    public void detonate() {
        if (verticalSpeed < 12288) {
            verticalSpeed += 2048;
            return;
        }
        GameEngine.canvas.shake(4, 0, 2);
        GameEngine.canvas.flash(4, new int[]{
                -1, -1, -1, 16711680
        });
        ActorSprite explosion = super.scene.spawnEffect(13, x, y + yOffset, 0, 0, layer, false);
        // When the hero launched it, the camera follows the explosion and the hero's usingSidearm
        // flag is cleared.
        if (owner == super.scene.heroSprite) {
            super.scene.setCameraTarget(explosion);
            ((Hero) super.scene.heroSprite).usingSidearm = false;
        }
        for (int i = 0; i < super.scene.spriteCount; i++) {
            if (!(super.scene.sprites[i] instanceof ActorSprite)) {
                continue;
            }
            ActorSprite other = (ActorSprite) super.scene.sprites[i];
            // Opposing pairs take a fixed 100 within 50 px (2500 = 50²).
            if (((owner instanceof Hero) && (other instanceof Enemy)) || ((owner instanceof Enemy) && (other instanceof Hero))) {
                if (MathUtil.distanceSq(x, y, other.x, other.y) <= 2500) {
                    other.takeDamage(100, this);
                }
                continue;
            }
            if ((owner instanceof Hero) && (other instanceof Npc)) {
                switch (other.type) {
                    case 32:
                        if (MathUtil.distanceSq(x, y, other.x, other.y) <= 2500) {
                            other.takeDamage(100, this);
                        }
                        break;

                    case 54:
                    case 55:
                        if (MathUtil.distanceSq(x, y, other.x, other.y) <= 2500) {
                            other.takeDamage(100, this);
                        }
                        break;

                    // An Npc of type 44 in range that holds a target loses it: the target is moved
                    // to the blast point, takes 100, and its carried link and the Npc's target are
                    // both cleared.
                    case 44:
                        if (MathUtil.distanceSq(x, y, other.x, other.y) <= 2500 && ((Npc) other).target != null) {
                            ((Npc) other).target.x = x;
                            ((Npc) other).target.y = y;
                            ((Npc) other).target.takeDamage(100, this);
                            ((ActorSprite) ((Npc) other).target).carried = null;
                            ((Npc) other).target = null;
                        }
                        break;
                }
            }
        }

        // Reached on every blast, whether or not anything was hit.
        clearTarget();
    }

    /**
     * Same rise timing as detonate; after that it ends itself, ends the hero's sidearm and starts
     * action 44 on every Enemy in the scene.
     */
    public void unleash() {
        if (verticalSpeed < 12288) {
            verticalSpeed += 2048;
            return;
        }
        clearTarget();
        GameEngine.canvas.flash(3, new int[]{
                0xffffff, 0xffffff, 0xffffff
        });
        super.scene.endSidearm(super.scene.heroSprite);
        int i = 0;
        // Exits only through the return when the index reaches spriteCount.
        do {
            if (i >= super.scene.spriteCount) {
                return;
            }
            if (super.scene.sprites[i] != null && (super.scene.sprites[i] instanceof Enemy)) {
                super.scene.sprites[i].startAction(44, 0, 0, false, true);
            }
            i++;
        } while (true);
    }

    /**
     * Acts while its animation plays: every call damages each overlapping Enemy and type-32
     * sprite, so a sprite that stays in the area is hit once per call. On the call where the
     * animation finishes it ends but still applies that call's hits.
     */
    public void attackAll() {
        if (animFinished) {
            clearTarget();
        }
        for (int i = 0; i < super.scene.spriteCount; i++) {
            if ((super.scene.sprites[i] instanceof Enemy)) {
                if (collidesWith(super.scene.sprites[i], true)) {
                    ((Enemy) super.scene.sprites[i]).takeDamage(damage, this);
                }
                continue;
            }
            if (((Sprite) super.scene.sprites[i]).type == 32 && collidesWith(super.scene.sprites[i], true)) {
                ((Npc) super.scene.sprites[i]).takeDamage(damage, this);
            }
        }

    }

    /**
     * Works by state: in 0 it waits for any FollowSprite to overlap and then calls
     * setAnimState(1); in 1 it explodes once the animation finishes, hurting FollowSprites within
     * 50 px; in 3 it returns to state 0 after the animation.
     */
    public void checkTrigger() {
        switch (state) {
            case 0:
                for (int i = 0; i < super.scene.spriteCount; i++) {
                    if ((super.scene.sprites[i] instanceof FollowSprite) && collidesWith(super.scene.sprites[i], true)) {
                        setAnimState(1, true);
                        return;
                    }
                }

                break;

            case 1:
                if (super.animFinished) {
                    clearTarget();
                    GameEngine.canvas.shake(4, 0, 2);
                    GameEngine.canvas.flash(4, new int[]{
                            -1, -1, -1, 16711680
                    });
                    super.scene.spawnEffect(13, x, y, 0, 0, layer, false);
                    for (int i = 0; i < super.scene.spriteCount; i++) {
                        if (super.scene.sprites[i] != this && (super.scene.sprites[i] instanceof FollowSprite) && MathUtil.distanceSq(x, y, super.scene.sprites[i].x, super.scene.sprites[i].y) <= 2500) {
                            ((FollowSprite) super.scene.sprites[i]).takeDamage(damage, this);
                        }
                    }

                }
                break;

            case 3:
                if (super.animFinished) {
                    setAnimState(0, true);
                }
                break;
        }
    }

    /**
     * Unlike explodeAll the test is strict, so the burst fires as soon as the distance reaches
     * range exactly; then the first Hero within 30 px (900 = 30²) takes damage.
     */
    public void leapAttack() {
        if ((x - originX) * (x - originX) + (y - originY) * (y - originY) < range * range) {
            return;
        }
        clearTarget();
        super.scene.spawnEffect(11, x, y, 0, 0, layer, false);
        GameEngine.canvas.shake(4, 0, 2);
        GameEngine.canvas.flash(4, new int[]{
                -1, -1, -1, 16711680
        });
        for (int i = 0; i < super.scene.spriteCount; i++) {
            // The cast expects each sprite in the list to be an ActorSprite; a null slot passes
            // the cast and fails the instanceof test.
            ActorSprite other = (ActorSprite) super.scene.sprites[i];
            if (other instanceof Hero) {
                if (MathUtil.distanceSq(x, y, other.x, other.y) <= 900) {
                    other.takeDamage(damage, this);
                    clearTarget();
                    return;
                }
                continue;
            }
        }

    }

    /**
     * Only the arcing types 4 and 5 move here; all others use the inherited movement.
     */
    public void move() {
        switch (super.type) {
            case 4:
            case 5:

                // The previous position is saved before the step.
                prevX = x;
                prevY = y;

                // Velocities share the 10-bit fixed point: velX 5120 moves 5 px per call.
                x += velX >> 10;
                y += velY >> 10;
                yOffset += verticalSpeed >> 10;
                // With the ±5 box, x is kept within [5, mapWidth - 5]; yOffset is not clamped, so
                // the drawn sprite can go past the map edge.
                x = MathUtil.clamp(x, 0 - moveBox[0], super.scene.mapWidth - moveBox[2]);
                y = MathUtil.clamp(y, 0 - moveBox[1], super.scene.mapHeight - moveBox[3]);
                // With flag 8192 set, each axis snaps to destX/destY once it is within one step,
                // and when both match the motion stops and the flag is cleared.
                if (hasFlag(8192)) {
                    if (Math.abs(x - destX) <= Math.abs(velX >> 10)) {
                        x = destX;
                    }
                    if (Math.abs(y - destY) <= Math.abs(velY >> 10)) {
                        y = destY;
                    }

                    if (x == destX && y == destY) {
                        velX = 0;
                        velY = 0;
                        setFlag(8192, false);
                    }
                }
                // Visibility uses the hitBox at x,y against the view rectangle, ignoring yOffset.
                onScreen = x + hitBox[2] >= super.scene.viewX && x + hitBox[0] <= super.scene.viewX + super.scene.screenWidth && y + hitBox[3] >= super.scene.viewY && y + hitBox[1] <= super.scene.viewY + super.scene.screenHeight;
                break;

            default:
                super.move();
                break;
        }
    }

    public void draw(Graphics gfx, int camX, int camY) {
        // These types are never drawn, but their think behaviour still deals damage.
        if (super.type == 9 || super.type == 2 || super.type == 0 || super.type == 1 || super.type == 3) {
            return;
        }
        int drawX = x - camX;
        int drawY = y + yOffset - camY;
        animation.draw(gfx, drawX, drawY, frameIndex, drawMode, facing);
    }

    public void tick() {
        super.tick();
    }

    /**
     * Tile 0 blocks every type. Type 7 is also stopped by 12, and the default types by 12 and 14
     * and by tile 6, unless the owner is the hero and the hero's tileUnder is 7 to 10. Example:
     * hero on tile 8 lets its default-type attacks cross tile 6.
     */
    public boolean isBlocked(int tile) {
        boolean blocked = false;
        switch (super.type) {
            case 4:
            case 5:
                blocked = tile == 0;
                break;

            case 7:
                blocked = tile == 0 || tile == 12;
                break;

            default:
                blocked = tile == 0 || tile == 12 || tile == 14;
                if (owner != super.scene.heroSprite || super.scene.heroSprite.tileUnder < 7 || super.scene.heroSprite.tileUnder > 10) {
                    blocked = blocked || tile == 6;
                }
                break;
        }
        return blocked;
    }

    /**
     * Returns false for null. With anyLayer false both must share a layer; every caller in this
     * class passes true.
     */
    public boolean collidesWith(Sprite other, boolean anyLayer) {
        if (other == null) {
            return false;
        }
        boolean overlaps = MathUtil.rectsOverlap(x + hitBox[0], y + hitBox[1], x + hitBox[2], y + hitBox[3], other.x + other.hitBox[0], other.y + other.hitBox[1], other.x + other.hitBox[2], other.y + other.hitBox[3]);
        if (anyLayer) {
            return overlaps;
        }
        return layer == other.layer && overlaps;
    }

    /**
     * Also drops owner. In each method here, no code after a clearTarget call reads owner.
     */
    public void clearTarget() {
        super.clearTarget();
        owner = null;
    }
}
