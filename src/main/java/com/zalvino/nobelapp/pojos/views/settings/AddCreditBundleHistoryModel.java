/*
 * Carries a list of bundles, a title and a logo resource id for one history screen, and setData
 * replaces all three together. Observers are told only when setData gets a leading true flag.
 * Reads return zero or null until a list is set.
 */
package com.zalvino.nobelapp.pojos.views.settings;

import com.zalvino.nobelapp.pojos.get_account.NobelBundle;
import com.zalvino.nobelapp.pojos.interfaces.SimpleObservable;

import java.util.List;

public class AddCreditBundleHistoryModel extends SimpleObservable<AddCreditModel> {
    private List<NobelBundle> bundleList;
    private int logoResId;
    private String title;

    public int getCount() {
        if (bundleList == null) {
            return 0;
        } else {
            return bundleList.size();
        }
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in getCount and
     * getItem.
     */
    public List<NobelBundle> getData() {
        return bundleList;
    }

    public NobelBundle getItem(int position) {
        if (bundleList == null) {
            return null;
        }
        return bundleList.get(position);
    }

    public int getLogoResId() {
        return logoResId;
    }

    public String getTitle() {
        return title;
    }

    public void setData(List<NobelBundle> bundleList, String title, int resId, boolean... notify) {
        this.bundleList = bundleList;
        logoResId = resId;
        this.title = title;
        if (notify.length > 0 && notify[0]) {
            notifyObservers();
        }
    }
}
