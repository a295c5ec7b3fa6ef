/*
 * Holds one money transfer or saved draft as it travels between the JSON web service (Gson,
 * through the SerializedName keys) and Android screens (through Parcel). Besides amounts, parties
 * and payment details, it decides which numbered screen a draft should reopen on:
 * setValidationScreen stores the per-screen check map and picks the first failing screen, then
 * setDraftStepScreen maps the saved draftStep to a screen, and getValidationScreen chooses between
 * the two. writeToParcel and the Parcel constructor must handle the fields in exactly the same
 * order. Transfers sort newest first by transactionDate.
 */
package com.zalvino.nobelapp.financial.pojos;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.zalvino.nobelapp.util.AppUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;

/**
 * Comparable orders by transactionDate, Parcelable lets a transfer pass between screens, and
 * Cloneable backs the shallow clone below.
 */
public class Transfer implements Parcelable, Comparable<Transfer>, Cloneable {
    /**
     * Status values that isFailedPayment and isCompleted compare against onlineStatus, ignoring
     * case; the status field itself is not read by those checks.
     */
    public static final String STATUS_IN_PROGRESS = "IN_PROGRESS";
    public static final String STATUS_READY_FOR_PICKUP = "READY_FOR_PICKUP";
    public static final String STATUS_COMPLETED = "COMPLETED";
    public static final String STATUS_CANCELED = "CANCELED";
    public static final String STATUS_REFUND_REQUEST = "REFUND_REQUEST";
    public static final String STATUS_REFUNDED = "REFUNDED";
    public static final String STATUS_FAILED_PAYMENT = "FAILED_PAYMENT";

    @SerializedName("id")
    private int id;
    @SerializedName("toCountry")
    private Country toCountry;
    @SerializedName("fromCountry")
    private Country fromCountry;
    @SerializedName("toCustomer")
    private Receiver toCustomer;
    @SerializedName("toAmount")
    private double toAmount;
    @SerializedName("fromAmount")
    private double fromAmount;
    @SerializedName("failureCount")
    private int failureCount;
    @SerializedName("feeReservation")
    private FeeReservation feeReservation;
    @SerializedName("fees")
    private double fees;
    @SerializedName("exchangeRate")
    private double exchangeRate;
    @SerializedName("discount")
    private double discount;
    @SerializedName("controlNumber")
    private String controlNumber;
    @SerializedName("status")
    private String status;
    @SerializedName("onlineStatus")
    private String onlineStatus;
    /**
     * The only field compareTo looks at, so equal dates compare as equal transfers.
     */
    @SerializedName("transactionDate")
    private long transactionDate;
    @SerializedName("latestTry")
    private long latestTry;
    @SerializedName("paymentMethod")
    private String paymentMethod;
    @SerializedName("fromAccount")
    private TransferAccount fromAccount;
    @SerializedName("toAccount")
    private TransferAccount toAccount;
    @SerializedName("billingProfile")
    private BillingProfile billingProfile;
    @SerializedName("methodOfPaymentType")
    private String methodOfPaymentType;

    @SerializedName("toCashDispenser")
    private PickupLocation toCashDispenser;
    @SerializedName("toBank")
    private Bank toBank;
    @SerializedName("toBankBranch")
    private BankBranch toBankBranch;
    @SerializedName("toAccountNumber")
    private String toAccountNumber;
    /**
     * Free-form JSON object; getBankAccountType reads its "accountType" entry, and it is parcelled
     * as a JSON string because JsonObject is not Parcelable.
     */
    @SerializedName("attributes")
    private JsonObject attributes;

    /**
     * Receiving-method names that callers can compare against payment or method fields.
     */
    public static final String BANK_TRANSFER = "BANK_TRANSFER";
    public static final String CASH = "CASH";
    public static final String MOBILE_MONEY = "MOBILE_MONEY";

    /**
     * Payment-type names that callers can compare against methodOfPaymentType.
     */
    public static final String TYPE_CREDIT_CARD = "CREDIT_CARD";
    public static final String TYPE_ACH_TRANSFER = "ACH_TRANSFER";
    public static final String TYPE_DISCOUNT = "DISCOUNT";

