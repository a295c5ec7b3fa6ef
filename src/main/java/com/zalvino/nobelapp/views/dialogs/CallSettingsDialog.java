/*
 * Reuses the inherited two-button confirmation dialog but changes its negative action to open the
 * call settings screen.
 */
package com.zalvino.nobelapp.views.dialogs;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.DialogFragment;

import com.zalvino.nobelapp.activities.settings.CallSettingsActivity;

public class CallSettingsDialog extends UnlinkAccountDialog {

	private static final String TAG = CallSettingsDialog.class.getSimpleName();

	public static class CallSettingsDialogBuilder extends Builder{

		@Override
		protected DialogFragment newDialog() {
			return new CallSettingsDialog();
		}

		@Override
		protected String getTag() {
			return TAG;
		}
	}

	@Override
	protected void dismissWithNegative() {
		Context context = requireContext();
		context.startActivity(new Intent(context, CallSettingsActivity.class));
	}
}
