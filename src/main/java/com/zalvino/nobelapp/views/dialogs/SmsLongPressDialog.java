/*
 * Shows a long-press menu for a chat message: the message text as the title and a list of actions
 * from a string array. Tapping a row maps its position to a fixed result code, adds it to the
 * arguments under KEY_RESULT and sends those arguments with RESULT_OK. The inherited confirmation
 * layout is not used; the dialog's content is replaced by this custom view.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.pojos.LiveChatMessage;
import com.zalvino.nobelapp.views.adapters.settings.EmailAddressAdapter;

public class SmsLongPressDialog extends UnlinkAccountDialog {

    private static final String TAG = SmsLongPressDialog.class.getSimpleName();

    public static class SmsLongPressDialogBuilder extends Builder{

        @Override
        protected DialogFragment newDialog() {
            return new SmsLongPressDialog();
        }

        @Override
        protected String getTag() {
            return TAG;
        }

        public SmsLongPressDialogBuilder setPosition(int position){
            dialogArgs.putInt("KEY_POSITION", position);
            return this;
        }
    }

    /**
     * Without arguments or a KEY_PAYLOAD message, the title keeps its text from the layout.
     */
    private void setupDialog(Dialog dialog){
        Context context = requireContext();
        View content = View.inflate(context, R.layout.dialog_sms_long_press,null);
        TextView titleView = content.findViewById(R.id.dialog_sms_long_press_title_text_view);
        Bundle args = getArguments();
        if(args != null){
            LiveChatMessage liveChatMessage = args.getParcelable("KEY_PAYLOAD");
            if(liveChatMessage != null) {
                titleView.setText(liveChatMessage.getMessage());
            }
        }
        ListView listView = content.findViewById(R.id.dialog_sms_long_press_listview);
        // Rows follow the order of the string array, and onItemSelected maps those positions, so
        // the two must change together.
        String[] strings = context.getResources().getStringArray(R.array.dialog_long_press_2);
        AdapterView.OnItemClickListener listener = (adapterView, view, i, l) -> onItemSelected(adapterView, view, i, l);
        listView.setAdapter(new EmailAddressAdapter(context, strings));
        listView.setOnItemClickListener(listener);
        dialog.setContentView(content);
    }

    /**
     * Rows 0, 1 and 2 map to 37, 38 and 39, so tapping the second row sends 38; any other row
     * gives -1 but is still sent with RESULT_OK.
     */
    private void onItemSelected(AdapterView<?> adapterView, View view, int i, long l){
        int result;
        switch (i){
            case 0:
                result = 37;
                break;
            case 1:
                result = 38;
                break;
            case 2:
                result = 39;
                break;
            default:
                result = -1;
        }
        // The result code is added to the original arguments, so the receiver also gets the
        // position and anything else the builder stored.
        Bundle dialogArgs = getArguments();
        dialogArgs.putInt("KEY_RESULT", result);
        sendResult(dialogArgs, Activity.RESULT_OK);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // A plain Dialog is built here and all its content comes from setupDialog.
        Dialog dialog = new Dialog(requireContext());
        setupDialog(dialog);
        return dialog;
    }
}
