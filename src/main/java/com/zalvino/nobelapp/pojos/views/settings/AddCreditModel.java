/*
 * Keeps the data an add-credit screen shows: a list of product templates, the app-credit product
 * and the active calling product. setDataList swaps all three at once, while
 * setActiveCallingProduct changes only the active one. Both notify observers only when passed a
 * leading true flag.
 */
package com.zalvino.nobelapp.pojos.views.settings;

import com.zalvino.nobelapp.pojos.get_account.GenericProduct;
import com.zalvino.nobelapp.pojos.get_account.NobelProduct;
import com.zalvino.nobelapp.pojos.interfaces.SimpleObservable;

import java.util.List;

public class AddCreditModel extends SimpleObservable<AddCreditModel> {
    private NobelProduct activeCallingProduct;
    private NobelProduct nobelAppCreditNobelProduct;
    private List<GenericProduct> templateList;

    public NobelProduct getActiveCallingProduct() {
        return activeCallingProduct;
    }

    public int getCount() {
        if (templateList != null) {
            return templateList.size();
        } else {
            return 0;
        }
    }

    public GenericProduct getItem(int position) {
        if (templateList != null) {
            return templateList.get(position);
        } else {
            return null;
        }
    }

    public NobelProduct getNobelAppCreditProduct() {
        return nobelAppCreditNobelProduct;
    }

    public void setActiveCallingProduct(
            NobelProduct nobelProduct, boolean... notify) {
        // Leaves the template list and the credit product untouched, so a list already on screen
        // keeps its items.
        this.activeCallingProduct = nobelProduct;
        if (notify.length > 0 && notify[0]) {
            notifyObservers();
        }
    }

    /**
     * Argument order matters here: the credit product comes second and the active calling product
     * third. Both are NobelProduct, so passing them swapped compiles without complaint.
     */
    public void setDataList(
            List<GenericProduct> bundleList,
            NobelProduct nobelAppCreditNobelProduct,
            NobelProduct nobelProduct,
            boolean... notify
    ) {
        this.nobelAppCreditNobelProduct = nobelAppCreditNobelProduct;
        templateList = bundleList;
        activeCallingProduct = nobelProduct;
        if (notify.length > 0 && notify[0]) {
            notifyObservers();
        }
    }
}
