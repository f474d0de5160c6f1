package unnamed;

import com.obmgame.engine.GameMIDlet;

// The MIDlet that tests run under: the game's MIDlet without its start, so
// that each test starts what it drives
public class TestHost extends GameMIDlet {
    /**
     * Starts nothing; only publishes this class loader as a system property.
     */
    protected void startApp() {
        System.getProperties().put("midlet.loader", getClass().getClassLoader());
    }
}
