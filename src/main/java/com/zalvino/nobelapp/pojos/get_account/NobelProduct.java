/*
 * Holds one product account: a balance, currency, name, PIN and SIP credentials. It converts the
 * account between Gson JSON, SQLite rows and Android Parcels. createContentValues and
 * createFromCursor share the same column names and store both booleans as the strings "1" and "0".
 * Blank strings are left out of the ContentValues, but both booleans are always written. The
 * Parcel constructor reads the fields in the exact order writeToParcel writes them, with the two
 * booleans as single bytes at the start and end.
 */
package com.zalvino.nobelapp.pojos.get_account;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.zalvino.nobelapp.util.AppUtils;

public class NobelProduct extends GenericProduct implements Parcelable {
    @SerializedName("balance")        private String balance;
    @SerializedName("currency")       private String currency;
    @SerializedName("name")           private String name;
    @SerializedName("pin")            private String pin;
    @SerializedName("sip_domain")     private String sipDomain;
    @SerializedName("sip_password")   private String sipPassword;
    @SerializedName("sip_username")   private String sipUsername;
    /**
     * False unless set from JSON, a cursor, a Parcel or the full constructor.
     */
    @SerializedName("requires_pin_to_dial") private boolean requiresPinToDial;

    private String linked_account;
    /**
     * Neither public constructor sets this, so it starts false. It is stored in the "active"
     * column.
     */
    private boolean isActive;

    /**
     * A null product gives null rather than an empty ContentValues. The balance is stored as the
     * text received, not as a number.
     */
    public static ContentValues createContentValues(NobelProduct product) {
        if(product == null)
            return null;
        ContentValues cv = new ContentValues();
        if(!AppUtils.isBlank(product.getBalanceAsString()))
            cv.put("balance", product.getBalanceAsString());
        // Both booleans are always put, so every non-null result has "active" and
        // "requires_pin_to_dial" even when the other columns are left out.
        cv.put("active", (product.isActive() ? "1" : "0"));
        cv.put("requires_pin_to_dial", (!product.getRequiresPinToDial() ? "0" : "1"));
        if(!AppUtils.isBlank(product.getLinkedAccount()))
            cv.put("linked_account", product.getLinkedAccount());
        if(!AppUtils.isBlank(product.getCurrency()))
            cv.put("currency", product.getCurrency());
        if(!AppUtils.isBlank(product.getName()))
            cv.put("name", product.getName());
        if(!AppUtils.isBlank(product.getPin()))
            cv.put("pin", product.getPin());
        if(!AppUtils.isBlank(product.getSipDomain()))
            cv.put("sip_domain", product.getSipDomain());
        if(!AppUtils.isBlank(product.getSipPassword()))
            cv.put("sip_password", product.getSipPassword());
        if(!AppUtils.isBlank(product.getSipUsername()))
            cv.put("sip_username", product.getSipUsername());
        return cv;
    }

    public static NobelProduct createFromCursor(Cursor cursor) {
        // Reads only the current row and does not move the cursor. Columns missing from the query
        // are skipped and keep the no-argument constructor's defaults.
        if(cursor != null) {
            NobelProduct obj = new NobelProduct();
            final int idx_active = cursor.getColumnIndex("active");
            if(idx_active >= 0)
                obj.setActive(cursor.getString(idx_active).equals("1"));
            final int linked_account = cursor.getColumnIndex("linked_account");
            if(linked_account >= 0)
                obj.setLinkedAccount(cursor.getString(linked_account));
            final int idx_balance = cursor.getColumnIndex("balance");
            if(idx_balance >= 0)
                obj.setBalance(cursor.getString(idx_balance));
            final int idx_currency = cursor.getColumnIndex("currency");
            if(idx_currency >= 0)
                obj.setCurrency(cursor.getString(idx_currency));
            final int idx_name = cursor.getColumnIndex("name");
            if(idx_name >= 0)
                obj.setName(cursor.getString(idx_name));
            final int idx_pin = cursor.getColumnIndex("pin");
            if(idx_pin >= 0)
                obj.setPin(cursor.getString(idx_pin));
            final int sip_domain = cursor.getColumnIndex("sip_domain");
            if(sip_domain >= 0)
                obj.setSipDomain(cursor.getString(sip_domain));
            final int sip_password = cursor.getColumnIndex("sip_password");
            if(sip_password >= 0)
                obj.setSipPassword(cursor.getString(sip_password));
            final int sip_username = cursor.getColumnIndex("sip_username");
            if(sip_username >= 0)
                obj.setSipUsername(cursor.getString(sip_username));
            final int requires_pin_to_dial = cursor.getColumnIndex("requires_pin_to_dial");
            if(requires_pin_to_dial >= 0)
                obj.setRequiresPinToDial(cursor.getString(requires_pin_to_dial).equals("1"));
            return obj;
        }
        return null;
    }

