/*
 * Holds a sender or receiver account, made up of a numeric id and a Currency. It maps to JSON
 * through Gson and passes between screens through Parcel; writeToParcel and the Parcel constructor
 * handle id first, then currency, and must keep that order.
 */
package com.zalvino.nobelapp.financial.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TransferAccount implements Parcelable {

    @SerializedName("id")
    private int id;
    @SerializedName("currency")
    private Currency currency;

    public TransferAccount() {
    }

    public Currency getCurrency() {
        return currency;
    }

    public int getId() {
        return id;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "TransferAccount{" +
                "id=" + id +
                ", currency=" + currency +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeParcelable(this.currency, flags);
    }

    /**
     * Currency is read with its own class loader so its Creator can be found.
     */
    protected TransferAccount(Parcel in) {
        this.id = in.readInt();
        this.currency = in.readParcelable(Currency.class.getClassLoader());
    }

    public static final Parcelable.Creator<TransferAccount> CREATOR = new Parcelable.Creator<TransferAccount>() {
        public TransferAccount createFromParcel(Parcel source) {
            return new TransferAccount(source);
        }

        public TransferAccount[] newArray(int size) {
            return new TransferAccount[size];
        }
    };
}
