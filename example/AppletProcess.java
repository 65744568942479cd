/*
 * Runs one small Swing applet inside a PluginEmbeddedFrame and drives it with the event maps a
 * browser would send. main builds the frame for a render-server name with a modality callback that
 * only prints, and gives it a Plugin2Manager for the applet. It shows the frame on the event
 * thread, then synthesizes a button click, a field click and a text event, polling until the field
 * holds the text. It then disposes the frame, printing the layer ID before and after, and exits.
 * click turns a component's centre into a mouse-down and mouse-up pair of maps.
 */
import com.sun.applet2.Applet2;
import com.sun.deploy.uitoolkit.impl.awt.ui.AWTDialog;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Point;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import sun.plugin2.applet.Plugin2Manager;
import sun.plugin2.main.client.ModalityInterface;
import sun.plugin2.main.client.PluginEmbeddedFrame;

/** Plays the plug-in's applet process: shows one small applet and sends it what a browser would. */
public class AppletProcess {
    /**
     * The demo applet: a button that prints when pressed and a 20-column field that the
     * synthesized text event is expected to fill.
     */
    static class HelloApplet extends JPanel implements Applet2 {
        final JButton button = new JButton("Say hello");
        final JTextField field = new JTextField(20);

        HelloApplet() {
            add(button);
            add(field);
            button.addActionListener(e -> System.out.println("applet: button pressed"));
        }
    }

    public static void main(String[] args) throws Exception {
        // PluginEmbeddedFrameTest expects a second, different render-server name in the same
        // process to throw IllegalArgumentException, so one run uses only this name.
        String server = args.length > 0 ? args[0] : "com.example.render-server";
        ModalityInterface modality = new ModalityInterface() {
            public void modalityPushed(AWTDialog dialog) { System.out.println("modality pushed: " + dialog); }
            public void modalityPopped(AWTDialog dialog) { System.out.println("modality popped: " + dialog); }
        };
        // A null server name here throws IllegalArgumentException, as PluginEmbeddedFrameTest
        // checks.
        PluginEmbeddedFrame frame = new PluginEmbeddedFrame(0, server, true, modality, null, 0);
        HelloApplet applet = new HelloApplet();
        frame.setPlugin2Manager(new Plugin2Manager("example.HelloApplet", applet));
        frame.add(applet);
        frame.setBounds(100, 100, 400, 100);
        // invokeAndWait returns only once the frame is visible, so the layer ID below and the
        // clicks that follow act on a shown frame.
        EventQueue.invokeAndWait(() -> frame.setVisible(true));
        System.out.println("remote layer ID: " + frame.getLayerID());

        // What the browser sends: a click on the button, a click in the field, then a line of text
        click(frame, applet.button);
        click(frame, applet.field);
        Map<String, Object> text = new HashMap<>();
        text.put("type", 14);
        text.put("text", "Hello from the browser");
        frame.synthesizeEvent(text);
        // The text arrives asynchronously through the event queue, so this polls for at most 500 ×
        // 10 ms = 5 seconds, stopping as soon as the field matches; on timeout it just prints
        // whatever the field holds.
        for (int i = 0; i < 500 && !applet.field.getText().equals(text.get("text")); i++) {
            Thread.sleep(10);
        }
        System.out.println("applet received text: " + applet.field.getText());

        EventQueue.invokeAndWait(frame::dispose);
        System.out.println("remote layer ID after dispose: " + frame.getLayerID());
        // Ends the process at once, whatever threads are still running.
        System.exit(0);
    }

    static void click(PluginEmbeddedFrame frame, Component c) {
        // pluginX and pluginY are frame coordinates, so the component's centre is converted into
        // the frame; a 80×26 button at (10,5) gives the point (50,18).
        Point p = SwingUtilities.convertPoint(c, c.getWidth() / 2, c.getHeight() / 2, frame);
        // In CEmbeddedFrame.handleMouseEvent, buttonNumber 0 becomes BUTTON1, and a release also
        // posts MOUSE_CLICKED, so this pair acts as one full click.
        for (int type : new int[] {2, 3}) { // mouse down, mouse up
            Map<String, Object> m = new HashMap<>();
            m.put("type", type);
            m.put("modifierFlags", 0);
            m.put("pluginX", (double) p.x);
            m.put("pluginY", (double) p.y);
            m.put("buttonNumber", 0);
            m.put("clickCount", 1);
            frame.synthesizeEvent(m);
        }
    }
}
