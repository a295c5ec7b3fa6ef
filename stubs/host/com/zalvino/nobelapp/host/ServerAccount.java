package com.zalvino.nobelapp.host;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;

/**
 * Stand-in for an account kept by the backend: a phone account (username = the phone number's
 * digits, password = the passcode the server texted) or an e-mail account (company AP, password).
 * toJson() gives the account JSON that account/sync/AccountSyncer applies.
 */
public class ServerAccount {
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final String id;
    private final String username;
    private final String phoneNumber;
    private final String email;
    private final String countryIso;
    private final long createdAt;
    private final String cardPin;
    private final String sipPassword;
    private String password;
    /** the e-mail (money-transfer) account that this phone account was upgraded or merged to */
    private String upgradedTo;
    private BigDecimal balance = new BigDecimal("0.00");
    private String currency = "USD";
    private int freeMinutes;
    private String firstName = "";
    private String lastName = "";
    private final JsonObject deals = new JsonObject();
    private final JsonObject linkedAccounts = new JsonObject();
    private int links;
    /** billing_info keys given by the billingInfo call (address, names), over the ones the account has */
    private final JsonObject billingInfo = new JsonObject();
    private JsonObject autorecharge;
    private long newsreaderSubscribed = -1L;
    /** the money-transfer PIN (null until the first transfer sets it), and whether a transfer was sent */
    private String transferPin;
    private boolean moneyTransactions;
    /** whether the money-transfer provider (Ria) took the customer over */
    private boolean migratedToRia;

    ServerAccount(String id, String phoneNumber, String email, String password, String countryIso, int freeMinutes) {
        this.id = id;
        this.phoneNumber = phoneNumber;
        this.email = email;
        this.username = phoneNumber != null ? phoneNumber : email;
        this.password = password;
        this.countryIso = countryIso;
        this.freeMinutes = freeMinutes;
        this.createdAt = System.currentTimeMillis();
        this.cardPin = String.format("%010d", (long) (RANDOM.nextDouble() * 10_000_000_000L));
        this.sipPassword = Long.toHexString(RANDOM.nextLong());
    }

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    /** The phone number's digits, or null for an e-mail account. */
    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public String getCountryIso() {
        return countryIso;
    }

    /** The calling card's PIN (also the key of its products). */
    public String getCardPin() {
        return cardPin;
    }

    public synchronized String getPassword() {
        return password;
    }

    synchronized void setPassword(String password) {
        this.password = password;
    }

    synchronized boolean checkPassword(String candidate) {
        return password != null && password.equals(candidate);
    }

    /** The phone account joins an e-mail account: its number is validated for it, and it counts as upgraded. */
    synchronized void upgradeTo(String email) {
        upgradedTo = email;
    }

    /** An e-mail account, or a phone account upgraded or merged to one. */
    public synchronized boolean isUpgraded() {
        return email != null || upgradedTo != null;
    }

    public synchronized BigDecimal getBalance() {
        return balance;
    }

    public synchronized void setBalance(BigDecimal balance) {
        this.balance = balance.setScale(2, RoundingMode.HALF_UP);
    }

    public synchronized int getFreeMinutes() {
        return freeMinutes;
    }

    /** Draws up to that many minutes from the free minutes (calls to the account's country); returns how many. */
    synchronized int useFreeMinutes(int minutes) {
        int used = Math.min(minutes, freeMinutes);
        freeMinutes -= used;
        return used;
    }

    public synchronized String getCurrency() {
        return currency;
    }

    public synchronized void setName(String firstName, String lastName) {
        this.firstName = firstName;
        this.lastName = lastName;
    }

    /** The newsreader subscription's time; -1 = none. */
    public synchronized void subscribeToNews(long since) {
        newsreaderSubscribed = since;
    }

    /** A deal bought in the shop, shown under calling_card.bundles (see CreditRoutes). */
    synchronized void addDeal(String key, JsonObject bundle) {
        deals.add(key, bundle);
    }

    /** The auto-recharge setting shown under calling_card.autorecharge (see CreditRoutes). */
    synchronized void setAutorecharge(JsonObject autorecharge) {
        this.autorecharge = autorecharge;
    }

    /** Links a calling account of another brand (company NC or EP) paying in that currency; returns its key. */
    public synchronized String link(String company, String username, String currency) {
        String key = company + "-" + (++links) + "-" + id;
        JsonObject linked = new JsonObject();
        linked.addProperty("company", company);
        linked.addProperty("username", username);
        linked.addProperty("currency", currency);
        linked.addProperty("account", key);
        linkedAccounts.add(key, linked);
        return key;
    }

    /** The linked account under that key, or null. */
    synchronized JsonObject linkedAccount(String key) {
        return key == null ? null : linkedAccounts.getAsJsonObject(key);
    }

    synchronized String getTransferPin() {
        return transferPin;
    }

