/*
 * Holds one bundle record and converts it between three forms: Gson JSON through the
 * @SerializedName fields, SQLite rows through createContentValues and createFromCursor, and
 * Android Parcels through writeToParcel and the private Parcel constructor that CREATOR calls. The
 * numeric fields use -1 to mean unset. The no-argument constructor sets them to -1, and
 * createContentValues checks for it, so an unset value becomes a missing column. The status field
 * is compared against STATUS constant names, such as "ACTIVE". The two convert methods translate
 * between those names and the numeric codes that STATUS.getAsString returns. The Parcel write
 * order and read order must stay identical, field for field.
 */
package com.zalvino.nobelapp.pojos.get_account;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.zalvino.nobelapp.util.AppUtils;

public class NobelBundle extends GenericProduct implements Parcelable {

    @SerializedName("country")                             private String country;
    /**
     * Set to -1 by the no-argument constructor; createContentValues omits the column while it
     * stays -1.
     */
    @SerializedName("expiration_date")                     private long expirationDate;
    @SerializedName("status")                              private String status;
    @SerializedName("remaining_minutes")                   private int remainingMinutes;
    @SerializedName("type")                                private String type;
    @SerializedName("name")                                private String name;
    private String bundleKey;
    @SerializedName("activation_date")                     private long activationDate;
    @SerializedName("end_date")                            private long endDate;
    /**
     * Starts at 1 in both public constructors. It is carried through the Parcel but is neither
     * written to ContentValues nor read from a cursor.
     */
    public int instanceCount;

    /**
     * Matches the enum constant name without regard to case and returns that constant's numeric
     * code as a string; for example "Expired" gives "4". A null or unrecognised name gives null.
     */
    public static String convertStatusFromNameToVal(String name) {
        if(name == null)
            return null;
        else if(STATUS.ACTIVE.name().equalsIgnoreCase(name))
            return STATUS.ACTIVE.getAsString();
        else if(STATUS.AVAILABLE.name().equalsIgnoreCase(name))
            return STATUS.AVAILABLE.getAsString();
        else if(STATUS.USED.name().equalsIgnoreCase(name))
            return STATUS.USED.getAsString();
        else if(STATUS.EXPIRED.name().equalsIgnoreCase(name))
            return STATUS.EXPIRED.getAsString();
        else if(STATUS.REFUNDED.name().equalsIgnoreCase(name))
            return STATUS.REFUNDED.getAsString();
        return null;
    }

    /**
     * Reverse of convertStatusFromNameToVal: it matches the decimal code string and returns the
     * constant name, so "3" gives "USED". A null or unknown code gives null.
     */
    public static String convertStatusFromValToName(String val) {
        if(val == null)
            return null;
        else if(STATUS.ACTIVE.getAsString().equalsIgnoreCase(val))
            return STATUS.ACTIVE.name();
        else if(STATUS.AVAILABLE.getAsString().equalsIgnoreCase(val))
            return STATUS.AVAILABLE.name();
        else if(STATUS.USED.getAsString().equalsIgnoreCase(val))
            return STATUS.USED.name();
        else if(STATUS.EXPIRED.getAsString().equalsIgnoreCase(val))
            return STATUS.EXPIRED.name();
        else if(STATUS.REFUNDED.getAsString().equalsIgnoreCase(val))
            return STATUS.REFUNDED.name();
        return null;
    }

    /**
     * used to create a <code>ContentValues</code> object for database insertion
     * @param account - account to convert to content values
     * @return - content values
     */
    public static ContentValues createContentValues(NobelBundle account) {
        // Each column is added only when it is set: blank strings and -1 numbers are left out, so
        // those columns are absent from the insert or update. Because -1 means unset, a real value
        // of -1 cannot be stored. The account argument is dereferenced at once, so it must not be
        // null.
        ContentValues cv = new ContentValues();
        if(!AppUtils.isBlank(account.getCountry()))
            cv.put("country", account.getCountry());
        if(account.getExpirationDate() != -1)
            cv.put("expiration_date", account.getExpirationDate());
        if(account.getEndDate() != -1)
            cv.put("end_date", account.getEndDate());
        if(account.getActivationDate() != -1)
            cv.put("activation_date", account.getActivationDate());
        if(account.getRemainingMinutes() != -1)
            cv.put("remaining_minutes", account.getRemainingMinutes());
        if(!AppUtils.isBlank(account.getTypeAsString()))
            cv.put("type", account.getTypeAsString());
        if(!AppUtils.isBlank(account.getName()))
            cv.put("name", account.getName());
        // Written exactly as held, with no conversion to a numeric code.
        String status = account.getStatus();
        if(!AppUtils.isBlank(status))
            cv.put("status", status);
        if(!AppUtils.isBlank(account.getBundleKey()))
            cv.put("bundle_key", account.getBundleKey());
        return cv;
    }

