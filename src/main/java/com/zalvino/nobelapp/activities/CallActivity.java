/*
 * The in-call screen. It binds a shared CallModel, held by the product manager, to an inflated
 * CallLayout and routes speaker, mute, hang-up and keypad events to the model's Call. Each resume
 * may start the background service or log in again. After a login, the call is restarted with the
 * model's phone number if the product manager has a call. The proximity sensor blanks the screen
 * while something is near during a live call. On resume the call session is attached to this
 * activity once.
 */
package com.zalvino.nobelapp.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.managers.Analytics;
import com.zalvino.nobelapp.managers.CallManager;
import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.managers.NobelAppService;
import com.zalvino.nobelapp.managers.SessionManager;
import com.zalvino.nobelapp.financial.managers.CredentialStore;
import com.zalvino.nobelapp.util.AppState;
import com.zalvino.nobelapp.util.BroadcastUtil;
import com.zalvino.nobelapp.util.UiHelper;
import com.zalvino.nobelapp.pojos.views.CallModel;
import com.zalvino.nobelapp.pojos.ws.Call;
import com.zalvino.nobelapp.views.CallLayout;
import com.zalvino.nobelapp.views.DigitTextView;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.request.ApiResponse;

public class CallActivity extends BaseActivity {
	
	private CallLayout callLayout;
	private Handler uiHandler;
	private BroadcastReceiver hangupReceiver;
	private CallModel callModel;
	private SensorManager sensorManager;
	private Sensor proximitySensor;
	/**
	 * Lets the anonymous listeners below pass this activity where a Context or CallActivity is
	 * needed.
	 */
	private CallActivity self = this;
	/**
	 * Makes attachCallSession run its work at most once per activity instance.
	 */
	private boolean sessionAttached = false;
	
