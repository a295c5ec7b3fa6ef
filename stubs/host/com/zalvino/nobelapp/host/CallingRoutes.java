package com.zalvino.nobelapp.host;

import com.google.gson.JsonObject;

/**
 * Stands in for the VoIP platform's side of the backend: the SIP accounts that the engine (the libwoowtalk stand-in,
 * com.velvevel.talk.engine) logs in with are the calling cards of the accounts (calling_card.sip_username and
 * sip_password of the account JSON, domain sip_domain).
 */
public class CallingRoutes {
    private static CallingRoutes current;

    private final NobelServer server;

    CallingRoutes(NobelServer server) {
        this.server = server;
        current = this;
    }

    /** The engine's login: true if "user@domain" and the password are a calling card's SIP account. */
    public static boolean signIn(String user, String password) {
        CallingRoutes routes = current;
        return routes != null && routes.sipAccount(user, password) != null;
    }

    private ServerAccount sipAccount(String user, String password) {
        synchronized (server) {
            for (ServerAccount account : server.accounts()) {
                JsonObject card = account.toJson().getAsJsonObject("calling_card");
                String sip = card.get("sip_username").getAsString() + "@" + card.get("sip_domain").getAsString();
                if (sip.equalsIgnoreCase(user) && card.get("sip_password").getAsString().equals(password)) {
                    return account;
                }
            }
            return null;
        }
    }
}
