/*
 * Runs one loaded stage. It builds the scene from a per-stage binary resource and fills per-type
 * bullet templates from a shared animation resource, then loops, with each frame taking at least
 * 100 ms, until running turns false. Bullets and effects live in two growable pools whose inactive
 * slots are reused before new copies are appended. Both pools are stepped after the base scene's
 * sprites and drawn per sprite layer between background slices. Named helper sprites met while
 * reading start deactivated until input, overlay, slide or instant-kill logic switches them on,
 * and a bounded command queue feeds one enemy trigger per frame.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// 关卡场景
public class StageScene extends GameScene {
    // 特殊状态
    public int specialState = 0;
    // 显示状态栏
    public static boolean hudVisible = false;
    // 游戏失败
    public boolean gameOver = false;
    // 装备菜单打开
    public boolean equipMenuOpen = false;
    // 商店打开
    public boolean shopOpen = false;
    // 空闲标志
    public boolean idleFlag = false;
    // 子弹时间
    public boolean bulletTime = false;
    // 子弹时间剩余帧数
    public int bulletTimeLeft = 0;
    // 受伤画面精灵
    public ActorSprite overlaySprite;
    // 槽位精灵
    public ActorSprite[] slots = new ActorSprite[4];
    // 奖励精灵
    public ActorSprite bonusSprite;
    // 子弹时间精灵
    public ActorSprite bulletTimeSprite;
    // 瞄准精灵
    public ActorSprite aimSprite;
    // 目标标记
    public ActorSprite targetMarker;
    // 退出精灵
    public ActorSprite exitSprite;
    // 瞬杀精灵
    public ActorSprite instantKillSprite;
    // 瞄准点列表
    public short[][] aimPoints;
    // 动态精灵列表
    public ItemPool spriteList = new ItemPool(20, 20);
    // 子弹精灵池
    public Warrior[] spritePools = new Warrior[14];
    // 生成计时器
    public int spawnCountdown = 40;
    // 掉落精灵
    public ActorSprite[] dropSprites;
    // 开始时间
    long startTime;
    // 待处理计数
    public int pendingCount = 0;
    // 场景伤害标志（0 毒气）
    public int hazardFlags = 0;
    // 命令队列
    public short[][] queuedCommands = new short[10][3];
    // 队列大小
    public int queueSize;
    // 特效列表
    public ItemPool effectList = new ItemPool(10, 10);
    // 特效模板
    public ActorSprite effectTemplate;
    // 滑动精灵
    public ActorSprite slideSprite;
    // 射击列表
    public Vector shotList = new Vector();
    // 剩余数量
    public int remaining = 0;
    // 打乱的索引
    public int[] shuffledOrder;
    // 生成计时
    public int spawnTick;
    // 状态计时器
    public int stateTimer;
    // 索引序列
    public static final int[] indexSequence = new int[] {0, 1, 2, 3, 4, 5, 6, 7};
    // 阶段
    public int phase = 0;

    // 构造函数
    public StageScene() {
        // The stage reader is created here because readStage hands it the rest of the stream after
        // the sprite records, and handleInput and updateCamera check its ready flag.
        this.reader = new StageReader(this);
    }

    // 加载动画
    public void loadAnimations() {
        // One template Warrior per bullet type must exist before the loop below stores each loaded
        // animation into spritePools[index]; the array length of 14 matches the case labels 0 to
        // 13.
        for (int i = 0; i < this.spritePools.length; ++i) {
            this.spritePools[i] = new Warrior(this);
        }

        try {
            String path = "/ANIM.bin";
            DataInputStream in = new DataInputStream(path.getClass().getResourceAsStream(path));
            // The resource starts with two bytes that are skipped; each entry after them is an
            // unsigned short length followed by that many bytes of animation data.
            in.skip(2L);

            // Entries are read in order up to animations.length, so an entry is only reached after
            // every entry before it has been consumed or skipped.
            for (int index = 0; index < this.animations.length; ++index) {
                int length = in.readUnsignedShort();
                switch (index) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                    // For a wanted entry the Animation reads its own data from the stream, so the
                    // length is used only in the skip branch; the template is then typed by its
                    // index and put into its current state.
                    Animation animation = new Animation();
                    animation.id = index;
                    animation.load(in);
                    animation.init();
                    Sprite pool = this.spritePools[index];
                    pool.animation = animation;
                    pool.type = index;
                    pool.setAnimation(pool.state, true, true);
                    break;
                default:
                    // Entries from index 14 onward are skipped by their stated length so the
                    // stream stays aligned on the next length field.
                    in.skip(length);
                }
            }

            in.close();
        } catch (Exception e) {
            // A read failure is only printed, so templates for entries after the failure are not
            // given an animation here.
            e.printStackTrace();
        }

    }

    // 生成子弹
    public Warrior spawnBullet(int type, int x, int y, int velX, int velY, int action, int damage, int distance, ActorSprite source) {
        // The size is read once, so slots appended during this call are not scanned; an empty slot
        // is first filled with an inactive copy of the type's template.
        int slotCount = this.spriteList.size();

        for (int i = 0; i < slotCount; ++i) {
            Warrior bullet = (Warrior) this.spriteList.get(i);
            if (bullet == null) {
                bullet = (Warrior) this.spritePools[type].copy();
                bullet.active = false;
                this.spriteList.set(bullet, i);
            }

            // Any inactive slot qualifies, and init receives the requested type together with
            // position, velocity, action, damage, distance and source before activation.
            if (!bullet.active) {
                bullet.init(type, x, y, velX, velY, action, damage, distance, source);
                bullet.activate();
                return bullet;
            }
        }

        // The list grows by one new copy only when every existing slot is active.
        Warrior bullet = (Warrior) this.spritePools[type].copy();
        bullet.init(type, x, y, velX, velY, action, damage, distance, source);
        bullet.activate();
        this.spriteList.add(bullet);
        return bullet;
    }

    // 从子弹池放下一颗不动的子弹（地雷），并设置其状态
    public Warrior spawnFromPool(Warrior pool, int state, int x, int y) {
        // Mines are ordinary bullets of the pool's type with zero velocity, action 0, damage 100
        // and distance 0, owned by the hero; the requested state is set after init and activate
        // have run.
        Warrior bullet = this.spawnBullet(pool.type, x, y, 0, 0, 0, 100, 0, (ActorSprite) this.heroSprite);
        bullet.setAnimState(state, true);
        return bullet;
    }

    // 加载关卡
    public static GameScene loadStage(int stageNumber, int width, int height) {
        // The loading bar moves through 15 and 20 here, 25 to 35 inside readStage and 99 after
        // init.
        GameUi.drawLoadingBar(15);
        StageScene scene = null;

        try {
            scene = new StageScene();
            // Each stage is read from a resource named after its number, for example stage 3 from
            // /SCN3.bin.
            String path = "/SCN" + stageNumber + ".bin";
            DataInputStream in = new DataInputStream(path.getClass().getResourceAsStream(path));
            GameUi.drawLoadingBar(20);
            // Screen size is assigned only after the stage data has been read.
            scene.readStage(in);
            scene.screenWidth = width;
            scene.screenHeight = height;
            in.close();
        } catch (Exception e) {
        }

        // init runs after the try block and loads the part images and bullet templates for the
        // scene read above.
        scene.init();
        GameUi.drawLoadingBar(99);
        return scene;
    }

    // 读取关卡
    public void readStage(DataInputStream in) throws IOException {
        // The layout is a UTF name, a short id, a byte count of longs, a byte count of layer
        // bytes, a short count of UTF strings, a short count of sprite records each led by an int
        // of flag bits, and finally the stage reader's own data.
        this.stageName = in.readUTF();
        this.stageId = in.readShort();
        byte count = in.readByte();
        this.stageFlags = new long[count];

        for (int i = 0; i < count; ++i) {
            this.stageFlags[i] = in.readLong();
        }

        GameUi.drawLoadingBar(25);
        count = in.readByte();
        // Each layer byte is the index of the last background layer drawn before the matching
        // sprite layer; paintScene walks these in order.
        this.layers = new byte[count];

        for (int i = 0; i < count; ++i) {
            this.layers[i] = in.readByte();
        }

        GameUi.drawLoadingBar(30);
        short stringCount = in.readShort();
        this.stageStrings = new String[stringCount];

        for (int i = 0; i < stringCount; ++i) {
            this.stageStrings[i] = in.readUTF();
        }

        GameUi.drawLoadingBar(35);
        short total = in.readShort();
        super.spriteCount = total;
        // The three sprite arrays get ten spare slots beyond the stored count, while spriteCount
        // keeps the stored count.
        this.sprites = new Sprite[total + 10];
        this.sortedSprites = new Sprite[total + 10];
        this.spriteBuffer = new Sprite[total + 10];

        for (int i = 0; i < total; ++i) {
            // Flag bits are tested in a fixed order and the first match decides the class: flags
            // holding both 32 and 128 create a Hero, not an Enemy, and a record matching none
            // becomes a plain ActorSprite. When two records carry the same helper bit, the later
            // one replaces the named field.
            int flags = in.readInt();
            if ((flags & 32) != 0) {
                this.sprites[i] = new Hero(this);
                // If more than one record carries bit 32, heroSprite ends up as the last of them.
                this.heroSprite = this.sprites[i];
            } else if ((flags & 128) != 0) {
                this.sprites[i] = new Enemy(this);
            } else if ((flags & 131072) != 0) {
                this.sprites[i] = new TurretSprite(this);
            } else if ((flags & 2048) != 0) {
                this.sprites[i] = new ActorSprite(this);
                this.aimSprite = (ActorSprite) this.sprites[i];
            } else if ((flags & 2097152) != 0) {
                this.sprites[i] = new ActorSprite(this);
                this.targetMarker = (ActorSprite) this.sprites[i];
            } else if ((flags & 16384) != 0) {
                this.sprites[i] = new ActorSprite(this);
                this.bonusSprite = (ActorSprite) this.sprites[i];
            } else if ((flags & 4096) != 0) {
                this.sprites[i] = new Npc(this);
            } else if ((flags & 262144) != 0) {
                this.sprites[i] = new ActorSprite(this);
                this.effectTemplate = (ActorSprite) this.sprites[i];
            } else if ((flags & 32768) != 0) {
                this.sprites[i] = new ActorSprite(this);
                this.slideSprite = (ActorSprite) this.sprites[i];
            } else if ((flags & 524288) != 0) {
                this.sprites[i] = new ActorSprite(this);
                this.bulletTimeSprite = (ActorSprite) this.sprites[i];
            } else if ((flags & 1048576) != 0) {
                this.sprites[i] = new ActorSprite(this);
                this.exitSprite = (ActorSprite) this.sprites[i];
            } else if ((flags & 4194304) != 0) {
                this.sprites[i] = new ActorSprite(this);
                this.overlaySprite = (ActorSprite) this.sprites[i];
            } else {
                this.sprites[i] = new ActorSprite(this);
            }

            // Flag bits are stored before readData runs, and the index is set after it.
            this.sprites[i].flagBits = flags;
            this.sprites[i].readData(in);
            this.sprites[i].index = i;
            // The same test order decides the post-read step. The hero's type picks specialState,
            // 1 for type 114 and 0 otherwise, and each named helper sprite is deactivated.
            // Enemies, turrets, Npcs and plain sprites keep whatever state readData left.
            if ((flags & 32) != 0) {
                if (this.sprites[i].type == 114) {
                    this.specialState = 1;
                } else {
                    this.specialState = 0;
                }
            } else if ((flags & 16384) != 0) {
                this.sprites[i].deactivate();
            } else if ((flags & 2048) != 0) {
                this.sprites[i].deactivate();
            } else if ((flags & 2097152) != 0) {
                this.sprites[i].deactivate();
            } else if ((flags & 262144) != 0) {
                this.sprites[i].deactivate();
            } else if ((flags & 32768) != 0) {
                this.sprites[i].deactivate();
            } else if ((flags & 524288) != 0) {
                this.sprites[i].deactivate();
            } else if ((flags & 1048576) != 0) {
                this.sprites[i].deactivate();
            } else if ((flags & 4194304) != 0) {
                this.sprites[i].deactivate();
            }
        }

        // The stream must sit just past the last sprite record here, since the stage reader
        // continues from that point.
        this.reader.read(in);
    }

    // 初始化
    public void init() {
        // Base initialisation runs first, then the part images, then the bullet templates, whose
        // loop length comes from the scene's animations array.
        super.init();
        GameUi.loadPartImages();
        this.loadAnimations();
    }

    // 进入
    public void onEnter() {
        super.onEnter();
        // Camera bounds cover the whole map on entry, and runEvents with 0 runs before the
        // special-state health refill.
        this.setCamera(0, 0, super.mapWidth, super.mapHeight);
        this.runEvents(0);
        if (this.specialState == 1) {
            // When specialState is 1 the hero starts each entry at full health.
            Hero.health = Hero.maxHealth;
        }

    }

    // 恢复
    public void onResume() {
        super.onResume();
        // Resume and pause both call runEvents with 1.
        this.runEvents(1);
    }

    // 暂停
    public void onPause() {
        super.onPause();
        this.runEvents(1);
        this.setAnimation(false, MathUtil.random(0));
    }

    // 处理输入
    public void handleInput() {
        super.handleInput();
        // Any key press runs the events for 8 in the same frame, before the menu keys are checked.
        if (Input.anyKeyPressed()) {
            this.runEvents(8);
        }

        // swapSoftKeys exchanges which of the key codes 8192 and 4096 opens the equipment menu and
        // which opens the shop; unswapped, 4096 opens equipment and 8192 the shop. Either key acts
        // only once the stage reader is ready.
        if (Input.swapSoftKeys) {
            if (Input.isKeyPressed(8192) && this.reader.ready) {
                this.equipMenuOpen = true;
                // Opening either menu also leaves sidearm aiming: the flag is cleared, the aim
                // sprite hidden and the camera handed back to the hero.
                if (((Hero) this.heroSprite).usingSidearm) {
                    ((Hero) this.heroSprite).usingSidearm = false;
                    this.aimSprite.deactivate();
                    this.setCameraTarget(this.heroSprite);
                }
            } else if (Input.isKeyPressed(4096) && this.reader.ready) {
                this.shopOpen = true;
                if (((Hero) this.heroSprite).usingSidearm) {
                    ((Hero) this.heroSprite).usingSidearm = false;
                    this.aimSprite.deactivate();
                    this.setCameraTarget(this.heroSprite);
                }
            }
        } else if (Input.isKeyPressed(4096) && this.reader.ready) {
            this.equipMenuOpen = true;
            if (((Hero) this.heroSprite).usingSidearm) {
                ((Hero) this.heroSprite).usingSidearm = false;
                this.aimSprite.deactivate();
                this.setCameraTarget(this.heroSprite);
            }
        } else if (Input.isKeyPressed(8192) && this.reader.ready) {
            this.shopOpen = true;
            if (((Hero) this.heroSprite).usingSidearm) {
                ((Hero) this.heroSprite).usingSidearm = false;
                this.aimSprite.deactivate();
                this.setCameraTarget(this.heroSprite);
            }
        }

    }

    // 精灵更新之后
    public void afterSprites() {
        super.afterSprites();
        // The events for 3 run after the base sprite update and before drop spawning.
        this.runEvents(3);
        if (this.specialState == 1) {
            this.updateSpawns();
        }

    }

    // 更新生成
    public void updateSpawns() {
        // The drop list is built on the first call from every scene sprite whose type is 118 to
        // 122; counting first lets the array be sized exactly.
        if (this.dropSprites == null) {
            int count = 0;

            int i;
            for (i = 0; i < super.spriteCount; ++i) {
                if (this.sprites[i].type >= 118 && this.sprites[i].type <= 122) {
                    ++count;
                }
            }

            this.dropSprites = new ActorSprite[count];
            int next = 0;

            for (i = 0; i < super.spriteCount; ++i) {
                if (this.sprites[i].type >= 118 && this.sprites[i].type <= 122) {
                    this.dropSprites[next] = (ActorSprite) this.sprites[i];
                    ++next;
                }
            }
        }

        // Spawning stops once Config.progress[20] reaches 20, but the list above is still built
        // before this check.
        if (Config.progress[20] >= 20) {
            return;
        }

        // The countdown is tested before it is decremented, so it fires when it reads 0 or less.
        // From the starting 40 the first spawn comes on the 41st call, and each firing picks a new
        // delay with MathUtil.randomRange(30, 70).
        if (this.spawnCountdown-- <= 0) {
            this.spawnCountdown = MathUtil.randomRange(30, 70);
            // Shuffling before the scan makes the choice random. Each firing activates at most one
            // inactive drop and starts its animation 0, and does nothing when all drops are
            // already active.
            this.dropSprites = (ActorSprite[]) MathUtil.shuffle(this.dropSprites);

            for (int i = 0; i < this.dropSprites.length; ++i) {
                if (this.dropSprites[i] != null && !this.dropSprites[i].active) {
                    switch (this.dropSprites[i].type) {
                    case 118:
                    case 119:
                    case 120:
                    case 121:
                    case 122:
                        this.dropSprites[i].activate();
                        this.dropSprites[i].setAnimation(0, false, true);
                        return;
                    default:
                    }
                }
            }
        }

    }

    // 隐藏
    public void onHide() {
        super.onHide();
    }

    // 更新相机
    public void updateCamera() {
        // The view is centred on the camera target: a target at x 400 with screenWidth 240 gives
        // viewX 280, whatever class the target is and whether or not the reader is ready.
        if (this.cameraTarget != null) {
            if (this.cameraTarget instanceof FollowSprite) {
                if (!this.reader.ready) {
                    this.viewX = this.cameraTarget.x - (this.screenWidth >> 1);
                    this.viewY = this.cameraTarget.y - (this.screenHeight >> 1);
                } else {
                    this.viewX = this.cameraTarget.x - (this.screenWidth >> 1);
                    this.viewY = this.cameraTarget.y - (this.screenHeight >> 1);
                }
            } else {
                this.viewX = this.cameraTarget.x - (this.screenWidth >> 1);
                this.viewY = this.cameraTarget.y - (this.screenHeight >> 1);
            }
        }

        // Clamping keeps the view inside the bounds box using a fixed 240 by 320 view size: with
        // boundsX 0 and boundsW 1000, a viewX of 900 is cut to 760.
        if (this.viewX < this.boundsX) {
            this.viewX = this.boundsX;
        } else if (this.viewX > this.boundsX + this.boundsW - 240) {
            this.viewX = this.boundsX + this.boundsW - 240;
        }

        if (this.viewY < this.boundsY) {
            this.viewY = this.boundsY;
        } else if (this.viewY > this.boundsY + this.boundsH - 320) {
            this.viewY = this.boundsY + this.boundsH - 320;
        }

        // The camera then moves toward the view by at most scrollSpeed per axis per call without
        // overshooting. With scrollSpeed 8 and viewX 130, cameraX 100 becomes 108, while cameraX
        // 125 steps to 133 and is cut back to 130.
        if (this.cameraX < this.viewX) {
            this.cameraX += this.scrollSpeed;
            if (this.cameraX > this.viewX) {
                this.cameraX = this.viewX;
            }
        }

        if (this.cameraX > this.viewX) {
            this.cameraX -= this.scrollSpeed;
            if (this.cameraX < this.viewX) {
                this.cameraX = this.viewX;
            }
        }

        if (super.cameraY < this.viewY) {
            super.cameraY += this.scrollSpeed;
            if (super.cameraY > this.viewY) {
                super.cameraY = this.viewY;
            }
        }

        if (super.cameraY > this.viewY) {
            super.cameraY -= this.scrollSpeed;
            if (super.cameraY < this.viewY) {
                super.cameraY = this.viewY;
            }
        }

        // On a requested reset, or on the first call, the camera jumps straight to the view
        // instead of scrolling, and both flags are set so later calls scroll.
        if (this.resetCamera || !this.cameraReady) {
            this.cameraX = this.viewX;
            super.cameraY = this.viewY;
            this.resetCamera = false;
            this.cameraReady = true;
        }

        this.scrollTo(this.cameraX, super.cameraY);
    }

    // 更新精灵
    public void updateSprites() {
        // At most one queued enemy command runs per frame, and its trigger is applied before the
        // base scene updates its sprites.
        this.runNextCommand();
        super.updateSprites();

        // Bullets, then effects, are stepped after the base sprites, each with update, move and
        // think in that order. The size is re-read on each pass, so slots added during the loop
        // are stepped too.
        for (int i = 0; i < this.spriteList.size(); ++i) {
            ActorSprite sprite = (ActorSprite) this.spriteList.get(i);
            if (sprite != null && sprite.active) {
                sprite.update();
                sprite.move();
                sprite.think();
            }
        }

        for (int i = 0; i < this.effectList.size(); ++i) {
            ActorSprite effect = (ActorSprite) this.effectList.get(i);
            if (effect != null && effect.active) {
                effect.update();
                effect.move();
                effect.think();
            }
        }

    }

    // 主循环
    public void runLoop() {
        // Entry and resume run once before the first frame; pause and release run once after
        // running turns false.
        this.onEnter();
        this.onResume();
        Graphics g = GameEngine.canvas.getGraphics();
        this.startTime = System.currentTimeMillis();

        while (this.running) {
            // The deadline is taken before the frame's work and the remainder is spent yielding in
            // a busy loop, so a frame that runs over its 100 ms is not made up.
            long frameEnd = System.currentTimeMillis() + 100L;
            // Keys are refreshed before the update and cleared after painting, so one key state
            // serves one frame's update and paint.
            Input.updateKeys();
            this.updateSprites();
            this.paintOverlay(g);
            Input.clearKeys();
            GameEngine.canvas.flushScreen();

            while (frameEnd > System.currentTimeMillis()) {
                Thread.yield();
            }

            ++super.frameCount;
        }

        // After the loop the sound stops. With specialState 1, or after a game over, health and
        // energy are refilled, and the game-over screen runs before its refill.
        SoundManager.getInstance().stop();
        if (this.specialState == 1) {
            Hero.health = Hero.maxHealth;
            Hero.energy = Hero.maxEnergy;
        }

        if (this.gameOver) {
            GameUi.runGameOver(g, this);
            Hero.health = Hero.maxHealth;
            Hero.energy = Hero.maxEnergy;
        }

        // The random generator is reset before onPause, which itself draws a random value for
        // setAnimation.
        MathUtil.resetRandom();
        this.onPause();
        this.release();
    }

    // 绘制场景
    public void paintScene(Graphics g) {
        // Without layer data the whole background is drawn behind the sprites of layer 0 alone.
        int layerStart = 0;
        if (this.layers.length == 0) {
            if (this.background != null) {
                g.setColor(this.background.color);
                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                if (this.background.buffered) {
                    this.background.drawBuffered(g, 0, this.background.layerCount - 1);
                } else {
                    this.background.draw(g, 0, this.background.layerCount - 1);
                }
            }

            this.paintLayerSprites(g, 0);
            this.paintBackSprites(g, 0);
            this.paintFrontSprites(g, 0);
        } else {
            // Each entry closes one slice: background layers from layerStart to layers[i], then
            // paintLayerSprites, the bullet pool and the effect pool for sprite layer i. For
            // example, layers {2, 5} draws background 0 to 2, sprite layer 0, background 3 to 5,
            // sprite layer 1, and after the loop background 6 to the last one.
            for (int i = 0; i < this.layers.length; ++i) {
                byte layerEnd = this.layers[i];
                // A slice whose end is below its start draws no background. The screen is cleared
                // to the background colour only for the first slice, and bit 8 of flags turns off
                // background drawing while sprites still draw.
                if (this.background != null && layerEnd >= layerStart) {
                    if (i == 0) {
                        g.setColor(this.background.color);
                        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                    }

                    if ((super.flags & 8) == 0) {
                        // The buffered drawing path is used only for the first slice.
                        if (this.background.buffered && i == 0) {
                            this.background.drawBuffered(g, layerStart, layerEnd);
                        } else {
                            this.background.draw(g, layerStart, layerEnd);
                        }
                    }
                }

                this.paintLayerSprites(g, i);
                this.paintBackSprites(g, i);
                this.paintFrontSprites(g, i);
                layerStart = layerEnd + 1;
            }

            // While the camera follows the active aim sprite, that sprite is drawn over all sprite
            // layers. States 0 and 1 then add a 3-pixel dot at each aim point, and states 2 and 3
            // black out everything outside the sprite's bounds.
            if (this.aimSprite != null && this.cameraTarget == this.aimSprite && this.aimSprite.active) {
                this.cameraTarget.draw(g, this.cameraX, this.cameraY);
                int left;
                int top;
                switch (this.cameraTarget.state) {
                case 0:
                case 1:
                    if (this.aimPoints != null) {
                        g.setColor(65280);

                        for (int i = 0; i < this.aimPoints.length; ++i) {
                            g.fillArc(this.aimPoints[i][0] - this.cameraX, this.aimPoints[i][1] - super.cameraY, 3, 3, 0, 360);
                        }
                    }
                    break;
                case 2:
                case 3:
                    // The four fills cover the parts of a 240 by 320 screen above, below, left and
                    // right of the bounds box. With left 50, top 60, right 190 and bottom 260,
                    // rows 0 to 60 and 260 to 320 are filled at full width, and columns 0 to 50
                    // and 190 to 240 between them.
                    left = this.cameraTarget.x + this.cameraTarget.bounds[0] - this.cameraX;
                    top = this.cameraTarget.y + this.cameraTarget.bounds[1] - super.cameraY;
                    int right = this.cameraTarget.x + this.cameraTarget.bounds[2] - this.cameraX;
                    int bottom = this.cameraTarget.y + this.cameraTarget.bounds[3] - super.cameraY;
                    g.setClip(0, 0, 240, 320);
                    g.setColor(0);
                    g.fillRect(0, 0, 240, top);
                    g.fillRect(0, bottom, 240, 320 - bottom);
                    g.fillRect(0, top, left, bottom - top);
                    g.fillRect(right, top, 240 - right, bottom - top);
                }
            }

            // Background layers after the last entry are drawn last, over the sprites and the aim
            // view, unless bit 8 of flags is set.
            if (this.background != null && (super.flags & 8) == 0) {
                this.background.draw(g, layerStart, this.background.layerCount - 1);
            }
        }
    }

    // 绘制背后精灵
    public void paintBackSprites(Graphics g, int layer) {
        // Bullets are drawn only when active, visible and on the requested layer, offset by the
        // camera.
        for (int i = 0; i < this.spriteList.size(); ++i) {
            Sprite sprite = (Sprite) this.spriteList.get(i);
            if (sprite != null && sprite.active && sprite.visible && sprite.layer == layer) {
                sprite.draw(g, this.cameraX, super.cameraY);
            }
        }

    }

    // 绘制玩家周围的遮罩，只露出玩家精灵的范围
    public void paintTopLayer(Graphics g) {
        super.paintTopLayer(g);
        // The mask needs maskEnabled, bit 16 of the scene flags and a hero equipment value other
        // than 4. The aim sprite is moved onto the hero for drawing, and its bounds become the
        // open window, filled around as in paintScene's aim view.
        if (!this.maskEnabled) {
            return;
        }

        if ((super.flags & 16) != 0 && Hero.equipment != 4) {
            this.aimSprite.x = this.heroSprite.x;
            this.aimSprite.y = this.heroSprite.y;
            this.aimSprite.draw(g, this.cameraX, super.cameraY);
            int left = this.aimSprite.x + this.aimSprite.bounds[0] - this.cameraX;
            int top = this.aimSprite.y + this.aimSprite.bounds[1] - super.cameraY;
            int right = this.aimSprite.x + this.aimSprite.bounds[2] - this.cameraX;
            int bottom = this.aimSprite.y + this.aimSprite.bounds[3] - super.cameraY;
            g.setClip(0, 0, 240, 320);
            g.setColor(0);
            g.fillRect(0, 0, 240, top);
            g.fillRect(0, bottom, 240, 320 - bottom);
            g.fillRect(0, top, left, bottom - top);
            g.fillRect(right, top, 240 - right, bottom - top);
        }
    }

    // 绘制前方精灵
    public void paintFrontSprites(Graphics g, int layer) {
        // Effects use the same tests as bullets, and paintScene calls this after the bullet pass
        // on the same layer, so effects appear on top.
        for (int i = 0; i < this.effectList.size(); ++i) {
            Sprite sprite = (Sprite) this.effectList.get(i);
            if (sprite != null && sprite.active && sprite.visible && sprite.layer == layer) {
                sprite.draw(g, this.cameraX, super.cameraY);
            }
        }

    }

    // 绘制子弹时间和受伤画面
    public void paintOverlay(Graphics g) {
        super.paintOverlay(g);
        // Bullet time tints the whole view and shows its sprite at the view centre, counting down
        // only while that sprite exists. The test reads the value before decrementing, so a
        // bulletTimeLeft of 3 keeps it on for four frames.
        if (this.bulletTime) {
            MathUtil.drawFill(g, 0, 0, 240, 320, 1439321604);
            if (this.bulletTimeSprite != null) {
                this.bulletTimeSprite.x = this.cameraX + 120;
                this.bulletTimeSprite.y = super.cameraY + 160;
                this.bulletTimeSprite.draw(g, this.cameraX, super.cameraY);
                this.bulletTimeSprite.update();
                if (this.bulletTimeLeft-- <= 0) {
                    this.bulletTime = false;
                    this.bulletTimeSprite.deactivate();
                }
            }
        }

        // The overlay sprite is switched off once its animation has finished, but it is still
        // drawn and updated on that same frame.
        if (this.overlaySprite != null && this.overlaySprite.active) {
            MathUtil.drawFill(g, 0, 0, 240, 320, 872349696);
            if (this.overlaySprite.animFinished) {
                this.overlaySprite.deactivate();
            }

            this.overlaySprite.x = this.cameraX + 120;
            this.overlaySprite.y = super.cameraY + 160;
            this.overlaySprite.draw(g, this.cameraX, super.cameraY);
            this.overlaySprite.update();
        }

    }

    // 绘制状态栏
    public void paintHud(Graphics g) {
        if (hudVisible) {
            GameUi.drawHud(g, this);
        }

    }

    // 运行装备菜单或商店
    public void runMenus(Graphics g) {
        // The equipment menu takes precedence when both flags are set, and only it clears the
        // screen to black before running.
        if (this.equipMenuOpen) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            GameUi.runEquipScreen(g, this);
        } else if (this.shopOpen) {
            GameUi.runShopMenu(g, this);
        }

    }

    // 场景是否有该伤害
    public boolean hasHazard(int bit) {
        // The argument is a bit position, not a mask: hasHazard(2) tests mask 4.
        return (this.hazardFlags & 1 << bit) != 0;
    }

    // 排队命令
    public void queueCommand(int spriteIndex, int toX, int toY) {
        // A sprite already in the queue keeps its place and only gets the new target, so each
        // sprite has at most one pending command; coordinates are narrowed to short.
        for (int i = 0; i < this.queueSize; ++i) {
            if (this.queuedCommands[i][0] == spriteIndex) {
                this.queuedCommands[i][1] = (short) toX;
                this.queuedCommands[i][2] = (short) toY;
                return;
            }
        }

        // When all ten rows are taken, a command for a new sprite is dropped without notice.
        if (this.queueSize >= this.queuedCommands.length) {
            return;
        }

        this.queuedCommands[this.queueSize][0] = (short) spriteIndex;
        this.queuedCommands[this.queueSize][1] = (short) toX;
        this.queuedCommands[this.queueSize][2] = (short) toY;
        ++this.queueSize;
    }

    // 运行下一个命令
    public void runNextCommand() {
        if (this.queueSize <= 0) {
            return;
        }

        // Removal is first in, first out: with rows A, B and C queued, A is taken, B and C move
        // up, and A's row array becomes the spare third row.
        short spriteIndex = this.queuedCommands[0][0];
        short toX = this.queuedCommands[0][1];
        short toY = this.queuedCommands[0][2];
        short[] head = this.queuedCommands[0];

        for (int i = 1; i < this.queueSize; ++i) {
            this.queuedCommands[i - 1] = this.queuedCommands[i];
        }

        // 取出的行放回队尾，避免两个位置共用同一数组
        this.queuedCommands[this.queueSize - 1] = head;
        // The sprite at the stored index must be an Enemy, because it is cast before trigger is
        // called with the stored target.
        --this.queueSize;
        ((Enemy) this.sprites[spriteIndex]).trigger(toX, toY);
    }

    // 生成特效
    public ActorSprite spawnEffect(int animation, int x, int y, int velX, int velY, int layer, boolean pooled) {
        // Unpooled effects come from spawnFromTemplate, which receives no velocity. Pooled ones
        // reuse inactive effect slots as spawnBullet does, and get animation, position, velocity
        // and layer before activation.
        if (!pooled) {
            return (ActorSprite) this.spawnFromTemplate(this.effectTemplate, animation, x, y, layer);
        } else {
            int slotCount = this.effectList.size();

            ActorSprite effect;
            for (int i = 0; i < slotCount; ++i) {
                effect = (ActorSprite) this.effectList.get(i);
                if (effect == null) {
                    effect = (ActorSprite) this.effectTemplate.copy();
                    effect.active = false;
                    this.effectList.set(effect, i);
                }

                if (!effect.active) {
                    effect.setAnimation(animation, false, true);
                    effect.x = x;
                    effect.y = y;
                    effect.velX = velX;
                    effect.velY = velY;
                    effect.layer = layer;
                    effect.activate();
                    return effect;
                }
            }

            effect = (ActorSprite) this.effectTemplate.copy();
            effect.setAnimation(animation, false, true);
            effect.x = x;
            effect.y = y;
            effect.velX = velX;
            effect.velY = velY;
            effect.layer = layer;
            effect.activate();
            this.effectList.add(effect);
            return effect;
        }
    }

    // 重置滑动
    public void resetSlide() {
        // This puts the slide back on layer 2 and phase 0, where updateSlide starts a new run;
        // spawnTick is left as it is.
        this.slideSprite.deactivate();
        this.slideSprite.layer = 2;
        this.stateTimer = 0;
        this.remaining = 0;
        this.phase = 0;
        this.shotList.removeAllElements();
    }

    // 更新滑动
    public boolean updateSlide(ActorSprite source) {
        // Called once per frame, this returns true only when phase 3 is reached with no targets
        // left. Phase 0 starts the slide, 1 waits for it to leave the screen, and 2 places eight
        // targets, then drops one bullet on each.
        switch (this.phase) {
        case 0:
            this.slideSprite.activate();
            // Both selectors are fixed at 0, so the slide starts at the left edge at the vertical
            // centre, with state 0 and an x velocity of 20480.
            int vertical = 0;
            int reverse = 0;
            if (vertical == 0) {
                if (reverse == 0) {
                    this.slideSprite.x = this.cameraX;
                    this.slideSprite.y = super.cameraY + 160;
                    this.slideSprite.startAction(0, 20480, 0, true, false);
                } else {
                    this.slideSprite.x = this.cameraX + 240;
                    this.slideSprite.y = super.cameraY + 160;
                    this.slideSprite.startAction(2, -20480, 0, true, false);
                }
            } else if (reverse == 0) {
                this.slideSprite.x = this.cameraX + 120;
                this.slideSprite.y = super.cameraY;
                this.slideSprite.startAction(1, 0, 20480, true, false);
            } else {
                this.slideSprite.x = this.cameraX + 120;
                this.slideSprite.y = super.cameraY + 320;
                this.slideSprite.startAction(3, 0, -20480, true, false);
            }

            // The shuffled order of 0 to 7 decides which of the eight screen cells each target
            // uses.
            this.shuffledOrder = MathUtil.shuffle(indexSequence);
            this.phase = 1;
            break;
        case 1:
            // The slide is over once the sprite passes the edge opposite its start for its state;
            // for state 0 that is when x exceeds cameraX + 240.
            if (this.slideSprite.state == 0 && this.slideSprite.x > this.cameraX + 240 || this.slideSprite.state == 1 && this.slideSprite.y > super.cameraY + 320 || this.slideSprite.state == 2
                && this.slideSprite.x < this.cameraX || this.slideSprite.state == 3 && this.slideSprite.y < super.cameraY) {
                this.slideSprite.deactivate();
                this.stateTimer = 0;
                this.phase = 2;
            }
            break;
        case 2:
            int size = this.shotList.size();
            if (size < 8) {
                // spawnTick++ > 0 is true on every second call, so targets and later bullets come
                // one per two frames.
                if (this.spawnTick++ > 0) {
                    this.spawnTick = 0;
                    short[] shot = new short[4];
                    // The cell number v from shuffledOrder gives column v % 2 of two and row v / 2
                    // of four, with a 20-pixel margin. For v 5, x lies from 140 to 220 and y from
                    // 180 to 220 past the camera.
                    shot[0] = (short) (this.cameraX + MathUtil.randomRange(this.shuffledOrder[size] % 2 * 240 / 2 + 20, (this.shuffledOrder[size] % 2 + 1) * 240 / 2 - 20));
                    shot[1] = (short) (super.cameraY + MathUtil.randomRange(this.shuffledOrder[size] / 2 * 320 / 4 + 20, (this.shuffledOrder[size] / 2 + 1) * 320 / 4 - 20));
                    // Each target records its position, its order and 40, and is marked by pooled
                    // effect animation 2 on layer 1.
                    shot[2] = (short) size;
                    shot[3] = 40;
                    this.spawnEffect(2, shot[0], shot[1], 0, 0, 1, true);
                    this.shotList.addElement(shot);
                    ++this.remaining;
                }
            } else if (this.remaining > 0 && this.spawnTick++ > 0) {
                this.spawnTick = 0;
                // Bullets follow the targets in the same order, since 8 - remaining runs from 0 to
                // 7. Each is type 11, starts 200 pixels above its target and moves with a y
                // velocity of 22755.
                short[] shot = (short[]) this.shotList.elementAt(8 - this.remaining);
                this.spawnBullet(11, shot[0], shot[1] - 200, 0, 22755, 1, 100, 200, source);
                --this.remaining;
                if (this.remaining == 0) {
                    this.phase = 3;
                }
            }
        }

        return this.remaining == 0 && this.phase == 3;
    }

    // 加载瞬杀动画
    public void loadInstantKillAnim(int animationId) {
        // The sprite is created lazily and holds one animation at a time; asking again for the
        // loaded id returns early.
        if (this.instantKillSprite == null) {
            this.instantKillSprite = new ActorSprite(this);
        }

        if (animationId == this.instantKillSprite.type && this.instantKillSprite.animation != null) {
            return;
        } else {
            // The previous animation is disposed and dropped, then there is a 50 ms wait before
            // the new one is read.
            if (this.instantKillSprite.animation != null) {
                this.instantKillSprite.animation.dispose();
                this.instantKillSprite.animation = null;
                GameEngine.waitMillis(50L);
            }

            try {
                String path = "/ANIM.bin";
                DataInputStream in = new DataInputStream(path.getClass().getResourceAsStream(path));
                in.skip(2L);

                // The file is scanned entry by entry as in loadAnimations, skipping until the
                // requested index. If the index is not below animations.length, nothing is loaded
                // and the stream is closed after the scan.
                for (int index = 0; index < this.animations.length; ++index) {
                    int length = in.readUnsignedShort();
                    if (index == animationId) {
                        Animation animation = new Animation();
                        animation.id = index;
                        animation.load(in);
                        animation.init();
                        // The sprite is typed with the id, so a later call for the same id returns
                        // early, and it stays inactive until playInstantKill.
                        this.instantKillSprite.animation = animation;
                        this.instantKillSprite.type = index;
                        this.instantKillSprite.setAnimation(this.instantKillSprite.state, false, true);
                        this.instantKillSprite.deactivate();
                        in.close();
                        return;
                    }

                    in.skip(length);
                }

                in.close();
                } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    // 播放瞬杀
    public void playInstantKill(Graphics g) {
        // This blocks until the animation finishes, redrawing the overlay and the sprite at the
        // screen centre every 80 ms. loadInstantKillAnim must have run first so the sprite exists.
        this.instantKillSprite.activate();
        this.instantKillSprite.setAnimation(0, false, true);
        boolean done = false;

        while (!done) {
            this.instantKillSprite.x = this.cameraX + this.screenWidth / 2;
            this.instantKillSprite.y = super.cameraY + this.screenHeight / 2;
            this.paintOverlay(g);
            // The finish is checked before drawing, so the frame on which it is seen is still
            // drawn and shown.
            if (this.instantKillSprite.animFinished) {
                done = true;
            }

            this.instantKillSprite.draw(g, this.cameraX, super.cameraY);
            this.instantKillSprite.update();
            GameEngine.canvas.flushScreen();
            GameEngine.waitMillis(80L);
        }

        this.instantKillSprite.deactivate();
        // After the animation the screen flashes and shakes. Then each Enemy among the first
        // activeCount buffered sprites, turrets excepted, takes 1000 damage credited to the hero.
        GameEngine.canvas.flash(2, new int[] {0, 16777215});
        GameEngine.canvas.shake(4, 0, 2);

        for (int i = 0; i < super.activeCount; ++i) {
            if (this.spriteBuffer[i] instanceof Enemy && !(this.spriteBuffer[i] instanceof TurretSprite)) {
                ((Enemy) this.spriteBuffer[i]).takeDamage(1000, (ActorSprite) this.heroSprite);
            }
        }

    }

    // 释放
    public void release() {
        // The base release runs first. Then the queue, bullet templates, pooled bullets, shot list
        // and instant-kill sprite are dropped, leaving those fields null, and the part images are
        // released between loading bar steps 12 and 14.
        super.release();
        int i;
        if (this.queuedCommands != null) {
            for (i = 0; i < this.queuedCommands.length; ++i) {
                if (this.queuedCommands[i] != null) {
                    this.queuedCommands[i] = null;
                }
            }

            this.queuedCommands = null;
        }

        if (this.spritePools != null) {
            for (i = 0; i < this.spritePools.length; ++i) {
                if (this.spritePools[i] != null) {
                    this.spritePools[i].destroy();
                    this.spritePools[i] = null;
                }
            }

            this.spritePools = null;
        }

        if (this.spriteList != null) {
            for (i = 0; i < this.spriteList.size(); ++i) {
                Warrior bullet = (Warrior) this.spriteList.get(i);
                if (bullet != null) {
                    bullet.destroy();
                    bullet = null;
                }
            }

            this.spriteList.clear();
            this.spriteList = null;
        }

        this.shuffledOrder = null;
        if (this.shotList != null) {
            this.shotList.removeAllElements();
            this.shotList = null;
        }

        if (this.instantKillSprite != null) {
            this.instantKillSprite.destroy();
            this.instantKillSprite = null;
        }

        GameUi.drawLoadingBar(12);
        GameUi.releasePartImages();
        GameUi.drawLoadingBar(14);
    }
}
