/*
 * Supplies a picker of whole-number sums together with the credit currency symbol and the
 * currently chosen value, all set at once by setData.
 */
package com.zalvino.nobelapp.pojos.views.settings;

import com.zalvino.nobelapp.pojos.interfaces.SimpleObservable;

public class AutorechargeSumPickerModel extends SimpleObservable<AddCreditModel> {
    private int currentValue;
    private String nobelAppCreditCurrencySymbol;
    private int[] array;

    public int getCount() {
        return array == null ? 0 : array.length;
    }

    public int getCurrentValue() {
        return currentValue;
    }

    /**
     * Returns -1 when no array is set or the position is at or past its length.
     */
    public int getItem(int position) {
        if (array != null && position < array.length) {
            return array[position];
        } else {
            return -1;
        }
    }

    public String getNobelAppCreditCurrencySymbol() {
        return nobelAppCreditCurrencySymbol;
    }

    public void setData(int[] data, String currencySymbol, int current, boolean... notify) {
        array = data;
        nobelAppCreditCurrencySymbol = currencySymbol;
        // Nothing checks that current is one of the values in the array.
        currentValue = current;
        if (notify.length > 0 && notify[0]) {
            notifyObservers();
        }
    }
}
