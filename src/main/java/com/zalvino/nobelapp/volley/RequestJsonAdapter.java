package com.zalvino.nobelapp.volley;

import com.android.volley.AuthFailureError;
import com.google.gson.JsonParseException;
import com.google.gson.q;
import com.google.gson.r;
import com.google.gson.x.a;
import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.volley.request.BaseRequest;
import com.zalvino.nobelapp.volley.request.BinaryRequest;
import com.zalvino.nobelapp.volley.request.JsonRequest;

import java.lang.reflect.Type;
import java.util.Map;

public class RequestJsonAdapter implements r<JsonRequest>, com.google.gson.k<BinaryRequest> {

    private ApiErrorHandler errorHandler;

    @Override
    public BinaryRequest a(com.google.gson.l json, Type typeOfT, com.google.gson.j context) throws JsonParseException {
        if (json == null || json.d() == null) {
            return null;
        }

        com.google.gson.n requestJson = json.d();
        String url = requestJson.s("url").g();
        int method = requestJson.s("method").b();
        com.google.gson.l bodyElement = requestJson.s("body");
        byte[] body = bodyElement != null ? bodyElement.g().getBytes() : null;

        Map<String, String> headers = null;
        com.google.gson.l headersElement = requestJson.s("headers");
        if (headersElement != null) {
            Type stringStringMap = new a<Map<String, String>>() {
            }.e();
            headers = context.a(headersElement, stringStringMap);
        }

        BinaryRequest request = new BinaryRequest(method, url, body, errorHandler, NobelAppApplication.getInstance());
        request.setExtraHeaders(headers);

        return request;
    }

    @Override
    public com.google.gson.l b(JsonRequest src, Type typeOfSrc, q context) {
        com.google.gson.n rootObject = new com.google.gson.n();
        rootObject.p("url", src.H());
        rootObject.o("method", src.w());

        if (src.r() != null) {
            rootObject.p("body", new String(src.r()));
        }

        try {
            Map<String, String> headers = src.v();
            if (headers != null) {
                for (Map.Entry<String, String> entry : BaseRequest.defaultHeaders().entrySet()) {
                    String key = entry.getKey();
                    if (headers.containsKey(key)) {
                        headers.remove(key);
                    }
                }
                rootObject.m("headers", context.b(headers));
            }
        } catch (AuthFailureError error) {
            error.printStackTrace();
        }

        return rootObject;
    }

    public void setErrorHandler(ApiErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }
}
