/*
 * Shows a dialog listing phone numbers and returns the one the user taps. The numbers arrive
 * through Builder arguments and are kept across recreation by onSaveInstanceState. onCreateDialog
 * reloads them from saved state first and from the arguments second. A tap dismisses the dialog
 * and passes the fragment's arguments, plus the chosen number under "KEY_SELECTED_PHONE", to
 * sendResult with RESULT_OK.
 */
package com.zalvino.nobelapp.views.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.pojos.Contact;
import com.zalvino.nobelapp.views.adapters.PhoneNumbersAdapter;

import java.util.ArrayList;

public class ChooseNumberDialogFragment extends BaseDialogFragment {

    private static final String TAG = ChooseNumberDialogFragment.class.getSimpleName();
    private ArrayList<String> phoneNumbers;

    /**
     * Fills dialogArgs; the two overrides give the base builder this fragment class and its tag.
     */
    public static class Builder extends BaseDialogFragment.Builder {

        @Override
        protected DialogFragment newDialog() {
            return new ChooseNumberDialogFragment();
        }

        @Override
        protected String getTag() {
            return TAG;
        }

        /**
         * The contact is stored only in the arguments. Because the click handler sends those same
         * arguments back, the contact travels with the result.
         */
        public Builder putContact(Contact contact) {
            dialogArgs.putParcelable("KEY_CONTACT", contact);
            return this;
        }

        public Builder putPhoneNumbers(ArrayList<String> phoneNumbers) {
            dialogArgs.putStringArrayList("KEY_PHONE_LIST", phoneNumbers);
            return this;
        }
    }

    /**
     * Returns true for any non-null bundle, even one without the phone list. In that case
     * phoneNumbers becomes null and no list is shown.
     */
    private boolean restoreArguments(Bundle args) {
        if (args == null) {
            return false;
        } else {
            phoneNumbers = args.getStringArrayList("KEY_PHONE_LIST");
            return true;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putStringArrayList("KEY_PHONE_LIST", phoneNumbers);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // savedInstanceState is null on first creation, so the arguments supply the list then;
        // after recreation the saved copy wins.
        if (!restoreArguments(savedInstanceState)) {
            restoreArguments(getArguments());
        }

        View view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_choose_number, null, false);
        Dialog dialog = createDialog(view, null, null, null, null);

        // With no list the dialog still shows, but its ListView gets no adapter and no click
        // listener.
        if (phoneNumbers != null) {
            ListView listView = view.findViewById(R.id.dialog_choose_number_numbers_listview);
            PhoneNumbersAdapter phoneNumbersAdapter = new PhoneNumbersAdapter(getContext(), phoneNumbers);
            listView.setAdapter(phoneNumbersAdapter);
            listView.setOnItemClickListener(itemClickListener);
        }

        return dialog;
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            dismiss();

            // position indexes phoneNumbers directly because the adapter was built from that same
            // list.
            String phoneNumber = phoneNumbers.get(position);
            // Reuses the arguments bundle so keys such as "KEY_CONTACT" reach the receiver; a
            // fresh bundle is made only when there are no arguments.
            Bundle args = (getArguments() != null) ? getArguments() : new Bundle();
            args.putString("KEY_SELECTED_PHONE", phoneNumber);
            sendResult(args, Activity.RESULT_OK);
        }
    };
}
