/*
 * Turns a Transfer into display text for a payment summary: the amounts sent and received, the
 * fee, the total, the discount and the exchange rate, each formatted through app string resources.
 * The strings are built once in the constructor and afterwards only read or carried across a
 * Parcel.
 */
package com.zalvino.nobelapp.financial.pojos;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.R;

public class BottomCalculatorPojo implements Parcelable {

    /**
     * All fields are display strings and stay null when either account currency is missing.
     */
    private String feeSum;
    private String youSend;
    private String recipientGets;
    private String exchangeRate;
    private String totalSum;
    private String discountSum;

    /**
     * The transfer and both of its accounts must be non-null; only the two currencies are checked.
     */
    public BottomCalculatorPojo(Transfer transfer) {
        Currency payCurrency = transfer.getFromAccount().getCurrency();
        Currency receiveCurrency = transfer.getToAccount().getCurrency();
        if (receiveCurrency != null && payCurrency != null) {
            double send = transfer.getFromAmount();
            double fee = transfer.getFees();
            double discount = transfer.getDiscount();
            double totalSum = transfer.getTotalToPay();

            Resources resources = NobelAppApplication.getInstance().getResources();
            // The received amount uses the receiving currency code; every other amount, including
            // fee, total and discount, uses the paying currency.
            recipientGets = resources.getString(R.string.financial_fee_1, transfer.getToAmount(), receiveCurrency.getIso());
            youSend = resources.getString(R.string.financial_fee_1, send, payCurrency.getIso());
            feeSum = resources.getString(R.string.financial_fee_1, fee, payCurrency.getIso());
            // The rate string puts the pay currency code before the rate and the receive currency
            // code after it.
            exchangeRate = resources.getString(R.string.financial_exchange_rate_1,
                    payCurrency.getIso(),
                    transfer.getExchangeRate(),
                    receiveCurrency.getIso());
            this.totalSum = resources.getString(R.string.financial_fee_1, totalSum, payCurrency.getIso());
            // A discount shows only when positive and is passed negated, so a discount of 5 goes
            // to the format as -5.0; otherwise discountSum is null.
            discountSum = discount > 0 ? resources.getString(R.string.financial_fee_1, (-discount), payCurrency.getIso()) : null;
        }
    }

    /**
     * Reads in the same order writeToParcel writes; discountSum may come back null.
     */
    private BottomCalculatorPojo (Parcel parcel){
        feeSum = parcel.readString();
        youSend = parcel.readString();
        recipientGets = parcel.readString();
        exchangeRate = parcel.readString();
        totalSum = parcel.readString();
        discountSum = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(feeSum);
        dest.writeString(youSend);
        dest.writeString(recipientGets);
        dest.writeString(exchangeRate);
        dest.writeString(totalSum);
        dest.writeString(discountSum);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<BottomCalculatorPojo> CREATOR = new Parcelable.Creator<BottomCalculatorPojo>() {
        @Override
        public BottomCalculatorPojo createFromParcel(Parcel in) {
            return new BottomCalculatorPojo(in);
        }

        @Override
        public BottomCalculatorPojo[] newArray(int size) {
            return new BottomCalculatorPojo[size];
        }
    };
    public String getDiscountSum() {
        return discountSum;
    }

    public String getExchangeRate() {
        return exchangeRate;
    }

    public String getFeeSum() {
        return feeSum;
    }

    public String getRecipientGets() {
        return recipientGets;
    }

    public String getTotalSum() {
        return totalSum;
    }

    public String getYouSend() {
        return youSend;
    }

}