    /**
     * Screen code chosen by setValidationScreen; -1 means none chosen yet. Gson skips transient
     * fields, but this one is still written to the Parcel.
     */
    transient private int validationScreen = -1;
    /**
     * Screen code derived from draftStep by setDraftStepScreen; -1 means no step matched.
     */
    transient private int draftStepScreen = -1;
    @SerializedName("draftId")
    private int draftId;
    @SerializedName("draftStep")
    private String draftStep;
    @SerializedName("lastModified")
    private long lastModified;
    /**
     * Per-screen validity flags, keyed by the KEY_ constants; also fed to DraftValidation.isValid
     * by the static isValid.
     */
    transient private HashMap<String, Boolean> screenChecks;
    @SerializedName("billingProfileId")
    private long billingProfileId;
    /**
     * Set only through setIsDraft, never from JSON, because the field is transient.
     */
    transient private boolean isDraft;
    /**
     * Sent and received under the JSON key "amountInput"; getWsDirection falls back to
     * "fromAmount" when JSON or a Parcel leaves it blank.
     */
    @SerializedName("amountInput")
    private String wsDirection = "fromAmount";

    /**
     * Keys of the screenChecks map; a key must map to true for its screen to pass.
     */
    public static final String KEY_CALCULATOR = "isCalculatorValid";
    public static final String KEY_BILLING_INFO = "isBillingInfoValid";
    public static final String KEY_TO_CUSTOMER = "isToCustomerValid";
    public static final String KEY_RECEIVING_METHOD = "isReceivingMethodValid";
    public static final String KEY_BILLING_PROFILE = "isBillingProfileValid";

    /**
     * Of these, the license flag and the calculator and transfer-summary critical-error flags take
     * part in setValidationScreen's order.
     */
    public static final String KEY_FEE_FOUND = "isFeeFound";
    public static final String KEY_LICENSE = "isLicenseAvailable";
    public static final String KEY_CRITICAL_ERROR_GENERAL = "isCriticalErrorGeneral";
    public static final String KEY_CRITICAL_ERROR_CALCULATOR = "isCriticalErrorCalculator";
    public static final String KEY_CRITICAL_ERROR_TRANSFER_SUMMARY = "isCriticalErrorTransferSummary";

    /**
     * Group size for getFormattedControlNumber.
     */
    public static final int CONTROL_NUMBER_OFFSET = 3;

    /**
     * Marker for the step names below; SOURCE retention means it exists only at compile time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DraftStep { }
    @DraftStep
    public static final String STEP_RECEIVING_METHOD = "receiving-method";
    @DraftStep
    public static final String STEP_PAYMENT_METHOD = "payment-method";
    @DraftStep
    public static final String STEP_SUMMARY = "summary";

    @SerializedName("toMobilePhoneNumber")
    private String toMobilePhoneNumber;
    @SerializedName("toMobileOperator")
    private MobileMoney toMobileOperator;
    @SerializedName("isOnlyMobileMoney")
    private boolean isOnlyMobileMoney;

    @SerializedName("discountPromoBanner")
    private PromoBanner promoBanner;

    public Transfer() {
    }

    /**
     * A null transfer gives false rather than throwing, and only onlineStatus is checked, ignoring
     * case.
     */
    public static boolean isFailedPayment(Transfer transfer) {
        return null != transfer && Transfer.STATUS_FAILED_PAYMENT.equalsIgnoreCase(transfer.getOnlineStatus());
    }

    /**
     * A null transfer gives false; otherwise the decision is left to DraftValidation on the
     * screen-check map, which may itself be null.
     */
    public static boolean isValid(Transfer transfer) {
        return null != transfer && DraftValidation.isValid(transfer.getScreenChecks());
    }

    /**
     * String.valueOf turns a null draftStep into "null", which matches no case, so the switch
     * leaves draftStepScreen unchanged.
     */
    private void setDraftStepScreen() {
        switch (String.valueOf(draftStep)) {
            case STEP_RECEIVING_METHOD:
                this.draftStepScreen = 1000004;
                break;
            case STEP_PAYMENT_METHOD:
                this.draftStepScreen = 1000006;
                break;
            case STEP_SUMMARY:
                this.draftStepScreen = 1000005;
                break;
        }

        // When neither the step nor the checks gave a screen, this defaults to 1000005, so
        // getValidationScreen returns a positive code after any setValidationScreen call.
        if (this.draftStepScreen <= 0 && this.validationScreen <= 0) {
            this.draftStepScreen = 1000005;
        }
    }

    public JsonObject getAttributes() {
        return attributes;
    }