    public synchronized void setTransferPin(String pin) {
        transferPin = pin;
    }

    synchronized void setMoneyTransactions() {
        moneyTransactions = true;
    }

    /** The money-transfer provider took the customer over, as its side of the migration marks it. */
    public synchronized void migrateToRia() {
        migratedToRia = true;
    }

    synchronized boolean isMigratedToRia() {
        return migratedToRia;
    }

    /** The key of the linked account of that company and username, or null. */
    public synchronized String findLink(String company, String username) {
        for (String key : linkedAccounts.keySet()) {
            JsonObject linked = linkedAccounts.getAsJsonObject(key);
            if (linked.get("company").getAsString().equals(company) && linked.get("username").getAsString().equalsIgnoreCase(username)) return key;
        }
        return null;
    }

    synchronized void unlink(String key) {
        linkedAccounts.remove(key);
    }

    /** Keeps the given billing_info keys (first_name, address_line, city, ...) for the account JSON's billing_info. */
    public synchronized void updateBillingInfo(JsonObject fields) {
        for (String key : fields.keySet()) billingInfo.add(key, fields.get(key).deepCopy());
    }

    /** The account JSON: top level, billing_info, calling_card with its bundles, linked_accounts. */
    synchronized JsonObject toJson() {
        String[] country = ReferenceData.countryByIso(countryIso);
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("nfp_partition", ReferenceData.partitionOf(country));
        json.addProperty("phone_number_validated", upgradedTo != null);
        json.addProperty("has_money_transactions", moneyTransactions);
        json.addProperty("has_pin", transferPin != null);
        json.addProperty("billing_info_needs_update", false);
        json.addProperty("upgraded", isUpgraded());
        json.addProperty("newsreader_subscribed", newsreaderSubscribed);

        JsonObject billing = new JsonObject();
        billing.addProperty("first_name", firstName);
        billing.addProperty("last_name", lastName);
        billing.addProperty("phone_number", phoneNumber != null ? phoneNumber : "");
        billing.addProperty("email_address", email != null ? email : upgradedTo != null ? upgradedTo : "");
        billing.addProperty("country_code", countryIso);
        billing.addProperty("country_name", ReferenceData.name(country));
        for (String key : billingInfo.keySet()) billing.add(key, billingInfo.get(key).deepCopy());
        json.add("billing_info", billing);
        json.add("availableRegionList", ReferenceData.availableRegions());

        JsonObject card = new JsonObject();
        card.addProperty("balance", balance.toPlainString());
        card.addProperty("currency", currency);
        card.addProperty("name", "NobelApp Credit");
        card.addProperty("pin", cardPin);
        card.addProperty("sip_domain", "voip.example");
        card.addProperty("sip_username", "nobel" + id);
        card.addProperty("sip_password", sipPassword);
        card.addProperty("requires_pin_to_dial", false);

        JsonObject bundles = new JsonObject();
        JsonObject free = new JsonObject();
        free.addProperty("country", countryIso);
        free.addProperty("activation_date", createdAt);
        free.addProperty("expiration_date", createdAt + 30 * DAY);
        free.addProperty("end_date", createdAt + 30 * DAY);
        free.addProperty("status", freeMinutes > 0 ? "ACTIVE" : "USED");
        free.addProperty("remaining_minutes", freeMinutes);
        free.addProperty("type", "F");
        free.addProperty("name", "Free minutes");
        bundles.add("FREE_" + id, free);
        for (String key : deals.keySet()) bundles.add(key, deals.get(key).deepCopy());
        card.add("bundles", bundles);

        JsonObject autorecharge = new JsonObject();
        autorecharge.addProperty("enabled", false);
        autorecharge.addProperty("threshold", 0);
        autorecharge.addProperty("amount", 0);
        autorecharge.addProperty("currency", currency);
        autorecharge.addProperty("destination", "");
        card.add("autorecharge", this.autorecharge != null ? this.autorecharge.deepCopy() : autorecharge);
        json.add("calling_card", card);

        json.add("linked_accounts", linkedAccounts.deepCopy());
        return json;
    }

    /** The entry of signup's matchingAccounts (pojos/Account); authenticated if the password fits. */
    synchronized JsonObject toMatchingJson(String candidatePassword, boolean hasBillingProfiles) {
        String[] country = ReferenceData.countryByIso(countryIso);
        JsonObject json = new JsonObject();
        json.addProperty("company", "AP");
        json.addProperty("username", username);
        json.addProperty("name", (firstName + " " + lastName).trim());
        json.addProperty("phoneNumber", phoneNumber != null ? phoneNumber : "");
        json.addProperty("authenticated", checkPassword(candidatePassword));
        json.addProperty("hasBillingProfiles", hasBillingProfiles);
        JsonObject address = new JsonObject();
        address.addProperty("country", ReferenceData.name(country));
        json.add("address", address);
        json.addProperty("account", id);
        return json;
    }
}
