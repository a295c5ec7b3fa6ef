package com.zalvino.nobelapp.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the money-transfer backend (api.remittance.example, and the remittance calls the app sends to
 * api.example and webservice.example): each customer's recipients, transfer drafts and transactions, the
 * service's availability per sender country from its own table, and the check of a draft or past transfer before
 * it is sent (again). Rates, fees and limits come from the tables below.
 */
public final class RemittanceRoutes {
    /** Sender countries where the service is licensed; customers elsewhere are told it is not available. */
    private static final Set<String> LICENSED = Set.of("US", "GB", "DE", "FR");
    /** Units of each currency per US dollar. */
    private static final Map<String, Double> RATES = Map.of("USD", 1.0, "CAD", 1.35, "MXN", 17.0, "GBP", 0.79,
            "EUR", 0.92, "INR", 83.0, "PHP", 56.0, "NGN", 1500.0);
    private static final double MIN_AMOUNT = 10, MAX_AMOUNT = 3000, FLAT_FEE = 3.99, FEE_RATE = 0.01;
    private static final String[] PAYOUTS = {"BANK_TRANSFER", "toBank", "CASH", "toCashDispenser", "MOBILE_MONEY", "toMobileOperator"};

    private static RemittanceRoutes current;

    private final NobelServer server;
    // per customer (account id): id -> JSON
    private final Map<String, Map<Integer, JsonObject>> receivers = new HashMap<>();
    private final Map<String, Map<Integer, JsonObject>> drafts = new HashMap<>();
    private final Map<String, Map<Integer, JsonObject>> transactions = new HashMap<>();
    private int nextId = 5001;

    RemittanceRoutes(NobelServer server) {
        this.server = server;
        // "<path after /webservice-8.x/> <action>", and the app's request class (financial/request) that calls it
        server.route("receiverInfo get", this::receivers);  // ReceiverInfoRequest
        server.route("receiverInfo create", this::createReceiver);  // CreateReceiverRequest
        server.route("receiverInfo delete", call -> remove(call, receivers, "receiverId"));  // DeleteReceiverRequest
        server.route("transactionDraft get", call -> list(call, drafts, "drafts"));  // TransactionDraftRequest2
        server.route("transactionDraft create", this::saveDraft);  // TransactionDraftRequest
        server.route("transactionDraft delete", call -> remove(call, drafts, "draftId"));  // DeleteTransactionDraftRequest
        server.route("financial/customer/transactions get", call -> list(call, transactions, "transactionList"));  // CustomerTransactionsRequest
        server.route("financial/licenseAvailability get", this::licenseAvailability);  // LicenseAvailabilityRequest
        server.route("financial/transaction/validation get", this::validate);  // TransactionValidationRequest
        current = this;
    }

    /** The running server's money-transfer state (made anew by each reset). */
    public static RemittanceRoutes get() {
        return current;
    }

    // region <Test setup: what the send wizard, and a paid transfer, leave on the server>

    /** Adds a recipient to the customer's list; returns its id. */
    public int addReceiver(ServerAccount customer, String firstName, String lastName, String phone, String countryIso) {
        JsonObject fields = new JsonObject();
        fields.addProperty("firstName", firstName);
        fields.addProperty("lastName", lastName);
        fields.addProperty("phone", phone);
        fields.addProperty("country", countryIso);
        synchronized (server) {
            return newReceiver(customer, fields).get("id").getAsInt();
        }
    }

    /** Keeps an unfinished transfer of fromAmount to the recipient, left at the wizard's step draftStep; returns its draftId. */
    public int addDraft(ServerAccount customer, int receiverId, double fromAmount, String draftStep) {
        synchronized (server) {
            JsonObject draft = transfer(customer, receiverId, fromAmount);
            int draftId = nextId++;
            draft.addProperty("draftId", draftId);
            draft.addProperty("draftStep", draftStep);
            draft.addProperty("lastModified", System.currentTimeMillis());
            of(drafts, customer).put(draftId, draft);
            return draftId;
        }
    }

