/*
 * Runs a multi-step money-transfer wizard in one container and picks each step's fragment from an
 * integer flowState and the extras of the launching intent. onCreate picks the first step, which
 * is a locked field form, the transfer's validation screen, a no-license screen or a screen chosen
 * by flow key. showScreen then applies the keyboard mode, progress, title and top bar before it
 * commits the fragment under the shared tag. Fragments hand results back through restoreState,
 * which posts a bundle to LiveData. Its observer runs handleOnboarding, which either launches a
 * tutorial or asks createFragmentForState for the next step and moves flowState forward. Back
 * presses pop the back stack and work flowState out again from the class of the visible fragment,
 * while TransactionStorage keeps per-page bundles across recreation.
 */
package com.zalvino.nobelapp.financial.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager.LayoutParams;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.MutableLiveData;

import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.activities.BaseActivity;
import com.zalvino.nobelapp.activities.TutorialActivity;
import com.zalvino.nobelapp.callbacks.TransactionFlowModel;
import com.zalvino.nobelapp.callbacks.ViewStateModel;
import com.zalvino.nobelapp.account.sync.AccountSyncer;
import com.zalvino.nobelapp.dialogs.LeaveTransactionDialog;
import com.zalvino.nobelapp.financial.fragments.AddBankFragment;
import com.zalvino.nobelapp.financial.fragments.AddCardFragment;
import com.zalvino.nobelapp.financial.fragments.CalculatorFragment;
import com.zalvino.nobelapp.financial.fragments.DynamicFieldFragment;
import com.zalvino.nobelapp.financial.fragments.FieldPhotoFragment;
import com.zalvino.nobelapp.financial.fragments.FinancialBaseFragment;
import com.zalvino.nobelapp.financial.fragments.NoLicenseFragment;
import com.zalvino.nobelapp.financial.fragments.PayMethodFragment;
import com.zalvino.nobelapp.financial.fragments.RecipientInfoFragment;
import com.zalvino.nobelapp.financial.fragments.ReceivingMethodFragment;
import com.zalvino.nobelapp.financial.fragments.ResetPinFragment;
import com.zalvino.nobelapp.financial.fragments.SetPinFragment;
import com.zalvino.nobelapp.financial.fragments.SmsVerification2Fragment;
import com.zalvino.nobelapp.financial.fragments.SmsVerificationFragment;
import com.zalvino.nobelapp.financial.fragments.ThankYouFragment;
import com.zalvino.nobelapp.financial.fragments.TransferSummaryFragment;
import com.zalvino.nobelapp.financial.fragments.TruevoWebFragment;
import com.zalvino.nobelapp.financial.layouts.SendMoneyLayout;
import com.zalvino.nobelapp.financial.managers.TransactionStorage;
import com.zalvino.nobelapp.financial.pojos.DynamicField;
import com.zalvino.nobelapp.financial.pojos.NoLicenseError;
import com.zalvino.nobelapp.financial.pojos.Receiver;
import com.zalvino.nobelapp.financial.pojos.TransactionWithLimits;
import com.zalvino.nobelapp.financial.pojos.Transfer;
import com.zalvino.nobelapp.flow.base.PageHost;
import com.zalvino.nobelapp.onboarding.activities.TransferPaymentDetailsActivity;
import com.zalvino.nobelapp.util.DebugLog;
import com.zalvino.nobelapp.util.PreferenceManager2;
import com.zalvino.nobelapp.util.PrefsUtil;
import com.zalvino.nobelapp.util.UiHelper;

import java.util.ArrayList;

public class SendMoneyActivity extends BaseActivity implements PageHost, FinancialActivity {

    public static final String TAG = SendMoneyActivity.class.getSimpleName();
    private SendMoneyLayout layout;
    private ViewStateModel model;
    private TransactionStorage transactionStorage;
    private FragmentManager fragmentManager;
    /**
     * The current step code. Each create method sets it before returning its fragment, and
     * showScreen, updateProgress and onBackPressed all read it, so it must be set before
     * showScreen runs. It becomes -1 when the visible fragment maps to no state.
     */
    private int flowState;
    /**
     * Set from the KEY_TRANSACTION_WITH_LIMITS extra in onCreate. When it is non-null, its
     * validation screen chooses the first step, and pressing back on that step finishes the
     * activity.
     */
    private Transfer transfer;
    /**
     * LiveData hands only the latest value to the observer, and only while the activity is
     * started, so two posts before delivery lead to a single handleOnboarding call.
     */
    private MutableLiveData<Bundle> bundleLiveData = new MutableLiveData<>();

