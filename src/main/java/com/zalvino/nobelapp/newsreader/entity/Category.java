/*
 * Holds one news category as Gson reads it from JSON, where each SerializedName key maps onto a
 * field, plus a local uid that Gson skips because it is transient. A category carries its list of
 * NewsProvider feeds and can be passed between Android components as a Parcelable. writeToParcel
 * and the Parcel constructor must list the fields in the same order. Equality depends on id and
 * name only.
 */
package com.zalvino.nobelapp.newsreader.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Category implements Parcelable {

    /**
     * Local key, transient so Gson neither reads nor writes it; it is set through setUid and still
     * travels through the Parcel.
     */
    private transient int uid;

    @SerializedName("categoryId")
    private String id;
    @SerializedName("categoryName")
    private String name;
    @SerializedName("categoryDescription")
    private String description;
    @SerializedName("followingOnly")
    private boolean followingOnly;
    /**
     * Filled from the JSON array under newsfeeds; stays null when Gson finds no such key.
     */
    @SerializedName("newsfeeds")
    private List<NewsProvider> newsProviders;

    public Category() {
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<NewsProvider> getNewsProviders() {
        return newsProviders;
    }

    public int getUid() {
        return uid;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Requires an exact class match, so an instance of a subclass never equals a Category.
        if (obj == null || Category.class != obj.getClass()) {
            return false;
        }
        Category category = (Category) obj;

        // A null id never matches, so two distinct categories without ids are unequal even when
        // every other field is the same.
        boolean idEquals = id != null && id.equals(category.id);
        // Names match when both are null or both are equal, e.g. ids "a" and "a" with names null
        // and null compare equal.
        boolean nameEquals = name == null && category.name == null || name != null && name.equals(category.name);
        return idEquals && nameEquals;
    }

    /**
     * True only when the id equals this fixed category id; a null id gives false because equals is
     * called on the literal.
     */
    public boolean isAllNewsCategory() {
        return "3d22b95e-96f4-11e7-abc4-cec278b6b50a".equals(getId());
    }

    public boolean isFollowingOnly() {
        return followingOnly;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFollowingOnly(boolean followingOnly) {
        this.followingOnly = followingOnly;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        return "Category{" +
                "uid=" + uid +
                ", id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", followingOnly=" + followingOnly +
                ", newsProviders=" + newsProviders +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.uid);
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.description);
        // The flag is written as one byte, 1 or 0, and read back as true for any nonzero byte.
        dest.writeByte(this.followingOnly ? (byte) 1 : (byte) 0);
        dest.writeList(this.newsProviders);
    }

    /**
     * Reads in exactly the order writeToParcel writes: uid, id, name, description, flag,
     * providers. Reordering either side shifts every later field.
     */
    protected Category(Parcel in) {
        this.uid = in.readInt();
        this.id = in.readString();
        this.name = in.readString();
        this.description = in.readString();
        this.followingOnly = in.readByte() != 0;
        // readList fills an existing list, so one is created first; the class loader lets the
        // NewsProvider entries be rebuilt.
        this.newsProviders = new ArrayList<NewsProvider>();
        in.readList(this.newsProviders, NewsProvider.class.getClassLoader());
    }

    /**
     * Factory that Android requires to rebuild Category objects, and arrays of them, from a
     * Parcel.
     */
    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel source) {
            return new Category(source);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

}
