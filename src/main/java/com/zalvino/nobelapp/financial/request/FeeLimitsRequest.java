/*
 * Asks for the fee limits of a transfer with action=get and parses the reply into a
 * TransactionWithLimits, using TransactionWithLimitsParser and the HTTP status code. The request
 * body is kept in body3 so that, after parsing, its amountInput value can be copied onto the
 * parsed transfer as its direction. parseCustomResponse hands the listener a response whose data
 * is null when the reply body is empty.
 */
package com.zalvino.nobelapp.financial.request;

import android.app.Activity;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.financial.parser.TransactionWithLimitsParser;
import com.zalvino.nobelapp.financial.pojos.TransactionWithLimits;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.request.ApiResponse;
import com.zalvino.nobelapp.volley.request.BaseResponse;

import java.util.Map;

import org.json.JSONObject;

public class FeeLimitsRequest extends PartitionedRequest {

    /**
     * The same object that was sent as the request body, read again after the reply to find
     * amountInput.
     */
    private JSONObject body3;

    public FeeLimitsRequest(Activity activity, JSONObject body, Response.Listener<ApiResponse> listener,
                            ApiErrorHandler errorHandler) {
        super(Method.POST, "https://api.remittance.example/webservice-8.0/financial/transaction/feeLimits", body,
                listener, errorHandler, activity);
        this.body3 = body;
    }

    @Override
    protected Response<ApiResponse> parseCustomResponse(NetworkResponse networkResponse) {
        ApiResponse baseResponse = new ApiResponse();
        try {
            // Decodes the bytes with the charset named in the response headers.
            String jsonString = new String(networkResponse.data,
                    HttpHeaderParser.parseCharset(networkResponse.headers));

            TransactionWithLimits info = null;
            if (jsonString.length() > 0) {
                JSONObject jsonObject = new JSONObject(jsonString);
                TransactionWithLimitsParser parser = new TransactionWithLimitsParser(jsonObject, networkResponse.statusCode);
                info = parser.parse();
                // Carries the requested amount direction over to the parsed transfer.
                if(body3!= null && body3.has("amountInput")) {
                    // The has check above keeps an absent amountInput from setting any direction;
                    // optString returns the value as text.
                    String direction = body3.optString("amountInput");
                    info.getTransfer().setWsDirection(direction);
                }
            }
            baseResponse.setData(info);
        } catch (Exception e) {
        }
        return Response.success(baseResponse, HttpHeaderParser.parseCacheHeaders(networkResponse));

    }

    @Override
    public Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = super.getParams();
        params.put("action", "get");
        // Only client code 400 keeps the token parameter; for every other client code, any token
        // from the parent params is removed.
        if (NobelAppApplication.getClientCode() != 400) params.remove("token");
        return params;
    }
}
