package unnamed;

import javax.microedition.lcdui.Graphics;

public class Warrior extends ActorSprite {
    public ActorSprite target;
    public int damage;
    public int mode;
    public int range;
    public int yOffset;
    public int verticalSpeed;

    public Warrior() {
    }

    public Warrior(GameScene gameScene) {
        super(gameScene);
        super.scene = (StageScene) gameScene;
        moveBox = new short[4];
        hitBox = new short[4];
    }

    public Sprite copy() {
        return copy(this);
    }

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
        result.target = source.target;
        result.damage = source.damage;
        result.mode = source.mode;
        result.range = source.range;
        result.verticalSpeed = source.verticalSpeed;
        return result;
    }

    public void init(int newType, int newX, int newY, int newVelX, int newVelY, int newMode, int newDamage, int newRange, ActorSprite newTarget) {
        super.type = (short) newType;
        animation = super.scene.spritePools[super.type].animation;
        velX = newVelX;
        velY = newVelY;
        target = newTarget;
        layer = newTarget.layer;
        tileUnder = newTarget.tileUnder;
        x = newX;
        y = newY;
        yOffset = 0;
        originX = x;
        originY = y;
        mode = newMode;
        damage = newDamage;
        range = newRange;
        switch (super.type) {
            case 4: // '\004'
            case 5: // '\005'
                verticalSpeed = -12288;
                mode = 0;
                layer = Math.max(1, layer);
                moveBox[1] = moveBox[0] = -5;
                moveBox[3] = moveBox[2] = 5;
                hitBox[1] = hitBox[0] = -5;
                hitBox[3] = hitBox[2] = 5;
                break;

            case 6: // '\006'
                mode = 0;
                moveBox[1] = moveBox[0] = -10;
                moveBox[3] = moveBox[2] = 10;
                hitBox[1] = hitBox[0] = -10;
                hitBox[3] = hitBox[2] = 10;
                layer = super.scene.tiles.length - 1;
                break;

            case 11: // '\013'
                mode = 0;
                layer = super.scene.tiles.length - 1;
                moveBox[1] = moveBox[0] = -10;
                moveBox[3] = moveBox[2] = 10;
                hitBox[1] = hitBox[0] = -10;
                hitBox[3] = hitBox[2] = 10;
                break;

            case 10: // '\n'
            case 12: // '\f'
            case 13: // '\r'
            case 7: // '\007'
                mode = 0;
                moveBox[1] = moveBox[0] = -5;
                moveBox[3] = moveBox[2] = 5;
                hitBox[1] = hitBox[0] = -5;
                hitBox[3] = hitBox[2] = 5;
                break;

            default:
                moveBox[1] = moveBox[0] = -5;
                moveBox[3] = moveBox[2] = 5;
                hitBox[1] = hitBox[0] = -5;
                hitBox[3] = hitBox[2] = 5;
                break;
        }
        setAnimState(mode, true);
    }

    public void think() {
        switch (super.type) {
            case 0: // '\0'
            case 1: // '\001'
            case 2: // '\002'
            case 3: // '\003'
            case 7: // '\007'
            case 13: // '\r'
                attackNearby();
                break;

            case 6: // '\006'
                attackAll();
                break;

            case 11: // '\013'
                leapAttack();
                break;

            case 4: // '\004'
                detonate();
                break;

            case 12: // '\f'
                explodeAll();
                break;

            case 10: // '\n'
                checkTrigger();
                break;

            case 5: // '\005'
                unleash();
                break;

            case 9: // '\t'
                scanAndAttack();
                break;
        }
    }

    public void attackNearby() {
        for (int i = 0; i < ((GameScene) super.scene).spriteCount; i++) {
            if (!(super.scene.sprites[i] instanceof ActorSprite)) {
                continue;
            }
            ActorSprite targetScene = (ActorSprite) super.scene.sprites[i];
            if (target instanceof Hero) {
                if (targetScene instanceof Enemy) {
                    if (collidesWith(targetScene, true) && ((FollowSprite) targetScene).hitPoints > 0) {
                        targetScene.takeDamage(damage, this);
                        super.scene.spawnEffect(17, targetScene.x + MathUtil.randomRange(-5, 5), (targetScene.y - 30) + MathUtil.randomRange(-8, 8), 0, 0, layer, true);
                        clearTarget();
                        return;
                    }
                    continue;
                }
                if (targetScene instanceof Npc) {
                    switch (targetScene.type) {
                        case 32: // ' '
                            if (collidesWith(targetScene, true)) {
                                targetScene.takeDamage(damage, this);
                                clearTarget();
                                return;
                            }
                            break;

                        case 54: // '6'
                        case 55: // '7'
                            if (collidesWith(targetScene, true)) {
                                targetScene.takeDamage(damage, this);
                                clearTarget();
                                return;
                            }
                            break;
                    }
                    continue;
                }
            }
            if ((target instanceof Enemy) || (target instanceof Npc)) {
                if (targetScene instanceof Hero) {
                    if (collidesWith(targetScene, true) && Hero.health > 0) {
                        targetScene.takeDamage(damage, this);
                        super.scene.spawnEffect(17, targetScene.x + MathUtil.randomRange(-5, 5), (targetScene.y - 30) + MathUtil.randomRange(-8, 8), 0, 0, layer, true);
                        clearTarget();
                        return;
                    }
                    continue;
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
        for (int i = 0; i < ((GameScene) super.scene).spriteCount; i++) {
            if (super.scene.sprites[i] != this && (super.scene.sprites[i] instanceof Hero) && MathUtil.distanceSq(x, y, super.scene.sprites[i].x, super.scene.sprites[i].y) <= 400) {
                ((Hero) super.scene.sprites[i]).takeDamage(damage, this);
            }
        }

    }

    public void scanAndAttack() {
        Npc ownerNpc = (Npc) target;
        for (int i = 0; i < ((GameScene) super.scene).spriteCount; i++) {
            if (!(super.scene.sprites[i] instanceof ActorSprite)) {
                continue;
            }
            ActorSprite targetScene = (ActorSprite) super.scene.sprites[i];
            if (ownerNpc.target instanceof Hero) {
                if (targetScene instanceof Enemy) {
                    if (collidesWith(targetScene, true) && ((FollowSprite) targetScene).hitPoints > 0) {
                        targetScene.takeDamage(damage, this);
                        super.scene.spawnEffect(17, targetScene.x + MathUtil.randomRange(-5, 5), (targetScene.y - 30) + MathUtil.randomRange(-8, 8), 0, 0, layer, true);
                        clearTarget();
                        return;
                    }
                    continue;
                }
            } else if ((ownerNpc.target instanceof Enemy) && (targetScene instanceof Hero)) {
                if (collidesWith(targetScene, true) && Hero.health > 0) {
                    targetScene.takeDamage(damage, this);
                    super.scene.spawnEffect(17, targetScene.x + MathUtil.randomRange(-5, 5), (targetScene.y - 30) + MathUtil.randomRange(-8, 8), 0, 0, layer, true);
                    clearTarget();
                    return;
                }
                continue;
            }
            if ((ownerNpc.target instanceof Hero) && (targetScene instanceof Npc)) {
                switch (targetScene.type) {
                    case 32: // ' '
                        if (collidesWith(targetScene, true)) {
                            targetScene.takeDamage(damage, this);
                            clearTarget();
                            return;
                        }
                        break;

                    case 54: // '6'
                    case 55: // '7'
                        if (collidesWith(targetScene, true)) {
                            targetScene.takeDamage(damage, this);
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
        if (target == super.scene.heroSprite) {
            super.scene.setCameraTarget((Sprite) explosion);
            ((Hero) super.scene.heroSprite).isFiring = false;
        }
        for (int i = 0; i < ((GameScene) super.scene).spriteCount; i++) {
            if (!(super.scene.sprites[i] instanceof ActorSprite)) {
                continue;
            }
            ActorSprite targetScene = (ActorSprite) super.scene.sprites[i];
            if (((target instanceof Hero) && (targetScene instanceof Enemy)) || ((target instanceof Enemy) && (targetScene instanceof Hero))) {
                if (MathUtil.distanceSq(x, y, targetScene.x, targetScene.y) <= 2500) {
                    targetScene.takeDamage(100, this);
                }
                continue;
            }
            if ((target instanceof Hero) && (targetScene instanceof Npc)) {
                switch (targetScene.type) {
                    case 32: // ' '
                        if (MathUtil.distanceSq(x, y, targetScene.x, targetScene.y) <= 2500) {
                            targetScene.takeDamage(100, this);
                        }
                        break;

                    case 54: // '6'
                    case 55: // '7'
                        if (MathUtil.distanceSq(x, y, targetScene.x, targetScene.y) <= 2500) {
                            targetScene.takeDamage(100, this);
                        }
                        break;

                    case 44: // ','
                        if (MathUtil.distanceSq(x, y, targetScene.x, targetScene.y) <= 2500 && ((Npc) targetScene).target != null) {
                            ((Npc) targetScene).target.x = x;
                            ((Npc) targetScene).target.y = y;
                            ((Npc) targetScene).target.takeDamage(100, this);
                            ((ActorSprite) ((Npc) targetScene).target).carried = null;
                            ((Npc) targetScene).target = null;
                        }
                        break;
                }
            }
        }

        clearTarget();
    }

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
        do {
            if (i >= ((GameScene) super.scene).spriteCount) {
                return;
            }
            if (super.scene.sprites[i] != null && (super.scene.sprites[i] instanceof Enemy)) {
                super.scene.sprites[i].startAction(44, 0, 0, false, true);
            }
            i++;
        } while (true);
    }

    public void attackAll() {
        if (animFinished) {
            clearTarget();
        }
        for (int i = 0; i < ((GameScene) super.scene).spriteCount; i++) {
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

    public void checkTrigger() {
        switch (state) {
            case 0: // '\0'
                for (int i = 0; i < ((GameScene) super.scene).spriteCount; i++) {
                    if ((super.scene.sprites[i] instanceof FollowSprite) && collidesWith(super.scene.sprites[i], true)) {
                        setAnimState(1, true);
                        return;
                    }
                }

                break;

            case 1: // '\001'
                if (super.animFinished) {
                    clearTarget();
                    GameEngine.canvas.shake(4, 0, 2);
                    GameEngine.canvas.flash(4, new int[]{
                            -1, -1, -1, 16711680
                    });
                    super.scene.spawnEffect(13, x, y, 0, 0, layer, false);
                    for (int i = 0; i < ((GameScene) super.scene).spriteCount; i++) {
                        if (super.scene.sprites[i] != this && (super.scene.sprites[i] instanceof FollowSprite) && MathUtil.distanceSq(x, y, super.scene.sprites[i].x, super.scene.sprites[i].y) <= 2500) {
                            ((FollowSprite) super.scene.sprites[i]).takeDamage(damage, this);
                        }
                    }

                }
                break;

            case 3: // '\003'
                if (super.animFinished) {
                    setAnimState(0, true);
                }
                break;
        }
    }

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
        for (int i = 0; i < ((GameScene) super.scene).spriteCount; i++) {
            ActorSprite targetScene = (ActorSprite) super.scene.sprites[i];
            if (targetScene instanceof Hero) {
                if (MathUtil.distanceSq(x, y, targetScene.x, targetScene.y) <= 900) {
                    targetScene.takeDamage(damage, this);
                    clearTarget();
                    return;
                }
                continue;
            }
        }

    }

    public void move() {
        switch (super.type) {
            case 4: // '\004'
            case 5: // '\005'

                prevX = x;
                prevY = y;

                x += velX >> 10;
                y += velY >> 10;
                yOffset += verticalSpeed >> 10;
                x = MathUtil.clamp(x, 0 - moveBox[0], ((GameScene) super.scene).mapWidth - moveBox[2]);
                y = MathUtil.clamp(y, 0 - moveBox[1], ((GameScene) super.scene).mapHeight - moveBox[3]);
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
                onScreen = x + hitBox[2] >= super.scene.viewX && x + hitBox[0] <= super.scene.viewX + super.scene.screenWidth && y + hitBox[3] >= ((GameScene) super.scene).viewY && y + hitBox[1] <= ((GameScene) super.scene).viewY + super.scene.screenHeight;
                break;

            default:
                super.move();
                break;
        }
    }

    public void draw(Graphics gfx, int camX, int camY) {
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

    public boolean isBlocked(int tile) {
        boolean retVal = false;
        switch (super.type) {
            case 4: // '\004'
            case 5: // '\005'
                retVal = tile == 0;
                break;

            case 7: // '\007'
                retVal = tile == 0 || tile == 12;
                break;

            default:
                retVal = tile == 0 || tile == 12 || tile == 14;
                if (target != super.scene.heroSprite || super.scene.heroSprite.tileUnder < 7 || super.scene.heroSprite.tileUnder > 10) {
                    retVal = retVal || tile == 6;
                }
                break;
        }
        return retVal;
    }

    public boolean collidesWith(Sprite target, boolean checkY) {
        if (target == null) {
            return false;
        }
        boolean retVal = MathUtil.rectsOverlap(x + hitBox[0], y + hitBox[1], x + hitBox[2], y + hitBox[3], target.x + target.hitBox[0], target.y + target.hitBox[1], target.x + target.hitBox[2], target.y + target.hitBox[3]);
        if (checkY) {
            return retVal;
        }
        return layer == target.layer && retVal;
    }

    public void clearTarget() {
        super.clearTarget();
        target = null;
    }
}
