/*
 * Builds the JSON body of a transfer request from a TransactionStorage, and reads that body back
 * into dynamic fields. buildRequestJsonFull first takes the Gson form of the home page transfer
 * and merges it with any saved draft or transaction JSON. It then settles the fee reservation and
 * drops the excluded keys. After that it adds amounts, receiver, receiving method, dynamic fields
 * and billing profile, in that fixed order, so a later step can overwrite or remove keys set by an
 * earlier one. Dotted names such as a.b map to nested objects both when writing (putNestedValue)
 * and when reading (getNestedString); the class holds no mutable state of its own.
 */
package com.zalvino.nobelapp.financial.managers;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.database2.FinancialDatabase;
import com.zalvino.nobelapp.formatting.DynamicFieldUtils;
import com.zalvino.nobelapp.financial.pojos.Bank;
import com.zalvino.nobelapp.financial.pojos.BankBranch;
import com.zalvino.nobelapp.financial.pojos.BillingProfile;
import com.zalvino.nobelapp.financial.pojos.Country;
import com.zalvino.nobelapp.financial.pojos.Currency;
import com.zalvino.nobelapp.financial.pojos.DynamicField;
import com.zalvino.nobelapp.financial.pojos.FeeReservation;
import com.zalvino.nobelapp.financial.pojos.HomePage;
import com.zalvino.nobelapp.financial.pojos.MobileMoney;
import com.zalvino.nobelapp.financial.pojos.PickupLocation;
import com.zalvino.nobelapp.financial.pojos.PojoNameValue;
import com.zalvino.nobelapp.financial.pojos.Receiver;
import com.zalvino.nobelapp.financial.pojos.Transfer;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.util.DebugLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class that builds the transfer request JSON from a {@link TransactionStorage}.
 * <p>
 * It is also used to fill dynamic fields with the values found in that JSON.
 */
public class TransferJsonBuilder {

    /**
     * Keys stripped from the base JSON as the last step of createBaseJson, after the merge and the
     * fee reservation handling. Later fill steps run afterwards, so a dynamic field named like one
     * of these keys can still put it back.
     */
    private static final String[] EXCLUDED_KEYS = new String[]{
            "id",
            "status",
            "holdReasons",
            "onlineStatus",
            "previousStatus",
            "controlNumber",
            "transactionDate",
            "invoiceNumber",
            "failureCount",
            "payeeAmount",
            "collectionMethod",
            "isOnlyMobileMoney",
    };
    /**
     * Removed from the saved draft or transaction JSON before merging, so a stored reservation
     * never enters through the merge and only the current transfer's value is then settled by
     * applyFeeReservation.
     */
    private static final String[] FEE_RESERVATION_KEYS = {"feeReservation"};

    /**
     * Builds the request JSON without the fee reservation.
     */
    public static JSONObject buildRequestJson(final TransactionStorage transactionStorage) {
        // Type 2027 with transaction false always ends in applyFeeReservation's default branch, so
        // this variant never contains a feeReservation key; populateFieldsFromJson reads values
        // through it.
        return buildRequestJsonFull(transactionStorage, false, 2027);
    }

    /**
     * Builds the request JSON; in full mode an existing fee reservation is kept.
     */
    public static JSONObject buildRequestJsonWithMode(final TransactionStorage transactionStorage, final boolean fullCalculator) {
        // With fullCalculator true the call is type 2026 in transaction mode, which keeps a
        // still-valid reservation and drops an expired one without requesting a new one. With
        // false it behaves like buildRequestJson.
        return buildRequestJsonFull(transactionStorage, fullCalculator, fullCalculator ? 2026 : 2027);
    }

