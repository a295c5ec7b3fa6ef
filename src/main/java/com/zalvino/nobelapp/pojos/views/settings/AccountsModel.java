/*
 * Holds a list of linked accounts and a delete-mode flag for a list view, and notifies observers
 * when either changes. Reads tolerate a list that was never set and return zero or null. Removal
 * changes the stored list in place, so the list the caller handed in sees the same change.
 */
package com.zalvino.nobelapp.pojos.views.settings;

import com.zalvino.nobelapp.pojos.get_account.LinkedAccount;
import com.zalvino.nobelapp.pojos.interfaces.SimpleObservable;

import java.util.List;

public class AccountsModel extends SimpleObservable<AccountsModel> {
    private List<LinkedAccount> linkedAccountsList;

    private boolean isInDeleteMode;

    public int getCount() {
        if (linkedAccountsList != null) {
            return linkedAccountsList.size();
        } else {
            return 0;
        }
    }

    public LinkedAccount getItem(int position) {
        if (linkedAccountsList != null) {
            // Positions outside 0 to count minus one make the list throw
            // IndexOutOfBoundsException.
            return linkedAccountsList.get(position);
        } else {
            return null;
        }
    }

    public boolean isInDeleteMode() {
        return isInDeleteMode;
    }

    public void removeAccount(LinkedAccount linkedAccount) {
        if (linkedAccountsList != null && linkedAccount != null) {
            // Removal matches by equals and removes only the first match. Observers are notified
            // even when nothing matched.
            linkedAccountsList.remove(linkedAccount);
            notifyObservers();
        }
    }

    /**
     * The trailing flag is optional. Observers hear of the change only when the first value passed
     * is true, so a bare call updates without notifying.
     */
    public void setInDeleteMode(boolean isInDeleteMode, boolean... notify) {
        this.isInDeleteMode = isInDeleteMode;
        if (notify.length > 0 && notify[0]) {
            notifyObservers();
        }
    }

    public void setLinkedAccountsList(List<LinkedAccount> linkedAccountsList, boolean... notify) {
        this.linkedAccountsList = linkedAccountsList;
        if (notify.length > 0 && notify[0]) {
            notifyObservers();
        }
    }
}
