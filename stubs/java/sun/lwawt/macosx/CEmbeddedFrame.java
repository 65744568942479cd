/*
 * Stand-in for the macOS JDK's embedded frame (sun.lwawt.macosx.CEmbeddedFrame),
 * the frame a browser plug-in's applet is drawn in. Here it is an undecorated
 * AWT frame: the browser's events handed to its handle... methods become the
 * AWT events that a user's own action in the frame would give, posted to the
 * system event queue, and notifyModalBlocked is called when a modal dialog
 * starts and stops blocking it, as the JDK's embedded frame peer does.
 */
package sun.lwawt.macosx;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.HierarchyEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.concurrent.atomic.AtomicLong;

public class CEmbeddedFrame extends Frame {
    private static final AtomicLong lastLayerPtr = new AtomicLong();

    // AWT mouse events of the NPAPI Cocoa event types 2 (mouse down) to 7 (dragged)
    private static final int[] MOUSE_IDS = {
        MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_MOVED,
        MouseEvent.MOUSE_ENTERED, MouseEvent.MOUSE_EXITED, MouseEvent.MOUSE_DRAGGED
    };
    private static final int KEY_UP = 9;

    private final long layerPtr = lastLayerPtr.incrementAndGet();
    private volatile boolean parentWindowActive = true;

    public CEmbeddedFrame() {
        setUndecorated(true);
        // A dialog's showing changes are told to the listeners on the thread that shows or hides it
        Toolkit.getDefaultToolkit().addAWTEventListener(e -> {
            HierarchyEvent h = (HierarchyEvent) e;
            if ((h.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0
                && h.getSource() instanceof Dialog && blocksThis((Dialog) h.getSource())) {
                notifyModalBlocked((Dialog) h.getSource(), h.getComponent().isShowing());
            }
        }, AWTEvent.HIERARCHY_EVENT_MASK);
    }

    private boolean blocksThis(Dialog d) {
        if (d.getModalityType() != Dialog.ModalityType.DOCUMENT_MODAL) {
            return d.isModal();
        }
        Window root = d;
        while (root.getOwner() != null) {
            root = root.getOwner();
        }
        return root == this;
    }

    public void notifyModalBlocked(Dialog blocker, boolean blocked) {
    }

    /**
     * In this stub, a counter from 1 that differs per frame; the JDK's frame returns its peer's
     * native layer pointer.
     */
    public long getLayerPtr() {
        return layerPtr;
    }

    public boolean isParentWindowActive() {
        return parentWindowActive;
    }

    /**
     * In this stub, only the flag is kept; the JDK's frame also passes the change to its peer.
     */
    public void handleWindowFocusEvent(boolean parentWindowActive) {
        this.parentWindowActive = parentWindowActive;
    }

    public void handleFocusEvent(boolean focused) {
        if (focused) {
            Component owner = getMostRecentFocusOwner();
            (owner != null ? owner : this).requestFocus();
        } else {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().clearFocusOwner();
        }
    }

    public void handleMouseEvent(int eventType, int modifierFlags, double pluginX, double pluginY,
                                 int buttonNumber, int clickCount) {
        int id = MOUSE_IDS[eventType - 2];
        int button = buttonNumber == 0 ? MouseEvent.BUTTON1
                   : buttonNumber == 1 ? MouseEvent.BUTTON3 : MouseEvent.BUTTON2;
        int modifiers = modifiers(modifierFlags);
        if (id == MouseEvent.MOUSE_PRESSED || id == MouseEvent.MOUSE_DRAGGED) {
            modifiers |= InputEvent.getMaskForButton(button);
        }
        if (id != MouseEvent.MOUSE_PRESSED && id != MouseEvent.MOUSE_RELEASED) {
            button = MouseEvent.NOBUTTON;
        }
        int x = (int) pluginX, y = (int) pluginY;
        post(new MouseEvent(this, id, System.currentTimeMillis(), modifiers, x, y, clickCount,
                            id == MouseEvent.MOUSE_PRESSED && button == MouseEvent.BUTTON3, button));
        if (id == MouseEvent.MOUSE_RELEASED) {
            post(new MouseEvent(this, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), modifiers,
                                x, y, clickCount, false, button));
        }
    }

    public void handleKeyEvent(int eventType, int modifierFlags, String characters,
                               String charactersIgnoringModifiers, boolean isRepeat, short keyCode,
                               boolean needsKeyTyped) {
        boolean none = characters == null || characters.isEmpty();
        char c = none ? KeyEvent.CHAR_UNDEFINED : characters.charAt(0);
        int code = none ? KeyEvent.VK_UNDEFINED : KeyEvent.getExtendedKeyCodeForChar(c);
        int id = eventType == KEY_UP ? KeyEvent.KEY_RELEASED : KeyEvent.KEY_PRESSED;
        int modifiers = modifiers(modifierFlags);
        post(new KeyEvent(this, id, System.currentTimeMillis(), modifiers, code, c));
        if (id == KeyEvent.KEY_PRESSED && needsKeyTyped && !none) {
            type(characters, modifiers);
        }
    }

    public void handleScrollEvent(double pluginX, double pluginY, int modifierFlags,
                                  double deltaX, double deltaY, double deltaZ) {
        // Cocoa scrolls up for a positive delta, AWT for a negative rotation
        post(new MouseWheelEvent(this, MouseEvent.MOUSE_WHEEL, System.currentTimeMillis(),
                                 modifiers(modifierFlags), (int) pluginX, (int) pluginY, 0, false,
                                 MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, (int) Math.round(-deltaY)));
    }

    public void handleInputEvent(String text) {
        type(text, 0);
    }

    private void type(String characters, int modifiers) {
        for (char c : characters.toCharArray()) {
            post(new KeyEvent(this, KeyEvent.KEY_TYPED, System.currentTimeMillis(), modifiers,
                              KeyEvent.VK_UNDEFINED, c));
        }
    }

    // The NSEvent modifier masks as AWT modifiers
    private static int modifiers(int flags) {
        return ((flags & 0x020000) != 0 ? InputEvent.SHIFT_DOWN_MASK : 0)
             | ((flags & 0x040000) != 0 ? InputEvent.CTRL_DOWN_MASK : 0)
             | ((flags & 0x080000) != 0 ? InputEvent.ALT_DOWN_MASK : 0)
             | ((flags & 0x100000) != 0 ? InputEvent.META_DOWN_MASK : 0);
    }

    // Key events posted here go to the focus owner, mouse events to the component at their point
    private static void post(AWTEvent e) {
        Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(e);
    }
}
