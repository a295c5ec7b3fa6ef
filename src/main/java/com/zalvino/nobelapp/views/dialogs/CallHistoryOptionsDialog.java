/*
 * Shows a list of actions for one call-history entry and carries out the one the user taps. The
 * builder puts an array of string resource ids, an optional contact and the call entry into the
 * arguments. onCreateDialog restores these from saved state or the arguments, then builds one
 * button per id. A tap passes the id to handleOption, which either starts another screen or
 * updates the stored recents and reports back through sendResult.
 */
package com.zalvino.nobelapp.views.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.activities.TopUpActivity;
import com.zalvino.nobelapp.activities.settings.SMSActivity;
import com.zalvino.nobelapp.managers.Analytics;
import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.pojos.CallHistoryEntry;
import com.zalvino.nobelapp.pojos.Contact;
import com.zalvino.nobelapp.views.customwidgets.CustomButtonRegular;

public class CallHistoryOptionsDialog extends BaseDialogFragment {

    private static final String TAG = CallHistoryOptionsDialog.class.getSimpleName();

    /**
     * String resource ids that serve both as button labels and as the switch keys in handleOption,
     * so every id passed in should match one of its cases.
     */
    private int[] options;
    /**
     * May be null when no contact is known for the number; the send-message and edit-contact
     * actions check for this.
     */
    private Contact contact;
    private CallHistoryEntry callEntry;

    /**
     * Each setter writes under the same key that restoreArguments and onSaveInstanceState use, so
     * the keys must stay in step across all three.
     */
    public static class CallHistoryOptionsDialogBuilder extends Builder{

        @Override
        protected DialogFragment newDialog() {
            return new CallHistoryOptionsDialog();
        }

        @Override
        protected String getTag() {
            return TAG;
        }

        @NonNull
        public CallHistoryOptionsDialogBuilder setOptions(@NonNull int[] options){
            dialogArgs.putIntArray("KEY_OPTIONS", options);
            return this;
        }

        @NonNull
        public CallHistoryOptionsDialogBuilder setContact(@Nullable Contact contact){
            dialogArgs.putParcelable("KEY_CONTACT", contact);
            return this;
        }

        @NonNull
        public CallHistoryOptionsDialogBuilder setEntry(@NonNull CallHistoryEntry entry){
            dialogArgs.putParcelable("KEY_ENTRY", entry);
            return this;
        }
    }

    /**
     * Returns true for any non-null bundle, even one missing a key, so a non-null saved state
     * always wins over the arguments.
     */
    private boolean restoreArguments(Bundle args){
        if(args != null){
            options = args.getIntArray("KEY_OPTIONS");
            contact = args.getParcelable("KEY_CONTACT");
            callEntry = args.getParcelable("KEY_ENTRY");
            return true;
        }
        return false;
    }

    private Dialog buildDialog(){
        Context context = requireContext();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        Resources res = context.getResources();

        LinearLayout layout = (LinearLayout) View.inflate(context, R.layout.dialog_gen_options, null);

        layout.setMinimumWidth(1000);

        // The final minimum width is 80% of the default display's width in pixels, for example 864
        // px on a 1080 px wide screen.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        layout.setMinimumWidth((int)(width * 0.8f));

        TextView optionsTitle = layout.findViewById(R.id.dialog_gen_options_title);
        optionsTitle.setText(resolveTitle());

        int paddingHorizontal = res.getDimensionPixelSize(R.dimen.gen_screen_padding);

        // One params object is shared by every divider: full width, half-dp tall, inset on both
        // sides by the screen padding.
        LinearLayout.LayoutParams dividerLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                res.getDimensionPixelSize(R.dimen.dp_0_5)
        );
        dividerLayoutParams.setMargins(paddingHorizontal, 0, paddingHorizontal, 0);

