package com.velvevel.talk.api.impl;

import android.content.Context;
import android.view.SurfaceView;

import com.velvevel.talk.api.ICallInstance;
import com.velvevel.talk.api.ICallSession;
import com.velvevel.talk.api.IDevice;
import com.velvevel.talk.api.IJid;
import com.velvevel.talk.api.IMediaEngine;
import com.velvevel.talk.api.audio.DeviceManager;
import com.velvevel.talk.api.datatypes.HANGUP_REASON;
import com.velvevel.talk.api.datatypes.REJECT_REASON;
import com.velvevel.talk.api.jni.ICallInstanceNative;
import com.velvevel.talk.api.listeners.ICallInstanceListener;
import com.velvevel.talk.api.listeners.ICaptureDeviceChangeListener;
import com.velvevel.talk.api.utils.TypeCast;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Java wrapper for one native call. Most ICallInstance methods forward to ICallInstanceNative with
 * the native pointer, while the Signal methods relay native events to registered listeners and
 * keep Java-side state in step. That state is the map of CallSessionImpl objects keyed by session
 * id, the last local frame size and the call-initialized flag. The constructor attaches this
 * object to the native call and builds a local VideoRenderImpl on the shared EGL context. The
 * class also listens for capture device changes to keep the preview mirror matching the camera.
 */
public class CallInstanceImpl extends BaseImpl implements ICallInstance, ICaptureDeviceChangeListener {

	/**
	 * Set to true by SignalOnCallInitiate and never cleared in this class.
	 */
	private boolean is_call_initialized = false;
	/**
	 * Updated by SignalOnLocalFrameSizeChanged and reset to 0 when StopLocalRenderer's stop step
	 * reports success.
	 */
	private int last_local_width = 0, last_local_height = 0;
	
	/**
	 * Shared by the local renderer and every CallSessionImpl this instance creates.
	 */
	private final RefCountedEglContext eglContext;
	private final DeviceManager devicemanager;
	/** Holds the sessions keyed by session Id. **/
	private final HashMap<String, ICallSession> sessions_map;
	private final ArrayList<ICallInstanceListener> listenersArray;
	private final Context context;
	private final VideoRenderImpl local_render;
	
	/**
	 * @param pThis			The pointer to the native side. 
	 * @param devicemanager Java device manager. 
	 */
	public CallInstanceImpl(long pThis, DeviceManager devicemanager, RefCountedEglContext eglContext, Context context, boolean isfront) {
		// Passing false keeps BaseImpl from releasing the native call, so NativeRelease below is
		// not reached from it.
		super(pThis, false);
		this.eglContext = eglContext;
		this.devicemanager = devicemanager;
		sessions_map = new HashMap<String, ICallSession>();
		listenersArray = new ArrayList<ICallInstanceListener>();
		this.context = context;
		ICallInstanceNative.AttachJavaObject(this.pThis, this);
		
		local_render = new VideoRenderImpl(eglContext);
		// The mirror starts from isfront and later follows OnDeviceChanged.
		local_render.setMirror(isfront);
		local_render.setOverlay(true);
	}
	
	@Override
	public boolean Accept(boolean with_video) { 
		// The device manager's VoIP session is started before the native accept and stays started
		// whatever the native call returns.
		this.devicemanager.StartVoipSession();
		return ICallInstanceNative.Accept(pThis, with_video); 
	}

	@Override
	public void AddListener(ICallInstanceListener listener) {
		listenersArray.add(listener);
	}

	@Override
	public boolean AddParticipant(IJid jid, String displayname) {
		return ICallInstanceNative.AddParticipant(pThis, TypeCast.ToNative(jid), displayname);
	}

	public void DisposeInternals() {
		// Only the local preview is stopped, and sessions in sessions_map are left for
		// SignalOnRemoveSession to dispose.
		this.StopLocalRenderer();
	}
	
	@Override
	public String GetBindingId() {
		return ICallInstanceNative.GetBindingId(pThis);
	}

	@Override
	public String GetCallReplacedId() {
		return ICallInstanceNative.GetCallReplacedId(pThis);
	}

	@Override
	public IJid GetConferenceJid() { return JidImpl.CreateInstance(ICallInstanceNative.GetConferenceJid(pThis)); }

	@Override
	public String GetId() { return ICallInstanceNative.GetId(pThis); }
	
	@Override
	public int GetLastLocalFrameHeight() { return last_local_height; }
	
	@Override
	public int GetLastLocalFrameWidth() { return last_local_width; }

	/**
	 * Returns the live map, not a copy, so changes made by callers alter this instance's session
	 * tracking.
	 */
	@Override
	public HashMap<String, ICallSession> GetSessions() { return sessions_map; }  

	@Override
	public void Hangup() {
		// Ends the call with HANGUP_SUCCESS as the reason.
		this.Hangup(HANGUP_REASON.HANGUP_SUCCESS);
	}

	@Override
	public boolean HasConferenceCallSupport() {
		return ICallInstanceNative.HasConferenceCallSupport(pThis);
	}

	@Override
	public boolean IsCallInitalized() { return is_call_initialized; }
	
	@Override
	public boolean IsFocusCall() { return ICallInstanceNative.IsFocusCall(pThis); }
	
	@Override
	public boolean IsIncomingCall() { return ICallInstanceNative.IsIncomingCall(pThis); }

	@Override
	public boolean IsMuted() { return ICallInstanceNative.IsMuted(pThis); }

	@Override
	public boolean IsRecordingPlayout() { return ICallInstanceNative.IsRecordingPlayout(pThis); }

	@Override
	public boolean IsVideoMuted() { return ICallInstanceNative.IsVideoMuted(pThis); }

