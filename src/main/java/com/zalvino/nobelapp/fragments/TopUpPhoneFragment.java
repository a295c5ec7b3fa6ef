/*
 * Collects the phone number to top up and sends it into a web-based buy flow. Each entered number
 * is checked against the selected country's rules. A valid number, or one the user confirmed
 * earlier despite failing the check, opens the buy flow directly. Any other number brings up a
 * warning dialog; its confirmation arrives in onActivityResult, the number is recorded in the
 * account database, and then the buy flow opens. A TopUpPhoneFragModel holds the chosen country
 * and the phone text, is filled from the arguments in onCreate, and keeps its country across
 * recreation through saved instance state.
 */
package com.zalvino.nobelapp.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.activities.TopUpActivity;
import com.zalvino.nobelapp.activities.WebViewActivityBuyFlow;
import com.zalvino.nobelapp.activities.settings.ContactEmailChooserActivity;
import com.zalvino.nobelapp.activities.settings.QAMenuCallingActivity;
import com.zalvino.nobelapp.config.AppConfig;
import com.zalvino.nobelapp.financial.fragments.FinancialBaseFragment;
import com.zalvino.nobelapp.managers.Analytics;
import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.util.PhoneNumbers;
import com.zalvino.nobelapp.pojos.CountryObject;
import com.zalvino.nobelapp.pojos.get_account.NobelProduct;
import com.zalvino.nobelapp.pojos.views.TopUpPhoneFragModel;
import com.zalvino.nobelapp.views.TopUpPhoneFragLayout;
import com.zalvino.nobelapp.views.dialogs.InvalidNumberWarningDialog;

public class TopUpPhoneFragment extends Fragment {

    private TopUpPhoneListener listener;
    private TopUpPhoneFragLayout layout;
    private TopUpPhoneFragModel model;
    /**
     * Lets the anonymous listener below pass this fragment to the dialog builder, where a bare
     * this would mean the listener itself.
     */
    private Fragment hostFragment = this;
    private TopUpPhoneFragLayout.ViewListener layoutListener = new TopUpPhoneFragLayout.ViewListener() {

        @Override
        public void onContactPickRequested() {
            Intent intent = ContactEmailChooserActivity.createIntent(requireActivity(), 72220);
            // Started from the fragment, not the activity, so the picked number comes back to this
            // fragment's onActivityResult under request code 881.
            startActivityForResult(intent, 881);
        }

        @Override
        public void onNumberEntered(String number) {
            boolean isValidNumber = false;
            CountryObject currentCountry = model.getCountryObject();
            // Only the digits are validated. The raw text is passed on, and launchBuyFlow strips
            // it again.
            String cleanNumber = PhoneNumbers.digitsOnly(number);

            if (currentCountry != null) {
                // With no country selected, the number counts as invalid.
                isValidNumber = PhoneNumbers.isValidNumberForRegion(cleanNumber, currentCountry.getIsoCode());
            }

            if (isValidNumber) {
                String isoCode = currentCountry.getIsoCode();
                NobelProduct product = NobelAppManager.getInstance().getAccountRepository().getNobelProduct();
                // A null product ends the flow without any message.
                if (product != null) {
                    String nobelProductId = product.getBalanceAsString();
                    launchBuyFlow(isoCode, number, nobelProductId);
                }

            } else {
                // Warn user since the number doesn't get validated by local rules.
                if (currentCountry != null) {
                    // True when this exact number was stored by an earlier confirmation in the
                    // dialog. In that case the warning is skipped and the buy flow opens directly.
                    boolean spanishNumber = NobelAppManager.getInstance().getAccountRepository().getDatabase().isInvalidNoAlreadySaved(number);
                    String isoCode = currentCountry.getIsoCode();
                    if (!spanishNumber) {
                        InvalidNumberWarningDialog.Builder builder = new InvalidNumberWarningDialog.Builder();
                        builder.setPhoneNumber(number);
                        // The country ISO code travels in the dialog's message field, and the
                        // confirmation handler in onActivityResult reads the country code from
                        // KEY_MESSAGE.
                        builder.setMessage(isoCode);

                        builder.setTitleRes(R.string.warning);
                        builder.setMessageRes(R.string.topup_invalid_number);
                        builder.setPositiveButtonRes(R.string.sms_empty_positive_btn);
                        builder.setNegativeButtonRes(R.string.cancel);

                        // Request code 51 matches the case in onActivityResult that handles the
                        // user's confirmation.
                        builder.setRequestCode(51);

                        // Call builder to show the dialog.
                        builder.show(hostFragment);
                    } else {
                        NobelProduct product = NobelAppManager.getInstance().getAccountRepository().getNobelProduct();
                        if (product != null) {
                            String nobelProductId = product.getBalanceAsString();
                            launchBuyFlow(isoCode, number, nobelProductId);
                        }
                    }
                } else {
                    String message = getString(R.string.topup_no_country_code);
                    FinancialBaseFragment.showActivityError(requireActivity(), R.string.topup_name, message, -1);
                }
            }
        }

        @Override
        public void onBackRequested() {
            boolean isCountryPickerShown = false;
            FragmentManager fm = getFragmentManager();

            // getFragmentManager returns null while the fragment is not attached; in that case the
            // picker counts as not shown.
            if (fm != null)
                isCountryPickerShown = fm.findFragmentByTag("CountryPickerFragment") != null;

            // When the country picker is open, back is passed to the activity. Otherwise back
            // opens the picker, but only when the host is a TopUpActivity.
            if (isCountryPickerShown) {
                requireActivity().onBackPressed();
            } else {
                Activity activity =getActivity();
                if (activity instanceof TopUpActivity)
                    ((TopUpActivity)activity).showCountryPicker();
            }
        }
    };


