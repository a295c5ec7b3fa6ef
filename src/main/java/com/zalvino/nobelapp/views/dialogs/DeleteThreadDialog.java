/*
 * Confirms deletion of a message thread and, once the user accepts, sends ApiRequests.deleteSms
 * with the delete and message ids from the arguments. A loading dialog covers the request; success
 * hides it and finishes with the inherited positive result. A failure only hides the loader, and
 * having no connectivity takes the inherited negative path.
 */
package com.zalvino.nobelapp.views.dialogs;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.zalvino.nobelapp.financial.fragments.FinancialBaseFragment;
import com.zalvino.nobelapp.managers.ApiRequests;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.RequestQueueProvider;
import com.zalvino.nobelapp.volley.request.ApiResponse;

public class DeleteThreadDialog extends UnlinkAccountDialog {

	private static final String TAG = DeleteThreadDialog.class.getSimpleName();
	private LoadingDialog presenter;

	public static class DeleteThreadDialogBuilder extends Builder{

		@Override
		protected DialogFragment newDialog() {
			return new DeleteThreadDialog();
		}

		@Override
		protected String getTag() {
			return TAG;
		}

		public DeleteThreadDialogBuilder setDeleteId(String deleteId){
			dialogArgs.putString("KEY_DELETE_ID", deleteId);
			return this;
		}

		public DeleteThreadDialogBuilder setMsgId(String msgId){
			dialogArgs.putString("KEY_MSG_ID", msgId);
			return this;
		}
	}

	/**
	 * Goes to the parent's positive handling, not this override, so the request is not sent again.
	 */
	private void onDeleteResponse(ApiResponse response){
		LoadingDialog.dismissQuietly(presenter);
		super.dismissWithPositive();
	}

	@Override
	protected void dismissWithPositive() {
		FragmentActivity activity = requireActivity();
		if(FinancialBaseFragment.checkConnectivity(activity)){
			presenter = LoadingDialog.showDefault(activity);
			Bundle dialogArgs = getArguments();
			if(dialogArgs == null)
				return;
			String msgId = dialogArgs.getString("KEY_MSG_ID");
			String deleteId = dialogArgs.getString("KEY_DELETE_ID");

			// The error handler only hides the loader; this dialog stays open and sends no result.
			ApiRequests.getInstance().deleteSms(activity, deleteId, msgId, response -> onDeleteResponse(response), new ApiErrorHandler(activity){
				@Override
				public void onErrorHandled(ApiError apiError, boolean isRetrieable) {
					LoadingDialog.dismissQuietly(presenter);
				}
			});
		}else{
			super.dismissWithNegative();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		RequestQueueProvider.getRequestQueue().cancelAll(requireActivity());
	}
}
