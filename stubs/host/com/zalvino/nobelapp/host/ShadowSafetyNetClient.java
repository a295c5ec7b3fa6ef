package com.zalvino.nobelapp.host;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.safetynet.SafetyNetClient;
import com.google.android.gms.safetynet.SafetyNetStatusCodes;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for Google's reCAPTCHA check (SafetyNet), which runs inside Google Play services, an app that Robolectric
 * does not have: SafetyNetClient.verifyWithRecaptcha(siteKey) answers as a user who passed the check would, with a
 * token for that site key; {@link #siteVerify} is Google's verification that the backend makes of such a token.
 * Registered in robolectric.properties (com.google.android.gms.safetynet is instrumented there).
 */
@Implements(SafetyNetClient.class)
public class ShadowSafetyNetClient {
    /** token -> the site key it was issued for; each token is verified once */
    private static final Map<String, String> issued = new HashMap<>();

    @Implementation
    protected Task<SafetyNetApi.RecaptchaTokenResponse> verifyWithRecaptcha(String siteKey) {
        if (siteKey == null || siteKey.trim().isEmpty()) {
            return Tasks.forException(new ApiException(new Status(SafetyNetStatusCodes.RECAPTCHA_INVALID_SITEKEY)));
        }
        // Any non-blank key passes here at once; Play services rejects unregistered keys and may
        // make the user solve a challenge.
        String token = UUID.randomUUID().toString();
        synchronized (issued) {
            issued.put(token, siteKey);
        }
        SafetyNetApi.RecaptchaTokenResponse response = new SafetyNetApi.RecaptchaTokenResponse();
        response.setResult(new SafetyNetApi.RecaptchaTokenResult() {
            @Override
            public String getTokenResult() {
                return token;
            }

            @Override
            public Status getStatus() {
                return Status.RESULT_SUCCESS;
            }
        });
        return Tasks.forResult(response);
    }

    /** Whether the token was issued for the site key and not verified before. */
    public static boolean siteVerify(String siteKey, String token) {
        synchronized (issued) {
            return token != null && siteKey.equals(issued.remove(token.trim()));
        }
    }
}
