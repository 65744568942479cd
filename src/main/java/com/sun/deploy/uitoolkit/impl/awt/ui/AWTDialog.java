package com.sun.deploy.uitoolkit.impl.awt.ui;

import java.awt.Dialog;
import java.util.Map;
import java.util.WeakHashMap;

/** Stands for an AWT dialog; the same dialog always gives the same AWTDialog. */

public final class AWTDialog {
    /**
     * Weak keys drop a dialog's entry once the dialog is unreachable.
     */
    private static final Map<Dialog, AWTDialog> dialogs = new WeakHashMap<Dialog, AWTDialog>();

    private AWTDialog() {}

    /**
     * Synchronized because WeakHashMap is not thread-safe.
     */
    public static synchronized AWTDialog getAWTDialog(Dialog dialog) {
        return dialogs.computeIfAbsent(dialog, d -> new AWTDialog());
    }
}
