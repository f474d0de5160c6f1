package unnamed;

import javax.microedition.lcdui.Graphics;

// A screen of play: the stage data, its sprites, the camera, and the frame that
// the scene's runLoop drives through updateSprites().
public abstract class GameScene {
    public StageReader reader;
    public String stageName;
    public int stageId;
    public long[] stageFlags;
    public byte[] layers;
    public String[] stageStrings;

    public int spriteCount, activeCount;
    public Sprite[] sprites, sortedSprites, spriteBuffer;
    public Sprite heroSprite, cameraTarget;
    public Animation[] animations = new Animation[123];

    // The map: a tile grid for each sprite layer (tile codes, 0 is a wall)
    public byte[][] tiles;
    public int tileSize = 16, mapColumns, mapWidth, mapHeight;
    public Background background;
    // 8 draws no background, 16 is a dark stage
    public int flags;
    public boolean maskEnabled;

    public int screenWidth = 240, screenHeight = 320;
    public int cameraX, cameraY, viewX, viewY, scrollSpeed = 16;
    public int boundsX, boundsY, boundsW, boundsH;
    public boolean resetCamera, cameraReady;

    public int frameCount;
    public boolean running, animating;
    public GameState state = new GameState();

    public abstract void runLoop();

    public abstract void updateCamera();

    public abstract void paintScene(Graphics g);

    public abstract void paintHud(Graphics g);

    public abstract void runMenus(Graphics g);

    // After loading: the sprites' animations (and the hero's for each gun class)
    public void init() {
        for (int i = 0; i < spriteCount; i++) {
            sprites[i].animation = loadAnimation(sprites[i].type);
        }
        for (int i = 15; i <= 17; i++) {
            loadAnimation(i);
        }
        if (stageFlags.length > 0) {
            // Only the low 32 bits of the first stage flag are kept.
            flags = (int) stageFlags[0];
        }
        maskEnabled = (flags & 16) != 0;
        cameraTarget = heroSprite;
    }

    private Animation loadAnimation(int id) {
        // Each animation is read once per scene; release disposes them all.
        if (animations[id] == null) {
            animations[id] = Animation.read(id);
        }
        return animations[id];
    }

    public void onEnter() {
        for (int i = 0; i < spriteCount; i++) {
            ((ActorSprite) sprites[i]).onEnterLevel();
        }
        resetCamera = true;
    }

    public void onResume() {
        running = animating = true;
    }

    public void onPause() {
        Input.clearKeys();
    }

    // While the engine is paused the scene waits, its music stopped
    public void onHide() {
        SoundManager.getInstance().pause();
        // Blocks this thread, polling every 100 ms.
        while (GameEngine.paused) {
            GameEngine.waitMillis(100L);
        }
    }

    public void handleInput() {
        if (GameEngine.paused) {
            onHide();
            // onResume turns animating back on, even if setAnimation had stopped it.
            onResume();
        }
    }

    // After the sprites: the camera goes back to the hero when what it followed is gone
    public void afterSprites() {
        // Also covers a target that was never set.
        if (cameraTarget == null || !cameraTarget.active) {
            setCameraTarget(heroSprite);
        }
    }

    // One frame: input, every sprite, the camera, then the picture and the menus
    public void updateSprites() {
        handleInput();
        activeCount = 0;
        for (int i = 0; i < spriteCount; i++) {
            if (sprites[i].active) {
                // The frame runs over a snapshot. Sprites activated during it wait for the next
                // frame, and one deactivated mid-frame still gets its turn.
                spriteBuffer[activeCount++] = sprites[i];
            }
        }
        for (int i = 0; i < activeCount; i++) {
            ActorSprite sprite = (ActorSprite) spriteBuffer[i];
            // The bullet-time and hit overlays are run by paintOverlay
            if ((sprite.flagBits & 0x480000) == 0) {
                // With animations stopped only think runs: no frame advance and no movement.
                if (animating) {
                    sprite.tick();
                } else {
                    sprite.think();
                }
            }
        }
        afterSprites();
        updateCamera();
        Graphics g = GameEngine.canvas.getGraphics();
        drawScene(g);
        if (running) {
            // A game saved from a menu continues where the hero stands
            GameEngine.setPendingState(GameEngine.screenId, heroSprite.x, heroSprite.y, -1);
            runMenus(g);
            if (running) {
                GameEngine.setPendingState(GameEngine.screenId, -1, -1, -1);
            }
        }
    }

