package sun.plugin2.message;

/** The message pipe between the applet process and the browser. */

public class Pipe {
}
