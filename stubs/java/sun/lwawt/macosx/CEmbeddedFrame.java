/*
 * Stand-in for the macOS JDK's embedded frame (sun.lwawt.macosx.CEmbeddedFrame),
 * the frame a browser plug-in's applet is drawn in. Here it is an undecorated
 * AWT frame.
 */
package sun.lwawt.macosx;

import java.awt.Frame;
import java.util.concurrent.atomic.AtomicLong;

public class CEmbeddedFrame extends Frame {
    private static final AtomicLong lastLayerPtr = new AtomicLong();

    private final long layerPtr = lastLayerPtr.incrementAndGet();
    private volatile boolean parentWindowActive = true;

    public CEmbeddedFrame() {
        setUndecorated(true);
    }

    public long getLayerPtr() {
        return layerPtr;
    }

    public boolean isParentWindowActive() {
        return parentWindowActive;
    }

    public void handleWindowFocusEvent(boolean parentWindowActive) {
        this.parentWindowActive = parentWindowActive;
    }

    public void handleFocusEvent(boolean focused) {
    }

    public void handleMouseEvent(int eventType, int modifierFlags, double pluginX, double pluginY,
                                 int buttonNumber, int clickCount) {
    }

    public void handleKeyEvent(int eventType, int modifierFlags, String characters,
                               String charactersIgnoringModifiers, boolean isRepeat, short keyCode,
                               boolean needsKeyTyped) {
    }

    public void handleScrollEvent(double pluginX, double pluginY, int modifierFlags,
                                  double deltaX, double deltaY, double deltaZ) {
    }

    public void handleInputEvent(String text) {
    }
}
