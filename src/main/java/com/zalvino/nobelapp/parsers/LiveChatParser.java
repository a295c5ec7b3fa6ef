/*
 * Saves live-chat messages from a server response into the local database and keeps the last
 * message it parsed for the caller. The request method picks the JSON shape: for GET the object
 * maps keys to messages, and for CREATE the object is itself one message. The status code picks
 * the mode in parse, with 200 for plain inserts and 206 for update-or-insert by key. getMessage
 * returns what parse last stored, so it should be called after parse.
 */
package com.zalvino.nobelapp.parsers;

import android.content.ContentValues;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.zalvino.nobelapp.config.AppConfig;
import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.pojos.LiveChatMessage;
import com.zalvino.nobelapp.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parser class for all downloaded data from live-chat endpoint.
 */
public class LiveChatParser {

    private JSONObject json;
    private double statusCode;
    /**
     * Compared case-insensitively with the names of AppConfig.HttpMethod GET and CREATE. Any other
     * value leaves nothing to save.
     */
    private String requestMethod;
    /**
     * Overwritten for every message parsed, so after a GET it holds the last entry in key order.
     * It stays null if nothing was parsed.
     */
    private LiveChatMessage lastMessage = null;

    public LiveChatParser(final JSONObject json, final double statusCode, final String requestMethod) {
        this.json = json;
        this.requestMethod = requestMethod;
        this.statusCode = statusCode;
    }

    /**
     * Parse Json data and save all items. If isUpdate is true, existing rows are updated.
     */
    private boolean saveMessages(final boolean isUpdate) {
        try {
            final Gson gson = new Gson();
            final List<LiveChatMessage> toBeInserted = new ArrayList<>();
            // GET response: each key names one message object.
            if (AppConfig.HttpMethod.GET.name().equalsIgnoreCase(requestMethod)) {
                final JSONArray names = json.names();
                final int linesCount = names.length();
                for (int i = 0; i < linesCount; i++) {
                    // Each entry has its own try, so a bad entry is logged and skipped while the
                    // others are still saved.
                    try {
                        String key = names.optString(i);
                        JSONObject obj = json.optJSONObject(key);

                        try {
                            // If Gson throws IncompatibleClassChangeError, the error goes to
                            // Crashlytics and the message is built field by field, with empty
                            // strings and a date of -1 as defaults.
                            lastMessage = gson.fromJson(obj.toString(), LiveChatMessage.class);
                        } catch (IncompatibleClassChangeError e){
                            Crashlytics.logException(e);
                            lastMessage = new LiveChatMessage(
                                    obj.optString("id", ""),
                                    obj.optString("message", ""),
                                    obj.optString("status", ""),
                                    obj.optString("direction", ""),
                                    obj.optString("thread", ""),
                                    obj.optLong("date", -1)
                            );
                        }
                        // A zero timestamp is replaced with -1, and any other value is written
                        // back unchanged. Example: a message whose time reads as 0 ms is stored
                        // with -1.
                        long timeStampInMillis = lastMessage.getTimeStampAsMillies() != 0 ? lastMessage.getTimeStampAsMillies() : -1;
                        lastMessage.setTimeStamp(timeStampInMillis);
                        // In update mode, an existing row for the key is updated at once through
                        // updateLivechatBySenderId. Only unknown keys join the batch insert.
                        if (isUpdate) {
                            LiveChatMessage liveChat = NobelAppManager.getInstance().getAccountRepository().getDatabase().getLiveChatMessageByKey(key);
                            if (liveChat != null) {
                                ContentValues values = LiveChatMessage.createContentValues(lastMessage);
                                NobelAppManager.getInstance().getAccountRepository().getDatabase().updateLivechatBySenderId(values, key);
                            } else {
                                toBeInserted.add(lastMessage);
                            }
                        } else {
                            toBeInserted.add(lastMessage);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        DebugLog.log("parse message err1: " + e.toString());
                    }
                }
            } else if (AppConfig.HttpMethod.CREATE.name().equalsIgnoreCase(requestMethod)) {
                try {
                    lastMessage = gson.fromJson(json.toString(), LiveChatMessage.class);
                } catch (IncompatibleClassChangeError e){
                    Crashlytics.logException(e);
                    lastMessage = new LiveChatMessage(
                            json.optString("id", ""),
                            json.optString("message", ""),
                            json.optString("status", ""),
                            json.optString("direction", ""),
                            json.optString("thread", ""),
                            json.optLong("date", -1)
                    );
                }
                long timeStampInMillis = lastMessage.getTimeStampAsMillies() != 0 ? lastMessage.getTimeStampAsMillies() : -1;
                lastMessage.setTimeStamp(timeStampInMillis);
                toBeInserted.add(lastMessage);
            }
            // All new rows go in one insert after parsing. The method also returns true when the
            // request method matched neither branch.
            if (toBeInserted.size() > 0) {
                NobelAppManager.getInstance().getAccountRepository().getDatabase().insertLiveChat(toBeInserted);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.log("ParserLiveChat err: " + e.toString());
            return false;
        }
    }

    /**
     * Parse downloaded data.
     */
    public boolean parse() {
        if (204.0 != statusCode) {
            if (200.0 == statusCode) {
                return saveMessages(false);
            } else if (206.0 == statusCode) {
                return saveMessages(true);
            }
        }
        return false;
    }

    /**
     * Writes the message's own millisecond time back through setTimeStamp before returning it.
     * When lastMessage is null, the call throws inside the try, the stack trace is printed and
     * null is returned.
     */
    public LiveChatMessage getMessage() {
        try {
            long timeStampInMillies = lastMessage.getTimeStampAsMillies();
            lastMessage.setTimeStamp(timeStampInMillies);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastMessage;
    }
}