    public void drawScene(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        paintScene(g);
        paintTopLayer(g);
        paintHud(g);
    }

    // The sprites of a layer, the lower on the screen the later. The aim sprite and
    // the overlays are drawn by the scene itself.
    public void paintLayerSprites(Graphics g, int layer) {
        int count = 0;
        for (int i = 0; i < spriteCount; i++) {
            Sprite sprite = sprites[i];
            // Insertion sort by y. Sprites with equal y keep slot order, so draw order stays
            // steady. sortedSprites must hold as many as sprites.
            if (sprite.active && sprite.layer == layer && (sprite.flagBits & 0x480800) == 0) {
                int j = count++;
                for (; j > 0 && sortedSprites[j - 1].y > sprite.y; j--) {
                    sortedSprites[j] = sortedSprites[j - 1];
                }
                sortedSprites[j] = sprite;
            }
        }
        for (int i = 0; i < count; i++) {
            sortedSprites[i].draw(g, cameraX, cameraY);
        }
    }

    public void paintTopLayer(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    public void paintOverlay(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    public void release() {
        for (int i = 0; i < spriteCount; i++) {
            sprites[i].destroy();
        }
        for (int i = 0; i < animations.length; i++) {
            if (animations[i] != null) {
                animations[i].dispose();
                animations[i] = null;
            }
        }
        background = null;
    }

    // The area the camera stays in
    public void setCamera(int x, int y, int w, int h) {
        boundsX = x;
        boundsY = y;
        boundsW = w;
        boundsH = h;
    }

    // The stage's events of this kind run (see StageReader.check)
    public void runEvents(int condition) {
        reader.check(condition);
    }

    // Starts or stops the sprites' animations, stopped ones at the frame given
    public void setAnimation(boolean on, int frame) {
        animating = on;
        // Frames are set only when stopping.
        for (int i = 0; !on && i < spriteCount; i++) {
            sprites[i].frameIndex = frame;
        }
    }

    // The camera follows the sprite, which comes into play
    public void setCameraTarget(Sprite sprite) {
        cameraTarget = sprite;
        // The target is activated, so a dead sprite handed in comes back into play.
        sprite.activate();
    }

    // The player, placed anew: the camera follows it from where it stands
    public void setPlayer(Sprite player) {
        setCameraTarget(player);
        resetCamera = true;
    }

    // The hero is done with its sidearm and has the camera back
    public void endSidearm(Sprite hero) {
        ((Hero) hero).usingSidearm = false;
        setCameraTarget(hero);
    }

    public void scrollTo(int x, int y) {
        if (background != null) {
            background.scrollX = x;
            background.scrollY = y;
        }
    }

    // Plays an action of a copy of the template (an effect) at a point, in one of
    // the ten spare sprite slots; a slot whose sprite has gone is used again
    public Sprite spawnFromTemplate(ActorSprite template, int action, int x, int y, int layer) {
        Sprite sprite = null;
        // The spare slots are the last ten of the array. Only slots already counted are reused;
        // otherwise a fresh copy is appended while there is room.
        for (int i = sprites.length - 10; i < spriteCount && sprite == null; i++) {
            if (!sprites[i].active) {
                sprite = sprites[i];
            }
        }
        if (sprite == null) {
            sprite = template.copy();
            if (spriteCount < sprites.length) {
                sprites[spriteCount++] = sprite;
            }
        }
        sprite.animation = template.animation;
        sprite.setAnimation(action, false, true);
        sprite.x = x;
        sprite.y = y;
        sprite.layer = layer;
        sprite.activate();
        return sprite;
    }

    // Every sprite but the hero comes into or out of play, at an action
    public void resetActors(boolean on, int action) {
        for (int i = 0; i < spriteCount; i++) {
            if (sprites[i] != heroSprite) {
                sprites[i].active = on;
                sprites[i].setAnimState(action, true);
            }
        }
    }
}
