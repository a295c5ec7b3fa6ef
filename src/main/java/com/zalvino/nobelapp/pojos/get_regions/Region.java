/*
 * Represents a dialling region with its call and SMS rates, and converts it between Gson JSON,
 * database rows and Parcels. Both rates use -1.0 as an unset marker. The empty constructor sets
 * it, createContentValues skips any rate still at -1.0, and createFromCursor leaves it in place
 * when a rate column is missing. Two fields use different names in the database: call_rate is
 * stored as mobile_rate and regKey as reg_id. writeToParcel and the Parcel constructor must keep
 * one shared field order.
 */
package com.zalvino.nobelapp.pojos.get_regions;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.util.DebugLog;

/**
 * Region Class.
 */
public class Region implements Parcelable {

    private static final String TAG = Region.class.getSimpleName();

    /* Regions keys */
    // region type - String
    @SerializedName("type")
    private String reg_type;

    // iso code - String
    @SerializedName("iso_code")
    private String iso_code;

    // region name - String
    @SerializedName("name")
    private String name;

    // call rate - double
    @SerializedName("call_rate")
    private double call_rate;

    // SMS rate - double
    @SerializedName("sms_rate")
    private double smsRate;

    // currency - String
    @SerializedName("currency")
    private String currency;

    // region prefix - String
    @SerializedName("prefix")
    private String prefix;

    // regKey - String
    private String regKey;


    // Full constructor
    public Region(String regKey, String iso_code, double call_rate, String reg_type,
                  String currency, String name, String prefix, double smsRate) {
        // The call rate comes third and the SMS rate last, with strings between them. Both are
        // doubles, so swapping them compiles without error.
        this.regKey = regKey;
        this.iso_code = iso_code;
        this.call_rate = call_rate;
        this.reg_type = reg_type;
        this.currency = currency;
        this.name = name;
        this.prefix = prefix;
        this.smsRate = smsRate;
    }


    // Empty constructor, rates set to -1.0 (unset)
    public Region() {
        // The -1.0 rates are the unset marker that createContentValues tests for. createFromCursor
        // starts from this object, so missing rate columns stay at -1.0.
        this.regKey = null;
        this.iso_code = null;
        this.call_rate = -1.0;
        this.reg_type = null;
        this.currency = null;
        this.name = null;
        this.prefix = null;
        this.smsRate = -1.0;
    }


    public static ContentValues createContentValues(Region obj) {
        ContentValues values;

        // A null object is logged through DebugLog and gives null instead of a map, so callers
        // must handle a null result.
        if (obj != null) {
            values = new ContentValues();

            // regKey has no @SerializedName, so Gson maps it by its field name; in the database it
            // lives in the reg_id column.
            if (!AppUtils.isBlank(obj.getKey())) {
                values.put("reg_id", obj.getKey());
            }

            if (!AppUtils.isBlank(obj.getIsoCode())) {
                values.put("iso_code", obj.getIsoCode());
            }

            // Exact comparison with -1.0 works because the marker is assigned as a literal, not
            // computed. Any other value, including 0.0, is written.
            if (obj.getCallRate() != -1.0) {
                values.put("mobile_rate", obj.getCallRate());
            }

            // Blank strings are left out, so an insert gives those columns the table default and
            // an update leaves them unchanged.
            if (!AppUtils.isBlank(obj.getRegType())) {
                values.put("type", obj.getRegType());
            }

            if (!AppUtils.isBlank(obj.getCurrency())) {
                values.put("currency", obj.getCurrency());
            }

            if (!AppUtils.isBlank(obj.getName())) {
                values.put("name", obj.getName());
            }

            if (!AppUtils.isBlank(obj.getPrefix())) {
                values.put("prefix", obj.getPrefix());
            }

            if (obj.getSmsRate() != -1.0) {
                values.put("sms_rate", obj.getSmsRate());
            }
        } else {
            DebugLog.log("createContentValues obj null");
            values = null;
        }

        return values;
    }


