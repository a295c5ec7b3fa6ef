/*
 * Holds network availability, a phone number, a region and two products; only network availability
 * gets an explicit start value, false.
 */
package com.zalvino.nobelapp.pojos.views;

import com.zalvino.nobelapp.pojos.get_account.NobelProduct;
import com.zalvino.nobelapp.pojos.get_regions.Region;
import com.zalvino.nobelapp.pojos.interfaces.SimpleObservable;

public class DialpadModel extends SimpleObservable<DialpadModel> {
    private boolean isNetworkAvailable;
    private String phoneNo;
    private Region region;
    private NobelProduct nobelAppCreditProduct;
    private NobelProduct activeCallingProduct;

    public DialpadModel() {
        isNetworkAvailable = false;
    }
}
