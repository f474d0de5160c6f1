package unnamed;

// What a scene is told when the engine moves on to another screen
public class GameState {
    public boolean changed;
}
