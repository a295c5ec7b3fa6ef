/*
 * Runs one step of the send-money flow as a sub-screen that reports back to its caller. The
 * launching intent supplies a step code and a TransactionStorage, and the code picks the matching
 * fragment and pushes it onto the back stack under a single tag. Each fragment gets this activity
 * as its flow callback, and the PageHost methods it can call read and write per-screen bundles in
 * the shared storage. restoreState either advances to the next fragment or finishes with the
 * storage as the result. The reset-PIN branch chains two SMS steps before a confirmation dialog
 * whose OK returns the new PIN.
 */
package com.zalvino.nobelapp.financial.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.activities.BaseActivity;
import com.zalvino.nobelapp.callbacks.ViewStateModel;
import com.zalvino.nobelapp.financial.fragments.CalculatorFragment;
import com.zalvino.nobelapp.financial.fragments.DynamicFieldFragment;
import com.zalvino.nobelapp.financial.fragments.FinancialBaseFragment;
import com.zalvino.nobelapp.financial.fragments.AddBankFragment;
import com.zalvino.nobelapp.financial.fragments.AddCardFragment;
import com.zalvino.nobelapp.financial.fragments.RecipientInfoFragment;
import com.zalvino.nobelapp.financial.fragments.ReceivingMethodFragment;
import com.zalvino.nobelapp.financial.fragments.SetPinFragment;
import com.zalvino.nobelapp.financial.fragments.SmsVerificationFragment;
import com.zalvino.nobelapp.financial.fragments.SmsVerification2Fragment;
import com.zalvino.nobelapp.financial.layouts.SendMoneyLayout;
import com.zalvino.nobelapp.financial.managers.TransactionStorage;
import com.zalvino.nobelapp.financial.pojos.DynamicField;
import com.zalvino.nobelapp.flow.base.PageHost;
import com.zalvino.nobelapp.util.DebugLog;

import java.util.ArrayList;

public class SendMoneyActivityResult extends BaseActivity implements PageHost, FinancialActivity {

    /**
     * Current step code, 0 until it is read from the intent or from saved state. createFragment
     * advances it along the reset-PIN chain, and onBackPressed reads it back from the fragment
     * left on top.
     */
    private int fragmentType = 0;
    private FragmentManager fragmentManager;
    private SendMoneyLayout layout;
    private TransactionStorage storage;
    private ViewStateModel model;
    /**
     * Bundle of the final reset-PIN step. It is kept so onActivityResult can read NEW_PIN once the
     * confirmation dialog (request 23) returns, and onSaveInstanceState saves it so this still
     * works after the activity is recreated.
     */
    private Bundle pinChangedBundle;

    /**
     * Fetches the support FragmentManager once and caches it in the field that showFragment and
     * onBackPressed read directly.
     */
    private FragmentManager obtainFragmentManager() {
        if (fragmentManager == null) fragmentManager = getSupportFragmentManager();
        return fragmentManager;
    }

    /**
     * Builds the launch intent that restoreState2 reads back, putting the storage and step code
     * under the same keys that method checks. ACTION_BTN_TEXT carries a string resource id, an
     * int, not the text itself.
     */
    public static Intent createIntent(Context context, int fragmentType, TransactionStorage storage) {
        Intent intent = new Intent(context, SendMoneyActivityResult.class);
        intent.putExtra("PARAM_TRANSACTION_STORAGE", storage);
        intent.putExtra("CURRENT_FRAGMENT_TYPE", fragmentType);
        intent.putExtra("ACTION_BTN_TEXT", R.string.financial_save);

        return intent;
    }

    /**
     * Every fragment goes onto the back stack and replaces the container under the one tag
     * FRAGMENT_TAG_RESULT. That tag is how onCreate finds the fragment after recreation and how
     * onBackPressed reads the step back. executePendingTransactions runs the commit at once, so
     * the fragment is attached before the caller continues; a null fragment is ignored.
     */
    private void showFragment(FinancialBaseFragment fragment) {
        if (fragment == null) return;
        fragment.setFlowCallback(this);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.addToBackStack(null);
        transaction.replace(R.id.fragment_layout, fragment, "FRAGMENT_TAG_RESULT");
        transaction.commit();
        fragmentManager.executePendingTransactions();
    }

    private SendMoneyLayout inflateLayout() {
        return (SendMoneyLayout) View.inflate(activity, R.layout.activity_financial_send_money, null);
    }

    private void initModel() {
        model = new ViewStateModel();
    }

    /**
     * True only when the bundle exists, has KEY_FROM_FRAGMENT, and that int matches. The
     * containsKey check stops a missing key from reading as the default 0, so
     * isFromFragment(emptyBundle, 0) is false.
     */
    public static boolean isFromFragment(Bundle bundle, int fragmentType) {
        return bundle != null
                && bundle.containsKey("KEY_FROM_FRAGMENT")
                && bundle.getInt("KEY_FROM_FRAGMENT") == fragmentType;
    }

