/*
 * Tests how frames relate to remote layers and render servers. Each frame gets a positive layer ID
 * different from any other frame's, and after dispose its ID reads -1. A null render-server name
 * is rejected, one name maps to a single CALayerProvider, and a different name in the same process
 * is rejected.
 */
package sun.plugin2.main.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PluginEmbeddedFrameTest {
    @Test
    void frameHasItsOwnRemoteLayerUntilDisposed() {
        PluginEmbeddedFrame frame = Applets.newFrame(null);
        PluginEmbeddedFrame other = Applets.newFrame(null);
        frame.setBounds(0, 0, 120, 80);
        // setBounds comes first so the frame has a size before its layer ID is read.
        assertTrue(frame.getLayerID() > 0);
        assertNotEquals(frame.getLayerID(), other.getLayerID());

        frame.dispose();
        // -1 marks a frame whose remote layer is gone.
        assertEquals(-1, frame.getLayerID());
        other.dispose();
    }

    @Test
    void oneRenderServerNamePerProcess() {
        assertThrows(IllegalArgumentException.class,
                     () -> new PluginEmbeddedFrame(0, null, true, null, null, 0));
        // Asking for the same name twice must give the same provider instance.
        assertSame(CALayerProvider.getInstanceForName(Applets.SERVER),
                   CALayerProvider.getInstanceForName(Applets.SERVER));
        assertThrows(IllegalArgumentException.class,
                     () -> new PluginEmbeddedFrame(0, "another-server", true, null, null, 0));
    }
}