        // Buttons follow the order of the options array, so the caller decides the order shown.
        for(int i = 0; i < options.length; i++){
            CustomButtonRegular optionButton = new CustomButtonRegular(context);
            // A final copy of the loop index is needed for the click lambda to capture.
            final int index = i;
            optionButton.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    res.getDimensionPixelSize(R.dimen.gen_list_item_height_large))
            );
            optionButton.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            optionButton.setPadding(res.getDimensionPixelSize(R.dimen.gen_screen_padding_large), 0, 0, 0);
            optionButton.setTextColor(res.getColorStateList(R.color.sel_text_black_white_fade));
            optionButton.setBackgroundResource(R.drawable.sel_dialog_option_button);
            optionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.gen_text_size_medium));
            optionButton.setText(options[i]);
            optionButton.setOnClickListener(view -> onOptionClicked(index, view)
            );
            layout.addView(optionButton);

            // Dividers go only between buttons: three options give three buttons and two dividers.
            if(i < options.length-1){
                View divider = new View(context);
                divider.setLayoutParams(dividerLayoutParams);
                divider.setBackgroundColor(res.getColor(R.color.gen_divider));
                layout.addView(divider);
            }
        }
        alertDialogBuilder.setView(layout);
        return alertDialogBuilder.create();
    }

    private void onOptionClicked(int index, View view){
        handleOption(options[index]);
    }

    private void handleOption(int option){
        // The switch has no default, so an id not listed here does nothing and the dialog stays
        // open.
        switch (option){
            case R.string.recents_option_topup: {
                // The tapped entry's number goes with the intent so the top-up screen knows where
                // the request came from.
                Intent intent = TopUpActivity.createIntent();
                intent.putExtra("COMES_FROM_RECENTS_LONG_CLICK", callEntry.getPhoneNumber());
                requireActivity().startActivity(intent);
                Analytics.getInstance().logEventByResources(
                        -1,
                        R.string.ganalytics_top_up_tap,
                        R.string.ganalytics_category_attitudinal,
                        R.string.ganalytics_action_tap);
                dismiss();
                break;
            }
            case R.string.recents_option_send_message:{
                Intent intent = new Intent(getContext(), SMSActivity.class);
                // Without a loaded contact, a stand-alone contact is built whose only phone and
                // display name are the entry's number, so messaging still works.
                if(contact == null){
                    // if the contact could not be loaded, just let the user send message
                    Contact contact = new Contact();
                    contact.getPhones().add(callEntry.getPhoneNumber());
                    contact.setNameToShow(callEntry.getPhoneNumber());
                    intent.putExtra("EXTRA_CONTACT", contact);
                } else {
                    intent.putExtra("EXTRA_CONTACT", contact);
                }
                // The chosen number is always the call entry's, even when the contact has other
                // phones.
                intent.putExtra("EXTRA_CHOSEN_PHONE_NO", callEntry.getPhoneNumber());
                intent.putExtra("from", "CallHistoryFragLayout");
                requireActivity().startActivity(intent);
                dismiss();
                break;
            }
            // Both favourite actions report the same request code; the receiver tells them apart
            // from the arguments sent back.
            case R.string.add_to_fav:
            case R.string.remove_from_fav:{
                requestCode = 62;
                sendResult(getArguments(), Activity.RESULT_OK);
                break;
            }
            case R.string.recents_option_delete: {
                // The entry is removed from both stores, keyed by number and day stamp, before the
                // result is sent.
                NobelAppManager.getInstance()
                        .getAccountRepository()
                        .deleteRecents(callEntry.getPhoneNumber(), callEntry.getDayStamp());
                NobelAppManager.getInstance()
                        .getSettingsManager()
                        .deleteRecents(callEntry.getPhoneNumber(), callEntry.getDayStamp());
                requestCode = 61;
                sendResult(getArguments(), Activity.RESULT_OK);
                break;
            }
            case R.string.recents_option_edit_contact: {
                // Editing needs the contact's URI, so with no contact the dialog only closes.
                if(contact != null){
                    Intent intent = new Intent(Intent.ACTION_EDIT);
                    intent.setDataAndType(contact.getContactUri(), ContactsContract.Contacts.CONTENT_ITEM_TYPE);
                    intent.putExtra("finishActivityOnSaveCompleted", true);
                    requireActivity().startActivity(intent);
                }
                dismiss();
                break;
            }
            case R.string.recents_option_add_contact:{
                // Opens the system contact editor with the entry's number already filled in as a
                // phone.
                Intent intent = new Intent(Intent.ACTION_INSERT);
                intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, callEntry.getPhoneNumber());
                requireActivity().startActivity(intent);
                dismiss();
                break;
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putIntArray("KEY_OPTIONS", options);
        outState.putParcelable("KEY_CONTACT", contact);
        outState.putParcelable("KEY_ENTRY", callEntry);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Saved state is tried first; the arguments are read only when there is no saved bundle.
        if(!restoreArguments(savedInstanceState)) {
            restoreArguments(getArguments());
        }
        return buildDialog();
    }
}
