/*
 * The application class: it publishes itself as a static singleton and, in onCreate, runs a fixed
 * sequence of start-up steps. These steps set up crash reporting, check for app updates, refresh
 * data or log in, initialise the Facebook and Firebase SDKs, count app opens, start sync and
 * background work, and register the process lifecycle observer. A network observer starts the
 * background service whenever connectivity returns while no session is connected and a PIN is
 * stored. Static helpers derive a client code and an upgrade status from stored credentials and
 * preferences.
 */
package com.zalvino.nobelapp;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.android.volley.Response;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.FirebaseApp;
import com.zalvino.nobelapp.connectivity.NetworkLiveData;
import com.zalvino.nobelapp.account.sync.AccountSyncer;
import com.zalvino.nobelapp.activities.AppUpdateActivity;
import com.zalvino.nobelapp.background.WearDeviceCheckTask;
import com.zalvino.nobelapp.financial.managers.CredentialStore;
import com.zalvino.nobelapp.managers.ApiRequests;
import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.managers.NobelAppService;
import com.zalvino.nobelapp.managers.OfflineRequestManager;
import com.zalvino.nobelapp.managers.SessionManager;
import com.zalvino.nobelapp.pojos.AppUpdateObj;
import com.zalvino.nobelapp.util.AppState;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.util.DebugLog;
import com.zalvino.nobelapp.util.PermissionHelper;
import com.zalvino.nobelapp.util.PersistentPrefs;
import com.zalvino.nobelapp.util.PrefsUtil;
import com.zalvino.nobelapp.util.PreferenceManager2;
import com.zalvino.nobelapp.volley.request.ApiResponse;

import androidx.multidex.MultiDexApplication;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

public class NobelAppApplication extends MultiDexApplication {
	
	/**
	 * Assigned in onCreate before initialize runs; getInstance returns null until then.
	 */
	private static NobelAppApplication instance;
	private final AppLifecycleObserver lifecycleObserver;
	
	static {
		// Enables vector drawables loaded from resources only on API levels below 21.
		if (Build.VERSION.SDK_INT < 21) AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}
	
	public NobelAppApplication() {
		// The observer is built in the constructor, so its Handler is bound to the thread that
		// creates the application.
		lifecycleObserver = new AppLifecycleObserver();
	}
	
	private void incrementAppOpenCount() {
		// A missing key reads as 0, so the first launch stores 1; a stored 4 becomes 5.
		int previousOpenCount = PrefsUtil.getIntPref(getInstance(), "com.zalvino.nobelapp.pref_all_time_app_open", 0);
		previousOpenCount++;
		PrefsUtil.putIntPref(getInstance(), "com.zalvino.nobelapp.pref_all_time_app_open", previousOpenCount);
	}
	
	private void registerAppUpdateListener() {
		// On a successful response the update check's result goes to showAppUpdate.
		Response.Listener<ApiResponse> listener = response -> showAppUpdate(response);
		ApiRequests.getInstance().checkForAppUpdate(instance, listener);
	}
	
	private void startBackgroundTask() {
		WearDeviceCheckTask registrationTask = new WearDeviceCheckTask();
		registrationTask.start();
	}
	
	private void checkSessionState() {
		SessionManager sessionManager = SessionManager.getInstance();
		boolean tokenAlive = sessionManager.isTokenAlive();
		CredentialStore credentialStore = CredentialStore.getInstance();
		TextUtils.isEmpty(credentialStore.getToken());
		boolean loginListener = SessionManager.getInstance().isLoginInProgress();
		boolean isNetworkConnected = AppState.isNetworkConnected();
		boolean hasNoPin = CredentialStore.getInstance().isPinMissing();
		// Both branches need network and no login already in progress. A live token refreshes
		// data; an expired token triggers a login, but only when a PIN is stored.
		if (tokenAlive && !loginListener && isNetworkConnected) {
			ApiRequests.getInstance().refreshData(instance, true);
		} else if (!tokenAlive && !loginListener && isNetworkConnected && !hasNoPin) {
			sessionManager.login();
		}
	}
	
	/**
	 * Returns 400 when the stored username passes the email check, and 401 otherwise.
	 */
	public static int getClientCode() {
		if (AppUtils.isValidEmail(CredentialStore.getInstance().getUsername())) {
			return 400;
		} else {
			return 401;
		}
	}
	
