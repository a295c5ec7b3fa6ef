/*
 * Mirrors the phone's contacts into raw contacts that belong to the sync account, run by the sync
 * framework through the adapter this service binds. A sync first reads the raw contacts the
 * account already owns, keyed by display name, then walks the contacts from ContactsRepository. A
 * contact is inserted when its name is missing, and rewritten when its stored phone list has a
 * different count than its current phones. Each insert is one batch that deletes same-named raw
 * contacts and then adds the raw contact, its name row, and two rows per phone. NobelAppManager's
 * contact observer is unregistered while a sync runs and registered again when it finishes
 * normally.
 */
package com.zalvino.nobelapp.sync;

import android.Manifest;
import android.accounts.Account;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.OperationCanceledException;
import android.provider.ContactsContract;

import com.zalvino.nobelapp.managers.ContactsRepository;
import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.pojos.Contact;
import com.zalvino.nobelapp.util.DebugLog;
import com.zalvino.nobelapp.util.PermissionHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class ContactsSyncAdapterService extends Service {

    /**
     * Runs inside the sync framework's worker thread, so the blocking provider calls below are
     * allowed here.
     */
    private static class ContactsSyncAdapter extends AbstractThreadedSyncAdapter {

        private Context context;

        ContactsSyncAdapter(Context context) {
            // The true argument asks the framework to mark an account of unknown syncability as
            // syncable automatically.
            super(context, true);
            this.context = context;
        }

        /**
         * Every exception from a sync is printed and swallowed, so syncResult never records an
         * error.
         */
        private void runSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
            try {
                syncContacts(context, account, extras, authority, provider, syncResult);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
            runSync(account, extras, authority, provider, syncResult);
        }
    }

    private ContactsSyncAdapter syncAdapter = null;

    private ContactsSyncAdapter getSyncAdapter() {
        if(syncAdapter == null) {
            syncAdapter = new ContactsSyncAdapter(this);
        }
        return syncAdapter;
    }

    @Override
    public IBinder onBind(Intent intent) {
        IBinder ret = null;
        // Unlike the authenticator service, this returns the adapter binder for any intent action.
        ret = getSyncAdapter().getSyncAdapterBinder();
        return ret;
    }

    /**
     * Holds only the stored phone list and its entry count, which is all the sync's change check
     * needs.
     */
    private static class RawContactRecord {

        private String phones;
        private int phoneCount;

        RawContactRecord(Long id, String displayName, String phones) {
            this.phones = phones;
            // Counts the comma-separated parts, so "111,222,333" gives 3, while a null or empty
            // string leaves phoneCount at 0.
            if(phones != null && phones.length() > 0) {
                phoneCount = phones.split(",").length;
            }
        }

    }

    /**
     * Returns the account's raw contacts keyed by SYNC1, which holds the display name; when two
     * rows share a name, the later row replaces the earlier one.
     */
    private static Map<String, RawContactRecord> loadSyncedContacts(ContentResolver resolver, Account account) {
        Uri rawContactUri = ContactsContract.RawContacts.CONTENT_URI.buildUpon()
                .appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_NAME, account.name)
                .appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_TYPE, account.type)
                .build();
        // Column order matters: index 0 is the row id, 1 is SYNC1 (the name) and 2 is SYNC2 (the
        // phone list), as read below.
        Cursor cursor = resolver.query(rawContactUri, new String[]{ContactsContract.RawContacts._ID, ContactsContract.RawContacts.SYNC1, ContactsContract.RawContacts.SYNC2}, null, null, null);
        Map<String, RawContactRecord> rawContacts = new HashMap<>();
        RawContactRecord rawContactRecord;
        if(cursor != null) {
            if(cursor.moveToFirst()) {
                do {
                    rawContactRecord = new RawContactRecord(cursor.getLong(0), cursor.getString(1), cursor.getString(2));
                    rawContacts.put(cursor.getString(1), rawContactRecord);
                } while(cursor.moveToNext());
            }
            cursor.close();
        }
        return rawContacts;
    }

    private static void addContact(ContentResolver resolver, Account account, String authority, Contact contact) {
        ArrayList<ContentProviderOperation> operationList = new ArrayList<>();

        //Remove possible duplicated in the off chance there are any.
        ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI);
        builder.withSelection(ContactsContract.RawContacts.ACCOUNT_NAME + "=? " +
                " AND "
                + ContactsContract.RawContacts.ACCOUNT_TYPE + "=? "
                + " AND "
                + ContactsContract.RawContacts.SYNC1 + "=? ", new String[]{account.name, account.type, contact.getNameToShow()});
        // The delete comes first, so an update is done by removing every same-named row and
        // inserting it fresh.
        operationList.add(builder.build());

        // Create raw contact
        builder = ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI);
        builder.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, account.name);
        builder.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, account.type);
        builder.withValue(ContactsContract.RawContacts.SYNC1, contact.getNameToShow());
        builder.withValue(ContactsContract.RawContacts.SYNC2, contact.getPhonesArray());
        // Default aggregation lets the provider merge this raw contact with matching contacts from
        // other accounts.
        builder.withValue(ContactsContract.RawContacts.AGGREGATION_MODE, ContactsContract.RawContacts.AGGREGATION_MODE_DEFAULT);
        operationList.add(builder.build());

        // Create a Data record of common type 'StructuredName' for our RawContact
        builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
        // Back-reference index 1 points at the raw-contact insert just above, because the delete
        // sits at index 0; changing the order of operations would attach these rows to the wrong
        // result.
        builder.withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 1);
        builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        builder.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, contact.getNameToShow());
        operationList.add(builder.build());

        // For each number, create a phone Data record and a Data record of the app's custom profile type
        if(contact.getPhones() != null && contact.getPhones().size() > 0) {
            // Each phone adds two rows, so a contact with 2 phones makes 1 + 1 + 1 + 4 = 7
            // operations.
            for (String phone : contact.getPhones()) {
                builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                builder.withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 1);
                builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                builder.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone);
                operationList.add(builder.build());

                builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                builder.withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 1);
                // This custom MIME row stores the name in DATA1, the number in DATA2, and a
                // per-number label.
                builder.withValue(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/vnd.com.zalvino.nobelapp.profile");
                builder.withValue(ContactsContract.Data.DATA1, contact.getNameToShow());
                builder.withValue(ContactsContract.Data.DATA2, phone);
                builder.withValue(ContactsContract.CommonDataKinds.Phone.LABEL, "TalkApp Call (" + phone + ")");
                operationList.add(builder.build());
            }
        }
        try {
            if(!operationList.isEmpty()) {
                // All operations run as one batch; a failure is logged and the contact is skipped
                // without retrying.
                resolver.applyBatch(authority, operationList);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.log("addContact exception thrown 1: " + e.toString());
        }
    }

    private static void syncContacts(Context context, Account account, Bundle bundle, String authority, ContentProviderClient provider, SyncResult syncResult) throws OperationCanceledException {
        // Without contacts write permission the sync quietly does nothing, and the observer is
        // left untouched.
        if(!PermissionHelper.isGranted(Manifest.permission.WRITE_CONTACTS)) {
            return;
        }
        // Unregistered before any writes; both normal exit paths below register it again.
        NobelAppManager.getInstance().unregisterContactObserver();
        ContentResolver resolver = context.getContentResolver();
        final Map<String, RawContactRecord> syncedContacts = loadSyncedContacts(resolver, account);
        final TreeMap<String, Contact> contactsToSync = ContactsRepository.loadContacts();
        DebugLog.log("syncedContacts size: " + syncedContacts.size());

        // A null contact list ends the sync without writing anything, while still restoring the
        // observer.
        if (contactsToSync == null) {
            NobelAppManager.getInstance().registerContactObserver();
            return;
        }

        for (Contact contact : contactsToSync.values()) {
            // Matching is by display name alone, so a renamed contact is added as new and its old
            // raw contact stays.
            if (!syncedContacts.containsKey(contact.getNameToShow())) {
                addContact(resolver, account, authority, contact);

                //mark as synced
                syncedContacts.put(contact.getNameToShow(), null);
            } else {
                RawContactRecord record = syncedContacts.get(contact.getNameToShow());
                // Only existing records with a stored phone list are rechecked; for example, a
                // stored "111,222" (count 2) against 3 current phones triggers a rewrite.
                if(record != null && record.phones != null && record.phoneCount != contact.getPhones().size()) {
                    addContact(resolver, account, authority, contact);
                }
            }
        }
        NobelAppManager.getInstance().registerContactObserver();
    }

}