    /**
     * Returns null when attributes are missing or lack "accountType".
     */
    public String getBankAccountType() {
        String type = null;
        if (attributes != null && attributes.has("accountType")) {
            type = attributes.get("accountType").getAsString();
        }
        return type;
    }

    public BillingProfile getBillingProfile() {
        return billingProfile;
    }

    public long getBillingProfileId() {
        return billingProfileId;
    }

    public String getControlNumber() {
        return controlNumber;
    }

    public double getDiscount() {
        return discount;
    }

    public int getDraftId() {
        return draftId;
    }

    public double getExchangeRate() {
        return exchangeRate;
    }

    public int getFailureCount() {
        return failureCount;
    }

    public FeeReservation getFeeReservation() {
        return feeReservation;
    }

    public double getFees() {
        return fees;
    }

    /**
     * Returns null for a blank control number; otherwise groups of three characters joined by
     * dashes, e.g. "12345678" gives "123-456-78".
     */
    public String getFormattedControlNumber() {
        if (AppUtils.isBlank(controlNumber)) {
            return null;
        }
        StringBuilder formatted = new StringBuilder();
        // The dash goes before every group except the first, so there is no leading or trailing
        // dash.
        for (int i = 0; i < controlNumber.length(); i += CONTROL_NUMBER_OFFSET) {
            if (i > 0) {
                formatted.append("-");
            }
            // Math.min clips the last group when the length is not a multiple of three; in the
            // example, i=6 takes "78".
            formatted.append(controlNumber.substring(i, Math.min(i + CONTROL_NUMBER_OFFSET, controlNumber.length())));
        }
        return formatted.toString();
    }

    public TransferAccount getFromAccount() {
        return fromAccount;
    }

    public double getFromAmount() {
        return fromAmount;
    }

    public Country getFromCountry() {
        return fromCountry;
    }

    public int getId() {
        return id;
    }

    public long getLastModified() {
        return lastModified;
    }

    public long getLatestTry() {
        return latestTry;
    }

    public String getMethodOfPaymentType() {
        return methodOfPaymentType;
    }

