/*
 * POSTs a live chat call and parses the raw reply itself; the action enum is sent lowercased in
 * the "action" header. A non-empty body is handed to LiveChatParser, and a LIVECHAT_UPDATED local
 * broadcast follows. For CREATE the parser's message becomes the response data. Other actions fall
 * through to an empty success, and GET also records the current time as the next "since" value.
 */
package com.zalvino.nobelapp.volley.request;

import android.content.Intent;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonObject;
import com.zalvino.nobelapp.config.AppConfig;
import com.zalvino.nobelapp.parsers.LiveChatParser;
import com.zalvino.nobelapp.util.BroadcastUtil;
import com.zalvino.nobelapp.util.DebugLog;
import com.zalvino.nobelapp.util.PreferenceManager2;
import com.zalvino.nobelapp.volley.ApiErrorHandler;

import java.util.Map;

import org.json.JSONObject;

public class LiveChatRequest extends JsonRequest<ApiResponse> {

    private AppConfig.HttpMethod action;

    public LiveChatRequest(Object tag, JsonObject params, Response.Listener<ApiResponse> listener, ApiErrorHandler errorListener, AppConfig.HttpMethod action) {
        super(1, "https://api.example/webservice-8.0/liveChat", params, listener, errorListener, tag);
        this.action = action;
    }

    @Override
    protected Response<ApiResponse> parseCustomResponse(NetworkResponse response) {
        // A failure while decoding or parsing, such as an unsupported charset or malformed JSON,
        // becomes a ParseError and skips both the broadcast and the since update.
        try {
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            if (jsonString.length() > 0) {
                LiveChatParser liveChatParser = new LiveChatParser(new JSONObject(jsonString), response.statusCode, action.name());
                liveChatParser.parse();
                BroadcastUtil.sendLocalBroadcast(new Intent("LIVECHAT_UPDATED"));
                // CREATE returns early here, so its reply never touches the since value.
                if (AppConfig.HttpMethod.CREATE.name().equalsIgnoreCase(action.name())) {
                    return Response.success(new ApiResponse(liveChatParser.getMessage()), HttpHeaderParser.parseCacheHeaders(response));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.log("LivechatRequest err: " + e.toString());
            return Response.error(new ParseError(e));
        }

        // This is also reached with an empty body, so a GET that brings nothing still moves the
        // since timestamp forward to now, in milliseconds.
        if (action == AppConfig.HttpMethod.GET) {
            // Store the time of this GET as the new "since" value
            PreferenceManager2.getInstance().setString("PREF_LIVECHAT_SINCE", String.valueOf(System.currentTimeMillis()));
        }

        return Response.success(new ApiResponse(), HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {

        Map<String, String> params = super.getHeaders();

        // For example, GET is sent as action: get.
        params.put("action", action.name().toLowerCase());

        return params;
    }

}
