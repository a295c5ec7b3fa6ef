/*
 * Builds a single saved payment profile, either a Bank or a Card, from one JSON object. parse
 * accepts only status 200 or 206, and parseBillingProfile then picks the builder by the pay-method
 * view id given to the constructor. Both static builders read the fields with opt defaults. They
 * take the holder name from the shared BillingInfo singleton, written as last name, a space, then
 * first name. An exception while building is logged and the result is null.
 */
package com.zalvino.nobelapp.financial.parser;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.financial.pojos.Bank;
import com.zalvino.nobelapp.financial.pojos.BillingProfile;
import com.zalvino.nobelapp.financial.pojos.Card;
import com.zalvino.nobelapp.pojos.BillingInfo;
import com.zalvino.nobelapp.util.DebugLog;

import java.net.HttpURLConnection;
import java.util.Locale;

import org.json.JSONObject;

public class BillingProfileParser {

    private JSONObject json;
    /**
     * Kept as a double and compared with the int HTTP constants through widening, so 200.0 matches
     * HTTP_OK.
     */
    private double statusCode;
    /**
     * Resource id of the chosen pay-method option. Only R.id.pay_method_bank and
     * R.id.pay_method_card produce a profile; any other id leaves the result null.
     */
    private int payMethodId;

    public BillingProfileParser(JSONObject json, int payMethodId, double statusCode) {
        this.json = json;
        this.statusCode = statusCode;
        this.payMethodId = payMethodId;
    }

    private Object parseBillingProfile(boolean existsCommonName) {
        BillingProfile profile = null;
        try {
            switch (payMethodId) {
                case R.id.pay_method_bank:
                    profile = bankFromJson(json);
                    break;
                case R.id.pay_method_card:
                    profile = cardFromJson(json);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.log("parse payment info create err2: " + e.toString());
            profile = null;
        }
        return profile;
    }

    /**
     * Keys that are missing fall back to defaults: id -1, empty strings and false flags. The
     * account number is stored both as the IBAN and as the account number.
     */
    public static Bank bankFromJson(JSONObject jsonObjectPaymentInfo) {
        BillingInfo billingInfo = BillingInfo.getBillingInfo();
        String lName = billingInfo.getLastName();
        String fName = billingInfo.getFirstName();

        int id = jsonObjectPaymentInfo.optInt("id", -1);
        String accountName = jsonObjectPaymentInfo.optString("account_name", "");
        String accountNumber = jsonObjectPaymentInfo.optString("account_number", "");
        String accountType = jsonObjectPaymentInfo.optString("account_type", "");
        String routingNumber = jsonObjectPaymentInfo.optString("routing_number", "");
        boolean rejectPayment = jsonObjectPaymentInfo.optBoolean("rejectPayment", false);
        boolean isDefault = jsonObjectPaymentInfo.optBoolean("default", false);

        Bank bank = new Bank();

        bank.setId(id);
        // Formats with Locale.ENGLISH so the joined name does not depend on the device locale. A
        // null name part is printed as the text "null".
        bank.setAccountName(String.format(Locale.ENGLISH, "%s %s", lName, fName));
        bank.setIban(accountNumber);
        bank.setAccountNumber(accountNumber);
        bank.setAccountType(accountType);
        bank.setDefault(isDefault);
        bank.setRejectPayment(rejectPayment);
        bank.setRoutingNumber(routingNumber);

        return bank;
    }

    /**
     * Uses the same defaults as bankFromJson: id -1, empty strings and false flags.
     * cc_bank_card_type and cc_type go to two separate fields.
     */
    public static Card cardFromJson(JSONObject jsonObjectPaymentInfo) {
        BillingInfo billingInfo = BillingInfo.getBillingInfo();
        String lName = billingInfo.getLastName();
        String fName = billingInfo.getFirstName();

        int id = jsonObjectPaymentInfo.optInt("id", -1);
        String cardLongNumber = jsonObjectPaymentInfo.optString("cc_number", "");
        String cardExpirationDate = jsonObjectPaymentInfo.optString("cc_expiration_date", "");
        String cardType = jsonObjectPaymentInfo.optString("cc_bank_card_type", "");
        String ccType = jsonObjectPaymentInfo.optString("cc_type", "");
        boolean rejectPayment = jsonObjectPaymentInfo.optBoolean("rejectPayment", false);
        boolean isDefault = jsonObjectPaymentInfo.optBoolean("default", false);

        Card card = new Card();
        card.setId(id);
        card.setLongNumber(cardLongNumber);
        card.setDefault(isDefault);
        card.setExpirationDate(cardExpirationDate);
        card.setCardType(cardType);
        card.setCcType(ccType);
        card.setRejectPayment(rejectPayment);

        card.setName(String.format(Locale.ENGLISH, "%s %s", lName, fName));
        return card;
    }

    /**
     * Returns null for 204 and for any status other than 200 or 206.
     */
    public Object parse() {
        Object bankCard = null;
        if (HttpURLConnection.HTTP_NO_CONTENT != statusCode) {
            if (HttpURLConnection.HTTP_OK == statusCode) {
                bankCard = parseBillingProfile(false);
            } else if (HttpURLConnection.HTTP_PARTIAL == statusCode) {
                bankCard = parseBillingProfile(true);
            }
        }
        return bankCard;
    }
}
