package unnamed;

// Global counters of the running game, saved with it
public class Config {
    // [20] counts the enemies beaten on a special stage
    public static int[] progress;

    public static void init() {
        progress = new int[32];
    }
}
