// Stand-in for the WebRTC library (org.webrtc), which no package registry serves: only what the VoIP SDK calls.
// A plain SurfaceView; no frames are drawn, so scaling and mirroring change nothing.
package org.webrtc;

import android.content.Context;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView implements VideoRenderer.Callbacks {

    private EglBase.Context sharedContext = null;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        // A null context lets init run again here, unlike WebRTC, which throws.
        if (this.sharedContext != null)
            throw new IllegalStateException("Already initialized");
        this.sharedContext = sharedContext;
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
    }

    public void setMirror(boolean mirror) {
    }

    public void release() {
        sharedContext = null;
    }
}
