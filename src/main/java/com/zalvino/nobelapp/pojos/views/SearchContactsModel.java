/*
 * Filters the contact map of a ContactsFragModel by a search string and exposes the matches by
 * position. setSearchCriteria builds a new TreeMap ordered by NormalizedStringComparator and keeps
 * each contact whose startsWithString reports a match. It then copies the keys into an array so
 * getItem can reach the map by index. The constructor runs one pass with an empty string, so the
 * getters work before any search.
 */
package com.zalvino.nobelapp.pojos.views;

import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.util.PhoneNumbers;
import com.zalvino.nobelapp.utils.comparators.NormalizedStringComparator;
import com.zalvino.nobelapp.pojos.Contact;
import com.zalvino.nobelapp.pojos.interfaces.FilterableUser;
import com.zalvino.nobelapp.pojos.views.settings.SearchPickerBaseModel;

import java.text.Normalizer;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class SearchContactsModel extends SearchPickerBaseModel {

    private String searchCriteria;
    private ContactsFragModel contactsFragModel;
    private TreeMap<String, Contact> searchContactsList;
    private String[] arrContactListKeys;

    public SearchContactsModel(ContactsFragModel contactsFragModel) {
        this.contactsFragModel = contactsFragModel;
        this.setSearchCriteria("");
    }

    public TreeMap<String, Contact> getContactsList() {
        return this.searchContactsList;
    }

    @Override
    public int getCount() {
        return this.searchContactsList != null ? this.searchContactsList.size() : 0;
    }

    public String getSearchCriteria() {
        return searchCriteria;
    }

    @Override
    public void setSearchCriteria(String searchCriteria) {
        // A fresh map is built on every call, so a map obtained earlier from getContactsList keeps
        // the old results.
        this.searchContactsList = new TreeMap<>(new NormalizedStringComparator());
        TreeMap<String, Contact> contactList = contactsFragModel.getContactList();
        this.searchCriteria = contactsFragModel.getSearchCriteria();
        boolean hasNormalizedNames = false;

        // The argument is used only when the ContactsFragModel holds no criteria of its own;
        // otherwise that model's criteria wins.
        if (AppUtils.isBlank(this.searchCriteria)) {
            this.searchCriteria = searchCriteria;
        }
        if (!AppUtils.isBlank(this.searchCriteria) && contactList != null) {
            Iterator<Map.Entry<String, Contact>> iterator = contactList.entrySet().iterator();
            this.searchCriteria = this.searchCriteria.toLowerCase();

            // Diacritics are stripped only when the first contact has a normalized name. If
            // Normalizer raises an AssertionError, the normalized comparison is turned off for
            // this pass.
            if (contactsFragModel.getCount() > 0 && contactsFragModel.getItem(0).getNameToShowNormalized() != null) {
                hasNormalizedNames = true;
                try{
                    // strip diacritics so the criteria matches the normalized names
                    this.searchCriteria = Normalizer.normalize(this.searchCriteria.toLowerCase(), Normalizer.Form.NFD).replaceAll("[\\p{M}]", "");
                }catch(AssertionError ae){
                    hasNormalizedNames = false;
                }
            }

            // International dialling prefixes become a plus sign: "0044123" becomes "+44123" and
            // "011331" becomes "+331".
            if (this.searchCriteria.startsWith("011")) {
                this.searchCriteria = "+" + this.searchCriteria.substring(3);
            } else if (this.searchCriteria.startsWith("00")) {
                this.searchCriteria = "+" + this.searchCriteria.substring(2);
            }
            String searchCriteriaNumber = PhoneNumbers.digitsOnly(this.searchCriteria);
            boolean searchCriteriaHasPrefix;
            // Criteria accepted by AppUtils.isLong is used directly as the number and marked as
            // prefixed. For example, if isLong accepts "44123", the step below turns both strings
            // into "+44123".
            if (AppUtils.isLong(this.searchCriteria)) {
                searchCriteriaNumber = this.searchCriteria;
                searchCriteriaHasPrefix = true;
            } else {
                searchCriteriaHasPrefix = this.searchCriteria.startsWith("+");
                if (searchCriteriaHasPrefix) {
                    searchCriteriaNumber = "+" + searchCriteriaNumber;
                }
            }

            //if it has prefix, we can add the + sign
            if (searchCriteriaHasPrefix && !this.searchCriteria.startsWith("+")){
                this.searchCriteria = "+" + this.searchCriteria;
                searchCriteriaNumber = "+"+searchCriteriaNumber;
            }

            while (iterator.hasNext()) {
                Map.Entry<String, Contact> entry = iterator.next();
                Contact contact = entry.getValue();
                String contactKey = entry.getKey();
                FilterableUser.FoundStringIn foundStringIn = contact.startsWithString(this.searchCriteria, searchCriteriaNumber, hasNormalizedNames, searchCriteriaHasPrefix);
                if (foundStringIn != FilterableUser.FoundStringIn.NOT_FOUND) {
                    this.searchContactsList.put(contactKey, contact);
                }
            }
        } else {
            // With blank criteria the source map itself is used, not a copy, so the results are
            // every contact in the source order.
            if (contactList != null) {
                this.searchContactsList = contactList;
            }
        }
        // getItem reads keys from this array, so the array must be rebuilt whenever
        // searchContactsList changes.
        arrContactListKeys = this.searchContactsList.keySet().toArray(new String[0]);
    }

    @Override
    public Contact getItem(int position) {
        // Positions at or past the end give null.
        if( arrContactListKeys != null && position < arrContactListKeys.length) {
            String key = arrContactListKeys[position];
            return searchContactsList.get(key);
        }
        return null;

    }
}
