/*
 * Lets the user pick one linked account from a list and returns its username and company as a
 * positive result. Accounts and a country come from the builder's arguments, or from saved state
 * after recreation. A tap on a row goes through onAccountItemClick and accountSelectionListener
 * into onAccountSelected, which calls sendResult.
 */
package com.zalvino.nobelapp.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.pojos.get_account.LinkedAccount;
import com.zalvino.nobelapp.views.adapters.LinkedAccountAdapter;

import java.util.ArrayList;

public class ChooseLinkedAccountDialog extends BaseDialogFragment {

    private static final String TAG = ChooseLinkedAccountDialog.class.getSimpleName();

    private ArrayList<LinkedAccount> linkedAccounts;
    private String country;

    private boolean restoreArguments(Bundle args) {
        if (args == null) {
            return false;
        }

        // The accounts reuse the KEY_EMAIL_LIST key in the builder and in onSaveInstanceState; all
        // three places must change together.
        linkedAccounts = args.getParcelableArrayList("KEY_EMAIL_LIST");
        country = args.getString("KEY_COUNTRY");

        return true;
    }

    /**
     * Writes the selection into the arguments Bundle itself when one exists, so the result carries
     * every builder key plus KEY_SELECTED_EMAIL and KEY_SELECTED_COMPANY, and those two keys stay
     * in the arguments afterwards.
     */
    private void onAccountSelected(String email, String company) {

        Bundle result = null;
        if (getArguments() != null) {
            result = getArguments();
        } else {
            result = new Bundle();
        }

        //create the result
        result.putString("KEY_SELECTED_EMAIL", email);
        result.putString("KEY_SELECTED_COMPANY", company);
        sendResult(result, -1);
    }

    /**
     * Closes the dialog before reporting; the position indexes the adapter, which was built from
     * linkedAccounts, and the account's username is sent as the email.
     */
    private void onAccountItemClick(Dialog dialog,
                                    LinkedAccountAdapter adapter,
                                    AdapterView<?> parent,
                                    View view,
                                    int position,
                                    long id) {
        dialog.dismiss();
        if (accountSelectionListener == null) {
            return;
        }

        LinkedAccount account = adapter.getItem(position);
        accountSelectionListener.onAccountSelected(account.getUsername(), account.getCompany());
    }

    /**
     * Field initialisers run at construction, so the listener is set before any click can reach
     * onAccountItemClick.
     */
    private LinkedAccountAdapter.OnAccountSelectedListener accountSelectionListener =
            (email, company) -> onAccountSelected(email, company);

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("KEY_EMAIL_LIST", linkedAccounts);
        outState.putString("KEY_COUNTRY", country);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Saved state first, then the arguments, as in the other list dialogs.
        if (!restoreArguments(savedInstanceState)) {
            restoreArguments(getArguments());
        }

        Context context = requireContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.dialog_choose_favorite_number, null, false);
        TextView textViewTitle = dialogView.findViewById(R.id.dialog_choose_number_title_text_view);
        TextView textViewMessage = dialogView.findViewById(R.id.dialog_choose_number_message_text_view);
        TextView textViewPositiveButton = dialogView.findViewById(R.id.dialog_choose_number_positive_button);

        Dialog dialog = createDialog(
                dialogView,
                textViewTitle,
                textViewMessage,
                textViewPositiveButton,
                null
        );

        if (linkedAccounts != null) {
            ListView listView = (ListView) dialogView.findViewById(R.id.dialog_choose_number_numbers_listview);

            LinkedAccountAdapter adapter = new LinkedAccountAdapter(
                    context,
                    linkedAccounts
            );

            // The lambda captures this dialog and adapter so a row tap can dismiss and look up the
            // account.
            listView.setOnItemClickListener((parent, view, position, id) -> {
                onAccountItemClick(dialog, adapter, parent, view, position, id);
            });

            listView.setAdapter(adapter);
        }

        return dialog;
    }

    public static class Builder extends BaseDialogFragment.Builder {

        @Override
        protected DialogFragment newDialog() {
            return new ChooseLinkedAccountDialog();
        }

        /**
         * A fixed tag allows one of these dialogs per fragment manager.
         */
        @Override
        protected String getTag() {
            return TAG;
        }

        public Builder setCountry(String country) {
            dialogArgs.putString("KEY_COUNTRY", country);
            return this;
        }
        public Builder setLinkedAccounts(ArrayList<LinkedAccount> linkedAccounts) {
            dialogArgs.putParcelableArrayList("KEY_EMAIL_LIST", linkedAccounts);
            return this;
        }

    }

}
