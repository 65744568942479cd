/*
 * Tests the detach bar that Command+Shift brings up over an applet, using a Robot to hold the keys
 * and move the pointer. Holding the keys shows a bar titled with the last part of the manager's
 * dotted name, and letting go hides it. Running the bar's window-move handler moves the applet
 * into the bar's window, and afterwards the Dock icon is expected to inflate. An applet whose
 * isAppletDragStart answers true is expected to get no bar. After each test, letGo releases the
 * keys and disposes every window, so no state carries over.
 */
package sun.plugin2.main.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.applet2.Applet2;

import java.awt.EventQueue;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import sun.plugin2.applet.Plugin2Manager;

class DetachTest {
    static class Applet extends JButton implements Applet2 {
    }

    static class DraggingApplet extends Applet {
        /**
         * Always answering true marks every press as the applet's own drag;
         * appletThatDragsItselfGetsNoBar expects no bar for such an applet.
         */
        public boolean isAppletDragStart(MouseEvent e) {
            return true;
        }
    }

    private final Robot robot = new Robot();

    /**
     * Exists only to declare Exception, because the Robot field's constructor throws the checked
     * AWTException.
     */
    DetachTest() throws Exception {
    }

    private PluginEmbeddedFrame showApplet(Applet applet) throws Exception {
        PluginEmbeddedFrame frame = Applets.newFrame(null);
        frame.setPlugin2Manager(new Plugin2Manager("com.example.clock.Clock", applet));
        return Applets.show(frame, applet);
    }

    /** Holds or lets go of Command+Shift, then moves the pointer over the applet. */
    private void commandShift(boolean down, int x) {
        for (int key : new int[] {KeyEvent.VK_META, KeyEvent.VK_SHIFT}) {
            if (down) {
                robot.keyPress(key);
            } else {
                robot.keyRelease(key);
            }
        }
        // Each caller passes a different x, so the pointer lands on a new point every time instead
        // of where the last call left it.
        robot.mouseMove(200 + x, 200);
    }

    private static JFrame detachBar() {
        for (Window w : Window.getWindows()) {
            // Hidden bars stay in Window.getWindows, so only a showing one counts as the bar.
            if (w instanceof DetachedAppletController.DetachFrame && w.isShowing()) {
                return (JFrame) w;
            }
        }
        return null;
    }

    @AfterEach
    void letGo() throws Exception {
        commandShift(false, 0);
        for (Window w : Window.getWindows()) {
            EventQueue.invokeAndWait(w::dispose);
        }
    }

    @Test
    void commandShiftShowsTheBarAndMovingItDetachesTheApplet() throws Exception {
        Applet applet = new Applet();
        showApplet(applet);
        robot.mouseMove(150, 150);
        commandShift(true, 1);
        Applets.waitFor(() -> detachBar() != null);
        // "Clock" is the last segment of the manager's name "com.example.clock.Clock".
        assertEquals("Clock", detachBar().getTitle());

        JFrame bar = detachBar();
        commandShift(false, 2);
        Applets.waitFor(() -> !bar.isShowing());

        commandShift(true, 3);
        Applets.waitFor(bar::isShowing);
        // The root pane keeps a Runnable under this client property; running it on the event
        // thread stands in for the user starting to move the bar's window.
        EventQueue.invokeAndWait(() -> ((Runnable) bar.getRootPane()
            .getClientProperty("apple.awt._windowWillMoveHandler")).run());
        assertSame(bar, SwingUtilities.getWindowAncestor(applet));
        // Once moved, the applet is expected to sit directly in the bar's window and no longer
        // inside the controller's TransparentPanel.
        assertFalse(applet.getParent() instanceof DetachedAppletController.TransparentPanel);

        commandShift(false, 4);
        // Waits until the key handler itself sees Command released, since the Robot's key release
        // reaches it asynchronously.
        Applets.waitFor(() -> !MacOSXKeyHandler.isKeyDown(MacOSXKeyHandler.NSCommandKeyMask));
        robot.mouseMove(210, 210);
        Applets.idle();
        Applets.waitFor(ProcessUI.getInstance()::isInflated);
        assertTrue(bar.isShowing());
    }

    @Test
    void appletThatDragsItselfGetsNoBar() throws Exception {
        showApplet(new DraggingApplet());
        robot.mouseMove(150, 150);
        commandShift(true, 1);
        robot.mouseMove(220, 220);
        Applets.idle();
        assertNull(detachBar());
    }
}
