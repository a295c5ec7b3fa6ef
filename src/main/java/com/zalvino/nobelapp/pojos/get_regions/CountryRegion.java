/*
 * Holds a country or region entry with ISO code, name, dialling prefix, priority and sub-regions,
 * and converts it between Gson JSON, database rows, Parcels and a CountryObject. The sub-regions
 * are kept as one comma-joined string. Gson skips that field because it is transient, while the
 * cursor, ContentValues and Parcel paths carry it as text. As a Filterable, it reports whether
 * search text matches the start of the name, of any word in a multi-word name, or of the prefix.
 */
package com.zalvino.nobelapp.pojos.get_regions;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.zalvino.nobelapp.pojos.CountryObject;
import com.zalvino.nobelapp.pojos.interfaces.Filterable;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.util.PhoneNumbers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Country Region Class.
 */
public class CountryRegion implements Parcelable, Filterable {

    /**
     * Delimiter that convertToString places between sub-region entries to build the single regions
     * string.
     */
    public static final String SEPARATOR = ",";

    // region iso code - String
    @SerializedName("iso_code")
    private String iso_code;

    // region name - String
    @SerializedName("name")
    private String name;

    // region prefix - String
    @SerializedName("prefix")
    private String prefix;

    // sub-regions, comma separated - transient - String
    private transient String regions;

    // priority - int
    @SerializedName("priority")
    private int priority;


    // Constructor
    public CountryRegion(String iso_code, String name, String prefix, String regions, int priority) {
        // regions is stored exactly as given, so it should already be comma-joined.
        this.iso_code = iso_code;
        this.name = name;
        this.prefix = prefix;
        this.regions = regions;
        this.priority = priority;
    }


    // Constructor
    public CountryRegion(String iso_code, String name, String prefix, List<String> regions, int priority) {
        this.iso_code = iso_code;
        this.name = name;
        this.prefix = prefix;
        // The list form is joined with SEPARATOR, so ["A", "B"] becomes "A,B"; a null list leaves
        // regions null.
        this.regions = convertToString(regions);
        this.priority = priority;
    }


    // Empty constructor
    public CountryRegion() {
        // These defaults, including priority 0, remain for any column that createFromCursor does
        // not find.
        this.iso_code = null;
        this.name = null;
        this.prefix = null;
        this.regions = null;
        this.priority = 0;
    }


    private static List<String> convertToList(String regions) {
        List<String> list;
        if (regions != null) {
            String[] array = regions.split(SEPARATOR);
            list = new ArrayList<>(Arrays.asList(array));
        } else {
            list = null;
        }
        return list;
    }

    /**
     * Appends SEPARATOR after every element except the last. ["X", "Y", "Z"] gives "X,Y,Z", a
     * single element gives itself with no comma, and an empty list gives "" rather than null.
     */
    public static String convertToString(List<String> regions) {
        StringBuilder builder;
        String string;

        if (regions != null) {
            builder = new StringBuilder();
            int size = regions.size();
            for (int i = 0; i < size; i++) {
                builder.append(regions.get(i));
                if (i < size - 1) {
                    builder.append(SEPARATOR);
                }
            }
            string = builder.toString();
        } else {
            string = null;
        }

        return string;
    }


    /**
     * Creates an object of class CountryRegion using data from the cursor.
     * @param cursor Cursor containing country region.
     * @return CountryRegion object created from the cursor.
     */
    public static CountryRegion createFromCursor(Cursor cursor) {
        CountryRegion countryRegion;
        int index;

        // A null cursor returns null. Otherwise only columns present in the cursor (index >= 0)
        // are copied, and the rest keep the empty-constructor defaults.
        if (cursor != null) {
            countryRegion = new CountryRegion();

            index = cursor.getColumnIndex("iso_code");
            if (index >= 0) {
                countryRegion.setIsoCode(cursor.getString(index));
            }

            index = cursor.getColumnIndex("name");
            if (index >= 0) {
                countryRegion.setName(cursor.getString(index));
            }

            index = cursor.getColumnIndex("prefix");
            if (index >= 0) {
                countryRegion.setPrefix(cursor.getString(index));
            }

            index = cursor.getColumnIndex("regions");
            if (index >= 0) {
                countryRegion.setRegions(cursor.getString(index));
            }

            index = cursor.getColumnIndex("priority");
            if (index >= 0) {
                countryRegion.setPriority(cursor.getInt(index));
            }
        } else {
            countryRegion = null;
        }

        return countryRegion;
    }

