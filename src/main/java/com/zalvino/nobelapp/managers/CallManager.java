/*
 * Tracks the app's VoIP calls in a map keyed by call instance id and drives an outgoing call from
 * number entry to the SIP dial. A call starts at startCallFromActivity or startCallFromFragment,
 * which resolve the country; routeCallByNetwork then shows a dialog or goes on to
 * placeCallWithAudioPermission, and placeCall validates the number, opens CallActivity and dials
 * through placeSipCall at once or after login. addCall makes the first call current and starts
 * watching the device's own call state, so the app call is held or hung up when the phone rings or
 * goes off-hook and restored when it is idle again. endCall records duration stats, tears down
 * audio and the activity, stops listening and opens the call-ended screen.
 */
package com.zalvino.nobelapp.managers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.activities.CallActivity;
import com.zalvino.nobelapp.activities.CallEndedActivity;
import com.zalvino.nobelapp.activities.DialpadActivity;
import com.zalvino.nobelapp.financial.fragments.BaseCallFragment;
import com.zalvino.nobelapp.util.AppState;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.util.BroadcastUtil;
import com.zalvino.nobelapp.util.DebugLog;
import com.zalvino.nobelapp.util.PermissionHelper;
import com.zalvino.nobelapp.util.PhoneNumbers;
import com.zalvino.nobelapp.util.PrefsUtil;
import com.zalvino.nobelapp.util.UiHelper;
import com.zalvino.nobelapp.pojos.Contact;
import com.zalvino.nobelapp.pojos.CountryObject;
import com.zalvino.nobelapp.pojos.views.CallModel;
import com.zalvino.nobelapp.pojos.ws.Call;
import com.zalvino.nobelapp.views.dialogs.BaseDialogFragment;
import com.zalvino.nobelapp.views.dialogs.CallSettingsDialog;
import com.zalvino.nobelapp.views.dialogs.InvalidNumberWarningDialog;
import com.zalvino.nobelapp.views.dialogs.SimpleDialog;
import com.velvevel.talk.api.IJid;
import com.velvevel.talk.api.IMediaEngine;
import com.velvevel.talk.api.IWoowTalk;

import java.util.Date;
import java.util.HashMap;

/**
 * Keeps track of the active calls and starts outgoing calls.
 */
public class CallManager {
    /**
     * Static so that the static startCallForNumber can set it; endCall passes it, with
     * currentNumber, to the call-ended screen, and nothing here clears it when a call ends.
     */
    private static Contact currentContact;
    /**
     * Written by startCallForNumber and setCurrentNumber before the number is validated, so it can
     * hold a number that never reached placeCall.
     */
    private static String currentNumber;

    /**
     * Only one of phoneListener and telephonyCallback is non-null, chosen by SDK level in the
     * constructor; start and stop listening pick the same one by the same version test.
     */
    private PhoneStateListener phoneListener;
    private CallStateCallback telephonyCallback;
    /**
     * Id of the call made current; set only by addCall for the first call and not reset by
     * endCall, so getCurrentCall returns null once that call is removed from the map.
     */
    private String currentCallId;
    /**
     * Created lazily by getCallModel and set back to null by endCall, so the next call gets a
     * fresh model.
     */
    private CallModel callModel;
    /**
     * While non-null, the telephony listeners send notification-update broadcasts and endCall
     * finishes this activity with RESULT_OK.
     */
    private CallActivity callActivity;
    private HashMap<String, Call> callsById;
    /**
     * Prevents registering the telephony listener twice; it stays false when the READ_PHONE_STATE
     * check fails, so a later addCall can try again.
     */
    private boolean isListening = false;

