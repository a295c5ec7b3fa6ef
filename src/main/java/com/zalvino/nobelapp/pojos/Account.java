/*
 * Holds one account's details, filled by Gson from JSON keyed by the serialized names, and passed
 * between Android components as a Parcelable. The password, master flag and login flag are
 * transient, so Gson's default rules skip them; they are set in code and carried only through the
 * parcel and through toAccountJson. Equality comes from the parent class, which compares username
 * and company. The parcel constructor must read fields in the same order that writeToParcel writes
 * them.
 */
package com.zalvino.nobelapp.pojos;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds account detail information.
 */
public class Account extends AbstractAccount implements Parcelable {
    /**
     * Has no SerializedName, so Gson maps it by its own field name, uniqueKey.
     */
    private String uniqueKey;
    @SerializedName("company")
    private String company;
    @SerializedName("username")
    private String username;
    @SerializedName("name")
    private String name;
    @SerializedName("phoneNumber")
    private String phoneNumber;
    @SerializedName("authenticated")
    private boolean authenticated;
    @SerializedName("hasBillingProfiles")
    private boolean hasBillingProfiles;
    @SerializedName("address")
    private AccountAddress address;
    @SerializedName("linkedAccount")
    private String linkedAccount;
    @SerializedName("account")
    private String account;
    /**
     * Transient, so Gson neither reads nor writes it; it is set with setPassword and still travels
     * in the parcel and in toAccountJson.
     */
    private transient String password;
    private transient boolean isMasterAccount;
    private transient boolean isUsedForLogin;

    public Account() {
    }

    @Override
    public boolean isMasterAccount() {
        return isMasterAccount;
    }

    @Override
    public void setIsMasterAccount(final boolean isMasterAccount) {
        this.isMasterAccount = isMasterAccount;
    }

    public boolean isUsedForLogin() {
        return isUsedForLogin;
    }

    public void setUsedForLogin(final boolean usedForLogin) {
        isUsedForLogin = usedForLogin;
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public void setPassword(final String password) {
        this.password = password;
    }

    /**
     * Checks if the email (username) string is null or zero length.
     *
     * @return true if email is null or zero length
     */
    public boolean isEmailEmpty() {
        // TextUtils.isEmpty treats both null and the empty string as empty, so this is true in
        // either case.
        return TextUtils.isEmpty(username);
    }

    @Override
    public String getAccount() {
        return account;
    }

    public void setAccount(final String account) {
        this.account = account;
    }

    public String getUniqueKey() {
        return uniqueKey;
    }

    public void setUniqueKey(final String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }

    @Override
    public String getCompany() {
        return company;
    }

    /**
     * Returns the company name.
     * @return String
     */
    public String getCompanyName() {
        // The code is matched case-insensitively, so "ep" also maps. A null company fails both
        // checks and is returned as null, and any other code is returned unchanged.
        if ("EP".equalsIgnoreCase(company)) {
            return "BrightTel";
        } else if ("NC".equalsIgnoreCase(company)) {
            return "ClearVoice";
        }
        return company;
    }

    public void setCompany(final String company) {
        this.company = company;
    }

    @Override
    public String getUsername() {
        return username;
    }

    public void setUsername(final String username) {
        this.username = username;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    @Override
    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(final String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public void setAuthenticated(final boolean authenticated) {
        this.authenticated = authenticated;
    }

    @Override
    public boolean hasBillingProfile() {
        return hasBillingProfiles;
    }

    public void setHasBillingProfile(final boolean hasBillingProfile) {
        this.hasBillingProfiles = hasBillingProfile;
    }

    public AccountAddress getAddress() {
        return address;
    }

    public void setAddress(final AccountAddress address) {
        this.address = address;
    }

    @Override
    public String getFormattedAddress() {
        // Returns null rather than an empty string when no address is set; otherwise it delegates
        // to AccountAddress.getFormattedAddress.
        if (address != null) {
            return address.getFormattedAddress();
        }
        return null;
    }

    public String getLinkedAccount() {
        return linkedAccount;
    }

    public void setLinkedAccount(final String linkedAccount) {
        this.linkedAccount = linkedAccount;
    }

    @Override
    public String toString() {
        // The password is shown as "****" when set and as an empty value when null or empty, so
        // its text is never included; the string ends with a trailing space.
        return "Account{" +
                "uniqueKey='" + uniqueKey + '\'' +
                ", company='" + company + '\'' +
                ", username='" + username + '\'' +
                ", name='" + name + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", authenticated=" + authenticated +
                ", hasBillingProfiles=" + hasBillingProfiles +
                ", address=" + address +
                ", linkedAccount='" + linkedAccount + '\'' +
                ", account='" + account + '\'' +
                ", password='" + (TextUtils.isEmpty(password) ? "" : "****") + '\'' +
                ", isMasterAccount=" + isMasterAccount +
                ", isUsedForLogin=" + isUsedForLogin +
                '}' + " ";
    }

    /**
     * Returns the account credentials as a JSON object.
     * @return JSONObject
     */
    public JSONObject toAccountJson() {
        // Builds only the login fields: company, username, password and the master flag.
        final JSONObject json = new JSONObject();
        try {
            // With org.json, putting a null value removes the key, so a null company, username or
            // password is left out of the object rather than written as null.
            json.put("company", company);
            json.put("username", username);
            json.put("password", password);
            json.put("masterAccount", isMasterAccount);

        } catch (final JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // This order is the parcel layout: account, uniqueKey, company, username, name,
        // phoneNumber, two flag bytes, address, linkedAccount, password, then two more flag bytes.
        // The Parcel constructor reads in the same order, so adding or moving a field means
        // changing both.
        dest.writeString(this.account);
        dest.writeString(this.uniqueKey);
        dest.writeString(this.company);
        dest.writeString(this.username);
        dest.writeString(this.name);
        dest.writeString(this.phoneNumber);
        dest.writeByte(this.authenticated ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasBillingProfiles ? (byte) 1 : (byte) 0);
        // writeParcelable also accepts a null address, which readParcelable later returns as null.
        dest.writeParcelable(this.address, flags);
        dest.writeString(this.linkedAccount);
        dest.writeString(this.password);
        dest.writeByte(this.isMasterAccount ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isUsedForLogin ? (byte) 1 : (byte) 0);
    }

    protected Account(final Parcel in) {
        this.account = in.readString();
        this.uniqueKey = in.readString();
        this.company = in.readString();
        this.username = in.readString();
        this.name = in.readString();
        this.phoneNumber = in.readString();
        // Flags are written as 1 or 0; any non-zero byte reads back as true.
        this.authenticated = in.readByte() != 0;
        this.hasBillingProfiles = in.readByte() != 0;
        // Uses AccountAddress's class loader so the nested object can be rebuilt through its
        // CREATOR.
        this.address = in.readParcelable(AccountAddress.class.getClassLoader());
        this.linkedAccount = in.readString();
        this.password = in.readString();
        this.isMasterAccount = in.readByte() != 0;
        this.isUsedForLogin = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Account> CREATOR = new Parcelable.Creator<Account>() {
        @Override
        public Account createFromParcel(final Parcel source) {
            return new Account(source);
        }

        @Override
        public Account[] newArray(final int size) {
            return new Account[size];
        }
    };
}
