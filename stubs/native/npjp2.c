/*
 * Stand-in for libnpjp2, the Java Plug-in's native library, whose macOS side
 * (the CoreAnimation render server, CoreFoundation, the Dock and the keyboard)
 * can't run here. Render servers are looked up by name, remote layers are
 * made and released, and the modifier keys are read from the X server;
 * there is no renderer or Dock to reach.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <X11/Xlib.h>

#define MAX_SERVERS 64
#define FIRST_PORT 4096

typedef struct {
    jint port;
    jlong subLayer;
    jint id;
} RemoteLayer;

static char *serverNames[MAX_SERVERS];
static int serverCount;
static jint lastLayerId;
/* One X connection for the key checks, which come from several threads */
static Display *display;
static pthread_mutex_t displayLock = PTHREAD_MUTEX_INITIALIZER;

/* Each server name gets a port of its own: the same name, the same port. */
JNIEXPORT jint JNICALL
Java_sun_plugin2_main_client_CALayerProvider_nativeGetCARenderServerPort(JNIEnv *env, jclass cls,
                                                                         jstring serverName) {
    const char *name = (*env)->GetStringUTFChars(env, serverName, NULL);
    int i = 0;
    while (i < serverCount && strcmp(serverNames[i], name) != 0) {
        i++;
    }
    if (i == serverCount && serverCount < MAX_SERVERS) {
        serverNames[serverCount++] = strdup(name);
    }
    (*env)->ReleaseStringUTFChars(env, serverName, name);
    return i < MAX_SERVERS ? FIRST_PORT + i : 0;
}

JNIEXPORT jlong JNICALL
Java_sun_plugin2_main_client_RemoteCALayer_nativeGetRemoteCALayer(JNIEnv *env, jclass cls,
                                                                  jint serverPort, jlong subLayer) {
    RemoteLayer *layer = malloc(sizeof(RemoteLayer));
    layer->port = serverPort;
    layer->subLayer = subLayer;
    layer->id = __sync_add_and_fetch(&lastLayerId, 1);
    return (jlong) (intptr_t) layer;
}

JNIEXPORT jint JNICALL
Java_sun_plugin2_main_client_RemoteCALayer_nativeGetRemoteLayerID(JNIEnv *env, jclass cls, jlong ptr) {
    return ((RemoteLayer *) (intptr_t) ptr)->id;
}

JNIEXPORT void JNICALL
Java_sun_plugin2_main_client_CFRetainedResource_nativeCFRelease(JNIEnv *env, jclass cls, jlong ptr) {
    free((void *) (intptr_t) ptr);
}

JNIEXPORT void JNICALL
Java_sun_plugin2_main_client_PluginEmbeddedFrame_nativeSetBounds(JNIEnv *env, jobject frame,
                                                                 jlong layerPtr, jint width, jint height) {
}

JNIEXPORT void JNICALL
Java_sun_plugin2_main_client_ProcessUI_nativeInflateDockIcon(JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL
Java_sun_plugin2_main_client_ProcessUI_nativeDeflateDockIcon(JNIEnv *env, jclass cls) {
}

/* The NSEvent modifier masks as X modifier state: Command is the Meta or Super key. */
JNIEXPORT jboolean JNICALL
Java_sun_plugin2_main_client_MacOSXKeyHandler_nativeIsKeyDown(JNIEnv *env, jclass cls, jlong mask) {
    unsigned int wanted = ((mask & 0x010000) ? LockMask : 0)
                        | ((mask & 0x020000) ? ShiftMask : 0)
                        | ((mask & 0x040000) ? ControlMask : 0)
                        | ((mask & 0x080000) ? Mod1Mask : 0)
                        | ((mask & 0x100000) ? Mod1Mask | Mod4Mask : 0);
    Window root, child;
    int rootX, rootY, x, y;
    unsigned int state = 0;
    pthread_mutex_lock(&displayLock);
    if (display == NULL) {
        display = XOpenDisplay(NULL);
    }
    if (display != NULL) {
        XQueryPointer(display, DefaultRootWindow(display), &root, &child, &rootX, &rootY, &x, &y, &state);
    }
    pthread_mutex_unlock(&displayLock);
    return (state & wanted) != 0 ? JNI_TRUE : JNI_FALSE;
}