	public CallActivity() {
		// Every message, whatever its contents, refreshes the call timer. The handler is bound to
		// the thread that constructs the activity.
		uiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				callLayout.updateTimer();
			}
		};
	}
	
	private CallLayout.CallViewListener layoutListener = new CallLayout.CallViewListener() {
		
		@Override
		public void onSpeakerToggled(boolean speakerOn) {
			// Speaker and mute toggles are ignored while the model has no Call.
			if (callModel.getCall() != null) {
				callModel.getCall().setSpeaker(speakerOn, true);
				if(speakerOn) {
					UiHelper.showToast(self, R.string.call_speaker_on, 0);
				} else {
					UiHelper.showToast(self, R.string.call_speaker_off, 0);
				}
			}
		}
		
		@Override
		public void onMuteToggled(boolean microphoneMuted) {
			if (callModel.getCall() != null) {
				// The layout reports a muted flag, while the call takes a microphone-on flag, so
				// the value is inverted.
				callModel.getCall().setMicOn(!microphoneMuted);
				if(microphoneMuted) {
					UiHelper.showToast(self, R.string.call_microphone_off, 0);
				} else {
					UiHelper.showToast(self, R.string.call_microphone_on, 0);
				}
			}
		}
		
		@Override
		public void onEndCall() {
			// If there is no model or the other side has hung up, the login listener is cleared
			// and the screen closes. Otherwise a live session is hung up, and a missing or
			// destroyed one simply closes the screen.
			if (callModel == null || callModel.isOtherSideHangUp()) {
				NobelAppService.setLoginListener(null);
				finish();
			} else {
				Call session = callModel.getCall();
				if (session == null || session.isCallDestroyed()) {
					finish();
				} else {
					session.hangUp();
				}
			}
		}
	};
	private DigitTextView.DigitClickedListener digitListener = new DigitTextView.DigitClickedListener() {
		
		@Override
		public void onDigitClicked(int id, String tag) {
			// An international prefix typed as "00" or "011" is shown as "+"
			String dtmfText = callModel.getDtmfText() + tag;
			// Example: with "0" already shown, pressing 0 gives "00", which becomes "+". With "01"
			// shown, pressing 1 gives "011", which also becomes "+". Any other text is kept as
			// typed.
			switch (dtmfText) {
				case "00":
				case "011":
					dtmfText = "+";
			}
			callModel.setDtmfText(dtmfText, true);
			
			// Send the tone for the pressed key
			if (callModel.getCall() != null) {
				// Maps the key to its position in "0123456789*#": digits give 0 to 9, "*" gives
				// 10, "#" gives 11, and any other character gives -1.
				callModel.getCall().pressDtmf("0123456789*#".indexOf(tag.charAt(0)));
			}
		}
	};
	private SensorEventListener proximityListener = new SensorEventListener() {
		
		@Override
		public void onSensorChanged(SensorEvent sensorEvent) {
			float distance = sensorEvent.values[0];
			Window window = getWindow();
			WindowManager.LayoutParams params = getWindow().getAttributes();
			ViewGroup view = (ViewGroup) window.getDecorView().findViewById(android.R.id.content);
			// The content background is set to black on every reading, so hiding the root view
			// leaves a black screen.
			view.setBackgroundColor(getResources().getColor(R.color.gen_black));
			View root = view.getChildAt(0);
			if (root != null) {
				// A reading above 4 or equal to the sensor's maximum range counts as far, and the
				// UI is shown. A near reading hides the UI only while the call is live; otherwise
				// the view is left as it is.
				if (distance > 4.0f || (distance == proximitySensor.getMaximumRange())) {
					params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
					root.setVisibility(View.VISIBLE);
				} else if (callModel.getCall() != null && !callModel.getCall().isCallDestroyed()) {
					params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
					root.setVisibility(View.INVISIBLE);
				}
				// Window attributes are written back only when the content root exists, after
				// either branch.
				window.setAttributes(params);
			}
		}
		
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
		}
	};

	private void refreshCallState() {
		SessionManager sessionManager = SessionManager.getInstance();
		boolean listener = SessionManager.getInstance().isLoginInProgress();
		boolean hasNoPin = CredentialStore.getInstance().isPinMissing();
		boolean isNetworkConnected = AppState.isNetworkConnected();
		boolean tokenAlive = sessionManager.isTokenAlive();

		// The service is started only with a live token, network, a stored PIN, no login in
		// progress, and no connected session.
		if (!sessionManager.isNcConnected() && !sessionManager.isTalkLoggedIn()
				&& !listener
				&& !hasNoPin
				&& isNetworkConnected
				&& tokenAlive) {
			NobelAppService.start();
		}

		// When the token has expired, a login runs instead, and a success continues in
		// onCallModelLoaded.
		if (!tokenAlive && !listener
				&& isNetworkConnected && !hasNoPin) {
			sessionManager.loginWithListener(self, response -> {
				onCallModelLoaded(response);
			}, new ApiErrorHandler(self) {
				
				@Override
				public void onErrorHandled(ApiErrorHandler.ApiError error, boolean errorHandled) {
				}
			});
		}
	}
	
	public static Intent createIntent(Context context, String phoneNumber) {
		Intent intent = new Intent(context, CallActivity.class);
		intent.putExtra("CONTACT_PHONE_NUMBER_KEY", phoneNumber);
		return intent;
	}
	
	private void onCallModelLoaded(ApiResponse response) {
		// The call is restarted only when the product manager reports at least one call; otherwise
		// the login response changes nothing here.
		int size = NobelAppManager.getInstance().getProductManager().getCallCount();
		if(size>0) {
			CallModel model = NobelAppManager.getInstance().getProductManager().getCallModel();
			CallManager.startCallFromActivity(self, model.getPhoneNumber());
		}
		
	}
	
	public Handler getUiHandler() {
		return uiHandler;
	}
	
	public void attachCallSession() {
		// Requires a model with a Call that is not destroyed; the Call then gets this activity and
		// checks for session updates.
		if (!sessionAttached && (callModel != null && callModel.getCall() != null && !callModel.getCall().isCallDestroyed())) {
			sessionAttached = true;
			callModel.getCall().setActivity(self);
			callModel.getCall().checkForSessionUpdates();
		}
	}
	
	protected CallLayout createCallLayout() {
		return (CallLayout) View.inflate(self, R.layout.activity_call, null);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a phone number extra the activity closes straight away and no model or layout is
		// set up.
		if (getIntent().getExtras() == null || !getIntent().getExtras().containsKey("CONTACT_PHONE_NUMBER_KEY")) {
			finish();
			return;
		}
		String phoneNumber = getIntent().getExtras().getString("CONTACT_PHONE_NUMBER_KEY");
		NobelAppManager.getInstance().getProductManager().setCallActivity(self);
		callModel = NobelAppManager.getInstance().getProductManager().getCallModel();
		// The model is shared through the product manager, so listeners left by an earlier screen
		// are removed before this layout is added.
		callModel.clearAllListeners();
		callModel.setPhoneNumber(phoneNumber, true);
		callLayout = createCallLayout();
		callLayout.setViewListener(layoutListener);
		callLayout.setDigitClickedListener(digitListener);
		callLayout.setCallModel(callModel);
		callModel.addListener(callLayout);
		setContentView(callLayout);
		Analytics.getInstance().logViewItemByResource(R.string.ganalytics_call_screen);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (hangupReceiver != null) {
			BroadcastUtil.unregisterReceiver(hangupReceiver);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (sensorManager != null) {
			// The sensor listener is dropped on pause and registered again in onResume, so it is
			// only active while the screen is visible.
			sensorManager.unregisterListener(proximityListener);
		}
		if (callLayout != null) {
			callLayout.stopRinging();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		refreshCallState();
		// The sensor manager and proximity sensor are fetched again on every resume.
		this.sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		if (sensorManager != null) {
			proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
			sensorManager.registerListener(proximityListener, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
		
		// Attaching comes after the state refresh and sensor setup; later resumes skip it once
		// sessionAttached is set.
		attachCallSession();
	}
	
}
