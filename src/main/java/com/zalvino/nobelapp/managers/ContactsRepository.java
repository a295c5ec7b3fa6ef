package com.zalvino.nobelapp.managers;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.background.ContactLoader;
import com.zalvino.nobelapp.util.BroadcastUtil;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.util.PermissionHelper;
import com.zalvino.nobelapp.util.PhoneNumbers;
import com.zalvino.nobelapp.util.ThreadUtil;
import com.zalvino.nobelapp.utils.comparators.NormalizedStringComparator;
import com.zalvino.nobelapp.pojos.Contact;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Collection of contacts and associated data, like favorites.
 */
public class ContactsRepository {
    /**
     * contactsByName stays null until the first load completes. getContacts returns null until
     * then.
     */
    private MutableLiveData<Boolean> contactsLoadedState;
    private long lastUpdateMillis;
    private ContactLoader contactsLoader;

    private List<String> favoriteNumbers;
    private TreeMap<String, Contact> contactsByName = null;

    ContactsRepository() {
        contactsLoadedState = new MutableLiveData<>();
        lastUpdateMillis = 0;
        favoriteNumbers = new ArrayList<>();
    }

    /**
     * Add a phone number to the favorites.
     *
     * @param contactPhone A string containing the contact's phone number.
     */
    public void addFavorite(String contactPhone) {
        // Numbers are stored formatted so isFavoriteNumber and isFavoriteContact, which format
        // their input, find them. Duplicates are not checked.
        contactPhone = PhoneNumbers.formatPhoneNumber(contactPhone);
        NobelAppManager.getInstance().getAccountRepository().addFavoriteNumber(contactPhone);
        favoriteNumbers.add(contactPhone);
        lastUpdateMillis = System.currentTimeMillis();
        contactsLoadedState.postValue(true);
    }

    /**
     * Callback for handling the completed loading of contacts (and sorting them),  if any contacts
     * were loaded. For the process for loading the contacts, see
     * {@link ContactsRepository#loadContacts()}.
     *
     * @param contacts The sorted map containing the contacts.
     * @param favorites The list of favorite numbers.
     * @param lastUpdateMillis The time of the last update, to facilitate keeping track of changes.
     */
    private void onContactsLoaded(TreeMap contacts, List favorites, long lastUpdateMillis) {
        contactsByName = contacts;
        favoriteNumbers = favorites;
        this.lastUpdateMillis = lastUpdateMillis;
        contactsLoadedState.postValue(true);

        BroadcastUtil.sendLocalBroadcast(new Intent("CONTACTS_AND_FAVORITES_LOADED"));
    }