    public String getOnlineStatus() {
        return onlineStatus;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public PromoBanner getPromoBanner() {
        return promoBanner;
    }

    public HashMap<String, Boolean> getScreenChecks() {
        return screenChecks;
    }

    public String getStatus() {
        return status;
    }

    public TransferAccount getToAccount() {
        return toAccount;
    }

    public String getToAccountNumber() {
        return toAccountNumber;
    }

    public double getToAmount() {
        return toAmount;
    }

    public Bank getToBank() {
        return toBank;
    }

    public BankBranch getToBankBranch() {
        return toBankBranch;
    }

    public PickupLocation getToCashDispenser() {
        return toCashDispenser;
    }

    public Country getToCountry() {
        return toCountry;
    }

    public Receiver getToCustomer() {
        return toCustomer;
    }

    public MobileMoney getToMobileOperator() {
        return toMobileOperator;
    }

    public String getToMobilePhoneNumber() {
        return toMobilePhoneNumber;
    }

    /**
     * Amount sent plus fees minus discount, e.g. 100 + 5 - 2 = 103.
     */
    public double getTotalToPay() {
        return fromAmount + fees - discount;
    }

    public long getTransactionDate() {
        return transactionDate;
    }

    /**
     * Picks the earlier of the two positive codes, e.g. step 1000004 and validation 1000006 give
     * 1000004, while step 1000004 and validation 1000002 give 1000002.
     */
    public int getValidationScreen() {
        if (draftStepScreen > 0 && validationScreen > 0 && draftStepScreen < validationScreen) {
            return draftStepScreen;
        }

        // Only the step gave a code, e.g. step 1000005 with validation -1 gives 1000005; if
        // neither is positive this falls through and returns -1.
        if (draftStepScreen > 0 && validationScreen <= 0) {
            return draftStepScreen;
        }

        return validationScreen;
    }

    /**
     * Blank or null input direction becomes "fromAmount".
     */
    public String getWsDirection() {
        return AppUtils.isBlank(wsDirection) ? "fromAmount" : wsDirection;
    }

    /**
     * Package-private, so only classes in this package use it.
     */
    boolean hasBillingProfile() {
        return billingProfile != null;
    }

    /**
     * Any non-empty onlineStatus outside the three in-flight values counts, so CANCELED, REFUNDED
     * and FAILED_PAYMENT all return true; an empty or null status returns false.
     */
    public boolean isCompleted() {
        return !TextUtils.isEmpty(onlineStatus)
                && !STATUS_IN_PROGRESS.equalsIgnoreCase(onlineStatus)
                && !STATUS_READY_FOR_PICKUP.equalsIgnoreCase(onlineStatus)
                && !STATUS_REFUND_REQUEST.equalsIgnoreCase(onlineStatus);
    }

    public boolean isDraft() {
        return isDraft;
    }

    public boolean isOnlyMobileMoney() {
        return isOnlyMobileMoney;
    }

    public void setAttributes(JsonObject attributes) {
        this.attributes = attributes;
    }

    public void setBillingProfile(BillingProfile billingProfile) {
        this.billingProfile = billingProfile;
    }

    public void setBillingProfileId(long billingProfileId) {
        this.billingProfileId = billingProfileId;
    }

    public void setControlNumber(String controlNumber) {
        this.controlNumber = controlNumber;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public void setDraftId(int draftId) {
        this.draftId = draftId;
    }

    public void setExchangeRate(double exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public void setFailureCount(int failureCount) {
        this.failureCount = failureCount;
    }

    public void setFeeReservation(FeeReservation feeReservation) {
        this.feeReservation = feeReservation;
    }

    public void setFees(double fees) {
        this.fees = fees;
    }

    public void setFromAccount(TransferAccount fromAccount) {
        this.fromAccount = fromAccount;
    }

    public void setFromAmount(double fromAmount) {
        this.fromAmount = fromAmount;
    }

    public void setFromCountry(Country fromCountry) {
        this.fromCountry = fromCountry;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsDraft(boolean isDraft) {
        this.isDraft = isDraft;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public void setLatestTry(long latestTry) {
        this.latestTry = latestTry;
    }

    public void setMethodOfPaymentType(String methodOfPaymentType) {
        this.methodOfPaymentType = methodOfPaymentType;
    }

    public void setOnlineStatus(String onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public void setPromoBanner(PromoBanner promoBanner) {
        this.promoBanner = promoBanner;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setToAccount(TransferAccount toAccount) {
        this.toAccount = toAccount;
    }

    public void setToAccountNumber(String toAccountNumber) {
        this.toAccountNumber = toAccountNumber;
    }

    public void setToAmount(double toAmount) {
        this.toAmount = toAmount;
    }

    public void setToBank(Bank toBank) {
        this.toBank = toBank;
    }

    public void setToBankBranch(BankBranch toBankBranch) {
        this.toBankBranch = toBankBranch;
    }

    public void setToCashDispenser(PickupLocation toCashDispenser) {
        this.toCashDispenser = toCashDispenser;
    }

    public void setToCountry(Country toCountry) {
        this.toCountry = toCountry;
    }

    public void setToCustomer(Receiver toCustomer) {
        this.toCustomer = toCustomer;
    }

    public void setToMobileOperator(MobileMoney toMobileOperator) {
        this.toMobileOperator = toMobileOperator;
    }

    public void setToMobilePhoneNumber(String toMobilePhoneNumber) {
        this.toMobilePhoneNumber = toMobilePhoneNumber;
    }

    public void setTransactionDate(long transactionDate) {
        this.transactionDate = transactionDate;
    }

    /**
     * Must be called for validationScreen and draftStepScreen to be set; setting draftStep alone
     * does not update them.
     */
    public void setValidationScreen(HashMap<String, Boolean> screenChecks) {
        this.screenChecks = screenChecks;
        // With no map, validationScreen keeps its previous value and only the draft step decides
        // the screen.
        if (screenChecks == null) {
            setDraftStepScreen();
            return;
        }

        // check each screen's validity in this order; the first failing check picks the screen
        if (!AppUtils.unboxBooleanOrFalse(screenChecks.get(KEY_CRITICAL_ERROR_CALCULATOR))) {
            // Example: calculator, license and critical-calculator flags true but KEY_BILLING_INFO
            // false or missing gives 1000002; if every flag passes, validationScreen keeps its
            // previous value.
            this.validationScreen = 1000001;
        } else if (!AppUtils.unboxBooleanOrFalse(screenChecks.get(KEY_CALCULATOR))) {
            this.validationScreen = 1000001;
        } else if (!AppUtils.unboxBooleanOrFalse(screenChecks.get(KEY_LICENSE))) {
            this.validationScreen = 1000001;
        } else if (!AppUtils.unboxBooleanOrFalse(screenChecks.get(KEY_BILLING_INFO))) {
            this.validationScreen = 1000002;
        } else if (!AppUtils.unboxBooleanOrFalse(screenChecks.get(KEY_TO_CUSTOMER))) {
            this.validationScreen = 1000003;
        } else if (!AppUtils.unboxBooleanOrFalse(screenChecks.get(KEY_RECEIVING_METHOD))) {
            this.validationScreen = 1000004;
        } else if (!AppUtils.unboxBooleanOrFalse(screenChecks.get(KEY_CRITICAL_ERROR_TRANSFER_SUMMARY))) {
            this.validationScreen = 1000005;
        } else if (!AppUtils.unboxBooleanOrFalse(screenChecks.get(KEY_BILLING_PROFILE))) {
            this.validationScreen = 1000006;
        }

        // Runs after the checks because its default to 1000005 applies only when validationScreen
        // is still not positive.
        setDraftStepScreen();
    }

    public void setWsDirection(String wsDirection) {
        this.wsDirection = wsDirection;
    }

    /**
     * Multi-line dump for logging; nested objects print through their own toString and
     * screenChecks through AppUtils.mapToString.
     */
    @Override
    public String toString() {
        return "failureCount: " + failureCount
                + "\nexchangeRate: " + exchangeRate
                + "\nfees: " + fees
                + "\nfromAmount: " + fromAmount
                + "\ntoAmount: " + toAmount
                + "\ncontrolNumber: " + controlNumber
                + "\nstatus: " + status
                + "\nonlineStatus: " + onlineStatus
                + "\nlatestTry: " + latestTry
                + "\ntoAccountNumber: " + toAccountNumber
                + "\ntoBank: " + (toBank != null ? toBank.toString() : null)
                + "\ndraftId: " + draftId
                + "\ndraftStep: " + draftStep
                + "\nmethodOfPaymentType: " + methodOfPaymentType
                + "\nwsDirection: " + wsDirection
                + "\ncashDispenser: " + (toCashDispenser != null ? toCashDispenser.toString() : null)
                + "\ntoCountry: " + (toCountry != null ? toCountry.toString() : null)
                + "\nfromCountry: " + (fromCountry != null ? fromCountry.toString() : null)
                + "\ntoCustomer: " + (toCustomer != null ? toCustomer.toString() : null)
                + "\nfromAccount: " + (fromAccount != null ? fromAccount.toString() : null)
                + "\ntoAccount: " + (toAccount != null ? toAccount.toString() : null)
                + "\nbillingProfile: " + (billingProfile != null ? billingProfile.toString() : null)
                + "\nfeeReservation: " + (feeReservation != null ? feeReservation.toString() : null)
                + "\nbillingProfileId: " + billingProfileId
                + "\ntoMobilePhoneNumber: " + toMobilePhoneNumber
                + "\ntoMobileOperator: " + (toMobileOperator != null ? toMobileOperator.toString() : null)
                + "\nscreenChecks: " + AppUtils.mapToString(screenChecks);
    }

    /**
     * The order of writes is a contract with the Parcel constructor; adding, removing or
     * reordering a field here without the same change there corrupts every field read after it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeParcelable(this.toCountry, flags);
        dest.writeParcelable(this.fromCountry, flags);
        dest.writeParcelable(this.toCustomer, flags);
        dest.writeDouble(this.toAmount);
        dest.writeDouble(this.fromAmount);
        dest.writeInt(this.failureCount);
        dest.writeParcelable(this.feeReservation, flags);
        dest.writeDouble(this.fees);
        dest.writeDouble(this.exchangeRate);
        dest.writeDouble(this.discount);
        dest.writeString(this.controlNumber);
        dest.writeString(this.status);
        dest.writeString(this.onlineStatus);
        dest.writeLong(this.transactionDate);
        dest.writeLong(this.latestTry);
        dest.writeString(this.paymentMethod);
        dest.writeParcelable(this.fromAccount, flags);
        dest.writeParcelable(this.toAccount, flags);
        dest.writeParcelable(this.billingProfile, flags);
        dest.writeString(this.methodOfPaymentType);
        dest.writeParcelable(this.toCashDispenser, flags);
        dest.writeParcelable(this.toBank, flags);
        dest.writeParcelable(this.toBankBranch, flags);
        dest.writeString(this.toAccountNumber);
        // Null attributes are written as a null string so the reader can tell them apart from an
        // empty object.
        dest.writeString(this.attributes != null ? this.attributes.toString() : null);
        dest.writeInt(this.validationScreen);
        dest.writeInt(this.draftStepScreen);
        dest.writeInt(this.draftId);
        dest.writeString(this.draftStep);
        dest.writeLong(this.lastModified);
        // writeMap keeps null, and the reader uses readHashMap with the Boolean class loader.
        dest.writeMap(this.screenChecks);
        dest.writeLong(this.billingProfileId);
        dest.writeByte(this.isDraft ? (byte) 1 : (byte) 0);
        dest.writeString(this.wsDirection);
        dest.writeParcelable(this.promoBanner, flags);
        dest.writeString(this.toMobilePhoneNumber);
        dest.writeParcelable(this.toMobileOperator, flags);
        dest.writeByte(this.isOnlyMobileMoney ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Object.clone gives a shallow copy, so nested objects, attributes and the screenChecks map
     * stay shared with the original.
     */
    @Override
    public Transfer clone() {
        try {
            return (Transfer) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Creator required by Parcelable to rebuild instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<Transfer> CREATOR = new Parcelable.Creator<Transfer>() {
        public Transfer createFromParcel(Parcel source) {
            return new Transfer(source);
        }

        public Transfer[] newArray(int size) {
            return new Transfer[size];
        }
    };

    /**
     * Descending by date: this at 200 and another at 100 gives -1, so the newer transfer sorts
     * first.
     */
    @Override
    public int compareTo(Transfer another) {
        if (another.getTransactionDate() == transactionDate) {
            return 0;
        } else {
            return (another.getTransactionDate() > transactionDate ? 1 : -1);
        }
    }

    /**
     * Reads the fields in the same order that writeToParcel writes them.
     */
    protected Transfer(Parcel in) {
        this.id = in.readInt();
        this.toCountry = in.readParcelable(Country.class.getClassLoader());
        this.fromCountry = in.readParcelable(Country.class.getClassLoader());
        this.toCustomer = in.readParcelable(Receiver.class.getClassLoader());
        this.toAmount = in.readDouble();
        this.fromAmount = in.readDouble();
        this.failureCount = in.readInt();
        this.feeReservation = in.readParcelable(FeeReservation.class.getClassLoader());
        this.fees = in.readDouble();
        this.exchangeRate = in.readDouble();
        this.discount = in.readDouble();
        this.controlNumber = in.readString();
        this.status = in.readString();
        this.onlineStatus = in.readString();
        this.transactionDate = in.readLong();
        this.latestTry = in.readLong();
        this.paymentMethod = in.readString();
        this.fromAccount = in.readParcelable(TransferAccount.class.getClassLoader());
        this.toAccount = in.readParcelable(TransferAccount.class.getClassLoader());
        this.billingProfile = in.readParcelable(BillingProfile.class.getClassLoader());
        this.methodOfPaymentType = in.readString();
        this.toCashDispenser = in.readParcelable(PickupLocation.class.getClassLoader());
        this.toBank = in.readParcelable(Bank.class.getClassLoader());
        this.toBankBranch = in.readParcelable(BankBranch.class.getClassLoader());
        this.toAccountNumber = in.readString();
        // attributes are written as null when absent
        String attributesJson = in.readString();
        // The string is parsed back with JsonParser and cast to JsonObject, matching how
        // writeToParcel stored it.
        this.attributes = attributesJson != null ? (JsonObject) new JsonParser().parse(attributesJson) : null;
        this.validationScreen = in.readInt();
        this.draftStepScreen = in.readInt();
        this.draftId = in.readInt();
        this.draftStep = in.readString();
        this.lastModified = in.readLong();
        // The map comes back as a HashMap; a null map written by writeMap is read back as null.
        this.screenChecks = in.readHashMap(Boolean.class.getClassLoader());
        this.billingProfileId = in.readLong();
        this.isDraft = in.readByte() != 0;
        this.wsDirection = in.readString();
        this.promoBanner = in.readParcelable(PromoBanner.class.getClassLoader());
        this.toMobilePhoneNumber = in.readString();
        this.toMobileOperator = in.readParcelable(MobileMoney.class.getClassLoader());
        this.isOnlyMobileMoney = in.readByte() != 0;
    }
}
