/*
 * Embeds an AWT frame whose own layer is mirrored into a remote layer obtained from a provider
 * looked up by address, and turns maps of synthesized input into mouse, key, scroll, text, focus
 * and window-activation calls on the frame. The constructor throws if no provider exists, and
 * dispose releases the remote layer before the frame itself. A stack of pushed components
 * temporarily replaces the frame's content, while the component added normally is remembered and
 * shown again once the stack empties. Changes in modal blocking are forwarded to the modality
 * interface, and closing an owned modal dialog reactivates the frame when its parent window is
 * active.
 */
package sun.plugin2.main.client;

import com.sun.deploy.trace.Trace;
import com.sun.deploy.trace.TraceLevel;
import com.sun.deploy.ui.DeployEmbeddedFrameIf;
import com.sun.deploy.uitoolkit.SynthesizedEventListener;
import com.sun.deploy.uitoolkit.impl.awt.ui.AWTDialog;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;
import java.util.Map;
import java.util.Stack;

import sun.lwawt.macosx.CEmbeddedFrame;
import sun.plugin2.applet.Plugin2Manager;
import sun.plugin2.message.Pipe;
import sun.plugin2.util.NativeLibLoader;
import sun.plugin2.util.SystemUtil;

/** Shows the interaction between the plug-in side remote CALayer and
    the process-local stand-in CALayer associated with the
    java.awt.Frame. */

