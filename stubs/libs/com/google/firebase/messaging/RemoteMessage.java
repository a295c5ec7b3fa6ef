// Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase Cloud Messaging; no registry serves it).
// A push message made from the extras of the push intent, as FCM makes it; a run can build one the same way:
//   Bundle extras = new Bundle(); extras.putString("type", "..."); new RemoteMessage(extras)
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle bundle;
    private Map<String, String> data;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle != null ? bundle : new Bundle();
    }

    /** The message's data payload: the string extras, without the keys FCM itself uses. */
    public Map<String, String> getData() {
        if (data == null) {
            Map<String, String> map = new HashMap<>();
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String && !isReserved(key)) {
                    map.put(key, (String) value);
                }
            }
            data = Collections.unmodifiableMap(map);
        }
        return data;
    }

    private static boolean isReserved(String key) {
        return key.startsWith("google.") || key.startsWith("gcm.")
                || key.equals("from") || key.equals("message_type") || key.equals("collapse_key");
    }
}
