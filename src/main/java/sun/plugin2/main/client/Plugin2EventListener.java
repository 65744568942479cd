/*
 * A single AWT listener, registered with the toolkit when the class loads, sees window, component,
 * mouse and key events for the whole process. When an ordinary window is shown or activated, it
 * inflates the dock icon (at most once) and brings the process forward. When a plugin embedded
 * frame is shown or activated, it records it as the active applet frame. Mouse moves and enters,
 * and key presses and releases, show or hide that frame's detach title bar based on Command+Shift,
 * then update the active frame from the event's window.
 */
package sun.plugin2.main.client;

import com.apple.eawt.Application;
import com.sun.deploy.trace.Trace;
import com.sun.deploy.trace.TraceLevel;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.swing.SwingUtilities;

/** This class contains event listeners responsible for deciding when to
    inflate the dock icon, detach an applet, etc. */

public class Plugin2EventListener implements AWTEventListener {
    /**
     * Built in the static initializer, so registration happens once, as soon as the class loads;
     * the private constructor prevents a second registration.
     */
    static Plugin2EventListener INSTANCE = new Plugin2EventListener();
    static boolean debugEvents = false;

    /**
     * Only inflateDockIcon sets this, and nothing here clears it, so the icon is inflated at most
     * once.
     */
    boolean dockIconInflated = false;

    // PluginEmbeddedFrame that (previously) had focus
    PluginEmbeddedFrame activeAppletFrame;

    private Plugin2EventListener() {
        // The component mask catches COMPONENT_SHOWN on windows, the window mask catches
        // activation, and the mouse and key masks drive the detach checks.
        Toolkit.getDefaultToolkit().addAWTEventListener(this,
                                                        AWTEvent.COMPONENT_EVENT_MASK |
                                                        AWTEvent.MOUSE_EVENT_MASK |
                                                        AWTEvent.MOUSE_MOTION_EVENT_MASK |
                                                        AWTEvent.KEY_EVENT_MASK |
                                                        AWTEvent.WINDOW_EVENT_MASK);
    }

    public static Plugin2EventListener getInstance() {
        return INSTANCE;
    }

    private void dispatchWindowEvent(AWTEvent e) {
        Window w = (Window) e.getSource();
        switch (e.getID()) {
            case ComponentEvent.COMPONENT_SHOWN:
            case WindowEvent.WINDOW_ACTIVATED:
                if (shouldInflateDockIcon(w)) {
                    inflateDockIcon();
                }
                if (affectsApplicationLevel(w)) {
                    activateAppletProcess();
                }
                // Other windows stop after the dock and foreground handling; only plugin frames
                // become the active applet frame.
                if (!(w instanceof PluginEmbeddedFrame)) {
                    return;
                }
                if (activeAppletFrame != null &&
                    w == activeAppletFrame) {
                    return;
                }
                activeAppletFrame = (PluginEmbeddedFrame) w;
                break;
            default:
                break;
        }
    }


    public void eventDispatched(AWTEvent e) {
        // Figure out what's going on with focus, etc., and adjust the dock
        // icon appropriately
        if (e instanceof WindowEvent ||
            ((e instanceof ComponentEvent) &&
             (e.getSource() instanceof Window))) {
            if (debugEvents) {
                Trace.println("Handling window event", TraceLevel.UI);
            }
            dispatchWindowEvent(e);
            return;
        } else if (e.getClass() == ComponentEvent.class) {
            // The exact class test drops plain component events from non-window sources, while
            // MouseEvent and KeyEvent, which are ComponentEvent subclasses, fall through to the
            // switch.
            return;
        }
        if (debugEvents) {
            Trace.println("Handling key/mouse event", TraceLevel.UI);
        }
        // Handle keyboard/mouse events
        switch (e.getID()) {
        case MouseEvent.MOUSE_MOVED:
        case MouseEvent.MOUSE_ENTERED:
        case KeyEvent.KEY_PRESSED:
        case KeyEvent.KEY_RELEASED:
            // This runs before activeAppletFrame is updated. For example, the first mouse move
            // into a different applet is still checked against the previously active frame.
            updateAppletDetachFrame();
            Object src = e.getSource();
            if (!(src instanceof Component)) return;
            Component comp = (Component) src;
            Window curWindow = SwingUtilities.getWindowAncestor(comp);
            // Events from components outside plugin frames leave the active frame unchanged.
            if (!(curWindow instanceof PluginEmbeddedFrame)) return;
            activeAppletFrame = (PluginEmbeddedFrame) curWindow;
            break;
        default:
            break;
        }
    }

    /**
     * A null window, a plugin frame, a detach frame or a popup is not ordinary, so none of them
     * inflates the dock icon or brings the process forward.
     */
    private boolean isOrdinaryWindow(Window w) {
        if (w == null) return false;
        return !(w instanceof PluginEmbeddedFrame ||
                 w instanceof DetachedAppletController.DetachFrame ||
                 w.getType() == Window.Type.POPUP);
    }

    private boolean shouldInflateDockIcon(Window w) {
        if (dockIconInflated) return false;

        // A modal dialog never inflates the icon, but affectsApplicationLevel still lets it bring
        // the process forward.
        if (w instanceof Dialog) {
            Dialog d = (Dialog) w;
            if (d.isModal()) return false;
        }

        return isOrdinaryWindow(w);
    }

    private boolean affectsApplicationLevel(Window w) {
        return isOrdinaryWindow(w);
    }

    static void inflateDockIcon() {
        if (INSTANCE.dockIconInflated) return;
        // The flag is set before the privileged block runs, so later calls return early even when
        // ProcessUI turns out to be inflated already.
        INSTANCE.dockIconInflated = true;
        Trace.println("Inflating dock icon", TraceLevel.UI);
        AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                ProcessUI ui = ProcessUI.getInstance();
                // ProcessUI keeps its own inflated state; if it is already set, the image is not
                // re-applied.
                if (ui.isInflated()) return null;
                Application application = Application.getApplication();
                // Re-apply the current dock icon image before inflating
                application.setDockIconImage(application.getDockIconImage());
                // Now turn up the dock icon
                ui.inflateDockIcon();
                return null;
            }
        });
    }

    static void activateAppletProcess() {
        // Bring the applet process to the foreground
        AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                Application.getApplication().requestForeground(true);
                return null;
            }
        });
    }

    // Shows the detach frame while Command and Shift are held down,
    // hides it otherwise.
    private void updateAppletDetachFrame() {
        if (debugEvents) {
            Trace.println("Testing for applet detach", TraceLevel.UI);
        }
        DetachedAppletController ac = getDetachedAppletController();
        if (ac == null) return;

        // Both modifier bits must be down. Otherwise hideFrame runs, and it returns early when
        // there is no frame or the applet has already moved into it.
        if (MacOSXKeyHandler.isKeyDown(MacOSXKeyHandler.NSCommandKeyMask) &&
            MacOSXKeyHandler.isKeyDown(MacOSXKeyHandler.NSShiftKeyMask)) {
            ac.showFrame();
        } else {
            ac.hideFrame();
        }
    }

    /**
     * Returns null until some plugin frame has been recorded; the frame's own controller may also
     * be null, which the caller checks.
     */
    private DetachedAppletController getDetachedAppletController() {
        if (activeAppletFrame != null) {
            return activeAppletFrame.getDetachedAppletController();
        }

        return null;
    }

}
