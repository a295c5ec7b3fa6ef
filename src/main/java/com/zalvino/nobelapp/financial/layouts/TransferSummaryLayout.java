/*
 * A LinearLayout that shows a read-only summary of a money transfer: sender details, recipient,
 * how the recipient is paid, a price box and the sender's payment method. It also routes taps on
 * its links and price box to a host listener. Child views are looked up once in onFinishInflate.
 * After that the host calls setEventsListener, setModel and setType, and from then on a change
 * notification with reason 1021 makes onChange pull a fresh TransferSummary from the model.
 * setTransferSummary dereferences both the model and the listener's storage, so both must be set
 * before that notification arrives. The type chosen in setType decides which sections are hidden,
 * and it also decides whether the CVV is checked when the user taps continue.
 */
package com.zalvino.nobelapp.financial.layouts;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.torbezo.floatlabelpattern.FloatLabelTextView;
import com.torbezo.floatlabelpattern.FloatLabelTextViewInfo;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.activities.BaseActivity;
import com.zalvino.nobelapp.financial.fragments.FinancialFragment;
import com.zalvino.nobelapp.financial.managers.TransactionStorage;
import com.zalvino.nobelapp.callbacks.TransferSummaryModel;
import com.zalvino.nobelapp.financial.pojos.BankBranch;
import com.zalvino.nobelapp.financial.pojos.BillingProfile;
import com.zalvino.nobelapp.financial.pojos.Transfer;
import com.zalvino.nobelapp.financial.pojos.TransferMethod;
import com.zalvino.nobelapp.financial.pojos.TransferSummary;
import com.zalvino.nobelapp.financial.pojos.User;
import com.zalvino.nobelapp.financial.viewholders.FloatLabelViewHolder;
import com.zalvino.nobelapp.financial.views.BottomCalculator;
import com.zalvino.nobelapp.pojos.interfaces.OnChangeListener;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.util.DebugLog;
import com.zalvino.nobelapp.util.PhoneNumbers;
import com.zalvino.nobelapp.util.UiHelper;

public class TransferSummaryLayout extends LinearLayout implements OnChangeListener<TransferSummaryModel>, View.OnClickListener {

    private TextView bankPaymentMethod;
    private TextView cardPaymentMethod;
    private TextView sendMoneyFromTitle;
    private TextView sendMoneyFrom;
    private View yourInfoLayout;
    private View cardLayout;
    private View bankLayout;
    private TextView nameText;
    private TextView emailText;
    private TextView phoneText;
    private TextView addressText;
    private TextView receiverName;
    private TextView receiverCountry;
    private TextView receiverPhone;
    private TextView receiverNameTitle;
    private TextView receiverCountryTitle;
    private TextView receiverPhoneTitle;
    private TextView getsMethod;
    private TextView getsBank;
    private TextView getsIban;
    private TextView getsBankTitle;
    private TextView getsIbanTitle;
    private TextView bankType;
    private TextView bankTypeTitle;
    private TextView receiverBranchTitle;
    private TextView receiverBranch;
    private TextView receiverIfscTitle;
    private TextView receiverIfsc;
    private BottomCalculator priceBox;
    private TextView paymentMethodTitle;
    private TextView editRecipientInfo;
    private TextView editReceivingMethod;
    private View editAccountDetails;
    /**
     * Source of the summary, the transfer whose failure count drives the price box error, and the
     * limits and direction used for that error; assigned only through setModel.
     */
    private TransferSummaryModel model;
    private TextView accountHolderName;
    private TextView accountTypeValue;
    private TextView accountNumberValue;
    private TextView routingNumberValue;
    private TextView cardNumber;
    /**
     * CVV entry inside the card section; its max length comes from the billing profile on each
     * refresh, and its text is read when continue is tapped.
     */
    private FloatLabelTextViewInfo cvvField;
    /**
     * Screen variant code stored by setType; 101 is the only value that turns on CVV validation in
     * the continue handler.
     */
    private int type;
    /**
     * Host callbacks, also used to reach the activity, fragment and transaction storage; read
     * without a null check in setTransferSummary, the fee and info taps and the send-from tap.
     */
    private EventsListener eventsListener;

