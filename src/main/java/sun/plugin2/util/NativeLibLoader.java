package sun.plugin2.util;

/** Loads the plug-in's native libraries from java.library.path. */

public final class NativeLibLoader {
    private NativeLibLoader() {}

    public static void load(String[] libNames) {
        for (String name : libNames) {
            // The first failing name throws UnsatisfiedLinkError, and later names are not loaded.
            System.loadLibrary(name);
        }
    }
}
