// Stand-in for the WebRTC library (org.webrtc), which no package registry serves: only what the VoIP SDK calls.
package org.webrtc;

public class RendererCommon {

    /** Callbacks a renderer gives about the frames it draws. */
    public interface RendererEvents {
    }

    /** How a frame fills the view. */
    public enum ScalingType {
        SCALE_ASPECT_FILL
    }
}
