/*
 * Describes one cash pickup location with its id, name, active flag and entity type, read from
 * JSON by Gson and passed as a Parcelable. The parcel layout is int id, string name, a byte for
 * active, then string entityType. The Parcel constructor must read these four in the same order.
 */
package com.zalvino.nobelapp.financial.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A cash pickup location (cash dispenser) where the receiver collects the money.
 */
public class PickupLocation implements Parcelable {

    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("active")
    private boolean active;
    @SerializedName("entityType")
    private String entityType;

    /**
     * Fields stay at their defaults (id 0, active false, strings null) for keys missing from the
     * JSON.
     */
    public PickupLocation() {
        // Used for GSON
    }

    public String getEntityType() {
        return entityType;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isActive() {
        return active;
    }

    @Override
    public String toString() {
        return "id: " + id + " | name: " + name + " | active: " + active + " | entityType: " + entityType;
    }

    // Parcelable implementation

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        // active is stored as one byte, 1 or 0. Reading treats any non-zero byte as true, so 1
        // comes back as true.
        dest.writeByte((byte) (active ? 1 : 0));
        dest.writeString(entityType);
    }

    protected PickupLocation(Parcel in) {
        id = in.readInt();
        name = in.readString();
        active = in.readByte() != 0;
        entityType = in.readString();
    }

    public static final Creator<PickupLocation> CREATOR = new Creator<PickupLocation>() {
        @Override
        public PickupLocation createFromParcel(Parcel in) {
            return new PickupLocation(in);
        }

        @Override
        public PickupLocation[] newArray(int size) {
            return new PickupLocation[size];
        }
    };
}