    /**
     * Check whether the passed {@link com.zalvino.nobelapp.pojos.Contact} object has any of
     * its phone numbers in the list of favorite numbers.
     *
     * @param contact The {@link Contact} object to check.
     * @return {@code true} if at least one of the {@link Contact}'s numbers is present in {@link #favoriteNumbers}.
     * {@code false} otherwise.
     */
    public boolean isFavoriteContact(Contact contact) {
        if (contact == null) {
            return false;
        }
        for (String phone : contact.getPhones()) {
            if (favoriteNumbers.contains(PhoneNumbers.formatPhoneNumber(phone))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Load all contacts that have at least one phone number and a name.
     */
    public static TreeMap<String, Contact> loadContacts() {
        // Keyed by display name under NormalizedStringComparator. Rows whose names compare equal
        // merge into one Contact with the phones combined.
        TreeMap<String, Contact> tempContacts = new TreeMap<>(new NormalizedStringComparator());
        // The selection keeps only rows with a phone number and excludes the listed account types.
        Cursor cursor = NobelAppApplication.getInstance().getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                        ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.PHOTO_URI},
                ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER + " > 0 AND account_type NOT IN ('com.whatsapp', 'com.velvevel.talk', 'com.zalvino.nobelapp', 'com.skype.raider', 'com.viber.voip', 'com.facebook.orca', 'com.tencent.mm')",
                null,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE NOCASE ASC");
        // A null cursor yields an empty map.
        if (cursor == null) {
            return tempContacts;
        }

        if (cursor.moveToFirst()) {
            int colId = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
            int colLookupKey = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY);
            int colPhoneNumber = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            int colName = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            int colIcon = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI);

            do {
                // A row that throws, for example on a non-numeric contact id, is skipped and
                // loading continues.
                try {
                    String name = cursor.getString(colName);
                    Contact contact = tempContacts.get(name);

                    if (contact != null) {
                        // contact exists, merge phones
                        String unformattedPhone = PhoneNumbers.plusAndDigits(cursor.getString(colPhoneNumber));
                        String phone = PhoneNumbers.formatPhoneNumber(unformattedPhone);

                        // extra check - don't add numbers which are already associated with the contact
                        if (!contact.containsPhone(phone)) {
                            contact.addPhone(phone);
                            contact.addUnformattedPhone(unformattedPhone);
                            tempContacts.put(name, contact);
                        }
                    } else {
                        String unformattedPhone = PhoneNumbers.plusAndDigits(cursor.getString(colPhoneNumber));

                        String phone = PhoneNumbers.formatPhoneNumber(unformattedPhone);

                        String contactId = cursor.getString(colId);
                        String imageUri = cursor.getString(colIcon);
                        String lookupKey = cursor.getString(colLookupKey);

                        Uri contactUri = ContactsContract.Contacts.getLookupUri(Long.parseLong(contactId), lookupKey);
                        // new contact, add them all
                        tempContacts.put(name, new Contact(
                                imageUri == null ? null : Uri.parse(imageUri),
                                contactUri,
                                lookupKey,
                                phone,
                                unformattedPhone,
                                name
                        ));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }

        return tempContacts;
    }

    /**
     * Return the {@link Contact} with one of its phone numbers matching the parameter.
     *
     * @param phone The phone number to look for.
     */
    public Contact findContactByPhone(String phone) {
        // This is a linear scan with exact matching against the formatted phones. Unlike
        // isFavoriteNumber it does not format its input, so callers must pass the formatted form.
        // Returns null before the first load.
        if (AppUtils.isBlank(phone)) {
            return null;
        }
        if (contactsByName != null) {
            for (Contact contact : contactsByName.values()) {
                if (contact.getPhones().contains(phone)) {
                    return contact;
                }
            }
        }
        return null;
    }

    /**
     * Return the {@link Contact}s collection.
     *
     * @return The {@link TreeMap} of {@link Contact}s.
     */
    public TreeMap<String, Contact> getContacts() {
        return contactsByName;
    }

    public int getContactCount() {
        return contactsByName != null ? contactsByName.size() : 0;
    }

    /**
     * Return the {@link List} of favorite numbers.
     *
     * @return ArrayList<String> of favorite numbers.
     */
    public List<String> getFavorites() {
        return favoriteNumbers;
    }

    /**
     * Return the contacts update {@link LiveData}.
     *
     * @return {@link LiveData} for listening to changes in contacts.
     */
    public LiveData<Boolean> getContactsLoadedState() {
        return contactsLoadedState;
    }

    public long getLastUpdateMillis() {
        return lastUpdateMillis;
    }

    /**
     * Check if a phone number is in the list of favorites.
     *
     * @param contactPhone the phone number to check
     * @return {@code true} if the number is in the list of favorites. {@code false} otherwise.
     */
    public boolean isFavoriteNumber(String contactPhone) {
        return favoriteNumbers.contains(PhoneNumbers.formatPhoneNumber(contactPhone));
    }

    /** Loads the contacts and keeps them in step with the phone's address book. */
    public void syncContacts() {
        // The observer is registered after the first refresh is started.
        refreshContacts();
        NobelAppManager.getInstance().registerContactObserver();
    }

    /** Launch an asynchronous operation to refresh the contacts list. */
    public void refreshContacts() {
        // Without READ_CONTACTS the current data is kept unchanged.
        if (!PermissionHelper.isGranted(Manifest.permission.READ_CONTACTS)) {
            return;
        }
        // The previous loader is interrupted before a new one starts.
        ThreadUtil.interruptThread(contactsLoader);

        ContactLoader.ContactsCallback callback = this::onContactsLoaded;
        contactsLoader = new ContactLoader(callback);
        contactsLoader.start();
    }

    /**
     * Remove a phone number from the favorites.
     *
     * @param contactPhone A string containing the contact's phone number.
     */
    public void removeFavorite(String contactPhone) {
        contactPhone = PhoneNumbers.formatPhoneNumber(contactPhone);
        NobelAppManager.getInstance().getAccountRepository().removeFavoriteNumber(contactPhone);
        // List.remove removes only the first matching entry.
        favoriteNumbers.remove(contactPhone);
        lastUpdateMillis = System.currentTimeMillis();
        contactsLoadedState.postValue(true);
    }
}