    private void initModel() {
        model = new ViewStateModel();
    }

    /**
     * True when there is no intent, no FLOW_KEY extra, or FLOW_KEY is explicitly -1. onCreate uses
     * it to decide whether a non-valid transfer should open the validation screen.
     */
    private boolean hasNoFlowKey() {
        return getIntent() == null || !getIntent().hasExtra("FLOW_KEY")
                || getIntent().getIntExtra("FLOW_KEY", -1) == -1;
    }

    /**
     * Runs once for each bundle a step hands back. Until the onboarding preference is set, the
     * upgrade status picks an activity to launch and the wizard does not move; a status matching
     * no case launches nothing. After onboarding, the bundle drives the next step.
     */
    private void handleOnboarding(Bundle result) {
        if (!PreferenceManager2.getInstance().getBoolean("PREF_IS_ONBOARDING_PASSED")) {
            Intent intent = null;
            switch (NobelAppApplication.getUpgradeStatus()) {
                case 20041:
                    intent = TutorialActivity.createIntent(activity);
                    intent.putExtra("tutorialkey", 859);
                    break;
                case 20042:
                    // The flag is written at once, so the tutorial with key 858 appears only the
                    // first time. Any later pass with the same status opens
                    // TransferPaymentDetailsActivity instead.
                    if (!PrefsUtil.getBooleanPref(this, "tutorial_return_show", false)) {
                        intent = TutorialActivity.createIntent(activity);
                        intent.putExtra("tutorialkey", 858);
                        PrefsUtil.putBooleanPref(this, "tutorial_return_show", true);
                    } else {
                        intent = TransferPaymentDetailsActivity.createIntent(this);
                    }
                    break;
                case 20043:
                    intent = TutorialActivity.createIntent(activity);
                    intent.putExtra("tutorialkey", 860);
                    break;
            }

            if (intent != null) {
                startActivity(intent);
            }
        } else {
            showScreen(createFragmentForState(result));
        }
    }

    /**
     * A null fragment means there is no next step, for example after the thank-you state, and the
     * screen is left as it is. Every UI step below reads the flowState set by the method that
     * created the fragment, so committing the fragment comes last.
     */
    private void showScreen(FinancialBaseFragment fragment) {
        if (fragment == null) {
            return;
        }

        applySoftInputMode();
        updateProgress();
        setTitleForState(model, flowState);
        setTopBarForState(layout, flowState);
        commitFragment(fragment);
    }

    /**
     * States with no entry, such as the no-license state 10000015 or -1, reach setTitle with -1.
     */
    public static void setTitleForState(ViewStateModel model, int state) {
        int currentTitle = -1;

        switch (state) {
            case 10000020:
                currentTitle = R.string.financial_3d_secure;
                break;
            case 1000001:
                currentTitle = R.string.financial_calculator_title;
                break;
            case 1000002:
                currentTitle = R.string.financial_your_info;
                break;
            case 1000008:
                currentTitle = R.string.financial_security_information;
                break;
            case 1000009:
            case 1000010:
                currentTitle = R.string.financial_sms_verification;
                break;
            case 1000003:
                currentTitle = R.string.financial_recipients_details;
                break;
            case 1000004:
                currentTitle = R.string.financial_receiving_method;
                break;
            case 1000005:
                currentTitle = R.string.financial_transfer_summary;
                break;
            case 1000006:
                currentTitle = R.string.financial_your_payment_method;
                break;
            case 10000011:
                currentTitle = R.string.financial_set_pin_title;
                break;
            case 10000012:
                currentTitle = R.string.reset_pin_title;
                break;
            case 10000013:
                currentTitle = R.string.add_new_card;
                break;
            case 10000014:
                currentTitle = R.string.add_new_bank;
                break;
            case 10000030:
                currentTitle = R.string.financial_thank_you_title;
                break;
        }
        model.setTitle(currentTitle, true);
    }

