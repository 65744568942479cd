/*
 * Checks when an applet process inflates its Dock icon. A popup window and a modal dialog owned by
 * the applet's frame are each expected to leave it deflated. An ordinary Frame that becomes active
 * inflates it. After deflateDockIcon, a second ordinary window is expected not to inflate it
 * again.
 */
package sun.plugin2.main.client;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

class DockIconTest {
    @Test
    void onlyAnOrdinaryWindowInflatesTheDockIconAndOnlyOnce() throws Exception {
        PluginEmbeddedFrame frame = Applets.show(Applets.newFrame(null), new JLabel("applet"));
        Dialog modal = new Dialog(frame, "modal", true);
        Window popup = new Window(frame);
        popup.setType(Window.Type.POPUP);
        for (Window w : new Window[] {popup, modal}) {
            w.setBounds(150, 150, 100, 50);
            // A modal dialog's setVisible(true) blocks until the dialog closes, so it is queued
            // with invokeLater; invokeAndWait would leave the test thread waiting for good.
            EventQueue.invokeLater(() -> w.setVisible(true));
            Applets.waitFor(w::isShowing);
            // Lets any pending native and AWT events finish before checking, so a late inflation
            // would be seen.
            Applets.idle();
            assertFalse(ProcessUI.getInstance().isInflated());
            EventQueue.invokeAndWait(() -> w.setVisible(false));
        }

        showOrdinaryWindow();
        Applets.waitFor(ProcessUI.getInstance()::isInflated);

        // After this, the "only once" rule means the next ordinary window must leave the icon
        // deflated.
        ProcessUI.getInstance().deflateDockIcon();
        showOrdinaryWindow();
        Applets.idle();
        assertFalse(ProcessUI.getInstance().isInflated());
    }

    private static void showOrdinaryWindow() throws Exception {
        Frame window = new Frame("ordinary");
        window.setBounds(400, 100, 100, 50);
        EventQueue.invokeAndWait(() -> window.setVisible(true));
        Applets.waitFor(window::isActive);
    }
}
