/*
 * Listens for incoming SMS messages from the moment it is constructed and waits for a message body
 * containing the keyword. On a match, it reduces the body to a code with PhoneNumbers.digitsOnly,
 * marks itself inactive, unregisters, and hands the code to the listener. On KitKat and later the
 * messages come from Telephony.Sms.Intents.getMessagesFromIntent; on older releases they are
 * rebuilt from the raw "pdus" extra. Callers can poll isActive to know whether a code has arrived
 * yet.
 */
package com.zalvino.nobelapp.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.util.BroadcastUtil;
import com.zalvino.nobelapp.util.PhoneNumbers;

/**
 * Listens for incoming SMS messages containing a keyword and passes the extracted code to a listener.
 */
public class SmsCodeReceiver extends BroadcastReceiver {

    /**
     * Both branches give the same action string. The literal is used below KitKat, where the
     * Telephony.Sms class is not available.
     */
    public static final String smsReceivedAction = (Build.VERSION.SDK_INT >= Build
            .VERSION_CODES.KITKAT) ? Telephony.Sms
            .Intents
            .SMS_RECEIVED_ACTION : "android.provider.Telephony.SMS_RECEIVED";
    private String keyword;
    private SmsCodeListener callback;
    /**
     * Set to true in the constructor and cleared only when a code is extracted; it never returns
     * to true.
     */
    private boolean active;

    /**
     * Ctor.
     *
     * @param keyword Keyword to listen. Incoming messages missing the keyword will be ignored.
     * @param callback
     *         Callback.
     */
    public SmsCodeReceiver(String keyword, SmsCodeListener callback) {
        this.keyword = keyword;
        this.callback = callback;
        active = true;
        // Registering here means creating the object starts listening; there is no separate start
        // call.
        BroadcastUtil.registerReceiver2(this, new IntentFilter(smsReceivedAction));
    }

    /**
     * Logic for code extraction.
     *
     * @param message SMS message
     * @return Code.
     */
    private String extractCode(String message) {
        // The code is whatever digitsOnly returns for the whole body. Only a null result stops the
        // callback.
        return PhoneNumbers.digitsOnly(message);
    }

    /**
     * @return active
     */
    public boolean isActive() {
        return active;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                if (extras == null) {
                    return;
                }
                Object[] pdusObj = (Object[]) extras.get("pdus");
                try {
                    String message = null;
                    SmsMessage[] smsMessages = Telephony.Sms.Intents
                            .getMessagesFromIntent(intent);
                    // The loop does not stop after a match. A second matching message in the same
                    // broadcast would call unregister and the callback again.
                    for (int i = 0; i < smsMessages.length; i++) {
                        message = smsMessages[i].getMessageBody();
                        if (!AppUtils.isBlank(message)) {
                            // contains is case-sensitive, and a null keyword throws here; the
                            // catch below absorbs that.
                            if (message.contains(keyword)) {
                                String code = extractCode(message);
                                if (code != null) {
                                    // The flag is cleared before unregistering and before the
                                    // callback runs, so the callback already sees isActive as
                                    // false.
                                    active = false;
                                    BroadcastUtil.unregisterReceiver2(this);
                                    if (callback != null) {
                                        callback.onCodeReceived(code);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // A parsing error is printed and the broadcast is ignored. If it happens
                    // before a match, the receiver stays registered and keeps waiting.
                    e.printStackTrace();
                }
            }
        } else {
            if ("android.provider.Telephony.SMS_RECEIVED".equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                if (extras == null) {
                    return;
                }
                SmsMessage[] smsMessages = null;
                Object[] pdusObj = (Object[]) extras.get("pdus");
                try {
                    String message = null;
                    // A missing "pdus" extra gives a zero-length array, so the loop body never
                    // runs.
                    smsMessages = new SmsMessage[(pdusObj != null) ? pdusObj.length : 0];
                    for (int i = 0; i < smsMessages.length; i++) {
                        // Each PDU is parsed on its own with the single-argument createFromPdu.
                        smsMessages[i] = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
                        message = smsMessages[i].getMessageBody();
                        if (!AppUtils.isBlank(message)) {
                            if (message.contains(keyword)) {
                                String code = extractCode(message);
                                if (code != null) {
                                    active = false;
                                    BroadcastUtil.unregisterReceiver2(this);
                                    if (callback != null) {
                                        callback.onCodeReceived(code);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Receives the extracted code once a matching SMS arrives.
     */
    public static interface SmsCodeListener {

        /**
         * Call on success
         *
         * @param code Extracted code
         */
        void onCodeReceived(String code);

    }
}
