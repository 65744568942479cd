package com.sun.deploy.trace;

import java.util.Locale;

/** Prints trace messages in the Java console's form, "basic: message". */

public final class Trace {
    private Trace() {}

    /**
     * TraceLevel.UI prints "ui: msg" whatever the default locale is.
     */
    public static void println(String msg, TraceLevel level) {
        System.out.println(level.name().toLowerCase(Locale.ROOT) + ": " + msg);
    }
}
