/*
 * Deletes a payment profile with action=delete. Once any reply is parsed, it broadcasts
 * ACTION_PAYMENT_INFO_REQUEST_DELETE with the id taken from the caller's Bundle. The reply body
 * itself is never read, so reaching parseCustomResponse is treated as success.
 */
package com.zalvino.nobelapp.financial.request;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.zalvino.nobelapp.util.BroadcastUtil;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.request.ApiResponse;
import com.zalvino.nobelapp.volley.request.JsonRequest;

import java.util.Map;

import org.json.JSONObject;

public class PaymentInfoDeleteRequest extends JsonRequest<ApiResponse> {

    private long resultId;

    public PaymentInfoDeleteRequest(Activity activity, JSONObject body, Bundle returnBundle, ApiErrorHandler errorHandler) {
        super(Method.POST, "https://api.remittance.example/webservice-8.2/paymentInfo", body, null, errorHandler,
                activity);
        // Read once at construction; getLong gives 0 if RESULT_DATA is missing, and that 0 is what
        // would be broadcast.
        resultId = returnBundle.getLong("RESULT_DATA");
    }

    private void deliverDeleteResult(long id) {
        Intent intent = new Intent("ACTION_PAYMENT_INFO_REQUEST_DELETE");
        intent.putExtra("RESULT_DATA", id);
        BroadcastUtil.sendLocalBroadcast(intent);
    }

    @Override
    protected Response<ApiResponse> parseCustomResponse(NetworkResponse networkResponse) {
        // Sends the id stored at construction; nothing from the server reply is used.
        deliverDeleteResult(resultId);
        return Response.success(new ApiResponse(), HttpHeaderParser.parseCacheHeaders(networkResponse));
    }

    @Override
    public Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = super.getParams();
        params.put("action", "delete");
        return params;
    }
}
