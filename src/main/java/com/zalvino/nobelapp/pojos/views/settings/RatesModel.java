package com.zalvino.nobelapp.pojos.views.settings;

import android.os.Bundle;

import com.zalvino.nobelapp.pojos.CountryObject;
import com.zalvino.nobelapp.pojos.interfaces.SimpleObservable;

/**
 * Represents the data used by the rates view.
 */
public class RatesModel extends SimpleObservable<RatesModel> {
    public static final int REPLACED_FRAGMENT = 1;
    /**
     * Contains the currently selected country, or null if there isn't one.
     */
    private CountryObject selectedCountryObject = null;
    /**
     * Contains the informative text to display to the user in the TopBar.
     */
    private String topBarTitle;

    //----------------------------------------------------------------------------------------------

    /**
     * Creates a new instance of RatesModel object.
     *
     * @param args the arguments holding the selected country, may be null.
     */
    public RatesModel(Bundle args) {
        // The title starts empty rather than null, so the first comparison in setTopBarTitle has a
        // non-null receiver.
        topBarTitle = "";
        if (args != null) {
            // The country is read only when the key is present. Otherwise it stays null until
            // setCountryObject is called.
            if (args.containsKey("KEY_COUNTRY")) {
                selectedCountryObject = args.getParcelable("KEY_COUNTRY");
            } // if
        } // if
    } // RatesModel

    /**
     * Gets the currently selected country.
     *
     * @return a country object with the data of the current country.
     */
    public CountryObject getCountryObject() {
        return selectedCountryObject;
    } // getCountryObject

    /**
     * Gets the currently set top bar title.
     *
     * @return the title string.
     */
    public String getTopBarTitle() {
        return topBarTitle;
    } // getTopBarTitle

    /**
     * Sets the country for this view.
     *
     * @param countryObject the country to paint.
     */
    public void setCountryObject(CountryObject countryObject) {
        // Changing the country never notifies observers. Only a title change does.
        selectedCountryObject = countryObject;
    } // setCountryObject

    /**
     * Sets the title text for the top bar, with the specified string.
     *
     * @param title the title string.
     */
    public void setTopBarTitle(String title) {
        // The comparison ignores case, so changing "Rates" to "RATES" neither stores the new text
        // nor notifies. A real change notifies with REPLACED_FRAGMENT.
        if (!topBarTitle.equalsIgnoreCase(title)) {
            topBarTitle = title;
            notifyObservers(REPLACED_FRAGMENT);
        } // if
    } // setTopBarTitle

} // class RatesModel
