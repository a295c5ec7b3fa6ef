package com.zalvino.nobelapp.host;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the backend's auto-recharge call (AutoRechargeRequest) and for the shop's
 * checkout (app.vendor.example). The shop's pages are opened at the address that the app builds; an order
 * placed there stays unpaid until a test marks it paid with payCredit or payDeal, which only then credits the
 * account that the address names (by its token, or by nobelappuser).
 */
public class CreditRoutes {
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static CreditRoutes current;

    private final NobelServer server;

    CreditRoutes(NobelServer server) {
        this.server = server;
        current = this;
        server.route("autorecharge update", this::updateAutorecharge);
    }

    /** The credit calls of the running server, as made by its last reset. */
    public static CreditRoutes get() {
        return current;
    }

    /**
     * autorecharge · update {enabled, threshold, amount, currency, destination}: kept for the account and shown in
     * its calling_card.autorecharge. Turning it on needs a linked account of the same currency and sums above 0.
     */
    private NobelServer.Reply updateAutorecharge(NobelServer.Call call) throws NobelServer.ApiError {
        ServerAccount account = server.session(call);
        boolean enabled = call.body.has("enabled") && call.body.get("enabled").getAsBoolean();
        int threshold = call.body.has("threshold") ? call.body.get("threshold").getAsInt() : 0;
        int amount = call.body.has("amount") ? call.body.get("amount").getAsInt() : 0;
        String destination = call.string("destination");
        String currency = call.string("currency");
        if (enabled) {
            JsonObject linked = account.linkedAccount(destination);
            if (linked == null) throw NobelServer.ApiError.field("destination", "No linked account " + destination);
            if (!linked.get("currency").getAsString().equalsIgnoreCase(String.valueOf(currency))) {
                throw NobelServer.ApiError.field("currency", "The linked account pays in " + linked.get("currency").getAsString());
            }
            if (threshold <= 0 || amount <= 0) throw NobelServer.ApiError.field("amount", "Threshold and amount must be above 0");
        }
        JsonObject setting = new JsonObject();
        setting.addProperty("enabled", enabled);
        setting.addProperty("threshold", enabled ? threshold : 0);
        setting.addProperty("amount", enabled ? amount : 0);
        setting.addProperty("currency", currency != null ? currency : account.getCurrency());
        setting.addProperty("destination", destination != null ? destination : "");
        account.setAutorecharge(setting);
        return new NobelServer.Reply(200, new JsonObject());
    }

    /** Test only: the credit order at a pickCredit address is paid; the account's credit grows by that amount. */
    public synchronized void payCredit(String address, BigDecimal amount) throws NobelServer.ApiError {
        ServerAccount account = orderAccount(address, "pickCredit");
        account.setBalance(account.getBalance().add(amount));
    }

    /**
     * Test only: the deal order at a pickDeal or searchDeals address is paid; the account gets the deal (active, or
     * available after one of the same name that is still active), in the address's bundlecountry when it has one.
     */
    public synchronized void payDeal(String address, String name, String country, int minutes) throws NobelServer.ApiError {
        ServerAccount account = address.contains("#/pickDeal") ? orderAccount(address, "pickDeal") : orderAccount(address, "searchDeals");
        String bundleCountry = parameters(address).getOrDefault("bundlecountry", country);
        JsonObject card = account.toJson().getAsJsonObject("calling_card").getAsJsonObject("bundles");
        boolean active = card.keySet().stream().map(card::getAsJsonObject)
                .anyMatch(b -> name.equals(b.get("name").getAsString()) && "ACTIVE".equals(b.get("status").getAsString()));
        long now = System.currentTimeMillis();
        JsonObject deal = new JsonObject();
        deal.addProperty("country", bundleCountry);
        deal.addProperty("activation_date", active ? 0 : now);
        deal.addProperty("expiration_date", now + 30 * DAY);
        deal.addProperty("end_date", active ? 0 : now + 30 * DAY);
        deal.addProperty("status", active ? "AVAILABLE" : "ACTIVE");
        deal.addProperty("remaining_minutes", minutes);
        deal.addProperty("type", "M");
        deal.addProperty("name", name);
        account.addDeal("DEAL_" + card.size() + "_" + account.getId(), deal);
    }

    /** The account that the order at this shop address is for: its token's session, or the nobelappuser login. */
    private ServerAccount orderAccount(String address, String route) throws NobelServer.ApiError {
        if (!address.contains("#/" + route + "?")) throw new NobelServer.ApiError(404, "404", "Not a " + route + " address: " + address);
        Map<String, String> parameters = parameters(address);
        if (parameters.containsKey("token")) return server.session(parameters.get("token"));
        ServerAccount account = server.findAccount(parameters.get("nobelappuser"));
        if (account == null) throw new NobelServer.ApiError(401, "401.1", "Unknown shop user " + parameters.get("nobelappuser"));
        return account;
    }

    private static Map<String, String> parameters(String address) {
        Map<String, String> parameters = new HashMap<>();
        String query = address.substring(address.indexOf('?', address.indexOf('#')) + 1);
        for (String pair : query.split("&")) {
            String[] parts = pair.split("=", 2);
            parameters.put(parts[0], parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return parameters;
    }
}
