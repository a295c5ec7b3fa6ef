/*
 * Models a bank account as a BillingProfile subclass that is filled from JSON through Gson field
 * names, duplicated by a copy constructor and passed between Android components as a Parcelable.
 * The active and default flags live in this class's own fields, and the accessor overrides use
 * only those fields. determineIfPaymentIsSupported works out payment support once and caches it in
 * a transient field. Static helpers search a list of banks by id, and isInList also rewrites every
 * entry's default flag.
 */
package com.zalvino.nobelapp.financial.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.zalvino.nobelapp.flow.base.AppTypeProvider;

import java.util.ArrayList;

public class Bank extends BillingProfile implements Parcelable, AppTypeProvider {

    /**
     * Keys equal to the JSON names that BillingProfile declares for its account fields;
     * PERSON_NAME is the key for the account holder name.
     */
    public static final String PERSON_NAME = "account_name";
    public static final String BANK_NAME = "bank_name";
    public static final String ACCOUNT_NUMBER = "account_number";
    public static final String ACCOUNT_TYPE = "account_type";
    public static final String ROUTING_NUMBER = "routing_number";

    @SerializedName("name")
    private String name;
    @SerializedName("active")
    private boolean active;
    @SerializedName("country")
    private Country country;
    @SerializedName("isValid")
    private transient boolean isValid;
    /**
     * Shadows BillingProfile's field of the same JSON name, and the isDefault and setDefault
     * overrides touch only this one. Being transient, Gson by default skips it and isValid, so
     * both are set by setters, the copy constructor or the parcel.
     */
    @SerializedName("default")
    private transient boolean isDefault;
    @SerializedName("requiresBranch")
    private boolean requiresBranch;
    @SerializedName("type")
    private String type;
    @SerializedName("accountNumberLength")
    private String accountNumberLength;
    @SerializedName("accountTypes")
    private String[] accountTypes;
    @SerializedName("iban")
    private String iban;

    /**
     * Written only through determineIfPaymentIsSupported, the copy constructor and the parcel;
     * this flag and appType are transient yet still parceled.
     */
    private transient boolean isPaymentSupported;
    private transient int appType;

    public Bank() {
        super();
        // -9 is the default app type; getAddBankType sets -10 instead.
        this.appType = -9;
    }

    /**
     * Copies a bank under a new id: the id comes from profileID, not from the source, and a null
     * source yields an otherwise empty Bank with just that id. Country and the accountTypes array
     * are shared by reference with the source, not cloned.
     */
    public Bank(Bank bank, int profileID) {
        setId(profileID);
        if (bank != null) {
            name = bank.getName();
            active = bank.isActive();
            country = bank.getCountry();
            isValid = bank.isValid();
            isDefault = bank.isDefault();
            // The type field is filled from the source's inherited account type, which
            // setAccountType writes along with type.
            type = bank.getAccountType();
            accountNumberLength = bank.getAccountNumberLength();
            accountTypes = bank.getAccountTypes();
            iban = bank.getIban();
            setRejectPayment(bank.isRejectPayment());
            isPaymentSupported = bank.isPaymentSupported();
            appType = bank.getAppType();
            setAccountName(bank.getAccountName());
            setRoutingNumber(bank.getRoutingNumber());
        }
    }

    protected Bank(Parcel in) {
        // Base fields come first in the parcel, so super(in) must run before these reads, and the
        // order below must mirror writeToParcel exactly.
        super(in);
        name = in.readString();
        active = in.readByte() != 0;
        country = in.readParcelable(Country.class.getClassLoader());
        isValid = in.readByte() != 0;
        isDefault = in.readByte() != 0;
        requiresBranch = in.readByte() != 0;
        type = in.readString();
        accountNumberLength = in.readString();
        accountTypes = in.createStringArray();
        iban = in.readString();
        appType = in.readInt();
        isPaymentSupported = in.readInt() == 1;
    }

