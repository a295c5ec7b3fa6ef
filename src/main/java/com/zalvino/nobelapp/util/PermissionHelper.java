package com.zalvino.nobelapp.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.financial.fragments.BaseCallFragment;
import com.zalvino.nobelapp.financial.fragments.FinancialBaseFragment;
import com.zalvino.nobelapp.fragments.ContactsFragment;
import com.zalvino.nobelapp.views.dialogs.PermissionDialog;

/**
 * Runs the permission flow: a rationale dialog first, then the system request, then a settings
 * dialog after a repeat denial. Request codes: 5044/5045 for the rationale dialog, 5042/5043 for
 * the settings dialog, 5040/5041 for the system request. The odd code in each pair is used when a
 * fragment is the caller.
 */
public class PermissionHelper {
    private static PreferenceManager2 permissionPrefs = PreferenceManager2.getInstance();
    private static PersistentPrefs persistentPrefs = PersistentPrefs.getInstance();

    /**
     * Request a permission, on result of which the same caller activity has to implement the
     * {@link Activity#onActivityResult(int, int, Intent)} method also.
     *
     * @return true if the permission has already been granted, false otherwise
     */
    public static boolean requestPermission(FragmentActivity activity, String permission) {
        // Without a fragment, both the dialog result and the system result go to the activity,
        // with codes 5044 and 5040.
        return checkAndRequest(activity, null, permission);
    }

    /**
     * Request a permission, on result of which the same caller fragment has to implement the
     * {@link androidx.fragment.app.Fragment#onActivityResult(int, int, Intent)} method also.
     *
     * @return true if the permission has already been granted, false otherwise
     */
    public static boolean requestPermission(BaseCallFragment fragment, String permission) {
        return checkAndRequest(fragment.getActivity(), fragment, permission);
    }

    /**
     * Request a permission, on result of which an Activity has to implement the
     * {@link Activity#onRequestPermissionsResult(int, String[], int[])} method.
     *
     * @return true if the permission has already been granted, false otherwise
     */
    private static boolean checkAndRequest(FragmentActivity activity, BaseCallFragment fragment, String permission) {
        // Below API 23, permissions are granted at install time, so no dialog is shown.
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }

