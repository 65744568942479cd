/*
 * Wraps a native remote layer handle created from a server port and a sublayer pointer, caching
 * the layer's id.
 */
package sun.plugin2.main.client;

public class RemoteCALayer extends CFRetainedResource {
    public RemoteCALayer(int serverPort, long subLayerPtr) {
        super(nativeGetRemoteCALayer(serverPort, subLayerPtr));

        // ptr is the handle passed to super. The id is read once here and never refreshed.
        layerID = nativeGetRemoteLayerID(ptr);
    }

    public int getLayerId() {
        return layerID;
    }

    //----------------------------------------------------------------------
    // Internals only below this point
    //

    int layerID;

    private static native long nativeGetRemoteCALayer(int serverPort, long subLayerPtr);
    private static native int nativeGetRemoteLayerID(long ptr);
}
