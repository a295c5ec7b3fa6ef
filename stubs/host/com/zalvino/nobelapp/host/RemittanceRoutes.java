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
    /** Paying by card costs more; paying from a bank account (ACH) gets a discount. */
    private static final double CARD_SURCHARGE = 2.0, ACH_DISCOUNT = 1.0;
    private static final String[] BANK_TYPES = {"CHECKING", "SAVINGS"}, CARD_TYPES = {"VISA", "MASTERCARD"};
    private static final String[] PAYOUTS = {"BANK_TRANSFER", "toBank", "CASH", "toCashDispenser", "MOBILE_MONEY", "toMobileOperator"};
    /** Where money can be sent to (from every licensed country), and the currencies paid out there besides its own. */
    private static final String[] DESTINATIONS = {"MX", "IN", "PH", "NG"};
    private static final Map<String, String> PAYOUT_EXTRA_CURRENCY = Map.of("MX", "USD", "NG", "USD");
    /** Who pays out in each destination, by payout method: banks {id, name, type, accountNumberLength, requiresBranch},
     *  cash pickup agents {id, name, entityType}, mobile money operators {id, name}. */
    private static final Map<String, Map<String, String[][]>> PAYERS = Map.of(
            "MX", Map.of("BANK_TRANSFER", new String[][] {{"301", "BBVA Mexico", "CHECKING", "18", "false"}},
                    "CASH", new String[][] {{"401", "Elektra", "AGENT"}, {"402", "OXXO", "AGENT"}}),
            "IN", Map.of("BANK_TRANSFER", new String[][] {{"311", "State Bank of India", "SAVINGS", "11", "true"}}),
            "PH", Map.of("BANK_TRANSFER", new String[][] {{"321", "BDO Unibank", "SAVINGS", "12", "false"}},
                    "CASH", new String[][] {{"421", "Cebuana Lhuillier", "AGENT"}},
                    "MOBILE_MONEY", new String[][] {{"521", "GCash"}}),
            "NG", Map.of("BANK_TRANSFER", new String[][] {{"331", "Access Bank", "SAVINGS", "10", "false"}},
                    "MOBILE_MONEY", new String[][] {{"531", "MTN MoMo"}}));
    /** The amount the calculator opens with. */
    private static final double START_AMOUNT = 100;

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

    /** Keeps the customer's sender details as the wizard's first form would (billing_info names: address, city, zip, ...). */
    public void setSender(ServerAccount customer, String... namesAndValues) {
        JsonObject sender = new JsonObject();
        for (int i = 0; i < namesAndValues.length; i += 2) sender.addProperty(namesAndValues[i], namesAndValues[i + 1]);
        customer.updateBillingInfo(sender);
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

    /**
     * financial/homePage · get: the calculator's start, {transaction (START_AMOUNT from the customer's country and
     * currency to the first destination, priced), limits, partition, the countries, currencies and regions to choose
     * from, and the selected ones}.
     */
    private NobelServer.Reply homePage(NobelServer.Call call) throws NobelServer.ApiError {
        ServerAccount customer = server.session(call);
        String fromIso = customer.getCountryIso();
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
        String iso = call.body.has("fromCountryId") ? isoOf(intOf(call, "fromCountryId")) : server.session(call).getCountryIso();
        if (!LICENSED.contains(iso)) throw NobelServer.ApiError.field("fromCountryId", "Money cannot be sent from this country");
        return new NobelServer.Reply(200, byId(currencies(iso, null)));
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
        server.session(call);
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
        for (String type : CARD_TYPES) cards.addProperty(type, String.valueOf(round(fee + CARD_SURCHARGE)));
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

    /** The payers of the destination that the call names (toCountryId), by payout method. */
    private static Map<String, String[][]> payers(NobelServer.Call call) throws NobelServer.ApiError {
        Map<String, String[][]> payers = PAYERS.get(isoOf(intOf(call, "toCountryId")));
        if (payers == null) throw NobelServer.ApiError.field("toCountryId", "Money cannot be sent to this country");
        return payers;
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
        config.add(field("first_name", "First name", 1, true, null));
        config.add(field("last_name", "Last name", 1, true, null));
        config.add(field("date_of_birth", "Date of birth", 5, true, null));
        config.add(field("phone_number", "Phone number", 3, true, "^[0-9]{8,15}$"));
        config.add(field("email_address", "E-mail", 8, true, null));
        config.add(field("address", "Address", 1, true, null));
        config.add(field("city", "City", 1, true, null));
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
        config.add(field("zip", "ZIP code", 1, true, "US".equals(iso) ? "^[0-9]{5}$" : null));
        JsonObject country = field("country_code", "Country", 21, true, null);
        JsonObject countries = new JsonObject();
        for (String code : LICENSED) {
            JsonObject option = new JsonObject();
            option.addProperty("name", ReferenceData.name(ReferenceData.countryByIso(code)));
            option.addProperty("value", code);
            countries.add(code, option);
        }
        country.add("options", countries);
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
