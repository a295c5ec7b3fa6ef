package com.zalvino.nobelapp.viewmodels2;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * The contact search typed in the main screen's toolbar. The contacts list that follows the query
 * (ContactsFragment, job J26) comes with the issue that brings in that job.
 */
public class ContactSearchViewModel extends ViewModel {

    private final MutableLiveData<String> query = new MutableLiveData<>();

    public void setQuery(String text) {
        if (text == null) {
            text = "";
        }
        if (!text.equals(query.getValue())) {
            query.setValue(text);
        }
    }

    public LiveData<String> getQuery() {
        return query;
    }
}
