/*
 * Represents one node in a tree of configuration groups read from JSON, with an index for
 * ordering, a key, a title and nested child groups. Sorting uses compareTo on index, and the whole
 * subtree travels through a Parcel recursively.
 */
package com.zalvino.nobelapp.financial.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ConfigGroup implements Comparable<ConfigGroup>, Parcelable {

    @SerializedName("index")
    private int index;
    @SerializedName("key")
    private String key;
    @SerializedName("title")
    private String title;
    @SerializedName("children")
    private List<ConfigGroup> children;

    /**
     * Transient and not parceled, so it stays false after default Gson parsing or unparceling
     * until setParent is called.
     */
    private transient boolean isParent;

    public ConfigGroup() {
    }

    public List<ConfigGroup> getChildren() {
        return children;
    }

    public int getIndex() {
        return index;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    /**
     * False for both a null and an empty child list.
     */
    public boolean hasChildren () {
        return children != null && children.size() > 0;
    }

    public boolean isParent() {
        return isParent;
    }

    public void setChildren(List<ConfigGroup> children) {
        this.children = children;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setParent(boolean isParent) {
        this.isParent = isParent;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "ConfigGroup{" +
                "index=" + index +
                ", key='" + key + '\'' +
                ", title='" + title + '\'' +
                ", children=" + children +
                '}';
    }


    // Parcelable implementation

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.index);
        dest.writeString(this.key);
        dest.writeString(this.title);
        // Writes the children recursively through their own writeToParcel; a null list is written
        // as null and comes back null from createTypedArrayList.
        dest.writeTypedList(this.children);
    }

    protected ConfigGroup(Parcel in) {
        this.index = in.readInt();
        this.key = in.readString();
        this.title = in.readString();
        // Uses this class's CREATOR to rebuild each child.
        this.children = in.createTypedArrayList(ConfigGroup.CREATOR);
    }

    public static final Parcelable.Creator<ConfigGroup> CREATOR = new Parcelable.Creator<ConfigGroup>() {
        @Override
        public ConfigGroup createFromParcel(Parcel source) {
            return new ConfigGroup(source);
        }

        @Override
        public ConfigGroup[] newArray(int size) {
            return new ConfigGroup[size];
        }
    };
    @Override
    public int compareTo(ConfigGroup another) {
        // Orders by ascending index: index 2 against 5 gives -3, so the first sorts earlier.
        return this.index - another.getIndex();
    }

}
