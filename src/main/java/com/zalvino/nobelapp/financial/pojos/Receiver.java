/*
 * Models a transfer recipient in three forms: JSON fields mapped by Gson, a database row built by
 * createContentValues and read back by createFromCursor, and a Parcelable. Both database methods
 * must use the same column names, and the country, a nested object, is stored in its column as a
 * Gson JSON string. Display helpers build the name, address and phone from the raw fields through
 * a join that skips blank parts, and compareTo orders receivers by that formatted name.
 */
package com.zalvino.nobelapp.financial.pojos;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.zalvino.nobelapp.flow.base.AppTypeProvider;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.util.PhoneNumbers;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A money transfer recipient, as sent by the server ("receiverList") and kept in the receivers table.
 */
public class Receiver implements Parcelable, Comparable<Receiver>, AppTypeProvider {

    @SerializedName("id")
    private int id;
    @SerializedName("firstName")
    private String firstName;
    @SerializedName("middleName")
    private String middleName;
    @SerializedName("lastName")
    private String lastName;
    @SerializedName("phone")
    private String phone;
    @SerializedName("status")
    private String status;
    @SerializedName("state")
    private String state;
    @SerializedName("type")
    private String type;
    @SerializedName("address")
    private String address;
    @SerializedName("city")
    private String city;
    @SerializedName("zip")
    private String zip;
    @SerializedName("email")
    private String email;
    @SerializedName("createdDate")
    private String createdDate;
    @SerializedName("country")
    private Country country;

    public Receiver() {
        // Used for GSON
    }

    /**
     * Converts this receiver into the values of a row of the receivers table.
     */
    public ContentValues createContentValues() {
        ContentValues values = new ContentValues();
        // The id goes into column cID, the same column createFromCursor reads it from.
        values.put("cID", id);
        values.put("firstName", firstName);
        values.put("middleName", middleName);
        values.put("lastName", lastName);
        values.put("phone", phone);
        values.put("status", status);
        values.put("state", state);
        values.put("type", type);
        values.put("address", address);
        values.put("city", city);
        values.put("zip", zip);
        values.put("email", email);
        values.put("createdDate", createdDate);
        // Gson writes a null country as the text null, which createFromCursor parses back to a
        // null country.
        values.put("country", new Gson().toJson(country));
        return values;
    }

