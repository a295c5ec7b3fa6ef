/*
 * Saves SMS messages from a JSON object whose values are message objects, normalising destination
 * numbers before the insert. Only when at least one message is present, it stores the rows and
 * then sends the local broadcast SMS_UPDATED, so receivers reading the database see the new rows.
 */
package com.zalvino.nobelapp.parsers;

import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.pojos.SMSMessage;
import com.zalvino.nobelapp.util.BroadcastUtil;
import com.zalvino.nobelapp.util.PhoneNumbers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Parse SMS data.
 */
public class SmsUpdateParser {


    public void parse(JsonObject jsonObject) {
        if(jsonObject.size() == 0) return;
        Gson gson = new Gson();
        // The map keys are discarded, and only the message objects are kept.
        Map<String, SMSMessage> smsMessagesMap = gson.fromJson(jsonObject, new TypeToken<Map<String, SMSMessage>>() {}.getType());
        List<SMSMessage> smsMessages = new ArrayList<>(smsMessagesMap.values());
        SMSMessage message;
        if (!smsMessages.isEmpty()) {
            // Prefix destinations without "+" and format them
            for (int j = 0; j < smsMessages.size(); j++) {
                message = smsMessages.get(j);
                String phone = message.getDestination();
                // A number without a "+" gets one prepended and is reformatted, while numbers
                // already containing "+" are left as they are. Example: "123" becomes
                // formatPhoneNumber("+123").
                if (phone != null && !phone.contains("+")) {
                    message.setDestination(PhoneNumbers.formatPhoneNumber("+" + phone));
                }
            }
            //*** NEW SMS DATA SAVE FIRST
            NobelAppManager.getInstance().getAccountRepository().getDatabase().insertSms(smsMessages);
            //*** SEND LOCAL MESSAGE FOR INFORMATION
            BroadcastUtil.sendLocalBroadcast(new Intent("SMS_UPDATED"));
        }
    }
}
