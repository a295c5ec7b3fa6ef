/*
 * Hosts the dial pad, where the user types a number and then calls, texts, saves it as a contact,
 * opens call settings or adds credit through the layout's click listener. A country chosen in
 * CountryPickerActivity under request 101 replaces the number with "+" and that country's prefix,
 * and selects the matching region. The account balance loads on a background task and reloads on
 * each ACCOUNT_UPDATED broadcast. The credit line is shown with its date highlighted. onStart
 * takes one of three paths, using a stored preference flag and the contactInserted field to decide
 * whether to skip work, re-check contacts permission, or reload the balance.
 */
package com.zalvino.nobelapp.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;

import androidx.lifecycle.ViewModelProviders;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.activities.settings.CallSettingsActivity;
import com.zalvino.nobelapp.activities.settings.SMSActivity;
import com.zalvino.nobelapp.background.BalanceLoadTask;
import com.zalvino.nobelapp.connectivity.NetworkLiveData;
import com.zalvino.nobelapp.connectivity.state.NetworkState;
import com.zalvino.nobelapp.fragments.CallFragment;
import com.zalvino.nobelapp.managers.Analytics;
import com.zalvino.nobelapp.managers.CallManager;
import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.pojos.CountryObject;
import com.zalvino.nobelapp.pojos.get_account.NobelProduct;
import com.zalvino.nobelapp.pojos.get_regions.Region;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.util.BroadcastUtil;
import com.zalvino.nobelapp.util.PermissionHelper;
import com.zalvino.nobelapp.util.PhoneNumbers;
import com.zalvino.nobelapp.util.PreferenceManager2;
import com.zalvino.nobelapp.util.PreferencesBase;
import com.zalvino.nobelapp.util.PrefsUtil;
import com.zalvino.nobelapp.util.ThreadUtil;
import com.zalvino.nobelapp.viewmodels2.EmptyViewModel;
import com.zalvino.nobelapp.views.DialpadLayout;
import com.zalvino.nobelapp.views.TitleView;

/**
 * DIALPAD HOLDING ACTIVITY.
 */
public class DialpadActivity extends BaseActivity {

    public static final String TAG = DialpadActivity.class.getSimpleName();

    // VIEWS
    private DialpadLayout dialpadLayout;

    // VARIABLES
    private String pendingPhoneNo;
    /**
     * Set once the contact insert screen is launched, so the next onStart runs
     * checkContactsPermission instead of reloading the balance. It is cleared when contacts
     * permission is confirmed.
     */
    private boolean contactInserted = false;
    /**
     * Kept so that a new load or onDestroy can interrupt the running task.
     */
    private BalanceLoadTask accountBalanceTask;