    /**
     * Builds the request JSON for the given fee reservation type.
     */
    public static JSONObject buildRequestJsonFull(final TransactionStorage transactionStorage, final boolean transaction, final int type) {
        // The base must come first: every fill step below edits this object in place rather than
        // building its own.
        JSONObject json = createBaseJson(transactionStorage, type, transaction);

        // Each step has its own try so a JSONException in one step is only logged and the
        // following steps still run on the partly filled object.
        try {

            fillAmounts(transactionStorage, json, transaction);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {

            fillToCustomer(transactionStorage, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {

            fillReceivingMethod(transactionStorage, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {

            fillDynamicFields(transactionStorage, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {

            // Runs last, so when billing data exists its methodOfPaymentType from the storage
            // replaces the transfer's value written by fillAmounts in transaction mode.
            fillBillingProfile(transactionStorage, json, transaction);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Fills in the request JSON according to the user's selected conversion method (to or from).
     */
    private static void fillAmounts(final TransactionStorage transactionStorage, final JSONObject json, final boolean transaction) throws JSONException {

        // Without a home page or transfer the method returns and the amounts stay whatever
        // createBaseJson already serialized from the transfer.
        final HomePage homePage = transactionStorage.getHomePage();
        if (homePage == null) {
            DebugLog.log("fillCalculator homePage == null 1");
            return;
        }

        final Transfer transfer = homePage.getTransfer();
        if (transfer == null) {
            DebugLog.log("fillCalculator Transfer == null 2");
            return;
        }

        // The account and country keys are written in both modes. Any exception here, such as a
        // missing account object, is logged by the catch below, which skips the remaining puts but
        // keeps those already made.
        try {

            // set original values
            json.put("fromAccount", currencyToJson(transfer.getFromAccount().getCurrency()));
            json.put("toAccount", currencyToJson(transfer.getToAccount().getCurrency()));
            // countryToJson returns null for a null country, and Android's JSONObject.put with a
            // null value removes the mapping, so the key is then absent instead of null.
            json.put("fromCountry", countryToJson(transfer.getFromCountry()));
            json.put("toCountry", countryToJson(transfer.getToCountry()));

            // Transaction mode sends both amounts together with fees, rate and the chosen input
            // direction. Calculator mode sends only the amount the user typed.
            if (transaction) {

                // set the calculated values
                json.put("toAmount", transfer.getToAmount());
                json.put("fromAmount", transfer.getFromAmount());
                json.put("fees", transfer.getFees());
                json.put("exchangeRate", transfer.getExchangeRate());
                json.put("amountInput", homePage.getWsDirection());
                json.put("methodOfPaymentType", transfer.getMethodOfPaymentType());
            } else {
                // For example, with direction "toAmount" and toAmount 100 the body keeps toAmount
                // 100 and loses the fromAmount that the Gson serialization put there. Any other
                // direction keeps only fromAmount.
                switch (homePage.getWsDirection()) {
                    case "toAmount":
                        json.put("toAmount", transfer.getToAmount());

                        // only one of the amounts must have a value
                        json.remove("fromAmount");

                        break;
                    case "fromAmount":
                    default:
                        json.put("fromAmount", transfer.getFromAmount());

                        // only one of the amounts must have a value
                        json.remove("toAmount");
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the enabled dynamic fields. Fields of app type -18 also append their value to the field they reference.
     */
    private static void fillDynamicFields(final TransactionStorage transactionStorage, final JSONObject json) throws JSONException {

        // The bundle and the list inside it are both keyed by 1000008, the list under its string
        // form.
        final Bundle bundle = transactionStorage.getBundle(1000008);
        if (bundle == null) {
            return;
        }
        final ArrayList<DynamicField> dynamicFields = bundle.getParcelableArrayList(String.valueOf(1000008));
        String referenceValue;
        // Holds, per referenced field name, the value built so far by appending; the second loop
        // prefers it over the field's own value.
        final Map<String, String> combinedValues = new HashMap<>();
        if (dynamicFields != null) {
            for (DynamicField dynamicField : dynamicFields) {
                final String referenceName = dynamicField.getTemplateFileField();
                final String thisDynamicFieldsValue = dynamicField.getValue();
                // Example: a field "street" holds "Main" and two -18 fields referencing "street"
                // hold "5" and "B"; after this loop combinedValues maps street to "Main,5,B". If
                // street were empty the result would be "5,B".
                if (dynamicField.getAppType() == -18 && !TextUtils.isEmpty(referenceName)) {
                    for (DynamicField referenceDynamicField : dynamicFields) {
                        referenceValue = combinedValues.containsKey(referenceDynamicField.getName()) ? combinedValues.get(referenceDynamicField.getName()) : referenceDynamicField.getValue();
                        if (TextUtils.equals(referenceName, referenceDynamicField.getName())) {

                            // Avoid , if empty
                            if (TextUtils.isEmpty(referenceValue)) {

                                combinedValues.put(referenceDynamicField.getName(), thisDynamicFieldsValue);
                            } else {

                                combinedValues.put(referenceDynamicField.getName(), referenceValue + "," + thisDynamicFieldsValue);
                            }
                        }
                    }
                }
            }
            // The second pass sends each field under its own name, using the combined value when
            // one was built. Fields sharing a name all receive the same combined value.
            for (DynamicField dynamicField : dynamicFields) {

                try {
                    final String fieldValue = combinedValues.containsKey(dynamicField.getName()) ? combinedValues.get(dynamicField.getName()) : dynamicField.getValue();
                    Object value = fieldValue;

                    // only send what should be
                    if (!dynamicField.isEnabled() ||
                            AppUtils.isBlank(dynamicField.getName()) ||
                            AppUtils.isBlank(fieldValue) ||
                            (dynamicField.getAppType() < 0)) {

                        // Negative app types, including the -18 fields whose values were folded
                        // into their reference above, are never sent themselves. Blank values are
                        // skipped so empty inputs do not appear as keys.
                        continue;
                    }

                    // make sure that if the API requires a boolean, it is a boolean not a string
                    if (dynamicField.getAppType() == 10 || dynamicField.getAppType() == 23
                            && (fieldValue.equalsIgnoreCase(Boolean.TRUE.toString()) || fieldValue.equalsIgnoreCase(Boolean.FALSE.toString()))) {

                        value = Boolean.valueOf(fieldValue);
                    }
                    // A name like toCustomer.phone lands inside the nested toCustomer object. If a
                    // parent key exists but is not an object, the exception is caught just below
                    // and only this field is skipped.
                    putNestedValue(json, dynamicField.getName(), value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fills the given dynamic fields with the values found in the request JSON.
     */
    public static void populateFieldsFromJson(List<DynamicField> dynamicFields, final TransactionStorage transactionStorage) {
        // Uses the variant without fee reservation; values come from the same merged and filled
        // JSON that a request would send.
        final JSONObject json = buildRequestJson(transactionStorage);

        for (DynamicField dynamicField : dynamicFields) {
            String name = dynamicField.getName();
            if (!TextUtils.isEmpty(name)) {
                // Missing keys read as an empty string, so a field with no match is cleared rather
                // than left unchanged.
                String value = getNestedString(json, name);
                dynamicField.setValue(value);

                List<PojoNameValue> dynamicFieldOptions = dynamicField.getOptions();
                // The option whose value equals the read value becomes selected; the first match
                // wins, and with no match the previous selection stays.
                if (dynamicFieldOptions != null && !TextUtils.isEmpty(value)) {
                    for (PojoNameValue opt : dynamicFieldOptions) {
                        if (TextUtils.equals(opt.getValue(), value)) {
                            dynamicField.setSelectedOption(opt);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Splits on literal dots and recurses one level per segment. For example, "a.b.c" with value 5
     * turns {} into {"a":{"b":{"c":5}}}, reusing "a" and "b" when they already exist as objects.
     */
    private static void putNestedValue(JSONObject json, String name, Object value) throws JSONException {
        String[] nameSplit = TextUtils.split(name, "\\.");
        String label = nameSplit[0];
        int splitSize = nameSplit.length;
        if (splitSize > 1) {
            JSONObject inner;
            // getJSONObject throws a JSONException when the existing value is not an object; the
            // exception propagates to the caller.
            if (json.has(label)) {
                inner = json.getJSONObject(label);
            } else {
                inner = new JSONObject();
                json.put(label, inner);
            }
            // get names for nested jsons
            String innerName = name.substring(name.indexOf(".") + 1);
            // The remainder after the first dot is passed on, so "a.b.c" becomes "b.c" at the next
            // level.
            putNestedValue(inner, innerName, value);
        } else {
            json.put(label, value);
        }
    }

    /**
     * Specific handler for {@link BillingProfile} related data
     */
    private static void fillBillingProfile(final TransactionStorage transactionStorage, final JSONObject json, final boolean forTransaction) throws JSONException {

        // without billing profile data remove any that is set
        if (null == transactionStorage || transactionStorage.getBundle(1000006) == null || transactionStorage.getBundle(1000006).isEmpty()) {

            // A missing storage or an empty 1000006 bundle clears these keys, which may have come
            // from a saved draft through the base JSON.
            json.remove("billingProfile");
            json.remove("billingProfileId");
            json.remove("cvv");
        } else {

            JSONObject jsonObject = new JSONObject();
            // With a bundle but no profile object, only billingProfileId and methodOfPaymentType
            // below are written.
            BillingProfile billingProfile = transactionStorage.getBillingProfile();

            if (null != billingProfile) {

                jsonObject.put("id", billingProfile.getId());

                if (billingProfile.isBank()) {

                    // bank data
                    jsonObject.put("account_name", billingProfile.getAccountName());
                    jsonObject.put("account_type", billingProfile.getAccountType());
                    jsonObject.put("account_number", billingProfile.getAccountNumber());
                    jsonObject.put("routing_number", billingProfile.getRoutingNumber());
                } else {

                    // card data
                    jsonObject.put("cc_number", billingProfile.getLongNumber());
                    jsonObject.put("cc_expiration_date", billingProfile.getExpirationDate());
                    jsonObject.put("cc_bank_card_type", billingProfile.getCardType());
                    jsonObject.put("cc_type", billingProfile.getCcType());

                    // CVV is only added to the parent when it is set and forTransaction is false
                    if (!forTransaction && !TextUtils.isEmpty(billingProfile.getCvv())) {

                        json.put("cvv", billingProfile.getCvv());
                    }
                }

                // The profile is written under billingProfile through AppUtils.putOrMergeJson;
                // since the base JSON may already hold that key from a draft, this step does not
                // start from an empty key.
                AppUtils.putOrMergeJson("billingProfile", json, jsonObject);
            }

            // Zero or negative ids are treated as unset and not sent; a billingProfileId already
            // in the JSON is then left as it was.
            if (transactionStorage.getBillingProfileId() > 0) {

                json.put("billingProfileId", transactionStorage.getBillingProfileId());
            }

            // Written whenever billing data exists, even without a profile object.
            json.put("methodOfPaymentType", transactionStorage.getMethodOfPaymentType());
        }
    }

    /**
     * Specific handler for {@link Receiver} related data
     */
    private static void fillToCustomer(final TransactionStorage transactionStorage, final JSONObject json) throws JSONException {

        // remove it by default
        json.remove("toCustomer");

        // add receiver info, if any exist
        Receiver receiver = transactionStorage.getSelectedReceiver();
        if (receiver == null) {
            return;
        }
        // The receiver is serialized with Gson, so every field of Receiver that Gson includes
        // becomes a key.
        Gson gson = new Gson();
        final JSONObject receiverJson = new JSONObject(gson.toJson(receiver));

        // Drops createdDate only when it reads as 0, the default of an unset numeric field.
        removeEmptyKeys(receiverJson, "createdDate");
        AppUtils.putOrMergeJson("toCustomer", json, receiverJson);
    }

    /**
     * Specific handler for receiving method & related data: {@link PickupLocation}, {@link Bank}, {@link BankBranch}
     */
    private static void fillReceivingMethod(final TransactionStorage transactionStorage, final JSONObject json) throws JSONException {

        // Add bank, with it's branch, mobile money or pickup location, if any exists
        Bundle bundle = transactionStorage.getBundle(1000004);

        if (bundle == null || bundle.isEmpty()) {
            // An empty receiving method bundle means nothing was chosen yet, so all receiving keys
            // inherited from the base JSON are removed.
            DebugLog.log("fillReceivingMethod null, ok if request is made < ReceivingMethod screen");
            json.remove("paymentMethod");
            json.remove("toCashDispenser");
            json.remove("toBank");
            json.remove("toBankBranch");
            json.remove("attributes");
            json.remove("toAccountNumber");
            json.remove("toIbanAccountNumber");
            json.remove("toMobilePhoneNumber");
            json.remove("toMobileOperator");

            return;
        }

        final int receivingMethodTab = transactionStorage.getReceivingMethodTab();
        // The tab id selects both the payment method string and the branch below; an empty string
        // leaves any existing paymentMethod untouched.
        final String paymentMethod = DynamicFieldUtils.getPaymentMethodForId(receivingMethodTab);
        if (!TextUtils.isEmpty(paymentMethod)) {

            // always add the payment method, for all tabs
            json.put("paymentMethod", paymentMethod);
        }

        // Each branch writes its own destination object and removes the keys of the other methods,
        // so only one receiving method is sent.
        if (receivingMethodTab == R.id.receiving_method_cash) {
            // add Pickup location
            PickupLocation pickupLocation = transactionStorage.getSelectedPickupLocation();
            JSONObject pickupLocationJson = new JSONObject();
            if (pickupLocation != null) {
                pickupLocationJson.put("id", pickupLocation.getId());
                pickupLocationJson.put("name", pickupLocation.getName());
                pickupLocationJson.put("active", pickupLocation.isActive());
                pickupLocationJson.put("entityType", pickupLocation.getEntityType());
            }
            // An empty object is still written when no pickup location is selected.
            AppUtils.putOrMergeJson("toCashDispenser", json, pickupLocationJson);

            // remove unwanted values
            json.remove("toBank");
            json.remove("attributes");
            json.remove("toAccountNumber");
            json.remove("toIbanAccountNumber");
            json.remove("toMobilePhoneNumber");
            json.remove("toMobileOperator");
        } else if (receivingMethodTab == R.id.receiving_method_bank) {
            // Add bank
            JSONObject bankJson = new JSONObject();
            Bank bank = transactionStorage.getSelectedBank();
            if (bank != null) {
                bankJson.put("id", bank.getId());
                bankJson.put("name", bank.getName());
                bankJson.put("active", bank.isActive());
                bankJson.put("type", bank.getAccountType());
                bankJson.put("accountNumberLength", bank.getAccountNumberLength());
                bankJson.put("iban", bank.getIban());
                if (bank.getAccountTypes() != null) {
                    bankJson.put("accountTypes", new JSONArray(Arrays.asList(bank.getAccountTypes())));
                }
            }

            // add bank branch if any is set
            BankBranch bankBranch = transactionStorage.getSelectedBankBranch();
            // Without a selected branch, a toBankBranch already present from the base JSON is left
            // as it is.
            if (bankBranch != null) {
                Gson gson = new Gson();
                final JSONObject bankBranchJson = new JSONObject(gson.toJson(bankBranch));
                json.put("toBankBranch", bankBranchJson);
            }

            json.put("toBank", bankJson);

            // remove unwanted values
            json.remove("toCashDispenser");
            json.remove("toMobilePhoneNumber");
            json.remove("toMobileOperator");

            // The bank tab's dynamic fields are stored under the string form of the tab id in the
            // same 1000004 bundle.
            final ArrayList<DynamicField> dynamicFields = bundle.getParcelableArrayList(String.valueOf(R.id.receiving_method_bank));
            if (dynamicFields != null && !dynamicFields.isEmpty()) {

                // map the bank dynamic fields to their request keys, skipping blank values
                for (DynamicField dynamicField : dynamicFields) {
                    String dynamicFieldValue = dynamicField.getValue();
                    if (AppUtils.isBlank(dynamicFieldValue)) {
                        continue;
                    }
                    // Only these three names are mapped to request keys; other bank field names
                    // are ignored here.
                    switch (dynamicField.getName()) {
                        case "accountNumber":
                            json.put("toAccountNumber", dynamicFieldValue);
                            break;
                        case "iban":
                            json.put("toIbanAccountNumber", dynamicFieldValue);
                            break;
                        case "accountType":
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put(dynamicField.getName(), dynamicFieldValue);

                            // attributes is rebuilt on each accountType field, so only the last
                            // such field's value is kept.
                            json.put("attributes", jsonObject);
                            break;
                    }
                }
            }
        } else if (receivingMethodTab == R.id.receiving_method_mobile) {
            // Add mobile money
            MobileMoney mobileMoney = transactionStorage.getSelectedMobileMoney();
            JSONObject mobileMoneyJson = new JSONObject();
            if (mobileMoney != null) {
                mobileMoneyJson.put("id", mobileMoney.getId());
                mobileMoneyJson.put("name", mobileMoney.getName());
                // The phone number is written only when an operator is selected, while
                // toMobileOperator is always written, empty if none.
                json.put("toMobilePhoneNumber", mobileMoney.getPhoneNumber());
            }
            // Unlike the bank branch, this branch does not remove an inherited toBankBranch key.
            json.put("toMobileOperator", mobileMoneyJson);

            // remove unwanted values
            json.remove("toCashDispenser");
            json.remove("toBank");
            json.remove("attributes");
            json.remove("toAccountNumber");
            json.remove("toIbanAccountNumber");
        }
    }

    /**
     * Returns null for a null country or a failed conversion; the caller's put then drops the key.
     */
    private static JSONObject countryToJson(final Country country) {
        if (country == null) {
            return null;
        }
        try {
            Gson gson = new Gson();
            return new JSONObject(gson.toJson(country));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Wraps the currency one level deeper, producing {"currency":{...}} under the account key.
     */
    private static JSONObject currencyToJson(final Currency currency) {
        try {
            Gson gson = new Gson();
            JSONObject json = new JSONObject();
            json.put("currency", new JSONObject(gson.toJson(currency)));
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static JSONObject createBaseJson(TransactionStorage transactionStorage, int type, boolean transaction) {
        // The transfer is serialized as the base, so its field names become the request keys
        // unless the saved JSON or later steps change them.
        Transfer transfer = transactionStorage.getHomePage().getTransfer();
        JSONObject originalJson = null;

        // if the data is set from a saved object, load it
        if (transactionStorage.getDraftId() > 0) {
            // A draft id takes precedence: only when no draft is set is the stored transaction
            // looked up by the transfer id.
            originalJson = FinancialDatabase.getInstance().getDraftJson(transactionStorage.getDraftId());
        } else if (transfer.getId() > 0) {
            originalJson = FinancialDatabase.getInstance().getTransactionJson(transfer.getId());
        }
        // Setting the draft id on the transfer before serializing puts it into the JSON;
        // removeEmptyKeys below drops it again when it is 0.
        if (transactionStorage.getDraftId() > 0) {
            transfer.setDraftId(transactionStorage.getDraftId());
        }
        String transferJsonString = new Gson().toJson(transfer);
        JSONObject json = null;
        try {
            json = new JSONObject(transferJsonString);

            // merge the saved object with the current transfer
            if (originalJson != null) {

                // fee reservation must be explicitly handled
                removeKeys(originalJson, FEE_RESERVATION_KEYS);

                // merge originals
                AppUtils.mergeJsonObjects(originalJson, json);

                // originals now is the merge
                json = originalJson;
            }

            // These keys are dropped only when they read as 0, which keeps a real id or date while
            // removing unset numeric defaults.
            removeEmptyKeys(json, "id", "latestTry", "transactionDate", "lastModified", "draftId", "billingProfileId");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // fill fee reservation data if needed
        applyFeeReservation(json, type, transaction);

        // Exclusion runs after the fee reservation step; the feeReservation key itself is not in
        // this list.
        removeKeys(json, EXCLUDED_KEYS);
        return json;
    }

    private static String getNestedString(final JSONObject json, final String name) {

        // An empty name returns "" before splitting, because splitting an empty string yields no
        // first segment.
        if (TextUtils.isEmpty(name)) {

            return "";
        }

        // Mirrors putNestedValue. For example, "toBank.name" reads the name from inside the toBank
        // object, and a missing parent returns "".
        String[] nameSplit = TextUtils.split(name, "\\.");
        String label = nameSplit[0];
        int splitSize = nameSplit.length;

        if (splitSize > 1) {

            if (json.has(label)) {

                if (json.optJSONObject(label) != null) {

                    // get names for nested jsons
                    String innerName = name.substring(name.indexOf(".") + 1);

                    return getNestedString(json.optJSONObject(label), innerName);
                } else {

                    // json exists, but not a json so get the string
                    return json.optString(label);
                }
            } else {

                return "";
            }
        } else {

            return json.optString(label);
        }
    }

    /**
     * Package-private and read-only on the JSON. A missing or non-object feeReservation counts as
     * not expired, so nothing is removed for it.
     */
    static boolean isFeeReservationExpired(final JSONObject json) {
        final Gson gson = new Gson();
        final JSONObject feeReservationJson = json.optJSONObject("feeReservation");
        if (feeReservationJson == null) {
            DebugLog.log("getValidUntil feeReservationJson null");
            return false;
        }

        // Expiry is decided by FeeReservation.isExpired on the Gson-parsed copy, not by reading
        // fields here.
        final FeeReservation feeReservationObj = gson.fromJson(feeReservationJson.toString(), FeeReservation.class);
        if (feeReservationObj == null) {
            DebugLog.log("getValidUntil feeReservationObj null");
            return false;
        }

        return (feeReservationObj.isExpired());
    }

    /**
     * Type 2025 requests a new fee reservation, 2026 keeps the existing one, any other type removes it.
     */
    private static void applyFeeReservation(final JSONObject json, int type, boolean transaction) {

        try {

            // An expired reservation is removed first, whatever the type.
            if (isFeeReservationExpired(json)) {

                // blow up existing
                json.remove("feeReservation");

                // request a new reservation instead of keeping the expired one
                if (type == 2026 && !transaction) {

                    // Example: type 2026, not a transaction, expired reservation: it is removed
                    // and the type becomes 2025, so an empty object is sent to ask for a new
                    // reservation. In transaction mode the type stays 2026 and the key stays
                    // removed.
                    type = 2025;
                }
            }

            switch (type) {

                case 2025:

                    // An empty object replaces any existing reservation, valid or not.
                    json.put("feeReservation", new JSONObject());

                    break;
                case 2026:

                    // keep the existing one
                    break;
                default:

                    // remove it, from cached stuff or any other place
                    json.remove("feeReservation");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * optInt returns -1 for missing or non-numeric values, so only keys whose value reads as 0 are
     * removed. For example, {"id":0} loses id while {"id":7} keeps it.
     */
    private static void removeEmptyKeys(final JSONObject json, final String... keys) {
        int val;
        for (String s : keys) {

            val = json.optInt(s, -1);

            if (val == 0) {

                json.remove(s);
            }
        }
    }

    /**
     * Removing a key that is absent does nothing, so keys may be listed whether or not they are
     * present.
     */
    private static void removeKeys(final JSONObject json, final String[] keys) {
        for (String s : keys) {

            json.remove(s);
        }
    }
}