    /**
     * create a <code>NobelBundle</code> instance from a db cursor
     * @param cursor to iterate through
     * @return new <code>NobelBundle</code> instance
     */
    public static NobelBundle createFromCursor(Cursor cursor) {
        // Reads only the row the cursor currently points at and never moves it, so the caller must
        // position it first. A null cursor gives null.
        if(cursor != null) {
            NobelBundle obj = new NobelBundle();
            final int idx_country = cursor.getColumnIndex("country");
            // getColumnIndex returns -1 for a column the query did not select. Each such field is
            // skipped and keeps its constructor default of null or -1.
            if(idx_country >= 0)
                obj.setCountry(cursor.getString(idx_country));
            final int idx_expiration_date = cursor.getColumnIndex("expiration_date");
            if(idx_expiration_date >= 0)
                obj.setExpirationDate(cursor.getLong(idx_expiration_date));
            final int idx_status = cursor.getColumnIndex("status");
            // The column is read as a numeric code and turned into the enum name. For example "2"
            // becomes "AVAILABLE", and an unrecognised code leaves status null.
            if(idx_status >= 0)
                obj.setStatusFromVal(cursor.getString(idx_status));
            final int idx_remaining_minutes = cursor.getColumnIndex("remaining_minutes");
            if(idx_remaining_minutes >= 0)
                obj.setRemainingMinutes(cursor.getInt(idx_remaining_minutes));
            final int idx_type = cursor.getColumnIndex("type");
            if(idx_type >= 0)
                obj.setType(cursor.getString(idx_type));
            final int idx_name = cursor.getColumnIndex("name");
            if(idx_name >= 0)
                obj.setName(cursor.getString(idx_name));
            final int idx_bundle_key = cursor.getColumnIndex("bundle_key");
            if(idx_bundle_key >= 0)
                obj.setBundleKey(cursor.getString(idx_bundle_key));
            final int idx_end_date = cursor.getColumnIndex("end_date");
            if(idx_end_date >= 0)
                obj.setEndDate(cursor.getLong(idx_end_date));
            final int idx_activation_date = cursor.getColumnIndex("activation_date");
            if(idx_activation_date >= 0)
                obj.setActivationDate(cursor.getLong(idx_activation_date));
            return obj;
        }
        return null;
    }

    private String getActivationDateAsString() {
        return String.valueOf(activationDate);
    }

    private String getEndDateAsString() {
        return String.valueOf(endDate);
    }

    private String getExpirationDateAsString() {
        return String.valueOf(expirationDate);
    }

    private String getRemainingMinutesAsString() {
        return String.valueOf(remainingMinutes);
    }

    public long getActivationDate() {
        return activationDate;
    }

    public String getBundleKey() {
        return bundleKey;
    }

    public String getCountry() {
        return country;
    }

    public long getEndDate() {
        return endDate;
    }

    public long getExpirationDate() {
        return expirationDate;
    }

    public String getName() {
        return name;
    }

