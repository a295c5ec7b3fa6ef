/*
 * Manages one local preview surface. StartPreviewRenderer builds a SurfaceViewRenderer on the EGL
 * context, wraps it in a VideoRenderer and hands that renderer's native handle to the caller's
 * StartCallback. StopPreviewRenderer lets a StopCallback detach the renderer and then tears
 * everything down. previewRender also serves as the started flag, so start and stop must
 * alternate.
 */
package com.velvevel.talk.api.impl;

import android.content.Context;
import android.view.SurfaceView;

import com.velvevel.talk.api.utils.WoowLogger;

import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoRenderer;

public class VideoRenderImpl {

	public interface StartCallback {
		public boolean SetPreviewRenderer(long native_surface_render);
	}

	public interface StopCallback {
		public boolean CleanPreviewRenderer();
	}

	private SurfaceViewRenderer previewRender = null;
	private VideoRenderer videorenderer = null;

	/**
	 * These settings persist across previews. Both are applied when a preview starts, and mirror
	 * also takes effect on a running preview.
	 */
	private boolean mirror = false;
	private boolean overlay = false;

	private final RefCountedEglContext eglBase;

	public VideoRenderImpl() {
		eglBase = new RefCountedEglContext();
	}

	public VideoRenderImpl(RefCountedEglContext eglBase) {
		this.eglBase = eglBase;
	}

	private void CleanupRenderer() {
		videorenderer = null;
		if(previewRender != null) {
			previewRender.release();
		}

		previewRender = null;
		eglBase.Release();
	}

	public SurfaceView StartPreviewRenderer(Context context, StartCallback callback) {
		if (previewRender != null) {
			return null;
		}

		previewRender = new SurfaceViewRenderer(context);
		previewRender.init(eglBase.GetInstance().getEglBaseContext(), null);

		previewRender.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);

		// Overlay is read only at start, so setOverlay changes the next preview, not the one
		// already running.
		if(overlay) {
			previewRender.setZOrderMediaOverlay(true);
		}

		previewRender.setMirror(mirror);

		// Add the renderer to JNI
		videorenderer = new VideoRenderer(previewRender);
		if (!callback.SetPreviewRenderer(videorenderer.getNative())) {
			WoowLogger.Log(4, "StartPreviewRenderer failed in JNI code");
			CleanupRenderer();
			return null;
		}

		return previewRender;
	}

	public boolean StopPreviewRenderer(StopCallback callback) {
		if (previewRender == null) {
			return false;
		}

		// The callback's result is ignored. The callback runs first, so the native side is cleared
		// before CleanupRenderer releases the renderer it was given.
		callback.CleanPreviewRenderer();

		// Cleanup the renderer
		CleanupRenderer();

		return true;
	}

	public void setMirror(boolean state){
		mirror = state;
		if(previewRender != null) {
			previewRender.setMirror(mirror);
		}
	}

	public void setOverlay(boolean state){
		overlay = state;
	}
}