	public static NobelAppApplication getInstance() {
		return instance;
	}
	public static int getUpgradeStatus() {
		boolean isPhoneValidated = AccountSyncer.isPhoneNumberValidated();
		
		// A missing preference counts as upgraded, which makes the result 20043.
		boolean isUpgraded = PreferenceManager2.getInstance().getBooleanWithDefault("PREF_IS_UPGRADED", true);
		// check if there is any history
		boolean hasTransactions = AccountSyncer.hasMoneyTransactions();
		// Trace: upgraded gives 20043. Not upgraded, phone not validated and no transactions gives
		// 20041. Not validated with transactions gives 20042. Validated but not upgraded keeps -1.
		int state = -1;
		
		//if user is validated, no upgrade needed
		if(isUpgraded) {
			state =  20043;
		} else if(!isPhoneValidated && !hasTransactions){
			state =  20041;
		} else if((!isPhoneValidated)) {
			state =  20042;
		}
		return state;
	}
	
	private void initialize() {
		// Crash reporting is set up first, so it is active during every later step.
		initCrashReporting();
		registerAppUpdateListener();
		checkSessionState();
		initFacebook();
		incrementAppOpenCount();
		SessionManager.getInstance().prepareCredentials();
		initFirebase();
		OfflineRequestManager.getInstance().startSync();
		startBackgroundTask();
		syncPendingData();
		syncContactsIfPermitted();
		// Registers the observer on the process-wide lifecycle, so it gets ON_PAUSE and ON_RESUME
		// for the whole app, not per activity.
		ProcessLifecycleOwner.get().getLifecycle().addObserver(lifecycleObserver);
		
		// Start the service once the network becomes available
		NetworkLiveData.create().observe(ProcessLifecycleOwner.get(), network -> {
			// Null or disconnected network updates are ignored.
			if (network != null && network.isConnected()) {
				boolean hasNoPin = CredentialStore.getInstance().isPinMissing();
				if (!SessionManager.getInstance().isNcConnected()
						&& !SessionManager.getInstance().isTalkLoggedIn()
						&& !hasNoPin) {
					NobelAppService.start();
				}
			}
		});
	}
	
	private void initCrashReporting() {
		Fabric fabric = new Fabric.Builder(instance)
				.kits(new Crashlytics(), new CrashlyticsNdk())
				.build();
		Fabric.with(fabric);
		
		// Crashlytics user fields are set only when the stored values are non-empty.
		String osId = PersistentPrefs.getInstance().getOsId();
		if (!TextUtils.isEmpty(osId)) {
			Crashlytics.setUserIdentifier(osId);
		}
		
		String username = CredentialStore.getInstance().getUsername();
		if (!TextUtils.isEmpty(username)) {
			Crashlytics.setUserName(username);
		}
	}
	
	private void initFacebook() {
		com.facebook.FacebookSdk.sdkInitialize(instance);
		AppEventsLogger.activateApp(instance);
	}
	
	private void showAppUpdate(ApiResponse response) {
		// Anything other than a list, including null data, is logged and ignored.
		if(!(response.getData() instanceof ArrayList)) {
			DebugLog.log("checkAppUpdate mandatory screen EMPTY");
			return;
		}
		ArrayList<AppUpdateObj> params = (ArrayList<AppUpdateObj>) response.getData();
		Intent intent = AppUpdateActivity.createIntent(params);
		// The activity is started from the application context rather than an activity, which is
		// why FLAG_ACTIVITY_NEW_TASK is needed.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	private void syncContactsIfPermitted() {
		if (PermissionHelper.isGranted(Manifest.permission.WRITE_CONTACTS) && !CredentialStore.getInstance().isPinMissing()) {
			NobelAppManager.getInstance().getAccountManager().syncContacts();
		}
	}

	private void syncPendingData() {
		if (SessionManager.getInstance().isLoggedIn()) {
			
			// Chat data is reloaded only for a logged-in user whose country list is still empty.
			if(NobelAppManager.getInstance().getChatManager().getCountries().isEmpty()) {
				NobelAppManager.getInstance().getChatManager().reloadData();
			}
		}

	}
	
	private void initFirebase() {
		FirebaseApp.initializeApp(instance);
	}
	
	public AppLifecycleObserver getLifecycleObserver() {
		return lifecycleObserver;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		initialize();
	}
	
	@Override
	public void onTerminate() {
		// Removes the contact observer and stops the background service before the superclass
		// teardown.
		NobelAppManager.getInstance().unregisterContactObserver();
		NobelAppService.stop();
		super.onTerminate();
	}
}