    /**
     * Works back from the class of the fragment under the tag to its state, roughly the reverse of
     * createFragmentForState. It is used after a back-stack pop and after recreation. It returns
     * -1 when there is no manager, no fragment, or no matching class.
     */
    public static int stateForFragment(FragmentManager fragmentManager, String tag) {
        if (fragmentManager == null) {
            return -1;
        }

        FinancialBaseFragment fragment = (FinancialBaseFragment) fragmentManager.findFragmentByTag(tag);

        if (fragment == null) {
            return -1;
        }

        if (fragment instanceof FieldPhotoFragment) {
            return 1000008;
        }

        if (fragment instanceof DynamicFieldFragment) {
            return 1000002;
        }

        if (fragment instanceof SmsVerificationFragment) {
            return 1000009;
        }

        if (fragment instanceof SmsVerification2Fragment) {
            return 1000010;
        }

        if (fragment instanceof AddCardFragment) {
            return 10000013;
        }

        if (fragment instanceof AddBankFragment) {
            return 10000014;
        }

        if (fragment instanceof RecipientInfoFragment) {
            return 1000003;
        }

        if (fragment instanceof TransferSummaryFragment) {
            return 1000005;
        }

        if (fragment instanceof SetPinFragment) {
            return 10000011;
        }

        if (fragment instanceof ResetPinFragment) {
            return 10000012;
        }

        if (fragment instanceof ThankYouFragment) {
            return 10000030;
        }

        if (fragment instanceof CalculatorFragment) {
            return 1000001;
        }

        if (fragment instanceof NoLicenseFragment) {
            return 10000015;
        }

        if (fragment instanceof ReceivingMethodFragment) {
            return 1000004;
        }

        if (fragment instanceof PayMethodFragment) {
            return 1000006;
        }

        return -1;
    }

    private void setFlowState(int flowState) {
        this.flowState = flowState;
    }

    /**
     * Turns the step into a percentage. Steps 1 to 5 are multiplied by 16, so step 3 gives 48 and
     * step 5 gives 80, and step 6 gives 100. A state with no step gives -1 × 16 = -16, but every
     * such state is outside isProgressBarVisible, so the bar is hidden when that happens.
     */
    private void updateProgress() {
        final boolean showProgressBar = isProgressBarVisible(flowState);
        int step = getProgressStep();

        if (step != 6) {
            step = step * 16;
        } else {
            step = 100;
        }

        final int progress = step;
        model.setProgress(progress, true);
        layout.setProgressBarVisibility(showProgressBar);
    }

    /**
     * The top bar is hidden only in the no-license state.
     */
    public static void setTopBarForState(SendMoneyLayout layout, int state) {
        final boolean showTopBar = isTopBarVisible(state);
        layout.setTopBarBarVisibility(showTopBar);
    }

    /**
     * Combined with having money transactions, this flag sends the user to the locked dynamic
     * field form, both in onCreate and after the calculator.
     */
    private boolean isBillingInfoUpdateNeeded() {
        PreferenceManager2 preferences = PreferenceManager2.getInstance();
        return preferences.getBoolean("BILLING_INFO_NEEDS_UPDATE");
    }

    /**
     * Picks in priority order and sets flowState to match. A COMPLIANCE_CONFIG key in the bundle
     * opens the photo step. Otherwise the SMS-validation preference opens the SMS step. Otherwise
     * the PIN step opens. For example, a bundle without COMPLIANCE_CONFIG while the preference is
     * true gives 1000009.
     */
    private FinancialBaseFragment createBillingFragment(Bundle config) {
        Context context = NobelAppApplication.getInstance();
        boolean smsValidationRequired = PrefsUtil.getBooleanPref(context, "PREF_REQUIRE_SMS_VALIDATION", false);

        if (config.containsKey("COMPLIANCE_CONFIG")) {
            setFlowState(1000008);
            return FieldPhotoFragment.newInstance(config);
        }

        if (smsValidationRequired) {
            setFlowState(1000009);
            return SmsVerificationFragment.newInstance(config);
        }

        return createPinFragment(config);
    }

