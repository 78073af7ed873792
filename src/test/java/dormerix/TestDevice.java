/*
 * Sets up an emulated phone once per JVM so tests can create MIDP images, read fonts and
 * resources, and open record stores. `init` builds a J2SE device on a context that serves
 * resources from the test classpath. It then installs an emulator whose record store manager keeps
 * records in memory, and makes a new `Application` the current MIDlet. Every test class calls
 * `init` from its `@BeforeClass`, and the `ready` flag turns each call after the first into an
 * immediate return.
 */
package dormerix;

import java.io.InputStream;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/** The emulator's phone, set up once for MIDP images, fonts and RMS in memory. */
public final class TestDevice {
    /**
     * Static, so it covers every test class run in the same JVM; `init` is synchronized, so two
     * classes cannot run the setup at once.
     */
    private static boolean ready = false;

    public static synchronized void init() {
        if (ready) return;
        ready = true;
        // The display, font manager and input method are created once with the context, and the
        // same objects are returned on every call; there is no display component, so null is
        // returned.
        EmulatorContext context = new EmulatorContext() {
            private final DeviceDisplay display = new J2SEDeviceDisplay(this);
            private final FontManager fonts = new J2SEFontManager();
            private final InputMethod input = new J2SEInputMethod();
            public DisplayComponent getDisplayComponent() { return null; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return display; }
            public FontManager getDeviceFontManager() { return fonts; }
            public InputStream getResourceAsStream(String name) { return TestDevice.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        J2SEDevice device = new J2SEDevice();
        DeviceFactory.setDevice(device);
        device.init(context);
        // Record stores live only in memory, so saved data is gone when the JVM ends.
        final RecordStoreManager records = new MemoryRecordStoreManager();
        MIDletBridge.setMicroEmulator(new MicroEmulator() {
            public RecordStoreManager getRecordStoreManager() { return records; }
            public Launcher getLauncher() { return null; }
            public String getAppProperty(String key) { return null; }
            public InputStream getResourceAsStream(String name) { return TestDevice.class.getResourceAsStream(name); }
            public void notifyDestroyed(MIDletContext context) { }
            public void destroyMIDletContext(MIDletContext context) { }
            // Returns 1 for every permission, which in MIDP means the permission is allowed.
            public int checkPermission(String permission) { return 1; }
            public boolean platformRequest(String url) { return false; }
        });
        // Must come after `setMicroEmulator`, because the manager is initialised with the emulator
        // installed there.
        records.init(MIDletBridge.getMicroEmulator());
        // images are read through the current MIDlet's class
        MIDletBridge.setCurrentMIDlet(new dormerix.system.Application());
    }
}
