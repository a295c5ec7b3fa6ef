/*
 * Describes a country with an id, two ISO codes and IBAN and SEPA support flags, and moves it
 * between Gson JSON, database rows (ContentValues and Cursor) and Parcels. createContentValues and
 * createFromCursor share the column names cID, supportsIBAN, name, iso3, iso2 and supportsSEPA, so
 * renaming a column means changing both. equals compares only id and iso2. startsWithString lets a
 * search list match a country by the start of its name, of any word in it, or of its id.
 */
package com.zalvino.nobelapp.financial.pojos;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.zalvino.nobelapp.pojos.interfaces.Filterable;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.util.PhoneNumbers;

public class Country implements Parcelable, Filterable {

    /**
     * The defaults -1, false and null remain whenever JSON or a cursor lacks a value.
     */
    @SerializedName("id")
    private int id = -1;
    @SerializedName("supportsIBAN")
    private boolean supportsIBAN = false;
    @SerializedName("name")
    private String name = null;
    @SerializedName("iso3")
    private String iso3 = null;
    @SerializedName("iso2")
    private String iso2 = null;
    @SerializedName("supportsSEPA")
    private boolean supportsSEPA = false;

    public Country(){
        // Used for GSON
    }

    /**
     * Constructor
     *
     * @param id          the nobel id for this country
     * @param supportsIBAN true if this country supports IBAN
     * @param name        the name of the country
     * @param iso3        a 3 letters iso code
     * @param iso2        a 2 letters iso code
     * @param supportsSEPA true if this country supports SEPA
     */
    public Country(int id, boolean supportsIBAN, String name, String iso3, String iso2,
                   boolean supportsSEPA) {
        this.id = id;
        this.supportsIBAN = supportsIBAN;
        this.name = name;
        this.iso3 = iso3;
        this.iso2 = iso2;
        this.supportsSEPA = supportsSEPA;
    }

    /**
     * This converts a country object into a ContentValues object to be used in a data base query.
     *
     * @param country the country to be converted
     * @return a content values object with the country data
     */
    public static ContentValues createContentValues(Country country) {
        // The country must not be null. The id is stored under cID and the flags as Boolean
        // values; blank text fields are left out rather than stored as null, so those columns are
        // simply absent from the values.
        ContentValues values = new ContentValues();
        values.put("cID", country.getId());
        values.put("supportsIBAN", country.isSupportsIBAN());
        if (!AppUtils.isBlank(country.getName())) {
            values.put("name", country.getName());
        }
        if (!AppUtils.isBlank(country.getIso3())) {
            values.put("iso3", country.getIso3());
        }
        if (!AppUtils.isBlank(country.getIso2())) {
            values.put("iso2", country.getIso2());
        }
        values.put("supportsSEPA", country.isSupportsSEPA());
        return values;
    }

    /**
     * Helper method that creates a country object from the given cursor.
     *
     * @param cursor Database Cursor positioned at the intended row.
     * @return a Country object created from the given cursor data.
     */
    @SuppressWarnings("ConstantConditions")
    public static Country createFromCursor(Cursor cursor) {
        // A null cursor gives null. Each column is read only when the cursor has it, so absent
        // columns keep the field defaults; a cursor without iso2, for example, leaves iso2 null.
        if (cursor != null) {
            Country country = new Country();
            int index = cursor.getColumnIndex("cID");
            if (index >= 0) {
                country.setId(cursor.getInt(index));
            }
            index = cursor.getColumnIndex("supportsIBAN");
            if (index >= 0) {
                // Flags are read back as ints, and only 1 counts as true.
                country.setSupportsIBAN(cursor.getInt(index) == 1);
            }
            index = cursor.getColumnIndex("name");
            if (index >= 0) {
                country.setName(cursor.getString(index));
            }
            index = cursor.getColumnIndex("iso3");
            if (index >= 0) {
                country.setIso3(cursor.getString(index));
            }
            index = cursor.getColumnIndex("iso2");
            if (index >= 0) {
                country.setIso2(cursor.getString(index));
            }
            index = cursor.getColumnIndex("supportsSEPA");
            if (index >= 0) {
                country.setSupportsSEPA(cursor.getInt(index) == 1);
            }
            return country;
        }
        return null;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isSupportsIBAN() {
        return supportsIBAN;
    }

    public void setSupportsIBAN(boolean supportsIBAN) {
        this.supportsIBAN = supportsIBAN;
    }

    public boolean isSupportsSEPA() {
        return supportsSEPA;
    }

    public void setSupportsSEPA(boolean supportsSEPA) {
        this.supportsSEPA = supportsSEPA;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIso3() {
        return iso3;
    }

    public void setIso3(String iso3) {
        this.iso3 = iso3;
    }

    public String getIso2() {
        return iso2;
    }

    public void setIso2(String iso2) {
        this.iso2 = iso2;
    }

    @Override
    public String toString() {
        return "id: " + this.id + " | supportsIBAN: " + this.supportsIBAN + " | name: " + this.name +
                " | iso3: " + this.iso3 + " | iso2: " + this.iso2 + " | supportsSEPA: " + this.supportsSEPA;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        //Casting according to class in param
        Country country = (Country) o;
        // Countries are equal when their ids match and their iso2 codes match, with two nulls
        // counting as equal; name, iso3 and the flags are ignored.
        if (this.id != country.id) {
            return false;
        }
        return !(iso2 != null ? !iso2.equals(country.iso2) : country.iso2 != null);
    }

    // Parcelable implementation

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Flags travel as ints; the constructor below reads the same order and treats only 1 as
        // true.
        dest.writeInt(this.id);
        dest.writeInt(this.supportsIBAN ? 1 : 0);
        dest.writeString(this.name);
        dest.writeString(this.iso3);
        dest.writeString(this.iso2);
        dest.writeInt(this.supportsSEPA ? 1:0);
    }

    public Country(Parcel in) {
        this.id = in.readInt();
        this.supportsIBAN = in.readInt()==1;
        this.name = in.readString();
        this.iso3 = in.readString();
        this.iso2 = in.readString();
        this.supportsSEPA = in.readInt() == 1;
    }

    @SuppressWarnings("UnusedDeclaration")
    public static final Creator<Country> CREATOR = new Creator<Country>() {
        @Override
        public Country createFromParcel(Parcel source) {
            return new Country(source);
        }

        @Override
        public Country[] newArray(int size) {
            return new Country[size];
        }
    };

    /**
     * Matches when the lowercased name starts with term, when any space-separated word of a
     * multi-word name does, or when the id's digits start with term after its international prefix
     * is stripped. Example: "United Kingdom" matches term "king" through its second word.
     */
    @Override
    public State startsWithString(String term) {
        if (!AppUtils.isBlank(name)) {
            // Only the name is lowercased, so a term containing capitals never matches here.
            if (name.toLowerCase().startsWith(term)) {
                return State.FOUND;
            }
            String[] namePieces = name.split(" ");
            // The full-name check above already covers single-word names.
            if (namePieces.length > 1) {
                for (String piece : namePieces) {
                    if (piece.toLowerCase().startsWith(term)) {
                        return State.FOUND;
                    }
                }
            }
        }

        String cleanedTerm = PhoneNumbers.stripInternationalPrefix(term);
        // Example: id 44 matches the cleaned terms "4" and "44" but not "45".
        String idString = id != -1 ? String.valueOf(id) : "";
        if (idString.startsWith(cleanedTerm)) {
            return State.FOUND;
        }

        return State.NOT_FOUND;
    }

}