    // Parcelable implementation

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor; changing one without the other shifts every later
        // read.
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeByte((byte) (active ? 1 : 0));
        dest.writeParcelable(country, flags);
        dest.writeByte((byte) (isValid ? 1 : 0));
        dest.writeByte((byte) (isDefault ? 1 : 0));
        dest.writeByte((byte) (requiresBranch ? 1 : 0));
        dest.writeString(type);
        dest.writeString(accountNumberLength);
        dest.writeStringArray(accountTypes);
        dest.writeString(iban);
        dest.writeInt(appType);
        dest.writeInt(isPaymentSupported ? 1 : 0);
    }

    // Parcelable CREATOR

    @SuppressWarnings("UnusedDeclaration")
    public static final Creator<Bank> CREATOR = new Creator<Bank>() {
        @Override
        public Bank createFromParcel(Parcel in) {
            return new Bank(in);
        }

        @Override
        public Bank[] newArray(int size) {
            return new Bank[size];
        }
    };

    /**
     * Compares this bank's type with the names in the list, ignoring case, stops at the first hit
     * and caches the answer. A null or empty list gives false. Example: type "savings" with names
     * ["CHECKING", "Savings"] matches the second entry and returns true.
     */
    public boolean determineIfPaymentIsSupported(ArrayList<PojoNameValue> paymentAllowedTypes) {
        if (paymentAllowedTypes == null) {
            setPaymentSupported(false);
            return false;
        }
        boolean isSupported = false;
        for (PojoNameValue bankType : paymentAllowedTypes) {
            if (type.equalsIgnoreCase(bankType.getName())) {
                isSupported = true;
                break;
            }
        }
        setPaymentSupported(isSupported);
        return isSupported;
    }

    private void setPaymentSupported(boolean isPaymentSupported) {
        this.isPaymentSupported = isPaymentSupported;
    }

    public boolean isPaymentSupported() {
        return isPaymentSupported;
    }

    public String getAccountNumberLength() {
        return accountNumberLength;
    }

    public String[] getAccountTypes() {
        return accountTypes;
    }

    @Override
    public int getAppType() {
        return appType;
    }

    public Country getCountry() {
        return country;
    }

    public String getIban() {
        return iban;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    public boolean isBranchRequired() {
        return requiresBranch;
    }

    @Override
    public boolean isDefault() {
        return isDefault;
    }

    public boolean isValid() {
        return isValid;
    }

    public void setAccountNumberLength(String accountNumberLength) {
        this.accountNumberLength = accountNumberLength;
    }

    /**
     * Writes both the inherited account type and this class's type field so the two stay in step.
     */
    @Override
    public void setAccountType(String type) {
        super.setAccountType(type);
        this.type = type;
    }

    public void setAccountTypes(String[] accountTypes) {
        this.accountTypes = accountTypes;
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public void setBranchRequired(boolean required) {
        requiresBranch = required;
    }

    public void setCountry(Country country) {
        this.country = country;
    }

    @Override
    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public void setIban(String iban) {
        this.iban = iban;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValid(boolean isValid) {
        this.isValid = isValid;
    }

    public static Bank getAddBankType() {
        Bank bank = new Bank();
        bank.setAppType(-10);
        return bank;
    }

    /**
     * Linear search returning the index of the first bank whose id equals bankId, or -1 for a null
     * list or no match. Example: ids [7, 9] with bankId 9 gives 1.
     */
    public static int getBankPosFromList(ArrayList<Bank> banksList, int bankId) {
        if (banksList == null) {
            return -1;
        }
        for (int i = 0; i < banksList.size(); i++) {
            if (bankId == banksList.get(i).getId()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Reports whether any bank in the list has bank's id. On a match it also marks every entry
     * with that id as default and clears the flag on all others; without a match the flags are
     * left as they were.
     */
    public static boolean isInList(ArrayList<Bank> banksList,
                                   Bank bank) {
        if (banksList == null || bank == null) {
            return false;
        }
        boolean inList = false;
        for (Bank bankOnList : banksList) {
            if (bankOnList.getId() == bank.getId()) {
                inList = true;
                break;
            }
        }
        if (inList) {
            for (Bank bankOnList : banksList) {
                if (bankOnList.getId() == bank.getId()) {
                    bankOnList.setDefault(true);
                } else {
                    bankOnList.setDefault(false);
                }
            }
        }
        return inList;
    }

}
