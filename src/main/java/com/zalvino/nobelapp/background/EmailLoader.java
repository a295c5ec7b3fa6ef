/*
 * Reads email addresses from the device contacts provider on a background-priority thread, keeps
 * one entry per address, sorts them by shown name and posts the list to a listener on the main
 * thread. A null cursor posts null; an interrupt stops reading and posts what was collected.
 */
package com.zalvino.nobelapp.background;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.provider.ContactsContract;

import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.pojos.Email;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmailLoader extends Thread {

    public interface EmailsListener {
        void onEmailsLoaded(List<Email> emails);
    }

    private EmailsListener listener;
    private Handler handler = new Handler(Looper.getMainLooper());

    private List<Email> loadEmails() {
        Map<String, Email> entries = new HashMap<>();
        ContentResolver cr = NobelAppApplication.getInstance().getContentResolver();
        String[] projection = {ContactsContract.CommonDataKinds.Email._ID, ContactsContract.CommonDataKinds.Email.DISPLAY_NAME, ContactsContract.CommonDataKinds.Email.ADDRESS};
        // Excludes rows whose address is empty.
        String selection = ContactsContract.CommonDataKinds.Email.ADDRESS + " NOT LIKE ''";
        // Rows whose name has no '@' come first, then the rest by name and address. Entries are
        // keyed by address and the first row wins, so this order decides which name is kept for a
        // repeated address.
        String order = "CASE WHEN " + ContactsContract.CommonDataKinds.Email.DISPLAY_NAME + " NOT LIKE '%@%' THEN 1 ELSE 2 END, " +
                ContactsContract.CommonDataKinds.Email.DISPLAY_NAME + ", " +
                ContactsContract.CommonDataKinds.Email.ADDRESS + " COLLATE NOCASE ASC";
        Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection, selection, null, order);
        if (cursor == null) return null;
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME);
            int emailAddressIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS);
            do {
                String name = cursor.getString(columnIndex);
                String emailAddress = cursor.getString(emailAddressIndex);
                Email email = new Email(name, emailAddress);
                if (!entries.containsKey(emailAddress)) entries.put(emailAddress, email);
            } while (cursor.moveToNext() && !isInterrupted());
        }
        // Closing here covers both the empty and the filled cursor.
        cursor.close();
        // The map keeps no order, so the values are sorted again below.
        List<Email> result = new ArrayList<>(entries.values());
        sortEmails(result);
        return result;
    }

    private List<Email> sortEmails(List<Email> emails) {
        if (emails != null)
            Collections.sort(emails, (lhs, rhs) -> lhs.getNameToShow().toUpperCase().compareTo(rhs.getNameToShow().toUpperCase()));
        return emails;
    }

    public void setListener(EmailsListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        List<Email> emails = loadEmails();
        handler.post(new EmailsPoster(emails));
    }

    private class EmailsPoster implements Runnable {

        private List<Email> emails;

        public EmailsPoster(List<Email> emails) {
            this.emails = emails;
        }

        @Override
        public void run() {
            // A null list from a failed query reaches the listener unchanged.
            if (listener != null) listener.onEmailsLoaded(emails);
        }
    }
}
