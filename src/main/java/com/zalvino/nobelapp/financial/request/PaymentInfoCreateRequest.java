/*
 * Creates a bank or card payment profile with action=create and reports the result by local
 * broadcast instead of a listener. The caller's args Bundle holds PAY_TAB, the id of the chosen
 * pay method, and the reply is parsed by BillingProfileParser for that method. The profile is
 * stored in the same Bundle under CREATE_OBJECT, and the Bundle is sent as RESULT_DATA of
 * ACTION_PAYMENT_INFO_REQUEST_CREATE. The response returned to Volley is an empty ApiResponse.
 */
package com.zalvino.nobelapp.financial.request;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.financial.parser.BillingProfileParser;
import com.zalvino.nobelapp.financial.pojos.Bank;
import com.zalvino.nobelapp.financial.pojos.Card;
import com.zalvino.nobelapp.util.BroadcastUtil;
import com.zalvino.nobelapp.util.DebugLog;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.request.ApiResponse;
import com.zalvino.nobelapp.volley.request.JsonRequest;

import java.util.Map;

import org.json.JSONObject;

public class PaymentInfoCreateRequest extends JsonRequest<ApiResponse> {

    /**
     * The caller's Bundle, which is changed in place and sent back; its PAY_TAB entry selects the
     * parser branch.
     */
    private Bundle args;

    public PaymentInfoCreateRequest(Activity activity, JSONObject body, Bundle args, ApiErrorHandler errorHandler) {
        super(Method.POST, "https://api.remittance.example/webservice-8.2/paymentInfo", body, null, errorHandler,
                activity);
        this.args = args;
    }

    private void deliverCreateResult(Bundle result) {
        Intent intent = new Intent("ACTION_PAYMENT_INFO_REQUEST_CREATE");
        intent.putExtra("RESULT_DATA", result);
        BroadcastUtil.sendLocalBroadcast(intent);
    }

    @Override
    protected Response<ApiResponse> parseCustomResponse(NetworkResponse networkResponse) {
        try {
            // Read first because both the parser and the switch need it; a missing key gives 0,
            // which matches neither case.
            int payMethod = args.getInt("PAY_TAB");
            String jsonString = new String(networkResponse.data,
                    HttpHeaderParser.parseCharset(networkResponse.headers));
            // An empty body skips parsing but still sends args back, without a new profile.
            if (jsonString.length() > 0) {
                JSONObject jsonObject = new JSONObject(jsonString);
                BillingProfileParser parser = new BillingProfileParser(jsonObject, payMethod, networkResponse.statusCode);
                Object profile = parser.parse();
                // Only the bank and card ids store a profile; any other id still broadcasts args,
                // without adding CREATE_OBJECT.
                switch(payMethod) {
                    case R.id.pay_method_bank:
                        Bank bank = (Bank) profile;
                        args.putParcelable("CREATE_OBJECT", bank);
                        break;
                    case R.id.pay_method_card:
                        Card card = (Card) profile;
                        args.putParcelable("CREATE_OBJECT", card);
                        break;
                }
            }
            // Any exception above, such as bad JSON or a failed cast, skips this broadcast and is
            // only logged.
            deliverCreateResult(args);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.log("PaymentInfoRequestCreate err: " + e.toString());
        }
        return Response.success(new ApiResponse(), HttpHeaderParser.parseCacheHeaders(networkResponse));
    }

    @Override
    public Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = super.getParams();
        params.put("action", "create");
        return params;
    }
}
