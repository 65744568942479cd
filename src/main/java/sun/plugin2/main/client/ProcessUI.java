/*
 * Keeps one eagerly created instance that loads the native library, changes the dock icon through
 * native calls, and remembers the last state requested here.
 */
package sun.plugin2.main.client;

import sun.plugin2.util.NativeLibLoader;

public class ProcessUI {
    static {
        NativeLibLoader.load(new String[] { "npjp2" });
    }

    private native static void nativeInflateDockIcon();
    private native static void nativeDeflateDockIcon();

    static ProcessUI instance = null;
    static {
        instance = new ProcessUI();
    }

    public static ProcessUI getInstance() { 
        return instance;
    }

    public void inflateDockIcon() {
        nativeInflateDockIcon();
        inflated = true;
    }

    public void deflateDockIcon() {
        nativeDeflateDockIcon();
        inflated = false;
    }

    public boolean isInflated() {
        return inflated;
    }

    /**
     * Starts false and records only calls made through this class.
     */
    boolean inflated;
}
