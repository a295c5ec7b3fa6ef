/*
 * Replays requests that were stored in the local database while they could not be sent, and
 * deletes each stored row once its request succeeds. startSync starts a background pass only when
 * no pass is running. The pass counts its stored items in pendingCount, and success or error
 * callbacks increment completedCount until the two match, which marks the manager idle again. Two
 * kinds of rows are replayed: serialized Volley requests, which are re-queued as they are, and
 * parameter maps, which are rebuilt into API calls according to request_type. saveRequest and
 * saveRequestParams serialize a request or a map to JSON and hand it to the database cache.
 */
package com.zalvino.nobelapp.managers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.database.DatabaseController;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.util.DebugLog;
import com.zalvino.nobelapp.util.PermissionHelper;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.RequestJsonAdapter;
import com.zalvino.nobelapp.volley.RequestQueueProvider;
import com.zalvino.nobelapp.volley.request.ApiResponse;
import com.zalvino.nobelapp.volley.request.BinaryRequest;
import com.zalvino.nobelapp.volley.request.JsonRequest;

import androidx.core.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class OfflineRequestManager {
	/**
	 * Number of items the current pass expects to finish; it is written only by
	 * sendPendingRequests.
	 */
	private int pendingCount;
	private static OfflineRequestManager instance;
	// a failed request also counts as finished
	private ApiErrorHandler completionListener = new ApiErrorHandler() {
		@Override
		public void onErrorHandled(ApiError error, boolean forceLogout) {
			// The cached row is not deleted on error, so it stays stored for the next startSync.
			onRequestFinished();
		}
	};
	/**
	 * True when no pass is running. startSync sets it false; onRequestFinished or an empty pass
	 * sets it back to true.
	 */
	private AtomicBoolean idle = new AtomicBoolean(true);
	/**
	 * Counts finished items of the current pass. It is atomic because callbacks can run on a
	 * different thread from the pass that set pendingCount.
	 */
	private AtomicInteger completedCount = new AtomicInteger(0);

	private OfflineRequestManager() {
	}

	private void onRequestFinished() {
		completedCount.incrementAndGet();
		// Example: with three items pending, the third callback raises completedCount to 3, equal
		// to pendingCount. The counter then resets to 0, and the next startSync may run.
		if (pendingCount == completedCount.get()) {
			completedCount.set(0);
			idle.set(true);
		}
	}

	public static OfflineRequestManager getInstance() {
		if (instance == null) {
			synchronized (OfflineRequestManager.class) {
				if (instance == null)
					instance = new OfflineRequestManager();
			}
		}
		return instance;
	}

	private void deleteRowAndFinish(DatabaseController db, String rowId, ApiResponse response) {
		// The response itself is not examined; reaching this listener is enough to drop the cached
		// row.
		db.deleteCachedWsRequest(rowId);
		onRequestFinished();
	}

	private void sendPendingRequests() {

		DatabaseController db = NobelAppManager.getInstance().getAccountRepository().getDatabase();
		// Reset before either source is read, since both sources add to it.
		pendingCount = 0;
		List<Pair<String, BinaryRequest>> jsonStrings = db.getCachedRequests(completionListener);
		if (jsonStrings != null && jsonStrings.size() > 0) {
			pendingCount += jsonStrings.size();
			for (Pair<String, BinaryRequest> interval : jsonStrings) {
				JsonRequest<ApiResponse> request = interval.second;
				final String rowId = interval.first;
				// Each request gets a success listener bound to its own row id, so the matching
				// row is deleted when that request succeeds.
				if (request != null) {
					request.setListener(response -> deleteRowAndFinish(db, rowId, response));
					RequestQueueProvider.getRequestQueue().add(request);
				}
			}
		}

		// Parameter rows are counted, then dispatched one by one. A dispatched row finishes
		// through its on…Sent handler or through completionListener.
		ArrayList<HashMap<String, String>> requestParams = db.getCachedWsRequests();
		if (requestParams != null) {
			pendingCount += requestParams.size();
			for (HashMap<String, String> params : requestParams) {
				dispatchRequest(params);
			}
		}

		// With nothing stored, no callback would ever arrive, so idle is restored here.
		if (pendingCount == 0) idle.set(true);
	}

	private void onRateCallSent(HashMap params, ApiResponse response) {
		// The four rate, referral, SMS and ratings handlers work the same way: they delete the row
		// named by row_id and count the item finished, without inspecting the response.
		String rowId = (String) params.get("row_id");
		DatabaseController db = NobelAppManager.getInstance().getAccountRepository().getDatabase();
		db.deleteCachedWsRequest(rowId);
		onRequestFinished();
	}

	private void onReferralSent(HashMap params, ApiResponse response) {
		String rowId = (String) params.get("row_id");
		DatabaseController db = NobelAppManager.getInstance().getAccountRepository().getDatabase();
		db.deleteCachedWsRequest(rowId);
		onRequestFinished();
	}

	private void onSmsSent(HashMap params, ApiResponse response) {
		String rowId = (String) params.get("row_id");
		DatabaseController db = NobelAppManager.getInstance().getAccountRepository().getDatabase();
		db.deleteCachedWsRequest(rowId);
		onRequestFinished();
	}

	private void onUserRatingsSent(HashMap params, ApiResponse response) {
		String rowId = (String) params.get("row_id");
		DatabaseController db = NobelAppManager.getInstance().getAccountRepository().getDatabase();
		db.deleteCachedWsRequest(rowId);
		onRequestFinished();
	}

	private void onBugReportSent(boolean hasWifi, HashMap params, File toDelete, ApiResponse response) {
		// hasWifi is captured at dispatch and is true on the only path that sends. So the row and
		// its zip file are removed, and the item is counted either way.
		if (hasWifi) {
			String rowId = (String) params.get("row_id");
			DatabaseController db = NobelAppManager.getInstance().getAccountRepository().getDatabase();
			db.deleteCachedWsRequest(rowId);
			// The zip is deleted only after a successful send, so a failed upload can attach it
			// again on a later pass.
			if (toDelete.exists()) toDelete.delete();
		}
		onRequestFinished();
	}

	private void dispatchRequest(final HashMap<String, String> reqMap) {
		String type = reqMap.get("request_type");
		if (AppUtils.isBlank(type)) return;
		if (type.equalsIgnoreCase("rateCall")) {
			String callNumber = reqMap.get("destination");
			// duration and date must hold decimal numbers; Long.parseLong throws
			// NumberFormatException for a missing or non-numeric value.
			long callDuration = Long.parseLong(reqMap.get("duration"));
			long callDate = Long.parseLong(reqMap.get("date"));
			String feedback = reqMap.get("comment");
			String pin = reqMap.get("pin");
			String code = reqMap.get("type");
			String rating = reqMap.get("category");

			// The stored map is captured by the success lambda so that its row_id can be deleted
			// later.
			ApiRequests.getInstance().logCall(callNumber, feedback, code, rating, pin,
					callDuration, callDate,
					response -> onRateCallSent(reqMap, response),
					completionListener);
		} else if (type.equalsIgnoreCase("referal")) {

			String email = reqMap.get("email");
			String senderEmail = reqMap.get("sender");
			String senderName = reqMap.get("name");
			String message = reqMap.get("company");
			// Stored keys map to sendInvitation in argument order: email, name, sender, company.
			ApiRequests.getInstance().sendInvitation(NobelAppApplication.getInstance(),
					email, senderName, senderEmail, message,
					response -> onReferralSent(reqMap, response),
					completionListener);
		} else if (type.equalsIgnoreCase("sms")) {
			String to = reqMap.get("to_unformatted");
			String message = reqMap.get("message");
			ApiRequests.getInstance().sendSms(NobelAppApplication.getInstance(), to,
					message,
					response -> onSmsSent(reqMap, response),
					completionListener);
		} else if (type.equalsIgnoreCase("userRatings")) {
			String message = reqMap.get("message");
			String model = reqMap.get("Device Model");
			String os = reqMap.get("Device OS");
			String version = reqMap.get("Version Current");
			String root = reqMap.get("Has Root");
			// The connection type is read at send time, while the device fields are copied as
			// stored.
			String netType = AppUtils.getNetworkType();


			HashMap<String, String> data = new HashMap<>();
			data.put("Device Model", model);
			data.put("Device OS", os);
			data.put("Version Current", version);
			data.put("Has Root", root);
			data.put("Internet Connection Type", netType);

			// Sent as type "F" with no attachment.
			ApiRequests.getInstance().sendSupportRequest("F", message, data, null,
					response -> onUserRatingsSent(reqMap, response),
					completionListener);
		} else if (type.equalsIgnoreCase("bugReport")) {

			// bug reports carry a zip attachment and are only sent over wifi
			ConnectivityManager connManager = (ConnectivityManager) NobelAppApplication.getInstance()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// True only when a wifi network is present and connected.
			boolean hasWifi = (mWifi != null && mWifi.isConnected());

			if (hasWifi) {
				String message = reqMap.get("message");
				String model = reqMap.get("Device Model");
				String os = reqMap.get("Device OS");
				String version = reqMap.get("Version Current");
				String root = reqMap.get("Has Root");
				String netType = AppUtils.getNetworkType();
				String lang = reqMap.get("Device Language");
				String locale = reqMap.get("User Locale");
				String timeZone = reqMap.get("User Time Zone");
				String ssid = reqMap.get("Device WiFi SSID");
				String spaceExt = reqMap.get("Total Space External");
				String spaceInt = reqMap.get("Total Space Internal");
				String freeExt = reqMap.get("Free Space External");
				String freeInt = reqMap.get("Free Space Internal");
				String installed = reqMap.get("Version First Installed");
				String previousInstalled = reqMap.get("Version Previous Installed");
				String contacts = reqMap.get("Number of Contacts");
				String zipId = reqMap.get("Log id");

				HashMap<String, String> data = new HashMap<>();
				data.put("Device Model", model);
				data.put("Device OS", os);
				data.put("Version Current", version);
				data.put("Has Root", root);
				data.put("Internet Connection Type", netType);
				// Permissions are dumped at send time rather than taken from the stored map.
				data.put("Permissions", PermissionHelper.dumpPermissions());
				data.put("Device Language", lang);
				data.put("User Locale", locale);
				data.put("User Time Zone", timeZone);
				data.put("Device WiFi SSID", ssid);
				data.put("Total Space External", spaceExt);
				data.put("Total Space Internal", spaceInt);
				data.put("Free Space External", freeExt);
				data.put("Free Space Internal", freeInt);
				data.put("Version First Installed", installed);
				data.put("Version Previous Installed", previousInstalled);
				data.put("Number of Contacts", contacts);
				data.put("Log id", zipId);
				// The attachment is expected at the app files directory as "<Log id>.zip"; its
				// content is Base64-encoded into the request.
				String zipLocation = NobelAppApplication.getInstance().getFilesDir()
						.getAbsolutePath() + "/" +
						zipId + ".zip";
				File toDelete = new File(zipLocation);
				DebugLog.log("prepare for sending bug report: " + zipLocation);
				String base64Zip = AppUtils.fileToBase64(toDelete);
				// Sent as type "B" with the encoded zip attached.
				ApiRequests.getInstance().sendSupportRequest("B", message, data, base64Zip,
						response -> onBugReportSent(hasWifi, reqMap, toDelete, response),
						completionListener);
			} else {
				DebugLog.log("prepare for sending bug report: DOESN'T have wifi");
				// Without wifi the item counts as finished but its row is kept, so a later pass on
				// wifi can send it.
				onRequestFinished();
			}
		}
	}

	public void startSync() {
		// Testing and clearing idle under the lock lets only one of several concurrent callers
		// start a pass.
		synchronized (this) {
			if (idle.get()) {
				idle.set(false);
				(new Thread(() -> {
					// The pass runs off the calling thread because it reads the database and
					// builds requests.
					sendPendingRequests();
				})).start();
			}
		}
	}

	public void saveRequest(Request request) {
		GsonBuilder gsonBld = new GsonBuilder();
		// The hierarchy adapter applies RequestJsonAdapter to JsonRequest and all its subclasses,
		// so typed requests serialize through it.
		gsonBld.registerTypeHierarchyAdapter(JsonRequest.class, new RequestJsonAdapter());
		Gson gson = gsonBld.create();
		String jsonString = gson.toJson(request);
		DatabaseController db = NobelAppManager.getInstance().getAccountRepository().getDatabase();
		db.saveRequestToCache(jsonString);
	}

	public void saveRequestParams(HashMap<String, String> params) {
		Gson gson = new Gson();
		// The map becomes a flat JSON object of its string keys and values.
		String json = gson.toJson(params);
		DatabaseController db = NobelAppManager.getInstance().getAccountRepository().getDatabase();
		db.saveRequestToCache(json);
	}

}