    /**
     * Copies the step code and storage from the launch extras onto the fields; any missing key
     * leaves the default (type 0, or the storage made in onCreate). The intent's action is written
     * into the same bundle under PARAM_ACTION because onCreate then hands this bundle to the new
     * fragment.
     */
    private void restoreState2(Bundle bundle2) {
        if (bundle2 != null) {
            if (bundle2.containsKey("CURRENT_FRAGMENT_TYPE")) {
                setFragmentType(bundle2.getInt("CURRENT_FRAGMENT_TYPE"));
            }
            if (bundle2.containsKey("PARAM_TRANSACTION_STORAGE")) {
                storage = bundle2.getParcelable("PARAM_TRANSACTION_STORAGE");
            }

            String action = getIntent().getAction();
            if (action != null) {
                bundle2.putString("PARAM_ACTION", action);
            }
        }
    }

    private void setFragmentType(int fragmentType) {
        this.fragmentType = fragmentType;
    }

    private void hideProgressBar() {
        layout.setProgressBarVisibility(false);
    }

    /**
     * Resetting is plain back navigation: it pops one step, or finishes when only the first step
     * remains.
     */
    @Override
    public void reset() {
        onBackPressed();
    }

    @Override
    public TransactionStorage getTransactionStorage() {
        return storage;
    }

    /**
     * A null bundle, or one marked RESET_PIN, means continue, and the fragment for the current
     * fragmentType is shown. Any other bundle ends this screen, returning CODE_RESULT (RESULT_OK
     * if absent) together with the storage and, when present, the KEY_HAS_LICENSE parcelable.
     */
    @Override
    public void restoreState(Bundle bundle) {
        if (bundle == null || bundle.containsKey("RESET_PIN")) {
            showNextScreen(createFragment(fragmentType, bundle));
        } else {
            Intent intent = new Intent();
            if (bundle.containsKey("KEY_HAS_LICENSE"))
                intent.putExtra("KEY_HAS_LICENSE", (Parcelable) bundle.getParcelable("KEY_HAS_LICENSE"));
            int result = bundle.getInt("CODE_RESULT", RESULT_OK);
            intent.putExtra("PARAM_TRANSACTION_STORAGE", storage);
            setResult(result, intent);
            finish();
        }
    }

    @Override
    public void saveBundle(int code, Bundle bundle) {
        // Stores the bundle in the shared storage under the screen code, passing this class's name
        // as the third argument.
        storage.putBundleForKey(code, bundle, "SendMoneyActivityResult");
    }

    public ViewStateModel getModel() {
        return model;
    }

    @Override
    public void setLoading(boolean enabled) {
        layout.setBackBtnEnabled(enabled);
    }

    @Override
    public void setTransactionStorage(TransactionStorage storage) {
        this.storage = storage;
    }

    @Override
    public void setButtonsEnabled(boolean enabled) {
        layout.setProgressVisibility(enabled);
    }

    @Override
    public Bundle getBundle(int code) {
        return storage.getBundle(code);
    }

    public PageHost getHost() {
        return this;
    }

    /**
     * Fields live in the screen's bundle under the decimal text of fieldsCode, so fieldsCode 7 is
     * read from key "7". Returns null when the screen has no stored bundle.
     */
    @Override
    public ArrayList<DynamicField> getDynamicFields(int screenCode, int fieldsCode) {
        Bundle bundle = storage.getBundle(screenCode);
        return bundle != null ? bundle.getParcelableArrayList(String.valueOf(fieldsCode)) : null;
    }

    /**
     * The title and top bar are set from fragmentType after the caller's createFragment call has
     * already run. A step change made there, for example 10000011 to 1000009, is therefore already
     * reflected in them.
     */
    public void showNextScreen(FinancialBaseFragment fragment) {
        if (fragment == null) {
            DebugLog.log("SendMoneyActivityResult preNextScreen fragment null");
            return;
        }
        updateSoftInputMode();
        SendMoneyActivity.setTitleForState(model, fragmentType);
        SendMoneyActivity.setTopBarForState(layout, fragmentType);
        showFragment(fragment);
    }

    /**
     * Only drops the stored bundle for that state; it does not navigate.
     */
    @Override
    public void showPage(int state) {
        storage.removeBundle(state);
    }