public class PluginEmbeddedFrame extends CEmbeddedFrame
    implements DeployEmbeddedFrameIf, SynthesizedEventListener {
    /**
     * Read once when the class loads, and turned on merely by the variable being defined; it only
     * controls console tracing of synthesized events.
     */
    private static final boolean VERBOSE = (SystemUtil.getenv("JPI_PLUGIN2_VERBOSE") != null);

    // Class used to mediate mapping between AppKit types and CALayer
    // in our client process
    RemoteCALayer remoteLayer;

    /**
     * May be null, in which case notifyModalBlocked does nothing.
     */
    ModalityInterface modality;

    /**
     * Built lazily by getDetachedAppletController and then reused.
     */
    DetachedAppletController detachedAppletController;

    /**
     * Must be set through setPlugin2Manager before getDetachedAppletController first runs, because
     * the controller is built with whatever value this field holds at that moment.
     */
    Plugin2Manager manager;

    /**
     * Its monitor guards both the stack and baseComponent; when the stack is not empty, its top
     * element is the component shown in the frame.
     */
    final Stack dialogStack = new Stack();
    /**
     * Last component added through addImpl, shown again when the stack empties.
     */
    Component baseComponent = null;

    static {
        // Touches the listener singleton so that it is created when this class loads.
        Plugin2EventListener.getInstance();

        // Native methods of this class live in npjp2
        NativeLibLoader.load(new String[] { "npjp2" });
    }

    public PluginEmbeddedFrame(long parentOSPtr,
                               String address,
                               boolean onscreen,
                               ModalityInterface modality,
                               Pipe p2m,
                               int position) {
        // FIXME: pass down onscreen
        this.modality = modality;
        Trace.println("Creating PluginEmbeddedFrame served by " + address, TraceLevel.BASIC);

        // A null provider makes the constructor throw, so a frame never exists without a remote
        // layer.
        CALayerProvider provider = CALayerProvider.getInstanceForName(address);
        if (provider == null) {
          throw new RuntimeException("Failed to create CALayerProvider");
        }

        // The remote layer is built for this frame's own layer pointer, and its id is exposed
        // through getLayerID.
        remoteLayer = provider.createRemoteLayerForLayer(getLayerPtr());

        // Add a semi-global window handler, to catch the closing of
        // modal dialogs owned by this frame
        Toolkit.getDefaultToolkit().addAWTEventListener(
            new AWTEventListener() {
                // A toolkit-wide listener sees the window events of every window, so it filters
                // for a closed modal dialog whose owner is this frame.
                public void eventDispatched(AWTEvent e) {
                    if (e instanceof WindowEvent &&
                        ((WindowEvent) e).getID() == WindowEvent.WINDOW_CLOSED) {
                        Window w = ((WindowEvent) e).getWindow();
                        if (w instanceof Dialog) {
                            Dialog d = (Dialog) w;
                            if (d.isModal() && d.getOwner() == PluginEmbeddedFrame.this) {
                                // See whether the parent window is active
                                if (isParentWindowActive()) {
                                    // After such a dialog closes, the active state is restored
                                    // only if the parent window is active.
                                    synthesizeWindowActivation(true);
                                }
                            }
                        }
                    }
                }
            }, AWTEvent.WINDOW_EVENT_MASK);

        Trace.println("Done creating PluginEmbeddedFrame", TraceLevel.BASIC);
    }

    public void dispose() {
        // Explicitly dispose the remote layer before the frame itself
        if (remoteLayer != null) {
            remoteLayer.dispose();
            remoteLayer = null;
        }

        super.dispose();
    }

    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        if (remoteLayer != null) {
            // Only width and height reach the native side, and only while the remote layer exists,
            // that is, before dispose.
            nativeSetBounds(getLayerPtr(), width, height);
        }
    }

    private native void nativeSetBounds(long ptr, int width, int height);

    public void notifyModalBlocked(Dialog dlg, boolean blocked) {
        if (modality != null) {
            if (blocked) {
                modality.modalityPushed(AWTDialog.getAWTDialog(dlg));
            } else {
                modality.modalityPopped(AWTDialog.getAWTDialog(dlg));
            }
        }
    }

    private void synthesizeKeyEvent(Map m) {
        if (VERBOSE) System.out.println("KeyEvent");
        // A missing key or a value of the wrong type throws NullPointerException or
        // ClassCastException. keyCode is narrowed to short, so for example 70000 becomes 4464.
        handleKeyEvent(
            ((Integer)   m.get("type")).intValue(),
            ((Integer)   m.get("modifierFlags")).intValue(),
            ((String)    m.get("characters")),
            ((String)    m.get("charactersIgnoringModifiers")),
            ((Boolean)   m.get("isARepeat")).booleanValue(),
            ((short)    (((Integer) m.get("keyCode")).intValue())),
            ((Boolean)   m.get("needsKeyTyped")).booleanValue());
    }

    private void synthesizeMouseEvent(Map m) {
        if (VERBOSE) System.out.println("MouseEvent");
        // Coordinates must be Doubles and the other values Integers; type is passed on so the
        // handler can tell apart the mouse cases routed here.
        handleMouseEvent(((Integer) m.get("type")).intValue(),
                         ((Integer) m.get("modifierFlags")).intValue(),
                         ((Double) m.get("pluginX")).doubleValue(),
                         ((Double) m.get("pluginY")).doubleValue(),
                         ((Integer) m.get("buttonNumber")).intValue(),
                         ((Integer) m.get("clickCount")).intValue());
    }

    private void synthesizeScrollEvent(Map m) {
        if (VERBOSE) System.out.println("ScrollEvent");
        handleScrollEvent(((Double) m.get("pluginX")).doubleValue(),
                          ((Double) m.get("pluginY")).doubleValue(),
                          ((Integer) m.get("modifierFlags")).intValue(),
                          ((Double) m.get("deltaX")).doubleValue(),
                          ((Double) m.get("deltaY")).doubleValue(),
                          ((Double) m.get("deltaZ")).doubleValue());
    }

    private void synthesizeTextEvent(Map m) {
        if (VERBOSE) System.out.println("TextEvent");
        handleInputEvent(((String) m.get("text")));
    }

    private void synthesizeOverlayWindowMoveEvent(Map m) {
        double x = ((Double) m.get("x")).doubleValue();
        double y = ((Double) m.get("y")).doubleValue();
        if (VERBOSE) System.out.println("Moving window to " + x + ", " + y);
        // The int cast truncates toward zero, so 10.9 becomes 10 and -0.5 becomes 0.
        setLocation((int) x, (int) y);
    }

    private void synthesizeWindowActivationEvent(Map m) {
        boolean active = ((Boolean) m.get("hasFocus")).booleanValue();
        if (VERBOSE) System.out.println("Setting window active state to " + active);
        // Uses the same hasFocus key as focus events, but here it drives window activation rather
        // than component focus.
        this.handleWindowFocusEvent(active);
    }

    /**
     * Public entry point that the dialog-close listener uses to reactivate the frame without
     * building a map.
     */
    public void synthesizeWindowActivation(boolean active) {
        if (VERBOSE) System.out.println("Setting window active state to " + active);
        this.handleWindowFocusEvent(active);
    }

    private void synthesizeFocusEvent(Map m) {
        boolean focused = ((Boolean) m.get("hasFocus")).booleanValue();
        if (VERBOSE) System.out.println("Setting focus to " + focused);
        this.handleFocusEvent(focused);
    }

    public void synthesizeEvent(Map m) {
        // Types 2 to 7 go to mouse, 8 to 10 to key, 11 to focus, 12 to activation, 13 to scroll
        // and 14 to text handling; any other value is only traced.
        final int eventType = ((Integer) m.get("type")).intValue();
        switch (eventType) {
            case 2:      // fall through
            case 3:      // fall through
            case 4:      // fall through
            case 5:      // fall through
            case 6:      // fall through
            case 7:
                synthesizeMouseEvent(m);
                break;
            case 8:      // fall through
            case 9:      // fall through
            case 10:
                synthesizeKeyEvent(m);
                break;
            case 11:
                synthesizeFocusEvent(m);
                break;
            case 12:
                synthesizeWindowActivationEvent(m);
                break;
            case 13:
                synthesizeScrollEvent(m);
                break;
            case 14:
                synthesizeTextEvent(m);
                break;
            default:
                Trace.println("No such event type!! " + eventType, TraceLevel.UI);
        }
    }

    /** Tells the frame the manager of the applet it shows, before the frame is shown. */
    public void setPlugin2Manager(Plugin2Manager manager) {
        this.manager = manager;
    }

    /**
     * Not synchronized, so concurrent first calls could each build a controller.
     */
    DetachedAppletController getDetachedAppletController() {
        if (detachedAppletController != null) {
            return detachedAppletController;
        }

        detachedAppletController =
            new DetachedAppletController(this, manager);

        return detachedAppletController;
    }

    protected void addImpl(Component comp, Object constraints, int index) {
        synchronized (dialogStack) {
            // Each add replaces the remembered component. While a component is pushed, the new one
            // is only recorded and appears after the last pop, at CENTER and index 0 rather than
            // the constraints given here.
            baseComponent = comp;
            if (dialogStack.empty())
                super.addImpl(comp, constraints, index);
        }
    }

    public void removeAll() {
        synchronized (dialogStack) {
            // Clearing the base while a component is pushed means pop will not bring the old base
            // back.
            baseComponent = null;
            if (dialogStack.empty())
                super.removeAll();
        }
    }

    public void remove(int index) {
        // Only index 0 is handled, and it removes everything; any other index is ignored.
        if (index == 0) {
            removeAll();
        }
    }

    public void push(Component comp) {
        synchronized (dialogStack) {
            dialogStack.push(comp);
            super.removeAll();
            // The pushed component replaces whatever was shown, including the base component.
            super.addImpl(comp, BorderLayout.CENTER, 0);
        }
    }

    public Component pop() {
        Component comp;
        synchronized (dialogStack) {
            // Popping an empty stack returns null but still re-adds the base component. For
            // example, after push A and push B, the first pop returns B and shows A, and the
            // second returns A and shows the base.
            comp = (dialogStack.empty() ? null : (Component) dialogStack.pop());
            Component newcomp = (dialogStack.empty() ? null : (Component) dialogStack.peek());

            super.removeAll();
            if (null != newcomp) {
                super.addImpl(newcomp, BorderLayout.CENTER, 0);
            } else if (null != baseComponent) {
                super.addImpl(baseComponent, BorderLayout.CENTER, 0);
            }
        }
        return comp;
    }

    public int getLayerID() {
        if (remoteLayer != null) {
            return remoteLayer.getLayerId();
        }
        // Returns -1 when there is no remote layer, for example after dispose.
        return -1;
    }
}
