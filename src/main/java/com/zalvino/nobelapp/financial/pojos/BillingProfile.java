/*
 * Holds one stored payment method, either a bank account (routing number, account number, type,
 * holder name) or a card (number, expiry, brand codes, CVV), read from JSON through Gson field
 * names and passed between components as a Parcelable. isBank tells the two apart by whether an
 * account name is present. Card brand lookups go through Card.getBrand, and the brand decides both
 * the CVV maximum length and the check in validateCVC. Bank extends the parcel by writing its own
 * fields after this class's fields.
 */
package com.zalvino.nobelapp.financial.pojos;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.zalvino.nobelapp.util.AppUtils;

public class BillingProfile implements Parcelable {

    public BillingProfile() {
    }

    @SerializedName("isActive")
    private boolean isActive;
    @SerializedName("routing_number")
    private String routingNumber;
    @SerializedName("account_number")
    private String accountNumber;
    @SerializedName("account_type")
    private String accountType;
    @SerializedName("account_name")
    private String accountName;
    /**
     * Id that Bank's list helpers match on.
     */
    @SerializedName("id")
    private long id;
    /**
     * Card fields are protected so subclasses can read them directly.
     */
    @SerializedName("cc_number")
    protected String longNumber;
    @SerializedName("default")
    private boolean isDefault;
    @SerializedName("cc_expiration_date")
    protected String expirationDate;
    @SerializedName("cc_bank_card_type")
    protected String cardType;
    @SerializedName("cc_type")
    protected String ccType;
    @SerializedName("rejectPayment")
    private boolean rejectPayment;

    /**
     * Transient, so default Gson serialization leaves the CVV out; it is still written to and read
     * from the parcel.
     */
    private transient String cvv;

    public String getAccountName() {
        return accountName;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getAccountType() {
        return accountType;
    }

    /**
     * Brand from the stored card number together with ccType.
     */
    public int getBrand() {
        return Card.getBrand(longNumber, ccType);
    }

    public String getCardType() {
        return cardType;
    }

    public String getCcType() {
        return ccType;
    }

    public String getCvv() {
        return cvv;
    }

    /**
     * Applies the brand rule below to the stored card number.
     */
    public int getCvvMaxLength() {
        return getCvvMaxLength(longNumber);
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public long getId() {
        return id;
    }

    public String getLongNumber() {
        return longNumber;
    }

    public String getRoutingNumber() {
        return routingNumber;
    }

    public boolean isActive() {
        return isActive;
    }

    /**
     * True when accountName is neither null nor empty.
     */
    public boolean isBank() {
        return !TextUtils.isEmpty(accountName);
    }

    public boolean isDefault() {
        return isDefault;
    }

    public boolean isRejectPayment() {
        return rejectPayment;
    }

    public void setAccountName(String personName) {
        this.accountName = personName;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setCcType(String ccType) {
        this.ccType = ccType;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLongNumber(String longNumber) {
        this.longNumber = longNumber;
    }

    public void setRejectPayment(boolean rejectPayment) {
        this.rejectPayment = rejectPayment;
    }

    public void setRoutingNumber(String routingNumber) {
        this.routingNumber = routingNumber;
    }

    // Brand 100 takes a four digit CVV, all others three
    public int getCvvMaxLength (String cardNumber) {
        // Passes null for ccType, so the brand here comes from the number alone, unlike getBrand.
        int brand = Card.getBrand(cardNumber, null);
        if (100 == brand) {
            return 4;
        } else {
            return 3;
        }
    }

    @Override
    public String toString() {
        return "isActive: " + isActive + " | routingNumber: " + routingNumber + " | accountNumber: " + accountNumber +
                " | accountType: " + accountType + " | accountName: " + accountName + " | id: " + id + " | longNumber: " +
                longNumber + " | isDefault: " + isDefault + " | expirationDate: " + expirationDate +
                " | cardType: " + cardType + " | ccType: " + ccType + " | rejectPayment: " + rejectPayment + " | cvv: " + cvv;
    }

    /**
     * Returns false for a blank CVV. Otherwise it trims the value and requires both that
     * Card.isWholePositiveNumber accepts it and that its length fits the brand. Example: " 1234 "
     * trims to "1234", which passes for brand -1 or 100 but fails for any other brand.
     */
    public boolean validateCVC() {
        if (AppUtils.isBlank(cvv)) {
            return false;
        }
        String cvc = cvv.trim();
        int brand = getBrand();
        boolean validCVCLength;
        // Brand -1 accepts three or four digits.
        if (brand == -1 && (cvc.length() >= 3 && cvc.length() <= 4)) {
            validCVCLength = true;
        } else if (100 == brand && cvc.length() == 4) {
            validCVCLength = true;
        } else {
            // Every remaining case needs exactly three digits; brand 100 with three digits also
            // ends here and passes.
            validCVCLength = cvc.length() == 3;
        }

        return Card.isWholePositiveNumber(cvc) && validCVCLength;
    }

    // Parcelable implementation

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor; Bank appends its own fields after
        // these.
        dest.writeByte((byte) (isActive ? 1 : 0));
        dest.writeString(routingNumber);
        dest.writeString(accountNumber);
        dest.writeString(accountType);
        dest.writeString(accountName);
        dest.writeLong(id);
        dest.writeString(longNumber);
        dest.writeByte((byte) (isDefault ? 1 : 0));
        dest.writeString(expirationDate);
        dest.writeString(this.cardType);
        dest.writeString(this.ccType);
        dest.writeByte((byte) (rejectPayment ? 1 : 0));
        dest.writeString(cvv);
    }

    protected BillingProfile(Parcel in) {
        isActive = in.readByte() != 0;
        routingNumber = in.readString();
        accountNumber = in.readString();
        accountType = in.readString();
        accountName = in.readString();
        id = in.readLong();
        longNumber = in.readString();
        isDefault = in.readByte() != 0;
        expirationDate = in.readString();
        this.cardType = in.readString();
        this.ccType = in.readString();
        rejectPayment = in.readByte() != 0;
        cvv = in.readString();
    }

    public static final Creator<BillingProfile> CREATOR = new Creator<BillingProfile>() {
        @Override
        public BillingProfile createFromParcel(Parcel in) {
            return new BillingProfile(in);
        }

        @Override
        public BillingProfile[] newArray(int size) {
            return new BillingProfile[size];
        }
    };

}
