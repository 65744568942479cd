/*
 * Tests that browser-style event maps passed to synthesizeEvent reach a panel applet holding a
 * button and a text field. A mouse down/up pair at the button's centre must press it once.
 * Clicking the field and then sending a text event must fill it. A key-down with characters must
 * type them into the focused field. An unknown type must only be traced to System.out and change
 * nothing. showApplet must run first in each test, since it wires the listener and sets frame.
 */
package sun.plugin2.main.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Point;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class SynthesizedEventTest {
    private final JButton button = new JButton("Press");
    private final JTextField field = new JTextField(10);
    /**
     * Counts ActionEvents from the button; the waitFor conditions read it.
     */
    private final AtomicInteger presses = new AtomicInteger();
    private PluginEmbeddedFrame frame;

    private void showApplet() throws Exception {
        JPanel applet = new JPanel();
        applet.add(button);
        applet.add(field);
        button.addActionListener(e -> presses.incrementAndGet());
        frame = Applets.show(Applets.newFrame(null), applet);
    }

    /**
     * Every event carries a type and modifier flags, 0 meaning no modifier keys.
     */
    private static Map<String, Object> event(int type) {
        Map<String, Object> m = new HashMap<>();
        m.put("type", type);
        m.put("modifierFlags", 0);
        return m;
    }

    private void click(Component c) {
        // The button or field centre in frame coordinates; a field at (90,7) sized 110×20 gives
        // (145,17).
        Point p = SwingUtilities.convertPoint(c, c.getWidth() / 2, c.getHeight() / 2, frame);
        for (int type : new int[] {2, 3}) {
            Map<String, Object> m = event(type);
            m.put("pluginX", (double) p.x);
            m.put("pluginY", (double) p.y);
            m.put("buttonNumber", 0);
            m.put("clickCount", 1);
            frame.synthesizeEvent(m);
        }
    }

    @Test
    void browserClickAndTextReachTheApplet() throws Exception {
        showApplet();
        click(button);
        Applets.waitFor(() -> presses.get() == 1);

        click(field);
        // Key and text events go to the focus owner, so the field must hold focus before text is
        // sent, or the text would land elsewhere.
        Applets.waitFor(field::isFocusOwner);
        Map<String, Object> text = event(14);
        text.put("text", "hello");
        frame.synthesizeEvent(text);
        Applets.waitFor(() -> field.getText().equals("hello"));
    }

    @Test
    void keyDownTypesItsCharactersToTheFocusedField() throws Exception {
        showApplet();
        click(field);
        Applets.waitFor(field::isFocusOwner);
        Map<String, Object> key = event(8);
        // With shift held, characters is "Q" and charactersIgnoringModifiers "q"; the field is
        // expected to get "Q", the modified characters.
        key.put("modifierFlags", MacOSXKeyHandler.NSShiftKeyMask);
        key.put("characters", "Q");
        key.put("charactersIgnoringModifiers", "q");
        key.put("isARepeat", false);
        key.put("keyCode", 12);
        // needsKeyTyped asks for KEY_TYPED events on top of the key press, which is what puts text
        // into a JTextField.
        key.put("needsKeyTyped", true);
        frame.synthesizeEvent(key);
        Applets.waitFor(() -> field.getText().equals("Q"));
    }

    @Test
    void unknownEventTypeIsTracedAndIgnored() throws Exception {
        showApplet();
        PrintStream out = System.out;
        ByteArrayOutputStream traced = new ByteArrayOutputStream();
        // Trace prints "level: message" to System.out with the level in lower case, so stdout is
        // captured to find the "ui:" line.
        System.setOut(new PrintStream(traced, true));
        try {
            frame.synthesizeEvent(event(99));
        } finally {
            // Restoring stdout in finally keeps later output visible even if synthesizeEvent
            // throws.
            System.setOut(out);
        }
        // Lets any events that type 99 might have queued be handled before checking that nothing
        // changed.
        Applets.idle();
        assertTrue(traced.toString().contains("ui: No such event type!! 99"));
        assertEquals(0, presses.get());
        assertEquals("", field.getText());
    }
}
