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
        result.aiState = source.aiState;
        result.facing = source.facing;
        result.elevation = source.elevation;
        result.drawFlags = source.drawFlags;
        result.timer = source.timer;
        result.lastAction = source.lastAction;
        result.animFinished = source.animFinished;
        result.level = source.level;
        result.subtype = source.subtype;
        result.animSpeed = source.animSpeed;
        result.frameIndex = source.frameIndex;
        result.drawMode = source.drawMode;
        result.cycles = source.cycles;
        result.idleTimer = source.idleTimer;
        result.onScreen = source.onScreen;
        result.aiCounter = source.aiCounter;
        result.posX = source.posX;
        result.posY = source.posY;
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
        result.owner = source.owner;
        result.target = source.target;
        result.damage = source.damage;
        result.mode = source.mode;
        result.range = source.range;
        result.verticalSpeed = source.verticalSpeed;
        return result;
    }

    public void init(int newType, int newX, int newY, int newVelX, int newVelY, int newMode, int newDamage, int newRange, ActorSprite newTarget) {
        super.type = (short) newType;
        animation = super.scene.spritePools[super.type - 0].animation;
        velX = newVelX;
        velY = newVelY;
        target = newTarget;
        level = newTarget.level;
        subtype = newTarget.subtype;
        posX = newX;
        posY = newY;
        yOffset = 0;
        originX = posX;
        originY = posY;
        mode = newMode;
        damage = newDamage;
        range = newRange;
        switch (super.type) {
            case 4: // '\004'
            case 5: // '\005'
                verticalSpeed = -12288;
                mode = 0;
                level = Math.max(1, level);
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
                level = super.scene.tiles.length - 1;
                break;

            case 11: // '\013'
                mode = 0;
                level = super.scene.tiles.length - 1;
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
                    if (collidesWith(targetScene, true) && ((FollowSprite) targetScene).timeLeft > 0) {
                        targetScene.takeHit(damage, this);
                        super.scene.spawnEffect(17, targetScene.posX + MathUtil.randomRange(-5, 5), (targetScene.posY - 30) + MathUtil.randomRange(-8, 8), 0, 0, level, true);
                        clearTarget();
                        return;
                    }
                    continue;
                }
                if (targetScene instanceof Npc) {
                    switch (targetScene.type) {
                        case 32: // ' '
                            if (collidesWith(targetScene, true)) {
                                targetScene.takeHit(damage, this);
                                clearTarget();
                            }
                            break;

                        case 54: // '6'
                        case 55: // '7'
                            if (collidesWith(targetScene, true)) {
                                targetScene.takeHit(damage, this);
                                clearTarget();
                            }
                            break;
                    }
                    continue;
                }
            }
            if ((target instanceof Enemy) || (target instanceof Npc)) {
                if (targetScene instanceof Hero) {
                    if (collidesWith(targetScene, true) && Hero.health > 0) {
                        targetScene.takeHit(damage, this);
                        super.scene.spawnEffect(17, targetScene.posX + MathUtil.randomRange(-5, 5), (targetScene.posY - 30) + MathUtil.randomRange(-8, 8), 0, 0, level, true);
                        clearTarget();
                        return;
                    }
                    continue;
                }
            }
        }

        if (isBlocked(tileAt(posX, posY))) {
            clearTarget();
            super.scene.spawnEffect(0, posX, posY, 0, 0, level, false);
            return;
        }
        if ((posX - originX) * (posX - originX) + (posY - originY) * (posY - originY) > range * range) {
            clearTarget();
            super.scene.spawnEffect(1, posX, posY, 0, 0, level, false);
        }
    }

    public void explodeAll() {
        if ((posX - originX) * (posX - originX) + (posY - originY) * (posY - originY) <= range * range) {
            return;
        }
        clearTarget();
        super.scene.spawnEffect(11, posX, posY, 0, 0, level, false);
        GameScene.effects.flash(4, 0, 2);
        GameScene.effects.flash(4, new int[]{
                -1, -1, -1, 16711680
        });
        for (int i = 0; i < ((GameScene) super.scene).spriteCount; i++) {
            if (super.scene.sprites[i] != this && (super.scene.sprites[i] instanceof Hero) && MathUtil.distanceSq(posX, posY, super.scene.sprites[i].posX, super.scene.sprites[i].posY) <= 400) {
                ((Hero) super.scene.sprites[i]).takeHit(damage, this);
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
            if (ownerNpc.captive instanceof Hero) {
                if (targetScene instanceof Enemy) {
                    if (collidesWith(targetScene, true) && ((FollowSprite) targetScene).timeLeft > 0) {
                        targetScene.takeHit(damage, this);
                        super.scene.spawnEffect(17, targetScene.posX + MathUtil.randomRange(-5, 5), (targetScene.posY - 30) + MathUtil.randomRange(-8, 8), 0, 0, level, true);
                        clearTarget();
                        return;
                    }
                    continue;
                }
            } else if ((ownerNpc.captive instanceof Enemy) && (targetScene instanceof Hero)) {
                if (collidesWith(targetScene, true) && Hero.health > 0) {
                    targetScene.takeHit(damage, this);
                    super.scene.spawnEffect(17, targetScene.posX + MathUtil.randomRange(-5, 5), (targetScene.posY - 30) + MathUtil.randomRange(-8, 8), 0, 0, level, true);
                    clearTarget();
                    return;
                }
                continue;
            }
            if ((ownerNpc.captive instanceof Hero) && (targetScene instanceof Npc)) {
                switch (targetScene.type) {
                    case 32: // ' '
                        if (collidesWith(targetScene, true)) {
                            targetScene.takeHit(damage, this);
                            clearTarget();
                        }
                        break;

                    case 54: // '6'
                    case 55: // '7'
                        if (collidesWith(targetScene, true)) {
                            targetScene.takeHit(damage, this);
                            clearTarget();
                        }
                        break;
                }
            }
        }

        if (isBlocked(tileAt(posX, posY))) {
            clearTarget();
            super.scene.spawnEffect(0, posX, posY, 0, 0, level, false);
            return;
        }
        if ((posX - originX) * (posX - originX) + (posY - originY) * (posY - originY) > range * range) {
            clearTarget();
            super.scene.spawnEffect(1, posX, posY, 0, 0, level, false);
        }
    }

    public void detonate() {
        if (verticalSpeed < 12288) {
            verticalSpeed += 2048;
            return;
        }
        GameScene.effects.flash(4, 0, 2);
        GameEngine.canvas.flash(4, new int[]{
                -1, -1, -1, 16711680
        });
        ActorSprite explosion = super.scene.spawnEffect(13, posX, posY + yOffset, 0, 0, level, false);
        if (target == super.scene.hero) {
            super.scene.addSprite((Sprite) explosion);
            ((Hero) super.scene.hero).isFiring = false;
        }
        for (int i = 0; i < ((GameScene) super.scene).spriteCount; i++) {
            if (!(super.scene.sprites[i] instanceof ActorSprite)) {
                continue;
            }
            ActorSprite targetScene = (ActorSprite) super.scene.sprites[i];
            if (((target instanceof Hero) && (targetScene instanceof Enemy)) || ((target instanceof Enemy) && (targetScene instanceof Hero))) {
                if (MathUtil.distanceSq(posX, posY, targetScene.posX, targetScene.posY) <= 2500) {
                    targetScene.takeHit(100, this);
                }
                continue;
            }
            if ((target instanceof Hero) && (targetScene instanceof Npc)) {
                switch (targetScene.type) {
                    case 32: // ' '
                        if (MathUtil.distanceSq(posX, posY, targetScene.posX, targetScene.posY) <= 2500) {
                            targetScene.takeHit(100, this);
                        }
                        break;

                    case 54: // '6'
                    case 55: // '7'
                        if (MathUtil.distanceSq(posX, posY, targetScene.posX, targetScene.posY) <= 2500) {
                            targetScene.takeHit(100, this);
                        }
                        break;

                    case 44: // ','
                        if (MathUtil.distanceSq(posX, posY, targetScene.posX, targetScene.posY) <= 2500 && ((Npc) targetScene).captive != null) {
                            ((Npc) targetScene).captive.posX = posX;
                            ((Npc) targetScene).captive.posY = posY;
                            ((Npc) targetScene).captive.takeHit(100, this);
                            ((ActorSprite) ((Npc) targetScene).captive).owner = null;
                            ((Npc) targetScene).captive = null;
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
        super.scene.removeSprite(super.scene.hero);
        int i = 0;
        do {
            if (i >= ((GameScene) super.scene).spriteCount) {
                return;
            }
            if (super.scene.sprites[i] != null && (super.scene.sprites[i] instanceof Enemy)) {
                super.scene.sprites[i].applyEffect(44, 0, 0, false, true);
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
                    ((Enemy) super.scene.sprites[i]).takeHit(damage, this);
                }
                continue;
            }
            if (((Sprite) super.scene.sprites[i]).type == 32 && collidesWith(super.scene.sprites[i], true)) {
                ((Npc) super.scene.sprites[i]).takeHit(damage, this);
            }
        }

    }

    public void checkTrigger() {
        switch (aiState) {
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
                    GameScene.effects.flash(4, 0, 2);
                    GameScene.effects.flash(4, new int[]{
                            -1, -1, -1, 16711680
                    });
                    super.scene.spawnEffect(13, posX, posY, 0, 0, level, false);
                    for (int i = 0; i < ((GameScene) super.scene).spriteCount; i++) {
                        if (super.scene.sprites[i] != this && (super.scene.sprites[i] instanceof FollowSprite) && MathUtil.distanceSq(posX, posY, super.scene.sprites[i].posX, super.scene.sprites[i].posY) <= 2500) {
                            ((FollowSprite) super.scene.sprites[i]).takeHit(damage, this);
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
        if ((posX - originX) * (posX - originX) + (posY - originY) * (posY - originY) < range * range) {
            return;
        }
        clearTarget();
        super.scene.spawnEffect(11, posX, posY, 0, 0, level, false);
        GameScene.effects.flash(4, 0, 2);
        GameScene.effects.flash(4, new int[]{
                -1, -1, -1, 16711680
        });
        for (int i = 0; i < ((GameScene) super.scene).spriteCount; i++) {
            ActorSprite targetScene = (ActorSprite) super.scene.sprites[i];
            if (targetScene instanceof Hero) {
                if (MathUtil.distanceSq(posX, posY, targetScene.posX, targetScene.posY) <= 900) {
                    targetScene.takeHit(damage, this);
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

                prevX = posX;
                prevY = posY;

                posX += velX >> 10;
                posY += velY >> 10;
                yOffset += verticalSpeed >> 10;
                posX = MathUtil.clamp(posX, 0 - moveBox[0], ((GameScene) super.scene).width - moveBox[2]);
                posY = MathUtil.clamp(posY, 0 - moveBox[1], ((GameScene) super.scene).height - moveBox[3]);
                if (hasFlag(8192)) {
                    if (Math.abs(posX - snapX) <= Math.abs(velX >> 10)) {
                        posX = snapX;
                    }
                    if (Math.abs(posY - snapY) <= Math.abs(velY >> 10)) {
                        posY = snapY;
                    }

                    if (posX == snapX && posY == snapY) {
                        velX = 0;
                        velY = 0;
                        setFlag(8192, false);
                    }
                }
                onScreen = posX + hitBox[2] >= super.scene.viewX && posX + hitBox[0] <= super.scene.viewX + super.scene.viewWidth && posY + hitBox[3] >= ((GameScene) super.scene).viewY && posY + hitBox[1] <= ((GameScene) super.scene).viewY + super.scene.viewHeight;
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
        int drawX = posX - camX;
        int drawY = posY + yOffset - camY;
        animation.draw(gfx, drawX, drawY, frameIndex, drawMode, drawFlags);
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
                if (target != super.scene.hero || super.scene.hero.subtype < 7 || super.scene.hero.subtype > 10) {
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
        boolean retVal = MathUtil.rectsOverlap(posX + hitBox[0], posY + hitBox[1], posX + hitBox[2], posY + hitBox[3], target.posX + target.hitBox[0], target.posY + target.hitBox[1], target.posX + target.hitBox[2], target.posY + target.hitBox[3]);
        if (checkY) {
            return retVal;
        }
        return level == target.level && retVal;
    }

    public void clearTarget() {
        super.clearTarget();
        target = null;
    }
}
