/*
 * Holds the linked accounts listed on the free-credit screen, and notifies observers on
 * replacement when asked.
 */
package com.zalvino.nobelapp.pojos.views.settings;

import com.zalvino.nobelapp.pojos.get_account.LinkedAccount;
import com.zalvino.nobelapp.pojos.interfaces.SimpleObservable;

import java.util.List;

public class FreeCreditModel extends SimpleObservable<FreeCreditModel> {
    private List<LinkedAccount> accountsList;

    public int getCount() {
        return accountsList != null ? accountsList.size() : 0;
    }

    public LinkedAccount getItem(int position) {
        // Unlike getCount, this does not guard against an unset list, so call it only for
        // positions below getCount.
        return accountsList.get(position);
    }

    public void setLinkedAccountsList(List<LinkedAccount> linkedAccountList, boolean... notify) {
        accountsList = linkedAccountList;
        if (notify.length > 0 && notify[0]) {
            notifyObservers();
        }
    }
}