    /**
     * Creates a ContentValues object.
     * @param countryRegion Object used to create the ContentValues.
     * @return ContentValues object with values from the object.
     */
    public static ContentValues createContentValues(CountryRegion countryRegion) {
        ContentValues values;

        values = new ContentValues();

        // countryRegion is used without a null check. Blank strings are left out, so an insert
        // gives those columns the table default and an update leaves them unchanged. Priority is
        // always written, so an unset 0 is stored as 0.
        if (!AppUtils.isBlank(countryRegion.getIsoCode())) {
            values.put("iso_code", countryRegion.getIsoCode());
        }

        if (!AppUtils.isBlank(countryRegion.getName())) {
            values.put("name", countryRegion.getName());
        }

        if (!AppUtils.isBlank(countryRegion.getPrefix())) {
            values.put("prefix", countryRegion.getPrefix());
        }

        if (!AppUtils.isBlank(countryRegion.getRegions())) {
            values.put("regions", countryRegion.getRegions());
        }

        values.put("priority", countryRegion.getPriority());

        return values;
    }

    /**
     * Arguments are passed as iso code, prefix, name, priority; a null region yields null instead
     * of throwing.
     */
    public static CountryObject getCountryObject(CountryRegion region){
        if(region != null){
            return new CountryObject(
                    region.getIsoCode(),
                    region.getPrefix(),
                    region.getName(),
                    region.getPriority());
        }
        return null;
    }

    /* Getters */
    public String getIsoCode() {
        return iso_code;
    }
    public String getName() {
        return name;
    }
    public String getPrefix() {
        return prefix;
    }
    public int getPriority() {
        return priority;
    }
    public String getRegions() {
        return regions;
    }


    /* Setters */
    public void setIsoCode(String iso_code) {
        this.iso_code = iso_code;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }
    public void setPriority(int priority) {
        this.priority = priority;
    }
    public void setRegions(String regions) {
        this.regions = regions;
    }


    // Parcelable methods
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the private Parcel constructor. regions is written as its joined
        // string, and a null string reads back as null.
        dest.writeString(iso_code);
        dest.writeString(name);
        dest.writeString(prefix);
        dest.writeString(regions);
        dest.writeInt(priority);
    }

    public static final Parcelable.Creator<CountryRegion> CREATOR
            = new Parcelable.Creator<CountryRegion>() {
        public CountryRegion createFromParcel(Parcel in) {
            return new CountryRegion(in);
        }

        public CountryRegion[] newArray(int size) {
            return new CountryRegion[size];
        }
    };

    /**
     * Reads fields back in the same order writeToParcel wrote them.
     */
    private CountryRegion(Parcel in) {
        this.iso_code = in.readString();
        this.name = in.readString();
        this.prefix = in.readString();
        this.regions = in.readString();
        this.priority = in.readInt();
    }


    // Filterable interface methods
    @Override
    public State startsWithString(String string) {
        // Checks three cases in order and stops at the first match: the whole name, then each word
        // of the name, then the dialling prefix. Only the name is lowercased, so name matches
        // require the caller to pass lowercase text.
        State result = State.NOT_FOUND;
        String[] nameParts;
        int size;

        if (!AppUtils.isBlank(name)) {
            if (name.toLowerCase().startsWith(string)) {
                result = State.FOUND;
            } else {
                // Splitting only matters when the name has more than one word, since a single word
                // was already tested as the whole name. For name "South Africa" and text "af", the
                // full-name test fails, but the word "Africa" lowercased to "africa" starts with
                // "af", so the result is FOUND.
                nameParts = name.split(" ");
                if (nameParts.length > 1) {
                    size = nameParts.length;
                    for (int i = 0; i < size; i++) {
                        if (nameParts[i].toLowerCase().startsWith(string)) {
                            result = State.FOUND;
                            break;
                        }
                    }
                }
            }
        }
        // The prefix is tried only when no name test matched. The search text is first passed
        // through PhoneNumbers.stripInternationalPrefix and then compared with the start of
        // prefix.
        if (result == State.NOT_FOUND && !AppUtils.isBlank(prefix)) {
            string = PhoneNumbers.stripInternationalPrefix(string);
            if (prefix.startsWith(string)) {
                result = State.FOUND;
            }
        }

        return result;
    }
}
