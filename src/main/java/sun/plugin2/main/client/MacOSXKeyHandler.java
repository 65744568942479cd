/*
 * Reports whether modifier keys are held by passing a mask to a native check in the npjp2 library.
 * The library is loaded when the class initializes. Each mask constant is a distinct single bit.
 */
package sun.plugin2.main.client;

import sun.plugin2.util.NativeLibLoader;

/** Determines which modifier keys (if any) are pressed. */

public final class MacOSXKeyHandler {
    private static final boolean debug = false;

    public static final int NSAlphaShiftKeyMask     = 0x010000;
    public static final int NSShiftKeyMask          = 0x020000;
    public static final int NSControlKeyMask        = 0x040000;
    public static final int NSAlternateKeyMask      = 0x080000;
    public static final int NSCommandKeyMask        = 0x100000;
    public static final int NSNumericPadKeyMask     = 0x200000;
    public static final int NSHelpKeyMask           = 0x400000;
    public static final int NSFunctionKeyMask       = 0x800000;

    static {
        NativeLibLoader.load(new String[] {"npjp2"});
    }

    private static native boolean nativeIsKeyDown(long modifierMask);

    /**
     * Takes a long, so the int mask constants can be passed directly; the event listener checks
     * Command and Shift with two separate calls.
     */
    public static boolean isKeyDown(long modifierMask) {
        return nativeIsKeyDown(modifierMask);
    }
}