    /**
     * Only the calculator state pans the window instead of resizing it. Both modes keep the
     * keyboard hidden when the screen opens.
     */
    private void applySoftInputMode() {
        if (flowState == 1000001) {
            getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                                                 LayoutParams.SOFT_INPUT_ADJUST_PAN);
        } else {
            getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                                                 LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    /**
     * Caches the support manager in the field. commitFragment and onBackPressed read the field
     * directly, so onCreate calls this before either of them can run.
     */
    private FragmentManager getFragmentManagerLazy() {
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        return fragmentManager;
    }

    /**
     * Opens the step named by the transfer's validation screen and falls back to the calculator
     * when there is no transfer or the code is not one of the cases. flowState is set to the code
     * that was read, so with no transfer it is 1000001, which matches the calculator.
     */
    private FinancialBaseFragment createValidationFragment() {
        Bundle config = getIntent().getExtras();
        int validationScreen = 1000001;
        FinancialBaseFragment fragment;

        if (transfer != null) {
            validationScreen = transfer.getValidationScreen();
        }

        switch (validationScreen) {
            case 1000002:
                // The intent may carry no extras. Coming back to this form from validation, every
                // field is locked.
                if (config == null) {
                    config = new Bundle();
                }
                config.putBoolean("PARAM_ALL_FIELDS_LOCKED", true);
                fragment = DynamicFieldFragment.newInstance(config);
                break;
            case 1000003:
                fragment = RecipientInfoFragment.newInstance(config);
                break;
            case 1000004:
                fragment = ReceivingMethodFragment.newInstance(config);
                break;
            case 1000005:
                // The summary is given the same flow key that getFlowKeyOrDefault works out for
                // the rest of the wizard.
                int flowKey = getFlowKeyOrDefault();
                fragment = TransferSummaryFragment.newInstance(flowKey, config);
                break;
            case 1000006:
                fragment = PayMethodFragment.newInstance(config);
                break;
            default:
                fragment = CalculatorFragment.newInstance(config);
                break;
        }

        setFlowState(validationScreen);
        return fragment;
    }

    /**
     * A FLOW_KEY of 104 opens the payment method. Any key below 1, including a missing key read as
     * -1, opens the calculator. Any other key opens the summary for that key, so 101 goes to the
     * summary. The key always comes from getIntent(), while the extras come from the argument;
     * onCreate passes getIntent(), so both match there.
     */
    private FinancialBaseFragment createFlowFragment(Intent intent) {
        FinancialBaseFragment fragment;
        Bundle config = intent.getExtras();
        int flowKey = getIntent().getIntExtra("FLOW_KEY", -1);
        if (flowKey == 104) {
            fragment = PayMethodFragment.newInstance(config);
            setFlowState(1000006);
        } else if (flowKey < 1) {
            fragment = CalculatorFragment.newInstance(config);
            setFlowState(1000001);
        } else {
            fragment = TransferSummaryFragment.newInstance(flowKey, config);
            setFlowState(1000005);
        }
        return fragment;
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, SendMoneyActivity.class);
    }

    /**
     * The KEY_HAS_LICENSE extra sends onCreate to the no-license screen and also lets
     * createFragmentForState override any state.
     */
    public static Intent createLicenseIntent(Context context, NoLicenseError licenseError) {
        Intent intent = createIntent(context);
        intent.putExtra("KEY_HAS_LICENSE", licenseError);
        return intent;
    }

    public static Intent createRecipientIntent(Context context, Receiver receiver) {
        Intent intent = createIntent(context);
        intent.putExtra("KEY_RECIPIENT", receiver);
        return intent;
    }

    /**
     * Shows an error and returns null when the limits or their transfer are missing, so callers
     * must handle a null intent. The context must be a FragmentActivity for the cast to succeed.
     */
    public static Intent createLimitsIntent(Context context, TransactionWithLimits limits) {
        if (limits == null || limits.getTransfer() == null) {
            FinancialBaseFragment.showErrorMessage((FragmentActivity) context,
                               context.getString(R.string.repeat_can_not_proceed),
                                -1);
            return null;
        }

        Intent intent = createIntent(context);
        intent.putExtra("KEY_TRANSACTION_WITH_LIMITS", limits);
        return intent;
    }

    /**
     * Passes on the full extras so NoLicenseFragment receives the error parcel.
     */
    private FinancialBaseFragment createNoLicenseFragment() {
        Bundle bundle = getIntent().getExtras();
        setFlowState(10000015);
        return NoLicenseFragment.newInstance(bundle);
    }

    /**
     * Building this intent also marks onboarding as passed, so later step results go through
     * createFragmentForState instead of launching a tutorial.
     */
    public static Intent createOnboardingIntent(Context context) {
        Intent intent = createIntent(context);
        PreferenceManager2.getInstance().setBoolean("PREF_IS_ONBOARDING_PASSED", true);
        return intent;
    }