    /**
     * The two flags are stored under the hack_dominican and hack_canada keys that onCreate copies
     * into the model, where both default to false when absent.
     */
    public static TopUpPhoneFragment newInstance(String phoneStr, boolean toShowDominicRepublic, boolean toShowCanada) {
        TopUpPhoneFragment fragment = new TopUpPhoneFragment();
        // Supply constructor arguments.
        Bundle args = new Bundle();
        args.putString("phone_str", phoneStr);
        args.putBoolean("hack_dominican", toShowDominicRepublic);
        args.putBoolean("hack_canada", toShowCanada);
        fragment.setArguments(args);

        return fragment;
    }

    private void launchBuyFlow(String isoCode, String number, String nobelProductId) {
        String title = getString(R.string.topup_name);
        // Non-digit characters are removed before the number goes into the URL.
        String maskedNumber = PhoneNumbers.digitsOnly(number);
        String accountId = NobelAppManager.getInstance().getAccountRepository().getDatabase().getAccountId();
        String trackingId = Analytics.getInstance().getTrackingId();
        // True only when the debug tracking id resource equals, ignoring case, the same literal
        // that is also passed into the URL.
        boolean isDebugBuild = "UA-00000000-0".equalsIgnoreCase(getResources().getString(R.string.tracking_id_debug));
        // The arguments fill the slots of AppConfig.chooseTopupUrl by position, so their order
        // must match that format. The first argument is the literal %s, so the resulting URL still
        // holds a %s placeholder.
        String url =
                String.format(AppConfig.chooseTopupUrl,
                        "%s",
                        isoCode,
                        maskedNumber,
                        nobelProductId,
                        "UA-00000000-0",
                        accountId,
                        trackingId,
                        isDebugBuild,
                        "4.5.10",
                        QAMenuCallingActivity.isBetaBuild());

        Intent intent = WebViewActivityBuyFlow.createIntent(requireActivity(), url, title);

        // Started from the activity, so the buy flow's result goes to the activity's
        // onActivityResult, not this fragment's.
        requireActivity().startActivityForResult(intent, 1);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The listener is told onBackPressed2 on every resume.
        if (listener != null) listener.onBackPressed2();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the country is saved; the phone text is rebuilt from the arguments in onCreate.
        if (model != null)
            outState.putParcelable("TOP_UP_COUNTRY", model.getCountryObject());
    }

    /**
     * Does nothing until onCreate has created the model. Choosing a country also replaces the
     * phone text with that country's prefix, which discards any typed number.
     */
    public void setCountry(CountryObject countryObject) {
        if (model != null) {
            model.setCountryObject(countryObject);
            model.setPhoneString(countryObject.getPrefix());
        }
    }

    public void setListener(TopUpPhoneListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results are ignored for both request codes.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            // The user confirmed the number from the invalid number dialog.
            case 51: {
                // A missing intent or result bundle drops the confirmation without launching
                // anything.
                Bundle extras;
                if (data != null) {
                    extras = data.getBundleExtra("KEY_BUNDLE_RESULT");
                } else {
                    extras = null;
                }
                if (extras == null)
                    break;

                // retrieve data from extras.
                String number = extras.getString("KEY_PHONE_NUMBER");
                String countryIsoCode = extras.getString("KEY_MESSAGE");

                // Obtain the Nobel product to purchase.
                NobelAppManager.getInstance().getAccountRepository().getDatabase().insertInvalidNo(number);
                // With the confirmed number now stored, entering it again later skips the warning.
                // A null product stops here without launching the buy flow.
                NobelProduct product = NobelAppManager.getInstance().getAccountRepository().getNobelProduct();
                if (product != null) {
                    String nobelProductId = product.getBalanceAsString();
                    launchBuyFlow(countryIsoCode, number, nobelProductId);
                }
            }
            break;

            // A number was picked from the contacts.
            case 881: {
                if (data == null)
                    break;
                // The picked number replaces whatever phone text the model held.
                String number = AppUtils.getStringExtra(data.getExtras(), "KEY_RESULT");
                model.setPhoneString(number);
            }
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Create the presentation model if not yet created.
        if (model == null)
            model = new TopUpPhoneFragModel();

        // Runs on every creation, including recreation, so the phone text starts from the
        // arguments each time.
        Bundle args = getArguments();
        model.setPhoneString(AppUtils.getStringExtra(args, "phone_str"));
        model.setHackToShowCanada(AppUtils.getBooleanExtra(args, "hack_canada", false));
        model.setHackToShowDominicRepublic(AppUtils.getBooleanExtra(args, "hack_dominican", false));

        Analytics.getInstance().logViewItemByResource(R.string.ganalytics_top_up_phone_number);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View resultView;

        layout = (TopUpPhoneFragLayout) inflater.inflate(R.layout.fragment_topup_phone, container, false);
        layout.setViewListener(layoutListener);
        layout.setModel(model);
        // Brings back the country written by onSaveInstanceState when the fragment is recreated.
        if (savedInstanceState != null && savedInstanceState.containsKey("TOP_UP_COUNTRY")) {
            model.setCountryObject((CountryObject)savedInstanceState.getParcelable("TOP_UP_COUNTRY"));
        }

        resultView = layout;

        return resultView;
    }

    @Override
    public void onDestroyView() {
        // Unregister layout as a model listener.
        model.removeListener(layout);

        super.onDestroyView();
    }

    public interface TopUpPhoneListener {

        void onBackPressed2();
    }
}
