/*
 * Answers contact questions for phone numbers and lookup keys. Display names come either from the
 * device address book, through the contacts content provider, or from the app's own account
 * manager. Email addresses are gathered by lookup key, and a prefix check tells whether a number
 * is written with an international dialling prefix. Each provider query opens a cursor that the
 * method closes itself before returning.
 */
package com.zalvino.nobelapp.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.pojos.Contact;

import java.util.ArrayList;

public class ContactUtils {

    /**
     * Retrieves the contact name from a phone number if in address book, null otherwise
     */
    public static String getContactNameByPhone(final Context context, final String phoneNumber) {
        final Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        final String[] projection = {ContactsContract.PhoneLookup.DISPLAY_NAME};
        final Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);

        // A null cursor means the query could not run, so null is returned, the same result as for
        // an unknown number.
        if (cursor == null) {
            return null;
        } else {
            String name = null;
            // Only the first matching row is read; with no match, name stays null.
            if (cursor.moveToFirst()) name = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            if (!cursor.isClosed()) cursor.close();

            return name;
        }
    }

    public static String getDisplayName(String phoneNumber){
        Contact contact = NobelAppManager.getInstance().getAccountManager().findContactByPhone(phoneNumber);
        if(contact != null) {
            return contact.getNameToShow();
        }
        // An unknown number yields an empty string rather than null, so callers can display the
        // result directly.
        return "";
    }
    public static ArrayList<String> getContactEmails(Context ctx, String lookUpKey){
        if (lookUpKey == null) {
            return null;
        }

        ArrayList<String> emailsList = new ArrayList<>();
        String phoneEmails = ContactsContract.CommonDataKinds.Email.ADDRESS;
        String[] lookupSelectionArgs = { lookUpKey };

        // Filters email data rows by the contact's lookup key. A contact with no email gives an
        // empty list, while a missing key or a null cursor gives null.
        final Cursor cursor = ctx.getContentResolver().query(
                ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                new String[] {phoneEmails},
                "lookup=?",
                lookupSelectionArgs, null);

        if (cursor == null) {
            return null;
        }

        if (cursor.moveToFirst()) {
            do {
                String email = cursor.getString(cursor.getColumnIndex(phoneEmails));
                emailsList.add(email);
            } while (cursor.moveToNext());
        }

        //close the cursor
        if (!cursor.isClosed()) {
            cursor.close();
        }

        return emailsList;
    }

    public static boolean hasInternationalPrefix(String phoneNumber){
        if (AppUtils.isBlank(phoneNumber)){
            return false;
        }

        String[] possiblePrefixList = new String[]{
                "00",
                "011",
                "+",
                "+00",
                "+011",
        };

        // Matching any listed prefix is enough: "0044..." or "+44..." returns true, while "44..."
        // returns false.
        for (String prefix: possiblePrefixList){
            if (phoneNumber.startsWith(prefix)){
                return true;
            }
        }

        return false;
    }

}
