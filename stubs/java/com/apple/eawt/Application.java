/*
 * Stand-in for macOS's application services (com.apple.eawt.Application),
 * which exist only in the macOS JDK. It keeps the Dock image; there is no
 * Dock here to show it or to bring the process forward.
 */
package com.apple.eawt;

import java.awt.Image;

public class Application {
    private static final Application application = new Application();

    private Image dockIconImage;

    public static Application getApplication() {
        return application;
    }

    public synchronized Image getDockIconImage() {
        return dockIconImage;
    }

    public synchronized void setDockIconImage(Image image) {
        dockIconImage = image;
    }

    /**
     * Does nothing in this stub, whereas on macOS it brings the application forward.
     */
    public void requestForeground(boolean allWindows) {
    }
}
