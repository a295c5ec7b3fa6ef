/*
 * Keeps the user's billing details as one JSON string in app preferences and turns it into this
 * object with Gson, using the snake_case serialized names as keys. updateFromJson merges new keys
 * into the stored JSON, and getBillingInfo parses whatever is stored, so the saved string is the
 * source of truth; calling setters on an instance does not save anything. The class also formats
 * the name, address and phone for display, builds an AccountAddress, and travels between
 * components as a Parcelable.
 */
package com.zalvino.nobelapp.pojos;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.zalvino.nobelapp.util.PhoneNumbers;
import com.zalvino.nobelapp.util.PreferenceManager2;

/**
 * Information about the billing settings.
 */
public class BillingInfo implements Parcelable {

    /**
     * Preference key under which the whole billing record is saved as a single JSON string.
     */
    private static final String PREF_ACCOUNT_BILLING_INFO = "PREF_ACCOUNT_BILLING_INFO";
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("phone_number")
    private String phoneNumber;
    @SerializedName("email_address")
    private String emailAddress;
    @SerializedName("zip_code")
    private String zipCode;
    @SerializedName("address_line")
    private String addressLine;
    @SerializedName("region_name")
    private String regionName;
    @SerializedName("region_code")
    private String regionCode;
    @SerializedName("country_code")
    private String countryCode;
    @SerializedName("country_name")
    private String countryName;
    @SerializedName("city")
    private String city;

    /**
     * Returns the saved billing information.
     * @return BillingInfo
     */
    public static BillingInfo getBillingInfo() {
        // When nothing has been saved, the default "{}" parses to an instance whose fields are all
        // null, not to null itself.
        final String json = getBillingInfoJson();
        return new Gson().fromJson(json, BillingInfo.class);
    }

    /**
     * Returns the saved billing information as json.
     * @return String
     */
    public static String getBillingInfoJson() {
        // Falls back to "{}" so callers always receive a parsable JSON object.
        return PreferenceManager2.getInstance().getStringWithDefault(PREF_ACCOUNT_BILLING_INFO, "{}");
    }

    /**
     * Updates the billing information.
     * @param json JsonObject
     */
    public static void updateFromJson(final JsonObject json) {
        final String originalJson = getBillingInfoJson();
        // Parses the saved string into a tree so that single keys can be replaced without touching
        // the rest.
        final JsonObject originalJsonObj = new JsonParser().parse(originalJson).getAsJsonObject();

        // Each incoming key overwrites the same key in the saved object and all other keys are
        // kept. For example, saved {"city":"A","zip_code":"1"} merged with {"city":"B"} becomes
        // {"city":"B","zip_code":"1"}. Keys must use the serialized names, such as first_name, or
        // Gson ignores them when reading.
        for (final String key : json.keySet()) {
            originalJsonObj.add(key, json.get(key));
        }

        // The merged tree is written back as one string, replacing the previous value.
        PreferenceManager2.getInstance().setString(PREF_ACCOUNT_BILLING_INFO,
                originalJsonObj.toString());

    }

    /**
     * Creates the account address object based on the billing info.
     * @return AccountAddress
     */
    public AccountAddress createAddress() {
        // Copies only the address parts, using the names rather than the codes for country and
        // region; the person's name, phone and email are not carried over.
        final AccountAddress accountAddress = new AccountAddress();
        accountAddress.setCountry(countryName);
        accountAddress.setRegion(regionName);
        accountAddress.setAddressLine(addressLine);
        accountAddress.setZipCode(zipCode);
        accountAddress.setCity(city);

        return accountAddress;
    }

    public String getAddressLine() {
        return addressLine;
    }

    public String getCity() {
        return city;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getFirstName() {
        return firstName;
    }

    /**
     * Returns the formatted address.
     * @return String
     */
    public String getFormattedAddress() {
        // Joins the non-empty parts in the order address line, city, region name, zip code, and
        // leaves the country out. Each part except the zip code is followed by ", ", so
        // addressLine "1 Main St" and city "Springfield" alone give "1 Main St, Springfield, ",
        // and nothing set gives "".
        final StringBuilder builder = new StringBuilder();

        if (!TextUtils.isEmpty(addressLine)) {
            builder.append(addressLine);
            builder.append(", ");
        }

        if (!TextUtils.isEmpty(city)) {
            builder.append(city);
            builder.append(", ");
        }

        if (!TextUtils.isEmpty(regionName)) {
            builder.append(regionName);
            builder.append(", ");
        }

        if (!TextUtils.isEmpty(zipCode)) {
            builder.append(zipCode);
        }

        return builder.toString();
    }

    /**
     * Returns the formatted billing name.
     * @return String
     */
    public String getFormattedName() {
        final StringBuilder builder = new StringBuilder();

        if (!TextUtils.isEmpty(firstName)) {
            builder.append(firstName);
            builder.append(" ");
        }

        if (!TextUtils.isEmpty(lastName)) {
            builder.append(lastName);
        }

        // Trimming drops the separator when only the first name is set, so firstName "Ann" gives
        // "Ann" rather than "Ann ".
        return builder.toString().trim();
    }

    /**
     * Returns the formatted billing phone number.
     * @return String
     */
    public String getFormattedPhone() {
        // make sure it has a + in front
        final String tmpValue = phoneNumber.startsWith("+") ? phoneNumber : "+" + phoneNumber;

        // Requires a non-null phoneNumber, because the check above calls startsWith on it. For
        // example, "15551234567" reaches the formatter as "+15551234567", while a value that
        // already starts with "+" is passed unchanged.
        return PhoneNumbers.formatPhoneNumber(tmpValue);
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public String getRegionName() {
        return regionName;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setAddressLine(final String addressLine) {
        this.addressLine = addressLine;
    }

    public void setCity(final String city) {
        this.city = city;
    }

    public void setCountryCode(final String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCountryName(final String countryName) {
        this.countryName = countryName;
    }

    public void setEmailAddress(final String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public void setFirstName(final String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(final String lastName) {
        this.lastName = lastName;
    }

    public void setPhoneNumber(final String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setRegionCode(final String regionCode) {
        this.regionCode = regionCode;
    }

    public void setRegionName(final String regionName) {
        this.regionName = regionName;
    }

    public void setZipCode(final String zipCode) {
        this.zipCode = zipCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The parcel order matches the field declaration order; the Parcel constructor reads the
        // same eleven strings in the same sequence, so both must change together.
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeString(this.phoneNumber);
        dest.writeString(this.emailAddress);
        dest.writeString(this.zipCode);
        dest.writeString(this.addressLine);
        dest.writeString(this.regionName);
        dest.writeString(this.regionCode);
        dest.writeString(this.countryCode);
        dest.writeString(this.countryName);
        dest.writeString(this.city);
    }

    public BillingInfo() {
    }

    protected BillingInfo(final Parcel in) {
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.phoneNumber = in.readString();
        this.emailAddress = in.readString();
        this.zipCode = in.readString();
        this.addressLine = in.readString();
        this.regionName = in.readString();
        this.regionCode = in.readString();
        this.countryCode = in.readString();
        this.countryName = in.readString();
        this.city = in.readString();
    }

    public static final Parcelable.Creator<BillingInfo> CREATOR = new Parcelable.Creator<BillingInfo>() {
        @Override
        public BillingInfo createFromParcel(final Parcel source) {
            return new BillingInfo(source);
        }

        @Override
        public BillingInfo[] newArray(final int size) {
            return new BillingInfo[size];
        }
    };
}