    /** Sets up the call state listener matching the running Android version. */
    CallManager() {
        // Listener for devices below Android S, using PhoneStateListener. On IDLE it gives media
        // focus back to the current app call, takes it off hold and re-applies its speaker choice;
        // on OFFHOOK or RINGING it holds an answered, media-connected call and moves audio off the
        // speaker, and hangs up any other app call.
        phoneListener = Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                ? new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                Call currentCall = NobelAppManager.getInstance().getProductManager().getCurrentCall();
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        if (currentCall != null && currentCall.getCallModel() != null) {
                            IWoowTalk talk = NobelAppManager.getInstance().getTalk();
                            if (talk != null) {
                                IMediaEngine mediaEngine = talk.GetMediaEngine();
                                if (currentCall.getCallInstance() != null) {
                                    mediaEngine.SetFocus(currentCall.getCallInstance());
                                    // Only a call that was held is resumed, and the notification
                                    // refresh is sent only while CallActivity is attached.
                                    if (currentCall.getCallModel().isOnHold()) {
                                        currentCall.getCallModel().setOnHold(false, true);
                                        if(callActivity != null) {
                                            BroadcastUtil.sendLocalBroadcast(new Intent("ACTION_UPDATE_NOTIFICATION"));
                                        }
                                    }
                                    mediaEngine.SetAudioDevice(AppUtils.getAudioDeviceType(
                                            mediaEngine.GetAvailableAudioDevices(),
                                            currentCall.getCallModel().isSpeaker()));
                                }
                            }
                        }
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                    case TelephonyManager.CALL_STATE_RINGING:
                        if (currentCall != null) {
                            // A call that is not both answered and media-connected, such as one
                            // still ringing out, is ended instead of held.
                            if (currentCall.getCallModel().isCallAnswered() && currentCall.getCallModel().isMediaConnected()) {
                                IWoowTalk talk = NobelAppManager.getInstance().getTalk();
                                if (talk != null) {
                                    currentCall.getCallModel().setOnHold(true, true);
                                    if(callActivity != null) {
                                        BroadcastUtil.sendLocalBroadcast(new Intent("ACTION_UPDATE_NOTIFICATION"));
                                    }
                                    IMediaEngine mediaEngine = talk.GetMediaEngine();
                                    // Null focus takes the engine off the held call; false asks
                                    // getAudioDeviceType for a non-speaker device.
                                    mediaEngine.SetFocus(null);
                                    mediaEngine.SetAudioDevice(AppUtils.getAudioDeviceType(mediaEngine.GetAvailableAudioDevices(), false));
                                }
                            } else {
                                currentCall.hangUp();
                            }
                        }
                }
            }
        }
                : null;
        // Same handling as the pre-S listener through the TelephonyCallback API used from Android
        // S; it is registered with the main executor, so it runs on the main thread.
        telephonyCallback = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? new CallStateCallback() {
            @Override
            public void onCallStateChanged(int state) {
                Call currentCall = NobelAppManager.getInstance().getProductManager().getCurrentCall();
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        if (currentCall != null && currentCall.getCallModel() != null) {
                            IWoowTalk talk = NobelAppManager.getInstance().getTalk();
                            if (talk != null) {
                                IMediaEngine mediaEngine = talk.GetMediaEngine();
                                if (currentCall.getCallInstance() != null) {
                                    mediaEngine.SetFocus(currentCall.getCallInstance());
                                    if (currentCall.getCallModel().isOnHold()) {
                                        currentCall.getCallModel().setOnHold(false, true);
                                        if(callActivity != null) {
                                            BroadcastUtil.sendLocalBroadcast(new Intent("ACTION_UPDATE_NOTIFICATION"));
                                        }
                                    }
                                    mediaEngine.SetAudioDevice(AppUtils.getAudioDeviceType(
                                            mediaEngine.GetAvailableAudioDevices(),
                                            currentCall.getCallModel().isSpeaker()));
                                }
                            }
                        }
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                    case TelephonyManager.CALL_STATE_RINGING:
                        if (currentCall != null) {
                            if (currentCall.getCallModel().isCallAnswered() && currentCall.getCallModel().isMediaConnected()) {
                                IWoowTalk talk = NobelAppManager.getInstance().getTalk();
                                if (talk != null) {
                                    currentCall.getCallModel().setOnHold(true, true);
                                    if(callActivity != null) {
                                        BroadcastUtil.sendLocalBroadcast(new Intent("ACTION_UPDATE_NOTIFICATION"));
                                    }
                                    IMediaEngine mediaEngine = talk.GetMediaEngine();
                                    mediaEngine.SetFocus(null);
                                    mediaEngine.SetAudioDevice(AppUtils.getAudioDeviceType(mediaEngine.GetAvailableAudioDevices(), false));
                                }
                            } else {
                                currentCall.hangUp();
                            }
                        }
                }
            }
        }
                : null;
        callsById = new HashMap<>();
    }

    /**
     * Add a {@link Call} to the current list of active calls.
     *
     * @param call The {@link Call} object to add.
     */
    void addCall(Call call) {
        // Keyed by instance id, so adding a call whose id is already present replaces it without
        // raising the count.
        callsById.put(call.getCallInstanceId(), call);
        AudioManager audioManager = (AudioManager) NobelAppApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        // With no AudioManager the call is still stored but is not made current and CallActivity
        // is not re-attached.
        if (audioManager == null) {
            return;
        }
        // Only the first call becomes current and starts listening, and only when the device is
        // not itself in a call or ringing; e.g. with one call present, a second addCall makes the
        // count 2 and leaves currentCallId unchanged.
        if (getCallCount() == 1) {
            if (audioManager.getMode() != AudioManager.MODE_IN_CALL && audioManager.getMode() != AudioManager.MODE_RINGTONE){
                currentCallId = call.getCallInstanceId();
                startPhoneStateListening();
            }
        }
        if (callActivity != null) {
            callActivity.attachCallSession();
        }
    }

    /**
     * Clear the list of calls.
     */
    void clearCalls() {
        if (callsById != null) {
            callsById.clear();
        }
    }

    /**
     * Check whether there are {@link Call}s in the list.
     *
     * @return {@code true} if the list of calls is empty. {@code false} otherwise.
     */
    public boolean hasNoCalls() {
        if (callsById != null) {
            return callsById.isEmpty();
        }
        return true;
    }

    /**
     * Return the number of active {@link Call}s.
     *
     * @return The number of active calls.
     */
    public int getCallCount() {
        return callsById != null ? callsById.size() : 0;
    }

    /**
     * Return the current {@link Call}, if there is one.
     *
     * @return The current {@link Call} or {@code null} if there is none.
     */
    public Call getCurrentCall() {
        Call call = null;
        // Null when no call was made current or when that id has since been removed from the map.
        if (currentCallId != null) {
            call = callsById.get(currentCallId);
        }
        return call;
    }

    public String getCurrentNumber() {
        return currentNumber;
    }

    public CallModel getCallModel() {
        // Created once under a lock on CallManager.class; because endCall resets it to null, the
        // next access after a call builds a new model.
        if (callModel == null) {
            synchronized (CallManager.class) {
                if (callModel == null) {
                    callModel = CallModel.getNewCallModel();
                }
            }
        }
        return callModel;
    }

    public void placeSipCall(String phoneNumber) {
        IWoowTalk talk = NobelAppManager.getInstance().getTalk();
        // Does nothing when the number is null or the talk SDK instance is not set.
        if (phoneNumber != null && talk != null) {
            // The number is reduced to digits with one leading plus and used as the user part of
            // the SIP address.
            phoneNumber = "+" + PhoneNumbers.digitsOnly(phoneNumber);
            String address = phoneNumber + "@voip.example";
            IJid to = talk.GetFactory().CreateIJid();
            to.SetJidStr(address);
            talk.GetMediaEngine().PlaceCall(to, false);
            // The JID is released right after PlaceCall, so it lives only for this method.
            to.Release();
        }
    }

    public void setCallActivity(CallActivity callActivity) {
        this.callActivity = callActivity;
    }

    void endCall(String uniqueId) {
        // An unknown id skips the teardown block but still removes the id, stops sounds and opens
        // the call-ended screen with duration 0.
        Call endedCall = callsById.get(uniqueId);
        long callDuration = 0;

        if (endedCall != null) {
            endedCall.getCallModel().setEndCallTime(new Date().getTime());
            // Duration is computed only when a start time was recorded; otherwise it stays 0.
            if (endedCall.getCallModel().getStartCallTime() > 0) {
                callDuration = endedCall.getCallModel().getEndCallTime() - endedCall.getCallModel().getStartCallTime();
                // Integer division gives whole seconds: 9,999 ms gives 9 and is not counted,
                // 10,000 ms gives 10 and increments the counter; the first counted call also sets
                // the first-call flag.
                if (callDuration / 1000 >= 10) {
                    int allTimeCallsWithMoreThan6Min = PrefsUtil.getIntPref(NobelAppApplication.getInstance(), "com.zalvino.nobelapp.pref_all_time_calls_with_more_than_6_min_count", 0);
                    if (allTimeCallsWithMoreThan6Min == 0) {
                        PrefsUtil.putBooleanPref(NobelAppApplication.getInstance(), "com.zalvino.nobelapp.pref_first_call_with_more_than_6_min", true);
                    }
                    PrefsUtil.putIntPref(NobelAppApplication.getInstance(), "com.zalvino.nobelapp.pref_all_time_calls_with_more_than_6_min_count", allTimeCallsWithMoreThan6Min + 1);
                }
            }
            AudioManager audioManager = (AudioManager) NobelAppApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
            if (audioManager == null) {
                // Returning here skips removing the call from the map, the trailing sound cleanup
                // and the call-ended screen.
                return;
            }
            // turn the speaker off unless the device is in a call or ringing
            if (audioManager.getMode() != AudioManager.MODE_IN_CALL && audioManager.getMode() != AudioManager.MODE_RINGTONE) {
                endedCall.setSpeaker(false, false);
            }
            endedCall.clear();

            // Removing then resending message 2323 makes the balance sync run once, 1 second after
            // the last of several quickly ended calls.
            handler.removeMessages(2323);
            handler.sendEmptyMessageDelayed(2323, 1000);

            NobelAppManager.getInstance().getMediaManager().stopCallSound();
            NobelAppManager.getInstance().getMediaManager().stopEndCallSound();
            NobelAppManager.getInstance().getMediaManager().release();

            endedCall.setCallDestroyed(true);

            // Listening stops for every ended call that was found, even if another call is still
            // in the map.
            stopPhoneStateListening();

            // Finishing and detaching the activity also stops the listeners from sending
            // notification-update broadcasts.
            if (callActivity != null) {
                Intent intent = new Intent();
                callActivity.setResult(Activity.RESULT_OK, intent);
                callActivity.finish();
                setCallActivity(null);
            }
            callModel = null;
        }

        callsById.remove(uniqueId);
        NobelAppManager.getInstance().getMediaManager().stopCallSound();
        NobelAppManager.getInstance().getMediaManager().stopEndCallSound();
        NobelAppManager.getInstance().getMediaManager().release();

        // Uses the static number and contact stored when the call was started, not values read
        // from the ended call.
        Intent callEndedIntent = CallEndedActivity.createIntent(callDuration, currentContact, currentNumber);
        NobelAppApplication.getInstance().startActivity(callEndedIntent);
    }

    /**
     * Static nested class, so the handler holds no reference to CallManager; it ignores msg.what
     * and on any message flags the balance for update and requests a product sync.
     */
    private static class BalanceHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PrefsUtil.putBooleanPref(NobelAppApplication.getInstance(), "pref_update_ballance", true);
            ApiRequests.getInstance().syncNobelProduct();
        }
    }

    /**
     * The no-argument Handler constructor binds it to the looper of the thread that constructs
     * CallManager.
     */
    private final Handler handler = new BalanceHandler();

    /**
     * Started for a result with request code 771; CLEAR_TOP reuses an existing CallActivity in the
     * task and clears the activities above it.
     */
    public void openCallActivity(FragmentActivity context, String number) {
        Intent intent = CallActivity.createIntent(context, number);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivityForResult(intent, 771);
    }

    /**
     * From Android S registration requires READ_PHONE_STATE and runs callbacks on the main
     * executor; earlier versions register with no permission check here.
     */
    private void startPhoneStateListening() {
        if (!isListening) {
            TelephonyManager telephonyManager = (TelephonyManager) NobelAppApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ContextCompat.checkSelfPermission(NobelAppApplication.getInstance(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    telephonyManager.registerTelephonyCallback(NobelAppApplication.getInstance().getMainExecutor(), telephonyCallback);
                    isListening = true;
                }
            } else {
                telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
                isListening = true;
            }
        }
    }

    /**
     * Unregisters even if nothing was registered; isListening is reset only when a
     * TelephonyManager is available.
     */
    private void stopPhoneStateListening() {
        TelephonyManager telephonyManager = (TelephonyManager) NobelAppApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                telephonyManager.unregisterTelephonyCallback(telephonyCallback);
            } else {
                telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
            }
            isListening = false;
        }
    }

    /**
     * registerTelephonyCallback takes a TelephonyCallback that also implements CallStateListener
     * to get call-state updates; this abstract type joins both so a single anonymous class can be
     * created.
     */
    private abstract static class CallStateCallback extends TelephonyCallback implements TelephonyCallback.CallStateListener {
    }

    /**
     * Route a call to the right number based on the state of the wifi connection and settings.
     *
     * @param activity      The current activity.
     * @param fragment      The current fragment, when this call is started from a fragment.
     * @param number        The number to call.
     * @param isoCode       The ISO country code of the country where the number is located.
     */
    private void routeCallByNetwork(FragmentActivity activity, BaseCallFragment
            fragment, String number, String isoCode) {
        // With no ConnectivityManager it returns silently, so neither a call nor a dialog follows.
        ConnectivityManager connManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager == null) {
            return;
        }

        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mWUSB = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        boolean mobileDataUsageReminderShown = PrefsUtil.getBooleanPref(NobelAppApplication.getInstance(), "PREF_MOBILE_DATA_USAGE_REMINDER", false);
        boolean isAccessNumberEnabled = PrefsUtil.getBooleanPref(NobelAppApplication.getInstance(), "access_number_bool", false);
        boolean is3gAllowed = PrefsUtil.getBooleanPref(NobelAppApplication.getInstance(), "mobile_data_bool", true);

        boolean hasWifi = (mWifi != null && mWifi.isConnected());
        // Mobile data only counts when the mobile_data_bool setting allows it, which defaults to
        // true.
        boolean has3g = (mWUSB != null && mWUSB.isConnected() && is3gAllowed);

        DebugLog.log("hasWifi: " + hasWifi + " | has_3g: " + has3g + " | is3gAllowed: " + is3gAllowed + " | isAccessNumberEnabled: " + isAccessNumberEnabled);

        // Decision order: no usable connection leads to the access-number or no-internet dialog;
        // mobile data with access number enabled leads to call options; mobile data before the
        // reminder is shown leads to the mobile data dialog; everything else goes to the audio
        // permission step. E.g. Wi-Fi connected with mobile data off gives hasWifi true and has3g
        // false and goes straight to placeCallWithAudioPermission.
        if (!hasWifi && !has3g) { // user has no Internet connection
            if (isAccessNumberEnabled) {
                UiHelper.showAccessNumberDialog(activity, fragment, number, 58);
            } else if (!activity.isFinishing()) { // don't show dialog when activity is finishing
                BaseDialogFragment.Builder dialogBuilder = new CallSettingsDialog.CallSettingsDialogBuilder();
                dialogBuilder.setTitleRes(R.string.dialog_no_internet_title);
                dialogBuilder.setMessageRes(R.string.no_internet_message);
                dialogBuilder.setPositiveButtonRes(R.string.gen_ok);
                dialogBuilder.setNegativeButtonRes(R.string.settings_activity_call_settings);
                dialogBuilder.showDialog(activity, fragment);
            }
            return;
        }

        if (has3g && isAccessNumberEnabled) { // user has a 3g connection and access number enabled
            // The request code is 30 when started from a fragment and 31 when started from an
            // activity.
            UiHelper.showCallOptionsDialog(activity, fragment, number, isoCode, fragment != null ? 30 : 31);
            return;
        }

        // Wi-Fi is not checked here, so with both Wi-Fi and allowed mobile data the mobile data
        // dialog still shows until the reminder pref is set.
        if (has3g && !mobileDataUsageReminderShown) { // user has a 3g connection and access number disabled
            UiHelper.showMobileDataDialog(activity, fragment, number, isoCode);
        } else {
            placeCallWithAudioPermission(activity, fragment, number, isoCode);
        }
    }

    /**
     * Start a call with country code checks.
     *
     * @param activity The current activity.
     * @param fragment The current fragment, if any.
     * @param number   The phone number to call.
     */
    private static void startCallForNumber(FragmentActivity activity, BaseCallFragment fragment, String number) {
        // Does nothing for a null or finishing activity.
        if (activity != null && !activity.isFinishing()) {
            currentNumber = number;
            currentContact = NobelAppManager
                    .getInstance()
                    .getAccountManager()
                    .findContactByPhone(number);
            CountryObject countryObject = NobelAppManager
                    .getInstance()
                    .getAccountRepository()
                    .getDatabase()
                    .getCountryByPhoneNo(number);

            String isoCode = countryObject != null ? countryObject.getIsoCode() : null;
            // An empty number, or one whose country is not found, stops here: on the dialpad a
            // dialog explains it, elsewhere the dialpad opens with the number in the
            // country_isocode extra.
            if (TextUtils.isEmpty(number) || isoCode == null) { // issue with country code
                if (activity instanceof DialpadActivity) {
                    BaseDialogFragment.Builder builder = new SimpleDialog.Builder();
                    builder.setMessage(activity.getString(R.string.call_invalid_country_code));
                    builder.setPositiveButtonRes(R.string.gen_ok);
                    builder.showDialog(activity, fragment);
                } else {
                    Intent intent = DialpadActivity.createIntent(activity);
                    intent.putExtra("country_isocode", number);
                    activity.startActivity(intent);
                }
                return;
            }
            // countryObject is non-null here, because a null one gives a null isoCode and returns
            // above.
            PrefsUtil.putStringPref(activity, "saved_previous_prefix", countryObject.getPrefix());
            // Called through the manager singleton because this method is static.
            NobelAppManager
                    .getInstance()
                    .getProductManager()
                    .routeCallByNetwork(activity, fragment, number, isoCode);
        }
    }

    public static void startCallFromActivity(FragmentActivity activity, String number) {
        startCallForNumber(activity, null, number);
    }

    public static void startCallFromFragment(BaseCallFragment fragment, String number) {
        // getActivity() is null for a detached fragment, and then startCallForNumber does nothing.
        startCallForNumber(fragment.getActivity(), fragment, number);
    }

    /**
     * Checks run in order and the first failure ends it: no network shows the access-number dialog
     * with code 57 even for an empty number; an empty number fails silently; an existing app call,
     * or a device call or ringtone, shows the already-in-call toast; a missing AudioManager fails
     * silently.
     */
    private static boolean canStartCall(FragmentActivity activity, Fragment fragment, String number) {
        if (!AppState.isNetworkConnected()) {
            UiHelper.showAccessNumberDialog(activity, fragment, number, 57);
            return false;
        }

        if (TextUtils.isEmpty(number)) {
            return false;
        }

        if (!NobelAppManager.getInstance().getProductManager().hasNoCalls()) {
            UiHelper.showToast(activity, R.string.general_already_in_call, Toast.LENGTH_LONG);
            return false;
        }

        // condition to only start a new call when not in incoming or outgoing call
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

        if (audioManager == null) {
            return false;
        }
        if (audioManager.getMode() == AudioManager.MODE_IN_CALL || audioManager.getMode() == AudioManager.MODE_RINGTONE) {
            UiHelper.showToast(activity, R.string.general_already_in_call, Toast.LENGTH_LONG);
            return false;
        }

        return true;
    }

    /**
     * The number must start with a plus. A number valid for isoCode, or one already saved as
     * invalid, fills the call model, opens CallActivity and dials at once if connected, otherwise
     * after the next login through a login listener. Other plus numbers show the invalid-number
     * warning with request code 52, and numbers without a plus show the invalid-country dialog.
     */
    public void placeCall(FragmentActivity activity, BaseCallFragment fragment, String number, String isoCode) {

        if (!canStartCall(activity, fragment, number)) {
            return;
        }

        // phone number has international code
        if (number.startsWith("+")) {
            if (PhoneNumbers.isValidNumberForRegion(number, isoCode)) {
                // if we have a valid number, try to place a call immediately
                getCallModel().setPhoneNumber(number);
                getCallModel().setContact(NobelAppManager.getInstance().getAccountManager().findContactByPhone(number));

                // CallActivity opens before dialing, so it shows even while the dial waits for
                // login.
                openCallActivity(activity, number);
                if (SessionManager.getInstance().isNcConnected()) {
                    placeSipCall(number);
                } else {
                    // The dial is deferred to the service's login callback; resumePlaceCall then
                    // clears the listener and dials.
                    NobelAppService.setLoginListener(() -> resumePlaceCall(number));
                }
            } else if (!activity.isFinishing()) {
                if (NobelAppManager.getInstance().getAccountRepository().getDatabase().isInvalidNoAlreadySaved(number)) {
                    getCallModel().setPhoneNumber(number);
                    getCallModel().setContact(NobelAppManager.getInstance().getAccountManager().findContactByPhone(number));

                    openCallActivity(activity, number);
                    if (SessionManager.getInstance().isNcConnected()) {
                        placeSipCall(number);
                    } else {
                        NobelAppService.setLoginListener(() -> resumePlaceCallAlt(number));
                    }
                } else {
                    // if we have an invalid number, let user decide whether to place the call anyway
                    InvalidNumberWarningDialog.Builder builder = new InvalidNumberWarningDialog.Builder();
                    builder.setPhoneNumber(number);
                    builder.setTitleRes(R.string.warning);
                    builder.setMessageRes(R.string.call_possible_invalid_number);
                    builder.setPositiveButtonRes(R.string.dialpad_call_anyway);
                    builder.setNegativeButtonRes(R.string.cancel);
                    builder.setRequestCode(52);
                    builder.showDialog(activity, fragment);
                }
            }
        } else if (!activity.isFinishing()) {
            BaseDialogFragment.Builder builder = new SimpleDialog.Builder();
            builder.setMessage(NobelAppApplication.getInstance().getString(R.string.call_invalid_country_code));
            builder.setPositiveButtonRes(R.string.gen_ok);
            builder.showDialog(activity, fragment);
        }
    }

    /**
     * Clears the login listener before dialing, so it is not kept for later logins.
     */
    private void resumePlaceCall(String phoneNumber) {
        NobelAppService.setLoginListener(null);
        placeSipCall(phoneNumber);
    }

    /**
     * Same steps as resumePlaceCall; used for numbers already saved as invalid.
     */
    private void resumePlaceCallAlt(String phoneNumber) {
        NobelAppService.setLoginListener(null);
        placeSipCall(phoneNumber);
    }

    /**
     * With CALL_PHONE granted the call goes out over the access number; otherwise the permission
     * is requested from the fragment when one is given, else from the activity, and nothing is
     * dialed in this call.
     */
    public void callWithPhonePermission(FragmentActivity activity, BaseCallFragment fragment, String phoneNumber, String isoCode) {
        if (PermissionHelper.isGranted(Manifest.permission.CALL_PHONE)) {
            UiHelper.callWithAccessNumber(activity, phoneNumber, isoCode);
        } else if (fragment != null) {
            PermissionHelper.requestPermission(fragment, Manifest.permission.CALL_PHONE);
        } else {
            PermissionHelper.requestPermission(activity, Manifest.permission.CALL_PHONE);
        }
    }

    /**
     * RECORD_AUDIO gates placeCall in the same way; without it only the permission request is made
     * and placeCall is not reached from here.
     */
    public void placeCallWithAudioPermission(FragmentActivity activity, BaseCallFragment fragment, String number, String isoCode) {
        if (PermissionHelper.isGranted(Manifest.permission.RECORD_AUDIO)) {
            placeCall(activity, fragment, number, isoCode);
        } else if (fragment != null) {
            PermissionHelper.requestPermission(fragment, Manifest.permission.RECORD_AUDIO);
        } else {
            PermissionHelper.requestPermission(activity, Manifest.permission.RECORD_AUDIO);
        }
    }

    /** Remembers the number being called (the call ended screen shows it). */
    public void setCurrentNumber(String number) {
        // Shares the static field with startCallForNumber, so whichever writes last is what the
        // call-ended screen shows.
        currentNumber = number;
    }
}
