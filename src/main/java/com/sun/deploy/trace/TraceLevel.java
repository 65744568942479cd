package com.sun.deploy.trace;

/** The levels a trace message is printed at. */

public enum TraceLevel {
    /**
     * Names are lowercased into the printed prefix, so renaming one changes the output.
     */
    BASIC, UI
}
