// Stand-in for the WebRTC library (org.webrtc), which no package registry serves: only what the VoIP SDK calls.
// The native wrapper is a handle, unique per renderer.
package org.webrtc;

import java.util.concurrent.atomic.AtomicLong;

public class VideoRenderer {

    /** What a renderer gives the native video pipeline. */
    public interface Callbacks {
    }

    private static final AtomicLong nextHandle = new AtomicLong(1);

    private final long nativeVideoRenderer;

    public VideoRenderer(Callbacks callbacks) {
        this.nativeVideoRenderer = nextHandle.getAndIncrement();
    }

    public long getNative() {
        return nativeVideoRenderer;
    }
}