    public TransferSummaryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Zero failures clears the price box error. A positive count shows the amount error built from
     * the model's limits and home page direction. A null transfer, or a negative count, leaves the
     * error state as it was.
     */
    private void updateFailureState(Transfer transfer) {
        if (transfer != null && transfer.getFailureCount() == 0) {
            priceBox.setErrorState(false);
        } else if (transfer != null && transfer.getFailureCount() > 0) {
            ReceivingMethodLayout.showAmountError(model.getTransactionWithLimits(), priceBox, model.getHomePage().getWsDirection());
        }
    }

    private void setPaymentMethodTitleVisibility(boolean visible) {
        paymentMethodTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Each section is filled only when its source object is non-null, so a null sender, recipient
     * or transfer method leaves that section showing whatever an earlier call put there.
     */
    private void setTransferSummary(TransferSummary transferSummary) {
        User userInfo = transferSummary.getSenderInfo();
        if (userInfo != null) {
            nameText.setText(userInfo.getName());
            emailText.setText(userInfo.getEmail());
            phoneText.setText(userInfo.getPhoneNumber());
            addressText.setText(userInfo.getFormattedAddress());
        }
        User recipientInfo = transferSummary.getRecipientInfo();
        if (recipientInfo != null) {
            UiHelper.setOptionalText(receiverNameTitle, receiverName, recipientInfo.getName());
            UiHelper.setOptionalText(receiverCountryTitle, receiverCountry, recipientInfo.getAddress() != null ? recipientInfo.getAddress().getCountry() : null);
            // A recipient number without a leading plus gets one before formatting, e.g. 15551234
            // becomes +15551234; an empty or null number is passed on as null rather than as an
            // empty string.
            String phoneNumber = recipientInfo.getPhoneNumber();
            if (!TextUtils.isEmpty(phoneNumber)) {
                if (!phoneNumber.startsWith("+"))
                    phoneNumber = "+" + phoneNumber;
                phoneNumber = PhoneNumbers.formatPhoneNumber(phoneNumber);
            } else {
                phoneNumber = null;
            }
            UiHelper.setOptionalText(receiverPhoneTitle, receiverPhone, phoneNumber);
        }
        TransferMethod transferMethod = transferSummary.getTransferMethod();
        if (transferMethod != null) {
            // The method value is compared against view ids. A value matching none of the three
            // leaves the IBAN, branch, IFSC and type rows untouched and updates only the bank row.
            int method = transferMethod.getMethod();
            UiHelper.setOptionalText(getsBankTitle, getsBank, transferMethod.getBank());
            if (method == R.id.receiving_method_bank) {
                // With no IBAN, the row is relabelled as an account number and shows the account
                // number instead; otherwise it is labelled and filled as an IBAN.
                if (TextUtils.isEmpty(transferMethod.getIban())) {
                    getsIbanTitle.setText(R.string.bank_account_number);
                    UiHelper.setOptionalText(getsIbanTitle, getsIban, transferMethod.getAccountNumber());
                } else {
                    getsIbanTitle.setText(R.string.financial_iban);
                    UiHelper.setOptionalText(getsIbanTitle, getsIban, transferMethod.getIban());
                }
                UiHelper.setOptionalText(bankTypeTitle, bankType, transferMethod.getAccountType());
                getsBankTitle.setText(R.string.financial_recipient_bank);
                getsMethod.setText(R.string.financial_bank_transfer);
                String receiverBranchString = null;
                String receiverIfscString = null;
                BankBranch toBankBranch = transferSummary.getToBankBranch();
                // Branch name and IFSC stay null when the summary has no destination branch, and
                // they are passed on as null.
                if (toBankBranch != null) {
                    receiverBranchString = toBankBranch.getName();
                    receiverIfscString = toBankBranch.getIfsc();
                }
                UiHelper.setOptionalText(receiverBranchTitle, receiverBranch, receiverBranchString);
                UiHelper.setOptionalText(receiverIfscTitle, receiverIfsc, receiverIfscString);
            } else if (method == R.id.receiving_method_cash) {
                // Cash and mobile clear the IBAN, branch and IFSC rows with null, because these
                // views persist and could still hold values from an earlier bank summary.
                UiHelper.setOptionalText(getsIbanTitle, getsIban, null);
                UiHelper.setOptionalText(receiverBranchTitle, receiverBranch, null);
                UiHelper.setOptionalText(receiverIfscTitle, receiverIfsc, null);
                UiHelper.setOptionalText(bankTypeTitle, bankType, transferMethod.getAccountType());
                getsBankTitle.setText(R.string.pickup_location);
                getsMethod.setText(R.string.financial_cash_pickup);
            } else if (method == R.id.receiving_method_mobile) {
                UiHelper.setOptionalText(getsIbanTitle, getsIban, null);
                UiHelper.setOptionalText(receiverBranchTitle, receiverBranch, null);
                UiHelper.setOptionalText(receiverIfscTitle, receiverIfsc, null);
                // Mobile money reuses the bank type row for the recipient's phone number and
                // retitles it below; the bank row is retitled as the network provider.
                UiHelper.setOptionalText(bankTypeTitle, bankType, transferMethod.getPhoneNumber());
                getsBankTitle.setText(R.string.network_provider);
                getsMethod.setText(R.string.financial_mobile_money);
                bankTypeTitle.setText(R.string.phone_number);
            }
        }
        // The price box gets the whole summary, but the failure state is taken from the model's
        // transfer, not from the summary.
        priceBox.setTransfer(transferSummary);
        updateFailureState(model.getTransfer());
        TransactionStorage storage = eventsListener.getStorage();
        BillingProfile profile = storage.getBillingProfile();
        // Without a billing profile, both payment sections and their title are hidden and the
        // method returns early, so the final debug log is skipped.
        if (profile == null) {
            setPaymentMethodTitleVisibility(false);
            cardLayout.setVisibility(View.GONE);
            bankLayout.setVisibility(View.GONE);
            return;
        } else {
            String methodOfPaymentType = storage.getMethodOfPaymentType();
            // The bank section needs the stored payment type to equal ACH_TRANSFER ignoring case
            // and the profile to be a bank. A bank profile with any other type falls through to
            // hiding both sections.
            if ("ACH_TRANSFER".equalsIgnoreCase(methodOfPaymentType) && profile.isBank()) {
                bankPaymentMethod.setText(R.string.financial_bank_account);
                accountHolderName.setText(profile.getAccountName());
                accountTypeValue.setText(profile.getAccountType());
                accountNumberValue.setText(profile.getAccountNumber());
                routingNumberValue.setText(profile.getRoutingNumber());
                setPaymentMethodTitleVisibility(true);
                cardLayout.setVisibility(View.GONE);
                bankLayout.setVisibility(View.VISIBLE);
            } else if ("CREDIT_CARD".equalsIgnoreCase(methodOfPaymentType)) {
                cardPaymentMethod.setText(R.string.financial_card);
                cardNumber.setText(profile.getLongNumber());
                cvvField.setMaxLength(profile.getCvvMaxLength());
                setPaymentMethodTitleVisibility(true);
                cardLayout.setVisibility(View.VISIBLE);
                bankLayout.setVisibility(View.GONE);
            } else {
                setPaymentMethodTitleVisibility(false);
                cardLayout.setVisibility(View.GONE);
                bankLayout.setVisibility(View.GONE);
            }
        }
        DebugLog.log("setTransferSummary LAST");
    }

    @Override
    public void onChange(int reason) {
        // Only reason 1021 triggers a refresh; every other reason is ignored.
        if (reason == 1021) {
            TransferSummary transferSummary = model.getTransferSummary();
            setTransferSummary(transferSummary);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pricebox_fee_title:
            case R.id.pricebox_fee_info_bottom:
                // Both fee views open the same dialog on the listener's fragment; the trailing -1
                // is passed through unchanged.
                BaseActivity.showDialogForFragment(eventsListener.getFragment(), R.string.fee_as_low_as, R.string.gen_ok, -1);
                break;
            case R.id.info:
                FloatLabelViewHolder.showInfo(eventsListener.getActivity());
                break;
            case R.id.pricebox_continue:
                // The CVV text is read on every continue tap, but it is checked only on the 101
                // screen with a non-bank profile. A blank value, or one that fails validateCVC,
                // marks the field invalid and breaks out before onContinue runs. A valid value is
                // written back to storage on the profile.
                String cvvValue = cvvField.getText().toString();
                BillingProfile profile = eventsListener.getStorage().getBillingProfile();
                if (profile != null && type == 101 && !profile.isBank()) {
                    if (AppUtils.isBlank(cvvValue)) {
                        cvvField.setMode(FloatLabelTextView.MODE.INVALID);
                        break;
                    }
                    profile.setCvv(cvvValue);
                    if (!profile.validateCVC()) {
                        cvvField.setMode(FloatLabelTextView.MODE.INVALID);
                        break;
                    } else {
                        eventsListener.getStorage().setBillingProfile(profile);
                    }
                }
                if (null != eventsListener) {
                    eventsListener.onContinue();
                }
                break;

            case R.id.pricebox_edit_amount:
                if (null != eventsListener) {
                    eventsListener.onEditAmount();
                }
                break;

            case R.id.transfer_summary_edit_recipient_info:
                if (null != eventsListener) {
                    eventsListener.onEditRecipientInfo();
                }
                break;

            case R.id.transfer_summary_edit_receiving_method:
                if (null != eventsListener) {
                    eventsListener.onEditReceivingMethod();
                }
                break;

            case R.id.transfer_summary_send_money_from:
                // Instead of calling the listener, this selects page 1 of FinancialFragment and
                // finishes the host activity.
                FinancialFragment.setSelectedPage(1);
                eventsListener.getActivity().finish();
                break;

            case R.id.transfer_summary_edit_account_details:
                if (null != eventsListener) {
                    eventsListener.onEditAccountDetails();
                }
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bankPaymentMethod = (TextView) findViewById(R.id.transfer_summary_payment_method_bank);
        cardPaymentMethod = (TextView) findViewById(R.id.transfer_summary_payment_method_card);
        sendMoneyFromTitle = (TextView) findViewById(R.id.transfer_summary_send_money_from_title);
        sendMoneyFrom = (TextView) findViewById(R.id.transfer_summary_send_money_from);
        paymentMethodTitle = (TextView) findViewById(R.id.transfer_summary_pay_method_title);
        accountHolderName = (TextView) findViewById(R.id.transfer_summary_account_holder_name_value);
        accountTypeValue = (TextView) findViewById(R.id.transfer_summary_account_type_value);
        accountNumberValue = (TextView) findViewById(R.id.transfer_summary_account_number_value);
        routingNumberValue = (TextView) findViewById(R.id.transfer_summary_routing_no_value);
        cardNumber = (TextView) findViewById(R.id.transfer_summary_card_number);
        cvvField = (FloatLabelTextViewInfo) findViewById(R.id.transfer_summary_cvv);
        yourInfoLayout = findViewById(R.id.transfer_summary_your_info_layout);
        cardLayout = findViewById(R.id.transfer_summary_send_money_layout_card);
        bankLayout = findViewById(R.id.transfer_summary_send_money_layout_bank);
        nameText = (TextView) findViewById(R.id.transfer_summary_name_text);
        emailText = (TextView) findViewById(R.id.transfer_summary_email_text);
        phoneText = (TextView) findViewById(R.id.transfer_summary_phone_text);
        addressText = (TextView) findViewById(R.id.transfer_summary_address_text);
        receiverName = (TextView) findViewById(R.id.transfer_summary_receiver_name);
        receiverCountry = (TextView) findViewById(R.id.transfer_summary_receiver_country);
        receiverPhone = (TextView) findViewById(R.id.transfer_summary_receiver_phone);
        receiverNameTitle = (TextView) findViewById(R.id.transfer_summary_receiver_name_title);
        receiverCountryTitle = (TextView) findViewById(R.id.transfer_summary_receiver_country_title);
        receiverPhoneTitle = (TextView) findViewById(R.id.transfer_summary_receiver_phone_title);
        getsMethod = (TextView) findViewById(R.id.transfer_summary_gets_method);
        getsBank = (TextView) findViewById(R.id.transfer_summary_gets_bank);
        getsIban = (TextView) findViewById(R.id.transfer_summary_gets_iban);
        getsBankTitle = (TextView) findViewById(R.id.transfer_summary_gets_bank_title);
        getsIbanTitle = (TextView) findViewById(R.id.transfer_summary_gets_iban_title);
        bankTypeTitle = (TextView) findViewById(R.id.transfer_summary_bank_type_title);
        bankType = (TextView) findViewById(R.id.transfer_summary_bank_type);
        receiverBranch = (TextView) findViewById(R.id.transfer_summary_receiver_branch);
        receiverBranchTitle = (TextView) findViewById(R.id.transfer_summary_receiver_branch_title);
        receiverIfsc = (TextView) findViewById(R.id.transfer_summary_receiver_ifsc);
        receiverIfscTitle = (TextView) findViewById(R.id.transfer_summary_receiver_ifsc_title);
        priceBox = (BottomCalculator) findViewById(R.id.pricebox_layout);
        editRecipientInfo = (TextView) findViewById(R.id.transfer_summary_edit_recipient_info);
        editReceivingMethod = (TextView) findViewById(R.id.transfer_summary_edit_receiving_method);
        editRecipientInfo.setOnClickListener(this);
        editReceivingMethod.setOnClickListener(this);
        sendMoneyFrom.setOnClickListener(this);
        priceBox.setContinueClickListener(this);
        priceBox.setEditClickListener(this);
        priceBox.setFeeTitleClickListener(this);
        priceBox.setFeeInfoClickListener(this);
        editAccountDetails = findViewById(R.id.transfer_summary_edit_account_details);
        editAccountDetails.setOnClickListener(this);
        // The holder instance is not kept; only what its constructor does with cvvField has any
        // effect.
        new FloatLabelViewHolder(cvvField);
    }

    public void setEventsListener(EventsListener eventsListener) {
        this.eventsListener = eventsListener;
    }

    public void setModel(TransferSummaryModel model) {
        this.model = model;
    }

    /**
     * Visibility is only ever hidden or shown, never reset to a default. For example, calling 101
     * and then 100 leaves the sender info and both edit links hidden. Values other than 100 to 103
     * are stored but change no views.
     */
    public void setType(int type) {
        this.type = type;
        switch (type) {
            case 100:
                sendMoneyFromTitle.setVisibility(View.GONE);
                sendMoneyFrom.setVisibility(View.GONE);
                break;
            case 101:
                yourInfoLayout.setVisibility(View.GONE);
                editRecipientInfo.setVisibility(View.GONE);
                editReceivingMethod.setVisibility(View.GONE);
                sendMoneyFromTitle.setVisibility(View.VISIBLE);
                sendMoneyFrom.setVisibility(View.VISIBLE);
                break;
            // 103 hides the recipient edit link and then falls through to 102, which hides the
            // account details link and the send-from row.
            case 103:
                editRecipientInfo.setVisibility(View.GONE);
                // falls through
            case 102:
                editAccountDetails.setVisibility(View.GONE);
                sendMoneyFromTitle.setVisibility(View.GONE);
                sendMoneyFrom.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Implemented by the host screen. The edit and continue callbacks run only when a listener is
     * set. getStorage is called on every summary refresh and every continue tap, so it must return
     * a non-null storage.
     */
    public interface EventsListener {
        void onEditAccountDetails();

        void onEditAmount();

        void onEditRecipientInfo();

        void onEditReceivingMethod();

        void onContinue();

        FragmentActivity getActivity();

        Fragment getFragment();

        TransactionStorage getStorage();
    }
}
