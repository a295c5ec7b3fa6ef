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

    // The rows of the contacts list (views.adapters.ContactsRecyclerAdapter), rebuilt when the query or
    // the contacts change: favourites first, then the other contacts that match the query under a header per initial.
    private java.util.List<com.zalvino.nobelapp.interfaces.ContactListItem> contactRows;
    private String contactRowsQuery;
    private long contactRowsStamp = -1;

    public java.util.List<com.zalvino.nobelapp.interfaces.ContactListItem> getContacts() {
        com.zalvino.nobelapp.managers.ContactsRepository repository =
                com.zalvino.nobelapp.managers.NobelAppManager.getInstance().getAccountManager();
        String text = query.getValue() == null ? "" : query.getValue().trim().toLowerCase(java.util.Locale.getDefault());
        long stamp = repository.getLastUpdateMillis();
        if (contactRows == null || stamp != contactRowsStamp || !text.equals(contactRowsQuery)) {
            java.util.List<com.zalvino.nobelapp.interfaces.ContactListItem> favourites = new java.util.ArrayList<>();
            java.util.List<com.zalvino.nobelapp.interfaces.ContactListItem> rows = new java.util.ArrayList<>();
            java.util.Map<String, com.zalvino.nobelapp.pojos.Contact> contacts = repository.getContacts();
            String header = null;
            if (contacts != null) {
                for (com.zalvino.nobelapp.pojos.Contact contact : contacts.values()) {
                    if (!text.isEmpty() && contact.startsWithString(text, text, true, text.startsWith("+"))
                            == com.zalvino.nobelapp.pojos.interfaces.FilterableUser.FoundStringIn.NOT_FOUND) {
                        continue;
                    }
                    if (contact.isFavorite()) {
                        favourites.add(contact);
                        continue;
                    }
                    String title = contact.getHeaderTitle(header);
                    if (!title.equals(header)) {
                        rows.add(new com.zalvino.nobelapp.pojos.ContactListHeader(title));
                        header = title;
                    }
                    rows.add(contact);
                }
            }
            favourites.addAll(rows);
            contactRows = favourites;
            contactRowsQuery = text;
            contactRowsStamp = stamp;
        }
        return contactRows;
    }

    public int getCount() {
        return getContacts().size();
    }

    public com.zalvino.nobelapp.interfaces.ContactListItem getContact(int position) {
        return getContacts().get(position);
    }
}
