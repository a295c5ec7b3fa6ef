/*
 * Extends the simple message dialog with its own layout and a more-details link that opens a help
 * page in a Custom Tab through CustomTabsLauncher. The base class builds the dialog first, then
 * this class fills in and wires the link text found in rootView. Builder can also attach a list of
 * dynamic fields as the payload, which this class does not read itself.
 */
package com.zalvino.nobelapp.dialogs;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.financial.pojos.DynamicField;
import com.zalvino.nobelapp.views.dialogs.BaseDialogFragment;
import com.zalvino.nobelapp.views.dialogs.SimpleDialog;
import com.zalvino.nobelapp.newsreader.customtabs.CustomTabsCallback;
import com.zalvino.nobelapp.newsreader.customtabs.CustomTabsLauncher;

import androidx.browser.customtabs.CustomTabsIntent;

import java.util.ArrayList;

public class RegionChangeDialog extends SimpleDialog {

    public static final String TAG = RegionChangeDialog.class.getSimpleName();


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The link is looked up in rootView only after the base dialog has been created.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        TextView textView = (TextView) rootView.findViewById(R.id.dialog_simple_message_text_more);
        textView.setText(R.string.more_details);
        textView.setOnClickListener(view -> {
            openHelpPage(view);
        });

        return dialog;
    }


    private void openHelpPage(View view) {
        // Default tab settings; the launcher receives the activity, this intent, the page address
        // and a fresh callback.
        CustomTabsIntent tabsIntent = new CustomTabsIntent.Builder()
                .build();

        CustomTabsLauncher.launch(
                requireActivity(), // An Activity
                tabsIntent,
                Uri.parse("https://www.support-site.example/help"), // The website to be opened
                new CustomTabsCallback());
    }


    @Override
    protected int getLayoutId() {
        // Layout used for this dialog; it has to contain the more-details text view looked up in
        // onCreateDialog.
        return R.layout.dialog_region_change;
    }


    public static class Builder extends BaseDialogFragment.Builder {


        @Override
        protected DialogFragment newDialog() {
            return new RegionChangeDialog();
        }

        @Override
        protected String getTag() {
            return TAG;
        }


        public RegionChangeDialog.Builder setPayload(ArrayList<DynamicField> fields) {
            dialogArgs.putParcelableArrayList("KEY_PAYLOAD", fields);
            return this;
        }

    }


}
