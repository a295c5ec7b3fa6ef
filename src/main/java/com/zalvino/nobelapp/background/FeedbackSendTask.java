/*
 * Sends a support message with device details to the server, or stores it through
 * OfflineRequestManager for later when it can't be sent now. Type B is compared case-insensitively
 * and gets extra fields and a log archive. The constructor reads network state and, for type B,
 * builds a zip of log files and Base64-encodes it when on Wi-Fi, so this file work happens on the
 * thread that builds the task, not in run. run then builds the parameter map and picks online or
 * offline delivery. A successful type B send deletes the zip.
 */
package com.zalvino.nobelapp.background;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;

import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.managers.ApiRequests;
import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.managers.OfflineRequestManager;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.util.DebugLog;
import com.zalvino.nobelapp.util.PermissionHelper;
import com.zalvino.nobelapp.util.StorageUtils;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.request.ApiResponse;
import com.velvevel.talk.api.IArchiver;
import com.velvevel.talk.api.IWoowTalk;
import com.velvevel.talk.api.WoowTalkFactory;

import java.io.File;
import java.util.HashMap;

public class FeedbackSendTask extends Thread {

    private String message = null;
    private String type = null;
    private String logId = null;
    /**
     * Snapshot of connectivity taken at construction time; run does not check it again.
     */
    private boolean isWifiConnected;
    private boolean isMobileConnected;
    /**
     * Base64 of the zip, set only for type B on Wi-Fi. Otherwise it stays null and is passed as
     * null to the request.
     */
    private String encodedArchive = null;

    public FeedbackSendTask(String message, String type, String archivePath, String logId) {

        this.message = message;
        this.type = type;
        this.logId = logId;

        ConnectivityManager connectivityManager = (ConnectivityManager)
                NobelAppApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without the connectivity service both flags stay false and no archive is built, so run
        // takes the offline path.
        if (connectivityManager == null) {
            return;
        }
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        isWifiConnected = wifiInfo != null && wifiInfo.isConnected();
        isMobileConnected = mobileInfo != null && mobileInfo.isConnected();

        // Archiving must come after the flags are set, because it encodes the zip only when Wi-Fi
        // is connected.
        if ("B".equalsIgnoreCase(type)) {
            archiveLogs(archivePath);
        }
    }

