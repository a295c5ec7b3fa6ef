/*
 * Shows a long-press menu for one SMS message. The menu is a list built from a resource array that
 * depends on whether the message failed. The class extends UnlinkAccountDialog and inherits its
 * Builder's setPayload, but it replaces onCreateDialog with a plain Dialog and its own list view.
 * Tapping an item maps the position to a result code, writes that code into the argument bundle,
 * and sends the bundle back with RESULT_OK.
 */
package com.zalvino.nobelapp.views.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.pojos.SMSMessage;
import com.zalvino.nobelapp.views.adapters.settings.EmailAddressAdapter;

public class SmsLongPressMenuDialog extends UnlinkAccountDialog {

    private static final String TAG = SmsLongPressMenuDialog.class.getSimpleName();

    private void setupContent(Dialog dialog) {
        Context context = requireContext();
        View dialogView = View.inflate(context, R.layout.dialog_sms_long_press, null);
        TextView titleTv = dialogView.findViewById(R.id.dialog_sms_long_press_title_text_view);
        Bundle args = getArguments();
        // Stays null when there are no arguments or no payload, and the adapter is then built with
        // null items.
        String[] items = null;
        if (args != null) {
            // The message is the parcelable that the inherited setPayload stored.
            SMSMessage msg = args.getParcelable("KEY_PAYLOAD");
            if (msg != null) {
                titleTv.setText(msg.getMessageToDisplay());
                // A message in FAILED status gets the dialog_long_press_3 array, and any other
                // status gets dialog_long_press_2.
                items = msg.getStatusAsEnum() == SMSMessage.STATUS.FAILED ? context.getResources().getStringArray(R.array.dialog_long_press_3)
                        : context.getResources().getStringArray(R.array.dialog_long_press_2);
            }
        }
        ListView lv = dialogView.findViewById(R.id.dialog_sms_long_press_listview);
        EmailAddressAdapter adapter = new EmailAddressAdapter(context, items);
        lv.setAdapter(adapter);
        // The lambda forwards every argument to onItemClick.
        lv.setOnItemClickListener((parent, view, position, id) -> onItemClick(parent, view, position, id));
        dialog.setContentView(dialogView);
    }

    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Maps the list position to the result code sent back to the caller
        int result = -1;
        switch (position) {
            case 0:
                result = 37;
                break;
            case 1:
                result = 38;
                break;
            case 2:
                result = 39;
                break;
        }
        Bundle args = getArguments();
        // The code is written into the argument bundle itself, so the caller gets the original
        // payload and the result code together.
        args.putInt("KEY_RESULT", result);
        sendResult(args, Activity.RESULT_OK);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Built directly with the context's default theme rather than through createDialog, so
        // none of the base button wiring applies here.
        Dialog dialog = new Dialog(requireContext());
        setupContent(dialog);
        return dialog;
    }

    public static class Builder extends UnlinkAccountDialog.Builder {
        @Override
        protected DialogFragment newDialog() {
            return new SmsLongPressMenuDialog();
        }

        @Override
        protected String getTag() {
            return TAG;
        }
    }

}
