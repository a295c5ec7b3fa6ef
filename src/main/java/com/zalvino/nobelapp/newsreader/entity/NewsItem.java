/*
 * Holds one news article as Gson parses it from JSON, with its feed, category, link, image and
 * publication time. uid and the read flag are transient, so they never come from or go to JSON and
 * are set locally through their setters.
 */
package com.zalvino.nobelapp.newsreader.entity;

import com.google.gson.annotations.SerializedName;

public class NewsItem {

    @SerializedName("id")
    private String id;
    @SerializedName("imageUrl")
    private String imageUrl;
    @SerializedName("description")
    private String description;
    @SerializedName("newsfeedName")
    private String newsfeedName;
    @SerializedName("newsfeedId")
    private String newsfeedId;
    @SerializedName("newsfeedCategoryId")
    private String newsfeedCategoryId;
    @SerializedName("link")
    private String link;
    /**
     * Parsed into a long, so the JSON value must be numeric.
     */
    @SerializedName("pubDate")
    private long pubDate;
    @SerializedName("title")
    private String title;

    private transient int uid;
    /**
     * Starts false for every item Gson creates and changes only through setRead.
     */
    private transient boolean read;

    public String getDescription() {
        return description;
    }

    public String getNewsfeedCategoryId() {
        return newsfeedCategoryId;
    }

    public String getNewsfeedId() {
        return newsfeedId;
    }

    public String getNewsfeedName() {
        return newsfeedName;
    }

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLink() {
        return link;
    }

    public long getPubDate() {
        return pubDate;
    }

    /**
     * Replaces every space with a hyphen, e.g. "World News" becomes "World-News", and leaves other
     * characters as they are. newsfeedName must not be null here.
     */
    public String getNewsfeedNameSlug() {
        return newsfeedName.replace(" ", "-");
    }

    public String getTitle() {
        return title;
    }

    public int getUid() {
        return uid;
    }

    public boolean isRead() {
        return read;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setNewsfeedCategoryId(String newsfeedCategoryId) {
        this.newsfeedCategoryId = newsfeedCategoryId;
    }

    public void setNewsfeedId(String newsfeedId) {
        this.newsfeedId = newsfeedId;
    }

    public void setNewsfeedName(String newsfeedName) {
        this.newsfeedName = newsfeedName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setPubDate(long pubDate) {
        this.pubDate = pubDate;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
