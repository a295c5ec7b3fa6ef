/*
 * Renders one transfer from a TransferDataModel. Once inflated it binds every label and value
 * pair. Each time the model is set or reports a change, it rewrites the summary, amounts, the
 * payer's payment method and the receiver's payout method from model.getTransfer(). The change
 * code is not inspected, so any change redraws everything. Draft transfers swap which action
 * buttons appear. Taps on the title and the four action buttons go to a
 * TransferDetailsActivity.TransferDetailsListener, with a connectivity check first for three of
 * the actions.
 */
package com.zalvino.nobelapp.financial.layouts;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.financial.fragments.FinancialBaseFragment;
import com.zalvino.nobelapp.callbacks.TransferDataModel;
import com.zalvino.nobelapp.financial.activities.TransferDetailsActivity;
import com.zalvino.nobelapp.financial.pojos.Bank;
import com.zalvino.nobelapp.financial.pojos.BankBranch;
import com.zalvino.nobelapp.financial.pojos.BillingProfile;
import com.zalvino.nobelapp.financial.pojos.MobileMoney;
import com.zalvino.nobelapp.financial.pojos.PickupLocation;
import com.zalvino.nobelapp.financial.pojos.Receiver;
import com.zalvino.nobelapp.financial.pojos.Transfer;
import com.zalvino.nobelapp.financial.pojos.TransferAccount;
import com.zalvino.nobelapp.pojos.interfaces.OnChangeListener;
import com.zalvino.nobelapp.util.UiHelper;
import com.zalvino.nobelapp.views.TitleView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TransferDetailsLayout extends RelativeLayout implements OnChangeListener<TransferDataModel>,
                                                                     View.OnClickListener {

    //region VARIABLES
    private TextView accountType;
    private TextView accountTypeTitle;
    private TextView amountReceived;
    private TextView amountSent;
    private TextView cardNumber;
    private TextView cardNumberTitle;
    private TextView controlNumber;
    private TextView controlNumberTitle;
    private TextView date;
    private TextView dateTitle;
    private View callButton;
    private View smsButton;
    private TextView topUpButton;
    private TextView deleteButton;
    private TextView exchangeRate;
    private TextView exchangeRateTitle;
    private TextView expiryDate;
    private TextView expiryDateTitle;
    private TextView fee;
    private TextView paymentMethod;
    private TextView paymentMethodTitle;
    /**
     * Container of the payer's payment rows; hidden as a whole when the transfer has no billing
     * profile.
     */
    private View paymentDetails;
    private TextView receiverAccountNumber;
    private TextView receiverAccountNumberTitle;
    private TextView receiverAccountType;
    private TextView receiverAccountTypeTitle;
    private TextView receiverAddress;
    private TextView receiverAddressTitle;
    private TextView receiverBank;
    private TextView receiverBankTitle;
    private TextView receiverBranch;
    private TextView receiverBranchTitle;
    private TextView receiverCountry;
    private TextView receiverEmail;
    private TextView receiverEmailTitle;
    private TextView receiverIfsc;
    private TextView receiverIfscTitle;
    private TextView receiverMethod;
    private TextView receiverName;
    private TextView receiverPhone;
    private TextView receiverPhoneTitle;
    private TextView sentToCountry;
    private TextView sentToCountryTitle;
    private TextView totalCost;
    /**
     * Source of the transfer shown; read on every redraw and again when the top-up button is
     * tapped.
     */
    private TransferDataModel model;
    private TransferDetailsActivity.TransferDetailsListener listener;

    /**
     * One formatter per layout, built once in the constructor and reused on every redraw.
     */
    private SimpleDateFormat dateFormat;
    //endregion VARIABLES


    //region CONSTRUCTORS
    public TransferDetailsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Locale.US keeps the month name and the AM/PM marker in English whatever the device
        // locale; the pattern gives day, full month name and year, then 12-hour time.
        dateFormat = new SimpleDateFormat("d MMMM yyyy, h:mm a", Locale.US);
    }
    //endregion CONSTRUCTORS


    //region OVERRIDDEN METHODS
    @Override
    public void onChange(int changeCode) {
        // A model with no transfer leaves every view exactly as it was.
        Transfer transfer = model.getTransfer();
        if (transfer == null) {
            return;
        }

        // Drafts lose the call and SMS actions, and the top-up button becomes continue-transfer;
        // sent transfers lose the cancel action instead.
        if (transfer.isDraft()) {
            callButton.setVisibility(GONE);
            smsButton.setVisibility(GONE);
            topUpButton.setText(R.string.continue_transfer);
        } else {
            deleteButton.setVisibility(GONE);
        }
        UiHelper.setOptionalText(controlNumberTitle, controlNumber, transfer.getControlNumber());
        // A timestamp of zero or below counts as no date and the row gets null; otherwise the
        // millisecond value goes through dateFormat.
        if (transfer.getTransactionDate() > 0) {
            String transactionDate = dateFormat.format(new Date(transfer.getTransactionDate()));
            UiHelper.setOptionalText(dateTitle, date, transactionDate.trim());
        } else {
            UiHelper.setOptionalText(dateTitle, date, null);
        }
        UiHelper.setOptionalText(sentToCountryTitle, sentToCountry,
                                 transfer.getToCountry() != null ? transfer.getToCountry().getName() : null);
        // The from-currency ISO code is used only when present and non-empty. Otherwise amounts
        // show bare, because trim() drops the space left by an empty %s, so 12.5 becomes "12.50".
        String fromSymbol = "";
        TransferAccount fromAccount = transfer.getFromAccount();
        if (fromAccount != null && transfer.getFromAccount().getCurrency() != null &&
                !TextUtils.isEmpty(transfer.getFromAccount().getCurrency().getIso())) {
            fromSymbol = transfer.getFromAccount().getCurrency().getIso();
        }
        amountSent.setText(
                String.format(Locale.US, "%.2f %s", transfer.getFromAmount(), fromSymbol).trim());//$NON-NLS-1$
        fee.setText(String.format(Locale.US, "%.2f %s", transfer.getFees(), fromSymbol).trim());//$NON-NLS-1$
        // The total is computed here as fees plus amount: fromAmount 100 and fees 2.5 with ISO USD
        // display as "102.50 USD".
        double totalCostValue = transfer.getFees() + transfer.getFromAmount();
        totalCost.setText(String.format(Locale.US, "%.2f %s", totalCostValue, fromSymbol).trim());//$NON-NLS-1$
        // The to-currency code is taken whenever the to-account and its currency exist.
        String toSymbol = "";
        if (transfer.getToAccount() != null && transfer.getToAccount().getCurrency() != null) {
            toSymbol = transfer.getToAccount().getCurrency().getIso();
        }
        // A rate of zero or below counts as unknown; otherwise it shows to four places, so rate
        // 0.85 from USD to EUR reads "1 USD = 0.8500 EUR".
        if (transfer.getExchangeRate() > 0) {
            exchangeRate.setText(
                    String.format(Locale.US, "1 %s = %.4f %s", fromSymbol, transfer.getExchangeRate(),
                                  toSymbol).trim());
        } else {
            UiHelper.setOptionalText(exchangeRateTitle, exchangeRate, null);
        }
        amountReceived.setText(String.format(Locale.US, "%.2f %s", transfer.getToAmount(), toSymbol).trim());
        // On the payer side, the payment-type string, compared without regard to case, decides how
        // the card-number and expiry rows are relabelled; a type other than ACH_TRANSFER or
        // CREDIT_CARD leaves those rows untouched.
        if (transfer.getBillingProfile() != null) {
            if ("ACH_TRANSFER".equalsIgnoreCase(transfer.getMethodOfPaymentType())) {
                // For bank payments the card-number row holds the account name, the expiry row
                // holds the account number and the account-type row is filled too; a profile that
                // is not a bank profile gets null for all three.
                paymentMethod.setText(R.string.financial_bank_account);
                cardNumberTitle.setText(R.string.account_name);
                if (transfer.getBillingProfile() != null && transfer.getBillingProfile().isBank()) {
                    expiryDateTitle.setText(R.string.financial_account_number);
                    BillingProfile billingProfile = transfer.getBillingProfile();
                    UiHelper.setOptionalText(expiryDateTitle, expiryDate, billingProfile.getAccountNumber());
                    UiHelper.setOptionalText(accountTypeTitle, accountType, billingProfile.getAccountType());
                    UiHelper.setOptionalText(cardNumberTitle, cardNumber, billingProfile.getAccountName());
                } else {
                    UiHelper.setOptionalText(expiryDateTitle, expiryDate, null);
                    UiHelper.setOptionalText(accountTypeTitle, accountType, null);
                    UiHelper.setOptionalText(cardNumberTitle, cardNumber, null);
                }
            } else if ("CREDIT_CARD".equalsIgnoreCase(transfer.getMethodOfPaymentType())) {
                // For cards, only a non-bank profile fills the long card number and the expiration
                // date; a bank profile gets null for both.
                paymentMethod.setText(R.string.financial_card);
                if (transfer.getBillingProfile() != null && !transfer.getBillingProfile().isBank()) {
                    BillingProfile billingProfile = transfer.getBillingProfile();
                    UiHelper.setOptionalText(cardNumberTitle, cardNumber, billingProfile.getLongNumber());
                    UiHelper.setOptionalText(expiryDateTitle, expiryDate, billingProfile.getExpirationDate());
                } else {
                    UiHelper.setOptionalText(cardNumberTitle, cardNumber, null);
                    UiHelper.setOptionalText(expiryDateTitle, expiryDate, null);
                }
            }
        } else {
            //FINANCIAL Check if this can happen.
            UiHelper.setOptionalText(paymentMethodTitle, paymentMethod, null);
            UiHelper.setOptionalText(cardNumberTitle, cardNumber, null);
            UiHelper.setOptionalText(expiryDateTitle, expiryDate, null);
            paymentDetails.setVisibility(GONE);
        }
        // Receiver rows are filled only when there is a receiving customer; the country row is set
        // only when the receiver has a country, otherwise its earlier text stays.
        Receiver receiver = transfer.getToCustomer();
        if (receiver != null) {
            receiverName.setText(receiver.getFormattedName());
            UiHelper.setOptionalText(receiverAddressTitle, receiverAddress, receiver.getFormattedAddress());
            if (receiver.getCountry() != null) {
                receiverCountry.setText(receiver.getCountry().getName());
            }
            UiHelper.setOptionalText(receiverPhoneTitle, receiverPhone, receiver.getFormattedPhone());
            UiHelper.setOptionalText(receiverEmailTitle, receiverEmail, receiver.getEmail());
        }
        Bank toBank;
        BankBranch toBankBranch;
        // Branch and IFSC start as null, so the cash and mobile-money cases pass null for those
        // rows; only a bank transfer with a branch fills them.
        String branchText = null;
        String ifscText = null;
        MobileMoney toMobileMoney;
        PickupLocation toCashDispenser;
        // String.valueOf turns a null payment method into the text "null", which matches no case,
        // so the switch does not throw on it; an unmatched method leaves every receiver-method row
        // unchanged.
        switch (String.valueOf(transfer.getPaymentMethod())) {
            case "BANK_TRANSFER":
                receiverMethod.setText(R.string.financial_bank_transfer);
                toBank = transfer.getToBank();
                if (toBank != null) {
                    receiverBank.setText(toBank.getName());
                }
                UiHelper.setOptionalText(receiverAccountNumberTitle, receiverAccountNumber, transfer.getToAccountNumber());
                UiHelper.setOptionalText(receiverAccountTypeTitle, receiverAccountType, transfer.getBankAccountType());
                toBankBranch = transfer.getToBankBranch();
                if (toBankBranch != null) {
                    branchText = toBankBranch.getName();
                    ifscText = toBankBranch.getIfsc();
                }
                UiHelper.setOptionalText(receiverBranchTitle, receiverBranch, branchText);
                UiHelper.setOptionalText(receiverIfscTitle, receiverIfsc, ifscText);
                break;
            case "CASH":
                receiverMethod.setText(R.string.financial_pick_up);
                // Cash pickup reuses the bank row, relabelled as the pickup location; with no
                // pickup location that row keeps its label and value. Account rows get null here.
                toCashDispenser = transfer.getToCashDispenser();
                if (toCashDispenser != null) {
                    receiverBankTitle.setText(R.string.pickup_location);
                    UiHelper.setOptionalText(receiverBankTitle, receiverBank, toCashDispenser.getName());
                }
                UiHelper.setOptionalText(receiverBranchTitle, receiverBranch, branchText);
                UiHelper.setOptionalText(receiverIfscTitle, receiverIfsc, ifscText);
                UiHelper.setOptionalText(receiverAccountNumberTitle, receiverAccountNumber, null);
                UiHelper.setOptionalText(receiverAccountTypeTitle, receiverAccountType, null);
                break;
            case "MOBILE_MONEY":
                receiverMethod.setText(R.string.financial_mobile_money);
                toMobileMoney = transfer.getToMobileOperator();
                // Mobile money reuses the bank row for the network provider and the account-number
                // row for the phone number, relabelling and filling them only when an operator is
                // present.
                if (toMobileMoney != null) {
                    receiverBankTitle.setText(R.string.network_provider);
                    receiverAccountNumberTitle.setText(R.string.phone_number);
                    UiHelper.setOptionalText(receiverBankTitle, receiverBank, toMobileMoney.getName());
                    UiHelper.setOptionalText(receiverAccountNumberTitle, receiverAccountNumber,
                                             transfer.getToMobilePhoneNumber());
                }
                UiHelper.setOptionalText(receiverBranchTitle, receiverBranch, branchText);
                UiHelper.setOptionalText(receiverIfscTitle, receiverIfsc, ifscText);
                UiHelper.setOptionalText(receiverAccountTypeTitle, receiverAccountType, null);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Without a listener no tap has any effect.
        if (listener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.financial_delete_tv:
                // getContext() is cast to FragmentActivity, so this layout must be hosted directly
                // in one. Cancel, SMS and top-up are forwarded only when checkConnectivity returns
                // true, while call skips the check.
                if (FinancialBaseFragment.checkConnectivity((FragmentActivity) getContext())) {
                    listener.onCancelClicked();
                }
                break;
            case R.id.financial_call_tv:
                listener.onCallClicked();
                break;
            case R.id.financial_sms_tv:
                if (FinancialBaseFragment.checkConnectivity((FragmentActivity) getContext())) {
                    listener.onSendSmsClicked();
                }
                break;
            case R.id.financial_topup_tv:
                if (FinancialBaseFragment.checkConnectivity((FragmentActivity) getContext())) {
                    // Reads the transfer with no null check, so the model must hold a transfer
                    // before this tap. The draft flag chooses between finishing the draft and
                    // topping up, matching the label set in onChange.
                    if (model.getTransfer().isDraft()) {
                        listener.onFinishTransferClicked();
                    } else {
                        listener.onTopUpClicked();
                    }
                }
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // setModel depends on this binding having happened, since onChange writes straight into
        // the bound fields.
        bindTitle();
        bindViews();
    }
    //endregion OVERRIDDEN METHODS


    //region HELPER METHODS
    /**
     * Complex binding method.
     * Binds element by element all the views.
     */
    private void bindViews() {
        controlNumber = findViewById(R.id.transfer_details_control_number);
        controlNumberTitle = findViewById(R.id.transfer_details_control_number_title);
        amountSent = findViewById(R.id.transfer_details_amount_sent);
        fee = findViewById(R.id.transfer_details_fee);
        amountReceived = findViewById(R.id.transfer_details_amount_received_sum);
        date = findViewById(R.id.transfer_details_date);
        dateTitle = findViewById(R.id.transfer_details_date_title);
        sentToCountry = findViewById(R.id.transfer_details_sent_to_country);
        sentToCountryTitle = findViewById(R.id.transfer_details_sent_to_country_title);
        totalCost = findViewById(R.id.transfer_details_total_cost);
        exchangeRate = findViewById(R.id.transfer_details_exchange_rate);
        exchangeRateTitle = findViewById(R.id.transfer_details_exchange_rate_title);
        receiverName = findViewById(R.id.transfer_details_receiver_name);
        receiverAddress = findViewById(R.id.transfer_details_receiver_address);
        receiverAddressTitle = findViewById(R.id.transfer_details_receiver_address_title);
        receiverCountry = findViewById(R.id.transfer_details_receiver_country);
        receiverPhone = findViewById(R.id.transfer_details_receiver_phone);
        receiverPhoneTitle = findViewById(R.id.transfer_details_receiver_phone_title);
        receiverEmail = findViewById(R.id.transfer_details_receiver_email);
        receiverEmailTitle = findViewById(R.id.transfer_details_receiver_email_title);
        paymentMethod = findViewById(R.id.transfer_details_payment_method);
        paymentMethodTitle = findViewById(R.id.transfer_details_payment_method_title);
        paymentDetails = findViewById(R.id.transfer_details_payment_payment_details);
        cardNumber = findViewById(R.id.transfer_details_card_number);
        cardNumberTitle = findViewById(R.id.transfer_details_card_number_title);
        expiryDate = findViewById(R.id.transfer_details_expiry_date);
        expiryDateTitle = findViewById(R.id.transfer_details_expiry_date_title);
        accountTypeTitle = findViewById(R.id.transfer_details_account_type_title);
        accountType = findViewById(R.id.transfer_details_account_type);
        receiverMethod = findViewById(R.id.transfer_details_receiver_method);
        receiverBank = findViewById(R.id.transfer_details_receiver_bank);
        receiverBankTitle = findViewById(R.id.transfer_details_receiver_bank_title);
        receiverAccountNumber = findViewById(R.id.transfer_details_receiver_account_number);
        receiverAccountNumberTitle = findViewById(R.id.transfer_details_receiver_account_number_title);
        receiverAccountType = findViewById(R.id.transfer_details_receiver_account_type);
        receiverAccountTypeTitle = findViewById(R.id.transfer_details_receiver_account_type_title);
        receiverBranch = findViewById(R.id.transfer_details_receiver_branch);
        receiverBranchTitle = findViewById(R.id.transfer_details_receiver_branch_title);
        receiverIfsc = findViewById(R.id.transfer_details_receiver_ifsc);
        receiverIfscTitle = findViewById(R.id.transfer_details_receiver_ifsc_title);
        callButton = findViewById(R.id.financial_call_tv);
        smsButton = findViewById(R.id.financial_sms_tv);
        topUpButton = findViewById(R.id.financial_topup_tv);
        deleteButton = findViewById(R.id.financial_delete_tv);
        // The delete button always reads cancel-transfer; all four action buttons share this
        // layout's onClick, which tells them apart by view id.
        deleteButton.setText(R.string.cancel_transfer);
        deleteButton.setOnClickListener(this);
        callButton.setOnClickListener(this);
        smsButton.setOnClickListener(this);
        topUpButton.setOnClickListener(this);
    }

    private void bindTitle() {
        TitleView title = findViewById(R.id.transfer_details_title);
        // The method reference fits TitleView's own click callback, which takes no argument, so a
        // title tap goes straight to onTitleClicked.
        title.setOnClickListener(this::onTitleClicked);
    }

    private void onTitleClicked() {
        if (listener != null) {
            listener.onClose();
        }
    }
    //endregion HELPER METHODS


    //region GETTERS & SETTERS
    public void setModel(TransferDataModel model) {
        this.model = model;
        // Redraws at once with change code 0; the views must already be bound and the model must
        // not be null.
        onChange(0);
    }

    public void setViewListener(TransferDetailsActivity.TransferDetailsListener viewListener) {
        this.listener = viewListener;
    }
    //endregion GETTERS & SETTERS
}
