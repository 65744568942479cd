package com.sun.deploy.uitoolkit;

import com.sun.applet2.Applet2;

/** Holds the applet that a manager runs. */

public class Applet2Adapter {
    private final Applet2 applet2;

    /**
     * The applet is fixed here, and a null one stays null.
     */
    public Applet2Adapter(Applet2 applet2) {
        this.applet2 = applet2;
    }

    /** The applet, or null while there is none. */
    public Applet2 getApplet2() {
        return applet2;
    }
}
