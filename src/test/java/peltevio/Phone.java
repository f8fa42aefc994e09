/*
 * Drives the MIDlet under test from test code through MicroEmulator's headless runner. start
 * launches the emulator on its own thread and polls until a new MIDlet with a reachable display
 * appears. The key helpers then send key codes to that display. Each helper looks up the current
 * MIDlet's display on every call, so it acts on whichever MIDlet is running at that moment.
 */
package peltevio;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator with no window and presses its keys.
 */
final class Phone {
    /**
     * Key codes passed straight to the display's key handlers.
     */
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;

    private Phone() {
    }

    static PelteVio start() throws Exception {
        // Remembered so the wait below skips a MIDlet left over from an earlier start in the same
        // JVM.
        final Object old = MIDletBridge.getCurrentMIDlet();
        new Thread(new Runnable() {
            public void run() {
                Headless.main(new String[] { "--appclassloader", "system", "--rms", "file", "--resizableDevice", "128", "160",
                        "peltevio.PelteVio" });
            }
        }).start();
        waitFor(20000, new Callable<Boolean>() {
            public Boolean call() {
                Object midlet = MIDletBridge.getCurrentMIDlet();
                return midlet != null && midlet != old && display() != null;
            }
        });
        return (PelteVio) MIDletBridge.getCurrentMIDlet();
    }

    // The running MIDlet's display, or null once it has ended
    static DisplayAccess display() {
        try {
            return MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
        } catch (NullPointerException e) {
            return null;
        }
    }

    static Displayable current() {
        return display() == null ? null : display().getCurrent();
    }

    /**
     * Unlike release, press does not check for a display and throws if none is running.
     */
    static void press(int key) {
        display().keyPressed(key);
    }

    static void release(int key) {
        // Checked so that releasing a key that ended the MIDlet does not throw.
        if (display() != null)
            display().keyReleased(key);
    }

    static void tap(int key) throws InterruptedException {
        press(key);
        // The key is held 120 ms, and a further 120 ms passes after release, so one tap takes
        // about 240 ms.
        Thread.sleep(120);
        release(key);
        Thread.sleep(120);
    }

    static boolean waitFor(long millis, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (condition.call())
                return true;
            Thread.sleep(20);
        }
        // A final check after the deadline, so a condition that became true during the last sleep
        // still counts.
        return condition.call();
    }
}
