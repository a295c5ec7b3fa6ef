package com.zalvino.nobelapp.pojos.views.settings;

import com.zalvino.nobelapp.pojos.interfaces.SimpleObservable;

import java.util.List;

/**
 * Base model for the data of a search picker.
 */
public abstract class SearchPickerBaseModel extends SimpleObservable<SearchPickerBaseModel> {

    /**
     * Gets the count of elements in the options list.
     *
     * @return the count of elements in this list.
     */
    public abstract int getCount();

    /**
     * Gets the item from the list, indicating the position.
     *
     * @param position the zero based position of this element in the list.
     * @return the element at this position.
     */
    public abstract Object getItem(int position);

    /**
     * Sets the country list to display. Does nothing unless overridden.
     *
     * @param countryList  the country list value.
     * @param shouldNotify optional: true, if this model should be notified of its new state. Default=false.
     */
    public void setCountryList(int countryList, boolean... shouldNotify) {
    } // setCountryList

    /**
     * Sets the List with new elements to display in the list. Does nothing unless overridden.
     *
     * @param optionStrings is a new List of options
     * @param shouldNotify  optional: true, if this model should be notified of its new state. Default=false.
     */
    public void setOptions(List optionStrings, boolean... shouldNotify) {
    } // setOptions

    /**
     * Sets the search criteria of this picker.
     *
     * @param criteria the text to search for.
     */
    public abstract void setSearchCriteria(String criteria);
} // class SearchPickerBaseModel
