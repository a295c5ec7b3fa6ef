/*
 * Picker data source that keeps the full option list plus a filtered copy. Items and count always
 * come from the filtered copy. setOptions resets that copy to every option, and setSearchCriteria
 * rebuilds it by case-insensitive substring match on name or value, then notifies observers.
 */
package com.zalvino.nobelapp.callbacks;

import com.zalvino.nobelapp.financial.pojos.PojoNameValue;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.pojos.views.settings.SearchPickerBaseModel;

import java.util.ArrayList;
import java.util.List;

public class FilterablePickerModel extends SearchPickerBaseModel {
    private String searchCriteria = "";
    private List<PojoNameValue> options = new ArrayList<>();
    private List<PojoNameValue> filteredOptions = new ArrayList<>();

    //region Overridden methods
    @Override
    public PojoNameValue getItem(final int position) {
        // Positions index the current filter result, not the full list, so they shift whenever the
        // criteria change.
        return filteredOptions.get(position);
    }

    @Override
    public int getCount() {
        return filteredOptions != null ? filteredOptions.size() : 0;
    }
    //endregion

    @Override
    public void setOptions(final List options, final boolean... asObservable) {
        this.options = options;
        // A separate list is required because setSearchCriteria clears filteredOptions in place;
        // sharing the list would empty options too. The current criteria are not reapplied here.
        filteredOptions = new ArrayList<>(options);

        if (asObservable.length > 0 && asObservable[0]) {
            notifyObservers();
        }
    }

    @Override
    public void setSearchCriteria(final String searchCriteria) {
        // A criteria equal to the stored one, ignoring case, skips both filtering and
        // notification; e.g. "ABC" after "abc".
        if (!this.searchCriteria.equalsIgnoreCase(searchCriteria)) {
            this.searchCriteria = searchCriteria;

            if (AppUtils.isBlank(searchCriteria)) {
                filteredOptions = new ArrayList<>(options);
            } else {
                filteredOptions.clear();
                // Stored lower-cased once so the loop compares lower case on both sides; e.g.
                // "Ban" matches a name "Urban" via "urban".
                this.searchCriteria = this.searchCriteria.toLowerCase();
                int count = options.size();
                PojoNameValue option;

                for (int i = 0; i < count; i++) {
                    option = options.get(i);

                    if (option.getName().toLowerCase().contains(this.searchCriteria)
                            || option.getValue().toLowerCase().contains(this.searchCriteria)) {
                        filteredOptions.add(option);
                    }
                }//for
            }//if

            notifyObservers();
        }
    }
}
