/*
 * A QA activity lists debug actions and dispatches each tap to a helper that opens a dialog,
 * writes shared preferences, edits the account database directly or feeds hand-built payloads to
 * the messaging service's handler. Control goes from onCreate to the list click, then
 * handleMenuItem, which picks a helper by row position. Most helpers build an AlertDialog whose
 * button callbacks do the actual write, so nothing changes until a button is pressed. The ratings
 * check and its value editor are linked through request code 18, and the bundle editor shares one
 * date format between display and parse.
 */
package com.zalvino.nobelapp.activities.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.TrafficStats;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.activities.BaseActivity;
import com.zalvino.nobelapp.activities.UserRatingActivity;
import com.zalvino.nobelapp.activities.WebViewActivityBuyFlow;
import com.zalvino.nobelapp.financial.managers.CredentialStore;
import com.zalvino.nobelapp.gcm.MyFirebaseMessagingService;
import com.zalvino.nobelapp.managers.NotificationScheduler;
import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.managers.SessionManager;
import com.zalvino.nobelapp.pojos.LiveChatMessage;
import com.zalvino.nobelapp.pojos.SMSMessage;
import com.zalvino.nobelapp.pojos.get_account.NobelBundle;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.util.BuildEnvironment;
import com.zalvino.nobelapp.util.DebugLog;
import com.zalvino.nobelapp.util.NumberFormatter;
import com.zalvino.nobelapp.util.PreferenceManager2;
import com.zalvino.nobelapp.util.PrefsUtil;
import com.zalvino.nobelapp.util.UiHelper;
import com.zalvino.nobelapp.views.dialogs.BaseDialogFragment;
import com.zalvino.nobelapp.views.dialogs.SimpleDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Every action reads or writes app state through shared singletons and the application instance;
 * the activity itself keeps only the menu labels.
 */
public class QAMenuCallingActivity extends BaseActivity {

    /**
     * Order matters: handleMenuItem maps a row position to an action, so inserting or moving a
     * label shifts every later action unless the switch cases are renumbered too.
     */
    private String[] menuItems = new String[]{
            "Simulate UserRatings", "Show Wizzard", "Crash the App", "Free Bundle Edit", "Simulate Invite Notification",
            "Simulate Autorecharge Notification", "Simulate LiveChat Notification", "Simulate Signup Error",
            "Choose BuyFlow url", "Choose Nobel APP url", "Choose Nobel COM url", "Choose Jabber Node", "Reset Token",
            "Buy flow Thank you page", "Cut net when calling", "Show Trafic Data", "Insert Recents", "Insert Sms",
            "Insert Livechat", "Logout", "Reset NewsReader Onboarding"
    };

    // Deliberately crashes the app from the QA menu.
    static void crashOnPurpose(DialogInterface dialogInterface, int which) {
        // The exception is thrown inside a dialog click callback on the main thread, so nothing
        // catches it and the process is torn down, which is what the menu entry is for.
        throw new IllegalArgumentException("This is a controlled crash !!");
    }

    /**
     * Validates the three edit fields from showEditValuesDialog and only then stores them. A blank
     * field or a flag outside 0..1 shows a toast and returns before any write.
     */
    private void saveEditedValues(EditText callLongerThan10Sec, EditText noThanksCounterEd,
            EditText appOpensCounterEd, DialogInterface dialogInterface, int which) {
        if (AppUtils.isBlank(callLongerThan10Sec.getText().toString())
                || AppUtils.isBlank(noThanksCounterEd.getText().toString())
                || AppUtils.isBlank(appOpensCounterEd.getText().toString())) {
            Toast.makeText(activity, "empty field not allowed, data not saved.", Toast.LENGTH_LONG).show();
            return;
        }
        // Example: "1" parses to 1 and passes; "2" or "-1" hits the range toast. Text that is not
        // an integer makes parseInt throw NumberFormatException, and nothing in this method
        // catches it.
        int longerThan10Sec = Integer.parseInt(callLongerThan10Sec.getText().toString());
        if (longerThan10Sec < 0 || longerThan10Sec > 1) {
            Toast.makeText(activity, "callLongerThan10Sec MUST BE 1 for true / 0 for false.", Toast.LENGTH_LONG)
                    .show();
            return;
        }
        // The flag field accepts only the 1/0 form that showEditValuesDialog pre-fills, and it is
        // turned back into a boolean here.
        boolean isLongerThen10SecTrue = longerThan10Sec == 1;
        int noThanksCounter = Integer.parseInt(noThanksCounterEd.getText().toString());
        int appOpenCounter = Integer.parseInt(appOpensCounterEd.getText().toString());
        // All three parses finish before this first write, so a rejected or throwing entry leaves
        // every preference unchanged.
        PrefsUtil.putBooleanPref(NobelAppApplication.getInstance(),
                "com.zalvino.nobelapp.pref_first_call_with_more_than_6_min", isLongerThen10SecTrue);
        PrefsUtil.putIntPref(NobelAppApplication.getInstance(), "com.zalvino.nobelapp.pref_rated_the_app",
                noThanksCounter);
        PrefsUtil.putIntPref(NobelAppApplication.getInstance(), "com.zalvino.nobelapp.pref_all_time_app_open",
                appOpenCounter);
    }

