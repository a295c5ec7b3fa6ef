/*
 * Backs a picker of linked accounts for auto-recharge, holding the list and the phone value given
 * when the picker is created.
 */
package com.zalvino.nobelapp.pojos.views.settings;

import com.zalvino.nobelapp.pojos.get_account.LinkedAccount;
import com.zalvino.nobelapp.pojos.interfaces.SimpleObservable;

import java.util.List;

public class AutorechargeAccountPickerModel extends SimpleObservable<AutorechargeAccountPickerModel> {
    private List<LinkedAccount> accountsList;
    private String currentValue;
    /**
     * The phone stays fixed for the model's lifetime because no setter changes it.
     */
    public AutorechargeAccountPickerModel(String phone){
        currentValue = phone;
    }

    public int getCount() {
        return accountsList != null ? accountsList.size() : 0;
    }

    public String getCurrentValue() {
        return currentValue;
    }

    public LinkedAccount getItem(int position) {
        // Returns null for a missing list or for a position at or past the size, rather than
        // throwing.
        if (accountsList != null && position < accountsList.size()) {
            return accountsList.get(position);
        } else {
            return null;
        }
    }

    public void setLinkedAccountsList(List<LinkedAccount> list, boolean... notify) {
        accountsList = list;
        if (notify.length > 0 && notify[0]) {
            notifyObservers();
        }
    }
}
