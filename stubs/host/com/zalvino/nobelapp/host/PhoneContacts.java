package com.zalvino.nobelapp.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;

/**
 * Stands in for Android's contacts provider (authority com.android.contacts), which Robolectric does not
 * have: the phone's address book, for the app's queries of ContactsContract's phone numbers
 * (CommonDataKinds.Phone.CONTENT_URI) and e-mail addresses (CommonDataKinds.Email.CONTENT_URI).
 * A test or run registers it and puts in the contacts it needs; the rows are kept in an in-memory
 * SQLite table, so the app's projections, selections and sort orders run as written.
 */
public class PhoneContacts extends ContentProvider {

    private SQLiteDatabase db;
    private long nextContactId = 1;

    /** Registers a new, empty address book as the phone's contacts provider. */
    public static PhoneContacts register() {
        return Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
    }

    /** Adds a contact; each value is a phone number or, with an "@", an e-mail address. */
    public PhoneContacts add(String name, String... numbersAndEmails) {
        long id = nextContactId++;
        boolean hasPhone = false;
        for (String value : numbersAndEmails) {
            hasPhone |= !value.contains("@");
        }
        for (String value : numbersAndEmails) {
            ContentValues row = new ContentValues();
            row.put(Phone.CONTACT_ID, id);
            row.put(Phone.LOOKUP_KEY, "lookup-" + id);
            row.put(Phone.DISPLAY_NAME, name);
            row.put(Phone.HAS_PHONE_NUMBER, hasPhone ? 1 : 0);
            row.put(ContactsContract.Data.MIMETYPE, value.contains("@") ? Email.CONTENT_ITEM_TYPE : Phone.CONTENT_ITEM_TYPE);
            row.put(ContactsContract.Data.DATA1, value);
            row.put(Email.DISPLAY_NAME, name); // an address's name (data4)
            db.insert("data", null, row);
        }
        getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
        return this;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, lookup TEXT,"
                + " display_name TEXT, has_phone_number INTEGER, mimetype TEXT, data1 TEXT, data4 TEXT, photo_uri TEXT,"
                + " account_type TEXT DEFAULT 'com.google')");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String mimetype;
        if (uri.getPath().startsWith("/data/phones")) {
            mimetype = Phone.CONTENT_ITEM_TYPE;
        } else if (uri.getPath().startsWith("/data/emails")) {
            mimetype = Email.CONTENT_ITEM_TYPE;
        } else {
            return null;
        }
        String where = "mimetype = '" + mimetype + "'" + (selection == null ? "" : " AND (" + selection + ")");
        return db.query("data", projection, where, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Contacts are put in with add()");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
