/*
 * Represents one news feed from the server, parsed by Gson through its SerializedName keys, with
 * the title and date of its latest item and a following flag. Two transient ints, uid and
 * categoryUid, are set locally and link the feed to a stored Category by that category's uid
 * rather than by the string categoryId. The class is Parcelable so that Category can carry its
 * providers through a Parcel, and Cloneable for copies. equals uses uid only.
 */
package com.zalvino.nobelapp.newsreader.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class NewsProvider implements Parcelable, Cloneable {

    /**
     * Transient local key; equals compares this field and nothing else.
     */
    private transient int uid;

    /**
     * Local link to the owning category's uid, set with setCategoryUid; Gson never fills it.
     */
    private transient int categoryUid;

    @SerializedName("newsfeedId")
    private String feedId;
    @SerializedName("categoryId")
    private String categoryId;
    @SerializedName("newsfeedName")
    private String feedName;
    @SerializedName("newsfeedDescription")
    private String feedDescription;
    /**
     * Read from the JSON key defaultImageUrl but exposed here as imageUrl.
     */
    @SerializedName("defaultImageUrl")
    private String imageUrl;
    @SerializedName("language")
    private String language;
    @SerializedName("languageFull")
    private String fullLanguage;

    @SerializedName("latestItemTitle")
    private String latestItemTitle;
    /**
     * Kept as the raw string from JSON; this class does no date parsing.
     */
    @SerializedName("latestItemPubDate")
    private String latestItemPubDate;

    /**
     * Stays false when the JSON omits the key.
     */
    @SerializedName("following")
    private boolean following;

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLatestItemPubDate(String latestItemPubDate) {
        this.latestItemPubDate = latestItemPubDate;
    }

    public void setLatestItemTitle(String latestItemTitle) {
        this.latestItemTitle = latestItemTitle;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public NewsProvider() {
    }

    /**
     * Makes a shallow copy through Object.clone, so a clone keeps the same uid and therefore
     * equals the original. Returns null if cloning fails.
     */
    @Override
    public NewsProvider clone() {
        try {
            return (NewsProvider) super.clone();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getCategoryId() {
        return categoryId;
    }

    public int getCategoryUid() {
        return categoryUid;
    }

    public String getFeedDescription() {
        return feedDescription;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof also accepts subclasses. Two providers that keep the default uid 0 compare
        // equal whatever their feeds.
        if (o instanceof NewsProvider) {
            NewsProvider newsProvider = (NewsProvider) o;
            return uid == newsProvider.getUid();
        }
        return false;
    }

    public String getFeedId() {
        return feedId;
    }

    public String getFeedName() {
        return feedName;
    }

    public String getFullLanguage() {
        return fullLanguage;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLanguage() {
        return language;
    }

    public String getLatestItemPubDate() {
        return latestItemPubDate;
    }

    public String getLatestItemTitle() {
        return latestItemTitle;
    }

    public int getUid() {
        return uid;
    }

    public boolean isFollowing() {
        return following;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryUid(int categoryUid) {
        this.categoryUid = categoryUid;
    }

    public void setFeedDescription(String feedDescription) {
        this.feedDescription = feedDescription;
    }

    @Override
    public String toString() {
        return "NewsProvider{" +
                "uid=" + uid +
                ", categoryUid=" + categoryUid +
                ", feedId='" + feedId + '\'' +
                ", categoryId='" + categoryId + '\'' +
                ", feedName='" + feedName + '\'' +
                ", feedDescription='" + feedDescription + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", language='" + language + '\'' +
                ", fullLanguage='" + fullLanguage + '\'' +
                ", latestItemTitle='" + latestItemTitle + '\'' +
                ", latestItemPubDate='" + latestItemPubDate + '\'' +
                ", following=" + following +
                '}';
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public void setFeedName(String feedName) {
        this.feedName = feedName;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public void setFullLanguage(String fullLanguage) {
        this.fullLanguage = fullLanguage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Both ints go first, then nine strings, then the flag. The Parcel constructor reads in
        // this same order, so a new field must be added at the same spot on both sides.
        dest.writeInt(this.uid);
        dest.writeInt(this.categoryUid);
        dest.writeString(this.feedId);
        dest.writeString(this.categoryId);
        dest.writeString(this.feedName);
        dest.writeString(this.feedDescription);
        dest.writeString(this.imageUrl);
        dest.writeString(this.language);
        dest.writeString(this.fullLanguage);
        dest.writeString(this.latestItemTitle);
        dest.writeString(this.latestItemPubDate);
        dest.writeByte(this.following ? (byte) 1 : (byte) 0);
    }

    protected NewsProvider(Parcel in) {
        this.uid = in.readInt();
        this.categoryUid = in.readInt();
        this.feedId = in.readString();
        this.categoryId = in.readString();
        this.feedName = in.readString();
        this.feedDescription = in.readString();
        this.imageUrl = in.readString();
        this.language = in.readString();
        this.fullLanguage = in.readString();
        this.latestItemTitle = in.readString();
        this.latestItemPubDate = in.readString();
        // A nonzero byte means following, matching the 1 or 0 written above.
        this.following = in.readByte() != 0;
    }

    /**
     * Factory that Android requires to rebuild providers, and arrays of them, from a Parcel.
     */
    public static final Parcelable.Creator<NewsProvider> CREATOR = new Parcelable.Creator<NewsProvider>() {
        @Override
        public NewsProvider createFromParcel(Parcel source) {
            return new NewsProvider(source);
        }

        @Override
        public NewsProvider[] newArray(int size) {
            return new NewsProvider[size];
        }
    };
}
