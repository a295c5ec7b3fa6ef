package com.zalvino.nobelapp.host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the Nobel backend: api.example, app-api.example, api.remittance.example,
 * webservice.example, brand-one-api.example and brand-two-api.example, which the test JVM maps to
 * 127.0.0.1. One HTTPS server takes every host; it routes a call on its path after
 * "/webservice-8.x/" and its `action` header (missing = get). State is kept in memory.
 * <p>
 * Conventions: 200 full data, 206 delta, 204 nothing changed, never 304;
 * every error carries the `err_code` and `err_message` headers; a call that needs a session
 * without a valid `token` gets 401 with err_code 401.4.
 */
public class NobelServer {
    /** Keystore (JKS or PKCS12) holding the server's key and certificate. */
    public static final String PROP_KEYSTORE = "nobel.server.keystore";
    public static final String PROP_STOREPASS = "nobel.server.storepass";
    /** Key password, if it differs from the store password. */
    public static final String PROP_KEYPASS = "nobel.server.keypass";
    public static final String PROP_PORT = "nobel.server.port";

    private static final Pattern WEBSERVICE_PATH = Pattern.compile("^/webservice-[0-9.]+/(.*)$");
    private static final Set<String> ACCOUNT_NESTED = Set.of("calling_card", "bundles", "linked_accounts");
    static final String RECAPTCHA_KEY = "6Lc-nobel-stand-in-site-key";

    private static NobelServer running;

    private final int port;
    private final Map<String, Route> routes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpsServer server;
    private ExecutorService executor;
    private volatile boolean verbose;

