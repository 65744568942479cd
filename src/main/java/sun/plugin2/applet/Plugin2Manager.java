package sun.plugin2.applet;

import com.sun.applet2.Applet2;
import com.sun.deploy.uitoolkit.Applet2Adapter;

/** The manager of one applet. */

public class Plugin2Manager {
    private final String name;
    private final Applet2Adapter adapter;

    /** name is the applet's dotted name, such as its class name. */
    public Plugin2Manager(String name, Applet2 applet) {
        this.name = name;
        this.adapter = new Applet2Adapter(applet);
    }

    /**
     * Returned whole; DetachTest expects a bar titled "Clock" for "com.example.clock.Clock".
     */
    public String getName() {
        return name;
    }

    public Applet2Adapter getApplet2Adapter() {
        return adapter;
    }
}
