/*
 * Pairs a Transfer with its Limits, built by Gson from a JSON object with keys "transaction" and
 * "limits" or built by the constructors. It travels between Android components as a Parcelable,
 * writing each nested object with writeParcelable and reading each back in the same order with
 * that type's class loader. clone makes a shallow copy of it.
 */
package com.zalvino.nobelapp.financial.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TransactionWithLimits implements Parcelable, Cloneable {

    @SerializedName("transaction")
    private Transfer transfer;

    @SerializedName("limits")
    private Limits limits;

    public Limits getLimits() {
        return limits;
    }

    public Transfer getTransfer() {
        return transfer;
    }

    /**
     * Returns false when there is no transfer instead of throwing, and otherwise defers to the
     * transfer.
     */
    public boolean hasBillingProfile() {
        return transfer != null ? transfer.hasBillingProfile() : false;
    }

    public void setLimits(Limits limits) {
        this.limits = limits;
    }

    public void setTransfer(Transfer transfer) {
        this.transfer = transfer;
    }

    @Override
    public String toString() {
        return "limits: " + (limits != null ? limits.toString() : null) + "\n" +
                "transfer: " + (transfer != null ? transfer.toString() : null);
    }


    public static final Parcelable.Creator<TransactionWithLimits> CREATOR =
            new Creator<TransactionWithLimits>() {


                @Override
                public TransactionWithLimits createFromParcel(Parcel in) {
                    return new TransactionWithLimits(in);
                }

                @Override
                public TransactionWithLimits[] newArray(int size) {
                    return new TransactionWithLimits[size];
                }
            };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // writeParcelable records each object's class name before its content, so readParcelable
        // needs a class loader. A null field is written as a null marker and reads back as null.
        parcel.writeParcelable(transfer, flags);
        parcel.writeParcelable(limits, flags);
    }

    public TransactionWithLimits(Transfer transfer, Limits limits) {
        this.transfer = transfer;
        this.limits = limits;
    }

    @Override
    public TransactionWithLimits clone() {
        TransactionWithLimits transactionWithLimits = null;
        try {
            // Object.clone copies only the field references, so the copy shares the same Transfer
            // and Limits instances. Because the class implements Cloneable, the catch path does
            // not run.
            transactionWithLimits = (TransactionWithLimits) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return transactionWithLimits;
    }

    public TransactionWithLimits() {

        this.transfer = null;

        this.limits = null;
    }

    private TransactionWithLimits(Parcel in) {

        this.transfer = in.readParcelable(Transfer.class.getClassLoader());

        this.limits = in.readParcelable(Limits.class.getClassLoader());
    }
}