    /**
     * Maps a step code to a new fragment built from the bundle; unknown codes log and return null,
     * which showNextScreen ignores. The reset-PIN codes form a chain in which each branch sets
     * fragmentType to the following code. Successive restoreState calls therefore go from 10000011
     * to SMS verification (1000009), then to the second SMS verification (1000010), then to the
     * confirmation dialog. These branches write into the passed bundle.
     */
    public FinancialBaseFragment createFragment(int fragmentType, Bundle bundle) {
        if (fragmentType == 1000001) {
            return CalculatorFragment.newInstance(bundle);
        } else if (fragmentType == 1000002) {
            return DynamicFieldFragment.newInstance(bundle);
        } else if (fragmentType == 1000003) {
            return RecipientInfoFragment.newInstance(bundle);
        } else if (fragmentType == 1000004) {
            return ReceivingMethodFragment.newInstance(bundle);
        } else if (fragmentType == 10000013) {
            return AddCardFragment.newInstance(bundle);
        } else if (fragmentType == 10000014) {
            return AddBankFragment.newInstance(bundle);
        } else if (fragmentType == 10000011) {
            // FIRST_SCREEN and SECOND_SCREEN, compared case-insensitively, both return
            // SetPinFragment with the same bundle.
            if (bundle.containsKey("SCREEN_COUNTER")
                    && "FIRST_SCREEN".equalsIgnoreCase(bundle.getString("SCREEN_COUNTER"))) {
                return SetPinFragment.newInstance(bundle);
            } else if (bundle.containsKey("SCREEN_COUNTER")
                    && "SECOND_SCREEN".equalsIgnoreCase(bundle.getString("SCREEN_COUNTER"))) {
                return SetPinFragment.newInstance(bundle);
            } else {
                // With no recognised screen counter, the step moves on to the first SMS
                // verification, with the reset subtitle put into the bundle.
                setFragmentType(1000009);
                bundle.putString("EXTRA_SMS_TITLE", getString(R.string.reset_pin_subtitle));
                return SmsVerificationFragment.newInstance(bundle);
            }
        } else if (fragmentType == 1000009) {
            setFragmentType(1000010);
            bundle.putBoolean("IS_RESET_PIN", true);
            return SmsVerification2Fragment.newInstance(bundle);
        } else if (fragmentType == 1000010) {
            // Last step: the bundle is kept for NEW_PIN and a dialog with request code 23 is
            // shown. No fragment is returned, so the code falls through to the log and null.
            pinChangedBundle = bundle;
            showDialogForActivity(activity, R.string.pin_changed, R.string.gen_ok, 23);
        }
        DebugLog.log("SendMoneyActivityResult next fragment not found 22");
        return null;
    }

    /**
     * The calculator step (1000001) pans the window instead of resizing it, and every step starts
     * with the keyboard hidden.
     */
    private void updateSoftInputMode() {
        if (fragmentType == 1000001) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK from the pin-changed dialog (request 23) ends the screen, returning NEW_PIN
        // from the bundle saved by createFragment.
        if (resultCode == RESULT_OK && requestCode == 23) {
            Intent intent = new Intent();
            intent.putExtra("NEW_PIN", pinChangedBundle.getString("NEW_PIN"));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Buttons are disabled first. With more than one entry, the top step is popped
        // synchronously and fragmentType is read back from the fragment now under the shared tag.
        // With one entry the activity finishes, since popping the first step would leave the
        // container empty.
        setButtonsEnabled(false);
        if (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 1) {
            fragmentManager.popBackStackImmediate();
            setFragmentType(SendMoneyActivity.stateForFragment(fragmentManager, "FRAGMENT_TAG_RESULT"));
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout = inflateLayout();
        setContentView(layout);

        // Saved storage wins on recreation. Otherwise an empty storage is created, which
        // restoreState2 may replace with the one from the launch extras.
        if (savedInstanceState != null && savedInstanceState.containsKey("KEY_GLOBAL_STORAGE"))
            storage = savedInstanceState.getParcelable("KEY_GLOBAL_STORAGE");
        else
            storage = new TransactionStorage();

        if (savedInstanceState != null) {
            fragmentType = savedInstanceState.getInt("CURRENT_FRAGMENT_TYPE", 0);
            pinChangedBundle = savedInstanceState.getBundle("KEY_PIN_CHANGED_BUNDLE");
        }

        initModel();
        layout.setModel(model);
        model.addListener(layout);
        layout.setViewListener(this);


        fragmentManager = obtainFragmentManager();

        // After recreation the fragment manager has already restored the tagged fragment, so only
        // its callback is reattached. The first fragment is built from the extras only on a fresh
        // start.
        FinancialBaseFragment fragment = (FinancialBaseFragment) fragmentManager.findFragmentByTag("FRAGMENT_TAG_RESULT");

        if (fragment != null) {
            fragment.setFlowCallback(this);
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                Bundle extras = intent.getExtras();

                restoreState2(extras);

                showNextScreen(createFragment(fragmentType, extras));
            }
        }

        // The progress bar is hidden once the first step is set up.
        hideProgressBar();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the three values that onCreate reads back under the same keys.
        outState.putParcelable("KEY_GLOBAL_STORAGE", storage);
        outState.putInt("CURRENT_FRAGMENT_TYPE", fragmentType);
        outState.putBundle("KEY_PIN_CHANGED_BUNDLE", pinChangedBundle);
    }
}
