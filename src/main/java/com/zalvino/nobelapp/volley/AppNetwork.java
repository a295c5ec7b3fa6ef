package com.zalvino.nobelapp.volley;

import com.android.volley.ClientError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.BasicNetwork;

/**
 * The app's network. Volley hands only 401/403 answers to a request's retry policy; the backend
 * also reports an expired token as 400 with err_code 400.5, so that error goes to the retry
 * policy too ({@link AuthRetryPolicy} logs in again and lets the request be sent once more).
 */
public class AppNetwork extends BasicNetwork {

    public AppNetwork(BaseHttpStack httpStack) {
        super(httpStack);
    }

    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {
        // Loops so that the same request is sent again once the retry policy accepts the error by
        // returning instead of throwing; the loop ends on a response or a thrown error.
        while (true) {
            try {
                return super.performRequest(request);
            } catch (ClientError error) {
                // Only an err_code of 400.5 counts as an expired token; every other client error
                // is thrown unchanged.
                if (!"400.5".equals(new ApiErrorHandler.ApiError(error).getFullCode())) {
                    throw error;
                }
                // throws the error when the policy gives up
                request.getRetryPolicy().retry(error);
            }
        }
    }
}
