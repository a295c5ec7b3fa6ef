package com.zalvino.nobelapp.host;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for the backend's onboarding calls: the phone sign-up, whose code a second
 * time needs a reCAPTCHA token (verified with {@link ShadowSafetyNetClient}, Google's side); the call that reads the
 * code out; the accounts matched by e-mail at login, the app's own (AP) and those of the brands NC and EP, which keep
 * their own passwords and billing profiles; the upgrade of a phone account to an e-mail account; merges, links and the
 * billing transfer, recorded; the password reset e-mail of each brand.
 */
public class OnboardingRoutes {
    private static OnboardingRoutes current;

    private final NobelServer server;
    /** "NC ann@example.com" -> the brand's account */
    private final Map<String, BrandAccount> brandAccounts = new LinkedHashMap<>();
    /** AP account id -> the brand account whose billing profile it took */
    private final Map<String, BrandAccount> billingTransfers = new HashMap<>();

    OnboardingRoutes(NobelServer server) {
        this.server = server;
        current = this;
        server.route("signup create", this::signUp);               // SignUpRequest (phone; e-mail from AddCredit)
        server.route("signup get", this::matchingAccounts);        // SignUpRequest (UserLogin, UserSignup, EnterPassword)
        server.route("callback create", this::callMe);             // CallbackRequest (the code read out by a call)
        server.route("upgrade create", this::upgrade);             // UpgradeRequest
        server.route("mergeAccount create", this::merge);          // MergeAccountRequest
        server.route("link create", this::link);                   // LinkRequest
        server.route("forgotPassword create", this::forgotPassword); // UrlRequest
    }

    /** The onboarding calls of the running server (made anew by each reset). */
    public static OnboardingRoutes get() {
        return current;
    }

    /** Makes an account of a brand (company NC or EP), as the brand's own sign-up would. */
    public synchronized void addBrandAccount(String company, String email, String password, boolean hasBillingProfiles) {
        BrandAccount account = new BrandAccount(company, email(email), password, hasBillingProfiles);
        brandAccounts.put(account.key(), account);
    }

    private static final class BrandAccount {
        final String company;
        final String username;
        final String password;
        final boolean hasBillingProfiles;
        String linkedTo;

        BrandAccount(String company, String username, String password, boolean hasBillingProfiles) {
            this.company = company;
            this.username = username;
            this.password = password;
            this.hasBillingProfiles = hasBillingProfiles;
        }

        String key() {
            return company + " " + username;
        }

        JsonObject toMatchingJson(String candidatePassword) {
            JsonObject json = new JsonObject();
            json.addProperty("company", company);
            json.addProperty("username", username);
            json.addProperty("name", "");
            json.addProperty("phoneNumber", "");
            json.addProperty("authenticated", password.equals(candidatePassword));
            json.addProperty("hasBillingProfiles", hasBillingProfiles);
            json.addProperty("linkedAccount", linkedTo != null ? linkedTo : "");
            json.addProperty("account", key());
            return json;
        }
    }

    /** signup · create: a phone number that was texted a code before is texted again only with a valid reCAPTCHA token. */
    private NobelServer.Reply signUp(NobelServer.Call call) throws NobelServer.ApiError {
        if (call.body.has("phone_number") && server.text(call.string("phone_number")) != null
                && !ShadowSafetyNetClient.siteVerify(NobelServer.RECAPTCHA_KEY, call.string("android_recaptcha_response"))) {
            throw new NobelServer.ApiError(400, "400", "The reCAPTCHA check failed");
        }
        return server.signUp(call);
    }

    /** signup · get {username, password, passwordNC?, passwordEP?}: the AP account and the brands' accounts of that e-mail. */
    private NobelServer.Reply matchingAccounts(NobelServer.Call call) throws NobelServer.ApiError {
        NobelServer.Reply reply = server.matchingAccounts(call);
        JsonObject matching = reply.json.getAsJsonObject("matchingAccounts");
        for (String key : matching.keySet().toArray(new String[0])) {
            ServerAccount account = server.findAccount(matching.getAsJsonObject(key).get("username").getAsString());
            if (account.getEmail() == null) {
                matching.remove(key);   // a phone number is no e-mail account
            } else if (billingTransfers.containsKey(key)) {
                matching.getAsJsonObject(key).addProperty("hasBillingProfiles", true);
            }
        }
        String username = email(call.string("username"));
        for (BrandAccount brand : brandAccounts.values()) {
            if (brand.username.equals(username)) {
                String password = call.string("password" + brand.company);
                matching.add(brand.key(), brand.toMatchingJson(password != null ? password : call.string("password")));
            }
        }
        return reply;
    }

    /** callback · create {phone_number}: a call reads out the code that the number was texted; none pending = 400. */
    private NobelServer.Reply callMe(NobelServer.Call call) throws NobelServer.ApiError {
        String number = call.string("phone_number");
        if (server.findAccount(number) == null || server.text(number) == null) {
            throw new NobelServer.ApiError(400, "400", "No code is waiting for this number");
        }
        return new NobelServer.Reply(200, new JsonObject());
    }

    /**
     * upgrade · create: {username, password} makes the logged-in phone account's e-mail account (400.9.017 if the
     * e-mail is taken); {masterCompany, masterUsername, transferBillingInfo} makes or finds the e-mail account of the
     * linked master account, with its password, and takes its billing profile when allowed.
     */
    private NobelServer.Reply upgrade(NobelServer.Call call) throws NobelServer.ApiError {
        ServerAccount phone = server.session(call);
        ServerAccount upgraded;
        if (call.body.has("masterUsername")) {
            String company = call.string("masterCompany");
            String username = call.string("masterUsername");
            BrandAccount master = brandAccounts.get(company + " " + email(username));
            upgraded = server.findAccount(username);
            if (master != null) {
                if (!phone.getId().equals(master.linkedTo)) {
                    throw new NobelServer.ApiError(400, "400.8.001", "The master account is not linked to this account");
                }
                if (upgraded == null) {
                    upgraded = server.newAccount(null, master.username, master.password, phone.getCountryIso());
                }
                if (call.body.get("transferBillingInfo").getAsBoolean() && master.hasBillingProfiles) {
                    billingTransfers.put(upgraded.getId(), master);
                }
            } else if (upgraded == null || upgraded.getEmail() == null) {
                throw new NobelServer.ApiError(400, "400.8.002", "No master account " + company + " " + username);
            }
        } else {
            String username = call.string("username");
            if (NobelServer.isBlank(username) || !username.contains("@")) {
                throw NobelServer.ApiError.field("username", "Enter an e-mail address");
            }
            if (NobelServer.isBlank(call.string("password"))) throw NobelServer.ApiError.field("password", "Enter a password");
            if (server.findAccount(username) != null) throw new NobelServer.ApiError(400, "400.9.017", "This username is already used");
            upgraded = server.newAccount(null, username.trim().toLowerCase(), call.string("password"), phone.getCountryIso());
        }
        phone.upgradeTo(upgraded.getEmail());
        return new NobelServer.Reply(200, new JsonObject());
    }

    /** mergeAccount · create {username, password}: the logged-in phone account joins that e-mail account. */
    private NobelServer.Reply merge(NobelServer.Call call) throws NobelServer.ApiError {
        ServerAccount phone = server.session(call);
        ServerAccount account = server.findAccount(call.string("username"));
        if (account == null || account.getEmail() == null || !account.checkPassword(call.string("password"))) {
            throw new NobelServer.ApiError(400, "400.9.014", "Wrong username or password");
        }
        phone.upgradeTo(account.getEmail());
        return new NobelServer.Reply(200, new JsonObject());
    }

    /** link · create {company, username, password}: links the brand's account to the logged-in account. */
    private NobelServer.Reply link(NobelServer.Call call) throws NobelServer.ApiError {
        ServerAccount account = server.session(call);
        BrandAccount brand = brandAccounts.get(call.string("company") + " " + email(call.string("username")));
        if (brand == null || !brand.password.equals(call.string("password"))) {
            throw new NobelServer.ApiError(400, "400.8.001", "The username or password of this account is wrong");
        }
        if (brand.linkedTo != null && !brand.linkedTo.equals(account.getId())) {
            throw new NobelServer.ApiError(400, "400.8.002", "This account is linked to another Nobel account");
        }
        if (brand.linkedTo == null) account.link(brand.company, brand.username, account.getCurrency());
        brand.linkedTo = account.getId();
        return server.account(call);   // the account JSON with the link (a delta from the call's tag)
    }

    /** The brand's account is no longer linked (link · delete, see AccountRoutes). */
    synchronized void unlinkBrand(String company, String username) {
        BrandAccount brand = brandAccounts.get(company + " " + email(username));
        if (brand != null) brand.linkedTo = null;
    }

    /** forgotPassword · create {emailAddress} on the brand's host: a reset e-mail if the brand has that account, else 400.9.020. */
    private NobelServer.Reply forgotPassword(NobelServer.Call call) throws NobelServer.ApiError {
        String email = email(call.string("emailAddress"));
        String host = String.valueOf(call.header("Host"));
        String company = host.startsWith("brand-one-api.") ? "NC" : host.startsWith("brand-two-api.") ? "EP" : null;
        ServerAccount account = server.findAccount(email);
        boolean known = company != null ? brandAccounts.containsKey(company + " " + email)
                : account != null && account.getEmail() != null;
        if (!known) {
            throw new NobelServer.ApiError(400, "400.9.020", "No account with this e-mail address");
        }
        return new NobelServer.Reply(200, new JsonObject());
    }

    private static String email(String username) {
        return username == null ? "" : username.trim().toLowerCase();
    }
}
