/*
 * Carries a day-limit result from JSON: a status string, a nested DayLimitRules holding the rule
 * values, and the names of the rules that were broken. It is Parcelable and writes the nested
 * rules through their own Parcelable code, so the two classes must stay in step.
 */
package com.zalvino.nobelapp.financial.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class DayLimit implements Parcelable {
    @SerializedName("status")
    private String status = null;

    @SerializedName("ruleMessages")
    private DayLimitRules ruleMessages = null;

    @SerializedName("rulesBroken")
    private String[] rulesBroken = null;

    public DayLimitRules getRuleMessages() {
        return ruleMessages;
    }

    public String[] getRulesBroken() {
        return rulesBroken;
    }

    public String getStatus() {
        return status;
    }

    public void setRuleMessages(DayLimitRules ruleMessages) {
        this.ruleMessages = ruleMessages;
    }

    public void setRulesBroken(String[] rulesBroken) {
        this.rulesBroken = rulesBroken;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // Guards ruleMessages against null explicitly, while Arrays.toString already prints "null"
        // for a missing rulesBroken array.
        return (
            "status: " + status + " | " +
            "ruleMessages: " + ((ruleMessages != null) ? ruleMessages.toString() : "null") + " | " +
            "rulesBroken: " + Arrays.toString(rulesBroken)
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
        dest.writeString(status);
        // The nested rules are written together with their class name so that readParcelable can
        // find DayLimitRules.CREATOR. The class loader passed when reading is what lets it resolve
        // that class.
        dest.writeParcelable(ruleMessages, flags);
        // writeStringArray and createStringArray work as a pair and keep a null array null across
        // the parcel.
        dest.writeStringArray(rulesBroken);
    }

    private DayLimit(Parcel in) {
        status = in.readString();
        ruleMessages = in.readParcelable(DayLimitRules.class.getClassLoader());
        rulesBroken = in.createStringArray();
    }

    public static final Parcelable.Creator<DayLimit> CREATOR = new Parcelable.Creator<DayLimit>() {
        @Override
        public DayLimit createFromParcel(Parcel in) {
            return new DayLimit(in);
        }

        @Override
        public DayLimit[] newArray(int size) {
            return new DayLimit[size];
        }
    };
}
