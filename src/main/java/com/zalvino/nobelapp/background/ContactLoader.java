/*
 * Loads device contacts, cleans up their phone numbers and names, and collects the numbers of
 * saved favorites, all on this thread. run loads the contact map and gathers favorites. It then
 * rewrites each contact's phone list to formatted, de-duplicated numbers, and fills in a
 * lowercase, accent-free name for matching. The callback is invoked directly on the loader thread
 * with the map, the favorite numbers and the delivery time; an interrupt cuts the loops short, but
 * a partial result is still delivered.
 */
package com.zalvino.nobelapp.background;

import android.text.TextUtils;

import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.managers.ContactsRepository;
import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.pojos.Contact;
import com.zalvino.nobelapp.pojos.ContactFavorite;
import com.zalvino.nobelapp.util.PhoneNumbers;
import com.zalvino.nobelapp.util.PrefsUtil;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class ContactLoader extends Thread {

    public interface ContactsCallback {
        void onContactsLoaded(TreeMap<String, Contact> contacts, List<String> favorites, long loadTime);
    }

    private ContactsCallback callback;

    public ContactLoader(ContactsCallback callback) {
        this.callback = callback;
    }

    /**
     * When the migration preference is set, it is cleared before the loop, then each favorite's
     * number is reformatted and saved, so an interrupted pass is not rerun. Numbers are returned
     * only when both favorites and contacts are non-empty; otherwise the list is empty.
     */
    private List<String> collectFavoriteNumbers(TreeMap<String, Contact> contacts) {
        List<String> favoriteNumbers = new ArrayList<>();
        List<ContactFavorite> favs = NobelAppManager.getInstance().getAccountRepository().getContactFavorites();
        int size = 0;
        if (favs != null) size = favs.size();
        boolean reformationNeeded = PrefsUtil.getBooleanPref(NobelAppApplication.getInstance(), "favorites_migration_number_formatted", false);
        if (reformationNeeded) {
            PrefsUtil.putBooleanPref(NobelAppApplication.getInstance(), "favorites_migration_number_formatted", false);
            for (int i = 0; i < size; i++) {
                if (isInterrupted()) break;
                ContactFavorite favorite = favs.get(i);
                String formattedNumber = PhoneNumbers.formatPhoneNumber(favorite.getContactNumber());
                if (!TextUtils.isEmpty(formattedNumber)) {
                    NobelAppManager.getInstance().getAccountRepository().saveSetting(favorite.getId(), formattedNumber);
                    favorite.setContactNumber(formattedNumber);
                }
            }
        }
        if (favs != null && !favs.isEmpty()) {
            if (contacts != null && !contacts.isEmpty())
                for (int i = 0; i < size; i++) {
                    if (isInterrupted()) break;
                    favoriteNumbers.add(favs.get(i).getContactNumber());
                }
        }
        return favoriteNumbers;
    }

    private TreeMap<String, Contact> normalizeNames(TreeMap<String, Contact> contacts) {
        Set<Map.Entry<String, Contact>> entries = contacts.entrySet();
        for (Map.Entry<String, Contact> entry : entries) {
            if (isInterrupted()) break;
            Contact contact = entry.getValue();
            if (contact.getNameToShow() != null) {
                try {
                    // Lowercases the name, splits accented letters into a base letter plus a
                    // combining mark, then strips the marks, so "José" becomes "jose".
                    contact.setNameToShowNormalized(Normalizer.normalize(contact.getNameToShow().toLowerCase(), Normalizer.Form.NFD).replaceAll("[\\p{M}]", ""));
                } catch (AssertionError ignored) {
                    // fall back to the raw name if normalization fails
                    contact.setNameToShowNormalized(contact.getNameToShow());
                }
            }
        }
        return contacts;
    }

    private void notifyCallback(TreeMap<String, Contact> contacts, List<String> favoriteNumbers) {
        if (callback != null) {
            // The time passed is taken here, after loading and normalizing finish.
            callback.onContactsLoaded(contacts, favoriteNumbers, System.currentTimeMillis());
        }
    }

    @Override
    public void run() {
        super.run();
        TreeMap<String, Contact> contacts = ContactsRepository.loadContacts();
        List<String> favoriteNumbers = collectFavoriteNumbers(contacts);
        for (Contact contact : contacts.values()) {
            if (isInterrupted()) break;
            List<String> contactNumbers = contact.getPhones();
            List<String> resultNumbers = new ArrayList<>();
            int count = contactNumbers.size();
            for (int i = 0; i < count; i++) {
                if (isInterrupted()) break;
                String number = contactNumbers.get(i);
                String numberToAdd = PhoneNumbers.formatPhoneNumber(number);
                // The formatted number is preferred. When it is empty or already listed, the raw
                // number is added instead, unless the raw number is also empty or listed. Each
                // contact thus keeps each distinct number once, in first-seen order.
                if (!TextUtils.isEmpty(numberToAdd) && !resultNumbers.contains(numberToAdd))
                    resultNumbers.add(numberToAdd);
                else if (!TextUtils.isEmpty(number) && !resultNumbers.contains(number)) resultNumbers.add(number);
            }
            contact.setPhones(resultNumbers);
        }
        contacts = normalizeNames(contacts);
        notifyCallback(contacts, favoriteNumbers);
    }
}
