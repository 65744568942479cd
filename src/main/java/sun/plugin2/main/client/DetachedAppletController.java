package sun.plugin2.main.client;

import com.sun.applet2.Applet2;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.Timer;

import sun.plugin2.applet.Plugin2Manager;

/** Manager of a single detached applet. */

class DetachedAppletController {
    /**
     * Height in pixels of the detach title bar placed above the applet window; the frame and the
     * mouse test area both extend upward by this much.
     */
    private static final int TITLE_BAR_SIZE = 16;

    /** The applet window the detach frame is laid over. */
    private final Window parentWindow;
    /** The detach frame. */
    private JFrame frame;
    /** The plugin manager. */
    private final Plugin2Manager manager;

    /** Creates a new DetachedAppletController for the given applet window
        and plugin manager. */
    DetachedAppletController(Window parentWindow,
                             Plugin2Manager manager) {
        this.parentWindow = parentWindow;
        this.manager = manager;
    }

    // safely change the always on top property of a window
    private void setAlwaysOnTop(final Frame frame, final boolean alwaysOnTop) {
        AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                frame.setAlwaysOnTop(alwaysOnTop);
                return null;
            }
        });
    }


    /**
     * Builds the frame at most once; it is rebuilt only after windowClosed has cleared the field.
     */
    private synchronized void createFrameIfNeeded() {
        if (frame != null) {
            return;
        }
        AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                createDetachFrame();
        return null;
            }
        });
    }

    void createDetachFrame() {
        frame = new DetachFrame();
        // Only an undecorated frame can have the transparent background
        frame.setUndecorated(true);
        JRootPane rootPane = frame.getRootPane();

        rootPane.putClientProperty("Window.style","small");
        rootPane.putClientProperty("Window.hidesOnDeactivate", Boolean.FALSE);
        rootPane.putClientProperty("Window.minimumSize", new Dimension(16,16));
        // Disable the use of background pixel as handle
        rootPane.putClientProperty("apple.awt.draggableWindowBackground",Boolean.FALSE);

        frame.addWindowListener(new WindowAdapter() {
            // Clearing the field lets the next showFrame build a fresh frame.
            public void windowClosed(WindowEvent evt) {
                if (frame !=null) {
                    frame.dispose();
                    frame = null;
                }
            }
        });

        frame.setResizable(false);
        frame.setAlwaysOnTop(true);

        // Detach the applet as soon as the user starts moving the frame
        frame.getRootPane().putClientProperty("apple.awt._windowWillMoveHandler", new Runnable() {
                public void run() { detachApplet(); }
            });

        // Gives the frame its native peer before it is first shown.
        frame.addNotify();
    }



    // Is the mouse inside the applet (or on top of the detach title bar)
    private boolean isMouseInsideApplet() {
        // getLocationOnScreen throws when the window is not showing, so that case is answered
        // first.
        if (!parentWindow.isShowing()) return false;
        Point parentPoint = parentWindow.getLocationOnScreen();
        // back up the title bar size
        parentPoint.y = parentPoint.y - TITLE_BAR_SIZE;
        Dimension detachSize = parentWindow.getSize();
        detachSize.height = detachSize.height + TITLE_BAR_SIZE;
        Rectangle detachRect = new Rectangle(parentPoint, detachSize);

        // Current pointer location on screen
        Point pointerPoint = (Point) AccessController.doPrivileged(new PrivilegedAction() {
                public Object run() {
                    return MouseInfo.getPointerInfo().getLocation();
                } });
        return detachRect.contains(pointerPoint);
    }

    private Boolean appletHasDragMethod;

    // Check if the applet has a method isAppletDragStart.
    boolean appletImplementsDragging() {
        // The answer is cached once it is known. A null applet returns false without caching, so a
        // later call asks again.
        if (null != appletHasDragMethod) {
            return appletHasDragMethod.booleanValue();
        }

        try {
            Applet2 applet2 = manager.getApplet2Adapter().getApplet2();
            if (null == applet2) return false;
            // getMethod finds only public methods, inherited ones included.
            applet2.getClass().getMethod("isAppletDragStart",
                                         new Class[] {MouseEvent.class});
            appletHasDragMethod = Boolean.TRUE;
            return true;
        } catch (SecurityException e) {
            appletHasDragMethod = Boolean.FALSE;
            return false;
        } catch (NoSuchMethodException e) {
            appletHasDragMethod = Boolean.FALSE;
            return false;
        }
    }

    private boolean frameContainsApplet() {
        return (frame.getContentPane().getComponentCount() > 0);
    }

    private void startHideTimer() {
        // Keeps a single running monitor; a new 100 ms timer is made only when none is running.
        if (hideTimer != null && hideTimer.isRunning()) {
            return;
        }
        hideTimer = new Timer(100, new HideTitleBarMonitor());
        hideTimer.start();
    }

    private void stopHideTimer() {
        if (hideTimer != null && hideTimer.isRunning()) {
            hideTimer.stop();
        }
    }

    private Timer hideTimer;

    // lays the detach frame over top the title bar on the referenced window
    // It is either all on the same screen, or needs to be slightly clipped.
    private void positionDetachTitleBar() {
        // With the panel insets (top 0, others 1), a window at (100,200) of size 300x150 gives a
        // frame at (99,184) of size 302x167.
        Rectangle compRect = parentWindow.getBounds();
        Insets insets = TRANSPARENT_PANEL.getInsets();
        final Rectangle insetsRect = new Rectangle(compRect.x - insets.left,
                                                   compRect.y - (insets.top + TITLE_BAR_SIZE),
                                                   parentWindow.getWidth() + insets.left + insets.right,
                                                   parentWindow.getHeight() + insets.top + insets.bottom+TITLE_BAR_SIZE);

        Rectangle screenBounds = parentWindow.getGraphicsConfiguration().getBounds();

        // When the window lies wholly on its screen, the full rectangle and title are applied at
        // once.
        if(screenBounds.contains(compRect)) {
            frame.setBounds(insetsRect);
            setFrameTitle(frame);
            return;
        }
        // Constrain the frame to the intersection of the title bar area and screen bounds
        compRect.setBounds(compRect.x - insets.left, compRect.y -(insets.top + TITLE_BAR_SIZE),
                parentWindow.getWidth() + insets.left + insets.right, TITLE_BAR_SIZE);
        screenBounds = screenBounds.intersection(compRect);
        frame.setBounds(screenBounds);
        frame.setTitle("");
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                frame.setBounds(insetsRect);
                setFrameTitle(frame);
            }
        });
    }

    void showFrame() {
        // Can only show the detach frame if
        // - applet is currently active
        // - applet doesn't implement drag
        // - the mouse is inside the applet
        if (!parentWindow.isActive() || appletImplementsDragging() || !isMouseInsideApplet()){
            return;
        }

        createFrameIfNeeded();
        // Nothing to redo when the applet is already detached into the frame, or the frame is
        // active.
        if (frameContainsApplet() || frame.isActive()) {
            return;
        }

        JRootPane rootPane = frame.getRootPane();
        // Make frame not look like a window
        rootPane.putClientProperty("Window.shadow", Boolean.FALSE);
        rootPane.putClientProperty("Window.minimizable", Boolean.FALSE);
        rootPane.putClientProperty("Window.closeable", Boolean.FALSE);

        rootPane.putClientProperty("apple.awt._windowFakeActive", Boolean.TRUE);

        int frequency = 150;
        rootPane.putClientProperty("apple.awt._windowFadeIn", new Integer(frequency));
        rootPane.putClientProperty("apple.awt._windowFadeOut", new Integer(frequency));
        rootPane.putClientProperty("apple.awt._windowFadeDelegate", rootPane);

        // Swap in a transparent content pane
        if (frame.getContentPane() != TRANSPARENT_PANEL) oldContentPane = frame.getContentPane();
        frame.setBackground(TRANSPARENT);
        frame.setContentPane(TRANSPARENT_PANEL);

        // do not allow it to take focus from applet when we show it.
        frame.setFocusableWindowState(false);

        // Move & size the frame
        positionDetachTitleBar();
        frame.setVisible(true);

        // Start the timer that hides the title bar again
        startHideTimer();
    }

    void hideFrame() {
        if (null == frame) return;
        // Once the applet lives in the frame, the frame is left visible.
        if (frameContainsApplet()) {
            return;
        }
        stopHideTimer();
        frame.setVisible(false);
    }


    private void setFrameTitle(final Frame frame) {
        String appName = manager.getName();
        // Keeps the text after the last dot, e.g. "pkg.sub.Game" becomes "Game". With no dot, or
        // only a leading dot, the name is used whole.
        int dotIdx = appName.lastIndexOf(".");
        if (dotIdx > 0) {
            appName = appName.substring(dotIdx + 1);
        }
        frame.setTitle(appName);
    }

    /**
     * Runs from the window-will-move handler and moves the applet out of its embedded window into
     * the frame.
     */
    private void detachApplet() {
        // Sanity check
        if (frame == null || frameContainsApplet()) return;

        // Returns before any change when there is no applet to move.
        if (manager.getApplet2Adapter().getApplet2() == null) {
            return;
        }
        stopHideTimer();

        // Undo the hocus pocus we used to place the window over the top of the applet
        frame.setBackground(Color.WHITE);
        frame.setContentPane(oldContentPane);
        // Move the applet into the detached window
        frame.add(parentWindow.getComponent(0));
        frame.setResizable(false);

        setAlwaysOnTop(frame, false);

        // allow applet to take focus away from detach frame.
        frame.setFocusableWindowState(true);

        // Restore the normal window decorations
        JRootPane rootPane = frame.getRootPane();
        rootPane.putClientProperty("Window.shadow", Boolean.TRUE);
        rootPane.putClientProperty("Window.minimizable", Boolean.TRUE);
        rootPane.putClientProperty("Window.closeable", Boolean.TRUE);

        rootPane.putClientProperty("apple.awt._windowFadeIn", null);
        rootPane.putClientProperty("apple.awt._windowFadeOut", null);
        rootPane.putClientProperty("apple.awt._windowFadeDelegate", null);
        // Drop the fake active state once the frame has moved
        frame.addComponentListener(new ComponentAdapter() {
                // Runs on the first move only, because the listener removes itself.
                public void componentMoved(ComponentEvent e) {
                    rootPane.putClientProperty("apple.awt._windowFakeActive", null);
                    frame.removeComponentListener(this);
                } });

        // Show the dock icon for the detached applet
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                Plugin2EventListener.inflateDockIcon();
            }
        });
    }

    /**
     * Content pane that clears its area to full transparency. It draws a half-gray one-pixel
     * border on the left, right and bottom only, matching the zero top inset.
     */
    static class TransparentPanel extends JComponent {
        final Color HALF_GRAY = new Color(0.5f,0.5f, 0.5f, 0.5f);
        static final int FRAMEWIDTH = 1;


        public void paintComponent(Graphics g) {
            if (!(g instanceof Graphics2D)) return;
            final Graphics2D g2d = (Graphics2D)g;
            Composite save = g2d.getComposite();
            // Src replaces the pixels with the transparent color instead of blending it over what
            // is there.
            g2d.setComposite(AlphaComposite.Src);
            Color save2 = g2d.getColor();
            g2d.setColor(TRANSPARENT);
            final Dimension d = getSize();
            //erases background
            g2d.fillRect(0, 0, d.width, d.height);

            g2d.setColor(save2);
            g2d.setComposite(save);
        }

        public void paintBorder(Graphics g) {
            if (!(g instanceof Graphics2D)) return;
            final Graphics2D g2d = (Graphics2D)g;

            Color c = g2d.getColor();
            g2d.setColor(HALF_GRAY);
            Stroke s = g2d.getStroke();
            g2d.setStroke(new BasicStroke(FRAMEWIDTH));


            Dimension d = getSize();
            g2d.drawLine(d.width - 1, 0, d.width - 1, d.height - 1);
            g2d.drawLine(1, d.height-1, d.width -2, d.height -1);
            g2d.drawLine(0, 0, 0, d.height -1);
            g2d.setColor(c);
            g2d.setStroke(s);
        }

        public Insets getInsets() {
            return new Insets(0,FRAMEWIDTH,FRAMEWIDTH,FRAMEWIDTH);
        }
    }


    class HideTitleBarMonitor implements ActionListener {
        /**
         * Polled every 100 ms: hides the frame once the pointer leaves the applet area or Command
         * is released.
         */
        public void actionPerformed(ActionEvent e) {
            if (!isMouseInsideApplet() || !MacOSXKeyHandler.isKeyDown(MacOSXKeyHandler.NSCommandKeyMask)) {
                hideFrame();
            }
        }
    }

    private Container oldContentPane;

    private final TransparentPanel TRANSPARENT_PANEL = new TransparentPanel();
    private static final Color TRANSPARENT = new Color(0, 0, 0, 0);

    static class DetachFrame extends JFrame {}
}
