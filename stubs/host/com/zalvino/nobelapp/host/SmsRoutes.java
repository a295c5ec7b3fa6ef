package com.zalvino.nobelapp.host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalvino.nobelapp.host.NobelServer.ApiError;
import com.zalvino.nobelapp.host.NobelServer.Call;
import com.zalvino.nobelapp.host.NobelServer.Reply;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Stands in for the backend's SMS calls (volley/request/SmsRequest, webservice-8.0/sms).
 * create {destination, text}: the SMS is stored in the account's thread for that number and charged to the balance
 * at the SMS rate of the number's region (ReferenceData), per part of 160 characters; one the balance cannot pay is
 * stored as FAILED and not charged. get {since?}: the account's messages sent after that time. delete {destination}
 * removes a thread, {id} one message. Answers are {"<id>": {id, text, status, request_date, destination}}, the
 * destination in digits.
 */
public final class SmsRoutes {

    private static SmsRoutes current;

    private final NobelServer server;
    private final Map<String, List<JsonObject>> messagesByAccount = new HashMap<>();
    private int nextId = 1;

    SmsRoutes(NobelServer server) {
        this.server = server;
        current = this;
        server.route("sms create", this::send);
        server.route("sms get", this::messages);
        server.route("sms delete", this::delete);
    }

    /** The messages the server keeps for an account, for tests: each {id, text, status, request_date, destination}. */
    public static List<JsonObject> messagesOf(ServerAccount account) {
        synchronized (current.server) {
            return new ArrayList<>(current.messagesByAccount.getOrDefault(account.getId(), new ArrayList<>()));
        }
    }

    private Reply send(Call call) throws ApiError {
        ServerAccount account = server.session(call);
        String destination = NobelServer.digits(call.string("destination"));
        String text = call.string("text");
        if (destination.isEmpty()) throw ApiError.field("destination", "Enter a phone number");
        if (NobelServer.isBlank(text)) throw ApiError.field("text", "Enter a message");
        BigDecimal rate = smsRate(destination);
        if (rate == null) throw ApiError.field("destination", "No SMS rate for this number");
        BigDecimal cost = rate.multiply(BigDecimal.valueOf((text.length() + 159) / 160));
        boolean paid = account.getBalance().compareTo(cost) >= 0;
        if (paid) {
            account.setBalance(account.getBalance().subtract(cost));
        }
        JsonObject sms = new JsonObject();
        sms.addProperty("id", String.valueOf(nextId++));
        sms.addProperty("text", text);
        sms.addProperty("status", paid ? "SENT" : "FAILED");
        sms.addProperty("request_date", System.currentTimeMillis());
        sms.addProperty("destination", destination);
        messagesByAccount.computeIfAbsent(account.getId(), id -> new ArrayList<>()).add(sms);
        return new Reply(200, answer(List.of(sms), 0));
    }

    private Reply messages(Call call) throws ApiError {
        ServerAccount account = server.session(call);
        String since = call.string("since");
        List<JsonObject> thread = messagesByAccount.getOrDefault(account.getId(), new ArrayList<>());
        return new Reply(200, answer(thread, NobelServer.isBlank(since) ? 0 : Long.parseLong(since.trim())));
    }

    private Reply delete(Call call) throws ApiError {
        ServerAccount account = server.session(call);
        String destination = NobelServer.digits(call.string("destination"));
        String id = call.string("id");
        if (destination.isEmpty() && NobelServer.isBlank(id)) throw ApiError.field("destination", "Name a thread or a message");
        List<JsonObject> thread = messagesByAccount.getOrDefault(account.getId(), new ArrayList<>());
        thread.removeIf(sms -> destination.equals(sms.get("destination").getAsString()) || sms.get("id").getAsString().equals(id));
        return new Reply(200, new JsonObject());
    }

    private static JsonObject answer(List<JsonObject> messages, long since) {
        JsonObject json = new JsonObject();
        for (JsonObject sms : messages) {
            if (sms.get("request_date").getAsLong() > since) json.add(sms.get("id").getAsString(), sms);
        }
        return json;
    }

    /** The SMS rate of the region with the longest prefix that starts the number, null if none. */
    private static BigDecimal smsRate(String digits) {
        String prefix = "";
        BigDecimal rate = null;
        for (Entry<String, JsonElement> country : ReferenceData.regions().entrySet()) {
            for (Entry<String, JsonElement> entry : country.getValue().getAsJsonObject().getAsJsonObject("regions").entrySet()) {
                JsonObject region = entry.getValue().getAsJsonObject();
                String regionPrefix = region.get("prefix").getAsString();
                if (digits.startsWith(regionPrefix) && regionPrefix.length() > prefix.length()) {
                    prefix = regionPrefix;
                    rate = region.get("sms_rate").getAsBigDecimal();
                }
            }
        }
        return rate;
    }
}
