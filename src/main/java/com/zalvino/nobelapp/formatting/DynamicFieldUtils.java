/*
 * Case-insensitive lookups over lists of bank branches and dynamic form fields, plus two mappings:
 * from a field data-type code to an Android keyboard input type, and from a receiving-method view
 * id to the receipt method string. Every search stops at the first match, so when names or ids
 * repeat, the earliest entry wins. A null list, a missing match or an out-of-range index gives
 * null, or -1 from indexOfField.
 */
package com.zalvino.nobelapp.formatting;

import android.text.InputType;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.financial.pojos.BankBranch;
import com.zalvino.nobelapp.financial.pojos.DynamicField;
import com.zalvino.nobelapp.util.AppUtils;

import java.util.ArrayList;

/**
 * Dynamic field utility class.
 */
public class DynamicFieldUtils {

    public static BankBranch findBranchById(ArrayList<BankBranch> branches, String branchId) {
        BankBranch result = null;
        // A blank id returns null before the loop, so a branch with an empty id can never match.
        if(branches != null && !branches.isEmpty() && !AppUtils.isBlank(branchId)) {
            for (BankBranch b : branches) {
                // The call is made on branchId, which is known to be non-null here, so a branch
                // whose getId() is null simply fails to match.
                if(branchId.equalsIgnoreCase(b.getId())) {
                    result = b;
                    break;
                }
            }
        }

        return result;
    }

    public static DynamicField findFieldByName(String fieldName,
                                               ArrayList<DynamicField> fields) {
        DynamicField result = null;
        // Only null is rejected here, not blank, so an empty fieldName will match a field whose
        // name is also empty.
        if(fields != null && fieldName != null) {
            for (DynamicField f : fields) {
                if(fieldName.equalsIgnoreCase(f.getName())) {
                    result = f;
                    break;
                }
            }
        }

        return result;
    }

    public static DynamicField getFieldAt(int index, ArrayList<DynamicField> fields) {
        DynamicField result = null;
        // The bounds check turns any out-of-range index, negative ones included, into null rather
        // than an exception.
        if(fields != null && index >= 0 && index < fields.size()) {
            result = fields.get(index);
        }

        return result;
    }

    public static int indexOfField(String fieldName, ArrayList<DynamicField> fields) {
        // -1 means no match, and is also returned for a null list or a blank name.
        int result = -1;
        if (fields != null && !AppUtils.isBlank(fieldName)) {
            for (int i = 0; i < fields.size(); i++) {
                DynamicField f = fields.get(i);
                if (fieldName.equalsIgnoreCase(f.getName())) {
                    result = i;
                    break;
                }
            }
        }

        return result;
    }

    public static String getFieldValue(ArrayList<DynamicField> fields, String name) {
        String result = null;
        if (fields != null && !AppUtils.isBlank(name)) {
            for (DynamicField f : fields) {
                if (name.equalsIgnoreCase(f.getName())) {
                    // Returns the first matching field's value even when that value is null, so
                    // null can mean either no such field or a field without a value.
                    result = f.getValue();
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Maps a dynamic field data type to an Android input type.
     */
    public static int toInputType(int nobelDataType) {
        // Default for any code not listed below: plain text with sentence capitalisation.
        int result = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
        switch (nobelDataType) {
            case -15:
                result = InputType.TYPE_CLASS_DATETIME;
                break;
            case -11:
            case 1:
                result = InputType.TYPE_CLASS_NUMBER;
                break;
            case 2:
                // Signed and decimal flags let the keyboard accept a minus sign and a decimal
                // point.
                result = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL;
                break;
            case 3:
            case 8:
                result = InputType.TYPE_CLASS_PHONE;
                break;
            case 4:
                result = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                break;
            case 6:
                // The first of these two masks the typed text and the second keeps it visible.
                result = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                break;
            case 7:
                result = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Returns the receipt method strings that formatDeliveryDate compares against, or null for any
     * other view id.
     */
    public static String getPaymentMethodForId(int id) {
        String result = null;
        switch (id) {
            case R.id.receiving_method_bank:
                result = "BANK_TRANSFER";
                break;
            case R.id.receiving_method_mobile:
                result = "MOBILE_MONEY";
                break;
            case R.id.receiving_method_cash:
                result = "CASH";
                break;
            default:
                break;
        }

        return result;
    }
}
