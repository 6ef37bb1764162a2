package zentelor.tblocks;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.app.Headless;

/** runs the real TBlocks MIDlet in MicroEmulator, headless, once per test JVM */
class Phone {
    interface Condition {
        boolean holds();
    }

    /**
     * The emulator is started only once per JVM.
     */
    static boolean started;

    static MainMenu start() {
        if (!started) {
            // before TBlocks is first touched: its Commands need the emulator
            Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory", "zentelor.tblocks.TBlocks"});
            started = true;
            // The MIDlet is created on the emulator's side, so wait until its instance exists.
            await(() -> TBlocks.getInstance() != null);
        }
        // Each call shows the main menu again.
        TBlocks.getInstance().startApp();
        return shown(MainMenu.class);
    }

    static Displayable current() {
        return Display.getDisplay(TBlocks.getInstance()).getCurrent();
    }

    /** waits for the screen of that type to be shown, and returns it */
    static <T> T shown(final Class<T> type) {
        await(() -> type.isInstance(current()));
        return type.cast(current());
    }

    static void await(Condition c) {
        // Polls every 10 ms for up to 5 seconds.
        for (long end = System.currentTimeMillis() + 5000; !c.holds(); ) {
            if (System.currentTimeMillis() > end) {
                // Naming the screen shown helps find where the flow stopped.
                throw new AssertionError("timed out; showing " + current());
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
