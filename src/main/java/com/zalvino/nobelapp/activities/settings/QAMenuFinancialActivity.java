/*
 * A QA menu whose five entries each open a dialog that edits one preference through PrefsUtil on
 * the application context. onCreate fills a list with the entry titles, and a click's position is
 * mapped by onMenuItemSelected to its dialog. Three entries share showCheckboxDialog, which writes
 * a boolean preference as soon as the box changes. The cut-net dialog writes its boolean on Yes or
 * No, and the max-branch dialog stores an int where -1 means off.
 */
package com.zalvino.nobelapp.activities.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.util.PrefsUtil;

public class QAMenuFinancialActivity extends Activity {
    /**
     * The order of these titles must match cases 0 to 4 in onMenuItemSelected.
     */
    private String[] menuItems = new String[] {"Mock Web Services", "Cut Net After Calculator",
            "Force Ghana Branch", "Set Max Search Branch Count",
            "Add Bank in Receiving Method"};

    /**
     * The activity itself, used to build dialogs and views; preferences are written through the
     * application instance instead.
     */
    private Context context = this;

    private void showAddBankDialog() {
        String prefMessage = "You need to select India in financial calculator";
        String options = "Add Bank In Receiving Method?";

        String keyQaKeyMockWebServices = "KEY_ADD_BANK_IN_RECEIVING_METHOD";
        showCheckboxDialog(keyQaKeyMockWebServices, options, prefMessage);
    }

    private void showCutNetDialog() {
        NobelAppApplication context = NobelAppApplication.getInstance();
        // An unset preference reads as false, and closing the dialog without a button leaves it
        // unchanged.
        boolean current = PrefsUtil.getBooleanPref(context, "QA_CUT_NET", false);
        String currentTxt = "Current status: " + (current ? "Yes" : "No");
        new AlertDialog.Builder(this.context).setTitle("Cut net after Home Page?")
                .setMessage(currentTxt)
                .setNegativeButton("No", (dialog, which) -> {
                    NobelAppApplication context1 = NobelAppApplication.getInstance();
                    PrefsUtil.putBooleanPref(context1, "QA_CUT_NET", false);
                })
                .setPositiveButton("Yes", (dialog, which) -> {
                    NobelAppApplication context1 = NobelAppApplication.getInstance();
                    PrefsUtil.putBooleanPref(context1, "QA_CUT_NET", true);
                }).show();
    }

    /**
     * Shows the stored value (false if unset) in one checkbox; any change is saved at once and
     * closes the dialog, while cancelling leaves the value as it was.
     */
    private void showCheckboxDialog(String keyQaKeyMockWebServices, String options,
                                    String mWPrefMessage) {
        NobelAppApplication context1 = NobelAppApplication.getInstance();
        boolean isMockWebServicesOn = PrefsUtil.getBooleanPref(context1, keyQaKeyMockWebServices,
                false);

        CheckBox checkBox = new CheckBox(context);
        checkBox.setText(mWPrefMessage);
        checkBox.setChecked(isMockWebServicesOn);

        AlertDialog alertDialog = new AlertDialog.Builder(context).setView(checkBox)
                .setTitle(options)
                .setCancelable(true).create();

        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            NobelAppApplication appContext = NobelAppApplication.getInstance();
            PrefsUtil.putBooleanPref(appContext, keyQaKeyMockWebServices, isChecked);
            alertDialog.dismiss();
        });

        alertDialog.show();
    }

    /**
     * Positions 0 to 4 follow the order of menuItems; any other position does nothing.
     */
    private void onMenuItemSelected(int position) {
        switch (position) {
            case 0:
                showMockWebServicesDialog();
                break;
            case 1:
                showCutNetDialog();
                break;
            case 2:
                showForceGhanaDialog();
                break;
            case 3:
                showMaxSearchBranchDialog();
                break;
            case 4:
                showAddBankDialog();
                break;
            default:
                break;

        }
    }

    private void showForceGhanaDialog() {
        String prefMessage = "You need to select India in financial calculator";
        String options = "Force Ghana Branch?";
        showCheckboxDialog("KEY_FORCE_GHANA_BRANCH", options, prefMessage);
    }

    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        onMenuItemSelected(position);
    }

    /**
     * With the box checked the typed number is stored, but 0 or less becomes -1: "5" stores 5, "0"
     * stores -1; with the box unchecked -1 is stored.
     */
    private void saveMaxSearchBranchCount(CheckBox checkBox, EditText editText, DialogInterface i,
                                          int j) {
        if (checkBox.isChecked()) {
            String stringValue = editText.getText().toString();
            int searchCount = AppUtils.parseIntOrZero(stringValue);
            if (searchCount <= 0) {
                searchCount = - 1;
            }
            PrefsUtil.putIntPref(NobelAppApplication.getInstance(), "KEY_MAX_SEARCH_BRANCH_COUNT",
                    searchCount);
        } else {
            PrefsUtil.putIntPref(NobelAppApplication.getInstance(), "KEY_MAX_SEARCH_BRANCH_COUNT",
                    -1);
        }
        Toast.makeText(context, "Restart the app.", Toast.LENGTH_LONG).show();
    }

    private void showMaxSearchBranchDialog() {
        LinearLayout linearLayout = new LinearLayout(context);
        CheckBox checkBox = new CheckBox(context);
        EditText editText = new EditText(context);
        editText.setEms(10);

        linearLayout.addView(checkBox);
        linearLayout.addView(editText);

        // A missing value reads as -1; any value above -1, say 3, checks the box, enables the
        // field and shows "3".
        int searchCount = PrefsUtil.getIntPref(NobelAppApplication.getInstance(),
                "KEY_MAX_SEARCH_BRANCH_COUNT", - 1);
        checkBox.setChecked(searchCount > - 1);
        editText.setEnabled(searchCount > - 1);
        if (searchCount > - 1) {
            AppUtils.setTextPreservingCursor(editText, String.valueOf(searchCount));
        }
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            editText.setEnabled(isChecked);
        });

        // Not cancelable, so the only ways out are Cancel, which saves nothing, or Save.
        new AlertDialog.Builder(context).setView(linearLayout)
                .setTitle("Set Max Search Branch Count").setCancelable(false)
                .setNegativeButton("Cancel", null).setPositiveButton("Save", (i, j) -> {
            saveMaxSearchBranchCount(checkBox, editText, i, j);
        }).show();

    }

    public void showMockWebServicesDialog() {
        String mWPrefMessage = "Populate with mock data the financial flow";
        String options = "Mock Web Services?";
        String keyQaKeyMockWebServices = "KEY_MOCK_WEB_SERVICES";

        showCheckboxDialog(keyQaKeyMockWebServices, options, mWPrefMessage);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qa_menu);

        ListView listView = (ListView) findViewById(R.id.list_qa);
        // Each title in menuItems becomes one row, so a row's position matches its index in the
        // array.
        listView.setAdapter(new ArrayAdapter<>(context, R.layout.row_dialog_list, menuItems));

        listView.setOnItemClickListener(
                (parent, view, position, id) -> onItemClick(parent, view, position, id));

    }
}
