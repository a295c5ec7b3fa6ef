/*
 * Pairs a TransactionWithLimits with a map of named validation flags and answers questions about
 * that map. Each query method looks up one key and returns false when the map itself is null,
 * while isValid instead requires every flag in the map to be true.
 */
package com.zalvino.nobelapp.financial.pojos;

import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.util.DebugLog;

import java.util.HashMap;

public class DraftValidation {

    public TransactionWithLimits transactionWithLimits;
    public HashMap<String, Boolean> valChecks;

    /**
     * Logs every key with its unboxed flag through DebugLog and does nothing for a null map.
     */
    static void printValidationChecks(HashMap<String, Boolean> validationChecks) {
        if (validationChecks != null) {
            for (String key : validationChecks.keySet()) {
                DebugLog.log("valChecks key: " + key + ", val: " + AppUtils.unboxBooleanOrFalse(validationChecks.get(key)));
            }
        }
    }

    public boolean hasLicense() {
        if (valChecks != null) {
            return AppUtils.unboxBooleanOrFalse(valChecks.get("isLicenseAvailable"));
        }
        return false;
    }

    /**
     * Inverts the isCriticalErrorCalculator flag, so it returns true when that flag reads false,
     * yet a null map still gives false.
     */
    public boolean isCalculatorError() {
        if (valChecks != null) {
            return !AppUtils.unboxBooleanOrFalse(valChecks.get("isCriticalErrorCalculator"));
        }
        return false;
    }

    public boolean isCalculatorValid() {
        if (valChecks != null) {
            return AppUtils.unboxBooleanOrFalse(valChecks.get("isCalculatorValid"));
        }
        return false;
    }

    public boolean isGeneralError() {
        if (valChecks != null) {
            return AppUtils.unboxBooleanOrFalse(valChecks.get("isCriticalErrorGeneral"));
        }
        return false;
    }

    public boolean isValid() {
        return isValid(valChecks);
    }

    /**
     * An empty, non-null map passes, because the loop finds no failing entry, while a map such as
     * {a: true, b: false} fails on b.
     */
    public static boolean isValid(HashMap<String, Boolean> validationChecks) {
        if (validationChecks != null) {
            for (String key : validationChecks.keySet()) {
                if (!AppUtils.unboxBooleanOrFalse(validationChecks.get(key))) {
                    // If one of the validation checks fail, then the transaction is not valid.
                    return false;
                }
            }

            // All validation checks pass. The transaction is valid.
            return true;
        }

        // No validation checks `HashMap`. The transaction is not valid.
        return false;
    }
}