    /**
     * Writes PIN_MODE into the caller's bundle: enter mode when the user already has money
     * transactions, set mode otherwise. The mutated bundle then travels on with the fragment.
     */
    private FinancialBaseFragment createPinFragment(Bundle config) {
        boolean hasTransactions = AccountSyncer.hasMoneyTransactions();
        config.putSerializable("PIN_MODE", hasTransactions ?
                TransactionFlowModel.PinType.PIN_ENTER_FINANCIAL : TransactionFlowModel.PinType.PIN_SET_FINANCIAL);
        setFlowState(10000011);
        return SetPinFragment.newInstance(config);
    }

    /**
     * An explicit FLOW_KEY wins. After that, a recipient extra gives 103, an established user with
     * no pending billing update gives 102, and everyone else gets 100. For example, with no
     * FLOW_KEY, no recipient, existing transactions and an update needed, the result is 100.
     */
    private int getFlowKeyOrDefault() {
        boolean hasTransactions = AccountSyncer.hasMoneyTransactions();
        boolean infoUpdateNeeded = isBillingInfoUpdateNeeded();
        int flowKey;
        if (getIntent().hasExtra("FLOW_KEY")) {
            flowKey = getIntent().getIntExtra("FLOW_KEY", -1);
        } else if (getIntent() != null && getIntent().hasExtra("KEY_RECIPIENT")) {
            flowKey = 103;
        } else if (hasTransactions && !infoUpdateNeeded) {
            flowKey = 102;
        } else {
            flowKey = 100;
        }
        return flowKey;
    }

    /**
     * All steps share one tag, so replace keeps exactly one step fragment in the container.
     * executePendingTransactions makes the new fragment visible to findFragmentByTag straight
     * away, which onBackPressed and getCurrentStateFromFragment depend on.
     */
    private void commitFragment(FinancialBaseFragment fragment) {
        fragment.setFlowCallback(this);
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // A DynamicFieldFragment opened for a given flow key is kept off the back stack.
        if (!(fragment instanceof DynamicFieldFragment) ||
                getIntent().getIntExtra("FLOW_KEY", -1) <= 100) {
            // When FLOW_KEY is at most 100, including when it is missing and read as -1, even the
            // field form goes onto the back stack.
            transaction.addToBackStack(null);
        }

        transaction.replace(R.id.fragment_layout, fragment, "FRAGMENT_TAG");
        transaction.commit();
        fragmentManager.executePendingTransactions();
    }

