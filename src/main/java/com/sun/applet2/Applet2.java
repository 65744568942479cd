package com.sun.applet2;

/** An applet run by the plug-in. */

public interface Applet2 {
}
