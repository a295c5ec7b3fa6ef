/*
 * Carries one currency between Gson, the database and parcels. The same five names serve as JSON
 * keys and column names, so createContentValues writes rows that createFromCursor reads back, and
 * writeToParcel writes the fields in the order CREATOR reads them.
 */
package com.zalvino.nobelapp.pojos;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A currency of the currencies list (table "curency"): code, name, symbol and its fraction.
 */
public class CurrencyObject implements Parcelable {

    /**
     * The JSON key equals the column name used by createContentValues and createFromCursor;
     * renaming one means renaming all three.
     */
    @SerializedName("code")
    private String code;

    @SerializedName("fraction_code")
    private String fractionCode;

    @SerializedName("fraction_name")
    private String fractionName;

    @SerializedName("name")
    private String name;

    @SerializedName("symbol")
    private String symbol;

    public CurrencyObject(String code, String fractionCode, String fractionName, String name, String symbol) {
        this.code = code;
        this.fractionCode = fractionCode;
        this.fractionName = fractionName;
        this.name = name;
        this.symbol = symbol;
    }

    public static ContentValues createContentValues(CurrencyObject currency) {
        ContentValues values = new ContentValues();
        values.put("code", currency.getCode());
        values.put("fraction_code", currency.getFractionCode());
        values.put("fraction_name", currency.getFractionName());
        values.put("name", currency.getName());
        values.put("symbol", currency.getSymbol());
        return values;
    }

    /**
     * Reads the cursor's current row, so the caller positions it first; a null cursor gives null
     * rather than an exception.
     */
    public static CurrencyObject createFromCursor(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        return new CurrencyObject(
                getString(cursor, "code"),
                getString(cursor, "fraction_code"),
                getString(cursor, "fraction_name"),
                getString(cursor, "name"),
                getString(cursor, "symbol"));
    }

    /**
     * getColumnIndex returns -1 for an unknown column, so a missing column gives null for that
     * field instead of an error.
     */
    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index >= 0 ? cursor.getString(index) : null;
    }

    public String getCode() {
        return code;
    }

    public String getFractionCode() {
        return fractionCode;
    }

    public String getFractionName() {
        return fractionName;
    }

    public String getName() {
        return name;
    }

    public String getSymbol() {
        return symbol;
    }

    // Parcelable methods
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match CREATOR: code, fraction code, fraction name, name, symbol.
        dest.writeString(code);
        dest.writeString(fractionCode);
        dest.writeString(fractionName);
        dest.writeString(name);
        dest.writeString(symbol);
    }

    public static final Parcelable.Creator<CurrencyObject> CREATOR = new Parcelable.Creator<CurrencyObject>() {
        public CurrencyObject createFromParcel(Parcel in) {
            // Java evaluates the arguments left to right, so the five reads land in the
            // constructor's parameter order, the same order writeToParcel wrote.
            return new CurrencyObject(in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
        }

        public CurrencyObject[] newArray(int size) {
            return new CurrencyObject[size];
        }
    };
}
