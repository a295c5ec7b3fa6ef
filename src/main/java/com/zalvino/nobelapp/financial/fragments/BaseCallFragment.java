/*
 * Base class for call screens that turns permission results and activity results into call
 * actions. onRequestPermissionsResult goes through each requested permission and sends each denial
 * to a rationale or to a settings dialog, and each grant to the onPermissionGranted hook.
 * onActivityResult branches first on the result code and then on the request code. Most branches
 * read a phone number from the returned bundle and pass it to the product manager, which places or
 * opens the call. The tri-state permission field is written to the saved state in
 * onSaveInstanceState and read back in onCreate, so its value survives fragment re-creation.
 */
package com.zalvino.nobelapp.financial.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zalvino.nobelapp.activities.CallEndedActivity;
import com.zalvino.nobelapp.activities.settings.CallSettingsActivity;
import com.zalvino.nobelapp.managers.CallManager;
import com.zalvino.nobelapp.managers.NobelAppService;
import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.managers.SessionManager;
import com.zalvino.nobelapp.util.PermissionHelper;
import com.zalvino.nobelapp.util.PreferenceManager2;
import com.zalvino.nobelapp.util.PreferencesBase;
import com.zalvino.nobelapp.util.UiHelper;
import com.zalvino.nobelapp.pojos.get_account.NobelProduct;
import com.zalvino.nobelapp.pojos.views.CallModel;

public abstract class BaseCallFragment extends Fragment {
    /**
     * Alias for this, passed as the fragment argument to PermissionHelper and placeCall.
     */
    protected BaseCallFragment self = this;

