/*
 * Shows phone numbers in a list where each tap toggles that number as a favourite on a
 * ContactDetailsActivity host and redraws the list, leaving the dialog open. The list comes from
 * the builder's arguments or saved state; onCreateDialog builds the adapter and keeps it in a
 * field, and the item listener reads both phoneList and that adapter. A row tap sends nothing
 * through sendResult.
 */
package com.zalvino.nobelapp.views.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.activities.ContactDetailsActivity;
import com.zalvino.nobelapp.views.adapters.PhoneNumbersAdapter;

import java.util.ArrayList;

public class ChoosePhoneNumberDialog extends BaseDialogFragment {

    private static final String TAG = ChoosePhoneNumberDialog.class.getSimpleName();
    private ArrayList<String> phoneList;
    /**
     * Set in onCreateDialog; stays null when there is no list, which the click handler checks
     * before refreshing.
     */
    private PhoneNumbersAdapter adapter;

    private boolean restoreArguments(Bundle args) {
        if (args == null) {
            return false;
        }

        //read the phone list from the args
        phoneList = args.getStringArrayList("KEY_PHONE_LIST");

        return true;
    }

    /**
     * The position indexes phoneList directly, which matches the rows because the adapter was
     * built from the same list.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent,
                                View view,
                                int position,
                                long id) {
            //get the selected phone number
            String phoneNumber = phoneList.get(position);

            FragmentActivity activity = requireActivity();
            // On any other host activity the tap does nothing.
            if (activity instanceof ContactDetailsActivity) {
                ContactDetailsActivity ctcActivity = (ContactDetailsActivity) activity;
                ctcActivity.toggleFavourite(phoneNumber);
                // Forces the rows to redraw after the toggle.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("KEY_PHONE_LIST", phoneList);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Saved state first, then the arguments, so the list survives recreation.
        if (!restoreArguments(savedInstanceState)) {
            restoreArguments(getArguments());
        }

        LayoutInflater inflater = LayoutInflater.from(requireContext());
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

        if (phoneList != null) {
            ListView listView = (ListView) dialogView.findViewById(R.id.dialog_choose_number_numbers_listview);
            // Stores the adapter in the field as it is attached, so the click listener can refresh
            // it.
            listView.setAdapter(adapter = new PhoneNumbersAdapter(getContext(), phoneList));

            listView.setOnItemClickListener(itemClickListener);
        }

        return dialog;
    }

    public static class Builder extends BaseDialogFragment.Builder {

        @Override
        protected DialogFragment newDialog() {
            return new ChoosePhoneNumberDialog();
        }

        /**
         * A fixed tag allows one of these dialogs per fragment manager.
         */
        @Override
        protected String getTag() {
            return TAG;
        }

        public Builder setPhoneList(ArrayList<String> phoneList) {
            dialogArgs.putStringArrayList("KEY_PHONE_LIST", phoneList);
            return this;
        }

    }

}
