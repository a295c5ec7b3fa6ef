/*
 * Builds a map from payment type to its list of methods and discounts. Only the ACH_TRANSFER and
 * CREDIT_CARD objects are read, and each key-label pair in them becomes a name-value entry. The
 * DISCOUNT object then appends extra entries to those same lists. parse runs this for 200 or 206
 * and returns null otherwise.
 */
package com.zalvino.nobelapp.financial.parser;

import com.zalvino.nobelapp.callbacks.PaymentMethodModel;
import com.zalvino.nobelapp.financial.pojos.PojoNameValue;
import com.zalvino.nobelapp.util.AppUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class PaymentMethodParser {

    private JSONObject json;
    private double statusCode;

    public PaymentMethodParser(JSONObject json, double statusCode) {
        this.json = json;
        this.statusCode = statusCode;
    }

    /**
     * A type that is missing from the response, or is not an object, gets no map entry. Every
     * other top-level key except DISCOUNT is ignored.
     */
    private HashMap<String, ArrayList<PojoNameValue>> parsePaymentMethods(boolean fromCache) {
        HashMap<String, ArrayList<PojoNameValue>> typeToMethodsMap = new HashMap<>();
        Iterator<String> keysPaymentMethod = json.keys();
        while (keysPaymentMethod.hasNext()) {
            String key = keysPaymentMethod.next();
            if ("ACH_TRANSFER".equals(key)
                    || "CREDIT_CARD".equals(key)) {
                JSONObject jsonObjectPaymentMethod = json.optJSONObject(key);
                if (jsonObjectPaymentMethod == null) {
                    continue;
                }

                ArrayList<PojoNameValue> payMethodList = new ArrayList<>();
                Iterator<String> paymentMethods = jsonObjectPaymentMethod.keys();
                while (paymentMethods.hasNext()) {
                    String paymentMethod = paymentMethods.next();
                    // Each method key maps to its label. optString turns a label that is not a
                    // string into its string form.
                    String paymentMethodLabel = jsonObjectPaymentMethod.optString(paymentMethod);
                    payMethodList.add(new PojoNameValue(paymentMethod, paymentMethodLabel));
                }
                typeToMethodsMap.put(key, payMethodList);
            }
        }
        JSONObject jsonDiscounts = json.optJSONObject("DISCOUNT");
        if (jsonDiscounts == null) {
            return typeToMethodsMap;
        }
        // Discount categories apply only to types already in the map. For example, with a
        // CREDIT_CARD method "visa" and DISCOUNT {CREDIT_CARD: {visa: {DISCOUNT: "5"}}}, an entry
        // named PaymentMethodModel.discountKey("visa") with value "5" is appended to the
        // CREDIT_CARD list.
        Iterator<String> discountCategories = jsonDiscounts.keys();
        // get discounts for payment methods
        while (discountCategories.hasNext()) {
            String key = discountCategories.next();
            ArrayList<PojoNameValue> payMethodList = typeToMethodsMap.get(key);
            if (payMethodList == null) {
                continue;
            }
            // Iterates over a copy because the loop appends discount entries to this same list. An
            // enhanced for over the list itself would throw ConcurrentModificationException after
            // the first append.
            PojoNameValue[] paymentMethods = payMethodList.toArray(new PojoNameValue[]{});
            for (PojoNameValue paymentMethod : paymentMethods) {
                String method = paymentMethod.getName();
                JSONObject jsonDiscount = jsonDiscounts.optJSONObject(key);
                if (jsonDiscount == null) {
                    continue;
                }
                JSONObject jsonDiscountMethod = jsonDiscount.optJSONObject(method);
                if (jsonDiscountMethod == null) {
                    continue;
                }
                String discount = jsonDiscountMethod.optString("DISCOUNT");
                // A blank or missing discount adds nothing.
                if (!AppUtils.isBlank(discount)) {
                    String key2 = PaymentMethodModel.discountKey(method);
                    payMethodList.add(new PojoNameValue(key2, discount));
                }
            }
        }
        return typeToMethodsMap;
    }

    public HashMap<String,ArrayList<PojoNameValue>> parse() {
        HashMap<String,ArrayList<PojoNameValue>> paymentMethodsMap = null;
        if (HttpURLConnection.HTTP_NO_CONTENT != statusCode) {
            if (HttpURLConnection.HTTP_OK == statusCode) {
                paymentMethodsMap = parsePaymentMethods(false);
            } else if (HttpURLConnection.HTTP_PARTIAL == statusCode) {
                paymentMethodsMap = parsePaymentMethods(true);
            }
        }
        return paymentMethodsMap;
    }
}
