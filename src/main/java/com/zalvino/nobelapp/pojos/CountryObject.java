package com.zalvino.nobelapp.pojos;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.zalvino.nobelapp.pojos.get_regions.CountryRegion;

/**
 * A country of the countries list (iso code, name, dialling prefix, priority): a
 * {@link CountryRegion} without sub-regions, which has all its fields, json names, parcel
 * layout and search.
 */
public class CountryObject extends CountryRegion {

    public CountryObject() {
        super();
    }

    public CountryObject(String isoCode, String prefix, String name, int priority) {
        // The super constructor takes name before prefix, the opposite order from this one. The
        // (String) cast selects the overload whose fourth argument is null.
        super(isoCode, name, prefix, (String) null, priority);
    }

    public static CountryObject createFromCursor(Cursor cursor) {
        return from(CountryRegion.createFromCursor(cursor));
    }

    /**
     * A null region, such as from an empty cursor row, gives null.
     */
    private static CountryObject from(CountryRegion region) {
        return region == null ? null
                : new CountryObject(region.getIsoCode(), region.getPrefix(), region.getName(), region.getPriority());
    }

    public static final Parcelable.Creator<CountryObject> CREATOR = new Parcelable.Creator<CountryObject>() {
        public CountryObject createFromParcel(Parcel in) {
            // Read with the CountryRegion parcel layout, then copied, so only iso code, prefix,
            // name and priority survive.
            return from(CountryRegion.CREATOR.createFromParcel(in));
        }

        public CountryObject[] newArray(int size) {
            return new CountryObject[size];
        }
    };
}