    public int getRemainingMinutes() {
        return remainingMinutes;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Compares status against each constant name without regard to case. Null or any other text
     * gives null, so callers must handle a null result.
     */
    public STATUS getStatusAsEnum() {
        if(STATUS.USED.name().equalsIgnoreCase(status))
            return STATUS.USED;
        else if(STATUS.ACTIVE.name().equalsIgnoreCase(status))
            return STATUS.ACTIVE;
        else if(STATUS.EXPIRED.name().equalsIgnoreCase(status))
            return STATUS.EXPIRED;
        else if(STATUS.AVAILABLE.name().equalsIgnoreCase(status))
            return STATUS.AVAILABLE;
        else if(STATUS.REFUNDED.name().equalsIgnoreCase(status))
            return STATUS.REFUNDED;
        return null;
    }

    /**
     * Same matching as getStatusAsEnum, but it returns the constant's code. For example "used"
     * gives 3, and an unmatched or null status gives -1.
     */
    public int getStatusAsInt() {
        if(STATUS.USED.name().equalsIgnoreCase(status))
            return STATUS.USED.getAsInt();
        else if(STATUS.ACTIVE.name().equalsIgnoreCase(status))
            return STATUS.ACTIVE.getAsInt();
        else if(STATUS.EXPIRED.name().equalsIgnoreCase(status))
            return STATUS.EXPIRED.getAsInt();
        else if(STATUS.AVAILABLE.name().equalsIgnoreCase(status))
            return STATUS.AVAILABLE.getAsInt();
        else if(STATUS.REFUNDED.name().equalsIgnoreCase(status))
            return STATUS.REFUNDED.getAsInt();
        return -1;
    }

    /**
     * The type is compared against each constant's short code without regard to case, so "e" gives
     * ELEPHANT. Anything else, including null, falls through to NOBEL_APP_CREDIT, because
     * equalsIgnoreCase returns false for null.
     */
    public TYPE getTypeAsEnum() {
        if(TYPE.MUSTANG.get().equalsIgnoreCase(type))
            return TYPE.MUSTANG;
        else if(TYPE.ELEPHANT.get().equalsIgnoreCase(type))
            return TYPE.ELEPHANT;
        else if(TYPE.FREE.get().equalsIgnoreCase(type))
            return TYPE.FREE;
        return TYPE.NOBEL_APP_CREDIT;
    }

    public String getTypeAsString() {
        return type;
    }

    public void setActivationDate(long activationDate) {
        this.activationDate = activationDate;
    }

    public void setBundleKey(String bundleKey) {
        this.bundleKey = bundleKey;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public void setExpirationDate(long expirationDate) {
        this.expirationDate = expirationDate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRemainingMinutes(int remainingMinutes) {
        this.remainingMinutes = remainingMinutes;
    }

    /**
     * Stores the string as given. getStatusAsEnum and getStatusAsInt only recognise the enum name
     * form.
     */
    public void setStatus(String val) {
        this.status = val;
    }

    /**
     * Stores the numeric code, not the name; for example "active" is stored as "1".
     */
    public void setStatusFromName(String s) {
        this.status = NobelBundle.convertStatusFromNameToVal(s);
    }

    /**
     * Stores the enum name for a numeric code; for example "5" is stored as "REFUNDED".
     * createFromCursor uses this method.
     */
    public void setStatusFromVal(String s) {
        this.status = NobelBundle.convertStatusFromValToName(s);
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The write order must match the Parcel constructor exactly. Note that endDate is written
     * before activationDate, which is the reverse of their declaration order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(country);
        dest.writeLong(expirationDate);
        dest.writeString(status);
        dest.writeInt(remainingMinutes);
        dest.writeString(type);
        dest.writeString(name);
        dest.writeString(bundleKey);
        dest.writeLong(endDate);
        dest.writeLong(activationDate);
        dest.writeInt(instanceCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each constant carries a code from 1 to 5. getAsString gives that code in decimal, which the
     * convert methods match on.
     */
    public enum STATUS {
        ACTIVE(1),
        AVAILABLE(2),
        USED(3),
        EXPIRED(4),
        REFUNDED(5);

        private int val;

        STATUS(int val) {
            this.val = val;
        }

        public int getAsInt() {
            return val;
        }

        public String getAsString() {
            return String.valueOf(val);
        }
    }

    /**
     * Each constant holds the short code that getTypeAsEnum matches against. NOBEL_APP_CREDIT is
     * also the fallback for any type that does not match.
     */
    public enum TYPE {
        MUSTANG("M"),
        ELEPHANT("E"),
        FREE("F"),
        NOBEL_APP_CREDIT("NOBEL_APP_CREDIT");

        private String name;
        TYPE(String s) {
            name = s;
        }
        public String get() {
            return name;
        }
    }

    /**
     * Status is stored as passed, with no name-to-code conversion. instanceCount is set to 1, as
     * in the no-argument constructor.
     */
    public NobelBundle(String country, long expirationDate, String status, int remainingMinutes, String type, String name, String bundleKey, long activationDate, long endDate) {
        this.country = country;
        this.expirationDate = expirationDate;
        this.status = status;
        this.remainingMinutes = remainingMinutes;
        this.type = type;
        this.name = name;
        this.bundleKey = bundleKey;
        this.activationDate = activationDate;
        this.endDate = endDate;
        this.instanceCount = 1;
    }

    /**
     * The -1 values mark the numeric fields as unset for createContentValues.
     */
    public NobelBundle() {
        country = null;
        expirationDate = -1;
        status = null;
        remainingMinutes = -1;
        type = null;
        name = null;
        bundleKey = null;
        activationDate = -1;
        endDate = -1;
        instanceCount = 1;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; any change in either method
     * must be mirrored in the other.
     */
    private NobelBundle(Parcel in) {
        country = in.readString();
        expirationDate = in.readLong();
        status = in.readString();
        remainingMinutes = in.readInt();
        type = in.readString();
        name = in.readString();
        bundleKey = in.readString();
        endDate = in.readLong();
        activationDate = in.readLong();
        instanceCount = in.readInt();
    }

    /**
     * Parcelable requires this field; Android uses it to rebuild instances and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<NobelBundle> CREATOR = new Parcelable.Creator<NobelBundle>() {
        @Override
        public NobelBundle createFromParcel(Parcel in) {
            return new NobelBundle(in);
        }

        @Override
        public NobelBundle[] newArray(int size) {
            return new NobelBundle[size];
        }
    };
}
