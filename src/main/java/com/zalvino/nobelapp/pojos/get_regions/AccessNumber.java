/*
 * Describes one access number and moves it between three forms: Gson-parsed JSON, a database row
 * read through a Cursor and written through ContentValues, and an Android Parcel. createFromCursor
 * and createContentValues use the same column names, so a value written by one is read back by the
 * other. The exception is blank strings, which are not written and come back as null. The two
 * boolean flags are stored as 1 or 0 in both the database and the parcel. writeToParcel and the
 * private Parcel constructor must keep the same field order.
 */
package com.zalvino.nobelapp.pojos.get_regions;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.zalvino.nobelapp.util.AppUtils;

/**
 * Access Number Class
 */
public class AccessNumber implements Parcelable {

    // ani enabled - boolean
    @SerializedName("isAniEnabled")
    private boolean isAniEnabled;

    // access key - String
    @SerializedName("access_key")
    private String accessKey;

    // isoCode - String
    @SerializedName("iso_code")
    private String isoCode;

    // surcharge rate - String
    @SerializedName("surcharge_rate")
    private String surchargeRate;

    // surcharge currency - String
    @SerializedName("surcharge_currency")
    private String surchargeCurrency;

    // is free phone number - boolean
    @SerializedName("isTollFree")
    private boolean isTollFree;

    // phone number - String
    @SerializedName("phone_number")
    private String phoneNumber;


    // Constructor
    public AccessNumber(String accessKey, String isoCode, String surchargeRate,
                        String surchargeCurrency, boolean isAniEnabled, 
                        boolean isTollFree, String phoneNumber) {
        // Arguments arrive in a different order than the fields are declared. Five are strings and
        // two are booleans, so a swapped pair of the same type still compiles.
        this.accessKey = accessKey;
        this.isoCode = isoCode;
        this.isAniEnabled = isAniEnabled;
        this.isTollFree = isTollFree;
        this.phoneNumber = phoneNumber;
        this.surchargeRate = surchargeRate;
        this.surchargeCurrency = surchargeCurrency;
    }


    // Empty constructor
    public AccessNumber() {
        // createFromCursor leaves these null and false defaults in place for any column the cursor
        // lacks.
        this.accessKey = null;
        this.isoCode = null;
        this.isAniEnabled = false;
        this.isTollFree = false;
        this.phoneNumber = null;
        this.surchargeRate = null;
        this.surchargeCurrency = null;
    }


    /**
     * Creates an object of class AccessNumber out of a cursor.
     * @param cursor to be parsed
     * @return object with data
     */
    public static AccessNumber createFromCursor(Cursor cursor) {
        AccessNumber accessNumber;
        int index;

        // A null cursor yields null rather than an empty object, so callers must check the result.
        if (cursor != null) {
            accessNumber = new AccessNumber();

            index = cursor.getColumnIndex("access_key");
            // getColumnIndex returns -1 for an absent column, so a projection that omits a column
            // just leaves that field at its default.
            if (index >= 0) {
                accessNumber.setAccessKey(cursor.getString(index));
            }

            index = cursor.getColumnIndex("iso_code");
            if (index >= 0) {
                accessNumber.setIsoCode(cursor.getString(index));
            }

            index = cursor.getColumnIndex("surcharge_rate");
            if (index >= 0) {
                accessNumber.setSurchargeRate(cursor.getString(index));
            }

            index = cursor.getColumnIndex("surcharge_currency");
            if (index >= 0) {
                accessNumber.setSurchargeCurrency(cursor.getString(index));
            }

            index = cursor.getColumnIndex("is_ani_enabled");
            if (index >= 0) {
                // Only an exact 1 counts as true; 0 or any other stored number gives false.
                accessNumber.setIsAniEnabled(cursor.getInt(index) == 1);
            }

            index = cursor.getColumnIndex("is_toll_free");
            if (index >= 0) {
                accessNumber.setIsTollFree(cursor.getInt(index) == 1);
            }

            index = cursor.getColumnIndex("phone_number");
            if (index >= 0) {
                accessNumber.setPhoneNumber(cursor.getString(index));
            }
        } else {
            accessNumber = null;
        }

        return accessNumber;
    }

