package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class MenuTest {
    @Test
    public void probe() throws Exception {
        GameEngine.getInstance();
        assertEquals(240, GameEngine.canvas.getWidth());
        System.err.println("loader " + GameEngine.class.getClassLoader() + " " + getClass().getClassLoader());
        assertNotNull("".getClass().getResourceAsStream("/ANIM.bin"));
    }
}
