/*
 * Checks the frame's push/pop stack of covering components. While anything is pushed, only the
 * topmost pushed component shows. Components the applet adds while covered go underneath and
 * reappear once the stack is empty. pop hands back components in last-in, first-out order.
 */
package sun.plugin2.main.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Component;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

class DialogStackTest {
    @Test
    void pushedComponentsCoverTheAppletUntilPopped() {
        PluginEmbeddedFrame frame = Applets.newFrame(null);
        JLabel applet = new JLabel("applet");
        JLabel dialog = new JLabel("dialog");
        JLabel question = new JLabel("question");
        JLabel reloaded = new JLabel("reloaded applet");
        frame.add(applet);

        frame.push(dialog);
        frame.push(question);
        assertArrayEquals(new Component[] {question}, frame.getComponents());

        // What the applet adds while covered goes underneath
        frame.removeAll();
        frame.add(reloaded);
        assertArrayEquals(new Component[] {question}, frame.getComponents());

        // pop returns the top component and uncovers the one pushed before it.
        assertSame(question, frame.pop());
        assertArrayEquals(new Component[] {dialog}, frame.getComponents());
        assertSame(dialog, frame.pop());
        // With the stack empty, the component added while covered is what the frame holds.
        assertArrayEquals(new Component[] {reloaded}, frame.getComponents());
        frame.dispose();
    }
}
