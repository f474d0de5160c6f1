package unnamed;

// Keys and frames for the tests: keys go in through the canvas as the phone's do
public class Play {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    public static void press(int keyCode) {
        GameEngine.canvas.keyPressed(keyCode);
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
        StageScene stage = (StageScene) StageScene.loadStage(screen, 240, 320);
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
            Input.clearKeys();
            stage.frameCount++;
        }
    }

    public static void hold(StageScene stage, int keyCode, int count) {
        GameEngine.canvas.keyPressed(keyCode);
        frames(stage, count);
        GameEngine.canvas.keyReleased(keyCode);
    }
}
