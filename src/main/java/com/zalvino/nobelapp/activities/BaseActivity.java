/*
 * Base activity that shares dialog helpers, permission-result handling and call routing among the
 * app's screens. The static show helpers build a SimpleDialog and attach it to an activity, or to
 * a fragment as its target. They skip showing when the activity is null or finishing. Dialog
 * results enter through dispatchActivityResult, which wraps the bundle in an Intent and reuses
 * onActivityResult, where the request code selects a CallManager action. permissionGranted
 * survives recreation through onSaveInstanceState and onCreate, and runtime permission replies for
 * code 5040 split into grant and denial handling that subclasses can hook.
 */
package com.zalvino.nobelapp.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zalvino.nobelapp.activities.settings.CallSettingsActivity;
import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.managers.CallManager;
import com.zalvino.nobelapp.managers.NobelAppService;
import com.zalvino.nobelapp.managers.SessionManager;
import com.zalvino.nobelapp.onboarding.activities.PhoneValidationActivity;
import com.zalvino.nobelapp.pojos.get_account.NobelProduct;
import com.zalvino.nobelapp.pojos.views.CallModel;
import com.zalvino.nobelapp.util.PermissionHelper;
import com.zalvino.nobelapp.util.PreferenceManager2;
import com.zalvino.nobelapp.util.PreferencesBase;
import com.zalvino.nobelapp.util.UiHelper;
import com.zalvino.nobelapp.views.dialogs.BaseDialogFragment;
import com.zalvino.nobelapp.views.dialogs.SimpleDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity
{
	protected AppCompatActivity activity = this;
	/**
	 * Null means no value is tracked. dispatchActivityResult only flips an existing false to true,
	 * and the value is saved under KEY_PERMISSION only when it is non-null.
	 */
	protected Boolean permissionGranted = null;

	public static void showDialogForFragment(Fragment fragment, int messageId, int positiveButtonId, int requestCode)
	{
		// getActivity can be null for a detached fragment; showDialog then returns without showing
		// anything.
		final FragmentActivity activity = fragment.getActivity();
		showDialog(activity, fragment, messageId, positiveButtonId, requestCode);
	}

	public static void showDialogForActivity(FragmentActivity activity, int messageId, int positiveButtonId, int requestCode)
	{
		showDialog(activity, null, messageId, positiveButtonId, requestCode);
	}

	public static void showMessageDialogForFragment(Fragment fragment, String message, int positiveButtonId,
		int requestCode)
	{
		final FragmentActivity activity = fragment.getActivity();

		// Same guard as showDialog, but this message is a string rather than a resource id.
		if ((activity == null) || activity.isFinishing())
		{
			return;
		}

		final BaseDialogFragment.Builder builder = new SimpleDialog.Builder();
		builder.setMessage(message);
		builder.setPositiveButtonRes(positiveButtonId);
		builder.setRequestCode(requestCode);
		builder.showWithTarget(activity, fragment);
	}

	public static void showTitledDialogForFragment(Fragment fragment, String title, String message, int positiveButtonId,
		int negativeButtonId, int requestCode)
	{
		final FragmentActivity activity = fragment.getActivity();
		showTitledDialog(activity, fragment, title, message, positiveButtonId, negativeButtonId, requestCode);
	}

	public static void showTitledDialogForActivity(FragmentActivity activity, String title, String message, int positiveButtonId,
		int negativeButtonId, int requestCode)
	{
		showTitledDialog(activity, null, title, message, positiveButtonId, negativeButtonId, requestCode);
	}

	/* PUBLIC METHODS ********************************************************/

	/**
	 * See {@link #onActivityResult(int, int, Intent)}
	 */
	public void dispatchActivityResult(int requestCode, int resultCode, Bundle data)
	{
		// Only an explicit false becomes true, so a null state is never turned into a saved value
		// here.
		if ((resultCode == RESULT_OK) && (requestCode == 5042)
			&& (permissionGranted != null) && (permissionGranted == false))
		{
			permissionGranted = true;
		}

		final Intent dataIntent = new Intent();
		// Dialog results arrive as a Bundle. Wrapping it under the key the switch cases read lets
		// dialog buttons and started activities share one code path.
		dataIntent.putExtra("KEY_BUNDLE_RESULT", data);

		onActivityResult(requestCode, resultCode, dataIntent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Bundle bundle = null;

		// Results coming back from the permission settings screens
		if ((requestCode == 5042)
			|| (requestCode == 5044)
			|| (requestCode == 5046))
		{
			// These codes go to PermissionHelper whatever the result code, and none of the call
			// cases below run for them.
			PermissionHelper.onActivityResult(activity, null, requestCode, resultCode, data);

			return;
		}

		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
				case 31:
					// Redials the manager's current number with the product PIN; nothing happens
					// when no product is loaded.
					final NobelProduct currentProduct = NobelAppManager.getInstance().getAccountRepository().getNobelProduct();

					if (currentProduct != null)
					{
						final CallManager currentCallManager = NobelAppManager.getInstance().getProductManager();
						final String currentPin = currentProduct.getPin();
						final String currentNumber = currentCallManager.getCurrentNumber();
						currentCallManager.callWithPhonePermission(this.activity, null, currentNumber, currentPin);
					}

					break;

				case 52:
					bundle = (data != null) ? data.getBundleExtra("KEY_BUNDLE_RESULT") : null;

					if (bundle == null)
					{
						return;
					}

					final String phoneNumber = bundle.getString("KEY_PHONE_NUMBER");
					// The number is set on the manager before the call model is filled and the
					// call screen opened.
					NobelAppManager.getInstance().getProductManager().setCurrentNumber(phoneNumber);
					final CallManager callManager = NobelAppManager.getInstance().getProductManager();
					final CallModel callModel = callManager.getCallModel();
					callModel.setPhoneNumber(phoneNumber);
					callModel.setContact(NobelAppManager.getInstance().getAccountManager().findContactByPhone(phoneNumber));
					callManager.openCallActivity(activity, phoneNumber);

					// With no session yet, the SIP call waits for a login listener. The listener
					// clears itself first, so the call is placed once after login.
					if (SessionManager.getInstance().isLoggedIn())
					{
						callManager.placeSipCall(phoneNumber);
					} else
					{
						NobelAppService.setLoginListener(() -> {
							NobelAppService.setLoginListener(null);
							callManager.placeSipCall(phoneNumber);
						});
					}

					break;

				case 63:
					bundle = (data != null) ? data.getBundleExtra("KEY_BUNDLE_RESULT") : null;

					if (bundle == null)
					{
						return;
					}

					final CallManager redialManager = NobelAppManager.getInstance().getProductManager();
					final String redialNumber = bundle.getString("KEY_PHONE_NUMBER");
					final String redialCountry = bundle.getString("KEY_COUNTRY");
					// The dialog bundle supplies both the number and the country for this call.
					redialManager.placeCallWithAudioPermission(this.activity, null, redialNumber, redialCountry);

					break;

				case 57:
					bundle = (data != null) ? data.getBundleExtra("KEY_BUNDLE_RESULT") : null;

					if (bundle == null)
					{
						return;
					}

					final NobelProduct product = NobelAppManager.getInstance().getAccountRepository().getNobelProduct();

					if (product != null)
					{
						final String number = bundle.getString("KEY_PHONE_NUMBER");
						// The product PIN is passed as the location argument.
						final String locationUUID = product.getPin();
						UiHelper.callWithAccessNumber(this.activity, number, locationUUID);
					}

					break;

				case 58:
					bundle = (data != null) ? data.getBundleExtra("KEY_BUNDLE_RESULT") : null;

					if (bundle == null)
					{
						return;
					}

					final NobelProduct product2 = NobelAppManager.getInstance().getAccountRepository().getNobelProduct();

					if (product2 != null)
					{
						final String number2 = bundle.getString("KEY_PHONE_NUMBER");
						final String locationUUID2 = product2.getPin();
						NobelAppManager.getInstance().getProductManager().callWithPhonePermission(this.activity, null,
							number2, locationUUID2);
					}

					// A CallEndedActivity host closes itself after starting the call and returns;
					// other hosts stay open.
					if (activity instanceof CallEndedActivity)
					{
						this.activity.finish();
						return;
					}

					break;
			}
		} else if (resultCode == RESULT_CANCELED)
		{
			switch (requestCode)
			{
				case 31:
					bundle = (data != null) ? data.getBundleExtra("KEY_BUNDLE_RESULT") : null;

					// A cancelled code 31 still places a call when the bundle carries a number and
					// country.
					if (bundle != null)
					{
						final CallManager cancelledCallManager = NobelAppManager.getInstance().getProductManager();
						final String number3 = bundle.getString("KEY_PHONE_NUMBER");
						final String countryCode = bundle.getString("KEY_COUNTRY");
						cancelledCallManager.placeCallWithAudioPermission(this.activity, null, number3, countryCode);
					}

					break;

				case 57:
					// Cancelling code 57 or 58 opens the call settings screen.
					startActivity(new Intent(activity, CallSettingsActivity.class));

					break;

				case 58:
					startActivity(new Intent(activity, CallSettingsActivity.class));

					if (activity instanceof CallEndedActivity)
					{
						this.activity.finish();
					}

					break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Restores the flag only when it was saved, so a fresh start keeps null.
		if ((savedInstanceState != null) && savedInstanceState.containsKey("KEY_PERMISSION"))
		{
			this.permissionGranted = savedInstanceState.getBoolean("KEY_PERMISSION");
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissionsWithoutPhones, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissionsWithoutPhones, grantResults);

		// Other request codes only reach the superclass.
		if (requestCode != 5040)
		{
			return;
		}

		// Drops one of the phone permissions when more than one permission comes back
		final String[] permissions = filterPhonePermissions(permissionsWithoutPhones);
		final PreferencesBase prefs = PreferenceManager2.getInstance();

		for (int pos = 0; pos < permissions.length; pos++)
		{
			final String permission = permissions[pos];

			//Ignore read contacts permission
			if (Manifest.permission.READ_CONTACTS.equals(permission))
			{
				continue;
			}

			// The grant result is looked up by the permission's position in the unfiltered array,
			// because filtering shifts positions. For example, outside PhoneValidationActivity,
			// [READ_PHONE_STATE, CALL_PHONE] filters to [CALL_PHONE], and its result is read from
			// grantResults[1].
			if (grantResults[Arrays.asList(permissionsWithoutPhones).indexOf(permission)] == PackageManager.PERMISSION_DENIED)
			{
				// A stored flag for the permission, or Android's rationale hint, leads to the
				// rationale. Otherwise PermissionHelper shows its settings dialog. The stored flag
				// is removed after every denial.
				boolean wasRequested = prefs.getBoolean(permission);
				boolean shouldShowPermission = ActivityCompat.shouldShowRequestPermissionRationale(this.activity, permission);

				if (wasRequested || shouldShowPermission)
				{
					showPermissionRationale(permission);
				} else
				{
					PermissionHelper.showSettingsDialog(this.activity, null, permission);
				}

				prefs.remove(permission);
			} else
			{
				// Called once for each granted entry that survives filtering, READ_CONTACTS
				// excluded.
				onPermissionGranted(permission);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		if (permissionGranted != null)
		{
			// Written only when tracked, which matches the containsKey check in onCreate.
			outState.putBoolean("KEY_PERMISSION", permissionGranted);
		}
	}

	/* INTERNAL METHODS ********************************************************/

	private String[] filterPhonePermissions(String[] permissions)
	{
		// A single permission is never filtered. Inside PhoneValidationActivity CALL_PHONE is
		// dropped, elsewhere READ_PHONE_STATE. For example, [READ_PHONE_STATE, RECORD_AUDIO]
		// becomes [RECORD_AUDIO], while a lone [READ_PHONE_STATE] is kept.
		if (permissions.length > 1)
		{
			final String permissionToIgnore = (activity instanceof PhoneValidationActivity) ?
				Manifest.permission.CALL_PHONE : Manifest.permission.READ_PHONE_STATE;
			List<String> permissionsAsList = new ArrayList<>();

			for (String permission : permissions)
			{
				if (!permission.equals(permissionToIgnore))
				{
					permissionsAsList.add(permission);
				}
			}
			permissions = permissionsAsList.toArray(new String[0]);
		}
		return permissions;
	}

	/**
	 * Empty hook that subclasses override to react to each granted permission.
	 */
	protected void onPermissionGranted(String permission)
	{
	}

	/**
	 * Default denial handling; subclasses may override it to show their own rationale.
	 */
	protected void showPermissionRationale(String permission)
	{
		PermissionHelper.onPermissionDenied(this.activity, permission);
	}

	/**
	 * Positive button only; fragment is null when the dialog is shown for an activity, so results
	 * then go to the activity.
	 */
	private static void showDialog(FragmentActivity activity, Fragment fragment, int messageId, int positiveButtonId,
		int requestCode)
	{
		if ((activity == null) || activity.isFinishing())
		{
			return;
		}

		final BaseDialogFragment.Builder builder = new SimpleDialog.Builder();
		builder.setMessageRes(messageId);
		builder.setPositiveButtonRes(positiveButtonId);
		builder.setRequestCode(requestCode);
		builder.showWithTarget(activity, fragment);
	}

	/**
	 * Title and message come as strings and the two buttons as resource ids; fragment may be null
	 * as in showDialog.
	 */
	private static void showTitledDialog(FragmentActivity activity, Fragment fragment, String title, String message,
		int positiveButtonId, int negativeButtonId, int requestCode)
	{
		if ((activity == null) || activity.isFinishing())
		{
			return;
		}

		final BaseDialogFragment.Builder builder = new SimpleDialog.Builder();
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButtonRes(positiveButtonId);
		builder.setNegativeButtonRes(negativeButtonId);
		builder.setRequestCode(requestCode);
		builder.showWithTarget(activity, fragment);
	}
}
