package sun.plugin2.main.client;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Robot;
import java.util.function.BooleanSupplier;

/** Plays the applet process: shows applets in frames on one render server, and waits on them. */

final class Applets {
    /**
     * A process may use only one render server name, so every test frame uses this one.
     */
    static final String SERVER = "com.apple.test-render-server";

    static PluginEmbeddedFrame newFrame(ModalityInterface modality) {
        return new PluginEmbeddedFrame(0, SERVER, true, modality, null, 0);
    }

    static <F extends PluginEmbeddedFrame> F show(F frame, Component applet) throws Exception {
        frame.add(applet);
        frame.setBounds(100, 100, 300, 200);
        EventQueue.invokeAndWait(() -> frame.setVisible(true));
        // Waits for activation, so that input sent afterwards reaches the frame.
        waitFor(frame::isActive);
        return frame;
    }

    /** Waits, ten seconds at most, until the condition holds on the event thread. */
    static void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        boolean[] holds = new boolean[1];
        do {
            // Evaluated on the event thread, since conditions read Swing state; the array carries
            // the result out of the lambda.
            EventQueue.invokeAndWait(() -> holds[0] = condition.getAsBoolean());
            if (holds[0]) {
                return;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        fail("timed out waiting");
    }

    /** Waits until the native and AWT events that are already under way are handled. */
    static void idle() throws Exception {
        // Must run off the event thread, where waitForIdle throws; the empty invokeAndWait then
        // outlasts events already queued.
        new Robot().waitForIdle();
        EventQueue.invokeAndWait(() -> { });
    }
}
