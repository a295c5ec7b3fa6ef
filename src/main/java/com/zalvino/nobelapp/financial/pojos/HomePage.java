/*
 * Holds the transfer calculator data that Gson reads from the home page response and carries it
 * between components as a Parcelable. The "transaction" and "limits" keys are joined lazily into
 * one TransactionWithLimits, and every transfer accessor goes through it, so after a non-null
 * setTransaction the raw transfer and limits fields are no longer read. Setting a selected country
 * or currency also copies it onto the current transfer when there is one. getRegion picks the
 * sending region whose partition matches, ignoring case.
 */
package com.zalvino.nobelapp.financial.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The money transfer calculator's state, as sent by the home page request: the current transaction with its
 * limits, the countries and currencies one can send from and to, the selected ones (which the transaction is then
 * priced for), and the region list.
 */
public class HomePage implements Parcelable {

    // the transaction and its limits come as two top level keys; getTransactionWithLimits() pairs them
    @SerializedName("transaction")
    private Transfer transfer;
    @SerializedName("limits")
    private Limits limits;
    /**
     * This field is transient, so Gson neither reads nor writes it; it is built on first access
     * from transfer and limits.
     */
    private transient TransactionWithLimits transactionWithLimits;

    @SerializedName("partition")
    private String partition;
    @SerializedName("fromCountryList")
    private ArrayList<Country> fromCountryList;
    @SerializedName("toCountryList")
    private ArrayList<Country> toCountryList;
    @SerializedName("fromCurrencyList")
    private ArrayList<Currency> fromCurrencyList;
    @SerializedName("toCurrencyList")
    private ArrayList<Currency> toCurrencyList;
    @SerializedName("fromRegionList")
    private ArrayList<Region> fromRegionList;
    @SerializedName("selectedFromCountry")
    private Country selectedFromCountry;
    @SerializedName("selectedToCountry")
    private Country selectedToCountry;
    @SerializedName("selectedFromCurrency")
    private Currency selectedFromCurrency;
    @SerializedName("selectedToCurrency")
    private Currency selectedToCurrency;

    public HomePage() {
        // Used for GSON
    }

    /**
     * The wrapper is built once from the parsed transfer and limits, even when both are null, and
     * then reused, so changes made through the returned object persist here.
     */
    public TransactionWithLimits getTransactionWithLimits() {
        if (transactionWithLimits == null) {
            transactionWithLimits = new TransactionWithLimits(transfer, limits);
        }
        return transactionWithLimits;
    }

    /**
     * Replaces the wrapper without touching the transfer and limits fields; passing null makes the
     * next access rebuild the wrapper from those fields.
     */
    public void setTransaction(TransactionWithLimits transaction) {
        this.transactionWithLimits = transaction;
    }

    /**
     * Reads through the wrapper, so the result reflects setTransaction and setTransfer rather than
     * the parsed field.
     */
    public Transfer getTransfer() {
        return getTransactionWithLimits().getTransfer();
    }

    /**
     * Stores the transfer on the wrapper only; the transfer field keeps its parsed value.
     */
    public void setTransfer(Transfer transfer) {
        getTransactionWithLimits().setTransfer(transfer);
    }

    /**
     * Which amount the user typed ("fromAmount" or "toAmount"), as kept on the transfer.
     */
    public String getWsDirection() {
        // With no transfer, the direction defaults to "fromAmount".
        Transfer current = getTransfer();
        return current != null ? current.getWsDirection() : "fromAmount";
    }

    public String getPartition() {
        return partition;
    }

    public void setPartition(String partition) {
        this.partition = partition;
    }

    /**
     * The region of the sending side whose partition is the selected one.
     */
    public Region getRegion() {
        // Returns null when the region list or partition is unset, or when no region's partition
        // matches the selected one.
        if (fromRegionList == null || partition == null) {
            return null;
        }
        for (Region region : fromRegionList) {
            if (partition.equalsIgnoreCase(region.getPartition())) {
                return region;
            }
        }
        return null;
    }

    public ArrayList<Region> getFromRegionList() {
        return fromRegionList;
    }

    public ArrayList<Country> getFromCountryList() {
        return fromCountryList;
    }

    public void setFromCountryList(ArrayList<Country> fromCountryList) {
        this.fromCountryList = fromCountryList;
    }

    public int getFromCountryListSize() {
        // Counts 0 for a list that was never set.
        return fromCountryList != null ? fromCountryList.size() : 0;
    }

    public ArrayList<Country> getToCountryList() {
        return toCountryList;
    }

