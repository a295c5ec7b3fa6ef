package com.zalvino.nobelapp.host;

import com.google.gson.JsonObject;
import com.zalvino.nobelapp.host.NobelServer.ApiError;
import com.zalvino.nobelapp.host.NobelServer.Call;
import com.zalvino.nobelapp.host.NobelServer.Reply;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the backend's support calls: the live chat (LiveChatRequest,
 * webservice-8.0/liveChat) and feedback (ContactRequest, webservice-8.0/contact), kept per account.
 * liveChat create {message, thread?}: the user's message, in a new thread when none is named; answers the message.
 * get {since?}: the messages dated after that time, {"<id>": {id, message, status, direction, thread, date}}; none: 204.
 * update {thread}: the thread is read. delete {id} removes a message, {thread} a thread. Both answer 204: an answer with
 * a body tells the open chat screens to load again (LIVECHAT_UPDATED), and the chat marks its thread read on each load.
 * Support answers in a thread with {@link #reply} (a test's call); its messages stay unread (ACTIVE) until the thread
 * is read. contact create {type F|B, message, params?, attachment?}: the feedback, its attachment (base64) decoded.
 */
public final class SupportRoutes {

    private static SupportRoutes current;

    private final NobelServer server;
    private final Map<String, List<JsonObject>> chats = new HashMap<>();
    private final Map<String, List<JsonObject>> feedback = new HashMap<>();
    private int nextId = 1;
    private long lastDate;

    SupportRoutes(NobelServer server) {
        this.server = server;
        current = this;
        server.route("liveChat create", this::send);
        server.route("liveChat get", this::messages);
        server.route("liveChat update", this::read);
        server.route("liveChat delete", this::delete);
        server.route("contact create", this::contact);
    }

    /** The support calls of the running server, as made by its last reset. */
    public static SupportRoutes get() {
        return current;
    }

    /** Support answers in the account's thread: an unread message to the user. */
    public JsonObject reply(ServerAccount account, String thread, String text) {
        synchronized (server) {
            return add(account, thread, text, "SYSTEM_TO_USER");
        }
    }

    /** The messages from support in that thread that the user has not read. */
    public int unread(ServerAccount account, String thread) {
        synchronized (server) {
            return (int) thread(account, thread).stream()
                    .filter(m -> "SYSTEM_TO_USER".equals(m.get("direction").getAsString()) && "ACTIVE".equals(m.get("status").getAsString()))
                    .count();
        }
    }

    /** The account's threads. */
    public List<String> threads(ServerAccount account) {
        synchronized (server) {
            List<String> threads = new ArrayList<>();
            for (JsonObject message : chats.getOrDefault(account.getId(), new ArrayList<>())) {
                if (!threads.contains(message.get("thread").getAsString())) threads.add(message.get("thread").getAsString());
            }
            return threads;
        }
    }

    /** The feedback the account sent, each {type, message, params, attachment (the decoded bytes, base64 here again)}. */
    public List<JsonObject> feedbackOf(ServerAccount account) {
        synchronized (server) {
            return new ArrayList<>(feedback.getOrDefault(account.getId(), new ArrayList<>()));
        }
    }

    private List<JsonObject> thread(ServerAccount account, String thread) {
        List<JsonObject> messages = new ArrayList<>();
        for (JsonObject message : chats.getOrDefault(account.getId(), new ArrayList<>())) {
            if (message.get("thread").getAsString().equals(thread)) messages.add(message);
        }
        return messages;
    }

    private JsonObject add(ServerAccount account, String thread, String text, String direction) {
        JsonObject message = new JsonObject();
        message.addProperty("id", String.valueOf(nextId++));
        message.addProperty("message", text);
        message.addProperty("status", "ACTIVE");
        message.addProperty("direction", direction);
        message.addProperty("thread", thread);
        lastDate = Math.max(System.currentTimeMillis(), lastDate + 1);
        message.addProperty("date", lastDate);
        chats.computeIfAbsent(account.getId(), id -> new ArrayList<>()).add(message);
        return message;
    }

    private Reply send(Call call) throws ApiError {
        ServerAccount account = server.session(call);
        String text = call.string("message");
        String thread = call.string("thread");
        if (NobelServer.isBlank(text)) throw ApiError.field("message", "Write a message");
        if (NobelServer.isBlank(thread)) {
            thread = "t" + nextId;
        } else if (thread(account, thread).isEmpty()) {
            throw new ApiError(404, "404", "No chat " + thread);
        }
        return new Reply(200, add(account, thread, text, "USER_TO_SYSTEM"));
    }

    private Reply messages(Call call) throws ApiError {
        ServerAccount account = server.session(call);
        String since = call.string("since");
        long after = NobelServer.isBlank(since) ? 0 : Long.parseLong(since.trim());
        JsonObject json = new JsonObject();
        for (JsonObject message : chats.getOrDefault(account.getId(), new ArrayList<>())) {
            if (message.get("date").getAsLong() > after) json.add(message.get("id").getAsString(), message);
        }
        return json.size() == 0 ? new Reply(204, null) : new Reply(200, json);
    }

    private Reply read(Call call) throws ApiError {
        ServerAccount account = server.session(call);
        List<JsonObject> thread = thread(account, call.string("thread"));
        if (thread.isEmpty()) throw new ApiError(404, "404", "No chat " + call.string("thread"));
        thread.forEach(message -> message.addProperty("status", "READ"));
        return new Reply(204, null);
    }

    private Reply delete(Call call) throws ApiError {
        ServerAccount account = server.session(call);
        String id = call.string("id");
        String thread = call.string("thread");
        if (NobelServer.isBlank(id) && NobelServer.isBlank(thread)) throw ApiError.field("thread", "Name a chat or a message");
        List<JsonObject> messages = chats.getOrDefault(account.getId(), new ArrayList<>());
        if (!messages.removeIf(m -> m.get("id").getAsString().equals(id) || m.get("thread").getAsString().equals(thread))) {
            throw new ApiError(404, "404", "No such chat or message");
        }
        return new Reply(204, null);
    }

    private Reply contact(Call call) throws ApiError {
        ServerAccount account = server.session(call);
        String type = call.string("type");
        if (!"F".equals(type) && !"B".equals(type)) throw ApiError.field("type", "Feedback (F) or a bug report (B)");
        JsonObject entry = new JsonObject();
        entry.addProperty("type", type);
        entry.addProperty("message", String.valueOf(call.string("message")));
        entry.add("params", call.body.has("params") ? call.body.getAsJsonObject("params") : new JsonObject());
        String attachment = call.string("attachment");
        if (attachment != null) {
            try {
                entry.addProperty("attachment", Base64.getEncoder().encodeToString(Base64.getMimeDecoder().decode(attachment)));
            } catch (IllegalArgumentException e) {
                throw ApiError.field("attachment", "The attachment is no base64");
            }
        }
        feedback.computeIfAbsent(account.getId(), id -> new ArrayList<>()).add(entry);
        return new Reply(200, new JsonObject());
    }
}
