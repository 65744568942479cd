/*
 * Wraps a native CoreFoundation pointer. dispose releases a nonzero pointer and then zeroes it, so
 * later calls, including the one from finalization, do nothing.
 */
package sun.plugin2.main.client;

/** Holds a native CoreFoundation pointer that is released on dispose. */

public class CFRetainedResource {
    protected long ptr;

    private static native void nativeCFRelease(long ptr);

    protected CFRetainedResource(long ptr) {
        setPtr(ptr);
    }

    private void setPtr(long ptr) {
        this.ptr = ptr;
    }

    protected synchronized void dispose() {
        if (ptr != 0) {
            nativeCFRelease(ptr);
        }
        ptr = 0;
    }

    protected void finalize() throws Throwable {
        super.finalize();
        dispose();
    }
}