    /** Records a paid transfer of fromAmount to the recipient, with its status (COMPLETED, IN_PROGRESS, ...); returns its id. */
    public int addTransaction(ServerAccount customer, int receiverId, double fromAmount, String onlineStatus) {
        synchronized (server) {
            JsonObject transfer = transfer(customer, receiverId, fromAmount);
            int id = nextId++;
            transfer.addProperty("id", id);
            transfer.addProperty("status", onlineStatus);
            transfer.addProperty("onlineStatus", onlineStatus);
            transfer.addProperty("controlNumber", String.valueOf(100000000 + id));
            transfer.addProperty("transactionDate", System.currentTimeMillis());
            of(transactions, customer).put(id, transfer);
            return id;
        }
    }

    public boolean hasReceiver(ServerAccount customer, int receiverId) {
        synchronized (server) {
            return of(receivers, customer).containsKey(receiverId);
        }
    }

    public boolean hasDraft(ServerAccount customer, int draftId) {
        synchronized (server) {
            return of(drafts, customer).containsKey(draftId);
        }
    }

    // endregion

    // region <Calls>

    /** receiverInfo · get {values?}: {receiverList: [Receiver]} (the recipient form, asked for with info, is the wizard's). */
    private NobelServer.Reply receivers(NobelServer.Call call) throws NobelServer.ApiError {
        return "true".equals(call.string("values")) ? list(call, receivers, "receiverList")
                : new NobelServer.Reply(200, new JsonObject());
    }

    /** transactionDraft · get {drafts: [Transfer with draftId, draftStep, lastModified]}, customer/transactions · get
     *  {transactionList: [Transfer]}, receiverInfo · get {receiverList: [Receiver]}: the customer's entries of the table. */
    private NobelServer.Reply list(NobelServer.Call call, Map<String, Map<Integer, JsonObject>> table, String key) throws NobelServer.ApiError {
        JsonArray list = new JsonArray();
        of(table, server.session(call)).values().forEach(list::add);
        JsonObject json = new JsonObject();
        json.add(key, list);
        return new NobelServer.Reply(200, json);
    }

    /** receiverInfo · delete {receiverId}, transactionDraft · delete {draftId}: the customer's entry is dropped; 404 if it is not there. */
    private NobelServer.Reply remove(NobelServer.Call call, Map<String, Map<Integer, JsonObject>> table, String idKey) throws NobelServer.ApiError {
        if (of(table, server.session(call)).remove(intOf(call, idKey)) == null) {
            throw new NobelServer.ApiError(404, "404", "No such " + idKey.replace("Id", ""));
        }
        return new NobelServer.Reply(200, new JsonObject());
    }

    /** receiverInfo · create {firstName, lastName, phone?, email?, address?, city?, zip?, state?, country (ISO code)}: the Receiver. */
    private NobelServer.Reply createReceiver(NobelServer.Call call) throws NobelServer.ApiError {
        ServerAccount customer = server.session(call);
        for (String field : new String[] {"firstName", "lastName", "country"}) {
            if (NobelServer.isBlank(call.string(field))) throw NobelServer.ApiError.field(field, "This field is required");
        }
        if (ReferenceData.countryByIso(call.string("country")) == null) {
            throw NobelServer.ApiError.field("country", "Money cannot be sent to this country");
        }
        return new NobelServer.Reply(200, newReceiver(customer, call.body));
    }

    /** transactionDraft · create {transfer, draftStep, draftId?}: kept (a known draftId is updated); {draftId}. */
    private NobelServer.Reply saveDraft(NobelServer.Call call) throws NobelServer.ApiError {
        Map<Integer, JsonObject> customerDrafts = of(drafts, server.session(call));
        int draftId = call.body.has("draftId") ? intOf(call, "draftId") : 0;
        if (!customerDrafts.containsKey(draftId)) draftId = nextId++;
        JsonObject draft = call.body.deepCopy();
        draft.addProperty("draftId", draftId);
        draft.addProperty("lastModified", System.currentTimeMillis());
        customerDrafts.put(draftId, draft);
        JsonObject json = new JsonObject();
        json.addProperty("draftId", draftId);
        return new NobelServer.Reply(200, json);
    }

    /** financial/licenseAvailability · get: NoLicenseError {licenseAvailable, licenseTitle, licenseMessage} for the customer's country. */
    private NobelServer.Reply licenseAvailability(NobelServer.Call call) throws NobelServer.ApiError {
        return new NobelServer.Reply(200, license(server.session(call).getCountryIso()));
    }

