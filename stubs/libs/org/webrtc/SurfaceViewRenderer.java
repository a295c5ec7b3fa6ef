// Stand-in for the WebRTC library (org.webrtc), which no package registry serves: only what the VoIP SDK calls.
// A plain SurfaceView that keeps its settings; no frames are drawn.
package org.webrtc;

import android.content.Context;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView implements VideoRenderer.Callbacks {

    private EglBase.Context sharedContext = null;
    private RendererCommon.RendererEvents rendererEvents = null;
    private RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;
    private boolean mirror = false;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        if (this.sharedContext != null)
            throw new IllegalStateException("Already initialized");
        this.sharedContext = sharedContext;
        this.rendererEvents = rendererEvents;
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        this.scalingType = scalingType;
        requestLayout();
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public void release() {
        sharedContext = null;
        rendererEvents = null;
    }
}