    /**
     * Tri-state flag: null means never set. It is saved and restored only when non-null, and a
     * successful result for request code 5043 changes false to true.
     */
    protected Boolean permission = null;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 5041:
                PreferencesBase preferences = PreferenceManager2.getInstance();
                // grantResults is read by the same index as permissions, so entry i holds the
                // outcome for permissions[i].
                for (int i = 0, len = permissions.length; i < len; i++) {
                    // This local String shadows the Boolean field of the same name inside the
                    // loop.
                    String permission = permissions[i];

                    // These two permissions are skipped entirely: a denial shows no rationale and
                    // a grant does not reach onPermissionGranted.
                    if ("android.permission.READ_CONTACTS".equals(permission) || "android.permission.READ_PHONE_STATE".equals(permission)) {
                        continue;
                    }

                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        // A stored flag keyed by the permission name. It is removed after each
                        // denial, so every later denial is judged afresh.
                        boolean asked = preferences.getBoolean(permission);

                        boolean needRationale =
                                ActivityCompat.shouldShowRequestPermissionRationale(
                                        requireActivity(), permission);

                        // A rationale is shown when the flag was stored or the system asks for
                        // one. Otherwise the permission was denied without a rationale (typically
                        // "don't ask again"), so the user is sent to the settings dialog instead.
                        if (asked || needRationale) {
                            showPermissionRationale(permission);
                        } else {
                            PermissionHelper.showSettingsDialog(requireActivity(), self, permission);
                        }
                        preferences.remove(permission);
                    } else {
                        onPermissionGranted(permission);
                    }
                }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written only when set, so the containsKey check in onCreate leaves the field null when
        // nothing was stored.
        if (permission != null) {
            outState.putBoolean("KEY_PERMISSION", permission);
        }
    }

    /**
     * Called when important permission is denied to call.
     * Override this method to show exact rationale why permission is required
     *
     * @param permission permission that is denied
     */
    protected void showPermissionRationale(String permission) {
        PermissionHelper.onPermissionDenied(requireActivity(), permission);
    }

    /**
     * Override this method to execute some actions when permission is granted
     *
     * @param permission permission that is granted
     */
    @SuppressWarnings("unused")
    protected void onPermissionGranted(String permission) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle bundle;
        // Only RESULT_OK and RESULT_CANCELED are handled; any other result code is ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 52: {
                    // Each result that carries data uses a bundle under KEY_BUNDLE_RESULT. A
                    // missing intent or bundle returns at once with no call placed.
                    bundle = (data != null) ?
                            data.getBundleExtra("KEY_BUNDLE_RESULT") :
                            null;
                    if (bundle == null) {
                        return;
                    }

                    String phoneNumber = bundle.getString("KEY_PHONE_NUMBER");
                    // The number is stored in the product manager and in the shared call model
                    // before the call screen opens, so that screen can read it.
                    NobelAppManager.getInstance().getProductManager().setCurrentNumber(phoneNumber);

                    CallModel model = NobelAppManager.getInstance().getProductManager().getCallModel();
                    model.setPhoneNumber(phoneNumber);
                    model.setContact(NobelAppManager.getInstance().getAccountManager().
                            findContactByPhone(phoneNumber));

                    NobelAppManager.getInstance().getProductManager().
                            openCallActivity(requireActivity(), phoneNumber);

                    // When already connected the SIP call starts now. Otherwise it waits for the
                    // service's connected callback.
                    if (SessionManager.getInstance().isNcConnected()) {
                        NobelAppManager.getInstance().getProductManager().
                                placeSipCall(phoneNumber);
                    } else {
                        // start the call once the service reports the connection
                        NobelAppService.setOnConnectedListener(() -> {
                            // The listener clears itself before placing the call, so a later
                            // connection event cannot place the same call a second time.
                            NobelAppService.setOnConnectedListener(null);
                            NobelAppManager.getInstance().getProductManager().
                                    placeSipCall(phoneNumber);
                        });
                    }
                    break;
                }

                case 58: {
                    bundle = (data != null) ?
                            data.getBundleExtra("KEY_BUNDLE_RESULT") :
                            null;

                    if (bundle == null) {
                        return;
                    }

                    FragmentActivity activity = requireActivity();
                    NobelProduct object =
                            NobelAppManager.getInstance().getAccountRepository().
                                    getNobelProduct();

                    // Without a product no call is placed, but a CallEndedActivity host is still
                    // finished.
                    if (object != null) {
                        String phone = bundle.getString("KEY_PHONE_NUMBER");
                        String pin = object.getPin();

                        NobelAppManager.getInstance().getProductManager().
                                placeCall(activity, this, phone, pin);
                    }

                    // Only a CallEndedActivity host is closed after the call is placed; other
                    // hosts stay open.
                    if (activity instanceof CallEndedActivity) {
                        activity.finish();
                    }
                    break;
                }

                case 57: {
                    bundle = (data != null) ?
                            data.getBundleExtra("KEY_BUNDLE_RESULT") :
                            null;

                    if (bundle == null) {
                        return;
                    }

                    NobelProduct object =
                            NobelAppManager.getInstance().getAccountRepository().
                                    getNobelProduct();

                    if (object != null) {
                        String phone = bundle.getString("KEY_PHONE_NUMBER");
                        String pin = object.getPin();

                        // This branch hands the number and PIN to UiHelper.callWithAccessNumber
                        // instead of the product manager's placeCall.
                        UiHelper.callWithAccessNumber(requireContext(), phone, pin);
                    }
                    break;
                }

                case 63:{
                    bundle = (data != null) ?
                            data.getBundleExtra("KEY_BUNDLE_RESULT") :
                            null;
                    if (bundle == null) {
                        return;
                    }
                    String phoneNumber = bundle.getString("KEY_PHONE_NUMBER");
                    String country = bundle.getString("KEY_COUNTRY");
                    NobelAppManager.getInstance().getProductManager().
                            callWithPhonePermission(requireActivity(), this, phoneNumber, country);
                    break;
                }

                // Ignores the intent and redials the number last saved through setCurrentNumber,
                // for example by the request-52 branch.
                case 30: {
                    NobelProduct object =
                            NobelAppManager.getInstance().getAccountRepository()
                                    .getNobelProduct();

                    if (object != null) {
                        CallManager model =
                                NobelAppManager.getInstance().getProductManager();
                        String pin = object.getPin();
                        String number = model.getCurrentNumber();

                        model.placeCall(requireActivity(), self, number, pin);
                    }
                    break;
                }

                case 5043:
                case 5045:
                case 5047: {
                    // Only 5043 touches the flag, and only from false to true; a null flag stays
                    // null.
                    if (requestCode == 5043) {
                        if (permission != null && !permission) {
                            permission = true;
                        }
                    }

                    PermissionHelper.onActivityResult(requireActivity(), self,
                            requestCode, resultCode, data);
                    break;
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case 57: {
                    startActivity(
                            new Intent(requireContext(),
                                    CallSettingsActivity.class));
                    break;
                }
                case 58: {
                    // Same as 57, but the host is also finished when it is a CallEndedActivity.
                    Activity activity = requireActivity();
                    Intent intent = new Intent(activity,
                            CallSettingsActivity.class);
                    startActivity(intent);

                    if (activity instanceof CallEndedActivity) {
                        activity.finish();
                    }
                    break;
                }

                case 30:{
                    bundle = (data != null) ?
                            data.getBundleExtra("KEY_BUNDLE_RESULT") :
                            null;
                    if (bundle == null) {
                        return;
                    }
                    String phoneNumber = bundle.getString("KEY_PHONE_NUMBER");
                    String country = bundle.getString("KEY_COUNTRY");
                    NobelAppManager.getInstance().getProductManager().
                            callWithPhonePermission(requireActivity(), this, phoneNumber, country);
                    break;
                }

                case 5043:
                case 5045:
                case 5047: {
                    PermissionHelper.onActivityResult(requireActivity(), self,
                            requestCode, resultCode, data);
                    break;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the flag only when onSaveInstanceState stored it; otherwise it stays null.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("KEY_PERMISSION")) {
                permission = savedInstanceState.getBoolean("KEY_PERMISSION");
            }
        }
    }
}