    /** Whether money can be sent from that country; the title and message to show when it cannot. */
    static JsonObject license(String countryIso) {
        JsonObject json = new JsonObject();
        boolean available = LICENSED.contains(countryIso);
        json.addProperty("licenseAvailable", available);
        if (!available) {
            String[] country = ReferenceData.countryByIso(countryIso);
            json.addProperty("licenseTitle", "Money transfer is not available");
            json.addProperty("licenseMessage", "Sending money from " + (country != null ? ReferenceData.name(country) : countryIso)
                    + " is not available yet. We will let you know as soon as it is.");
        }
        return json;
    }

    /**
     * financial/transaction/validation · get {transfer, draftId?}: {validationChecks, transaction (priced now, with a fee
     * reservation), limits (only when the amount is outside them)}. 404 for a draft or transfer the customer no longer has.
     */
    private NobelServer.Reply validate(NobelServer.Call call) throws NobelServer.ApiError {
        ServerAccount customer = server.session(call);
        JsonObject transfer = call.body.deepCopy();
        boolean known = transfer.has("draftId") ? of(drafts, customer).containsKey(intOf(call, "draftId"))
                : transfer.has("id") && of(transactions, customer).containsKey(intOf(call, "id"));
        if (!known) throw new NobelServer.ApiError(404, "404.8", "No such transfer");
        boolean feeFound = price(transfer);
        JsonObject receiver = transfer.getAsJsonObject("toCustomer");
        JsonObject checks = new JsonObject();
        checks.addProperty("isFeeFound", feeFound);
        checks.addProperty("isCalculatorValid", feeFound);
        checks.addProperty("isLicenseAvailable", LICENSED.contains(customer.getCountryIso()));
        checks.addProperty("isBillingInfoValid", !NobelServer.isBlank(customer.toJson().getAsJsonObject("billing_info").get("first_name").getAsString()));
        checks.addProperty("isToCustomerValid", receiver != null && of(receivers, customer).containsKey(receiver.get("id").getAsInt()));
        checks.addProperty("isReceivingMethodValid", hasPayout(transfer));
        checks.addProperty("isBillingProfileValid", transfer.has("billingProfile") || transfer.has("billingProfileId"));
        JsonObject json = new JsonObject();
        json.add("validationChecks", checks);
        json.add("transaction", transfer);
        if (!feeFound) json.add("limits", limits(transfer));
        return new NobelServer.Reply(200, json);
    }

    // endregion

    // region <Helpers>

    /** A transfer of fromAmount to the recipient, priced now, picked up as cash, paid by card: what the wizard sends. */
    private JsonObject transfer(ServerAccount customer, int receiverId, double fromAmount) {
        JsonObject receiver = of(receivers, customer).get(receiverId);
        String toIso = receiver.getAsJsonObject("country").get("iso2").getAsString();
        JsonObject transfer = new JsonObject();
        transfer.add("fromCountry", country(customer.getCountryIso()));
        transfer.add("toCountry", country(toIso));
        transfer.add("fromAccount", account(currencyOf(customer.getCountryIso())));
        transfer.add("toAccount", account(currencyOf(toIso)));
        transfer.addProperty("fromAmount", fromAmount);
        transfer.addProperty("amountInput", "fromAmount");
        transfer.add("toCustomer", receiver.deepCopy());
        transfer.addProperty("paymentMethod", "CASH");
        JsonObject pickup = new JsonObject();
        pickup.addProperty("id", 1);
        pickup.addProperty("name", "Main Street agent");
        pickup.addProperty("active", true);
        transfer.add("toCashDispenser", pickup);
        transfer.addProperty("methodOfPaymentType", "CREDIT_CARD");
        JsonObject card = new JsonObject();
        card.addProperty("id", 77);
        card.addProperty("cc_number", "************1111");
        card.addProperty("cc_expiration_date", "12/30");
        card.addProperty("cc_type", "VISA");
        transfer.add("billingProfile", card);
        transfer.addProperty("billingProfileId", 77);
        price(transfer);
        return transfer;
    }

    private JsonObject newReceiver(ServerAccount customer, JsonObject fields) {
        JsonObject receiver = new JsonObject();
        int id = nextId++;
        receiver.addProperty("id", id);
        for (String key : new String[] {"firstName", "middleName", "lastName", "phone", "email", "address", "city", "zip", "state"}) {
            JsonElement value = fields.get(key);
            if (value != null && !value.isJsonNull()) receiver.addProperty(key, value.getAsString());
        }
        receiver.addProperty("status", "ACTIVE");
        receiver.addProperty("type", "PERSON");
        receiver.addProperty("createdDate", String.valueOf(System.currentTimeMillis()));
        receiver.add("country", country(fields.get("country").getAsString()));
        of(receivers, customer).put(id, receiver);
        return receiver;
    }

