/*
 * Groups the bank accounts and cards as two lists that travel together in one parcel. Banks are
 * written first and read first, each list through its element type's CREATOR. New objects start
 * with empty lists, but the setters and the Parcel constructor can leave a list null, which is why
 * the emptiness checks test for null before size.
 */
package com.zalvino.nobelapp.financial.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The user's saved payment methods: bank accounts and credit cards.
 */
public class PaymentInfo implements Parcelable {

    private ArrayList<Bank> bankAccounts = new ArrayList<>();
    private ArrayList<Card> creditCards = new ArrayList<>();

    public PaymentInfo() {
    }

    public ArrayList<Bank> getBankAccounts() {
        return bankAccounts;
    }

    public ArrayList<Card> getCreditCards() {
        return creditCards;
    }

    /**
     * Treats a null list the same as an empty one; the getter itself may still return null.
     */
    public boolean isBankListEmpty() {
        return bankAccounts == null || bankAccounts.isEmpty();
    }

    public boolean isCardListEmpty() {
        return creditCards == null || creditCards.isEmpty();
    }

    public void setBankAccounts(ArrayList<Bank> bankAccounts) {
        this.bankAccounts = bankAccounts;
    }

    public void setCreditCards(ArrayList<Card> creditCards) {
        this.creditCards = creditCards;
    }

    // Parcelable implementation

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(bankAccounts);
        dest.writeTypedList(creditCards);
    }

    protected PaymentInfo(Parcel in) {
        // createTypedArrayList returns null when a null list was written, so a null list stays
        // null across a round trip.
        bankAccounts = in.createTypedArrayList(Bank.CREATOR);
        creditCards = in.createTypedArrayList(Card.CREATOR);
    }

    public static final Creator<PaymentInfo> CREATOR = new Creator<PaymentInfo>() {
        @Override
        public PaymentInfo createFromParcel(Parcel in) {
            return new PaymentInfo(in);
        }

        @Override
        public PaymentInfo[] newArray(int size) {
            return new PaymentInfo[size];
        }
    };
}
