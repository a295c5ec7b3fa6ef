package com.zalvino.nobelapp.pojos.ws;

import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.R;

/**
 * The state of an outgoing call before it is answered, with the text the call screen shows.
 */
public enum CallStatus {
    CONNECTING_STATUS(R.string.call_status_connecting),
    RINGING_STATUS(R.string.call_status_ringing);

    private final int messageRes;

    CallStatus(int messageRes) {
        this.messageRes = messageRes;
    }

    public String getMessage() {
        // Resolved on each call through the application instance, so it follows the current
        // language.
        return NobelAppApplication.getInstance().getString(messageRes);
    }
}