    /**
     * Creates a receiver from the row the cursor is on; the country column holds the country as json.
     */
    public static Receiver createFromCursor(Cursor cursor, Gson gson) {
        // The cursor must already sit on the row to read; this method does not move it.
        if (cursor == null) {
            return null;
        }
        Receiver receiver = new Receiver();
        // Each column is looked up by name. A missing column leaves its field null, or id at 0.
        int index = cursor.getColumnIndex("cID");
        if (index >= 0) {
            receiver.id = cursor.getInt(index);
        }
        receiver.firstName = getString(cursor, "firstName");
        receiver.middleName = getString(cursor, "middleName");
        receiver.lastName = getString(cursor, "lastName");
        receiver.phone = getString(cursor, "phone");
        receiver.status = getString(cursor, "status");
        receiver.state = getString(cursor, "state");
        receiver.type = getString(cursor, "type");
        receiver.address = getString(cursor, "address");
        receiver.city = getString(cursor, "city");
        receiver.zip = getString(cursor, "zip");
        receiver.email = getString(cursor, "email");
        receiver.createdDate = getString(cursor, "createdDate");
        String countryJson = getString(cursor, "country");
        if (!AppUtils.isBlank(countryJson)) {
            try {
                // A Gson instance passed in is reused, and a new one is made only without it.
                // Unparsable JSON is caught and printed, and the receiver is returned without a
                // country.
                receiver.country = (gson != null ? gson : new Gson()).fromJson(countryJson, Country.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return receiver;
    }

    private static String getString(Cursor cursor, String column) {
        // getColumnIndex gives -1 for an absent column, and the method then returns null instead
        // of reading.
        int index = cursor.getColumnIndex(column);
        return index >= 0 ? cursor.getString(index) : null;
    }

    // a blank-free join of the given parts
    private static String join(String separator, String... parts) {
        // Kept parts are trimmed before joining. TextUtils.join of an empty list gives an empty
        // string, so the result is never null.
        ArrayList<String> list = new ArrayList<>();
        for (String part : parts) {
            if (!AppUtils.isBlank(part)) {
                list.add(part.trim());
            }
        }
        return TextUtils.join(separator, list);
    }

    @Override
    public int getAppType() {
        return -6;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public Country getCountry() {
        return country;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    /**
     * Street, city, state and zip, comma separated (blank parts left out).
     */
    public String getFormattedAddress() {
        // State and zip are joined by a space first, and that pair becomes one comma-separated
        // part. For example, address 1 Main St, city Oakland, state CA and zip 94105 give 1 Main
        // St, Oakland, CA 94105.
        return join(", ", address, city, join(" ", state, zip));
    }

    public String getFormattedName() {
        return join(" ", firstName, middleName, lastName);
    }

    /**
     * The phone number in international format ("+" added when missing), or null without a number.
     */
    public String getFormattedPhone() {
        if (AppUtils.isBlank(phone)) {
            return null;
        }
        // Surrounding spaces are removed before the plus check, so 15551234567 becomes
        // +15551234567 before PhoneNumbers formats it.
        String number = phone.trim();
        if (!number.startsWith("+")) {
            number = "+" + number;
        }
        return PhoneNumbers.formatPhoneNumber(number);
    }

    public int getId() {
        return id;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getPhone() {
        return phone;
    }

    public String getState() {
        return state;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public String getZip() {
        return zip;
    }

    // Receivers are listed by name
    @Override
    public int compareTo(Receiver other) {
        // Names are lowercased in the default locale, so anna lee sorts before Bob. Equal names
        // compare as 0 even when the ids differ.
        String lhs = getFormattedName().toLowerCase(Locale.getDefault());
        String rhs = other.getFormattedName().toLowerCase(Locale.getDefault());
        return lhs.compareTo(rhs);
    }

    @Override
    public String toString() {
        // The country appears by name only, and as null when there is none.
        return "id: " + id + " | name: " + getFormattedName() + " | phone: " + phone + " | email: " + email +
                " | country: " + (country != null ? country.getName() : null);
    }

    // Parcelable implementation

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here is the order the Parcel constructor reads in. A new field has to be
        // added at the same place in both.
        dest.writeInt(id);
        dest.writeString(firstName);
        dest.writeString(middleName);
        dest.writeString(lastName);
        dest.writeString(phone);
        dest.writeString(status);
        dest.writeString(state);
        dest.writeString(type);
        dest.writeString(address);
        dest.writeString(city);
        dest.writeString(zip);
        dest.writeString(email);
        dest.writeString(createdDate);
        // writeParcelable also records the class and accepts a null country, which readParcelable
        // then returns as null.
        dest.writeParcelable(country, flags);
    }

    protected Receiver(Parcel in) {
        id = in.readInt();
        firstName = in.readString();
        middleName = in.readString();
        lastName = in.readString();
        phone = in.readString();
        status = in.readString();
        state = in.readString();
        type = in.readString();
        address = in.readString();
        city = in.readString();
        zip = in.readString();
        email = in.readString();
        createdDate = in.readString();
        // Country's class loader lets the parcel locate the Country class when it is read.
        country = in.readParcelable(Country.class.getClassLoader());
    }

    public static final Creator<Receiver> CREATOR = new Creator<Receiver>() {
        @Override
        public Receiver createFromParcel(Parcel in) {
            return new Receiver(in);
        }

        @Override
        public Receiver[] newArray(int size) {
            return new Receiver[size];
        }
    };
}