    /**
     * Writes the edited free bundle back to the account_bundle table, clears the stored
     * notification timestamps and reschedules notifications. The date text must match the pattern
     * passed in from showBundleEditor.
     */
    private void saveFreeBundle(EditText remainingMinutesEd, EditText endDateEd, Spinner spinner,
            SimpleDateFormat simpleDateFormat, DialogInterface dialogInterface, int which) {
        if (AppUtils.isBlank(remainingMinutesEd.getText().toString())
                || AppUtils.isBlank(endDateEd.getText().toString())) {
            Toast.makeText(activity, "empty field not allowed, data not saved.", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            ContentValues values = new ContentValues();
            // The spinner label is turned back into the stored status value; the labels come from
            // the array in showBundleEditor.
            values.put("status", NobelBundle.convertStatusFromNameToVal(spinner.getSelectedItem().toString()));
            values.put("remaining_minutes", remainingMinutesEd.getText().toString());
            // The parse runs before the update, so a date that does not match the pattern throws
            // here and the table is left untouched; the catch below only prints the trace.
            Date date = simpleDateFormat.parse(endDateEd.getText().toString());
            values.put("end_date", date.getTime());

            // Updates every row whose type is F, the same type showBundleEditor gives the bundle
            // it creates, so the edit lands on that bundle.
            NobelAppManager.getInstance()
                    .getAccountRepository()
                    .getDatabase()
                    .getDb()
                    .update("account_bundle", values, "type = ?", new String[]{"F"});

            // Each of the six timestamps is reset to -1, the same default this method uses when
            // reading the used timestamp below, before the scheduler runs again.
            PrefsUtil.putLongPref(NobelAppApplication.getInstance(),
                    "com.zalvino.nobelapp.pref_timestamp_free_credit_5_days_notification", -1L);
            PrefsUtil.putLongPref(NobelAppApplication.getInstance(),
                    "com.zalvino.nobelapp.pref_timestamp_free_credit_last_day_notification", -1L);
            PrefsUtil.putLongPref(NobelAppApplication.getInstance(),
                    "com.zalvino.nobelapp.PREF_TIMESTAMP_USED_ORDER_NOTIFICATION_2_DAY", -1L);
            PrefsUtil.putLongPref(NobelAppApplication.getInstance(),
                    "com.zalvino.nobelapp.PREF_TIMESTAMP_USED_ORDER_NOTIFICATION_5_DAY", -1L);
            PrefsUtil.putLongPref(NobelAppApplication.getInstance(),
                    "com.zalvino.nobelapp.PREF_TIMESTAMP_ENDED_ORDER_NOTIFICATION_2_DAY", -1L);
            PrefsUtil.putLongPref(NobelAppApplication.getInstance(),
                    "com.zalvino.nobelapp.PREF_TIMESTAMP_ENDED_ORDER_NOTIFICATION_5_DAY", -1L);

            // Counts the bundle as spent when either the chosen status is USED or the minutes
            // field is 0. The minutes were stored as text, and getAsInteger converts them back.
            if (values.getAsInteger("status") == NobelBundle.STATUS.USED.getAsInt() ||
                    values.getAsInteger("remaining_minutes") == 0) {
                // The used timestamp is only written when it still holds -1, so saving again keeps
                // the first moment the bundle was marked spent.
                if (PrefsUtil.getLongPref(NobelAppApplication.getInstance(),
                        "com.zalvino.nobelapp.PREF_TIMESTAMP_FREE_BUNDLE_USED", -1L) == -1L) {
                    PrefsUtil.putLongPref(NobelAppApplication.getInstance(),
                            "com.zalvino.nobelapp.PREF_TIMESTAMP_FREE_BUNDLE_USED", System.currentTimeMillis());
                    DebugLog.log(
                            "PREF_TIMESTAMP_FREE_BUNDLE_USED: " + new Date(System.currentTimeMillis()).toString());
                }
            }
            // Runs last, after both the database row and the preferences hold the new values.
            NotificationScheduler.getInstance().scheduleAllNotifications();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bridges the list's click signature to handleMenuItem, which only needs the row position.
     */
    private void onMenuItemClick(AdapterView parent, View v, int position, long id) {
        handleMenuItem(position);
    }

    /**
     * Used for the Cancel-style button of the signup error dialog; it only shows a toast.
     */
    private void showLossMessage(DialogInterface dialogInterface, int i) {
        Toast.makeText(activity, "Oh well, your loss.", Toast.LENGTH_LONG).show();
    }

    /**
     * The neutral button in the signup error dialog is also labelled Yes but only shows this
     * toast; only the positive button turns the feature on.
     */
    private void showOtherYesMessage(DialogInterface dialogInterface, int i) {
        Toast.makeText(activity, "Tzeapa, press the other Yes.", Toast.LENGTH_LONG).show();
    }

    /**
     * Cancel is not possible by tapping outside; only the two buttons close the dialog.
     */
    private void showResetNewsReaderDialog() {
        new AlertDialog.Builder(activity).setCancelable(false)
                .setTitle("Reset NewsReader Onboarding?")
                .setPositiveButton("Reset", (dialog1, which) -> {
                    // Removing the key makes later reads fall back to whatever default the reader
                    // supplies, which resets the onboarding state.
                    PreferenceManager2.getInstance().remove("PREF_NR_SUBSCRIBED");
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Reports device-wide byte counters since boot, as the message says, converted to megabytes.
     */
    private void showTrafficData() {
        // Each counter is divided by 1024 * 1024, so 5,242,880 bytes shows as 5 Mb.
        double tot_up = TrafficStats.getTotalTxBytes() / (1024.0 * 1024.0);
        double tot_down = TrafficStats.getTotalRxBytes() / (1024.0 * 1024.0);
        double mobile_up = TrafficStats.getMobileTxBytes() / (1024.0 * 1024.0);
        double mobile_down = TrafficStats.getMobileRxBytes() / (1024.0 * 1024.0);

        // The wifi figures are derived: total minus mobile. For example, 10 Mb total upload and 3
        // Mb mobile upload shows 7 Mb under wifi. Any traffic not counted as mobile lands in the
        // wifi lines.
        String message = "mobile Upload: " + NumberFormatter.getInstance().getFormat().format(mobile_up) + " Mb\n" +
                "mobile Download: " + NumberFormatter.getInstance().getFormat().format(mobile_down) + " Mb\n" +
                "wifi Upload: " + NumberFormatter.getInstance().getFormat().format(tot_up - mobile_up) + " Mb\n" +
                "wifi Download: " + NumberFormatter.getInstance().getFormat().format(tot_down - mobile_down) +
                " Mb.\n\nTo reset the counters you need to reboot the device.";
        new AlertDialog.Builder(activity).setTitle("Trafic Data:")
                .setMessage(message)
                .setNegativeButton("Close",
                        (dialog, which) -> {
                            dialog.dismiss();
                        })
                .show();
    }

    /**
     * Builds the minimal payload the messaging handler is given for a pushed notification, with
     * type NOTIFICATION and target autorecharge, and hands it over directly, so no push message
     * needs to arrive.
     */
    private void simulateAutorechargeNotification() {
        Map<String, String> data = new HashMap<>();
        data.put("type", "NOTIFICATION");
        data.put("target", "autorecharge");
        MyFirebaseMessagingService.handleMessageData(data);
    }

    /**
     * Same path as the autorecharge simulation, differing only in the target value.
     */
    private void simulateInviteNotification() {
        Map<String, String> data = new HashMap<>();
        data.put("type", "NOTIFICATION");
        data.put("target", "invite");
        MyFirebaseMessagingService.handleMessageData(data);
    }

    /**
     * Lists the distinct thread ids in the livechat table and, on pick, feeds a MESSAGE payload
     * for that thread to the messaging handler, as if a chat push had arrived.
     */
    private void showLiveChatThreadPicker() {
        Cursor cursor = NobelAppManager.getInstance()
                .getAccountRepository()
                .getDatabase()
                .getDb()
                .rawQuery("SELECT DISTINCT thread FROM livechat;", null);
        List<String> strings = new ArrayList<>();
        // Reads column 0, the only column selected, for each row.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                strings.add(cursor.getString(0));
            } while (cursor.moveToNext());
        } else {
            // With no rows or a null cursor, the placeholder text becomes the only row, and
            // picking it sends that text as the thread id.
            strings.add("No live chat threads found, pick this.");
        }
        // The cursor is closed before the dialog is built, since the ids are already copied into
        // the list.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        ListView listView = new ListView(activity);
        final AlertDialog dialog = new AlertDialog.Builder(activity).setView(listView)
                .setTitle("LiveChat threads id, pick one:")
                .create();
        listView.setCacheColorHint(0x00000000);
        listView.setBackgroundColor(activity.getResources().getColor(R.color.gen_white));
        listView.setSelector(R.drawable.sel_listview_selector);
        listView.setAdapter(new ArrayAdapter<String>(activity, R.layout.row_dialog_list, strings));
        // The dialog is dismissed first and the thread id is read back from the adapter by
        // position.
        listView.setOnItemClickListener((adapter, v, position, dataset) -> {
            dialog.dismiss();
            String thread_id = (String) listView.getAdapter().getItem(position);
            Map<String, String> data = new HashMap<>();
            data.put("type", "MESSAGE");
            data.put("alert", "This is a message from God.");
            data.put("badge", "1");
            data.put("new", "true");
            data.put("thread_id", thread_id);
            // The payload carries badge 1 and new true with a fixed alert text, all as strings,
            // since the handler takes a string map.
            MyFirebaseMessagingService.handleMessageData(data);
        });
        dialog.show();


    }

    /**
     * The positive button sets a preference flag and clears the stored token, and the dialog warns
     * that only clearing app data undoes it. The neutral button, also labelled Yes, only shows a
     * toast.
     */
    private void simulateSignupError() {
        new AlertDialog.Builder(activity).setTitle("Simulate Signup Error?")
                .setMessage("After pressing Yes you have to clear apps data to stop this feature.\n" +
                        "Ready, Setty, Spaghettiiiii!")
                .setNegativeButton("No", (dialog, which) -> showLossMessage(dialog, which))
                .setPositiveButton("Yes", (dialog, which) -> {
                    // The flag is written before the token is cleared, so the flag is already set
                    // when the token is gone.
                    PrefsUtil.putBooleanPref(NobelAppApplication.getInstance(), "Simulate_Signup_Error", true);
                    CredentialStore.getInstance().clearToken();
                })
                .setNeutralButton("Yes", (dialog, which) -> showOtherYesMessage(dialog, which))
                .show();
    }

    /**
     * Opens the buy flow web view on the bundled thank-you page and passes a JavaScript call
     * string for that screen to run.
     */
    private void showBuyFlowThankYouPage() {
        startActivity(WebViewActivityBuyFlow.createIntent(activity, "file:///android_asset/html/thankYou.html",
                "simulateThankYouPage()"));
    }

    /**
     * Lets the tester pick the production node, the test node or a custom value, and saves the
     * choice on Select through saveJabberNode.
     */
    private void chooseJabberNode() {
        View view = View.inflate(activity, R.layout.jabber_node_layout, null);
        EditText nodeText = (EditText) view.findViewById(R.id.node_text);
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radio_group);
        RadioButton production = (RadioButton) radioGroup.findViewById(R.id.radio_production);
        RadioButton test = (RadioButton) radioGroup.findViewById(R.id.radio_test);
        RadioButton custom = (RadioButton) radioGroup.findViewById(R.id.radio_custom);
        // Falls back to the production node when nothing has been stored yet.
        String node = PrefsUtil
                .getStringPref(NobelAppApplication.getInstance(), "key_jabber_node", "xmpp.messaging.example");

        UiHelper.setTextAndMoveCursorToEnd(nodeText, node);


        // The stored value is compared case-insensitively against the two fixed nodes to pick the
        // starting radio; anything else counts as custom and leaves the field editable.
        if (node.equalsIgnoreCase("xmpp.messaging.example")) {
            production.setChecked(true);
            nodeText.setEnabled(false);
        } else if (node.equalsIgnoreCase("203.0.113.10")) {
            test.setChecked(true);
            nodeText.setEnabled(false);
        } else {
            custom.setChecked(true);
        }
        // Keeps the text field in step with the radio: fixed nodes fill and lock it, custom clears
        // and unlocks it.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (group.getCheckedRadioButtonId()) {
                case R.id.radio_custom:
                    // Switching to custom clears the field, so a custom value shown earlier is
                    // lost once another radio has been picked.
                    nodeText.getText().clear();
                    nodeText.setEnabled(true);
                    break;
                case R.id.radio_production:
                    UiHelper.setTextAndMoveCursorToEnd(nodeText, "xmpp.messaging.example");
                    nodeText.setEnabled(false);
                    break;
                case R.id.radio_test:
                    UiHelper.setTextAndMoveCursorToEnd(nodeText, "203.0.113.10");
                    nodeText.setEnabled(false);
                    break;
                default:
                    break;
            }
        });
        // Only Select or Cancel closes the dialog; the current radio, not only the text, decides
        // what is saved.
        new AlertDialog.Builder(activity).setView(view)
                .setCancelable(false)
                .setTitle("Choose Jabber Node")
                .setPositiveButton("Select",
                        (dialog, which) -> saveJabberNode(radioGroup, nodeText, dialog, which))
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Checks the three stored rating conditions and opens the rating screen only when all hold;
     * otherwise it explains which values fall short.
     */
    private void simulateUserRatings() {
        boolean isLongerThen10SecTrue = PrefsUtil.getBooleanPref(NobelAppApplication.getInstance(),
                "com.zalvino.nobelapp.pref_first_call_with_more_than_6_min", false);
        int noThanksCounter = PrefsUtil.getIntPref(NobelAppApplication.getInstance(),
                "com.zalvino.nobelapp.pref_rated_the_app", 0);
        int appOpenCounter = PrefsUtil.getIntPref(NobelAppApplication.getInstance(),
                "com.zalvino.nobelapp.pref_all_time_app_open", 0);
        // All three must hold: fewer than 2 no-thanks, the long-call flag set and at least 10 app
        // opens. Example: 0, true and 9 still fails on the open count.
        if (!(noThanksCounter < 2 && isLongerThen10SecTrue && appOpenCounter >= 10)) {
            String message =
                    "Conditions for showing the User Ratings not met:\n" +
                            "\nRequired:\n" +
                            "1. noThanksCounter < 2.\n" +
                            "2. Open & kill app 10 times.\n" +
                            "3. Make call of 10 seconds or more.\n" +
                            "\nActual Values:\n" +
                            "noThanksCounter: " + noThanksCounter + "\n" +
                            "appOpensCounter: " + appOpenCounter + "\n" +
                            "callLongerThan10Sec: " + isLongerThen10SecTrue;
            BaseDialogFragment.Builder builder = new SimpleDialog.Builder();
            builder.setMessage(message);
            builder.setPositiveButtonRes(R.string.gen_ok);
            builder.setNegativeButtonRes(R.string.edit_values);
            // onActivityResult reacts to this same code with RESULT_OK by opening the value
            // editor, which is how the edit button leads to showEditValuesDialog.
            builder.setRequestCode(18);
            builder.show(activity);
        } else {
            // Reached only when every condition is met.
            startActivity(UserRatingActivity.createIntent(activity));
        }
    }

    /**
     * Offers three web link choices; a tap stores the matching URL through saveLocalWebLink and
     * dismisses the dialog.
     */
    private void chooseBuyFlowUrl() {
        AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        String[] urls = {"Web Production Link", "Web Local Link", "Web Beta Link"};
        ListView listView = new ListView(activity);
        listView.setCacheColorHint(0x00000000);
        listView.setBackgroundColor(activity.getResources().getColor(R.color.gen_white));
        listView.setSelector(R.drawable.sel_listview_selector);
        listView.setAdapter(new ArrayAdapter<String>(activity, R.layout.row_dialog_list, urls));
        // The click position indexes the urls array, and saveLocalWebLink's switch follows that
        // same order.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            saveLocalWebLink(alertDialog, parent, view, position, id);
        });
        alertDialog.setView(listView);
        alertDialog.setCancelable(true);
        alertDialog.setTitle("Choose Buyflow url:");
        // The message is built from the fixed label and the production URL getter, not read back
        // from key_local_weblinks.
        alertDialog.setMessage("Current status:" + "\n" + getWebProductionLinkLabel() + "\n" +
                getProductionWebUrl());
        alertDialog.show();
    }

    /**
     * Delegates to BuildEnvironment with the beta environment name.
     */
    public static boolean isBetaBuild() {
        return BuildEnvironment.isProduction("beta");
    }

    public static String getOlarkChatUrl() {
        return "https://m.webshop.example/eshop/misc/olarkOpenEmpty.htm?autoexpand=true";
    }

    /**
     * Returns the same URL that saveLocalWebLink stores for its first option.
     */
    public static String getProductionWebUrl() {
        return "https://www.webshop.example/static/app/index.html";
    }

    private String getWebProductionLinkLabel() {
        return "WEB_PRODUCTION_LINK";
    }

    /**
     * Three buttons, and only the positive one reaches crashOnPurpose; the other two just show
     * toasts.
     */
    private void crashApp() {
        new AlertDialog.Builder(activity).setMessage("This will crash the app.\nAre u sure?")
                .setNegativeButton("What?! Hell no!", (dialog, which) -> showSparedMessage(dialog, which))
                .setNeutralButton("3x kill", (dialog, which) -> showNuclearMessage(dialog, which))
                .setPositiveButton("Yes kill me, pls.", QAMenuCallingActivity::crashOnPurpose)
                .show();
    }

    /**
     * The dialog shows the current flag, and each button writes its own value; closing without a
     * button leaves the flag as it was.
     */
    private void cutNetWhenCalling() {
        boolean cutNet = PrefsUtil.getBooleanPref(NobelAppApplication.getInstance(), "QA_CUT_NET", false);
        new AlertDialog.Builder(activity).setTitle("Cut net when call?")
                .setMessage("Curent status: " + (cutNet ? "Yes" : "No"))
                .setNegativeButton("No",
                        (dialog, which) -> PrefsUtil.putBooleanPref(NobelAppApplication.getInstance(), "QA_CUT_NET",
                                false))
                .setPositiveButton("Yes",
                        (dialog, which) -> PrefsUtil.putBooleanPref(NobelAppApplication.getInstance(), "QA_CUT_NET",
                                true))
                .show();
    }


    /**
     * Positions follow menuItems. Positions with no case here fall to default and do nothing.
     */
    private void handleMenuItem(int position) {
        switch (position) {
            case 0:
                simulateUserRatings();
                break;
            case 2:
                crashApp();
                break;
            case 3:
                showBundleEditor();
                break;
            case 4:
                simulateInviteNotification();
                break;
            case 5:
                simulateAutorechargeNotification();
                break;
            case 6:
                showLiveChatThreadPicker();
                break;
            case 7:
                simulateSignupError();
                break;
            case 8:
                chooseBuyFlowUrl();
                break;
            case 11:
                chooseJabberNode();
                break;
            case 12:
                expireToken();
                break;
            case 13:
                showBuyFlowThankYouPage();
                break;
            case 14:
                cutNetWhenCalling();
                break;
            case 15:
                showTrafficData();
                break;
            case 16:
                insertRecent();
                break;
            case 17:
                insertSms();
                break;
            case 18:
                insertLiveChatMessage();
                break;
            case 20:
                showResetNewsReaderDialog();
                break;
            // Any position not listed, including ones past the end of the menu, is ignored.
            default:
                break;
        }
    }

    /**
     * Pre-fills the three rating values so they can be changed and saved through saveEditedValues.
     */
    private void showEditValuesDialog(int noThanksCounter, int appOpenCounter, boolean callLongerThan10Sec) {
        View editView = View.inflate(activity, R.layout.dialog_qa_edit_values, null);
        EditText noThanksCounterEd = (EditText) editView.findViewById(R.id.noThanksCounter);
        EditText appOpensCounterEd = (EditText) editView.findViewById(R.id.appOpensCounter);
        EditText callLongerThan10SecEd = (EditText) editView.findViewById(R.id.callLongerThan10Sec);
        noThanksCounterEd.setText(String.valueOf(noThanksCounter));
        appOpensCounterEd.setText(String.valueOf(appOpenCounter));
        // The boolean is shown as 1 or 0 because saveEditedValues accepts only that form.
        callLongerThan10SecEd.setText(callLongerThan10Sec ? "1" : "0");
        new AlertDialog.Builder(activity).setView(editView)
                .setCancelable(false)
                .setPositiveButton(
                        "Save",
                        (dialog, which) -> {
                            saveEditedValues(
                                    callLongerThan10SecEd,
                                    noThanksCounterEd,
                                    appOpensCounterEd,
                                    dialog,
                                    which);

                        }
                )
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Shows whether the session manager considers the token alive and, on Expire, stores an
     * expiration time already in the past.
     */
    private void expireToken() {
        new AlertDialog.Builder(activity).setTitle("Expire Token")
                .setMessage("Curent status, alive: " + SessionManager.getInstance().isTokenAlive())
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Expire",
                        (dialog, which) -> {
                            long now = System.currentTimeMillis();
                            // The stored time is 100 ms before now, so any later check against the
                            // current time finds it already past.
                            long yesterday = now - 100;
                            PreferenceManager2.getInstance().setLong("PREF_TOKEN_EXPIRATION_DATE", yesterday);
                        })
                .show();
    }

    /**
     * Creates a default free bundle when none exists; otherwise opens an editor over the existing
     * one. The tester must open it again after creation to edit.
     */
    private void showBundleEditor() {
        NobelBundle bundle = NobelAppManager.getInstance().getAccountRepository().getDatabase().getFreeCreditBundle();
        // The insert path returns after a toast without opening the editor.
        if (bundle == null) {
            ContentValues values = new ContentValues();
            values.put("status", 1);
            values.put("remaining_minutes", 10);
            Date start = new Date();
            // The end date is 7 days from now and the expiration date 365 days from now, both from
            // the same start instant.
            values.put("end_date", start.getTime() + NotificationScheduler.daysToMillis(7));
            values.put("activation_date", start.getTime());
            values.put("expiration_date", start.getTime() + NotificationScheduler.daysToMillis(365));
            values.put("bundle_key", 123);
            values.put("name", "Free minutes test");
            // Type F is what saveFreeBundle's update filters on, so this row is the one later
            // edits reach.
            values.put("type", "F");
            values.put("country", "RO");

            NobelAppManager.getInstance()
                    .getAccountRepository()
                    .getDatabase()
                    .getDb()
                    .insert("account_bundle", null, values);
            Toast.makeText(activity, "Bundle created, reopen this popup.", Toast.LENGTH_LONG).show();
        } else {
            View layout = View.inflate(activity, R.layout.dialog_qa_notifications, null);
            TextView currentDate = (TextView) layout.findViewById(R.id.currentDate);
            EditText endDateEd = (EditText) layout.findViewById(R.id.endDateEd);
            EditText remainingMinutesEd = (EditText) layout.findViewById(R.id.remainingMinutes);
            Spinner spinner = (Spinner) layout.findViewById(R.id.spinnerStatus);
            CheckBox checkBox = (CheckBox) layout.findViewById(R.id.checkBox);
            // The same formatter is handed to saveFreeBundle, so the displayed end date
            // round-trips only if its text keeps this pattern.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
            String endDate = simpleDateFormat.format(new Date(bundle.getEndDate()));
            endDateEd.setText(endDate);
            remainingMinutesEd.setText(String.valueOf(bundle.getRemainingMinutes()));
            // Appends the current time to the label's existing text for comparison with the end
            // date.
            currentDate.append(simpleDateFormat.format(new Date(System.currentTimeMillis())));
            // The checkbox writes its preference on every toggle, independent of Save or Cancel.
            checkBox.setChecked(PrefsUtil.getBooleanPref(NobelAppApplication.getInstance(),
                    "com.zalvino.nobelapp.pref_has_made_order", false));
            checkBox.setOnCheckedChangeListener(
                    (buttonView, isChecked) -> PrefsUtil.putBooleanPref(NobelAppApplication.getInstance(),
                            "com.zalvino.nobelapp.pref_has_made_order", isChecked));

            String[] statusArray = new String[]{"ACTIVE", "AVAILABLE", "USED", "EXPIRED", "REFUNDED"};

            spinner.setAdapter(new ArrayAdapter<String>(activity, R.layout.row_dialog_list, statusArray));
            // The spinner index is the status minus one, so status 1 selects ACTIVE, the first
            // label, and status 3 selects USED.
            spinner.setSelection(bundle.getStatusAsInt() - 1);
            new AlertDialog.Builder(activity).setView(layout)
                    .setCancelable(false)
                    .setPositiveButton("Save",
                            (dialog, which) -> saveFreeBundle(remainingMinutesEd, endDateEd, spinner, simpleDateFormat,
                                    dialog, which))
                    .setNegativeButton("Cancel", null)
                    .show();
        }
    }

    /**
     * Inserts one chat message with the picked date, time and text as read, system-to-user, into
     * the local livechat table.
     */
    private void insertLiveChatMessage() {
        View view = View.inflate(activity, R.layout.layout_picker, null);
        DatePicker datePicker = (DatePicker) view.findViewById(R.id.datePicker);
        TimePicker timePicker = (TimePicker) view.findViewById(R.id.timePicker);
        EditText editText = (EditText) view.findViewById(R.id.message);
        editText.setHint("Message");
        new AlertDialog.Builder(activity).setView(view)
                .setCancelable(false)
                .setTitle("Insert Live Chat")
                .setPositiveButton("Insert", (dialog, which) -> {
                    int year = datePicker.getYear();
                    int monthOfYear = datePicker.getMonth();
                    int dayOfMonth = datePicker.getDayOfMonth();
                    int currentHour = timePicker.getCurrentHour();
                    int currentMinute = timePicker.getCurrentMinute();
                    Calendar calendar = Calendar.getInstance();
                    // DatePicker and Calendar both count months from 0, so the month passes
                    // through unchanged. Seconds and milliseconds keep the current time's values
                    // because this set call leaves them alone.
                    calendar.set(year, monthOfYear, dayOfMonth, currentHour, currentMinute);
                    LiveChatMessage chatMessage = new LiveChatMessage();
                    chatMessage.setMessage(editText.getText().toString());
                    chatMessage.setDirection(LiveChatMessage.DIRECTION.SYSTEM_TO_USER.name());
                    // The message id and thread id are the same fixed placeholder for every
                    // message inserted this way.
                    chatMessage.setId("{self-generated}");
                    chatMessage.setStatus(LiveChatMessage.STATUS.READ.name());
                    chatMessage.setThreadId("{self-generated}");
                    chatMessage.setTimeStamp(calendar.getTimeInMillis());
                    List<LiveChatMessage> messages = new ArrayList<>();
                    messages.add(chatMessage);
                    NobelAppManager.getInstance().getAccountRepository().getDatabase()
                            .insertLiveChat(messages);
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Adds a call history entry for the typed number at the picked date and time.
     */
    private void insertRecent() {
        View view = View.inflate(activity, R.layout.layout_picker, null);
        DatePicker datePicker = (DatePicker) view.findViewById(R.id.datePicker);
        TimePicker timePicker = (TimePicker) view.findViewById(R.id.timePicker);
        EditText editText = (EditText) view.findViewById(R.id.message);
        editText.setHint("Phone number");
        new AlertDialog.Builder(activity).setView(view)
                .setCancelable(false)
                .setTitle("Insert Recents")
                .setPositiveButton("Insert", (dialog, which) -> {
                    int year = datePicker.getYear();
                    int monthOfYear = datePicker.getMonth();
                    int dayOfMonth = datePicker.getDayOfMonth();
                    int currentHour = timePicker.getCurrentHour();
                    int currentMinute = timePicker.getCurrentMinute();
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(year, monthOfYear, dayOfMonth, currentHour, currentMinute);
                    // The placeholder id and -1 are passed unchanged for the first two arguments;
                    // the typed text goes in as the number without checks.
                    NobelAppManager.getInstance()
                            .getAccountRepository()
                            .addCallHistoryEntry("{self-generated}", -1L, editText.getText().toString(),
                                    calendar.getTimeInMillis());
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Inserts one sent SMS with the picked date and time and the typed text into the local SMS
     * table.
     */
    private void insertSms() {
        View view = View.inflate(activity, R.layout.layout_picker, null);
        DatePicker datePicker = (DatePicker) view.findViewById(R.id.datePicker);
        TimePicker timePicker = (TimePicker) view.findViewById(R.id.timePicker);
        EditText editText = (EditText) view.findViewById(R.id.message);
        editText.setHint("Message");
        new AlertDialog.Builder(activity).setView(view)
                .setCancelable(false)
                .setTitle("Insert Sms")
                .setPositiveButton("Insert", (dialog, which) -> {
                    int year = datePicker.getYear();
                    int monthOfYear = datePicker.getMonth();
                    int dayOfMonth = datePicker.getDayOfMonth();
                    int currentHour = timePicker.getCurrentHour();
                    int currentMinute = timePicker.getCurrentMinute();
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(year, monthOfYear, dayOfMonth, currentHour, currentMinute);
                    SMSMessage smsMessage = new SMSMessage();
                    smsMessage.setMessageToDisplay(editText.getText().toString());
                    // The destination is fixed; only the text and the request time come from the
                    // dialog.
                    smsMessage.setDestination("+40 700 000 001");
                    smsMessage.setId("{self-generated}");
                    smsMessage.setStatus(SMSMessage.STATUS.SENT.name());
                    smsMessage.setRequestDate(calendar.getTimeInMillis());
                    List<SMSMessage> smsMessages = new ArrayList<>();
                    smsMessages.add(smsMessage);
                    NobelAppManager.getInstance().getAccountRepository().getDatabase()
                            .insertSms(smsMessages);
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only request code 18 with RESULT_OK, which simulateUserRatings uses, re-reading
        // the stored values so the editor shows current data.
        if (resultCode == Activity.RESULT_OK && requestCode == 18) {
            boolean isLongerThen10SecTrue = PrefsUtil.getBooleanPref(NobelAppApplication.getInstance(),
                    "com.zalvino.nobelapp.pref_first_call_with_more_than_6_min", false);
            int noThanksCounter = PrefsUtil.getIntPref(NobelAppApplication.getInstance(),
                    "com.zalvino.nobelapp.pref_rated_the_app", 0);
            int appOpenCounter = PrefsUtil.getIntPref(NobelAppApplication.getInstance(),
                    "com.zalvino.nobelapp.pref_all_time_app_open", 0);
            showEditValuesDialog(noThanksCounter, appOpenCounter, isLongerThen10SecTrue);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qa_menu);
        ListView qaMenu = (ListView) findViewById(R.id.list_qa);
        qaMenu.setAdapter(new ArrayAdapter<String>(activity, R.layout.row_dialog_list, menuItems));
        // Row taps go through onMenuItemClick to handleMenuItem by position.
        qaMenu.setOnItemClickListener(this::onMenuItemClick);
    }

    /**
     * Stores the node matching the checked radio; the custom case saves the field text as typed,
     * including an empty string.
     */
    private void saveJabberNode(RadioGroup radioGroup, EditText nodeText, DialogInterface dialogInterface, int which) {
        switch (radioGroup.getCheckedRadioButtonId()) {
            case R.id.radio_custom:
                PrefsUtil.putStringPref(NobelAppApplication.getInstance(), "key_jabber_node",
                        nodeText.getText().toString());
                break;
            case R.id.radio_production:
                PrefsUtil.putStringPref(NobelAppApplication.getInstance(), "key_jabber_node",
                        "xmpp.messaging.example");
                break;
            case R.id.radio_test:
                PrefsUtil.putStringPref(NobelAppApplication.getInstance(), "key_jabber_node",
                        "203.0.113.10");
                break;
        }
        // The toast shows even if no case matched, and the new node is only stored here, so the
        // running session keeps its old value until restart.
        Toast.makeText(activity, "Please restart the app", Toast.LENGTH_LONG).show();
    }

    /**
     * Position follows the urls array in chooseBuyFlowUrl: 0 production, 1 local, 2 beta.
     */
    private void saveLocalWebLink(AlertDialog alertDialog, AdapterView parent, View view, int position, long id) {
        switch (position) {
            case 0:
                // The same URL that getProductionWebUrl returns.
                PrefsUtil.putStringPref(NobelAppApplication.getInstance(), "key_local_weblinks",
                        "https://www.webshop.example/static/app/index.html");
                break;
            case 1:
                PrefsUtil.putStringPref(NobelAppApplication.getInstance(), "key_local_weblinks",
                        "http://local.webshop.example/app/index.html");
                break;
            case 2:
                PrefsUtil.putStringPref(NobelAppApplication.getInstance(), "key_local_weblinks",
                        "https://beta.webshop.example/static/app/index.html");
                break;
        }
        // Dismissed after the write so the toast appears over the QA menu.
        alertDialog.dismiss();
        Toast.makeText(activity, "Please restart the app", Toast.LENGTH_LONG).show();
    }

    /**
     * Feedback for the button that declines the crash.
     */
    private void showSparedMessage(DialogInterface dialogInterface, int i) {
        Toast.makeText(activity, "Thanks for sparing my life.", Toast.LENGTH_LONG).show();
    }

    /**
     * Feedback for the neutral button of the crash dialog; it does not crash the app.
     */
    private void showNuclearMessage(DialogInterface dialogInterface, int i) {
        Toast.makeText(activity, "Nuclear missile launched.", Toast.LENGTH_LONG).show();
    }
}
