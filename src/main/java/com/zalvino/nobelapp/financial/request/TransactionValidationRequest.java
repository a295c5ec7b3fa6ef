/*
 * Validates a transaction draft with action=get and delivers a ValidationResult to the listener.
 * The request body is kept in body2 and passed to DraftValidationParser along with the reply and
 * its status code, so parsing can refer to what was sent. Parse failures are returned as a Volley
 * ParseError, which Volley delivers as an error instead of as a result.
 */
package com.zalvino.nobelapp.financial.request;

import android.app.Activity;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.zalvino.nobelapp.financial.parser.DraftValidationParser;
import com.zalvino.nobelapp.financial.pojos.DraftValidation;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.request.ApiResponse;
import com.zalvino.nobelapp.volley.request.JsonRequest;

import java.util.Map;

import org.json.JSONObject;

public class TransactionValidationRequest extends JsonRequest<TransactionValidationRequest.ValidationResult> {

    /**
     * The same object that was sent as the request body, kept for the parser after the reply
     * arrives.
     */
    private JSONObject body2;

    public TransactionValidationRequest(Activity activity, JSONObject body,
                                        Response.Listener<ValidationResult> listener, ApiErrorHandler errorHandler) {
        super(Method.POST, "https://api.remittance.example/webservice-8.0/financial/transaction/validation", body,
                listener, errorHandler, activity);
        this.body2 = body;
    }

    @Override
    protected Response<ValidationResult> parseCustomResponse(NetworkResponse networkResponse) {
        try {
            String jsonString = new String(networkResponse.data,
                    HttpHeaderParser.parseCharset(networkResponse.headers));
            DraftValidation validation = null;
            // An empty body is not treated as an error: the listener gets a ValidationResult whose
            // validation is null.
            if (jsonString.length() > 0) {
                JSONObject jsonObject = new JSONObject(jsonString);
                DraftValidationParser parser = new DraftValidationParser(jsonObject, body2, networkResponse.statusCode);
                validation = parser.parse();
            }
            ValidationResult result = new ValidationResult(validation);
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(networkResponse));
        } catch (Exception e) {
            // Bad JSON or a parser exception becomes a ParseError, so no ValidationResult is
            // built.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = super.getParams();
        params.put("action", "get");
        return params;
    }

    /**
     * Declared static, so it holds no reference to its request; the package-private constructor
     * keeps creation inside this package.
     */
    public static class ValidationResult extends ApiResponse {
        private DraftValidation validation;

        ValidationResult(DraftValidation validation) {
            this.validation = validation;
        }

        public DraftValidation getValidation() {
            return validation;
        }
    }
}