    // state
    private final Map<String, ServerAccount> accounts = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String> texts = new HashMap<>();
    private final Map<String, JsonObject> accountSnapshots = new LinkedHashMap<String, JsonObject>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, JsonObject> eldest) {
            return size() > 500;
        }
    };
    private final List<String> calls = new ArrayList<>();
    private final Map<String, String> consents = new HashMap<>();
    private final Set<String> blocked = new HashSet<>();
    private int nextAccountId;

    // settings
    private String minimumVersion;
    private String latestVersion;
    private String ipCountry;
    private int signupFreeMinutes;
    private long tokenLifetime;

    public NobelServer(int port) {
        this.port = port;
        reset();
    }

    // region <Start and stop>

    /** Starts the server on the port of -Dnobel.server.port (default 443), or returns the running one. */
    public static synchronized NobelServer start() {
        return start(Integer.getInteger(PROP_PORT, 443));
    }

    public static synchronized NobelServer start(int port) {
        if (running == null) {
            NobelServer nobelServer = new NobelServer(port);
            nobelServer.open();
            running = nobelServer;
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.close();
            running = null;
        }
    }

    /** The running server, or null. */
    public static synchronized NobelServer get() {
        return running;
    }

    public static void main(String[] args) throws InterruptedException {
        NobelServer nobelServer = start();
        nobelServer.verbose = true;
        Runtime.getRuntime().addShutdownHook(new Thread(NobelServer::stop));
        System.out.println("Nobel backend stand-in on https://127.0.0.1:" + nobelServer.port);
        Thread.currentThread().join();
    }

    public void open() {
        try {
            server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            server.createContext("/", this::handle);
            executor = Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "nobel-server");
                thread.setDaemon(true);
                return thread;
            });
            server.setExecutor(executor);
            server.start();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot start the backend stand-in on port " + port, e);
        }
    }

    public void close() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty(PROP_KEYSTORE);
        if (path == null) {
            throw new IllegalStateException("-D" + PROP_KEYSTORE + " must name the server's keystore");
        }
        char[] storePass = System.getProperty(PROP_STOREPASS, "changeit").toCharArray();
        char[] keyPass = System.getProperty(PROP_KEYPASS, new String(storePass)).toCharArray();
        KeyStore keyStore = KeyStore.getInstance(new File(path), storePass);
        // the JDK's own TLS, also when a test JVM has put another provider first
        KeyManagerFactory keys;
        SSLContext context;
        try {
            keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            context = SSLContext.getInstance("TLS", "SunJSSE");
        } catch (Exception e) {
            keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            context = SSLContext.getInstance("TLS");
        }
        keys.init(keyStore, keyPass);
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    // endregion

    // region <Settings and state for tests>

    /** Forgets every account, session and text, and restores the default settings. */
    public synchronized void reset() {
        routes.clear();
        // "<path after /webservice-8.x/> <action>", and the app's request class (volley/request) that calls it
        routes.put("login get", this::login);                   // LoginRequest (URL from SessionManager)
        routes.put("account get", this::account);               // AccountRequest
        routes.put("balance get", this::balance);               // BalanceRequest
        routes.put("notification get", this::appUpdate);        // NotificationRequest
        routes.put("countries get", call -> table(call, "countries", ReferenceData.countries()));    // CountryRequest
        routes.put("currencies get", call -> table(call, "currencies", ReferenceData.currencies())); // CurrencyRequest
        routes.put("regions get", call -> table(call, "regions", ReferenceData.regions()));          // RegionRequest
        routes.put("ipCountry get", this::ipCountry);           // IpCountryRequest
        routes.put("consent create", this::saveConsent);        // ConsentRequest
        routes.put("consent get", this::consent);               // ConsentRequest
        // each area's calls, with their own state, made anew here
        new OnboardingRoutes(this);                             // signup, upgrade, mergeAccount, link, callback, forgotPassword
        new CallingRoutes(this);
        new NewsRoutes(this);
        new SmsRoutes(this);
        new RemittanceRoutes(this);
        new CreditRoutes(this);
        new SupportRoutes(this);                                // liveChat, contact (feedback, bug report)
        new AccountRoutes(this);                                // link delete, referral
        accounts.clear();
        sessions.clear();
        texts.clear();
        accountSnapshots.clear();
        calls.clear();
        consents.clear();
        blocked.clear();
        nextAccountId = 1001;
        minimumVersion = null;
        latestVersion = null;
        ipCountry = "US";
        signupFreeMinutes = 5;
        tokenLifetime = 60 * 60 * 1000L;
    }

    /** App versions below this one must update (a mandatory update); null = none. */
    public synchronized void setMinimumVersion(String version) {
        minimumVersion = version;
    }

    /** Every token handed out so far expires now: later calls with them get 401 / 401.4. */
    public synchronized void expireTokens() {
        long now = System.currentTimeMillis();
        for (Session session : sessions.values()) {
            session.expiresAt = Math.min(session.expiresAt, now - 1);
        }
    }

    /** Blocks the account: its login and its session's calls are refused (401 / 401.2). */
    public synchronized void block(ServerAccount account) {
        blocked.add(account.getId());
    }

    /** Makes a phone account whose passcode is already known (as if its SMS had been read). */
    public synchronized ServerAccount addPhoneAccount(String phoneNumber, String passcode) {
        String digits = digits(phoneNumber);
        String[] country = ReferenceData.countryForNumber(digits);
        if (country == null) throw new IllegalArgumentException("No country for " + phoneNumber);
        ServerAccount account = newAccount(digits, null, passcode, country[0]);
        texts.put(digits, "Your Nobel code is " + passcode);
        return account;
    }

    /** Makes an e-mail account (a money-transfer customer) living in the given country. */
    public synchronized ServerAccount addEmailAccount(String email, String password, String countryIso) {
        return newAccount(null, email.trim().toLowerCase(), password, countryIso);
    }

    /** The SMS that the server last texted to this number (the code it holds), as the phone shows it; null if none. */
    public synchronized String text(String phoneNumber) {
        return texts.get(digits(phoneNumber));
    }

    /** Texts a message with a code to that number: the phone then shows it as text(phoneNumber) does. */
    synchronized void sendCode(String phoneNumber, String message) {
        texts.put(digits(phoneNumber), message);
    }

    /** The calls received so far, as "action /path". */
    public synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    /** Every account, for the areas that look one up otherwise than by username. */
    synchronized List<ServerAccount> accounts() {
        return new ArrayList<>(accounts.values());
    }

    /** Serves "<path> <action>" with the given route; areas register theirs from reset(). */
    void route(String key, Route route) {
        routes.put(key, route);
    }

    // endregion

    // region <Routing>

    interface Route {
        Reply serve(Call call) throws ApiError;
    }

    static final class Call {
        final HttpExchange exchange;
        final String action;
        final JsonObject body;

        Call(HttpExchange exchange, String action, JsonObject body) {
            this.exchange = exchange;
            this.action = action;
            this.body = body;
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        String string(String key) {
            JsonElement value = body.get(key);
            return value == null || value.isJsonNull() ? null : value.getAsString();
        }
    }

    static final class Reply {
        final int status;
        final JsonObject json;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, JsonObject json) {
            this.status = status;
            this.json = json;
        }

        Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    static final class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;
        final String code;
        final JsonObject body;

        ApiError(int status, String code, String message) {
            this(status, code, message, new JsonObject());
        }

        ApiError(int status, String code, String message, JsonObject body) {
            super(message);
            this.status = status;
            this.code = code;
            this.body = body;
        }

        /** 422 with {field: message}, which marks that form field invalid. */
        static ApiError field(String field, String message) {
            JsonObject body = new JsonObject();
            body.addProperty(field, message);
            return new ApiError(422, "422", message, body);
        }
    }

    private static final class Session {
        final ServerAccount account;
        long expiresAt;

        Session(ServerAccount account, long expiresAt) {
            this.account = account;
            this.expiresAt = expiresAt;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Matcher matcher = WEBSERVICE_PATH.matcher(path);
            String name = matcher.matches() ? matcher.group(1) : path.replaceFirst("^/", "");
            String method = exchange.getRequestHeaders().getFirst("method");   // the newsreader's sub-path
            if (method != null) name += method;
            String action = exchange.getRequestHeaders().getFirst("action");
            action = action == null || action.isEmpty() ? "get" : action.toLowerCase();
            Reply reply;
            try {
                Call call = new Call(exchange, action, readBody(exchange));
                synchronized (this) {
                    calls.add(action + " " + path);
                    Route route = routes.get(name + " " + action);
                    if (route == null && call.header("username") != null && call.header("password") != null) {
                        route = this::login;
                    }
                    if (route == null) {
                        throw new ApiError(404, "404", "No call " + action + " " + path);
                    }
                    reply = route.serve(call);
                }
            } catch (ApiError e) {
                reply = new Reply(e.status, e.body).header("err_code", e.code).header("err_message", e.getMessage());
            } catch (JsonParseException | IllegalStateException | UnsupportedOperationException e) {
                reply = new Reply(400, new JsonObject()).header("err_code", "400").header("err_message", "Malformed request body");
            }
            if (verbose) {
                System.out.println(action + " " + exchange.getRequestURI() + " -> " + reply.status
                        + (reply.headers.containsKey("err_code") ? " " + reply.headers.get("err_code") : ""));
            }
            send(exchange, reply);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, new Reply(500, new JsonObject()).header("err_code", "500").header("err_message", String.valueOf(e)));
        } finally {
            exchange.close();
        }
    }

    private static JsonObject readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            byte[] bytes = in.readAllBytes();
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/form-data")) return parts(new String(bytes, StandardCharsets.ISO_8859_1), type.replaceFirst(".*boundary=", ""));
            String text = new String(bytes, StandardCharsets.UTF_8).trim();
            return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        }
    }

    /** A multipart/form-data body as {part name: {name: its file name, size: its bytes}}. */
    private static JsonObject parts(String body, String boundary) {
        JsonObject parts = new JsonObject();
        for (String part : body.split("--" + Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(part);
            if (head < 0 || !name.find()) continue;
            JsonObject file = new JsonObject();
            file.addProperty("name", name.group(3));
            file.addProperty("size", part.length() - head - 6);  // less the blank line and the closing line break
            parts.add(name.group(1), file);
        }
        return parts;
    }

    private static void send(HttpExchange exchange, Reply reply) throws IOException {
        reply.headers.forEach((name, value) -> exchange.getResponseHeaders().set(name, value));
        exchange.getResponseHeaders().set("Cache-Control", "no-cache, no-store");
        if (reply.status == 204 || reply.json == null) {
            exchange.sendResponseHeaders(204, -1);
            return;
        }
        byte[] bytes = reply.json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // endregion

    // region <Calls>

    /** signup · create: {phone_number} texts a passcode (201 new account, 200 known); {username, password} makes an e-mail account. */
    Reply signUp(Call call) throws ApiError {
        if (call.body.has("phone_number")) {
            String digits = digits(call.string("phone_number"));
            String[] country = ReferenceData.countryForNumber(digits);
            if (country == null || digits.length() < 8 || digits.length() > 15) {
                throw ApiError.field("phone_number", "Invalid phone number");
            }
            String passcode = String.format("%04d", random.nextInt(10000));
            ServerAccount account = accounts.get(digits);
            int status = 200;
            if (account == null) {
                account = newAccount(digits, null, passcode, country[0]);
                status = 201;
            } else {
                account.setPassword(passcode);
            }
            texts.put(digits, "Your Nobel code is " + passcode);
            if (verbose) System.out.println("SMS to +" + digits + ": " + text(digits));
            return new Reply(status, new JsonObject());
        }
        String username = call.string("username");
        String password = call.string("password");
        if (isBlank(username) || !username.contains("@")) throw ApiError.field("username", "Enter an e-mail address");
        if (isBlank(password)) throw ApiError.field("password", "Enter a password");
        if (findAccount(username) != null) throw new ApiError(400, "400.9.017", "This username is already used");
        newAccount(null, username.trim().toLowerCase(), password, ipCountry);
        return new Reply(201, new JsonObject());
    }

    /** signup · get {username, password}: {matchingAccounts: {id: Account}}, authenticated if the password fits. */
    Reply matchingAccounts(Call call) throws ApiError {
        String username = call.string("username");
        if (isBlank(username)) throw ApiError.field("username", "Enter a username");
        JsonObject matching = new JsonObject();
        ServerAccount account = findAccount(username);
        if (account != null) {
            matching.add(account.getId(), account.toMatchingJson(call.string("password"), RemittanceRoutes.get().hasProfiles(account)));
        }
        JsonObject json = new JsonObject();
        json.add("matchingAccounts", matching);
        return new Reply(200, json);
    }

    /** login · get, headers username + password (the texted passcode for phone accounts): a token. */
    private Reply login(Call call) throws ApiError {
        ServerAccount account = findAccount(call.header("username"));
        if (account == null || !account.checkPassword(call.header("password"))) {
            throw new ApiError(401, "401.1", "Wrong username or password");
        }
        if (blocked.contains(account.getId())) throw new ApiError(401, "401.2", "This account is blocked");
        String token = UUID.randomUUID().toString();
        long expiresAt = System.currentTimeMillis() + tokenLifetime;
        sessions.put(token, new Session(account, expiresAt));
        JsonObject json = new JsonObject();
        json.addProperty("token", token);
        json.addProperty("expiration_date", expiresAt);
        json.addProperty("invalidCode", false);
        json.addProperty("upgraded", account.isUpgraded());
        json.addProperty("migratedToRia", account.isMigratedToRia());
        return new Reply(200, json);
    }

    /** account · get, header tag: 200 the account JSON, 206 what changed since that tag, 204 nothing; header tag. */
    Reply account(Call call) throws ApiError {
        ServerAccount account = session(call);
        JsonObject current = account.toJson();
        String etag = account.getId() + "-" + hash(current);
        String tag = call.header("tag");
        JsonObject previous = tag != null && tag.startsWith(account.getId() + "-") ? accountSnapshots.get(tag) : null;
        accountSnapshots.put(etag, current);
        Reply reply;
        if (etag.equals(tag)) {
            reply = new Reply(204, null);
        } else if (previous != null) {
            JsonObject delta = delta(previous, current, ACCOUNT_NESTED);
            reply = delta.size() == 0 ? new Reply(204, null) : new Reply(206, delta);
        } else {
            reply = new Reply(200, current);
        }
        return reply.header("tag", etag);
    }

    /** balance · get, {} for the app credit or {company, pin} for a product: {balance, currency, pin}. */
    private Reply balance(Call call) throws ApiError {
        ServerAccount account = session(call);
        String pin = call.string("pin");
        if (pin != null && !pin.equals(account.getCardPin())) {
            throw new ApiError(404, "404.1", "No product with this PIN");
        }
        JsonObject json = new JsonObject();
        json.addProperty("balance", account.getBalance().toPlainString());
        json.addProperty("currency", account.getCurrency());
        json.addProperty("pin", account.getCardPin());
        return new Reply(200, json);
    }

    /** notification · get {osType, osVersion, appVersion, ...}: {"<id>": AppUpdateObj} when an update applies, else {}. */
    private Reply appUpdate(Call call) throws ApiError {
        String version = call.string("appVersion");
        if (isBlank(version)) version = call.header("version");
        if (isBlank(version)) throw ApiError.field("appVersion", "The app version is missing");
        boolean mandatory = minimumVersion != null && compareVersions(version, minimumVersion) < 0;
        boolean offered = latestVersion != null && compareVersions(version, latestVersion) < 0;
        JsonObject json = new JsonObject();
        if (mandatory || offered) {
            String target = latestVersion != null && (minimumVersion == null
                    || compareVersions(latestVersion, minimumVersion) >= 0) ? latestVersion : minimumVersion;
            JsonObject update = new JsonObject();
            update.addProperty("id", 1);
            update.addProperty("type", "UPDATE");
            update.addProperty("title", "Update available");
            update.addProperty("body", "Version " + target + " of the app is available"
                    + (mandatory ? "; version " + version + " is no longer supported." : "."));
            update.addProperty("isMandatory", mandatory);
            json.add("1", update);
        }
        return new Reply(200, json);
    }

    /** countries / currencies / regions · get, header tag: 200 the table, 204 if the tag is the table's; header tag. */
    private Reply table(Call call, String name, JsonObject data) {
        String etag = name + "-" + hash(data);
        Reply reply = etag.equals(call.header("tag")) ? new Reply(204, null) : new Reply(200, data);
        return reply.header("tag", etag);
    }

    /** ipCountry · get: the country of the caller's IP address {id, name, iso2, androidRecaptchaPublicKey, EEA}. */
    private Reply ipCountry(Call call) {
        String[] country = ReferenceData.countryByIso(ipCountry);
        JsonObject json = new JsonObject();
        json.addProperty("id", ReferenceData.numericId(country));
        json.addProperty("name", ReferenceData.name(country));
        json.addProperty("iso2", ipCountry);
        json.addProperty("androidRecaptchaPublicKey", RECAPTCHA_KEY);
        json.addProperty("EEA", String.valueOf(ReferenceData.isEea(country)));
        return new Reply(200, json);
    }

    // endregion

    /** consent · create {type, status}: stored for the account. */
    private Reply saveConsent(Call call) throws ApiError {
        ServerAccount account = session(call);
        String type = call.string("type");
        String status = call.string("status");
        if (isBlank(type) || isBlank(status)) throw ApiError.field("type", "The consent type or status is missing");
        consents.put(account.getId() + " " + type, status);
        return new Reply(200, new JsonObject());
    }

    /** consent · get {type}: {type, status} as stored, {} when the account never answered. */
    private Reply consent(Call call) throws ApiError {
        ServerAccount account = session(call);
        String type = call.string("type");
        String status = type == null ? null : consents.get(account.getId() + " " + type);
        JsonObject json = new JsonObject();
        if (status != null) {
            json.addProperty("type", type);
            json.addProperty("status", status);
        }
        return new Reply(200, json);
    }

    // region <Helpers>

    ServerAccount session(Call call) throws ApiError {
        return session(call.header("token"));
    }

    /** The account logged in with that token (401.4 when it is unknown or expired). */
    ServerAccount session(String token) throws ApiError {
        Session session = token == null ? null : sessions.get(token);
        if (session == null || session.expiresAt <= System.currentTimeMillis()) {
            throw new ApiError(401, "401.4", "The session token is missing or expired");
        }
        if (blocked.contains(session.account.getId())) throw new ApiError(401, "401.2", "This account is blocked");
        return session.account;
    }

    ServerAccount newAccount(String phoneDigits, String email, String password, String countryIso) {
        String id = String.valueOf(nextAccountId++);
        ServerAccount account = new ServerAccount(id, phoneDigits, email, password, countryIso, signupFreeMinutes);
        accounts.put(account.getUsername(), account);
        return account;
    }

    ServerAccount findAccount(String username) {
        if (isBlank(username)) return null;
        String key = username.contains("@") ? username.trim().toLowerCase() : digits(username);
        return accounts.get(key);
    }

    static String digits(String text) {
        return text == null ? "" : text.replaceAll("[^0-9]", "");
    }

    static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    /** What changed from old to now: changed keys, "#delete" for removed ones; nested maps are compared key by key. */
    private static JsonObject delta(JsonObject old, JsonObject now, Set<String> nested) {
        JsonObject delta = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : now.entrySet()) {
            JsonElement before = old.get(entry.getKey());
            JsonElement after = entry.getValue();
            if (after.equals(before)) continue;
            if (nested.contains(entry.getKey()) && before != null && before.isJsonObject() && after.isJsonObject()) {
                delta.add(entry.getKey(), delta(before.getAsJsonObject(), after.getAsJsonObject(), nested));
            } else {
                delta.add(entry.getKey(), after);
            }
        }
        for (String key : old.keySet()) {
            if (!now.has(key)) delta.addProperty(key, "#delete");
        }
        return delta;
    }

    private static String hash(JsonObject json) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(json.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : Arrays.copyOf(digest, 8)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Compares dotted versions number by number: "4.5.9" < "4.5.10". */
    static int compareVersions(String a, String b) {
        String[] left = a.trim().split("[^0-9]+");
        String[] right = b.trim().split("[^0-9]+");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            long l = i < left.length && !left[i].isEmpty() ? Long.parseLong(left[i]) : 0;
            long r = i < right.length && !right[i].isEmpty() ? Long.parseLong(right[i]) : 0;
            if (l != r) return Long.compare(l, r);
        }
        return 0;
    }

    // endregion
}
