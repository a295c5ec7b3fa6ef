/*
 * Describes how a transfer's money reaches the recipient. Each of three constructors takes a Bank,
 * a PickupLocation or a MobileMoney source, records the matching receiving-method view id in
 * method and copies that source's details. The no-argument constructor and the setters let callers
 * fill the object field by field instead. The object is passed between Android components as a
 * Parcelable, so writeToParcel and the private Parcel constructor must keep the same field order.
 * The string constants hold field-name keys as plain text.
 */
package com.zalvino.nobelapp.financial.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalvino.nobelapp.R;

/**
 * Holds data about a transaction's receiving method.
 * The method value is one of the receiving method view ids.
 */
public class TransferMethod implements Parcelable {

    /**
     * Android uses this creator to rebuild instances from a Parcel and to size arrays of them.
     */
    public static final Creator<TransferMethod> CREATOR = new Creator<TransferMethod>() {
        @Override
        public TransferMethod createFromParcel(Parcel in) {
            return new TransferMethod(in);
        }

        @Override
        public TransferMethod[] newArray(int size) {
            return new TransferMethod[size];
        }
    };
    /**
     * Holds R.id.receiving_method_bank, _cash or _mobile when set by a constructor; it stays 0
     * after the no-argument constructor until setMethod is called.
     */
    private int method;
    private String accountType;
    /**
     * Name of the receiving side: the bank, the cash pickup location or the mobile money provider,
     * depending on which constructor ran.
     */
    private String bank;
    private String accountNumber;
    private String iban;
    private String phoneNumber;

    public TransferMethod(Bank bank) {
        method = R.id.receiving_method_bank;
        this.bank = bank.getName();
        this.accountNumber = bank.getAccountNumber();
        iban = bank.getIban();
    }

    /**
     * Cash pickup keeps only the location name; account, IBAN and phone fields stay null.
     */
    public TransferMethod(PickupLocation pickupLocation) {
        method = R.id.receiving_method_cash;
        bank = pickupLocation.getName();
    }

    /**
     * Mobile money keeps the phone number and provider name; account and IBAN fields stay null.
     */
    public TransferMethod(MobileMoney mobileMoney) {
        method = R.id.receiving_method_mobile;
        phoneNumber = mobileMoney.getPhoneNumber();
        bank = mobileMoney.getName();
    }

    public TransferMethod(){

    }

    /**
     * Reads in the exact order writeToParcel writes: int method, then bank, iban, accountNumber,
     * accountType and phoneNumber. Adding a field means changing both methods the same way, or
     * later values land in the wrong fields.
     */
    private TransferMethod(Parcel in) {
        method = in.readInt();
        bank = in.readString();
        iban = in.readString();
        accountNumber = in.readString();
        accountType = in.readString();
        phoneNumber = in.readString();
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public String getIban() {
        return iban;
    }

    public void setIban(String iban) {
        this.iban = iban;
    }

    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings are written with a null marker, so fields a constructor left unset come
        // back as null.
        dest.writeInt(method);
        dest.writeString(bank);
        dest.writeString(iban);
        dest.writeString(accountNumber);
        dest.writeString(accountType);
        dest.writeString(phoneNumber);
    }

    public final static String FIELD_ACCOUNT_TYPE = "accountType";
    public final static String FIELD_PHONE = "phone";
    public final static String FIELD_PHONE2 = "phone2";
    public final static String FIELD_ACCOUNT_NUMBER = "accountNumber";
    public final static String FIELD_BRANCH_CODE = "branchCode";
    public final static String FIELD_IBAN = "iban";
    public final static String FIELD_BRANCH = "branch";
    public final static String FIELD_BANK = "bank";
    public final static String FIELD_STATE = "state";

}
