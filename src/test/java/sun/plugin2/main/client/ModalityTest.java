/*
 * Tests how the frame reports a modal dialog that blocks it. RecordingFrame acts as its own
 * ModalityInterface, recording each pushed and popped AWTDialog and counting calls to
 * synthesizeWindowActivation. With the interface set, one dialog shown and closed should give one
 * push, one pop of the same AWTDialog and one re-activation. Without it, and after the browser
 * window is reported inactive, nothing may be said: no exception and no activation.
 */
package sun.plugin2.main.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.sun.deploy.uitoolkit.impl.awt.ui.AWTDialog;

import java.awt.Dialog;
import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

class ModalityTest {
    /** Records the modality news and the frame's re-activations. */
    static class RecordingFrame extends PluginEmbeddedFrame implements ModalityInterface {
        final List<AWTDialog> pushed = new ArrayList<>();
        final List<AWTDialog> popped = new ArrayList<>();
        int activations;

        RecordingFrame(boolean withModality) {
            // The constructor cannot pass this to super, so the modality is passed as null and the
            // modality field is set just after.
            super(0, Applets.SERVER, true, null, null, 0);
            modality = withModality ? this : null;
        }

        public void modalityPushed(AWTDialog dialog) { pushed.add(dialog); }
        public void modalityPopped(AWTDialog dialog) { popped.add(dialog); }
        /**
         * Counts the re-activations and still runs the frame's own handling.
         */
        public void synthesizeWindowActivation(boolean active) {
            activations++;
            super.synthesizeWindowActivation(active);
        }
    }

    private static void showAndCloseModalDialog(RecordingFrame frame) throws Exception {
        Dialog dialog = new Dialog(frame, "modal", true);
        dialog.setBounds(150, 150, 100, 50);
        // A modal dialog's setVisible(true) blocks until it closes, so it is queued with
        // invokeLater and the test thread polls for it instead.
        EventQueue.invokeLater(() -> dialog.setVisible(true));
        Applets.waitFor(dialog::isShowing);
        EventQueue.invokeAndWait(dialog::dispose);
        // Lets the pop notification and any re-activation that follow the dispose run before the
        // caller's assertions.
        Applets.idle();
    }

    @Test
    void modalDialogIsPushedThenPoppedAndTheFrameReactivated() throws Exception {
        RecordingFrame frame = Applets.show(new RecordingFrame(true), new JLabel("applet"));
        showAndCloseModalDialog(frame);
        assertEquals(1, frame.pushed.size());
        assertEquals(1, frame.popped.size());
        // The same AWTDialog on both sides holds because AWTDialog.getAWTDialog hands back one
        // cached instance per Dialog.
        assertSame(frame.pushed.get(0), frame.popped.get(0));
        assertEquals(1, frame.activations);
    }

    @Test
    void withoutModalityInterfaceOrActiveBrowserWindowNothingIsSaid() throws Exception {
        List<Throwable> failures = new ArrayList<>();
        // Exceptions thrown on the event thread would otherwise only be printed; collecting them
        // lets the test fail on any of them.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> failures.add(e));
        RecordingFrame frame = Applets.show(new RecordingFrame(false), new JLabel("applet"));
        // Type 12 with hasFocus false is how the browser window is reported inactive in this test,
        // so no re-activation is expected on close.
        frame.synthesizeEvent(Map.of("type", 12, "hasFocus", false));
        showAndCloseModalDialog(frame);
        assertEquals(List.of(), failures);
        assertEquals(0, frame.activations);
    }
}
