package sun.plugin2.main.client;

public class RemoteCALayer extends CFRetainedResource {
    public RemoteCALayer(int caContextId, long subLayerID) {
        super(nativeGetRemoteCALayer(caContextId, subLayerID));

        layerID = nativeGetRemoteLayerID(ptr);
    }

    public int getLayerId() {
        return layerID;
    }

    //----------------------------------------------------------------------
    // Internals only below this point
    //

    int layerID;

    private static native long nativeGetRemoteCALayer(int contextId, long subLayerID);
    private static native int nativeGetRemoteLayerID(long ptr);
}
