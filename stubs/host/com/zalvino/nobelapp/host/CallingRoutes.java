package com.zalvino.nobelapp.host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the VoIP platform's side of the backend. The SIP accounts that the engine (the libwoowtalk stand-in,
 * com.velvevel.talk.engine) logs in with are the calling cards of the accounts (calling_card.sip_username and
 * sip_password of the account JSON, domain sip_domain). A call is charged per started minute at the rate of the
 * region whose prefix starts its number (ReferenceData), from the free minutes first when it goes to the account's
 * own country. The app's ratings of its calls (rateCall) are kept by account.
 */
public class CallingRoutes {
    // HANGUP_REASON values of the engine
    private static final int HANGUP_INVALID_NUMBER = 2;
    private static final int HANGUP_FORBIDDEN = 4;

    private static CallingRoutes current;

    private final NobelServer server;
    private final Map<String, List<JsonObject>> ratings = new HashMap<>();

    CallingRoutes(NobelServer server) {
        this.server = server;
        current = this;
        server.route("rateCall create", this::rateCall);    // RateCallRequest
    }

    /** rateCall · create {destination, duration, date, comment, pin, type, category}: the rating is kept for the account. */
    private NobelServer.Reply rateCall(NobelServer.Call call) throws NobelServer.ApiError {
        ServerAccount account = server.session(call);
        if (NobelServer.isBlank(call.string("destination"))) throw NobelServer.ApiError.field("destination", "The number is missing");
        ratings.computeIfAbsent(account.getId(), id -> new ArrayList<>()).add(call.body);
        return new NobelServer.Reply(200, new JsonObject());
    }

    /** The call ratings that the account sent. */
    public static List<JsonObject> ratings(ServerAccount account) {
        CallingRoutes routes = current;
        synchronized (routes.server) {
            return new ArrayList<>(routes.ratings.getOrDefault(account.getId(), new ArrayList<>()));
        }
    }

    /** The engine's login: true if "user@domain" and the password are a calling card's SIP account. */
    public static boolean signIn(String user, String password) {
        CallingRoutes routes = current;
        return routes != null && routes.sipAccount(user, password) != null;
    }

    /** Whether the platform puts a call from that SIP user through: 0, or the HANGUP_REASON that ends it at once. */
    public static int refusal(String user, String number) {
        CallingRoutes routes = current;
        if (routes == null) return HANGUP_FORBIDDEN;
        synchronized (routes.server) {
            ServerAccount account = routes.sipAccount(user, null);
            String digits = NobelServer.digits(number);
            if (rate(digits) == null) return HANGUP_INVALID_NUMBER;
            boolean free = account != null && account.getFreeMinutes() > 0 && isHome(account, digits);
            return account == null || !free && account.getBalance().signum() <= 0 ? HANGUP_FORBIDDEN : 0;
        }
    }

    /** A connected call from that SIP user ended: its minutes are charged to the account. */
    public static void callEnded(String user, String number, long seconds) {
        CallingRoutes routes = current;
        if (routes == null) return;
        synchronized (routes.server) {
            ServerAccount account = routes.sipAccount(user, null);
            String digits = NobelServer.digits(number);
            BigDecimal rate = rate(digits);
            if (account == null || rate == null) return;
            int minutes = (int) ((seconds + 59) / 60);
            if (isHome(account, digits)) minutes -= account.useFreeMinutes(minutes);
            BigDecimal balance = account.getBalance().subtract(rate.multiply(BigDecimal.valueOf(minutes)));
            account.setBalance(balance.max(BigDecimal.ZERO));
        }
    }

    /** The account of "user@domain"; with a password, only if it is the SIP account's. */
    private ServerAccount sipAccount(String user, String password) {
        synchronized (server) {
            for (ServerAccount account : server.accounts()) {
                JsonObject card = account.toJson().getAsJsonObject("calling_card");
                String sip = card.get("sip_username").getAsString() + "@" + card.get("sip_domain").getAsString();
                if (sip.equalsIgnoreCase(user) && (password == null || card.get("sip_password").getAsString().equals(password))) {
                    return account;
                }
            }
            return null;
        }
    }

    private static boolean isHome(ServerAccount account, String digits) {
        String[] country = ReferenceData.countryForNumber(digits);
        return country != null && ReferenceData.countryByIso(account.getCountryIso()) == country;
    }

    /** The call rate of the region with the longest prefix that starts the number, or null. */
    private static BigDecimal rate(String digits) {
        BigDecimal rate = null;
        int longest = 0;
        for (Map.Entry<String, JsonElement> country : ReferenceData.regions().entrySet()) {
            for (Map.Entry<String, JsonElement> region : country.getValue().getAsJsonObject().getAsJsonObject("regions").entrySet()) {
                JsonObject json = region.getValue().getAsJsonObject();
                String prefix = json.get("prefix").getAsString();
                if (digits.startsWith(prefix) && prefix.length() > longest) {
                    longest = prefix.length();
                    rate = json.get("call_rate").getAsBigDecimal();
                }
            }
        }
        return rate;
    }
}