    public static Region createFromCursor(Cursor cursor) {
        Region region;
        int index;

        // With a non-null cursor, each column is read only if getColumnIndex finds it. Absent
        // columns keep the empty-constructor defaults, such as -1.0 for the rates.
        if (cursor != null) {

            region = new Region();
            index = cursor.getColumnIndex("reg_id");
            if (index >= 0) {
                region.setKey(cursor.getString(index));
            }

            index = cursor.getColumnIndex("iso_code");
            if (index >= 0) {
                region.setIsoCode(cursor.getString(index));
            }

            // The call rate is read from mobile_rate, the same column that createContentValues
            // writes it to.
            index = cursor.getColumnIndex("mobile_rate");
            if (index >= 0) {
                region.setCallRate(cursor.getDouble(index));
            }

            index = cursor.getColumnIndex("type");
            if (index >= 0) {
                region.setRegType(cursor.getString(index));
            }

            index = cursor.getColumnIndex("currency");
            if (index >= 0) {
                region.setCurrency(cursor.getString(index));
            }

            index = cursor.getColumnIndex("name");
            if (index >= 0) {
                region.setName(cursor.getString(index));
            }

            index = cursor.getColumnIndex("prefix");
            if (index >= 0) {
                region.setPrefix(cursor.getString(index));
            }

            index = cursor.getColumnIndex("sms_rate");
            if (index >= 0) {
                region.setSmsRate(cursor.getDouble(index));
            }
        } else {
            // A null cursor is logged and returns null rather than a default Region.
            DebugLog.log("createFromCursor cursor null");
            region = null;
        }

        return region;
    }


    /* Getters */
    public double getCallRate() {
        return call_rate;
    }
    public String getCurrency() {
        return currency;
    }
    public String getIsoCode() {
        return iso_code;
    }
    public String getKey() {
        return regKey;
    }
    public String getName() {
        return name;
    }
    public String getPrefix() {
        return prefix;
    }
    public String getRegType() {
        return reg_type;
    }
    public double getSmsRate() {
        return smsRate;
    }

    /* Setters */
    public void setCallRate(double call_rate) {
        this.call_rate = call_rate;
    }
    public void setCurrency(String currency) {
        this.currency = currency;
    }
    public void setIsoCode(String iso_code) {
        this.iso_code = iso_code;
    }
    public void setKey(String key) {
        this.regKey = key;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }
    public void setRegType(String reg_type) {
        this.reg_type = reg_type;
    }
    public void setSmsRate(double smsRate) {
        this.smsRate = smsRate;
    }


    // Parcelable methods
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings and doubles are written in a fixed order that the private Parcel constructor
        // must read back exactly, since Parcel keeps no field names.
        dest.writeString(regKey);
        dest.writeString(iso_code);
        dest.writeDouble(call_rate);
        dest.writeString(reg_type);
        dest.writeString(currency);
        dest.writeString(name);
        dest.writeString(prefix);
        dest.writeDouble(smsRate);
    }

    /**
     * Lets Android recreate Region objects and arrays from a Parcel, as the Parcelable contract
     * requires.
     */
    public static final Parcelable.Creator<Region> CREATOR
            = new Parcelable.Creator<Region>() {
        public Region createFromParcel(Parcel in) {
            return new Region(in);
        }

        public Region[] newArray(int size) {
            return new Region[size];
        }
    };

    /**
     * Mirrors writeToParcel: regKey, iso_code, call_rate, reg_type, currency, name, prefix,
     * smsRate.
     */
    private Region(Parcel in) {
        this.regKey = in.readString();
        this.iso_code = in.readString();
        this.call_rate = in.readDouble();
        this.reg_type = in.readString();
        this.currency = in.readString();
        this.name = in.readString();
        this.prefix = in.readString();
        this.smsRate = in.readDouble();
    }
}