    /**
     * Sets the transfer field as a side effect, copies the limits into storage and records the
     * chosen receiver. transactionStorage must already exist, which onCreate ensures. Without a
     * limits extra it returns the current field value unchanged.
     */
    private Transfer readTransferFromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }

        if (intent.hasExtra("KEY_TRANSACTION_WITH_LIMITS")) {
            TransactionWithLimits limits = intent.getParcelableExtra("KEY_TRANSACTION_WITH_LIMITS");
            transfer = limits.getTransfer();

            if (transfer != null) {
                transactionStorage.loadTransaction(limits);
            }
        }

        if (intent.hasExtra("KEY_RECIPIENT")) {
            Receiver receiver = intent.getParcelableExtra("KEY_RECIPIENT");
            transactionStorage.setSelectedReceiver(receiver);
        }

        return transfer;
    }

    private boolean hasRecipientExtra() {
        return getIntent() != null && getIntent().hasExtra("KEY_RECIPIENT");
    }

    private SendMoneyLayout createLayout() {
        return (SendMoneyLayout) View.inflate(this, R.layout.activity_financial_send_money, null);
    }

    /**
     * Takes the bundle returned by the current step, picks the next fragment from flowState and
     * sets the new flowState. A no-license parcel that reports no license overrides every state.
     * It returns null for the thank-you state and for any unknown state, and showScreen then
     * ignores it.
     */
    public FinancialBaseFragment createFragmentForState(Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }

        if (bundle.containsKey("KEY_HAS_LICENSE")) {
            NoLicenseError license = bundle.getParcelable("KEY_HAS_LICENSE");
            if (license != null && !license.isLicenseAvailable()) {
                setFlowState(10000015);
                return NoLicenseFragment.newInstance(bundle);
            }
        }

        switch (flowState) {
            // After the field form, a transfer leads back to its validation screen. Otherwise a
            // FLOW_KEY above 100 reopens the flow-key screen, a recipient extra skips to the
            // receiving method, and anything else goes to recipient details.
            case 1000002:
                if (transfer != null) {
                    return createValidationFragment();
                }

                if (getIntent().getIntExtra("FLOW_KEY", -1) > 100) {
                    return createFlowFragment(getIntent());
                }

                if (hasRecipientExtra()) {
                    setFlowState(1000004);
                    return ReceivingMethodFragment.newInstance(bundle);
                }

                setFlowState(1000003);
                return RecipientInfoFragment.newInstance(bundle);
            case 1000003:
                setFlowState(1000004);
                return ReceivingMethodFragment.newInstance(bundle);
            case 1000004:
                setFlowState(1000005);
                return TransferSummaryFragment.newInstance(getFlowKeyOrDefault(), bundle);
            // An established user with no pending update skips the form: with a recipient extra
            // they go to the receiving method, without one to recipient details. Everyone else
            // gets the form with field 3 always locked, and every field locked only when they
            // already have transactions.
            case 1000001: {
                boolean hasTransactions = AccountSyncer.hasMoneyTransactions();
                boolean infoUpdateNeeded = isBillingInfoUpdateNeeded();

                if (hasTransactions && !infoUpdateNeeded && hasRecipientExtra()) {
                    setFlowState(1000004);
                    return ReceivingMethodFragment.newInstance(bundle);
                }

                if (hasTransactions && !infoUpdateNeeded) {
                    setFlowState(1000003);
                    return RecipientInfoFragment.newInstance(bundle);
                }

                if (hasTransactions) {
                    bundle.putBoolean("PARAM_ALL_FIELDS_LOCKED", true);
                } else {
                    bundle.putBoolean("PARAM_ALL_FIELDS_LOCKED", false);
                }

                setFlowState(1000002);
                bundle.putIntArray("PARAM_LOCKED_FIELDS", new int[] {3});
                return DynamicFieldFragment.newInstance(bundle);
            }
            case 1000005:
                // A transaction with a billing profile goes through the compliance, SMS and PIN
                // chain. Otherwise the next step is the payment method.
                if (bundle.containsKey("KEY_TRANSACTION_WITH_LIMITS")) {
                    TransactionWithLimits transaction =
                            bundle.getParcelable("KEY_TRANSACTION_WITH_LIMITS");

                    if (transaction != null && transaction.hasBillingProfile()) {
                        return createBillingFragment(bundle);
                    }
                }

                setFlowState(1000006);
                return PayMethodFragment.newInstance(bundle);
            case 10000020:
                setFlowState(10000030);
                return ThankYouFragment.newInstance(bundle);
            // The chain is evaluated again here, so a bundle returned from the photo step that
            // still holds COMPLIANCE_CONFIG opens the photo step once more.
            case 1000006:
            case 1000008:
                return createBillingFragment(bundle);
            case 1000009:
                setFlowState(1000010);
                return SmsVerification2Fragment.newInstance(bundle);
            case 1000010:
                return createPinFragment(bundle);
            case 10000011:
                // From the PIN step, Truevo data opens the web step. A second-screen counter opens
                // the PIN step again, and any other result ends on the thank-you screen.
                if (bundle.containsKey("PARAM_TRUEVO_DATA")) {
                    setFlowState(10000020);
                    return TruevoWebFragment.newInstance(bundle);
                }

                if (bundle.containsKey("SCREEN_COUNTER") &&
                        "SECOND_SCREEN".equalsIgnoreCase(bundle.getString("SCREEN_COUNTER"))) {
                    return createPinFragment(bundle);
                } else {
                    setFlowState(10000030);
                    return ThankYouFragment.newInstance(bundle);
                }
            // These states show a new fragment of the same kind with the returned bundle, and
            // flowState does not change.
            case 10000013:
                setFlowState(10000013);
                return AddCardFragment.newInstance(bundle);
            case 10000014:
                setFlowState(10000014);
                return AddBankFragment.newInstance(bundle);
            case 10000012:
                setFlowState(10000012);
                return ResetPinFragment.newInstance(bundle);

            case 10000030:
                DebugLog.log("end of flow");
                break;
            default:
                break;
        }
        return null;
    }

    /**
     * Reads the state straight from the visible fragment, unlike the flowState field, which tracks
     * the last step that was created.
     */
    public int getCurrentStateFromFragment() {
        fragmentManager = getFragmentManagerLazy();
        return stateForFragment(fragmentManager, "FRAGMENT_TAG");
    }

    public void setBackButtonEnabled(boolean show) {
        layout.setBackBtnEnabled(show);
    }

    /**
     * Goes through the full back handling, so it can pop a step, show a leave dialog or finish the
     * activity.
     */
    @Override
    public void reset() {
        onBackPressed();
    }

    @Override
    public TransactionStorage getTransactionStorage() {
        return transactionStorage;
    }

    /**
     * Posting instead of calling directly runs the step change on the main thread, after the
     * current callback has returned, and only while the activity is active.
     */
    @Override
    public void restoreState(Bundle result) {
        bundleLiveData.postValue(result);
    }

    /**
     * Stored by request code. getBundle and getDynamicFields read it back with the same number.
     */
    @Override
    public void saveBundle(int requestCode, Bundle bundle) {
        transactionStorage.putBundle(requestCode, bundle);
    }

    @Override
    public void setLoading(boolean isLoading) {
        layout.setBackBtnEnabled(isLoading);
    }

    @Override
    public void setTransactionStorage(TransactionStorage storage) {
        transactionStorage = storage;
    }

    @Override
    public void setButtonsEnabled(boolean enabled) {
        layout.setProgressVisibility(enabled);
    }

    /**
     * Fields are kept in the page's bundle under the screen number written as a string, so screen
     * 2 reads the key "2". The result is null when no bundle was saved for that page.
     */
    @Override
    public ArrayList<DynamicField> getDynamicFields(int pageIndex, int screen) {
        Bundle source = transactionStorage.getBundle(pageIndex);
        return source != null ? source.getParcelableArrayList(String.valueOf(screen)) : null;
    }

    @Override
    public void showPage(int page) {
        transactionStorage.setCurrentPage(page);
    }

    /**
     * The keyboard is hidden and setButtonsEnabled(false) is called before any branch. When the
     * current step is the transfer's validation screen, it was the entry point, so back finishes
     * the activity instead of popping.
     */
    @Override
    public void onBackPressed() {
        UiHelper.hideKeyboard(this);
        setButtonsEnabled(false);

        if (transfer != null && flowState == transfer.getValidationScreen()) {
            finish();
            return;
        }

        switch (flowState) {
            case 1000001:
            case 1000004:
            // On the calculator, valid input disables the calculator and the screen stays. The
            // receiving method and payment method screens reset their view and then fall through
            // to the normal pop below.
            case 1000006: {
                FinancialBaseFragment fragment =
                        (FinancialBaseFragment) fragmentManager.findFragmentByTag("FRAGMENT_TAG");
                if (fragment instanceof CalculatorFragment) {
                    CalculatorFragment calculator = (CalculatorFragment) fragment;
                    if (calculator.hasValidInput()) {
                        calculator.setCalculatorEnabled(false);
                        return;
                    }
                } else if (fragment instanceof ReceivingMethodFragment) {
                    ((ReceivingMethodFragment) fragment).resetLayout();
                } else if (fragment instanceof PayMethodFragment) {
                    ((PayMethodFragment) fragment).clearPayMethodView();
                }
                break;
            }
            case 10000030:
                finish();
                return;
            // Here back shows a leave dialog and stays, except on the second PIN screen. That case
            // falls through the default branch to the normal pop; the 3-D Secure state uses its
            // own dialog text.
            case 1000009:
            case 1000010:
            case 10000011:
            case 1000008:
            case 10000020:
                FinancialBaseFragment fragment =
                        (FinancialBaseFragment) fragmentManager.findFragmentByTag("FRAGMENT_TAG");
                if (fragment instanceof SetPinFragment) {
                    SetPinFragment pinFragment = (SetPinFragment) fragment;
                    String screenType = "SECOND_SCREEN";
                    if ("FIRST_SCREEN".equalsIgnoreCase(pinFragment.getScreenCounter())) {
                        screenType = "FIRST_SCREEN";
                    }

                    if ("FIRST_SCREEN".equalsIgnoreCase(screenType)) {
                        LeaveTransactionDialog.showLeaveConfirmation(activity);
                        return;
                    }
                } else {
                    if (flowState == 10000020) {
                        LeaveTransactionDialog.showLeaveDialog(activity,
                                                               R.string.leave_transaction_3d_secure_text);
                    } else {
                        LeaveTransactionDialog.showLeaveConfirmation(activity);
                    }
                    return;
                }
            default:
                break;
        }

        // The first step is also on the back stack, so a pop needs at least two entries. With only
        // one, popping would empty the container, so the activity finishes instead. After a pop,
        // flowState is worked out from the fragment's class and the UI is refreshed from it.
        if (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 1) {
            fragmentManager.popBackStackImmediate();
            int newState =
                    stateForFragment(fragmentManager, "FRAGMENT_TAG");
            setFlowState(newState);
            applySoftInputMode();
            setTitleForState(model, flowState);
            setTopBarForState(layout, flowState);
            updateProgress();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // each step's fragment cancels the screen's requests as its view goes: the outgoing step's view goes first
        FragmentManager.enableNewStateManager(false);
        super.onCreate(savedInstanceState);
        layout = createLayout();
        setContentView(layout);

        // Storage is restored before any fragment or helper can read it, and
        // readTransferFromIntent below writes into it.
        if (savedInstanceState != null && savedInstanceState.containsKey("KEY_GLOBAL_STORAGE")) {
            transactionStorage = savedInstanceState.getParcelable("KEY_GLOBAL_STORAGE");
        } else {
            transactionStorage = new TransactionStorage();
        }

        initModel();
        layout.setModel(model);
        layout.setViewListener(this);

        fragmentManager = getFragmentManagerLazy();
        FinancialBaseFragment fragment = (FinancialBaseFragment) fragmentManager.findFragmentByTag("FRAGMENT_TAG");
        FinancialBaseFragment screen;

        // A null fragment means a fresh start. Otherwise the fragment manager has already
        // recreated the last step, and only its state and callback are rebuilt.
        if (fragment == null) {
            transfer = readTransferFromIntent(getIntent());
            // An established user with a pending billing update who arrives with a FLOW_KEY above
            // 100 or with limits must first pass the locked field form.
            boolean condition = (isBillingInfoUpdateNeeded() && AccountSyncer.hasMoneyTransactions() &&
                    (getIntent().getIntExtra("FLOW_KEY", -1) > 100 ||
                            getIntent().hasExtra("KEY_TRANSACTION_WITH_LIMITS")));

            if (condition) {
                Bundle config = getIntent().getExtras();
                if (config != null) {
                    config.putIntArray("PARAM_LOCKED_FIELDS", new int[] {3});
                }
                setFlowState(1000002);
                screen = DynamicFieldFragment.newInstance(config);
            } else if (transfer != null && transfer.isDraft() || (!hasNoFlowKey() && !Transfer.isValid(transfer))) {
                screen = createValidationFragment();
            } else if (getIntent() != null && getIntent().hasExtra("KEY_HAS_LICENSE")) {
                screen = createNoLicenseFragment();
            } else {
                screen = createFlowFragment(getIntent());
            }

            showScreen(screen);
        } else {
            int newState = stateForFragment(fragmentManager, "FRAGMENT_TAG");
            setFlowState(newState);
            // The recreated fragment has to be pointed at this new activity instance, or its
            // results would not reach restoreState.
            fragment.setFlowCallback(this);
            updateProgress();
        }

        // Step results from restoreState and onNewIntent all arrive through this observer. The
        // observer is tied to this activity's lifecycle.
        bundleLiveData.observe(this, result -> handleOnboarding(result));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the layout from the model that was given to it in onCreate.
        model.removeListener(layout);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A relaunch that reaches this instance treats its extras as a step result and moves the
        // wizard forward instead of restarting it.
        restoreState(intent.getExtras());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the key that onCreate checks when the activity is recreated.
        outState.putParcelable("KEY_GLOBAL_STORAGE", transactionStorage);
    }

    public ViewStateModel getModel() {
        return model;
    }

    @Override
    public Bundle getBundle(int key) {
        return transactionStorage.getBundle(key);
    }

    /**
     * Numbers the wizard steps for the progress bar; -1 marks states that have no step.
     */
    public int getProgressStep() {
        switch (flowState) {
            case 1000002:
                return 1;
            case 1000003:
                return 2;
            case 1000004:
                return 3;
            case 1000005:
                return 4;
            case 1000006:
            case 1000008:
                return 5;
            case 10000020:
            case 10000011:
            case 1000009:
            case 1000010:
                return 6;
        }
        return -1;
    }

    /**
     * The calculator, SMS, thank-you and no-license states keep the bar hidden.
     */
    public static boolean isProgressBarVisible(int state) {
        switch (state) {
            case 1000002:
            case 1000003:
            case 1000004:
            case 1000005:
            case 1000006:
            case 1000008:
            case 10000020:
            case 10000011:
                return true;
        }
        return false;
    }

    private static boolean isTopBarVisible(int state) {
        if (state == 10000015) {
            return false;
        }
        return true;
    }

    public PageHost asView() {
        return this;
    }
}
