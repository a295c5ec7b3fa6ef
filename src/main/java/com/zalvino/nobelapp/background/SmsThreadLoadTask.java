/*
 * Loads all SMS messages for one phone number on a background thread and posts them to a listener
 * on the main thread. The number is normalized with PhoneNumbers.formatPhoneNumber before the
 * database lookup. A null number posts null.
 */
package com.zalvino.nobelapp.background;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.pojos.SMSMessage;
import com.zalvino.nobelapp.util.PhoneNumbers;

import java.util.List;

public class SmsThreadLoadTask extends Thread {

    private Handler mainHandler;
    private SmsThreadListener listener;
    private String phoneNumber;

    public SmsThreadLoadTask(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public void setListener(SmsThreadListener listener) {
        this.listener = listener;
    }

    private class SmsThreadDeliveryRunnable implements Runnable {

        private List<SMSMessage> messages;

        public SmsThreadDeliveryRunnable(List<SMSMessage> messages) {
            this.messages = messages;
        }

        @Override
        public void run() {
            if (listener != null) {
                listener.onSmsThreadLoaded(messages);
            }
        }

    }

    @Override
    public void run() {
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        if (phoneNumber != null) {
            // Overwrites the field with the normalized form, so the query sees that form and not
            // the raw input.
            phoneNumber = PhoneNumbers.formatPhoneNumber(phoneNumber);
            List<SMSMessage> smsMessages = NobelAppManager.getInstance().getAccountRepository().getDatabase()
                    .getSmsMessagesForNumber(phoneNumber);
            mainHandler.post(new SmsThreadDeliveryRunnable(smsMessages));
        } else {
            mainHandler.post(new SmsThreadDeliveryRunnable(null));
        }
    }

    public interface SmsThreadListener {
        void onSmsThreadLoaded(List<SMSMessage> messages);
    }
}
