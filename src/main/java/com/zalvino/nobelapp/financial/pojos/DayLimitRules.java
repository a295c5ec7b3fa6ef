/*
 * Holds the values of a day limit as sent in JSON: the remaining amount as a number, and the
 * total, cool-down amount, cool-down unit and currency as strings. DayLimit embeds it and parcels
 * it as a nested Parcelable. Apart from the accessors and the parcel code, its one piece of logic
 * is isEmpty, which tests the four string fields through AppUtils.isBlank.
 */
package com.zalvino.nobelapp.financial.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.zalvino.nobelapp.util.AppUtils;

public class DayLimitRules implements Parcelable {
    private static final String TAG = DayLimitRules.class.getSimpleName();

    /**
     * Kept as a primitive double, so it stays 0.0 when never set, unlike the string fields below,
     * which default to null.
     */
    @SerializedName("LIMIT_REMAIN")
    private double limitRemain;

    @SerializedName("LIMIT_TOTAL")
    private String limitTotal = null;

    @SerializedName("LIMIT_COOLDOWN_AMOUNT")
    private String limitCooldownAmount = null;

    @SerializedName("LIMIT_COOLDOWN_UNIT")
    private String limitCooldownUnit = null;

    @SerializedName("LIMIT_CURRENCY")
    private String limitCurrency = null;

    public String getLimitCooldownAmount() {
        return limitCooldownAmount;
    }

    public String getLimitCooldownUnit() {
        return limitCooldownUnit;
    }

    public String getLimitCurrency() {
        return limitCurrency;
    }

    public double getLimitRemain() {
        return limitRemain;
    }

    public String getLimitTotal() {
        return limitTotal;
    }

    /**
     * Restrictions of empty object.
     * 1. limitRemain is any value.
     * 2. limitTotal must have a value.
     * 3. limitCooldownAmount must have a value.
     * 4. limitCooldownUnit must be blank.
     * 5. limitCurrency must be blank.
     */
    public boolean isEmpty() {
        // Returns true only when all four conditions hold together; a single failing check gives
        // false. limitRemain is not consulted, so two objects that differ only in it give the same
        // answer. For example, a total and a cool-down amount that are present, with the cool-down
        // unit and currency blank, yield true, and giving the currency a value turns the result to
        // false.
        return (
            !AppUtils.isBlank(limitTotal) &&
            !AppUtils.isBlank(limitCooldownAmount) &&
            AppUtils.isBlank(limitCooldownUnit) &&
            AppUtils.isBlank(limitCurrency)
        );
    }

    public void setLimitCooldownAmount(String limitCooldownAmount) {
        this.limitCooldownAmount = limitCooldownAmount;
    }

    public void setLimitCooldownUnit(String limitCooldownUnit) {
        this.limitCooldownUnit = limitCooldownUnit;
    }

    public void setLimitCurrency(String limitCurrency) {
        this.limitCurrency = limitCurrency;
    }

    public void setLimitRemain(double limitRemain) {
        this.limitRemain = limitRemain;
    }

    public void setLimitTotal(String limitTotal) {
        this.limitTotal = limitTotal;
    }

    @Override
    public String toString() {
        return (
            "limitRemain: " + limitRemain + " | " +
            "limitTotal: " + limitTotal + " | " +
            "limitCooldownAmount: " + limitCooldownAmount + " | " +
            "limitCooldownUnit: " + limitCooldownUnit + " | " +
            "limitCurrency: " + limitCurrency
        );
    }

    /*
    ==============================================
    Parcelable implementation.
    ==============================================
    */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the double first and then the four strings; the private constructor must read
        // them back in this same order and with matching types.
        dest.writeDouble(limitRemain);
        dest.writeString(limitTotal);
        dest.writeString(limitCooldownAmount);
        dest.writeString(limitCooldownUnit);
        dest.writeString(limitCurrency);
    }

    private DayLimitRules(Parcel in) {
        limitRemain = in.readDouble();
        limitTotal = in.readString();
        limitCooldownAmount = in.readString();
        limitCooldownUnit = in.readString();
        limitCurrency = in.readString();
    }

    public static final Parcelable.Creator<DayLimitRules> CREATOR = new Parcelable.Creator<DayLimitRules>() {
        @Override
        public DayLimitRules createFromParcel(Parcel in) {
            return new DayLimitRules(in);
        }

        @Override
        public DayLimitRules[] newArray(int size) {
            return new DayLimitRules[size];
        }
    };
}
