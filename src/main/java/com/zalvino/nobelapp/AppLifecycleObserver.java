/*
 * Tracks whether the app process is in the foreground and, on each return to it, may start the
 * background service. ON_PAUSE starts the session's login timer and cancels any pending check.
 * ON_RESUME cancels that timer and, when no session is connected, no login is running and a PIN is
 * stored, posts checkBackground 300 ms later. That check starts the service only if the first
 * running process still reports foreground importance.
 */
package com.zalvino.nobelapp;

import android.app.ActivityManager;
import android.os.Handler;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.zalvino.nobelapp.financial.managers.CredentialStore;
import com.zalvino.nobelapp.managers.NobelAppService;
import com.zalvino.nobelapp.managers.SessionManager;

import java.util.List;

public class AppLifecycleObserver implements LifecycleObserver {
	
	/**
	 * Set on resume and cleared on pause only when a PIN is stored; while true, further resumes do
	 * nothing.
	 */
	private boolean inForeground;
	private Handler handler;
	private Runnable backgroundCheck;
	
	public AppLifecycleObserver() {
		// The Handler is bound to the looper of the thread that builds this observer, and
		// backgroundCheck runs on that thread.
		handler = new Handler();
		backgroundCheck = this::checkBackground;
		inForeground = false;
	}
	
	@OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
	void onMoveToBackground() {
		boolean hasNoPin = CredentialStore.getInstance().isPinMissing();
		// When no PIN is stored, nothing is reset here, so inForeground stays true and the next
		// resume is skipped.
		if (!hasNoPin) {
			inForeground = false;
			// Drops a check still waiting from the last resume, so the service is not started
			// after the app has gone to the background.
			handler.removeCallbacks(backgroundCheck);
			SessionManager.getInstance().startLoginTimer();
		}
	}
	
	@OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
	void onMoveToForeground() {
		if(!inForeground) {
			inForeground = true;
			SessionManager.getInstance().cancelLoginTimer();
			boolean loginListener = SessionManager.getInstance().isLoginInProgress();
			boolean hasNoPin = CredentialStore.getInstance().isPinMissing();
			if (!SessionManager.getInstance().isNcConnected() && !SessionManager.getInstance().isTalkLoggedIn()
				&& !loginListener && !hasNoPin) {
				// The 300 ms delay means importance is read after the resume callback has
				// finished, not during it.
				handler.postDelayed(backgroundCheck, 300);
			}
		}
	}
	
	public boolean isInForeground() {
		return inForeground;
	}
	
	private void checkBackground() {
		if (isAppForeground()) {
			NobelAppService.start();
		}
	}
	
	// Reads the importance of the first running process; -1 when it cannot be determined.
	private boolean isAppForeground() {
		ActivityManager activityManager = ContextCompat.getSystemService(NobelAppApplication.getInstance(), ActivityManager.class);
		int importance = -1;
		List<ActivityManager.RunningAppProcessInfo> processes = activityManager != null ? activityManager.getRunningAppProcesses() : null;
		if (processes != null && !processes.isEmpty()) {
			importance = processes.get(0).importance;
		}
		// Any other importance, including the fallback -1, counts as not in the foreground.
		return importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
	}
}
