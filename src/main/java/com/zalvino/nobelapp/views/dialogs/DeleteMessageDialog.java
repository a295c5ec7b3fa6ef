/*
 * Confirms deletion of one message and, after the user accepts, asks the server to delete it
 * through ApiRequests.deleteSetting. With connectivity, a loading dialog shows while the request
 * runs; success hides it and closes with the inherited positive result, while an error only hides
 * it. Without connectivity, the inherited negative path runs instead.
 */
package com.zalvino.nobelapp.views.dialogs;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.zalvino.nobelapp.financial.fragments.FinancialBaseFragment;
import com.zalvino.nobelapp.managers.ApiRequests;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.RequestQueueProvider;
import com.zalvino.nobelapp.volley.request.ApiResponse;

public class DeleteMessageDialog extends UnlinkAccountDialog {

    private static final String TAG = DeleteMessageDialog.class.getSimpleName();
    /**
     * Loading dialog shown while the delete request runs; both the success and error callbacks
     * hide it.
     */
    private LoadingDialog presenter;

    public static class DeleteMessageDialogBuilder extends Builder{

        @Override
        protected DialogFragment newDialog() {
            return new DeleteMessageDialog();
        }

        @Override
        protected String getTag() {
            return TAG;
        }

        public DeleteMessageDialog.DeleteMessageDialogBuilder setDeleteId(String deleteId){
            dialogArgs.putString("KEY_DELETE_ID", deleteId);
            return this;
        }

        public DeleteMessageDialog.DeleteMessageDialogBuilder setMsgId(String msgId){
            dialogArgs.putString("KEY_MSG_ID", msgId);
            return this;
        }

        public DeleteMessageDialog.DeleteMessageDialogBuilder setPosition(int position){
            dialogArgs.putInt("KEY_POSITION", position);
            return this;
        }
    }

    /**
     * Calls the inherited positive handling directly, since calling the override again would send
     * a second delete request.
     */
    private void onDeleteResponse(ApiResponse response){
        LoadingDialog.dismissQuietly(presenter);
        super.dismissWithPositive();
    }

    @Override
    protected void dismissWithPositive() {
        if(FinancialBaseFragment.checkConnectivity(requireActivity())){
            presenter = LoadingDialog.showDefault(requireContext());
            Bundle dialogArgs = getArguments();
            if(dialogArgs == null)
                return;
            String msgId = dialogArgs.getString("KEY_MSG_ID");
            String deleteId = dialogArgs.getString("KEY_DELETE_ID");

            // On error only the loader is hidden, so this dialog stays up and no positive result
            // is sent.
            ApiRequests.getInstance().deleteSetting(requireActivity(), deleteId, msgId, response -> onDeleteResponse(response), new ApiErrorHandler(requireActivity()){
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