    /**
     * Returns a ContentValues object with the specified access number.
     * @param accessNumber Object used to create the ContentValues.
     * @return ContentValues created from the object.
     */
    public static ContentValues createContentValues(AccessNumber accessNumber) {
        ContentValues values;

        // accessNumber is dereferenced without a null check, so a null argument throws
        // NullPointerException.
        values = new ContentValues();

        // Strings that AppUtils.isBlank reports as blank are left out of the map. An insert then
        // leaves those columns to the table's default, and an update leaves the stored value
        // unchanged.
        if (!AppUtils.isBlank(accessNumber.getAccessKey())) {
            values.put("access_key", accessNumber.getAccessKey());
        }

        if (!AppUtils.isBlank(accessNumber.getIsoCode())) {
            values.put("iso_code", accessNumber.getIsoCode());
        }

        if (!AppUtils.isBlank(accessNumber.getSurchargeRate())) {
            values.put(
                    "surcharge_rate",
                    accessNumber.getSurchargeRate()
            );
        }

        if (!AppUtils.isBlank(accessNumber.getSurchargeCurrency())) {
            values.put(
                    "surcharge_currency",
                    accessNumber.getSurchargeCurrency()
                    );
        }

        // Both flags are always written as 1 or 0, so a round trip through createFromCursor
        // restores them exactly.
        values.put(
                "is_ani_enabled",
                accessNumber.getIsAniEnabled() ? 1 : 0
        );

        values.put(
                "is_toll_free",
                accessNumber.getIsTollFree() ? 1 : 0
        );

        if (!AppUtils.isBlank(accessNumber.getPhoneNumber())) {
            values.put("phone_number", accessNumber.getPhoneNumber());
        }

        return values;
    }


    // Getters
    public String getAccessKey() {
        return accessKey;
    }
    public boolean getIsAniEnabled() {
        return isAniEnabled;
    }
    public boolean getIsTollFree() {
        return isTollFree;
    }
    public String getIsoCode() {
        return isoCode;
    }
    public String getPhoneNumber() {
        return phoneNumber;
    }
    public String getSurchargeCurrency() {
        return surchargeCurrency;
    }
    public String getSurchargeRate() {
        return surchargeRate;
    }


    // Setters
    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }
    public void setIsAniEnabled(boolean isAniEnabled) {
        this.isAniEnabled = isAniEnabled;
    }
    public void setIsTollFree(boolean isTollFree) {
        this.isTollFree = isTollFree;
    }
    public void setIsoCode(String isoCode) {
        this.isoCode = isoCode;
    }
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
    public void setSurchargeCurrency(String surchargeCurrency) {
        this.surchargeCurrency = surchargeCurrency;
    }
    public void setSurchargeRate(String surchargeRate) {
        this.surchargeRate = surchargeRate;
    }


    // Parcelable methods
    @Override
    public int describeContents() {
        // No special contents such as file descriptors are written, so 0 is returned.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order here must match the read order in the private Parcel constructor. Parcel
        // keeps no field names, so any reordering silently shifts values between fields.
        dest.writeString(accessKey);
        dest.writeString(isoCode);
        dest.writeString(surchargeRate);
        dest.writeString(surchargeCurrency);
        dest.writeInt(isAniEnabled ? 1 : 0);
        dest.writeInt(isTollFree ? 1 : 0);
        dest.writeString(phoneNumber);
    }

    /**
     * Required by the Parcelable contract so Android can rebuild AccessNumber objects and arrays
     * from a Parcel.
     */
    public static final Parcelable.Creator<AccessNumber> CREATOR
            = new Parcelable.Creator<AccessNumber>() {
        public AccessNumber createFromParcel(Parcel in) {
            return new AccessNumber(in);
        }

        public AccessNumber[] newArray(int size) {
            return new AccessNumber[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel wrote them; a boolean comes back true only
     * for the int 1 that writeToParcel uses for true.
     */
    private AccessNumber(Parcel in) {
        this.accessKey = in.readString();
        this.isoCode =in.readString();
        this.surchargeRate = in.readString();
        this.surchargeCurrency = in.readString();
        this.isAniEnabled = in.readInt() == 1;
        this.isTollFree = in.readInt() == 1;
        this.phoneNumber = in.readString();
    }
}
