/*
 * Keeps the search text and a flat list of headers and contacts built from the repository's
 * contacts. setQuery stores a changed query and calls reloadContacts, which starts one thread per
 * request. A generation counter lets only the latest request publish, and buildLock stops two
 * builds from running at once. buildList filters contacts by the lowercased query, records each
 * contact's favourite numbers, and puts favourites under one header and the rest under section
 * headers. Observers of the loading state then read the result through getContacts, getCount and
 * getContact.
 */
package com.zalvino.nobelapp.viewmodels2;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.interfaces.ContactListItem;
import com.zalvino.nobelapp.managers.ContactsRepository;
import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.pojos.Contact;
import com.zalvino.nobelapp.pojos.ContactListHeader;
import com.zalvino.nobelapp.pojos.interfaces.FilterableUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The contact search typed in the main screen's toolbar, and the contacts list that follows it
 * (ContactsFragment): favorites first, then the contacts by initial, each section under a header.
 * The list is rebuilt in the background when the query or the contacts change; the loading
 * state then fires.
 */
public class ContactSearchViewModel extends ViewModel {

    private final MutableLiveData<String> query = new MutableLiveData<>();
    private final MutableLiveData<Boolean> loadingState = new MutableLiveData<>();
    /**
     * This field is volatile so the main thread sees the list a build thread swaps in. Builds
     * replace it whole rather than editing it.
     */
    private volatile List<ContactListItem> contacts = new ArrayList<>();
    private final Object buildLock = new Object();
    private final AtomicInteger generation = new AtomicInteger();

    public void setQuery(String text) {
        if (text == null) {
            text = "";
        }
        // A repeat of the current query triggers no rebuild. Null counts as "", and the LiveData
        // starts with no value, so the first call always stores its text and rebuilds.
        if (!text.equals(query.getValue())) {
            query.setValue(text);
            reloadContacts();
        }
    }

    public LiveData<String> getQuery() {
        return query;
    }

    /**
     * Fires (true) each time the list was rebuilt.
     */
    public LiveData<Boolean> getLoadingState() {
        return loadingState;
    }

    public List<ContactListItem> getContacts() {
        return contacts;
    }

    public int getCount() {
        return contacts.size();
    }

    public ContactListItem getContact(int position) {
        return contacts.get(position);
    }

    /**
     * Rebuilds the list from the loaded contacts and the current query.
     */
    public void reloadContacts() {
        final String text = query.getValue();
        // Each request takes a new generation number. A build whose number is no longer the latest
        // drops out both before and after building. If "a" and then "ab" are typed quickly, only
        // the list for "ab" is published.
        final int gen = generation.incrementAndGet();
        new Thread(() -> {
            synchronized (buildLock) {
                if (gen != generation.get()) {
                    return;
                }
                List<ContactListItem> list = buildList(text);
                if (gen != generation.get()) {
                    return;
                }
                contacts = list;
            }
            // The value is posted outside the lock. LiveData.postValue may merge several quick
            // rebuilds into one notification.
            loadingState.postValue(Boolean.TRUE);
        }).start();
    }

    private static boolean matches(Contact contact, String lowerCase) {
        if (lowerCase.isEmpty()) {
            return true;
        }
        // A query starting with "+" is passed as a number and flagged as international. One made
        // only of digits, spaces, brackets and dashes, such as "(06) 12", is passed as a number
        // without that flag. Any other text goes in with a null number.
        String number = lowerCase.startsWith("+") ? lowerCase : null;
        if (number == null && lowerCase.matches("[0-9 ()-]+")) {
            number = lowerCase;
        }
        return contact.startsWithString(lowerCase, number, true, number != null && number.startsWith("+"))
                != FilterableUser.FoundStringIn.NOT_FOUND;
    }

    private static List<ContactListItem> buildList(String text) {
        String lowerCase = text != null ? text.trim().toLowerCase(Locale.getDefault()) : "";
        ContactsRepository repository = NobelAppManager.getInstance().getAccountManager();
        TreeMap<String, Contact> byName = repository.getContacts();
        List<ContactListItem> result = new ArrayList<>();
        if (byName == null) {
            return result;
        }

        List<Contact> favorites = new ArrayList<>();
        List<Contact> others = new ArrayList<>();
        for (Contact contact : byName.values()) {
            if (!matches(contact, lowerCase)) {
                continue;
            }
            // a favourite contact's row shows (and calls) its favourite number
            List<String> favoritePhones = new ArrayList<>();
            for (String phone : contact.getPhones()) {
                if (repository.isFavoriteNumber(phone)) {
                    favoritePhones.add(phone);
                }
            }
            // This runs for every matching contact, so a contact with no favourite numbers now
            // gets an empty array instead of keeping older values.
            contact.setFavoritePhones(favoritePhones.toArray(new String[0]));
            if (contact.isFavorite()) {
                favorites.add(contact);
            } else {
                others.add(contact);
            }
        }

        if (!favorites.isEmpty()) {
            result.add(new ContactListHeader(NobelAppApplication.getInstance().getString(R.string.contacts_favorites)));
            result.addAll(favorites);
        }
        // Non-favourites keep the TreeMap's key order. A header is added whenever getHeaderTitle
        // returns a title different from the previous one. Because section starts as null, the
        // first contact always gets a header.
        String section = null;
        for (Contact contact : others) {
            String title = contact.getHeaderTitle(section);
            if (!title.equals(section)) {
                section = title;
                result.add(new ContactListHeader(title));
            }
            result.add(contact);
        }
        return result;
    }
}