        int permissionStatus = getPermissionStatus(activity, permission);
        switch (permissionStatus) {
            // -2 covers both a first request and "don't ask again". Only -1 marks the rationale as
            // shown, so a first request always gets the rationale. After one denial the rationale
            // appears again and is marked; the next denial leads to the settings dialog.
            case -2:
            case -1:
                //the settings dialog is shown if the rationale has already been shown;
                //the rationale is marked as shown only after a previous denial
                if (checkAndMarkShown(permission, permissionStatus == -1)) {
                    if (!(fragment instanceof ContactsFragment)) {
                        //handled by contactFragment if it is the caller
                        showSettingsDialog(activity, fragment, permission);
                    }

                    // False means not granted yet. The caller has to wait for the dialog and
                    // permission results.
                    return false;
                }

                //explain the permission before requesting it
                String rationaleMessage = getRationaleMessage(permission);
                int icon = getPermissionIcon(permission);

                int requestCode;
                // onActivityResult matches these two codes to start the system request after the
                // user taps continue.
                if (fragment != null) {
                    requestCode = 5045;
                } else {
                    requestCode = 5044;
                }

                PermissionDialog.PermissionDialogBuilder builder = new PermissionDialog.PermissionDialogBuilder();
                builder.setPicResId(icon);
                builder.setPermission(permission);
                builder.setMessage(rationaleMessage);
                builder.setPositiveButtonRes(R.string.btn_continue);
                builder.setFullScreen(true);
                builder.setRequestCode(requestCode);
                builder.showDialog(activity, fragment);
                break;
            case 0:
                //we already have the permission
                return true;
        }
        // Reached after the rationale dialog is shown, and for any unexpected status.
        return false;
    }

    private static String getRationaleMessage(String permission) {
        Context context = NobelAppApplication.getInstance();
        // String.valueOf turns a null permission into "null", so the switch does not throw and the
        // method returns null.
        switch (String.valueOf(permission)) {
            case Manifest.permission.CALL_PHONE:
                return context.getString(R.string.permission_phone_call_ask);
            case Manifest.permission.WRITE_CONTACTS:
            case Manifest.permission.READ_CONTACTS:
                return context.getString(R.string.permission_contacts_ask);
            case Manifest.permission.READ_PHONE_STATE:
            case Manifest.permission.READ_PHONE_NUMBERS:
                return context.getString(R.string.permission_read_phone_state_ask);
            case Manifest.permission.RECORD_AUDIO:
                return context.getString(R.string.permission_record_audio_ask);
        }
        return null;
    }

    private static int getPermissionIcon(String permission) {
        switch (String.valueOf(permission)) {
            case Manifest.permission.CALL_PHONE:
                return R.drawable.ic_permission_phone;
            case Manifest.permission.WRITE_CONTACTS:
            case Manifest.permission.READ_CONTACTS:
                return R.drawable.ic_permission_contacts;
            case Manifest.permission.READ_PHONE_STATE:
            case Manifest.permission.READ_PHONE_NUMBERS:
                return R.drawable.ic_permission_read_phone_state;
            case Manifest.permission.RECORD_AUDIO:
                return R.drawable.ic_permission_record_audio;
        }
        // Permissions not listed above fall back to the launcher icon.
        return R.mipmap.ic_launcher_new;
    }

    // expands a permission group to all the permissions it contains
    private static String[] expandPermission(String permission) {
        if (Manifest.permission.READ_PHONE_STATE.equals(permission) || Manifest.permission.CALL_PHONE.equals(permission)) {
            //if one of the phone permissions is requested, request both
            return new String[]{
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.CALL_PHONE,
            };
        }
        //if one of the contact permissions is requested, request both
        if (Manifest.permission.WRITE_CONTACTS.equals(permission)
                || Manifest.permission.READ_CONTACTS.equals(permission)) {
            return new String[]{
                    Manifest.permission.WRITE_CONTACTS,
                    Manifest.permission.READ_CONTACTS,
            };
        }
        // Any other permission, including READ_PHONE_NUMBERS and RECORD_AUDIO, is requested alone.
        return new String[]{permission};
    }

    /**
     * Check permission from Manifest
     *
     * @return the permission status:
     * -2 if no rationale should be shown (not yet requested, or denied with "don't ask again")
     * -1 if the permission has been denied, or there is no activity
     * 0 if the permission has been granted
     */
    private static int getPermissionStatus(FragmentActivity activity, String permission) {
        // Without an activity the rationale state cannot be read, so this case counts as a denial.
        if (activity == null) {
            return -1;
        }

        //check if the permission is granted
        if (isGranted(permission)) {
            return 0;
        }

        // Rationale is false both before the first request and after "don't ask again", so false
        // alone cannot tell these two apart.
        boolean show = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        // Stored under the bare permission name. handlePermissionDenied also writes to this key.
        permissionPrefs.setBoolean(permission, show);
        if (!show) {
            return -2;
        }

        return -1;
    }

    /**
     * Debug summary with one "permission = true/false" line per permission. Below API 23 every
     * line shows true.
     */
    public static String dumpPermissions(){
        StringBuilder stringBuilder = new StringBuilder();
        String[] permissionArray = new String[]{
                Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.RECORD_AUDIO,
        };

        for (String permission :
                permissionArray) {
            stringBuilder.append(permission).append(" = ").append(isGranted(permission)).append("\n");
        }

        return stringBuilder.toString();
    }

    private static String getSettingsMessage(String permission) {
        Context context = NobelAppApplication.getInstance();
        switch (String.valueOf(permission)) {
            case Manifest.permission.CALL_PHONE:
                return context.getString(R.string.permission_phone_call_settings);
            case Manifest.permission.WRITE_CONTACTS:
            case Manifest.permission.READ_CONTACTS:
                return context.getString(R.string.permission_contacts_settings);
            case Manifest.permission.READ_PHONE_STATE:
                return context.getString(R.string.permission_read_phone_state_settings);
            case Manifest.permission.RECORD_AUDIO:
                return context.getString(R.string.permission_record_audio_settings);
        }
        return null;
    }

    private static void handlePermissionDenied(FragmentActivity activity, BaseCallFragment fragment, String permission) {
        switch (String.valueOf(permission)) {
            case Manifest.permission.CALL_PHONE:
                // activity must not be null, because its getString is called directly here and in
                // the cases below.
                FinancialBaseFragment.showErrorMessage(activity, activity.getString(R.string.permission_phone_call_result), -1);
                break;
            case Manifest.permission.WRITE_CONTACTS:
                // For ContactsFragment, a denial is fed back as a synthetic system result with
                // code 5041, after the rationale flag is set.
                if (fragment instanceof ContactsFragment) {
                    permissionPrefs.setBoolean(permission, true);
                    fragment.onRequestPermissionsResult(5041, new String[]{permission}, new int[]{PackageManager.PERMISSION_DENIED});
                }
                break;
            case Manifest.permission.READ_PHONE_STATE:
                FinancialBaseFragment.showErrorDialog(activity, fragment, -1, activity.getString(R.string.permission_read_phone_state_result), -1, true);
                break;
            case Manifest.permission.RECORD_AUDIO:
                FinancialBaseFragment.showErrorMessage(activity, activity.getString(R.string.permission_record_audio_result), -1);
                break;
        }
    }

    /**
     * Activity-level variant. Because no fragment is passed, a WRITE_CONTACTS denial does nothing
     * here.
     */
    public static void onPermissionDenied(FragmentActivity activity, String permission) {
        handlePermissionDenied(activity, null, permission);
    }

    /**
     * Check if a permission has already been shown to the user.
     *
     * @param permission the permission to check
     * @param commit     true to set the shown value to true
     * @return the shown value before this call
     */
    private static boolean checkAndMarkShown(String permission, boolean commit) {
        // Kept in PersistentPrefs under "<permission>_shown", separately from the rationale flag
        // in permissionPrefs.
        String key = permission + "_shown";
        boolean shown = persistentPrefs.getBooleanWithDefault(key, false);
        if (commit) {
            persistentPrefs.setBoolean(key, true);
        }

        return shown;
    }

    /**
     * Check permission from Manifest
     *
     * @return true if the permission is granted
     */
    public static boolean isGranted(String permission) {
        //only for android 6+
        if (Build.VERSION.SDK_INT < 23) {
            //we already have the permission
            return true;
        }

        // Checked against the application context, so the result does not depend on which screen
        // asks.
        return (ContextCompat.checkSelfPermission(NobelAppApplication.getInstance(), permission) == PackageManager.PERMISSION_GRANTED);
    }

    public static void onActivityResult(FragmentActivity activity, BaseCallFragment fragment, int requestCode, int resultCode, Intent data) {
        // Results without the dialog's bundle or permission are ignored, so unrelated activity
        // results pass through.
        if (data == null) return;

        Bundle args = data.getBundleExtra("KEY_BUNDLE_RESULT");
        if (args == null) return;

        String permission = null;
        if (args.containsKey("KEY_PERMISSION")) {
            permission = args.getString("KEY_PERMISSION");
        }

        if (AppUtils.isBlank(permission)) return;

        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == 5044 || requestCode == 5045) {
                //user has clicked "continue" and has been understood the necessity of the permission
                //so request it
                String[] permissionGroup = PermissionHelper.expandPermission(permission);
                // Starts the system request with 5041 for a fragment caller, or with 5040 for an
                // activity.
                requestPermissions(activity, fragment, permissionGroup);
            } else if (requestCode == 5042 || requestCode == 5043) {
                //open application settings
                PermissionHelper.openAppSettings(activity);
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            //user has clicked "not now"
            handlePermissionDenied(activity, fragment, permission);
        }
    }

    /**
     * Open application details
     */
    public static void openAppSettings(FragmentActivity context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        // The settings screen returns no result, so the grant has to be checked again with
        // isGranted afterwards.
        context.startActivity(intent);
    }

    /**
     * With neither a fragment nor an activity, nothing is requested.
     */
    private static void requestPermissions(FragmentActivity activity, BaseCallFragment fragment, String[] permissions) {
        if (fragment != null) {
            fragment.requestPermissions(permissions, 5041);
        } else if (activity != null) {
            ActivityCompat.requestPermissions(activity, permissions, 5040);
        }
    }

    public static void showSettingsDialog(FragmentActivity activity, BaseCallFragment fragment, String permission) {
        String settingsMessage = getSettingsMessage(permission);
        int icon = getPermissionIcon(permission);
        int requestCode;
        if (fragment != null) {
            requestCode = 5043;
        } else {
            requestCode = 5042;
        }

        PermissionDialog.PermissionDialogBuilder builder = new PermissionDialog.PermissionDialogBuilder();
        builder.setPicResId(icon);
        builder.setPermission(permission);
        // The dialog cannot be dismissed with back, so the user has to pick settings or not now,
        // and both choices come back through onActivityResult.
        builder.setCancelable(false);
        builder.setMessage(settingsMessage);
        builder.setPositiveButtonRes(R.string.action_settings);
        builder.setNegativeButtonRes(R.string.permission_not_now);
        builder.setFullScreen(true);
        builder.setRequestCode(requestCode);
        builder.showDialog(activity, fragment);
    }

}