    public void setToCountryList(ArrayList<Country> toCountryList) {
        this.toCountryList = toCountryList;
    }

    public int getToCountryListSize() {
        return toCountryList != null ? toCountryList.size() : 0;
    }

    public ArrayList<Currency> getFromCurrencyList() {
        return fromCurrencyList;
    }

    public void setFromCurrencyList(ArrayList<Currency> fromCurrencyList) {
        this.fromCurrencyList = fromCurrencyList;
    }

    public ArrayList<Currency> getToCurrencyList() {
        return toCurrencyList;
    }

    public void setToCurrencyList(ArrayList<Currency> toCurrencyList) {
        this.toCurrencyList = toCurrencyList;
    }

    public Country getSelectedFromCountry() {
        return selectedFromCountry;
    }

    public void setSelectedFromCountry(Country selectedFromCountry) {
        this.selectedFromCountry = selectedFromCountry;
        // A null country clears the selection but leaves the transfer's country as it was; with no
        // transfer, only the selection is stored.
        if (selectedFromCountry != null && getTransfer() != null) {
            getTransfer().setFromCountry(selectedFromCountry);
        }
    }

    public Country getSelectedToCountry() {
        return selectedToCountry;
    }

    public void setSelectedToCountry(Country selectedToCountry) {
        this.selectedToCountry = selectedToCountry;
        if (selectedToCountry != null && getTransfer() != null) {
            getTransfer().setToCountry(selectedToCountry);
        }
    }

    public Currency getSelectedFromCurrency() {
        return selectedFromCurrency;
    }

    public void setSelectedFromCurrency(Currency selectedFromCurrency) {
        this.selectedFromCurrency = selectedFromCurrency;
        // The currency is set on the transfer's sending account; the matching setter below does
        // the same for the receiving account.
        if (selectedFromCurrency != null && getTransfer() != null) {
            getTransfer().getFromAccount().setCurrency(selectedFromCurrency);
        }
    }

    public Currency getSelectedToCurrency() {
        return selectedToCurrency;
    }

    public void setSelectedToCurrency(Currency selectedToCurrency) {
        this.selectedToCurrency = selectedToCurrency;
        if (selectedToCurrency != null && getTransfer() != null) {
            getTransfer().getToAccount().setCurrency(selectedToCurrency);
        }
    }

    // Parcelable implementation

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The wrapper is written in place of the separate transfer and limits, and every write
        // here must keep the order of the reads in the Parcel constructor.
        dest.writeParcelable(getTransactionWithLimits(), flags);
        dest.writeString(partition);
        dest.writeTypedList(fromCountryList);
        dest.writeTypedList(toCountryList);
        dest.writeTypedList(fromCurrencyList);
        dest.writeTypedList(toCurrencyList);
        dest.writeTypedList(fromRegionList);
        dest.writeParcelable(selectedFromCountry, flags);
        dest.writeParcelable(selectedToCountry, flags);
        dest.writeParcelable(selectedFromCurrency, flags);
        dest.writeParcelable(selectedToCurrency, flags);
    }

    protected HomePage(Parcel in) {
        transactionWithLimits = in.readParcelable(TransactionWithLimits.class.getClassLoader());
        // The transfer and limits fields are refilled from the restored wrapper, so a later
        // setTransaction(null) rebuilds the same data; a null wrapper leaves them null.
        if (transactionWithLimits != null) {
            transfer = transactionWithLimits.getTransfer();
            limits = transactionWithLimits.getLimits();
        }
        partition = in.readString();
        // A list written as null comes back as null, not as an empty list.
        fromCountryList = in.createTypedArrayList(Country.CREATOR);
        toCountryList = in.createTypedArrayList(Country.CREATOR);
        fromCurrencyList = in.createTypedArrayList(Currency.CREATOR);
        toCurrencyList = in.createTypedArrayList(Currency.CREATOR);
        fromRegionList = in.createTypedArrayList(Region.CREATOR);
        selectedFromCountry = in.readParcelable(Country.class.getClassLoader());
        selectedToCountry = in.readParcelable(Country.class.getClassLoader());
        selectedFromCurrency = in.readParcelable(Currency.class.getClassLoader());
        selectedToCurrency = in.readParcelable(Currency.class.getClassLoader());
    }

    public static final Creator<HomePage> CREATOR = new Creator<HomePage>() {
        @Override
        public HomePage createFromParcel(Parcel in) {
            return new HomePage(in);
        }

        @Override
        public HomePage[] newArray(int size) {
            return new HomePage[size];
        }
    };
}
