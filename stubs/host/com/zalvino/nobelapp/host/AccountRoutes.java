package com.zalvino.nobelapp.host;

import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;

/**
 * Stands in for the backend's account calls of the settings screens: a linked
 * calling account removed (LinkRequest delete; the links themselves are made by OnboardingRoutes' link create,
 * against the brand's credentials), a friend invited for free credit from a linked account (ReferralRequest; an
 * address is invited once, a second time is 400.9.008). The billing details that the account JSON's billing_info
 * shows are the account's (ServerAccount.updateBillingInfo; the sender details of RemittanceRoutes' billingInfo update).
 */
public class AccountRoutes {
    private static AccountRoutes current;

    private final NobelServer server;
    /** the e-mail addresses invited so far */
    private final Set<String> invited = new HashSet<>();

    AccountRoutes(NobelServer server) {
        this.server = server;
        current = this;
        server.route("link delete", this::unlink);              // LinkRequest (LinkedAccountsActivity)
        server.route("referral create", this::invite);          // ReferralRequest (FreeCreditInviteActivity)
    }

    /** link · delete {company, username}: the linked account leaves the logged-in account; its account JSON. */
    private NobelServer.Reply unlink(NobelServer.Call call) throws NobelServer.ApiError {
        ServerAccount account = server.session(call);
        String key = account.findLink(call.string("company"), call.string("username"));
        if (key == null) {
            throw new NobelServer.ApiError(400, "400.8.003", "No linked account " + call.string("company") + " " + call.string("username"));
        }
        account.unlink(key);
        OnboardingRoutes.get().unlinkBrand(call.string("company"), call.string("username"));
        return server.account(call);
    }

    /** referral · create {email, name, sender, company}: the friend is invited by the sender's linked account, once. */
    private NobelServer.Reply invite(NobelServer.Call call) throws NobelServer.ApiError {
        ServerAccount account = server.session(call);
        String email = call.string("email");
        if (NobelServer.isBlank(email) || !email.contains("@")) throw NobelServer.ApiError.field("email", "Enter an e-mail address");
        if (account.findLink(call.string("company"), call.string("sender")) == null) {
            throw new NobelServer.ApiError(400, "400.8.003", "No linked account " + call.string("company") + " " + call.string("sender"));
        }
        if (!invited.add(email.trim().toLowerCase())) {
            throw new NobelServer.ApiError(400, "400.9.008", "This address was invited already");
        }
        return new NobelServer.Reply(200, new JsonObject());
    }

    /** The account calls of the running server, as made by its last reset. */
    public static AccountRoutes get() {
        return current;
    }

    /** The addresses invited so far. */
    public synchronized Set<String> invited() {
        return new HashSet<>(invited);
    }
}
