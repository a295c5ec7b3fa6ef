/*
 * Holds one currency record mapped from JSON by Gson through the SerializedName keys, and lets it
 * move between Android components as a Parcelable. Identity for equals and hashCode rests on id
 * and iso alone, while commonName, enabled and symbol are plain data reached through getters and
 * setters. Writing to and reading from a Parcel must list the fields in the same order.
 */
package com.zalvino.nobelapp.financial.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Currency implements Parcelable {
    /**
     * Starts at -1 when the object is built with the no-argument constructor and the id is never
     * set afterwards.
     */
    @SerializedName("id")
    private int id = -1;

    @SerializedName("commonName")
    private String commonName = null;

    @SerializedName("enabled")
    private boolean enabled = false;

    @SerializedName("iso")
    private String iso = null;

    @SerializedName("symbol")
    private String symbol = null;

    public Currency() {
    }

    public Currency(int id, String commonName, boolean enabled, String iso, String symbol) {
        this.id = id;
        this.commonName = commonName;
        this.enabled = enabled;
        this.iso = iso;
        this.symbol = symbol;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Currency currency = (Currency) o;

        // Only id and iso decide equality: two instances with id 5 and iso "EUR" are equal even if
        // their symbols or enabled flags differ, and a null iso matches only another null iso.
        if (id != currency.id) return false;
        return iso != null ? iso.equals(currency.iso) : currency.iso == null;
    }

    @Override
    public int hashCode() {
        int result = id;
        // Mixes iso into id with the factor 31, using 0 for a null iso, so id 2 with no iso hashes
        // to 62. It uses the same two fields as equals, which keeps equal objects at equal hashes.
        result = 31 * result + (iso != null ? iso.hashCode() : 0);
        return result;
    }

    public String getCommonName() {
        return commonName;
    }

    public int getId() {
        return id;
    }

    public String getIso() {
        return iso;
    }

    public String getSymbol() {
        return symbol;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setCommonName(String commonName) {
        this.commonName = commonName;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIso(String iso) {
        this.iso = iso;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    @Override
    public String toString() {
        return (
            "id: " + id + " | " +
            "commonName: " + commonName + " | " +
            "enabled: " + enabled + " | " +
            "iso: " + iso + " | " +
            "symbol: " + symbol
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
        dest.writeInt(id);
        dest.writeString(commonName);
        // The boolean is written as an int, 1 for true and 0 for false, because it is read back by
        // comparing with 1.
        dest.writeInt((enabled) ? 1 : 0);
        dest.writeString(iso);
        dest.writeString(symbol);
    }

    private Currency(Parcel in) {
        // Reads the fields in exactly the order writeToParcel wrote them; changing one side
        // without the other shifts every later value.
        id = in.readInt();
        commonName = in.readString();
        enabled = in.readInt() == 1;
        iso = in.readString();
        symbol = in.readString();
    }

    public static final Parcelable.Creator<Currency> CREATOR = new Parcelable.Creator<Currency>() {
        @Override
        public Currency createFromParcel(Parcel in) {
            return new Currency(in);
        }

        @Override
        public Currency[] newArray(int size) {
            return new Currency[size];
        }
    };
}