    // LISTENERS
    private DialpadLayout.DialClickListener dialClickListener = new DialpadLayout.DialClickListener() {
        @Override
        public void onCreditClick() {
            CallFragment.openAddCredit(activity, false);
        }

        @Override
        public void onSettingsClick() {
            Intent intent = new Intent(activity, CallSettingsActivity.class);
            startActivity(intent);
            Analytics.getInstance().logViewItemByResource(R.string.ganalytics_call_settings_dial);
        }

        @Override
        public void onCountryClick() {
            // Load type 653 makes the picker show its search model and return a CountryObject
            // under EXTRA_DATA, which onActivityResult handles as request 101.
            Intent i = CountryPickerActivity.createIntent(activity);
            i.putExtra("LOAD_TYPE", 653);
            startActivityForResult(i, 101);
        }

        @Override
        public void onSmsClick(String phoneNo) {
            Intent intent = new Intent(activity, SMSActivity.class);
            intent.putExtra("dialpad_phone_no", phoneNo);
            intent.putExtra("from", TAG);
            startActivity(intent);
        }

        @Override
        public void onCallClick(String phoneNo) {
            Analytics.getInstance().logEventByResources(R.string.ganalytics_screen_dialpad,
                    R.string.ganalytics_call_dialpad, R.string.ganalytics_category_communication,
                    R.string.ganalytics_action_tap);
            // Stored so onPermissionGranted can start the same call again once CALL_PHONE or
            // RECORD_AUDIO is granted.
            pendingPhoneNo = phoneNo;
            CallManager.startCallFromActivity(activity, phoneNo);
        }

        @Override
        public void onAddClick(String phoneNo) {
            try {
                Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNo);
                startActivity(intent);
                // The flag is set only after startActivity returns. If no app handles the insert,
                // the exception is caught and logged and the flag stays false.
                contactInserted = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private DialpadLayout.DialLongClickListener longClickListener = i -> onDigitLongPress(i);
    private BroadcastReceiver regionsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Works once: on the first REGIONS_UPDATED it matches the typed number to a region,
            // selects it if one is found, then unregisters itself.
            String phoneNo = dialpadLayout.getPhoneNo();
            Region region = NobelAppManager.getInstance().getChatManager().findRegionForNumber(phoneNo);
            if (region != null) dialpadLayout.setSelectedRegion(region);
            BroadcastUtil.unregisterLocalReceiver(regionsReceiver);
        }
    };
    private BroadcastReceiver accountReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) { loadAccountBalance(); }
    };

    /**
     * Reads only URIs containing "com.android.contacts". The query runs on the current intent's
     * data string, and the first row's data2 column is formatted into the number. With no row, the
     * number is left as it was.
     */
    private void loadPhoneFromContact(String dataString) {
        if (dataString.contains("com.android.contacts")) {
            Cursor cursor = getContentResolver().query(Uri.parse(getIntent().getDataString()),
                    new String[]{"data2"},
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String phoneNo = cursor.getString(cursor.getColumnIndex("data2"));
                phoneNo = PhoneNumbers.formatPhoneNumber(phoneNo);
                dialpadLayout.setPhoneNumber(phoneNo);
                cursor.close();
            }
        }
    }

    // INTENT FACTORY
    public static Intent createIntent(Context source) {
        return new Intent(source, DialpadActivity.class);
    }

    private DialpadLayout createDialpadLayout() {
        return (DialpadLayout) View.inflate(activity, R.layout.activity_dialpad, null);
    }

    // PERMISSION GRANTED
    @Override
    protected void onPermissionGranted(String permission) {
        // String.valueOf turns a null permission into "null", so the switch matches no case
        // instead of throwing NullPointerException.
        switch (String.valueOf(permission)) {
            case Manifest.permission.WRITE_CONTACTS:
                dialpadLayout.updateContactName();
                contactInserted = false;

                // Once contacts permission arrives, a number from a contacts data URI in the
                // intent is loaded, as onStart would do.
                String dataString = getIntent().getDataString();
                if (!AppUtils.isBlank(dataString)) loadPhoneFromContact(dataString);
                break;
            case Manifest.permission.CALL_PHONE:
            case Manifest.permission.RECORD_AUDIO:
                CallManager.startCallFromActivity(activity, pendingPhoneNo);
                break;
        }
    }

    private void onDigitLongPress(int i) { dialpadLayout.sendDigit(i); }

    private void onAccountLoaded(NetworkState state) {
        // Null states are ignored. The no-internet view is hidden while connected and shown
        // otherwise.
        if (state != null) dialpadLayout.setNoInternetHidden(state.isConnected());
    }

    private void loadAccountBalance() {
        // The previous task is interrupted first, so repeated starts and ACCOUNT_UPDATED
        // broadcasts replace the running load instead of adding another.
        ThreadUtil.interruptThread(accountBalanceTask);
        accountBalanceTask = new BalanceLoadTask();
        accountBalanceTask.setListener(new BalanceLoadTask.BalanceListener() {
            @Override
            public void onBalanceLoaded(NobelProduct pkg, NobelProduct credit) { dialpadLayout.setProducts(pkg, credit); }

            @Override
            public void onBalanceTextReady(String longDate, double totalCredit, boolean hasExpired) {
                String creditMessage = activity.getString(R.string.add_credit_float_button);
                SpannableStringBuilder builder = buildCreditMessage(creditMessage, longDate, totalCredit);
                dialpadLayout.setCreditText(builder);
            }
        });
        accountBalanceTask.start();
    }

    /**
     * Builds "message: date" and colours and bolds only the date. start skips the message plus the
     * two characters ": ". For example, a 3-character message and a 10-character date give a
     * 5-character prefix, so the span covers 5 to 15, exactly the date. The date is red when
     * totalCredit is below 1 (0.5 gives red) and gen_orange from 1 up.
     */
    public SpannableStringBuilder buildCreditMessage(String creditMessage, String longDate, double totalCredit) {
        String separator = "%s: %s";
        String fullMessage = String.format(separator, creditMessage, longDate);
        SpannableStringBuilder builder = new SpannableStringBuilder(fullMessage);
        ForegroundColorSpan colorSpan = totalCredit < 1
                ? new ForegroundColorSpan(Color.RED)
                : new ForegroundColorSpan(activity.getResources().getColor(R.color.gen_orange));
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        int start = creditMessage.length() + 2;
        int end = creditMessage.length() + longDate.length() + 2;
        builder.setSpan(colorSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(styleSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return builder;
    }

    // AUXILIARY METHODS
    private void checkContactsPermission() {
        // If the permission is already granted, the contact name is refreshed and the flag
        // cleared. Otherwise it is requested only while the inherited permissionGranted is still
        // null, then set to false so later starts don't ask again from here.
        if (PermissionHelper.isGranted(Manifest.permission.WRITE_CONTACTS)) {
            dialpadLayout.updateContactName();
            contactInserted = false;
        } else if (permissionGranted == null) {
            PermissionHelper.requestPermission(activity, Manifest.permission.WRITE_CONTACTS);
            permissionGranted = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 101:
                    // Expects a parcelable CountryObject under EXTRA_DATA. A null country changes
                    // nothing.
                    if (data != null && data.getExtras() != null && data.hasExtra("EXTRA_DATA")) {
                        dialpadLayout.clearContactName();
                        Bundle extras = data.getExtras();
                        CountryObject country = extras.getParcelable("EXTRA_DATA");
                        if (country != null) {
                            String isoCode = country.getIsoCode();
                            String prefix = country.getPrefix();
                            Region selectedRegion = NobelAppManager.getInstance().getChatManager().findRegionByIsoAndPrefix(isoCode, prefix);
                            // This flag makes the next onStart clear it and skip both the balance
                            // reload and the contact check.
                            PreferenceManager2.getInstance().setBoolean("DIALPAD_COMES_FROM_COUNTRY_PICKER*#", true);
                            // A country prefix of "34", for example, sets the number to "+34".
                            dialpadLayout.setPhoneNumber("+"+country.getPrefix());
                            dialpadLayout.setSelectedRegion(selectedRegion);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        boolean isCallVia = AppUtils.getBooleanExtra(getIntent().getExtras(), "IS_CALL_VIA", false);
        // Before finishing, MainActivity is reordered to the front so back returns there instead
        // of to whatever lies below.
        if (isCallVia) {  // opened for call via: bring MainActivity back to front
            Intent intent = MainActivity.createIntent(activity);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialpadLayout = createDialpadLayout();
        dialpadLayout.setDialClickListener(dialClickListener);
        dialpadLayout.setDialLongClickListener(longClickListener);
        setContentView(dialpadLayout);
        EmptyViewModel vm = ViewModelProviders.of(activity).get(EmptyViewModel.class);
        Bundle extras = getIntent().getExtras();
        // The country_isocode extra, when present, seeds the number as-is. Otherwise the
        // saved_previous_prefix preference is used, and a blank preference means no number is set.
        String previousPrefix = PrefsUtil.getStringPref(activity, "saved_previous_prefix", "");
        if (extras != null && extras.containsKey("country_isocode")) {
            previousPrefix = extras.getString("country_isocode");
        } else if (AppUtils.isBlank(previousPrefix)){
            previousPrefix = null;
        }
        if (previousPrefix != null) dialpadLayout.setPhoneNumber(previousPrefix);
        TitleView toolbar = findViewById(R.id.dialpad_toolbar);
        toolbar.setOnClickListener(this::onBackPressed);
        Analytics.getInstance().logViewItemByResource(R.string.ganalytics_dialpad);
        // Network state is observed along the activity lifecycle, and each change toggles the
        // no-internet view.
        NetworkLiveData.create().observe(activity, networkState -> onAccountLoaded(networkState));
        IntentFilter filter = new IntentFilter("ACCOUNT_UPDATED");
        // Both receivers are registered in onCreate and unregistered in onDestroy, so they also
        // run while the activity is stopped.
        BroadcastUtil.registerLocalReceiver(accountReceiver, filter);
        filter = new IntentFilter("REGIONS_UPDATED");
        BroadcastUtil.registerLocalReceiver(regionsReceiver, filter);
        boolean isCallVia = AppUtils.getBooleanExtra(extras, "IS_CALL_VIA", false);
        // With IS_CALL_VIA, a call starts at once using the number seeded above.
        if (isCallVia) dialClickListener.onCallClick(previousPrefix);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BroadcastUtil.unregisterLocalReceiver(accountReceiver);
        BroadcastUtil.unregisterLocalReceiver(regionsReceiver);
        ThreadUtil.interruptThread(accountBalanceTask);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent lets onStart and onBackPressed, which read getIntent(), see the new
        // data string and extras.
        setIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        String dataString = getIntent().getDataString();
        if (!AppUtils.isBlank(dataString)) {
            // The contact number is loaded here only when PermissionHelper.requestPermission
            // returns true. The WRITE_CONTACTS case of onPermissionGranted loads it after a later
            // grant.
            if (PermissionHelper.requestPermission(activity, Manifest.permission.WRITE_CONTACTS)) loadPhoneFromContact(dataString);
        }
        PreferencesBase pref = PreferenceManager2.getInstance();
        // Exactly one branch runs per start. After the picker, the flag is only cleared. After a
        // contact insert, permission is checked. Otherwise the balance is reloaded.
        boolean countryPickerShown = pref.getBoolean("DIALPAD_COMES_FROM_COUNTRY_PICKER*#");
        if (countryPickerShown) pref.setBoolean("DIALPAD_COMES_FROM_COUNTRY_PICKER*#", false);
        else if (contactInserted) checkContactsPermission();
        else loadAccountBalance();
    }
}
