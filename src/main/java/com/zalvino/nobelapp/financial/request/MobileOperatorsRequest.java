/*
 * Requests the list of mobile money operators with action=get and publishes the parsed list as a
 * local ACTION_MOBILE_OPERATORS_REQUEST broadcast under the extra RESULT_DATA. No listener is
 * used; the listener is passed as null. parseCustomResponse decodes the reply, parses it with
 * MobileMoneyParser and the status code, and broadcasts the result. It then returns an empty
 * ApiResponse as success.
 */
package com.zalvino.nobelapp.financial.request;

import android.app.Activity;
import android.content.Intent;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.zalvino.nobelapp.financial.parser.MobileMoneyParser;
import com.zalvino.nobelapp.financial.pojos.MobileMoney;
import com.zalvino.nobelapp.util.BroadcastUtil;
import com.zalvino.nobelapp.util.DebugLog;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.request.ApiResponse;
import com.zalvino.nobelapp.volley.request.JsonRequest;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class MobileOperatorsRequest extends JsonRequest<ApiResponse> {

    public MobileOperatorsRequest(Activity activity, JSONObject body, ApiErrorHandler errorHandler) {
        // The listener argument is null, so results leave this request only through the broadcast.
        super(Method.POST, "https://api.remittance.example/webservice-8.2/financial/mobileOperators", body, null,
                errorHandler, activity);
    }

    private void deliverMobileOperators(ArrayList<MobileMoney> results) {
        Intent intent = new Intent("ACTION_MOBILE_OPERATORS_REQUEST");
        // MobileMoney must be Parcelable for this extra; receivers read the list back under
        // RESULT_DATA.
        intent.putParcelableArrayListExtra("RESULT_DATA", results);
        BroadcastUtil.sendLocalBroadcast(intent);
    }

    @Override
    protected Response<ApiResponse> parseCustomResponse(NetworkResponse networkResponse) {
        try {
            String jsonString = new String(networkResponse.data,
                    HttpHeaderParser.parseCharset(networkResponse.headers));
            DebugLog.log("MobileOperatorsRequest jsonString: " + jsonString);
            ArrayList<MobileMoney> operators = null;
            // An empty body still leads to a broadcast, but with a null list.
            if (jsonString.length() > 0) {
                JSONObject jsonObject = new JSONObject(jsonString);
                MobileMoneyParser parser = new MobileMoneyParser(jsonObject, networkResponse.statusCode);
                operators = parser.parse();
            } else {
                DebugLog.log("MobileOperatorsRequest jsonString was null");
            }
            // Sits inside the try, so a JSON or parser exception skips the broadcast and is only
            // logged.
            deliverMobileOperators(operators);
        } catch (Exception e) {
            DebugLog.log("MobileOperatorsRequest err: " + e.toString());
        }
        return Response.success(new ApiResponse(), HttpHeaderParser.parseCacheHeaders(networkResponse));
    }

    @Override
    public Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = super.getParams();
        params.put("action", "get");
        return params;
    }


}