    /**
     * isActive is not a parameter, so it stays false until setActive is called.
     */
    public NobelProduct(String linked_account, String balance, String currency, String name, String pin, String sipDomain, String sipPassword, String sipUsername, boolean requiresPinToDial) {
        this.linked_account = linked_account;
        this.balance = balance;
        this.currency = currency;
        this.name = name;
        this.pin = pin;
        this.sipDomain = sipDomain;
        this.sipPassword = sipPassword;
        this.sipUsername = sipUsername;
        this.requiresPinToDial = requiresPinToDial;
    }

    /**
     * isActive is not assigned here, so it keeps the Java default of false.
     */
    public NobelProduct() {
        linked_account = null;
        balance = null;
        currency = null;
        name = null;
        pin = null;
        sipDomain = null;
        sipPassword = null;
        sipUsername = null;
        requiresPinToDial = false;
    }

    /**
     * Must read in writeToParcel's order: the isActive byte first, then the eight strings, then
     * the requiresPinToDial byte.
     */
    protected NobelProduct(Parcel in) {
        isActive = in.readByte() != 0;
        linked_account = in.readString();
        balance = in.readString();
        currency = in.readString();
        name = in.readString();
        pin = in.readString();
        sipDomain = in.readString();
        sipPassword = in.readString();
        sipUsername = in.readString();
        requiresPinToDial = in.readByte() != 0;
    }

    /**
     * Parsing is left to AppUtils.parseDoubleOrZero. Elsewhere the balance stays a String, so
     * stored and parceled text is kept exactly.
     */
    public double getBalanceAsDouble() {
        return AppUtils.parseDoubleOrZero(balance);
    }

    public String getBalanceAsString() {
        return balance;
    }

    public String getCurrency() {
        return currency;
    }

    public String getLinkedAccount() {
        return linked_account;
    }

    public String getName() {
        return name;
    }

    public String getPin() {
        return pin;
    }

    public boolean getRequiresPinToDial() {
        return requiresPinToDial;
    }

    public String getSipDomain() {
        return sipDomain;
    }

    public String getSipPassword() {
        return sipPassword;
    }

    public String getSipUsername() {
        return sipUsername;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setLinkedAccount(String linked_account) {
        this.linked_account = linked_account;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setRequiresPinToDial(boolean requiresPinToDial) {
        this.requiresPinToDial = requiresPinToDial;
    }

    public void setSipDomain(String sipDomain) {
        this.sipDomain = sipDomain;
    }

    public void setSipPassword(String sipPassword) {
        this.sipPassword = sipPassword;
    }

    public void setSipUsername(String sipUsername) {
        this.sipUsername = sipUsername;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean is written as byte 1 or 0, and the constructor reads any nonzero byte as
        // true.
        dest.writeByte((byte) (isActive ? 1 : 0));
        dest.writeString(linked_account);
        dest.writeString(balance);
        dest.writeString(currency);
        dest.writeString(name);
        dest.writeString(pin);
        dest.writeString(sipDomain);
        dest.writeString(sipPassword);
        dest.writeString(sipUsername);
        dest.writeByte((byte) (requiresPinToDial ? 1 : 0));
    }

    /**
     * Parcelable requires this field; Android uses it to rebuild instances and arrays from a
     * Parcel.
     */
    public static final Creator<NobelProduct> CREATOR = new Creator<NobelProduct>() {
        @Override
        public NobelProduct createFromParcel(Parcel in) {
            return new NobelProduct(in);
        }

        @Override
        public NobelProduct[] newArray(int size) {
            return new NobelProduct[size];
        }
    };
}
