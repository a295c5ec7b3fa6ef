/*
 * Builds the SMS conversation list. On a background thread it reads the latest SMS for each
 * destination number, pairs each one with a contact looked up by that number, and posts the list,
 * newest first, to a listener on the main thread. An empty table or a null cursor posts null
 * instead of an empty list.
 */
package com.zalvino.nobelapp.background;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.pojos.Contact;
import com.zalvino.nobelapp.pojos.SMSEntry;
import com.zalvino.nobelapp.pojos.SMSMessage;
import com.zalvino.nobelapp.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class SmsEntriesLoadTask extends Thread {

    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private SmsEntriesListener listener;

    public SmsEntriesLoadTask() {
    }

    public void setListener(SmsEntriesListener listener) {
        this.listener = listener;
    }

    private class SmsEntriesDeliveryRunnable implements Runnable {

        private List<SMSEntry> entries;

        public SmsEntriesDeliveryRunnable(List<SMSEntry> entries) {
            this.entries = entries;
        }

        @Override
        public void run() {
            if (listener != null) {
                listener.onSmsEntriesLoaded(entries);
            }
        }

    }

    @Override
    public void run() {
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // Keeps the full row of each destination's latest message by joining back on destination
        // and its maximum request_date. Ties on that date yield more than one row for the
        // destination.
        Cursor cursor = NobelAppManager.getInstance().getAccountRepository().getDatabase().getDb()
                .rawQuery("SELECT A.* " +
                        " FROM sms A " +
                        " INNER JOIN (" +
                        "  SELECT destination, " +
                        " MAX(request_date) AS Latest " +
                        " FROM sms GROUP BY destination " +
                        ") B " +
                        " ON A.destination = B.destination AND " +
                        " A.request_date = B.Latest " +
                        " ORDER BY " +
                        " A.request_date DESC;", null);
        if (cursor != null) {
            if(cursor.moveToFirst()) {
                List<SMSEntry> smsEntries = new ArrayList<>();
                do {
                    SMSMessage message = SMSMessage.createFromCursor(cursor);
                    // One contact lookup per row; the entry is built with whatever the lookup
                    // returns, including when nothing matches.
                    Contact contact = NobelAppManager.getInstance().getAccountManager().findContactByPhone(message.getDestination());
                    smsEntries.add(new SMSEntry(contact, message));
                } while (cursor.moveToNext() && !isInterrupted());
                cursor.close();
                mainHandler.post(new SmsEntriesDeliveryRunnable(smsEntries));
            } else {
                DebugLog.log("cursor was null");
                if (!cursor.isClosed()) {
                    cursor.close();
                }
                mainHandler.post(new SmsEntriesDeliveryRunnable(null));
            }
        } else {
            mainHandler.post(new SmsEntriesDeliveryRunnable(null));
        }
    }

    public interface SmsEntriesListener {
        void onSmsEntriesLoaded(List<SMSEntry> entries);
    }
}
