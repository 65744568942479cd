/*
 * Passes environment lookups straight to System.getenv, which returns null for an unset variable.
 */
package sun.plugin2.util;

public final class SystemUtil {
    private SystemUtil() {}

    public static String getenv(String name) {
        return System.getenv(name);
    }
}
