/*
 * Converts requests to and from JSON: serialize writes a JsonRequest's URL, method, body text and
 * non-default headers, and deserialize rebuilds a BinaryRequest from that same shape. The handler
 * given to setErrorHandler is attached to every request deserialized afterwards, so it should be
 * set before deserializing, otherwise the requests receive null.
 */
package com.zalvino.nobelapp.volley;

import com.android.volley.AuthFailureError;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.volley.request.BaseRequest;
import com.zalvino.nobelapp.volley.request.BinaryRequest;
import com.zalvino.nobelapp.volley.request.JsonRequest;

import java.lang.reflect.Type;
import java.util.Map;

public class RequestJsonAdapter implements JsonSerializer<JsonRequest>, com.google.gson.JsonDeserializer<BinaryRequest> {

    private ApiErrorHandler errorHandler;

    @Override
    public BinaryRequest deserialize(com.google.gson.JsonElement json, Type typeOfT, com.google.gson.JsonDeserializationContext context) throws JsonParseException {
        if (json == null || json.getAsJsonObject() == null) {
            return null;
        }

        com.google.gson.JsonObject requestJson = json.getAsJsonObject();
        // url and method must be present; body and headers may be absent, which gives a null body
        // or null extra headers.
        String url = requestJson.get("url").getAsString();
        int method = requestJson.get("method").getAsInt();
        com.google.gson.JsonElement bodyElement = requestJson.get("body");
        // The body is encoded with the platform default charset, matching the new String(...) used
        // when serializing.
        byte[] body = bodyElement != null ? bodyElement.getAsString().getBytes() : null;

        Map<String, String> headers = null;
        com.google.gson.JsonElement headersElement = requestJson.get("headers");
        if (headersElement != null) {
            Type stringStringMap = new TypeToken<Map<String, String>>() {
            }.getType();
            headers = context.deserialize(headersElement, stringStringMap);
        }

        BinaryRequest request = new BinaryRequest(method, url, body, errorHandler, NobelAppApplication.getInstance());
        request.setExtraHeaders(headers);

        return request;
    }

    @Override
    public com.google.gson.JsonElement serialize(JsonRequest src, Type typeOfSrc, JsonSerializationContext context) {
        com.google.gson.JsonObject rootObject = new com.google.gson.JsonObject();
        rootObject.addProperty("url", src.getUrl());
        rootObject.addProperty("method", src.getMethod());

        if (src.getBody() != null) {
            rootObject.addProperty("body", new String(src.getBody()));
        }

        try {
            Map<String, String> headers = src.getHeaders();
            if (headers != null) {
                // Default headers are removed so that only the request's own extra headers are
                // stored.
                for (Map.Entry<String, String> entry : BaseRequest.defaultHeaders().entrySet()) {
                    String key = entry.getKey();
                    if (headers.containsKey(key)) {
                        headers.remove(key);
                    }
                }
                rootObject.add("headers", context.serialize(headers));
            }
        } catch (AuthFailureError error) {
            // If the headers cannot be read they are left out, and the URL, method and body are
            // still returned.
            error.printStackTrace();
        }

        return rootObject;
    }

    public void setErrorHandler(ApiErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }
}
