package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// 关卡场景
public class StageScene extends GameScene {
    // 特殊状态
    public int specialState = 0;
    // 调试模式
    public static boolean debugMode = false;
    // 对话框状态
    public boolean dialogOpen = false;
    // 淡出状态
    public boolean fadeOut = false;
    // 淡入状态
    public boolean fadeIn = false;
    // 空闲标志
    public boolean idleFlag = false;
    // 面板状态
    public boolean overlayActive = false;
    // 面板计时器
    public int overlayTimer = 0;
    // 面板精灵
    public ActorSprite overlaySprite;
    // 槽位精灵
    public ActorSprite[] slots = new ActorSprite[4];
    // 奖励精灵
    public ActorSprite bonusSprite;
    // 标题精灵
    public ActorSprite titleSprite;
    // 玩家精灵
    public ActorSprite playerSprite;
    // 伙伴精灵
    public ActorSprite sidekickSprite;
    // 退出精灵
    public ActorSprite exitSprite;
    // 介绍精灵
    public ActorSprite introSprite;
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
    // 输入掩码
    public int inputMask = 0;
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
        this.reader = new StageReader(this);
    }

    // 加载动画
    public void loadAnimations() {
        for (int i = 0; i < this.spritePools.length; ++i) {
            this.spritePools[i] = new Warrior(this);
        }

        try {
            String path = "/ANIM.bin";
            DataInputStream in = new DataInputStream(path.getClass().getResourceAsStream(path));
            in.skip(2L);

            for (int index = 0; index < 123; ++index) {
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
                    Animation animation = new Animation();
                    animation.id = index;
                    animation.load(in);
                    animation.init();
                    Sprite pool = this.spritePools[index - 0];
                    pool.animation = animation;
                    pool.type = (short) index;
                    pool.setAnimation(pool.state, true, true);
                    break;
                default:
                    in.skip(length);
                }
            }

            in.close();
            Object released = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 生成子弹
    public Warrior spawnBullet(int type, int x, int y, int velX, int velY, int layer, int duration, int distance, ActorSprite source) {
        int slotCount = this.spriteList.size();

        for (int i = 0; i < slotCount; ++i) {
            Warrior bullet = (Warrior) this.spriteList.get(i);
            if (bullet == null) {
                bullet = (Warrior) this.spritePools[(type - 0)].copy();
                bullet.active = false;
                this.spriteList.set(bullet, i);
            }

            if (!bullet.active) {
                bullet.init(type, x, y, velX, velY, layer, duration, distance, source);
                bullet.activate();
                return bullet;
            }
        }

        Warrior bullet = (Warrior) this.spritePools[type - 0].copy();
        bullet.init(type, x, y, velX, velY, layer, duration, distance, source);
        bullet.activate();
        this.spriteList.add(bullet);
        return bullet;
    }

    // 从子弹池放下一颗不动的子弹（地雷），并设置其状态
    public Warrior spawnFromPool(Warrior pool, int state, int x, int y) {
        Warrior bullet = this.spawnBullet(pool.type, x, y, 0, 0, 0, 100, 0, (ActorSprite) this.heroSprite);
        bullet.setAnimState(state, true);
        return bullet;
    }

    // 加载关卡
    public static GameScene loadStage(int stageNumber, int width, int height) {
        GameUi.drawLoadingBar(15);
        StageScene scene = null;

        try {
            scene = new StageScene();
            String path = "/SCN" + stageNumber + ".bin";
            DataInputStream in = new DataInputStream(path.getClass().getResourceAsStream(path));
            GameUi.drawLoadingBar(20);
            scene.readStage(in);
            scene.screenWidth = width;
            scene.screenHeight = height;
            in.close();
            Object released = null;
        } catch (Exception e) {
        }

        scene.init();
        GameUi.drawLoadingBar(99);
        return scene;
    }

    // 读取关卡
    public void readStage(DataInputStream in) throws IOException {
        this.stageName = in.readUTF();
        this.stageId = in.readShort();
        byte count = in.readByte();
        this.stageFlags = new long[count];

        for (int i = 0; i < count; ++i) {
            this.stageFlags[i] = in.readLong();
        }

        GameUi.drawLoadingBar(25);
        count = in.readByte();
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
        this.sprites = new Sprite[total + 10];
        this.frontSprites = new Sprite[total + 10];
        this.spriteBuffer = new Sprite[total + 10];

        for (int i = 0; i < total; ++i) {
            int flags = in.readInt();
            if ((flags & 32) != 0) {
                this.sprites[i] = new Hero(this);
                this.heroSprite = this.sprites[i];
            } else if ((flags & 128) != 0) {
                this.sprites[i] = new Enemy(this);
            } else if ((flags & 131072) != 0) {
                this.sprites[i] = new TurretSprite(this);
            } else if ((flags & 2048) != 0) {
                this.sprites[i] = new ActorSprite(this);
                this.playerSprite = (ActorSprite) this.sprites[i];
            } else if ((flags & 2097152) != 0) {
                this.sprites[i] = new ActorSprite(this);
                this.sidekickSprite = (ActorSprite) this.sprites[i];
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
                this.titleSprite = (ActorSprite) this.sprites[i];
            } else if ((flags & 1048576) != 0) {
                this.sprites[i] = new ActorSprite(this);
                this.exitSprite = (ActorSprite) this.sprites[i];
            } else if ((flags & 4194304) != 0) {
                this.sprites[i] = new ActorSprite(this);
                this.overlaySprite = (ActorSprite) this.sprites[i];
            } else {
                this.sprites[i] = new ActorSprite(this);
            }

            this.sprites[i].flagBits = flags;
            this.sprites[i].readData(in);
            this.sprites[i].index = (short) i;
            if ((flags & 32) != 0) {
                if (this.sprites[i].type == 114) {
                    this.specialState = 1;
                } else {
                    this.specialState = 0;
                }
            } else if ((flags & 16384) != 0) {
                this.sprites[i].prepare();
            } else if ((flags & 2048) != 0) {
                this.sprites[i].prepare();
            } else if ((flags & 2097152) != 0) {
                this.sprites[i].prepare();
            } else if ((flags & 262144) != 0) {
                this.sprites[i].prepare();
            } else if ((flags & 32768) != 0) {
                this.sprites[i].prepare();
            } else if ((flags & 524288) != 0) {
                this.sprites[i].prepare();
            } else if ((flags & 1048576) != 0) {
                this.sprites[i].prepare();
            } else if ((flags & 4194304) != 0) {
                this.sprites[i].prepare();
            }
        }

        this.reader.read(in);
    }

    // 初始化
    public void init() {
        super.init();
        GameUi.loadPartImages();
        this.loadAnimations();
    }

    // 进入
    public void onEnter() {
        super.onEnter();
        this.setCamera(0, 0, super.mapWidth, super.mapHeight);
        this.setScreenState(0);
        if (this.specialState == 1) {
            Hero.health = Hero.maxHealth;
        }

    }

    // 恢复
    public void onResume() {
        super.onResume();
        this.setScreenState(1);
    }

    // 暂停
    public void onPause() {
        super.onPause();
        this.setScreenState(1);
        this.setAnimation(false, MathUtil.random(0));
    }

    // 处理输入
    public void handleInput() {
        super.handleInput();
        if (Input.anyKeyPressed()) {
            this.setScreenState(8);
        }

        if (Input.swapSoftKeys) {
            if (Input.isKeyPressed(8192) && this.reader.ready) {
                this.fadeOut = true;
                if (((Hero) this.heroSprite).isFiring) {
                    ((Hero) this.heroSprite).isFiring = false;
                    this.playerSprite.prepare();
                    this.setCameraTarget(this.heroSprite);
                }
            } else if (Input.isKeyPressed(4096) && this.reader.ready) {
                this.fadeIn = true;
                if (((Hero) this.heroSprite).isFiring) {
                    ((Hero) this.heroSprite).isFiring = false;
                    this.playerSprite.prepare();
                    this.setCameraTarget(this.heroSprite);
                }
            }
        } else if (Input.isKeyPressed(4096) && this.reader.ready) {
            this.fadeOut = true;
            if (((Hero) this.heroSprite).isFiring) {
                ((Hero) this.heroSprite).isFiring = false;
                this.playerSprite.prepare();
                this.setCameraTarget(this.heroSprite);
            }
        } else if (Input.isKeyPressed(8192) && this.reader.ready) {
            this.fadeIn = true;
            if (((Hero) this.heroSprite).isFiring) {
                ((Hero) this.heroSprite).isFiring = false;
                this.playerSprite.prepare();
                this.setCameraTarget(this.heroSprite);
            }
        }

    }

    // 退出
    public void onLeave() {
        super.onLeave();
        this.setScreenState(3);
        if (this.specialState == 1) {
            this.updateSpawns();
        }

    }

    // 更新生成
    public void updateSpawns() {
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

        if (Config.progress[20] >= 20) {
            return;
        }

        if (this.spawnCountdown-- <= 0) {
            this.spawnCountdown = MathUtil.randomRange(30, 70);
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
        this.runNextCommand();
        super.updateSprites();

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
        this.onEnter();
        this.onResume();
        Graphics g = GameEngine.canvas.getGraphics();
        long elapsed = 0L;
        this.startTime = System.currentTimeMillis();

        while (this.running) {
            long frameEnd = System.currentTimeMillis() + 100L;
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

        SoundManager.getInstance().stop();
        if (this.specialState == 1) {
            Hero.health = Hero.maxHealth;
            Hero.energy = Hero.maxEnergy;
        }

        if (this.dialogOpen) {
            GameUi.runGameOver(g, this);
            Hero.health = Hero.maxHealth;
            Hero.energy = Hero.maxEnergy;
        }

        MathUtil.resetRandom();
        this.onPause();
        this.release();
    }

    // 绘制场景
    public void paintScene(Graphics g) {
        int layerStart = 0;
        int reserved = 0;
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

            this.paintTiles(g, 0);
            this.paintBackSprites(g, 0);
            this.paintFrontSprites(g, 0);
        } else {
            for (int i = 0; i < this.layers.length; ++i) {
                byte layerEnd = this.layers[i];
                if (this.background != null && layerEnd >= layerStart) {
                    if (i == 0) {
                        g.setColor(this.background.color);
                        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                    }

                    if ((super.flags & 8) == 0) {
                        if (this.background.buffered && i == 0) {
                            this.background.drawBuffered(g, layerStart, layerEnd);
                        } else {
                            this.background.draw(g, layerStart, layerEnd);
                        }
                    }
                }

                this.paintTiles(g, i);
                this.paintBackSprites(g, i);
                this.paintFrontSprites(g, i);
                layerStart = layerEnd + 1;
            }

            if (this.playerSprite != null && this.cameraTarget == this.playerSprite && this.playerSprite.active) {
                this.cameraTarget.draw(g, this.cameraX, this.cameraY);
                int left;
                int top;
                switch (this.cameraTarget.state) {
                case 0:
                case 1:
                    if (this.aimPoints != null) {
                        g.setColor(65280);

                        for (left = 0; left < this.aimPoints.length; ++left) {
                            g.fillArc(this.aimPoints[left][0] - this.cameraX, this.aimPoints[left][1] - super.cameraY, 3, 3, 0, 360);
                        }
                    }
                    break;
                case 2:
                case 3:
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

            if (this.background != null && (super.flags & 8) == 0) {
                this.background.draw(g, layerStart, this.background.layerCount - 1);
            }
        }
    }

    // 绘制背后精灵
    public void paintBackSprites(Graphics g, int layer) {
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
        if (!this.maskEnabled) {
            return;
        }

        Hero hero = (Hero) this.heroSprite;
        if ((super.flags & 16) != 0 && Hero.stance != 4) {
            this.playerSprite.x = this.heroSprite.x;
            this.playerSprite.y = this.heroSprite.y;
            this.playerSprite.draw(g, this.cameraX, super.cameraY);
            int left = this.playerSprite.x + this.playerSprite.bounds[0] - this.cameraX;
            int top = this.playerSprite.y + this.playerSprite.bounds[1] - super.cameraY;
            int right = this.playerSprite.x + this.playerSprite.bounds[2] - this.cameraX;
            int bottom = this.playerSprite.y + this.playerSprite.bounds[3] - super.cameraY;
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
        for (int i = 0; i < this.effectList.size(); ++i) {
            Sprite sprite = (Sprite) this.effectList.get(i);
            if (sprite != null && sprite.active && sprite.visible && sprite.layer == layer) {
                sprite.draw(g, this.cameraX, super.cameraY);
            }
        }

    }

    // 绘制面板
    public void paintOverlay(Graphics g) {
        super.paintOverlay(g);
        if (this.overlayActive) {
            MathUtil.drawFill(g, 0, 0, 240, 320, 1439321604);
            if (this.titleSprite != null) {
                this.titleSprite.x = this.cameraX + 120;
                this.titleSprite.y = super.cameraY + 160;
                this.titleSprite.draw(g, this.cameraX, super.cameraY);
                this.titleSprite.update();
                if (this.overlayTimer-- <= 0) {
                    this.overlayActive = false;
                    this.titleSprite.prepare();
                }
            }
        }

        if (this.overlaySprite != null && this.overlaySprite.active) {
            MathUtil.drawFill(g, 0, 0, 240, 320, 872349696);
            if (this.overlaySprite.animFinished) {
                this.overlaySprite.prepare();
            }

            this.overlaySprite.x = this.cameraX + 120;
            this.overlaySprite.y = super.cameraY + 160;
            this.overlaySprite.draw(g, this.cameraX, super.cameraY);
            this.overlaySprite.update();
        }

    }

    // 绘制调试
    public void paintDebug(Graphics g) {
        if (debugMode) {
            GameUi.drawHud(g, this);
        }

    }

    // 绘制淡入淡出
    public void paintFade(Graphics g) {
        if (this.fadeOut) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            GameUi.runEquipScreen(g, this);
        } else if (this.fadeIn) {
            GameUi.runShopMenu(g, this);
        }

    }

    // 检查按键是否按下
    public boolean isKeyHeld(int bit) {
        return (this.inputMask & 1 << bit) != 0;
    }

    // 排队命令
    public void queueCommand(int spriteIndex, int firstArg, int secondArg) {
        for (int i = 0; i < this.queueSize; ++i) {
            if (this.queuedCommands[i][0] == spriteIndex) {
                this.queuedCommands[i][1] = (short) firstArg;
                this.queuedCommands[i][2] = (short) secondArg;
                return;
            }
        }

        if (this.queueSize >= this.queuedCommands.length) {
            return;
        }

        this.queuedCommands[this.queueSize][0] = (short) spriteIndex;
        this.queuedCommands[this.queueSize][1] = (short) firstArg;
        this.queuedCommands[this.queueSize][2] = (short) secondArg;
        ++this.queueSize;
    }

    // 运行下一个命令
    public void runNextCommand() {
        if (this.queueSize <= 0) {
            return;
        }

        short spriteIndex = this.queuedCommands[0][0];
        short firstArg = this.queuedCommands[0][1];
        short secondArg = this.queuedCommands[0][2];
        short[] head = this.queuedCommands[0];

        for (int i = 1; i < this.queueSize; ++i) {
            this.queuedCommands[i - 1] = this.queuedCommands[i];
        }

        // 取出的行放回队尾，避免两个位置共用同一数组
        this.queuedCommands[this.queueSize - 1] = head;
        --this.queueSize;
        ((Enemy) this.sprites[spriteIndex]).trigger(firstArg, secondArg);
    }

    // 生成特效
    public ActorSprite spawnEffect(int animation, int x, int y, int velX, int velY, int layer, boolean pooled) {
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
        this.slideSprite.prepare();
        this.slideSprite.layer = 2;
        this.stateTimer = 0;
        this.remaining = 0;
        this.phase = 0;
        this.shotList.removeAllElements();
    }

    // 更新滑动
    public boolean updateSlide(ActorSprite source) {
        switch (this.phase) {
        case 0:
            this.slideSprite.activate();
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

            this.shuffledOrder = MathUtil.shuffle(indexSequence);
            this.phase = 1;
            break;
        case 1:
            if (this.slideSprite.state == 0 && this.slideSprite.x > this.cameraX + 240 || this.slideSprite.state == 1 && this.slideSprite.y > super.cameraY + 320 || this.slideSprite.state == 2
                && this.slideSprite.x < this.cameraX || this.slideSprite.state == 3 && this.slideSprite.y < super.cameraY) {
                this.slideSprite.prepare();
                this.stateTimer = 0;
                this.phase = 2;
            }
            break;
        case 2:
            int size = this.shotList.size();
            if (size < 8) {
                if (this.spawnTick++ > 0) {
                    this.spawnTick = 0;
                    short[] shot = new short[4];
                    shot[0] = (short) (this.cameraX + MathUtil.randomRange(this.shuffledOrder[size] % 2 * 240 / 2 + 20, (this.shuffledOrder[size] % 2 + 1) * 240 / 2 - 20));
                    shot[1] = (short) (super.cameraY + MathUtil.randomRange(this.shuffledOrder[size] / 2 * 320 / 4 + 20, (this.shuffledOrder[size] / 2 + 1) * 320 / 4 - 20));
                    shot[2] = (short) size;
                    shot[3] = 40;
                    this.spawnEffect(2, shot[0], shot[1], 0, 0, 1, true);
                    this.shotList.addElement(shot);
                    ++this.remaining;
                }
            } else if (this.remaining > 0 && this.spawnTick++ > 0) {
                this.spawnTick = 0;
                short[] shot = (short[]) ((short[]) this.shotList.elementAt(8 - this.remaining));
                this.spawnBullet(11, shot[0], shot[1] - 200, 0, 22755, 1, 100, 200, source);
                --this.remaining;
                if (this.remaining == 0) {
                    this.phase = 3;
                }
            }
        }

        return this.remaining == 0 && this.phase == 3;
    }

    // 加载介绍动画
    public void loadIntroAnim(int animationId) {
        if (this.introSprite == null) {
            this.introSprite = new ActorSprite(this);
        }

        if (animationId == this.introSprite.type && this.introSprite.animation != null) {
            return;
        } else {
            if (this.introSprite.animation != null) {
                this.introSprite.animation.dispose();
                this.introSprite.animation = null;
                GameEngine.waitMillis(50L);
            }

            try {
                String path = "/ANIM.bin";
                DataInputStream in = new DataInputStream(path.getClass().getResourceAsStream(path));
                in.skip(2L);

                for (int index = 0; index < 123; ++index) {
                    int length = in.readUnsignedShort();
                    if (index == animationId) {
                        Animation animation = new Animation();
                        animation.id = index;
                        animation.load(in);
                        animation.init();
                        this.introSprite.animation = animation;
                        this.introSprite.type = (short) index;
                        this.introSprite.setAnimation(this.introSprite.state, false, true);
                        this.introSprite.prepare();
                        in.close();
                        return;
                    }

                    in.skip(length);
                }

                in.close();
                Object released = null;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    // 播放介绍
    public void playIntro(Graphics g) {
        this.introSprite.activate();
        this.introSprite.setAnimation(0, false, true);
        boolean done = false;

        while (!done) {
            this.introSprite.x = this.cameraX + this.screenWidth / 2;
            this.introSprite.y = super.cameraY + this.screenHeight / 2;
            this.paintOverlay(g);
            if (this.introSprite.animFinished) {
                done = true;
            }

            this.introSprite.draw(g, this.cameraX, super.cameraY);
            this.introSprite.update();
            GameEngine.getInstance();
            GameEngine.canvas.flushScreen();
            GameEngine.waitMillis(80L);
        }

        this.introSprite.prepare();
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
        super.release();
        int i;
        if (this.queuedCommands != null) {
            for (i = 0; i < this.queuedCommands.length; ++i) {
                if (this.queuedCommands[i] != null) {
                    this.queuedCommands[i] = null;
                }
            }

            this.queuedCommands = (short[][]) ((short[][]) null);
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

        if (this.introSprite != null) {
            this.introSprite.destroy();
            this.introSprite = null;
        }

        GameUi.drawLoadingBar(12);
        GameUi.releasePartImages();
        GameUi.drawLoadingBar(14);
    }
}
