package com.zalvino.nobelapp.volley.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalvino.nobelapp.volley.AuthRetryPolicy;
import com.zalvino.nobelapp.volley.DetailedVolleyError;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;

/**
 * A POST of a JSON body to the backend whose answer is a JSON object.
 * <p>
 * The operation goes in the {@code action} header, which subclasses add in {@link #getHeaders()}
 * or {@link #getParams()}: both give the same header map (default headers + {@code token}).
 * An empty answer (204) is parsed as {@code {}}. Subclasses read the answer in
 * {@link #parseJsonResponse(JsonObject)}, or take the raw response in
 * {@link #parseCustomResponse(NetworkResponse)}; {@link #onResponseHeaders(Map, int)} sees the
 * status and headers first. An expired token (401.4 / 400.5) logs in again and retries the
 * request ({@link AuthRetryPolicy}).
 */
public abstract class JsonRequest<T> extends BaseRequest<T> {

    private static final String CONTENT_TYPE = "application/json; charset=utf-8";
    /**
     * Timeout in milliseconds (30 s), handed to every request's retry policy.
     */
    private static final int TIMEOUT_MS = 30000;
    // tag of the login that an expired token triggers: not the screen's, which may cancel its requests
    // while the retry waits for that login
    private static final Object RELOGIN_TAG = "AuthRetryPolicy";

    /**
     * Simple name of the concrete subclass, e.g. "BalanceRequest".
     */
    protected final String logTag = getClass().getSimpleName();

    private final String body;
    /**
     * Not final, so a listener can be set after construction, e.g. for replayed requests.
     */
    private Response.Listener<T> listener;

    public JsonRequest(int method, String url, JsonObject json, Response.Listener<T> listener,
                       Response.ErrorListener errorListener, Object tag) {
        // A null object means no body at all, not the text "null".
        this(method, url, json != null ? json.toString() : null, listener, errorListener, tag);
    }

    public JsonRequest(int method, String url, JSONObject json, Response.Listener<T> listener,
                       Response.ErrorListener errorListener, Object tag) {
        this(method, url, json != null ? json.toString() : null, listener, errorListener, tag);
    }

    protected JsonRequest(int method, String url, String body, Response.Listener<T> listener,
                          Response.ErrorListener errorListener, Object tag) {
        super(method, url, errorListener, tag);
        this.body = body;
        this.listener = listener;
        // Each request gets its own policy instance; AppNetwork also hands 400.5 errors to it.
        setRetryPolicy(new AuthRetryPolicy(RELOGIN_TAG, this, TIMEOUT_MS, 1, 1f));
    }

    public void setListener(Response.Listener<T> listener) {
        this.listener = listener;
    }

    /**
     * Called with the status and headers of a successful answer, before it is parsed.
     */
    protected void onResponseHeaders(Map<String, String> headers, int statusCode) {
    }

    /**
     * Turns the answer's JSON object ({} when it had no body) into the result.
     */
    protected T parseJsonResponse(JsonObject json) {
        // The default result is null; subclasses that need data override this.
        return null;
    }

    /**
     * Parses the raw answer; by default as a JSON object handed to {@link #parseJsonResponse(JsonObject)}.
     */
    protected Response<T> parseCustomResponse(NetworkResponse response) {
        String charset = response.headers != null ? HttpHeaderParser.parseCharset(response.headers, "UTF-8") : "UTF-8";
        // Missing data reads as empty text, so it becomes {} as for a 204.
        String text = response.data != null ? new String(response.data, Charset.forName(charset)) : "";
        JsonObject json;
        if (text.trim().isEmpty()) {
            json = new JsonObject();
        } else {
            // Malformed JSON throws JsonSyntaxException here, which parseNetworkResponse turns
            // into a ParseError.
            JsonElement element = JsonParser.parseString(text);
            // An array or primitive answer is also treated as {}, and its content is dropped.
            json = element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        }
        return Response.success(parseJsonResponse(json), HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // onResponseHeaders never gets a null map.
            Map<String, String> headers = response.headers != null ? response.headers : Collections.<String, String>emptyMap();
            onResponseHeaders(headers, response.statusCode);
            return parseCustomResponse(response);
        } catch (RuntimeException e) {
            ParseError error = new ParseError(e);
            return Response.error(new DetailedVolleyError(error, this));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // A null listener, e.g. for a replayed request, drops the result silently.
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    /**
     * The request headers; the same map as {@link #getParams()}, so overriding either adds headers.
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Subclasses calling super.getHeaders() reach getParams(), then BaseRequest's defaults;
        // getParams must never call getHeaders(), or the two recurse endlessly.
        return getParams();
    }

    /**
     * Since getBody is overridden, Volley never encodes these params into the body; they only
     * serve as headers.
     */
    @Override
    public Map<String, String> getParams() throws AuthFailureError {
        return super.getHeaders();
    }

    @Override
    public String getBodyContentType() {
        return CONTENT_TYPE;
    }

    @Override
    public byte[] getBody() {
        // Encoded as UTF-8 to match the content type; a null body sends nothing.
        return body != null ? body.getBytes(Charset.forName("UTF-8")) : null;
    }
}
