/*
 * Observable holder for an account index and name. Only refresh and a flagged setIndex notify
 * observers, with codes 1021 and 1025; setName stores silently.
 */
package com.zalvino.nobelapp.callbacks;

import com.zalvino.nobelapp.pojos.interfaces.SimpleObservable;

public class AccountDetailsModel
        extends SimpleObservable<AccountDetailsModel> {
    private int index;
    private String name;

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public void refresh() {
        notifyObservers(1021);
    }

    /**
     * Observers see code 1025 only when the first flag is passed as true; setIndex(3) or
     * setIndex(3, false) just stores the index.
     */
    public void setIndex(final int index, final boolean... notify) {
        this.index = index;

        if (notify.length > 0 && notify[0]) {
            notifyObservers(1025);
        }
    }

    public void setName(final String name) {
        this.name = name;
    }
}
