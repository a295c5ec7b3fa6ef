/*
 * Combines a server validation response with the draft that was sent into one DraftValidation.
 * buildValidation reads "validationChecks" into a map of names to flags. It then merges draft
 * fields into the response's "transaction" and deserializes the merged response as
 * TransactionWithLimits. Next it derives two critical-error flags and hands the flag map to the
 * transfer. parse runs this only for 200 or 206; every other status, 204 included, gives null.
 */
package com.zalvino.nobelapp.financial.parser;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvino.nobelapp.financial.pojos.DraftValidation;
import com.zalvino.nobelapp.financial.pojos.TransactionWithLimits;
import com.zalvino.nobelapp.financial.pojos.Transfer;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.util.DebugLog;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DraftValidationParser {

    private JSONObject json;
    /**
     * The draft request body. It is the source of billingProfile, billingProfileId, draftId and
     * draftStep.
     */
    private JSONObject draftJson;
    private double statusCode;

    public DraftValidationParser(JSONObject json, JSONObject draftJson, double statusCode) {
        this.json = json;
        this.draftJson = draftJson;
        this.statusCode = statusCode;
    }

    /**
     * Returns without changes when either the flag map or the transaction is missing. The
     * calculator error is set when isFeeFound disagrees with whether limits exist. For example,
     * isFeeFound true with no limits gives true, and isFeeFound false or absent with limits gives
     * true. True with limits, or false without limits, gives false.
     */
    private void checkCriticalErrors(DraftValidation draftValidationCheck) {
        boolean isCriticalErrorCalculator;
        boolean isCriticalErrorTransferSummary;
        HashMap<String, Boolean> validationChecks = draftValidationCheck.valChecks;
        TransactionWithLimits transactionWithLimits = draftValidationCheck.transactionWithLimits;
        if (validationChecks == null || transactionWithLimits == null) {
            DebugLog.log("checkIfCriticalError null");
            return;
        }
        isCriticalErrorCalculator = (AppUtils.unboxBooleanOrFalse(validationChecks.get("isFeeFound"))
                && transactionWithLimits.getLimits() == null)
                || (!AppUtils.unboxBooleanOrFalse(validationChecks.get("isFeeFound"))
                && transactionWithLimits.getLimits() != null);

        validationChecks.put("isCriticalErrorCalculator", isCriticalErrorCalculator);

        // A blank or missing draftStep always counts as a transfer-summary error. Otherwise it is
        // an error only at the "payment-method" step while the calculator error also holds.
        String draftStep = draftJson.optString("draftStep");
        if (!AppUtils.isBlank(draftStep)) {
            isCriticalErrorTransferSummary = "payment-method".equalsIgnoreCase(draftStep)
                    && isCriticalErrorCalculator;
        } else {
            isCriticalErrorTransferSummary = true;
        }
        validationChecks.put("isCriticalErrorTransferSummary", isCriticalErrorTransferSummary);
    }

    private DraftValidation buildValidation(boolean existsCommonName) {
        DraftValidation validation = new DraftValidation();
        try {
            Type type = new TypeToken<HashMap<String, Boolean>>() { }.getType();
            Gson gson = new Gson();

            JSONObject validationChecks = json.optJSONObject("validationChecks");
            if (validationChecks != null) {
                String str = validationChecks.toString();
                validation.valChecks = gson.fromJson(str, type);
            }
            // The merge edits this same JSON object, and the field is then pointed at the result.
            JSONObject jsonObject = updateFromJson(json, draftJson, validation);
            json = jsonObject;

            String str = jsonObject.toString();
            validation.transactionWithLimits = gson.fromJson(str, TransactionWithLimits.class);

            // Must run after deserialization because it reads the limits from
            // transactionWithLimits. It must also run before the handoff below so the transfer
            // gets the two added flags.
            checkCriticalErrors(validation);

            Transfer transfer = validation.transactionWithLimits.getTransfer();
            if (transfer != null) {
                transfer.setValidationScreen(validation.valChecks);
            }

        } catch (Exception e) {
            // Exceptions are only printed, and the partly filled validation is still returned.
            e.printStackTrace();
        }
        return validation;
    }

    /**
     * Edits the response's transaction object in place. Without a "transaction" object it sets
     * isCriticalErrorGeneral and returns the input unchanged, which requires valChecks to be
     * present.
     */
    private JSONObject updateFromJson(JSONObject json, JSONObject draftJson, DraftValidation draftValidationCheck) throws JSONException {
        JSONObject updatedTransaction = json.optJSONObject("transaction");
        if (updatedTransaction == null) {
            DebugLog.log("updateFromJson updatedTransaction null");
            draftValidationCheck.valChecks.put("isCriticalErrorGeneral", true);
            return json;
        }
        // copy billing profile from draft to updated
        if (!updatedTransaction.has("billingProfile")
                && draftJson.has("billingProfile")
                && updatedTransaction.has("billingProfileId")
                && draftJson.has("billingProfileId")
                && draftJson.optLong("billingProfileId") == updatedTransaction.optLong("billingProfileId")) {
            updatedTransaction.put("billingProfile", draftJson.optJSONObject("billingProfile"));
        }
        // copy draftId from draft to updated
        if (draftJson.has("draftId")) {
            // When the draft has draftId or draftStep, its value replaces any value of the same
            // name in the response transaction.
            updatedTransaction.put("draftId", draftJson.optLong("draftId"));
        }
        if (draftJson.has("draftStep")) {
            updatedTransaction.put("draftStep", draftJson.optString("draftStep"));
        }
        json.put("transaction", updatedTransaction);

        return json;
    }

    public DraftValidation parse() {
        DraftValidation draftValidationCheck = null;
        if (HttpURLConnection.HTTP_OK == statusCode) {
            draftValidationCheck = buildValidation(false);
        } else if (HttpURLConnection.HTTP_PARTIAL == statusCode) {
            draftValidationCheck = buildValidation(true);
        }
        return draftValidationCheck;
    }
}
