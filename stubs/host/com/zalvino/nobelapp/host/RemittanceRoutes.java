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
    private static final java.util.List<String> LICENSED = java.util.List.of("US", "GB", "DE", "FR");
    /** Units of each currency per US dollar. */
    private static final Map<String, Double> RATES = Map.of("USD", 1.0, "CAD", 1.35, "MXN", 17.0, "GBP", 0.79,
            "EUR", 0.92, "INR", 83.0, "PHP", 56.0, "NGN", 1500.0);
    private static final double MIN_AMOUNT = 10, MAX_AMOUNT = 3000, FLAT_FEE = 3.99, FEE_RATE = 0.01;
    /** Paying from a bank account (ACH) gets a discount. */
    private static final double ACH_DISCOUNT = 1.0;
    private static final String[] BANK_TYPES = {"CHECKING", "SAVINGS"}, CARD_TYPES = {"VISA", "MASTERCARD"};
    private static final String[] PAYOUTS = {"BANK_TRANSFER", "toBank", "CASH", "toCashDispenser", "MOBILE_MONEY", "toMobileOperator"};
    /** Where money can be sent to (from every licensed country), and the currencies paid out there besides its own. */
    private static final String[] DESTINATIONS = {"MX", "IN", "PH", "NG"};
    private static final Map<String, String> PAYOUT_EXTRA_CURRENCY = Map.of("MX", "USD", "NG", "USD");
    /** Who pays out in each destination, by payout method: banks {id, name, type, accountNumberLength, requiresBranch},
     *  cash pickup agents {id, name, entityType}, mobile money operators {id, name}. */
    private static final Map<String, Map<String, String[][]>> PAYERS = Map.of(
            "MX", Map.of("BANK_TRANSFER", new String[][] {{"301", "BBVA Mexico", "CHECKING", "18", "false"},
                            {"302", "Banorte", "CHECKING", "18", "true"}, {"303", "Banamex", "CHECKING", "18", "true"}},
                    "CASH", new String[][] {{"401", "Elektra", "AGENT"}, {"402", "OXXO", "AGENT"}}),
            "IN", Map.of("BANK_TRANSFER", new String[][] {{"311", "State Bank of India", "SAVINGS", "11", "true"}}),
            "PH", Map.of("BANK_TRANSFER", new String[][] {{"321", "BDO Unibank", "SAVINGS", "12", "false"}},
                    "CASH", new String[][] {{"421", "Cebuana Lhuillier", "AGENT"}},
                    "MOBILE_MONEY", new String[][] {{"521", "GCash"}}),
            "NG", Map.of("BANK_TRANSFER", new String[][] {{"331", "Access Bank", "SAVINGS", "10", "false"}},
                    "MOBILE_MONEY", new String[][] {{"531", "MTN MoMo"}}));
    /** The branches of the banks that require one: {bankId, id, name, state (blank where the bank lists none), code};
     *  Banamex has so many in Ciudad de Mexico that the app searches them by name. */
    private static final java.util.List<String[]> BRANCHES = new java.util.ArrayList<>(java.util.List.of(
            new String[] {"302", "3021", "Guadalajara Centro", "Jalisco", "BNRT0003021"},
            new String[] {"302", "3022", "Zapopan", "Jalisco", "BNRT0003022"},
            new String[] {"302", "3023", "Monterrey Centro", "Nuevo Leon", "BNRT0003023"},
            new String[] {"303", "3031", "Polanco", "Ciudad de Mexico", "BNMX0003031"},
            new String[] {"303", "3032", "Reforma", "Ciudad de Mexico", "BNMX0003032"},
            new String[] {"303", "3033", "Guadalajara", "Jalisco", "BNMX0003033"},
            new String[] {"311", "3111", "Mumbai Fort", "", "SBIN0000300"},
            new String[] {"311", "3112", "New Delhi Main", "", "SBIN0000691"}));
    static {
        for (int i = 1; i <= 240; i++) BRANCHES.add(new String[] {"303", String.valueOf(303100 + i), "Sucursal " + i, "Ciudad de Mexico", "BNMX0" + (303100 + i)});
    }
    /** A customer sends at most this much a day; above COMPLIANCE_AMOUNT a transfer needs an identity document. */
    private static final double DAY_LIMIT = 3500, COMPLIANCE_AMOUNT = 1000;
    /** The bank's 3-D Secure page, and the address it returns to when the card holder is done. */
    static final String SECURE_PAGE = "https://api.remittance.example/3ds/", SECURE_RETURN = "https://api.remittance.example/3ds/return";
    /** Promotions by destination: the fee is waived, and the calculator shows the banner {promoTitle, promoMessage}. */
    private static final Map<String, String[]> PROMOS = Map.of("PH", new String[] {"No fee to the Philippines",
            "Your transfers to the Philippines are free of fees this month."});
    /** The amount the calculator opens with. */
    private static final double START_AMOUNT = 100;

    private static RemittanceRoutes current;

    private final NobelServer server;
    // per customer (account id): id -> JSON
    private final Map<String, Map<Integer, JsonObject>> receivers = new HashMap<>();
    private final Map<String, Map<Integer, JsonObject>> drafts = new HashMap<>();
    private final Map<String, Map<Integer, JsonObject>> transactions = new HashMap<>();
    /** per customer: payment profiles (cards and bank accounts, by id), the SMS code last texted, the documents kept */
    private final Map<String, Map<Integer, JsonObject>> profiles = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    /** the code kept for a customer whose texted code was checked */
    private static final String VALIDATED = "validated";
    private final Map<String, Map<Integer, JsonObject>> documents = new HashMap<>();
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
        server.route("financial/homePage get", this::homePage);  // HomePageRequest
        server.route("financial/fromCurrency get", this::fromCurrencies);  // FromCurrencyRequest
        server.route("financial/toCountry get", this::toCountries);  // ToCountryRequest
        server.route("financial/toCurrency get", this::toCurrencies);  // ToCurrencyRequest
        server.route("financial/transaction/feeLimits get", this::feeLimits);  // FeeLimitsRequest
        server.route("financial/transaction/collectionFees get", this::collectionFees);  // CollectionFeesRequest
        server.route("financial/toCurrency/paymentMethod get", this::payoutMethods);  // PaymentMethodListRequest
        server.route("financial/bank get", call -> payouts(call, "BANK_TRANSFER", "bankList"));  // BankListRequest
        server.route("financial/cashDispenser get", call -> payouts(call, "CASH", "cashDispenserList"));  // CashPickupLocationsRequest
        server.route("financial/mobileOperators get", call -> payouts(call, "MOBILE_MONEY", "mobileOperatorsList"));  // MobileOperatorsRequest
        server.route("financial/bank/stats get", this::branchStats);  // BankStatsRequest
        server.route("financial/bank/branch get", this::branches);  // BankBranchRequest
        server.route("paymentInfo get", this::paymentProfiles);  // PaymentInfoRequest
        server.route("paymentInfo create", this::createPaymentProfile);  // PaymentInfoCreateRequest
        server.route("paymentInfo delete", call -> remove(call, profiles, "id"));  // PaymentInfoDeleteRequest
        server.route("financial/transaction/smsValidation get", this::smsRequired);  // SmsValidationRequest
        server.route("financial/transaction/calculatorCheck get", this::dayLimit);  // CalculatorCheckRequest
        server.route("financial/transaction/complianceCheck get", this::compliance);  // ComplianceCheckRequest
        server.route("documentUpload create", this::upload);  // DocumentUploadRequest (multipart)
        server.route("smsValidationCode create", this::textCode);  // CreateRequest
        server.route("callbackValidationCode create", this::textCode);  // CreateRequest (the code read out by a call)
        server.route("checkSmsValidationCode get", this::checkCode);  // CheckSmsValidationRequest
        server.route("changeAuthentication update", this::changePin);  // ChangeAuthenticationRequest
        server.route("financial/transaction/full create", this::send);  // FullTransactionRequest
        server.route("billingInfo get", this::senderForm);  // BillingInfoRequest
        server.route("billingInfo update", this::saveSender);  // NoLicenseUpdateRequest (FinancialApiClient.submitBillingInfo)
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
            customer.setMoneyTransactions();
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

    /** Keeps a card of the customer's, as the payment step saves one; returns its id. */
    public int addCard(ServerAccount customer, String number, String expiry, String brand) {
        synchronized (server) {
            JsonObject card = new JsonObject();
            card.addProperty("cc_number", number);
            card.addProperty("cc_expiration_date", expiry);
            card.addProperty("cc_bank_card_type", brand);
            return newProfile(customer, card).get("id").getAsInt();
        }
    }

    /** Whether the customer keeps a payment profile (a card or a bank account). */
    public boolean hasProfiles(ServerAccount customer) {
        synchronized (server) {
            return !of(profiles, customer).isEmpty();
        }
    }

    public boolean hasProfile(ServerAccount customer, int id) {
        synchronized (server) {
            return of(profiles, customer).containsKey(id);
        }
    }

    /** The customer's transfers that were sent (paid or awaiting the card payment), by id. */
    public Map<Integer, JsonObject> transfers(ServerAccount customer) {
        synchronized (server) {
            return new LinkedHashMap<>(of(transactions, customer));
        }
    }

    /** The documents the customer uploaded, by imageId: {purpose, name, size}. */
    public Map<Integer, JsonObject> documents(ServerAccount customer) {
        synchronized (server) {
            return new LinkedHashMap<>(of(documents, customer));
        }
    }

    /** The card holder passed the bank's 3-D Secure check: the card payment of that transfer is taken, the transfer goes out. */
    public void payTransfer(ServerAccount customer, int id) {
        synchronized (server) {
            JsonObject transfer = of(transactions, customer).get(id);
            transfer.addProperty("status", "IN_PROGRESS");
            transfer.addProperty("onlineStatus", "IN_PROGRESS");
        }
    }

    /** Keeps the customer's sender details as the wizard's first form would (billing_info names: address, city, zip, ...). */
    public void setSender(ServerAccount customer, String... namesAndValues) {
        JsonObject sender = new JsonObject();
        for (int i = 0; i < namesAndValues.length; i += 2) sender.addProperty(namesAndValues[i], namesAndValues[i + 1]);
        customer.updateBillingInfo(sender);
    }

    // endregion

    // region <Calls>

    /**
     * receiverInfo · get {values?, info?}: {receiverList: [Receiver]} with values; with info the recipient form, {config[
     * DynamicField]}: the names, the phone number and the destination that createReceiver takes.
     */
    private NobelServer.Reply receivers(NobelServer.Call call) throws NobelServer.ApiError {
        if ("true".equals(call.string("values"))) return list(call, receivers, "receiverList");
        server.session(call);
        JsonObject json = new JsonObject();
        if ("true".equals(call.string("info"))) {
            JsonArray config = new JsonArray();
            config.add(field("firstName", "First name", 0, true, null));
            config.add(field("lastName", "Last name", 0, true, null));
            config.add(field("phone", "Phone number", 3, true, "^[0-9]{8,15}$"));
            JsonObject country = field("country", "Country", 21, true, null);
            country.add("options", countryOptions(java.util.List.of(DESTINATIONS)));
            config.add(country);
            json.add("config", config);
        }
        return new NobelServer.Reply(200, json);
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

    /**
     * receiverInfo · create {firstName, lastName, phone?, email?, address?, city?, zip?, state?, country (ISO code)}: the
     * Receiver; 422 with the failing field (a phone number of another country among them).
     */
    private NobelServer.Reply createReceiver(NobelServer.Call call) throws NobelServer.ApiError {
        ServerAccount customer = server.session(call);
        for (String field : new String[] {"firstName", "lastName", "country"}) {
            if (NobelServer.isBlank(call.string(field))) throw NobelServer.ApiError.field(field, "This field is required");
        }
        String[] country = ReferenceData.countryByIso(call.string("country"));
        if (country == null) {
            throw NobelServer.ApiError.field("country", "Money cannot be sent to this country");
        }
        String phone = call.string("phone");
        if (!NobelServer.isBlank(phone) && ReferenceData.countryForNumber(phone.replaceAll("[^0-9]", "")) != country) {
            throw NobelServer.ApiError.field("phone", "Enter a phone number in " + ReferenceData.name(country) + ", with its country code");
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

    /**
     * financial/homePage · get: the calculator's start, {transaction (START_AMOUNT from the customer's country and
     * currency to the first destination, priced), limits, partition, the countries, currencies and regions to choose
     * from, and the selected ones}.
     */
    private NobelServer.Reply homePage(NobelServer.Call call) throws NobelServer.ApiError {
        String fromIso = senderCountry(call);
        JsonObject transfer = new JsonObject();
        transfer.add("fromCountry", country(fromIso));
        transfer.add("toCountry", country(DESTINATIONS[0]));
        transfer.add("fromAccount", account(currencyOf(fromIso)));
        transfer.add("toAccount", account(currencyOf(DESTINATIONS[0])));
        transfer.addProperty("fromAmount", START_AMOUNT);
        transfer.addProperty("amountInput", "fromAmount");
        price(transfer);
        JsonObject json = new JsonObject();
        json.add("transaction", transfer);
        json.add("limits", limits(transfer));
        json.addProperty("partition", ReferenceData.partitionOf(ReferenceData.countryByIso(fromIso)));
        JsonArray fromCountries = new JsonArray();
        LICENSED.stream().sorted().forEach(iso -> fromCountries.add(country(iso)));
        json.add("fromCountryList", fromCountries);
        JsonArray toCountries = new JsonArray();
        for (String iso : DESTINATIONS) toCountries.add(country(iso));
        json.add("toCountryList", toCountries);
        json.add("fromCurrencyList", currencies(fromIso, null));
        json.add("toCurrencyList", currencies(DESTINATIONS[0], PAYOUT_EXTRA_CURRENCY.get(DESTINATIONS[0])));
        json.add("fromRegionList", ReferenceData.availableRegions());
        json.add("selectedFromCountry", transfer.get("fromCountry"));
        json.add("selectedToCountry", transfer.get("toCountry"));
        json.add("selectedFromCurrency", transfer.getAsJsonObject("fromAccount").get("currency"));
        json.add("selectedToCurrency", transfer.getAsJsonObject("toAccount").get("currency"));
        return new NobelServer.Reply(200, json);
    }

    /** financial/fromCurrency · get {fromCountryId?}: {"<id>": Currency} that can be paid in from that (the customer's) country. */
    private NobelServer.Reply fromCurrencies(NobelServer.Call call) throws NobelServer.ApiError {
        String iso = senderCountry(call);
        if (!LICENSED.contains(iso)) throw NobelServer.ApiError.field("fromCountryId", "Money cannot be sent from this country");
        return new NobelServer.Reply(200, byId(currencies(iso, null)));
    }

    /**
     * The sender's country of a calculator's call: the one it names (fromCountryId), else the customer's; a phone
     * account's calculator asks without a token, as a visitor, and is answered for the first licensed country (in
     * LICENSED's order) of the partition it sends.
     */
    private String senderCountry(NobelServer.Call call) throws NobelServer.ApiError {
        if (call.body.has("fromCountryId")) return isoOf(intOf(call, "fromCountryId"));
        if (call.header("token") != null) return server.session(call).getCountryIso();
        String partition = call.header("partition");
        return LICENSED.stream().filter(iso -> ReferenceData.partitionOf(ReferenceData.countryByIso(iso)).equals(partition)).findFirst().orElse("US");
    }

    /** financial/toCountry · get {fromCountryId, fromCurrencyId}: {"<id>": Country} that money can be sent to. */
    private NobelServer.Reply toCountries(NobelServer.Call call) throws NobelServer.ApiError {
        if (!LICENSED.contains(isoOf(intOf(call, "fromCountryId")))) {
            throw NobelServer.ApiError.field("fromCountryId", "Money cannot be sent from this country");
        }
        JsonArray countries = new JsonArray();
        for (String iso : DESTINATIONS) countries.add(country(iso));
        return new NobelServer.Reply(200, byId(countries));
    }

    /** financial/toCurrency · get {fromCountryId, fromCurrencyId, toCountryId}: {"<id>": Currency} paid out there. */
    private NobelServer.Reply toCurrencies(NobelServer.Call call) throws NobelServer.ApiError {
        String iso = isoOf(intOf(call, "toCountryId"));
        if (!Set.of(DESTINATIONS).contains(iso)) throw NobelServer.ApiError.field("toCountryId", "Money cannot be sent to this country");
        return new NobelServer.Reply(200, byId(currencies(iso, PAYOUT_EXTRA_CURRENCY.get(iso))));
    }

    /**
     * financial/transaction/feeLimits · get {transfer with fromAmount or toAmount (amountInput)}: {transaction (priced;
     * failureCount 1 outside the limits), limits}.
     */
    private NobelServer.Reply feeLimits(NobelServer.Call call) throws NobelServer.ApiError {
        if (call.header("token") != null) server.session(call);  // a phone account's calculator asks as a visitor
        JsonObject transfer = call.body.deepCopy();
        if (!transfer.has("fromAccount") || !transfer.has("toAccount")) throw NobelServer.ApiError.field("toAccount", "The currencies are missing");
        if ("toAmount".equals(call.string("amountInput")) && transfer.has("toAmount")) {
            transfer.addProperty("fromAmount", round(transfer.get("toAmount").getAsDouble() / (rate(transfer, "toAccount") / rate(transfer, "fromAccount"))));
        }
        if (!transfer.has("fromAmount")) throw NobelServer.ApiError.field("fromAmount", "Enter an amount");
        boolean within = price(transfer);
        transfer.addProperty("failureCount", within ? 0 : 1);
        JsonObject json = new JsonObject();
        json.add("transaction", transfer);
        json.add("limits", limits(transfer));
        return new NobelServer.Reply(200, json);
    }

    /**
     * financial/transaction/collectionFees · get {transfer}: the fee of each way to pay for it, {ACH_TRANSFER{"<bank
     * type>": fee}, CREDIT_CARD{"<card type>": fee}, DISCOUNT{ACH_TRANSFER{"<bank type>": {DISCOUNT}}}}.
     */
    private NobelServer.Reply collectionFees(NobelServer.Call call) throws NobelServer.ApiError {
        server.session(call);
        JsonObject transfer = call.body.deepCopy();
        if (!transfer.has("fromAmount")) throw NobelServer.ApiError.field("fromAmount", "Enter an amount");
        price(transfer);
        double fee = transfer.get("fees").getAsDouble();
        JsonObject json = new JsonObject();
        JsonObject ach = new JsonObject();
        JsonObject discounts = new JsonObject();
        for (String type : BANK_TYPES) {
            ach.addProperty(type, String.valueOf(fee));
            JsonObject discount = new JsonObject();
            discount.addProperty("DISCOUNT", String.valueOf(ACH_DISCOUNT));
            discounts.add(type, discount);
        }
        json.add("ACH_TRANSFER", ach);
        JsonObject cards = new JsonObject();
        for (String type : CARD_TYPES) cards.addProperty(type, String.valueOf(fee));
        json.add("CREDIT_CARD", cards);
        JsonObject discount = new JsonObject();
        discount.add("ACH_TRANSFER", discounts);
        json.add("DISCOUNT", discount);
        return new NobelServer.Reply(200, json);
    }

    /** financial/toCurrency/paymentMethod · get {fromCountryId, fromCurrencyId, toCountryId, toCurrencyId}: {paymentMethodList}. */
    private NobelServer.Reply payoutMethods(NobelServer.Call call) throws NobelServer.ApiError {
        server.session(call);
        JsonArray methods = new JsonArray();
        for (int i = 0; i < PAYOUTS.length; i += 2) {
            if (payers(call).containsKey(PAYOUTS[i])) methods.add(PAYOUTS[i]);
        }
        JsonObject json = new JsonObject();
        json.add("paymentMethodList", methods);
        return new NobelServer.Reply(200, json);
    }

    /**
     * financial/bank, financial/cashDispenser, financial/mobileOperators · get {the four ids, paymentMethod}: {key: [who
     * pays out that way in the destination]}; an empty list where nobody does.
     */
    private NobelServer.Reply payouts(NobelServer.Call call, String method, String key) throws NobelServer.ApiError {
        server.session(call);
        JsonArray list = new JsonArray();
        String toIso = isoOf(intOf(call, "toCountryId"));
        for (String[] row : payers(call).getOrDefault(method, new String[0][])) {
            JsonObject payer = new JsonObject();
            payer.addProperty("id", Integer.parseInt(row[0]));
            payer.addProperty("name", row[1]);
            payer.addProperty("active", true);
            if ("BANK_TRANSFER".equals(method)) {
                payer.add("country", country(toIso));
                payer.addProperty("type", row[2]);
                payer.addProperty("accountNumberLength", Integer.parseInt(row[3]));
                JsonArray types = new JsonArray();
                types.add(row[2]);
                payer.add("accountTypes", types);
                payer.addProperty("requiresBranch", Boolean.parseBoolean(row[4]));
                payer.addProperty("iban", false);
            } else if ("CASH".equals(method)) {
                payer.addProperty("entityType", row[2]);
            }
            list.add(payer);
        }
        JsonObject json = new JsonObject();
        json.add(key, list);
        return new NobelServer.Reply(200, json);
    }

    /** financial/bank/stats · get {bankId}: {"<state>": its branch count}, or {"": the branch count} for a bank without states; 404 for no such bank. */
    private NobelServer.Reply branchStats(NobelServer.Call call) throws NobelServer.ApiError {
        server.session(call);
        JsonObject json = new JsonObject();
        for (String[] branch : branchesOf(call)) {
            json.addProperty(branch[3], json.has(branch[3]) ? json.get(branch[3]).getAsInt() + 1 : 1);
        }
        return new NobelServer.Reply(200, json);
    }

    /** financial/bank/branch · get {bankId, state?, branchName?}: {branchList: [{id, name, ifsc}]} in that state whose name holds branchName. */
    private NobelServer.Reply branches(NobelServer.Call call) throws NobelServer.ApiError {
        server.session(call);
        String state = call.string("state"), name = call.string("branchName");
        JsonArray list = new JsonArray();
        for (String[] branch : branchesOf(call)) {
            if (state != null && !state.equalsIgnoreCase(branch[3])) continue;
            if (name != null && !branch[2].toLowerCase().contains(name.trim().toLowerCase())) continue;
            JsonObject json = new JsonObject();
            json.addProperty("id", branch[1]);
            json.addProperty("name", branch[2]);
            json.addProperty("ifsc", branch[4]);
            list.add(json);
        }
        JsonObject json = new JsonObject();
        json.add("branchList", list);
        return new NobelServer.Reply(200, json);
    }

    /** The branches of the bank the call names (bankId). */
    private static java.util.List<String[]> branchesOf(NobelServer.Call call) throws NobelServer.ApiError {
        String bankId = String.valueOf(intOf(call, "bankId"));
        java.util.List<String[]> list = BRANCHES.stream().filter(branch -> branch[0].equals(bankId)).toList();
        if (list.isEmpty()) throw new NobelServer.ApiError(404, "404", "No such bank");
        return list;
    }

    /** The payers of the destination that the call names (toCountryId), by payout method. */
    private static Map<String, String[][]> payers(NobelServer.Call call) throws NobelServer.ApiError {
        Map<String, String[][]> payers = PAYERS.get(isoOf(intOf(call, "toCountryId")));
        if (payers == null) throw NobelServer.ApiError.field("toCountryId", "Money cannot be sent to this country");
        return payers;
    }

    /** paymentInfo · get: the customer's payment profiles, {bankAccounts{"<id>": bank}, creditCards{"<id>": card}} (each map, empty or not). */
    private NobelServer.Reply paymentProfiles(NobelServer.Call call) throws NobelServer.ApiError {
        JsonObject banks = new JsonObject(), cards = new JsonObject();
        for (JsonObject profile : of(profiles, server.session(call)).values()) {
            (profile.has("cc_number") ? cards : banks).add(profile.get("id").getAsString(), profile);
        }
        JsonObject json = new JsonObject();
        json.add("bankAccounts", banks);
        json.add("creditCards", cards);
        return new NobelServer.Reply(200, json);
    }

    /**
     * paymentInfo · create: a card {cc_number, cc_expiration_date (M/YYYY), cc_bank_card_type, cvv} or a bank account
     * {account_name, account_type, account_number, routing_number}, each checked (422 with the failing fields: a card
     * number that fails the Luhn check, an expired card, a brand not taken, a routing number not of 9 digits); kept
     * without the CVV; the profile, its number masked.
     */
    private NobelServer.Reply createPaymentProfile(NobelServer.Call call) throws NobelServer.ApiError {
        ServerAccount customer = server.session(call);
        JsonObject errors = new JsonObject();
        JsonObject profile = new JsonObject();
        if (call.body.has("cc_number")) {
            String number = NobelServer.digits(call.string("cc_number"));
            if (!luhn(number)) errors.addProperty("cc_number", "This card number is not valid");
            String[] expiry = String.valueOf(call.string("cc_expiration_date")).split("/");
            try {
                java.time.YearMonth month = java.time.YearMonth.of(Integer.parseInt(expiry[1]) % 100 + 2000, Integer.parseInt(expiry[0]));
                if (month.isBefore(java.time.YearMonth.now())) errors.addProperty("cc_expiration_date", "This card has expired");
            } catch (RuntimeException e) {
                errors.addProperty("cc_expiration_date", "Enter the expiry date");
            }
            if (!Set.of(CARD_TYPES).contains(String.valueOf(call.string("cc_bank_card_type")).toUpperCase())) {
                errors.addProperty("cc_bank_card_type", "This card is not taken");
            }
            profile.addProperty("cc_number", "************" + number.substring(Math.max(0, number.length() - 4)));
            profile.addProperty("cc_expiration_date", call.string("cc_expiration_date"));
            profile.addProperty("cc_bank_card_type", String.valueOf(call.string("cc_bank_card_type")).toUpperCase());
        } else {
            if (NobelServer.isBlank(call.string("account_number"))) errors.addProperty("account_number", "This field is required");
            if (!NobelServer.digits(call.string("routing_number")).matches("[0-9]{9}")) {
                errors.addProperty("routing_number", "A routing number has 9 digits");
            }
            if (!Set.of(BANK_TYPES).contains(String.valueOf(call.string("account_type")))) errors.addProperty("account_type", "Choose the account type");
            for (String key : new String[] {"account_name", "account_type", "account_number", "routing_number"}) profile.add(key, call.body.get(key));
        }
        if (errors.size() > 0) throw new NobelServer.ApiError(422, "422", "The payment details are not valid", errors);
        return new NobelServer.Reply(200, newProfile(customer, profile));
    }

    /** financial/transaction/smsValidation · get {transfer}: {requireSmsValidation}: a customer's first transfer is confirmed by SMS. */
    private NobelServer.Reply smsRequired(NobelServer.Call call) throws NobelServer.ApiError {
        JsonObject json = new JsonObject();
        json.addProperty("requireSmsValidation", of(transactions, server.session(call)).isEmpty());
        return new NobelServer.Reply(200, json);
    }

    /**
     * financial/transaction/calculatorCheck · get {transfer}: the day limit, {status PASSED} or {status FAILED,
     * rulesBroken, ruleMessages{LIMIT_TOTAL, LIMIT_REMAIN, LIMIT_CURRENCY, LIMIT_COOLDOWN_AMOUNT, LIMIT_COOLDOWN_UNIT}}
     * when today's transfers and this one together pass DAY_LIMIT.
     */
    private NobelServer.Reply dayLimit(NobelServer.Call call) throws NobelServer.ApiError {
        ServerAccount customer = server.session(call);
        double sent = 0;
        long dayStart = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
        for (JsonObject transfer : of(transactions, customer).values()) {
            if (transfer.get("transactionDate").getAsLong() >= dayStart) sent += transfer.get("fromAmount").getAsDouble();
        }
        JsonObject json = new JsonObject();
        if (sent + call.body.get("fromAmount").getAsDouble() > DAY_LIMIT) {
            json.addProperty("status", "FAILED");
            JsonArray broken = new JsonArray();
            broken.add("DAY_LIMIT");
            json.add("rulesBroken", broken);
            JsonObject messages = new JsonObject();
            messages.addProperty("LIMIT_TOTAL", String.valueOf((int) DAY_LIMIT));
            messages.addProperty("LIMIT_REMAIN", Math.max(0, DAY_LIMIT - sent));
            messages.addProperty("LIMIT_CURRENCY", call.body.getAsJsonObject("fromAccount").getAsJsonObject("currency").get("iso").getAsString());
            messages.addProperty("LIMIT_COOLDOWN_AMOUNT", "24");
            messages.addProperty("LIMIT_COOLDOWN_UNIT", "hours");
            json.add("ruleMessages", messages);
        } else {
            json.addProperty("status", "PASSED");
        }
        return new NobelServer.Reply(200, json);
    }

    /**
     * financial/transaction/complianceCheck · get {transfer}: above COMPLIANCE_AMOUNT, the form that asks for an identity
     * document (an upload field with its wsPath) until the customer has uploaded one; else {}.
     */
    private NobelServer.Reply compliance(NobelServer.Call call) throws NobelServer.ApiError {
        ServerAccount customer = server.session(call);
        JsonObject json = new JsonObject();
        if (call.body.get("fromAmount").getAsDouble() > COMPLIANCE_AMOUNT && of(documents, customer).isEmpty()) {
            JsonObject document = field("id_document", "Photo of your ID", 30, true, null);
            document.addProperty("wsPath", "/webservice-8.2/documentUpload");
            document.addProperty("fileUploadSuccessMessage", "Your document was uploaded");
            document.addProperty("tooltip", "A passport or driving licence, all four corners in the picture");
            JsonArray config = new JsonArray();
            config.add(document);
            json.add("config", config);
        }
        return new NobelServer.Reply(200, json);
    }

    /** documentUpload · create, multipart with the file as "document": {imageId}, the document kept for the customer. */
    private NobelServer.Reply upload(NobelServer.Call call) throws NobelServer.ApiError {
        ServerAccount customer = server.session(call);
        JsonObject document = call.body.getAsJsonObject("document");
        if (document == null || document.get("size").getAsInt() <= 0) throw NobelServer.ApiError.field("document", "Choose the picture to upload");
        document.addProperty("purpose", "id_document");
        int id = nextId++;
        of(documents, customer).put(id, document);
        JsonObject json = new JsonObject();
        json.addProperty("imageId", String.valueOf(id));
        return new NobelServer.Reply(200, json);
    }

    /** smsValidationCode / callbackValidationCode · create {validationType}: a new code, texted (or read out) to the customer's phone. */
    private NobelServer.Reply textCode(NobelServer.Call call) throws NobelServer.ApiError {
        ServerAccount customer = server.session(call);
        String phone = customer.toJson().getAsJsonObject("billing_info").get("phone_number").getAsString();
        if (NobelServer.isBlank(phone)) throw NobelServer.ApiError.field("phone_number", "There is no phone number to send the code to");
        if (!Set.of("VALIDATE_TRANSACTION", "CHANGE_PIN").contains(String.valueOf(call.string("validationType")))) {
            throw NobelServer.ApiError.field("validationType", "Unknown validation type");
        }
        String code = String.format("%04d", new java.security.SecureRandom().nextInt(10000));
        codes.put(customer.getId(), code);
        server.sendCode(phone, "Nobel money transfer code " + code);
        return new NobelServer.Reply(200, new JsonObject());
    }

    /**
     * checkSmsValidationCode · get {smsCode}: {requireSmsValidation false} for the code last sent, which then stands for
     * the customer's next transfer; 400.9.014 for another.
     */
    private NobelServer.Reply checkCode(NobelServer.Call call) throws NobelServer.ApiError {
        ServerAccount customer = server.session(call);
        checkCode(customer, call.string("smsCode"));
        codes.put(customer.getId(), VALIDATED);
        JsonObject json = new JsonObject();
        json.addProperty("requireSmsValidation", false);
        return new NobelServer.Reply(200, json);
    }

    /** changeAuthentication · update {newAuthenticationCode, validationCode}: the transfer PIN is the new one, confirmed by the texted code. */
    private NobelServer.Reply changePin(NobelServer.Call call) throws NobelServer.ApiError {
        ServerAccount customer = server.session(call);
        checkCode(customer, call.string("validationCode"));
        String pin = call.string("newAuthenticationCode");
        if (pin == null || !pin.matches("[0-9]{4}")) throw NobelServer.ApiError.field("newAuthenticationCode", "A PIN has 4 digits");
        customer.setTransferPin(pin);
        codes.remove(customer.getId());
        return new NobelServer.Reply(200, new JsonObject());
    }

    /**
     * financial/transaction/full · create {transfer, authenticationCode (the PIN; the first transfer sets it),
     * validationCode?}: the whole transfer is checked again (422 with the failing fields), the PIN (422.2.001), the
     * SMS code of a first transfer (400.9.014) and the payment profile (422.2.002 when it is not the customer's). The
     * transfer is kept awaiting its card payment, {pin (the pickup code), redirect{url, method POST, parameters}}:
     * the bank's 3-D Secure page, which returns to SECURE_RETURN.
     */
    private NobelServer.Reply send(NobelServer.Call call) throws NobelServer.ApiError {
        ServerAccount customer = server.session(call);
        JsonObject transfer = call.body.deepCopy();
        JsonObject errors = new JsonObject();
        if (!transfer.has("fromAmount") || !price(transfer)) errors.addProperty("fromAmount", "The amount is outside the limits");
        JsonObject receiver = transfer.getAsJsonObject("toCustomer");
        if (receiver == null || !of(receivers, customer).containsKey(receiver.get("id").getAsInt())) errors.addProperty("toCustomer", "Choose a recipient");
        if (!hasPayout(transfer)) errors.addProperty("paymentMethod", "Choose how the money is received");
        if (errors.size() > 0) throw new NobelServer.ApiError(422, "422", "The transfer is not complete", errors);
        String pin = call.string("authenticationCode");
        if (customer.getTransferPin() == null) {
            if (pin == null || !pin.matches("[0-9]{4}")) throw new NobelServer.ApiError(422, "422.2.001", "A PIN has 4 digits");
        } else if (!customer.getTransferPin().equals(pin)) {
            throw new NobelServer.ApiError(422, "422.2.001", "Wrong PIN");
        }
        if (of(transactions, customer).isEmpty() && !VALIDATED.equals(codes.get(customer.getId()))) {
            checkCode(customer, call.string("validationCode"));
        }
        int profileId = transfer.has("billingProfileId") ? transfer.get("billingProfileId").getAsInt() : -1;
        JsonObject profile = of(profiles, customer).get(profileId);
        if (profile == null) throw new NobelServer.ApiError(422, "422.2.002", "This payment method cannot be used");
        customer.setTransferPin(pin);
        codes.remove(customer.getId());
        int id = nextId++;
        transfer.addProperty("id", id);
        transfer.add("billingProfile", profile);
        // the payment has not gone through until the bank confirms it (payTransfer)
        transfer.addProperty("status", "FAILED_PAYMENT");
        transfer.addProperty("onlineStatus", "FAILED_PAYMENT");
        transfer.addProperty("controlNumber", String.valueOf(100000000 + id));
        transfer.addProperty("transactionDate", System.currentTimeMillis());
        if (transfer.has("draftId")) of(drafts, customer).remove(transfer.get("draftId").getAsInt());
        transfer.remove("draftId");
        of(transactions, customer).put(id, transfer);
        customer.setMoneyTransactions();
        JsonObject redirect = new JsonObject();
        redirect.addProperty("url", SECURE_PAGE + id + "?redirectUrl=" + java.net.URLEncoder.encode(SECURE_RETURN, java.nio.charset.StandardCharsets.UTF_8));
        redirect.addProperty("method", "POST");
        JsonArray parameters = new JsonArray();
        String[][] values = {{"MD", String.valueOf(id)}, {"PaReq", profile.get("cc_number") != null ? profile.get("cc_number").getAsString() : ""},
                {"TermUrl", SECURE_RETURN}};
        for (String[] value : values) {
            JsonObject parameter = new JsonObject();
            parameter.addProperty("name", value[0]);
            parameter.addProperty("value", value[1]);
            parameters.add(parameter);
        }
        redirect.add("parameters", parameters);
        JsonObject json = new JsonObject();
        json.addProperty("pin", transfer.get("controlNumber").getAsString());
        if (profile.has("cc_number")) json.add("redirect", redirect);
        return new NobelServer.Reply(200, json);
    }

    /**
     * billingInfo · get {info, country_code, values?}: the sender form for a customer living in that country, {config[
     * DynamicField], billing_info{<name>: value}} (the values asked for or not: the app fills what it has).
     */
    private NobelServer.Reply senderForm(NobelServer.Call call) throws NobelServer.ApiError {
        ServerAccount customer = server.session(call);
        String iso = NobelServer.isBlank(call.string("country_code")) ? customer.getCountryIso() : call.string("country_code");
        if (ReferenceData.countryByIso(iso) == null) throw NobelServer.ApiError.field("country_code", "No such country");
        JsonArray config = new JsonArray();
        config.add(field("first_name", "First name", 0, true, null));
        config.add(field("last_name", "Last name", 0, true, null));
        config.add(field("date_of_birth", "Date of birth", 5, true, null));
        config.add(field("phone_number", "Phone number", 3, true, "^[0-9]{8,15}$"));
        config.add(field("email_address", "E-mail", 4, true, null));
        config.add(field("address", "Address", 0, true, null));
        config.add(field("city", "City", 0, true, null));
        if ("US".equals(iso)) {
            JsonObject state = field("state", "State", 20, true, null);
            JsonObject options = new JsonObject();
            String[][] states = {{"CA", "California"}, {"NY", "New York"}, {"TX", "Texas"}};
            for (int i = 0; i < states.length; i++) {
                JsonObject option = new JsonObject();
                option.addProperty("name", states[i][1]);
                option.addProperty("value", states[i][0]);
                option.addProperty("index", i);
                options.add(states[i][0], option);
            }
            state.add("options", options);
            config.add(state);
        }
        config.add(field("zip", "ZIP code", 0, true, "US".equals(iso) ? "^[0-9]{5}$" : null));
        JsonObject country = field("country_code", "Country", 21, true, null);
        country.add("options", countryOptions(LICENSED));
        config.add(country);
        JsonObject values = customer.toJson().getAsJsonObject("billing_info");
        values.addProperty("country_code", iso);
        JsonObject json = new JsonObject();
        json.add("config", config);
        json.add("billing_info", values);
        return new NobelServer.Reply(200, json);
    }

    /**
     * billingInfo · update {<name>: value}: the sender's details, each checked (422 with the failing fields: a missing
     * one, a sender under 18); kept as the account's billing_info. NoLicenseError for the sender's country.
     */
    private NobelServer.Reply saveSender(NobelServer.Call call) throws NobelServer.ApiError {
        ServerAccount customer = server.session(call);
        JsonObject errors = new JsonObject();
        for (String name : new String[] {"first_name", "last_name", "date_of_birth", "phone_number", "address", "city", "zip", "country_code"}) {
            if (NobelServer.isBlank(call.string(name))) errors.addProperty(name, "This field is required");
        }
        String birth = call.string("date_of_birth");
        try {
            if (birth != null && java.time.LocalDate.parse(birth.substring(0, 10)).plusYears(18).isAfter(java.time.LocalDate.now())) {
                errors.addProperty("date_of_birth", "You must be 18 or older to send money");
            }
        } catch (RuntimeException e) {
            errors.addProperty("date_of_birth", "Enter a date");
        }
        if (errors.size() > 0) throw new NobelServer.ApiError(422, "422", "Some details are missing or wrong", errors);
        customer.updateBillingInfo(call.body);
        customer.setName(call.string("first_name"), call.string("last_name"));
        JsonObject address = new JsonObject();   // the account's billing_info (My account) names them so
        address.add("address_line", call.body.get("address"));
        address.add("city", call.body.get("city"));
        address.add("zip_code", call.body.get("zip"));
        customer.updateBillingInfo(address);
        return new NobelServer.Reply(200, license(call.string("country_code")));
    }

    // endregion

    // region <Helpers>

    /** The options of a form's country field, {"<iso>": {name, value}}. */
    private static JsonObject countryOptions(Iterable<String> isoCodes) {
        JsonObject countries = new JsonObject();
        for (String code : isoCodes) {
            JsonObject option = new JsonObject();
            option.addProperty("name", ReferenceData.name(ReferenceData.countryByIso(code)));
            option.addProperty("value", code);
            countries.add(code, option);
        }
        return countries;
    }

    /** A form field as parser/DynamicFieldsParser reads it. */
    private static JsonObject field(String name, String label, int appType, boolean required, String pattern) {
        JsonObject field = new JsonObject();
        field.addProperty("name", name);
        field.addProperty("label", label);
        field.addProperty("appType", appType);
        JsonObject validation = new JsonObject();
        validation.addProperty("required", required);
        if (pattern != null) validation.addProperty("pattern", pattern);
        validation.addProperty("invalidMessage", label + " is not valid");
        field.add("validation", validation);
        return field;
    }

    /** 400.9.014 unless the code is the one last texted to the customer. */
    private void checkCode(ServerAccount customer, String code) throws NobelServer.ApiError {
        if (code == null || VALIDATED.equals(code) || !code.equals(codes.get(customer.getId()))) throw new NobelServer.ApiError(400, "400.9.014", "Wrong code");
    }

    private JsonObject newProfile(ServerAccount customer, JsonObject profile) {
        int id = nextId++;
        profile.addProperty("id", id);
        profile.addProperty("rejectPayment", false);
        profile.addProperty("default", of(profiles, customer).isEmpty());
        if (profile.has("cc_number")) profile.addProperty("cc_type", "CREDIT");
        of(profiles, customer).put(id, profile);
        return profile;
    }

    private static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            sum += digit;
        }
        return number.length() >= 13 && sum % 10 == 0;
    }

    /** The currencies of that country (its own, then the extra one), as {id, commonName, enabled, iso, symbol}. */
    private static JsonArray currencies(String countryIso, String extra) {
        JsonArray list = new JsonArray();
        list.add(account(currencyOf(countryIso)).get("currency"));
        if (extra != null) list.add(account(extra).get("currency"));
        return list;
    }

    /** {"<id>": entry} */
    private static JsonObject byId(JsonArray list) {
        JsonObject json = new JsonObject();
        list.forEach(entry -> json.add(entry.getAsJsonObject().get("id").getAsString(), entry));
        return json;
    }

    /** The ISO code of the country with that numeric id. */
    private static String isoOf(int countryId) throws NobelServer.ApiError {
        for (String iso : ReferenceData.countries().keySet()) {
            if (Integer.parseInt(ReferenceData.numericId(ReferenceData.countryByIso(iso))) == countryId) return iso;
        }
        throw NobelServer.ApiError.field("countryId", "No such country");
    }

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

    /**
     * Prices the transfer from its own amount and currencies: fees, rate and amount received, and the destination's
     * promotion (PROMOS); false outside the limits.
     */
    private static boolean price(JsonObject transfer) {
        double amount = transfer.get("fromAmount").getAsDouble();
        boolean within = amount >= MIN_AMOUNT && amount <= MAX_AMOUNT;
        double rate = rate(transfer, "toAccount") / rate(transfer, "fromAccount");
        transfer.addProperty("exchangeRate", rate);
        transfer.addProperty("fees", within ? round(FLAT_FEE + amount * FEE_RATE) : 0);
        transfer.addProperty("toAmount", round(amount * rate));
        transfer.remove("feeReservation");
        String[] promo = transfer.has("toCountry") ? PROMOS.get(transfer.getAsJsonObject("toCountry").get("iso2").getAsString()) : null;
        transfer.addProperty("discount", within && promo != null ? transfer.get("fees").getAsDouble() : 0);
        transfer.remove("discountPromoBanner");
        if (within && promo != null) {
            JsonObject banner = new JsonObject();
            banner.addProperty("promoTitle", promo[0]);
            banner.addProperty("promoMessage", promo[1]);
            transfer.add("discountPromoBanner", banner);
        }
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
