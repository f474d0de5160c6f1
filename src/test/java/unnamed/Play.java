package unnamed;

// Keys and frames for the tests: keys go in through the canvas as the phone's do
public class Play {
    /**
     * The device's codes for the arrow keys, the centre key and the soft keys.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    public static void press(int keyCode) {
        GameEngine.canvas.keyPressed(keyCode);
        // Pressed and released at once, so the engine must keep the press for its next frame; tap
        // waits for that frame.
        GameEngine.canvas.keyReleased(keyCode);
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    // A key pressed on the engine's thread, with time for the frame that reads it
    public static void tap(int keyCode) {
        press(keyCode);
        sleep(300);
    }

    // A new game's stage, loaded and entered, without the engine's thread; a 5
    // pressed first passes a story screen at its start
    public static StageScene stage(int screen) {
        GameEngine.getInstance().newGame();
        // A stage for a 240 x 320 screen.
        StageScene stage = (StageScene) StageScene.loadStage(screen, 240, 320);
        // Pressed before onEnter, so the story screen at the stage's start takes it.
        press(FIRE);
        stage.onEnter();
        stage.onResume();
        return stage;
    }

    // Frames of the stage on the test's thread, as its runLoop runs them
    public static void frames(StageScene stage, int count) {
        for (int i = 0; i < count; i++) {
            Input.updateKeys();
            stage.updateSprites();
            stage.paintOverlay(GameEngine.canvas.getGraphics());
            // Cleared after the frame, as runLoop does, so each frame sees a press only once.
            Input.clearKeys();
            stage.frameCount++;
        }
    }

    public static void hold(StageScene stage, int keyCode, int count) {
        GameEngine.canvas.keyPressed(keyCode);
        frames(stage, count);
        GameEngine.canvas.keyReleased(keyCode);
    }

    // On the engine's thread: the next stage loaded, its story screen passed
    // with 5, and running
    public static void waitForStage() {
        GameEngine engine = GameEngine.getInstance();
        GameScene last = engine.scene;
        // Up to 8 s for the new scene, then 500 ms before FIRE passes its story screen.
        for (int i = 0; i < 80 && engine.scene == last; i++) {
            sleep(100);
        }
        sleep(500);
        tap(FIRE);
        // Up to 3 s more for the stage to start running.
        for (int i = 0; i < 30 && !engine.scene.running; i++) {
            sleep(100);
        }
    }

    // On the engine's thread: a new game from the main menu
    public static GameEngine newGame() {
        GameEngine engine = GameEngine.getInstance();
        // Mode 0 starts in the main menu, where the first FIRE starts a new game.
        GameEngine.loopMode = 0;
        engine.startThread();
        sleep(1500);
        tap(FIRE);
        waitForStage();
        return engine;
    }
}
