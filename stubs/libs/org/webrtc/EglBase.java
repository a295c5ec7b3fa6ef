// Stand-in for the WebRTC library (org.webrtc), which no package registry serves: only what the VoIP SDK calls.
// No EGL context is made: an EglBase is a handle that knows whether it was released.
package org.webrtc;

public class EglBase {

    /** The shared rendering context that renderers are initialised with. */
    public interface Context {
    }

    private final Context context = new Context() {
    };
    private boolean released = false;

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        if (released)
            throw new IllegalStateException("EglBase released");
        return context;
    }

    public void release() {
        released = true;
    }
}
