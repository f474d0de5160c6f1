package unnamed;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;

// Runs a test class inside MicroEmulator (Large device, records in memory): the
// class is loaded by the MIDlet class loader, as the game's classes are, so that
// lcdui, RMS and the game's resources work as on the phone. Each test class gets
// its own JVM (see the pom), with TestHost as the running MIDlet.
public class EmulatorRunner extends BlockJUnit4ClassRunner {
    public EmulatorRunner(Class<?> test) throws Exception {
        // Reloaded through the MIDlet loader, so the test's references to game classes reach the
        // copies running in the emulator.
        super(loader().loadClass(test.getName()));
    }

    private static synchronized ClassLoader loader() throws Exception {
        // The emulator starts once per JVM; the loader property appears once the MIDlet is loaded
        // and is polled with no time limit.
        if (System.getProperties().get("midlet.loader") == null) {
            Headless.main(new String[] {"--device", "org/microemu/device/large/device.xml", "unnamed.TestHost"});
            while (System.getProperties().get("midlet.loader") == null) {
                Thread.sleep(50);
            }
        }
        MIDletClassLoader loader = (MIDletClassLoader) System.getProperties().get("midlet.loader");
        // These JUnit classes stay shared with the runner's loader, so it still sees the
        // annotations on the reloaded class.
        String[] shared = {"Test", "Before", "After", "BeforeClass", "AfterClass", "Ignore", "FixMethodOrder", "runners.MethodSorters", "runner.RunWith"};
        for (int i = 0; i < shared.length; i++) {
            loader.disableClassPreporcessing("org.junit." + shared[i]);
        }
        return loader;
    }
}