	@Override
	protected void NativeRelease(long pThis) { throw new UnsupportedOperationException("Not supported yet."); }
	
	@Override
	public void OnDeviceChanged(IMediaEngine me, IDevice device) {
		// Keeps the preview mirrored exactly when the new capture device is a front camera.
		this.local_render.setMirror(device.IsFrontCamera());
	}
	
	@Override
	public boolean PressDTMF(int dtmf) {
		return ICallInstanceNative.PressDTMF(pThis, dtmf);
	}
	
	@Override
	public boolean Reject(REJECT_REASON reason) {
		return ICallInstanceNative.Reject(pThis, reason.getValue());
	}
	
	@Override
	public void RemoveListener(ICallInstanceListener listener) {
		listenersArray.remove(listener);
	}
	
	@Override
	public void SetMute(boolean value) {
		ICallInstanceNative.SetMute(pThis, value);
	}
	
	@Override
	public void SetMuteVideo(boolean value) {
		ICallInstanceNative.SetMuteVideo(pThis, value);
	}
	
	@Override
	public boolean ShouldAutoAnswer() { return ICallInstanceNative.ShouldAutoAnswer(pThis); } 
	
	@Override
	public boolean ShouldAutoAnswerWithVideo() { return ICallInstanceNative.ShouldAutoAnswerWithVideo(pThis); }
	
	protected void SignalOnAddSession(long pSession) {
		// The session is keyed by its own GetId, and a repeated id replaces the earlier entry
		// without disposing it.
		ICallSession session = new CallSessionImpl(pSession, eglContext, context);
		sessions_map.put(session.GetId(), session);
		for (ICallInstanceListener listener : listenersArray) {
			listener.OnAddSession(session);
		}
	}

	protected void SignalOnCallConferenceJidUpdate(long pJid) {
		IJid jid = JidImpl.CreateInstance(pJid);
		for (ICallInstanceListener listener : listenersArray) {
			listener.OnCallConferenceJidUpdate(this, jid);
		}
	}

	protected void SignalOnCallInitiate(boolean video) {
		// Set before notifying, so IsCallInitalized already returns true inside OnCallInitiate.
		is_call_initialized = true;
		for (ICallInstanceListener listener : listenersArray) {
			listener.OnCallInitiate(this, video);
		}
	}

	protected void SignalOnLocalFrameSizeChanged(int width, int height) {
		// Stored before listeners run, so GetLastLocalFrameWidth and GetLastLocalFrameHeight
		// already report the new size inside the callbacks.
		last_local_width = width;
		last_local_height = height;
		for (ICallInstanceListener listener : listenersArray) {
			listener.OnLocalFrameSizeChanged(this, width, height);
		}
	}

	protected void SignalOnLocalVideoMuteChanged() {
		for (ICallInstanceListener listener : listenersArray) {
			listener.OnLocalVideoMuteChanged(this);
		}
	}

	protected void SignalOnNewSessionArrived(String sessionId) {
		// An id not present in the map gives listeners a null session.
		ICallSession session = sessions_map.get(sessionId);
		for (ICallInstanceListener listener : listenersArray) {
			listener.OnNewSessionArrived(this, session);
		}
	}

	protected void SignalOnRemoveSession(String sessionId) {
		// Listeners see the session before it is disposed and dropped from the map. The id must be
		// present, because a missing entry leaves session null and DisposeInternals then throws
		// NullPointerException.
		CallSessionImpl session = (CallSessionImpl) sessions_map.get(sessionId);
		for (ICallInstanceListener listener : listenersArray) {
			listener.OnRemoveSession(session);
		}
		session.DisposeInternals();
		sessions_map.remove(sessionId);
	}

	protected void SignalOnSessionHangup(String sessionId, int reason) {
		ICallSession session = sessions_map.get(sessionId);
		HANGUP_REASON reasong = HANGUP_REASON.get(reason);
		for (ICallInstanceListener listener : listenersArray) {
			listener.OnSessionHangup(this, session, reasong);
		}
	}
	
	@Override
	public SurfaceView StartLocalRenderer() {
		// The callback passes the window handle it receives to the native call as its local
		// renderer window, and the SurfaceView from StartPreviewRenderer is returned.
		return this.local_render.StartPreviewRenderer(this.context, new VideoRenderImpl.StartCallback() {			
			@Override
			public boolean SetPreviewRenderer(long window) {
				return ICallInstanceNative.SetLocalRendererWindow(pThis, window);
			}
		});
	}
	
	@Override
	public boolean StartRecordingPlayout(String outpath) {
		return ICallInstanceNative.StartRecordingPlayout(pThis, outpath);
	}
	
	@Override
	public boolean StopLocalRenderer() { 
		// The frame size is zeroed only when StopPreviewRenderer returns true, and the callback it
		// receives clears the native local renderer window.
		if (this.local_render.StopPreviewRenderer(new VideoRenderImpl.StopCallback() {
			@Override
			public boolean CleanPreviewRenderer() {
				return ICallInstanceNative.CleanupLocalRendererWindow(pThis);
			}
		})) {
			this.last_local_width = 0;
			this.last_local_height = 0;			
		}
		return false; 
	}

	@Override
	public boolean StopRecordingPlayout() {
		return ICallInstanceNative.StopRecordingPlayout(pThis);
	}

	@Override
	public boolean UpdateConferenceJid(IJid pJid) {
		return ICallInstanceNative.UpdateConferenceJid(pThis, TypeCast.ToNative(pJid));
	}

	@Override
	public void Hangup(HANGUP_REASON reason) {
		// The reason crosses to native code as its integer value, so it must not be null.
		ICallInstanceNative.Hangup(pThis, reason.getValue());		
	}
}
