/*
 * Shows a list of email addresses in the shared number-picker layout and reports the tapped
 * address as a positive result under KEY_SELECTED_EMAIL. The builder stores the list in the
 * arguments, onCreateDialog reads it from saved state first and the arguments second, and the
 * adapter calls back through emailSelectionListener into sendResult.
 */
package com.zalvino.nobelapp.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.views.adapters.EmailListAdapter;

import java.util.ArrayList;

public class ChooseEmailDialog extends BaseDialogFragment {

    private static final String TAG = ChooseEmailDialog.class.getSimpleName();
    private ArrayList<String> emailList;

    /**
     * Hides the base class's private method of the same name rather than overriding it, so it
     * reads only the email list; the base fields are restored separately in onCreate.
     */
    private boolean restoreArguments(Bundle args) {
        if (args == null) {
            return false;
        }

        emailList = args.getStringArrayList("KEY_EMAIL_LIST");

        return true;
    }

    /**
     * This result Bundle holds only the selection, unlike the base buttons, which return the whole
     * arguments Bundle.
     */
    private void onEmailSelected(String email) {
        //create the result
        Bundle result = new Bundle();
        result.putString("KEY_SELECTED_EMAIL", email);
        sendResult(result, -1);
    }

    /**
     * Handed to the adapter, which also receives the dialog; a selection lands in onEmailSelected.
     */
    private EmailListAdapter.OnEmailSelectedListener emailSelectionListener = (email) -> onEmailSelected(email);

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("KEY_EMAIL_LIST", emailList);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Saved state wins when present so the list survives recreation; a null Bundle falls back
        // to the arguments.
        if (!restoreArguments(savedInstanceState)) {
            restoreArguments(getArguments());
        }

        Context context = requireContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.dialog_choose_favorite_number, null, false);
        TextView textViewTitle = dialogView.findViewById(R.id.dialog_choose_number_title_text_view);
        TextView textViewMessage = dialogView.findViewById(R.id.dialog_choose_number_message_text_view);
        TextView textViewPositiveButton = dialogView.findViewById(R.id.dialog_choose_number_positive_button);
        // No negative button is passed, so that part of the layout is left as inflated.
        Dialog dialog = createDialog(dialogView, textViewTitle, textViewMessage, textViewPositiveButton, null);

        // With no list, the dialog still shows its title, message and button, with nothing bound
        // to the list view.
        if (emailList != null) {
            ListView listView = dialogView.findViewById(R.id.dialog_choose_number_numbers_listview);
            EmailListAdapter adapter = new EmailListAdapter(context, emailList, dialog);
            adapter.setOnEmailSelectedListener(emailSelectionListener);
            listView.setAdapter(adapter);
        }

        return dialog;
    }


    public static class Builder extends BaseDialogFragment.Builder {

        @Override
        protected DialogFragment newDialog() {
            return new ChooseEmailDialog();
        }

        /**
         * A fixed tag allows at most one of these dialogs per fragment manager, since showIfAbsent
         * skips a tag already present.
         */
        @Override
        protected String getTag() {
            return TAG;
        }

        public Builder setEmailList(ArrayList<String> emailList) {
            dialogArgs.putStringArrayList("KEY_EMAIL_LIST", emailList);
            return this;
        }

    }

}
