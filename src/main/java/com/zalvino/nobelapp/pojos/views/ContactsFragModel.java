/*
 * Holds a sorted contact map plus an array of its keys for position-based lookup, and a search
 * text; the two setters notify with code -1 when their optional flag is true.
 */
package com.zalvino.nobelapp.pojos.views;

import com.zalvino.nobelapp.pojos.Contact;
import com.zalvino.nobelapp.pojos.interfaces.SimpleObservable;

import java.util.TreeMap;

public class ContactsFragModel extends SimpleObservable<ContactsFragModel> {

    private TreeMap<String, Contact> contactList;
    private String[] arrContactListKeys;
    private String searchCriteria;

    public ContactsFragModel() {
        contactList = null;
    }

    TreeMap<String, Contact> getContactList() {
        return contactList;
    }

    /**
     * Zero before any list has been set.
     */
    public int getCount() { return contactList == null ? 0 : contactList.size(); }

    public Contact getItem(int position) {
        // Returns null before any list is set or past the end; e.g. with 3 keys, position 3 gives
        // null.
        if (arrContactListKeys == null || position >= arrContactListKeys.length) { return null; }
        String key = arrContactListKeys[position];
        return contactList.get(key);
    }

    public String getSearchCriteria() {
        return searchCriteria;
    }

    public void setContactList(TreeMap<String, Contact> contactList, boolean... notify) {
        // A null map is ignored and the previous list stays.
        if (contactList == null) return;
        this.contactList = contactList;
        // Keys are copied in the TreeMap's sorted order, so position 0 maps to the smallest key;
        // this array is rebuilt only here.
        arrContactListKeys = this.contactList.keySet().toArray(new String[0]);
        if (notify.length > 0 && notify[0]) { notifyObservers(); }
    }

    public void setSearchCriteria(String searchCriteria, boolean... notify) {
        this.searchCriteria = searchCriteria;
        if (notify.length > 0 && notify[0]) { notifyObservers(); }
    }
}