    /**
     * Uses the manager's shared talk instance, or creates a temporary one and releases it at the
     * end. The entries of archivePath add their direct children to <filesDir>/<logId>.zip. An
     * entry with no listable children is added itself instead.
     */
    private void archiveLogs(String archivePath) {
        IWoowTalk talk = NobelAppManager.getInstance().getTalk();
        boolean created = false;
        if (talk == null) {
            // If creation throws, talk stays null and nothing is archived. created stays false, so
            // no release is tried.
            try {
                talk = WoowTalkFactory.GetNewInstance(NobelAppApplication.getInstance());
                created = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (talk != null) {
            DebugLog.log("archive path: " + archivePath);
            IArchiver archiver = talk.GetFactory().CreateIArchiver("");
            File[] archiveDirs = new File(archivePath).listFiles();
            if (archiveDirs != null) {
                DebugLog.log("archive dirs OK, len: " + archiveDirs.length);
                String archivePathComplete = NobelAppApplication.getInstance().getFilesDir().getAbsolutePath()
                        + "/" + logId + ".zip";
                for (File dir : archiveDirs) {
                    File[] files = dir.listFiles();
                    // listFiles returns null for a plain file, so a top-level plain file is added
                    // directly in the else branch, as is an empty directory.
                    if (files != null && files.length > 0) {
                        for (File file : files) {
                            archiver.AddRawFile(archivePathComplete, "ARCHIVE_PASSWORD", file.getAbsolutePath());
                        }
                    } else {
                        archiver.AddRawFile(archivePathComplete, "ARCHIVE_PASSWORD", dir.getAbsolutePath());
                    }
                }
                if (isWifiConnected) {
                    this.encodedArchive = AppUtils.fileToBase64(new File(archivePathComplete));
                }
                archiver.Release();
            } else {
                DebugLog.log("archive dirs === null");
            }
        }

        // Only a talk instance created here is released; the manager's shared one is left running.
        if (created) {
            try {
                talk.Release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Static, so the zip can be removed by logId without a task instance. The path must match the
     * one built in archiveLogs.
     */
    public static void deleteArchive(String logId) {
        String archivePathComplete = NobelAppApplication.getInstance().getFilesDir().getAbsolutePath()
                + "/" + logId + ".zip";
        File archiveFile = new File(archivePathComplete);
        if (archiveFile.exists()) {
            archiveFile.delete();
        }
    }

    /**
     * Only the success callback deletes the zip; on error the zip stays in place.
     */
    private void onSendResponse(ApiResponse response) {
        if ("B".equalsIgnoreCase(type)) {
            deleteArchive(logId);
        }
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // Concatenation turns a null message into the text null rather than failing.
        String msg = "" + message;
        String dev_model = AppUtils.getDeviceName();
        String android_version = AppUtils.getAndroidVersionName();
        String has_root = "" + AppUtils.isDeviceRooted();
        String network_type = AppUtils.getNetworkType();

        final HashMap<String, String> params = new HashMap<>();

        params.put("Device Model", dev_model);
        params.put("Device OS", android_version);
        params.put("Version Current", "4.5.10 (production)");
        params.put("Has Root", has_root);
        params.put("Internet Connection Type", network_type);

        // Type B adds storage, locale, version history, permissions, contact count and the log id
        // on top of the five base fields.
        if ("B".equalsIgnoreCase(type)) {
            String language = AppUtils.getLanguageCode();
            String locale = AppUtils.getLocaleName();
            String time_zone = AppUtils.getTimeZoneName();
            String wifi_ssid = AppUtils.getWifiSsid();
            String total_external_storage = StorageUtils.getTotalGb(true) + " Gb";
            String total_internal_storage = StorageUtils.getTotalGb(false) + " Gb";
            String available_external_storage = StorageUtils.getAvailableGb(true) + " Gb";
            String available_internal_storage = StorageUtils.getAvailableGb(false) + " Gb";
            String first_installed_version = AppUtils.getFirstInstalledVersion();
            String previous_installed_version = AppUtils.getPreviousVersion();
            String number_of_contacts = String.valueOf(NobelAppManager.getInstance().getAccountManager().getContactCount());

            params.put("Permissions", PermissionHelper.dumpPermissions());
            params.put("Device Language", language);
            params.put("User Locale", locale);
            params.put("User Time Zone", time_zone);
            params.put("Device WiFi SSID", wifi_ssid);
            params.put("Total Space External", total_external_storage);
            params.put("Total Space Internal", total_internal_storage);
            params.put("Free Space External", available_external_storage);
            params.put("Free Space Internal", available_internal_storage);
            params.put("Version First Installed", first_installed_version);
            params.put("Version Previous Installed", previous_installed_version);
            params.put("Number of Contacts", number_of_contacts);
            params.put("Log id", logId);
        }

        // Type B goes online only on Wi-Fi; other types go online on Wi-Fi or mobile data.
        // Example: type B with only mobile data skips the request and stores the parameters
        // offline.
        if (isWifiConnected && "B".equalsIgnoreCase(type)
                || (isWifiConnected || isMobileConnected) && !"B".equalsIgnoreCase(type)) {
            ApiRequests.getInstance().sendSupportRequest(type, msg, params, encodedArchive,
                    FeedbackSendTask.this::onSendResponse,
                    new ApiErrorHandler(){
                        @Override
                        public void onErrorHandled(ApiErrorHandler.ApiError apiError, boolean handled) {
                            // Mirrors the offline branch below, so a failed send is stored the
                            // same way as one never attempted. For type B the oldest cached
                            // request is removed first. The encoded archive is not part of params,
                            // so stored entries carry none.
                            params.put("message", AppUtils.isBlank(msg) ? "-" : msg);
                            if ("B".equalsIgnoreCase(type)) {
                                params.put("request_type", "bugReport");
                                NobelAppManager.getInstance().getAccountRepository().getDatabase().deleteOldestCachedRequest();
                            } else {
                                params.put("request_type", "userRatings");
                            }
                            OfflineRequestManager.getInstance().saveRequestParams(params);
                        }
                    });
        } else {
            // A blank message is stored as a dash.
            params.put("message", AppUtils.isBlank(msg) ? "-" : msg);

            if ("B".equalsIgnoreCase(type)) {
                params.put("request_type", "bugReport");
                NobelAppManager.getInstance().getAccountRepository().getDatabase().deleteOldestCachedRequest();
            } else {
                params.put("request_type", "userRatings");
            }
            OfflineRequestManager.getInstance().saveRequestParams(params);
        }
    }
}