    /** Prices the transfer from its own amount and currencies: fees, rate and amount received; false outside the limits. */
    private static boolean price(JsonObject transfer) {
        double amount = transfer.get("fromAmount").getAsDouble();
        boolean within = amount >= MIN_AMOUNT && amount <= MAX_AMOUNT;
        double rate = rate(transfer, "toAccount") / rate(transfer, "fromAccount");
        transfer.addProperty("exchangeRate", rate);
        transfer.addProperty("fees", within ? round(FLAT_FEE + amount * FEE_RATE) : 0);
        transfer.addProperty("toAmount", round(amount * rate));
        transfer.remove("feeReservation");
        if (within) {
            JsonObject reservation = new JsonObject();
            reservation.addProperty("id", (int) (System.nanoTime() & 0xffffff));
            reservation.addProperty("validUntil", System.currentTimeMillis() + 30 * 60 * 1000L);
            transfer.add("feeReservation", reservation);
        }
        return within;
    }

    private static JsonObject limits(JsonObject transfer) {
        double rate = transfer.get("exchangeRate").getAsDouble();
        JsonObject limits = new JsonObject();
        limits.addProperty("minAmountFrom", MIN_AMOUNT);
        limits.addProperty("maxAmountFrom", MAX_AMOUNT);
        limits.addProperty("minAmountTo", round(MIN_AMOUNT * rate));
        limits.addProperty("maxAmountTo", round(MAX_AMOUNT * rate));
        return limits;
    }

    private static boolean hasPayout(JsonObject transfer) {
        String method = transfer.has("paymentMethod") ? transfer.get("paymentMethod").getAsString() : "";
        for (int i = 0; i < PAYOUTS.length; i += 2) {
            if (PAYOUTS[i].equals(method)) return transfer.has(PAYOUTS[i + 1]);
        }
        return false;
    }

    private static double rate(JsonObject transfer, String side) {
        Double rate = RATES.get(transfer.getAsJsonObject(side).getAsJsonObject("currency").get("iso").getAsString());
        return rate != null ? rate : 1.0;
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    /** A country as the money-transfer pojos read it: {id, name, iso2, supportsIBAN, supportsSEPA}. */
    static JsonObject country(String iso) {
        String[] row = ReferenceData.countryByIso(iso);
        JsonObject json = new JsonObject();
        json.addProperty("id", Integer.parseInt(ReferenceData.numericId(row)));
        json.addProperty("name", ReferenceData.name(row));
        json.addProperty("iso2", row[0]);
        json.addProperty("supportsIBAN", ReferenceData.isEea(row));
        json.addProperty("supportsSEPA", ReferenceData.isEea(row));
        return json;
    }

    private static String currencyOf(String countryIso) {
        return ReferenceData.countryByIso(countryIso)[5];
    }

    /** {currency: {id, commonName, enabled, iso, symbol}} */
    private static JsonObject account(String currencyIso) {
        JsonObject table = ReferenceData.currencies();
        JsonObject currency = new JsonObject();
        currency.addProperty("id", table.keySet().stream().toList().indexOf(currencyIso) + 1);
        currency.addProperty("commonName", table.getAsJsonObject(currencyIso).get("name").getAsString());
        currency.addProperty("enabled", true);
        currency.addProperty("iso", currencyIso);
        currency.addProperty("symbol", table.getAsJsonObject(currencyIso).get("symbol").getAsString());
        JsonObject account = new JsonObject();
        account.add("currency", currency);
        return account;
    }

    private static Map<Integer, JsonObject> of(Map<String, Map<Integer, JsonObject>> table, ServerAccount customer) {
        return table.computeIfAbsent(customer.getId(), id -> new LinkedHashMap<>());
    }

    private static int intOf(NobelServer.Call call, String key) throws NobelServer.ApiError {
        try {
            return call.body.get(key).getAsInt();
        } catch (RuntimeException e) {
            throw NobelServer.ApiError.field(key, "A number is expected");
        }
    }

    // endregion
}
