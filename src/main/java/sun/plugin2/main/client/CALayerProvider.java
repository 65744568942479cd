/*
 * Hands out one provider per process, tied to a single render-server name. The first call to
 * getInstanceForName fixes that name, and any later call with a different name throws. The
 * constructor asks native code once for the server's port, and every RemoteCALayer made afterwards
 * is built from that port and the given native layer pointer.
 */
package sun.plugin2.main.client;

import sun.plugin2.util.NativeLibLoader;

/** Provides CALayer remote layers for the rendering server. */

public class CALayerProvider {
    static {
        NativeLibLoader.load(new String[] {"npjp2"});
    }

    int mServerPort = 0;
    String mServerName = null;

    static CALayerProvider sInstance = null;

    public static CALayerProvider getInstanceForName(String serverName) {
        if (serverName == null) {
            throw new IllegalArgumentException("Server name can't be null");
        }
        // The check and the creation happen under one class lock, so two threads cannot each build
        // an instance.
        synchronized (CALayerProvider.class) {
            if (sInstance == null) {
                sInstance = new CALayerProvider(serverName);
            } else {
                if (!serverName.equals(sInstance.mServerName)) {
                    throw new IllegalArgumentException("Only one server name per process: " +
                            serverName +
                            ", already have " +
                            sInstance.mServerName);
                }
            }
            return sInstance;
        }
    }

    CALayerProvider(String serverName) {
        mServerName = serverName;
        // The port is fetched only here, so every layer this provider creates shares it.
        mServerPort = nativeGetCARenderServerPort(serverName);
    }

    public RemoteCALayer createRemoteLayerForLayer(long macCALayerPtr) {
        return new RemoteCALayer(mServerPort, macCALayerPtr);
    }

    private static native int nativeGetCARenderServerPort(String serverName);
}
