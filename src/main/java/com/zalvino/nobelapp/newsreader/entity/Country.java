/*
 * Describes one country and language choice, with flags for whether it is the device language and
 * whether it is included, plus a transient local uid. It is Cloneable for making copies and
 * Parcelable for passing between components. Its identity is the uid alone. The fields carry no
 * SerializedName, so Gson would use the field names themselves as JSON keys.
 */
package com.zalvino.nobelapp.newsreader.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Country implements Parcelable, Cloneable {

    // countries
    private String country;
    private boolean deviceLanguage;
    private boolean included;

    // languages
    private String language;
    private String languageFull;

    /**
     * Transient, so Gson skips it; equals relies on it alone, so it must be set before countries
     * are compared.
     */
    private transient int uid;

    public Country() {
    }

    /**
     * Uses the shallow field copy of Object.clone. The String fields are shared, which is harmless
     * because strings are immutable. It returns null instead of throwing if cloning fails.
     */
    @Override
    public Country clone() {
        try {
            return (Country) super.clone();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getCountry() {
        return country;
    }

    public String getLanguage() {
        return language;
    }

    public String getLanguageFull() {
        return languageFull;
    }

    @Override
    public boolean equals(Object o) {
        // Only uid is compared. Two countries that both keep the default uid 0 are equal even if
        // their languages differ.
        if (o instanceof Country) {
            Country country = (Country) o;
            return uid == country.getUid();
        }
        return false;
    }

    public int getUid() {
        return uid;
    }

    public boolean isDeviceLanguage() {
        return deviceLanguage;
    }

    public boolean isIncluded() {
        return included;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDeviceLanguage(boolean deviceLanguage) {
        this.deviceLanguage = deviceLanguage;
    }

    public void setIncluded(boolean included) {
        this.included = included;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLanguageFull(String languageFull) {
        this.languageFull = languageFull;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        return "Country{" +
                "uid=" + uid +
                ", language='" + language + '\'' +
                ", languageFull='" + languageFull + '\'' +
                ", country='" + country + '\'' +
                ", included=" + included +
                ", isDeviceLanguage=" + deviceLanguage + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order here must match the Parcel constructor: uid, language, languageFull,
        // country, included, deviceLanguage.
        dest.writeInt(this.uid);
        dest.writeString(this.language);
        dest.writeString(this.languageFull);
        dest.writeString(this.country);
        dest.writeByte(this.included ? (byte) 1 : (byte) 0);
        dest.writeByte(this.deviceLanguage ? (byte) 1 : (byte) 0);
    }

    /**
     * Leaves uid at 0 until setUid is called.
     */
    public Country(String language, String languageFull, String country, boolean deviceLanguage, boolean included) {
        this.language = language;
        this.languageFull = languageFull;
        this.country = country;
        this.deviceLanguage = deviceLanguage;
        this.included = included;
    }

    protected Country(Parcel in) {
        this.uid = in.readInt();
        this.language = in.readString();
        this.languageFull = in.readString();
        this.country = in.readString();
        // included is read before deviceLanguage, mirroring the write order; swapping the two
        // reads would swap the two flags.
        this.included = in.readByte() != 0;
        this.deviceLanguage = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Country> CREATOR = new Parcelable.Creator<Country>() {
        @Override
        public Country createFromParcel(Parcel source) {
            return new Country(source);
        }

        @Override
        public Country[] newArray(int size) {
            return new Country[size];
        }
    };
}
