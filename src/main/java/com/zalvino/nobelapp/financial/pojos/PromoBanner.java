/*
 * Holds a promotional banner's image URL, title and message, filled by Gson from the JSON keys in
 * @SerializedName or through the setters. It is sent between Android components as a Parcelable,
 * and CREATOR rebuilds it through the Parcel constructor.
 */
package com.zalvino.nobelapp.financial.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PromoBanner implements Parcelable{

    @SerializedName("imageUrl")
    private String imageUrl;

    @SerializedName("promoMessage")
    private String promoMessage;

    @SerializedName("promoTitle")
    private String promoTitle;

    /**
     * The empty constructor lets Gson create the object before it assigns fields from JSON.
     */
    public PromoBanner() { }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPromoMessage() {
        return promoMessage;
    }

    public String getPromoTitle() {
        return promoTitle;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setPromoMessage(String promoMessage) {
        this.promoMessage = promoMessage;
    }

    public void setPromoTitle(String promoTitle) {
        this.promoTitle = promoTitle;
    }

    public static final Creator<PromoBanner> CREATOR = new Creator<PromoBanner>() {
        @Override
        public PromoBanner createFromParcel(Parcel source) {
            return new PromoBanner(source);
        }

        @Override
        public PromoBanner[] newArray(int size) {
            return new PromoBanner[size];
        }
    };

    /**
     * Reads in the order writeToParcel writes: image URL, title, then message. This is not the
     * field declaration order, and reading in any other order would swap title and message.
     */
    protected PromoBanner(Parcel in) {
        this.imageUrl = in.readString();
        this.promoTitle = in.readString();
        this.promoMessage = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.imageUrl);
        dest.writeString(this.promoTitle);
        dest.writeString(this.promoMessage);
    }
}
