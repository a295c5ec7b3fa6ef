/*
 * Posts a billing-info request with action=get and turns the reply into an ordered list of dynamic
 * form fields. parseJsonResponse builds the fields with DynamicFieldsParser and fills in saved
 * values from the billing_info object, matching by field name. It then frames the list with a
 * title row first and a continue row last. An empty reply or an empty field list gives an
 * ApiResponse with no data set.
 */
package com.zalvino.nobelapp.financial.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.financial.parser.DynamicFieldsParser;
import com.zalvino.nobelapp.financial.pojos.DynamicField;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.request.ApiResponse;

import java.util.ArrayList;
import java.util.Map;

public class BillingInfoRequest extends PartitionedRequest {

    public BillingInfoRequest(Object tag, JsonObject body, Response.Listener<ApiResponse> listener,
                              ApiErrorHandler errorHandler) {
        super(Method.POST, "https://api.remittance.example/webservice-8.2/billingInfo", body, listener, errorHandler,
                tag);
    }

    @Override
    protected ApiResponse parseJsonResponse(JsonObject jsonRoot) {
        ApiResponse baseResponse = new ApiResponse();
        // An empty root object skips parsing entirely and returns a response with no data.
        if (jsonRoot.size() == 0) return baseResponse;
        ArrayList<DynamicField> fieldArrayList = new DynamicFieldsParser(jsonRoot, true).parse();
        if (fieldArrayList != null && !fieldArrayList.isEmpty()) {
            JsonObject infoObject = jsonRoot.getAsJsonObject("billing_info");
            if (infoObject != null) {
                for (DynamicField field : fieldArrayList) {
                    String key = field.getName();
                    // Fields with no matching key in billing_info keep whatever value the parser
                    // gave them.
                    if (infoObject.has(key)) field.setValue(infoObject.get(key).getAsString());
                }
            }
            // The title and continue rows are added only when real fields exist, so an empty field
            // list never gets a header or button row.
            DynamicField titleItem = new DynamicField.Builder()
                    .setAppType(-4)
                    .setLabelRes(R.string.financial_header_your_info).build();
            DynamicField continueItem = new DynamicField.Builder()
                    .setAppType(-1)
                    .setLabelRes(R.string.btn_continue).build();
            // Index 0 puts the title before every parsed field, while the continue row is appended
            // after the last one.
            fieldArrayList.add(0, titleItem);
            fieldArrayList.add(continueItem);
            baseResponse.setData(fieldArrayList);
        }
        return baseResponse;
    }

    @Override
    public Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = super.getParams();
        params.put("action", "get");
        return params;
    }


}
