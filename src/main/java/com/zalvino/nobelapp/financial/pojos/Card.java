/*
 * Represents a saved credit card on top of BillingProfile, adding a holder name, an app type that
 * marks a card row or the add-card placeholder, and a payment-supported flag. Static helpers
 * classify the brand from a type name or number prefix, check a number's length and Luhn sum,
 * build a card from the card form's fields, and mark the default card in a list. isCardValid
 * chains the number, expiry and CVV checks. Parcelling writes the parent's fields first, then this
 * class's.
 */
package com.zalvino.nobelapp.financial.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.flow.base.AppTypeProvider;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.util.PhoneNumbers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * A credit card billing profile. Brands: 100 = American Express (four digit CVV), see the BRAND_ constants;
 * -1 = unknown. App types: -7 = a saved card row, -8 = the "add card" placeholder.
 */
public class Card extends BillingProfile implements Parcelable, AppTypeProvider {

    public static final int BRAND_UNKNOWN = -1;
    public static final int BRAND_AMEX = 100;
    public static final int BRAND_VISA = 101;
    public static final int BRAND_MASTERCARD = 102;
    public static final int BRAND_DISCOVER = 103;
    public static final int BRAND_DINERS = 104;
    public static final int BRAND_JCB = 105;
    public static final int BRAND_MAESTRO = 106;

    private String name;
    /**
     * -7 marks a saved card row; only getAddCardType switches it to -8, and the value travels
     * through the parcel.
     */
    private int appType = -7;
    /**
     * Stays false until determineIfPaymentIsSupported runs; it is parcelled as 1 or 0.
     */
    private boolean isPaymentSupported;

    public Card() {
        super();
    }

    /**
     * Reads the parent's fields first, then name, app type and flag, in writeToParcel's order;
     * only 1 reads back as true.
     */
    protected Card(Parcel in) {
        super(in);
        name = in.readString();
        appType = in.readInt();
        isPaymentSupported = in.readInt() == 1;
    }

    // Parcelable implementation

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeInt(appType);
        dest.writeInt(isPaymentSupported ? 1 : 0);
    }

    @SuppressWarnings("UnusedDeclaration")
    public static final Creator<Card> CREATOR = new Creator<Card>() {
        @Override
        public Card createFromParcel(Parcel in) {
            return new Card(in);
        }

        @Override
        public Card[] newArray(int size) {
            return new Card[size];
        }
    };

    /**
     * The brand of a card, from its type name when known, else from the number's prefix.
     */
    public static int getBrand(String cardNumber, String ccType) {
        // A recognised type name wins over the number; an unrecognised one falls through to the
        // prefix checks.
        if (!AppUtils.isBlank(ccType)) {
            // Uppercases and keeps only letters, so "American Express" becomes "AMERICANEXPRESS"
            // and "Master-Card" becomes "MASTERCARD"; "MC" must match exactly.
            String type = ccType.toUpperCase(Locale.ENGLISH).replaceAll("[^A-Z]", "");
            if (type.startsWith("AMEX") || type.startsWith("AMERICANEXPRESS")) {
                return BRAND_AMEX;
            } else if (type.startsWith("VISA")) {
                return BRAND_VISA;
            } else if (type.startsWith("MASTER") || type.equals("MC")) {
                return BRAND_MASTERCARD;
            } else if (type.startsWith("DISCOVER")) {
                return BRAND_DISCOVER;
            } else if (type.startsWith("DINERS")) {
                return BRAND_DINERS;
            } else if (type.startsWith("JCB")) {
                return BRAND_JCB;
            } else if (type.startsWith("MAESTRO")) {
                return BRAND_MAESTRO;
            }
        }
        String number = PhoneNumbers.digitsOnly(cardNumber);
        if (AppUtils.isBlank(number)) {
            return BRAND_UNKNOWN;
        }
        // The first matching prefix wins: "6011" is Discover before the Maestro rule for a leading
        // 6 is reached, and "51" to "55" are Mastercard before "50" and "56" to "59" fall to
        // Maestro.
        if (number.startsWith("34") || number.startsWith("37")) {
            return BRAND_AMEX;
        } else if (number.startsWith("4")) {
            return BRAND_VISA;
        } else if (number.matches("^(5[1-5]|2[2-7]).*")) {
            return BRAND_MASTERCARD;
        } else if (number.matches("^(6011|65|64[4-9]).*")) {
            return BRAND_DISCOVER;
        } else if (number.matches("^(36|38|30[0-5]).*")) {
            return BRAND_DINERS;
        } else if (number.startsWith("35")) {
            return BRAND_JCB;
        } else if (number.matches("^(50|5[6-9]|6).*")) {
            return BRAND_MAESTRO;
        }
        return BRAND_UNKNOWN;
    }

    public static boolean isWholePositiveNumber(String value) {
        return !AppUtils.isBlank(value) && value.matches("\\d+");
    }

    /**
     * Checks the length and the Luhn checksum of a card number (spaces and dashes are ignored).
     */
    public static boolean validateNumber(String cardNumber) {
        if (AppUtils.isBlank(cardNumber)) {
            return false;
        }
        // Spaces and dashes are removed before the 12 to 19 digit length check, so "4111-1111 1111
        // 1111" is checked as 16 digits.
        String number = cardNumber.replaceAll("[\\s-]", "");
        if (!isWholePositiveNumber(number) || number.length() < 12 || number.length() > 19) {
            return false;
        }
        int sum = 0;
        boolean doubled = false;
        // This is a Luhn sum from the right, doubling every second digit and subtracting 9 from
        // doubles above 9 (7 gives 14, then 5). For 4111111111111111 the sum is 8 plus 14 plus 8,
        // which is 30, so the number passes.
        for (int i = number.length() - 1; i >= 0; i--) {
            int digit = number.charAt(i) - '0';
            if (doubled) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }

    /**
     * Returns a placeholder with app type -8 and every other field at its default.
     */
    public static Card getAddCardType() {
        Card card = new Card();
        card.appType = -8;
        return card;
    }

    /**
     * True if a card with the same id is in the list; that card then becomes the default one.
     */
    public static boolean isInList(ArrayList<Card> cardsList, Card card) {
        if (cardsList == null || card == null) {
            return false;
        }
        boolean inList = false;
        for (Card cardOnList : cardsList) {
            if (cardOnList.getId() == card.getId()) {
                inList = true;
                break;
            }
        }
        // Only when the id was found does every card with that id become default and every other
        // card lose the flag.
        if (inList) {
            for (Card cardOnList : cardsList) {
                cardOnList.setDefault(cardOnList.getId() == card.getId());
            }
        }
        return inList;
    }

    /**
     * Builds a card from the fields of the card form (by their app types: 0 holder name, 20 card type,
     * -15 number, -13 expiry month, -12 expiry year, -11 CVV).
     */
    public static Card createFromDfList(ArrayList<DynamicField> fields, int profileId) {
        // A null field list gives null, not an empty card.
        if (fields == null) {
            return null;
        }
        Card card = new Card();
        card.setId(profileId);
        String month = null;
        String year = null;
        for (DynamicField field : fields) {
            String value = field.getValue();
            switch (field.getAppType()) {
                case 0:
                    // A field named "person_name" always overwrites the name; any other app type 0
                    // field only fills a name that is still null, so the first such field wins.
                    if ("person_name".equals(field.getName()) || card.name == null) {
                        card.setName(value);
                    }
                    break;
                case 20:
                    card.setCardType(value);
                    break;
                case -15:
                    card.setLongNumber(PhoneNumbers.digitsOnly(value));
                    break;
                case -13:
                    month = value;
                    break;
                case -12:
                    year = value;
                    break;
                case -11:
                    // A null CVV becomes "", which isCardValid still validates, since it only
                    // skips a null CVV.
                    card.setCvv(value != null ? value : "");
                    break;
            }
        }
        // The date is built as soon as either part is non-blank, so a month "7" with no year gives
        // "7/", which parseExpiration cannot split into two parts and reads as month 0, year 0.
        if (!AppUtils.isBlank(month) || !AppUtils.isBlank(year)) {
            card.setExpirationDate(AppUtils.nullToEmpty(month).trim() + "/" + AppUtils.nullToEmpty(year).trim());
        }
        return card;
    }

    @Override
    public int getAppType() {
        return appType;
    }

    /**
     * The brand logo of this card, or -1 when the brand is unknown.
     */
    public int getCardPic() {
        // Only the AMEX, VISA, MASTERCARD and DISCOVER constants have a logo; any other brand
        // value, including Diners, JCB and Maestro, gives -1.
        switch (getBrand()) {
            case BRAND_AMEX:
                return R.drawable.ic_card_amex;
            case BRAND_VISA:
                return R.drawable.ic_card_visa;
            case BRAND_MASTERCARD:
                return R.drawable.ic_card_mastercard;
            case BRAND_DISCOVER:
                return R.drawable.ic_card_discover;
            default:
                return -1;
        }
    }

    // expiration date: "MM/YYYY" (or "MM/YY"), also accepted "YYYY-MM"
    private int[] parseExpiration() {
        int month = 0;
        int year = 0;
        String date = getExpirationDate();
        // With "/" the month comes first, and with "-" the year does; a date with neither
        // separator, or with any part missing or not a number, gives month 0 and year 0.
        if (!AppUtils.isBlank(date)) {
            try {
                String[] parts;
                if (date.contains("/")) {
                    parts = date.trim().split("/");
                    month = Integer.parseInt(parts[0].trim());
                    year = Integer.parseInt(parts[1].trim());
                } else if (date.contains("-")) {
                    parts = date.trim().split("-");
                    year = Integer.parseInt(parts[0].trim());
                    month = Integer.parseInt(parts[1].trim());
                }
            } catch (Exception e) {
                month = 0;
                year = 0;
            }
        }
        // A two-digit year is taken as 2000 plus it, so "07/31" gives month 7 and year 2031; a
        // year of 0 stays 0.
        if (year > 0 && year < 100) {
            year += 2000;
        }
        return new int[]{month, year};
    }

    public int getExpirationMonth() {
        return parseExpiration()[0];
    }

    public int getExpirationYear() {
        return parseExpiration()[1];
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns -1 if the card data is valid, else the app type of the first invalid field
     * (-15 number, -12 expiry date, -11 CVV).
     */
    public int isCardValid() {
        // The checks run in the order number, expiry, CVV, and the first failure is returned; a
        // null CVV is not checked at all.
        if (!validateNumber(getLongNumber())) {
            return -15;
        }
        if (!validateExpiryDate()) {
            return -12;
        }
        if (getCvv() != null && !validateCVC()) {
            return -11;
        }
        return -1;
    }

    /**
     * True if the card expires this month or later.
     */
    public boolean validateExpiryDate() {
        int[] expiration = parseExpiration();
        int month = expiration[0];
        int year = expiration[1];
        // A year of 0 is how parseExpiration reports a date it could not read, so such a date
        // fails here.
        if (month < 1 || month > 12 || year <= 0) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        int currentYear = now.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, hence the +1; a card expiring in the current month and
        // year still passes.
        int currentMonth = now.get(Calendar.MONTH) + 1;
        return year > currentYear || (year == currentYear && month >= currentMonth);
    }

    public boolean determineIfPaymentIsSupported(ArrayList<PojoNameValue> paymentAllowedTypes) {
        if (paymentAllowedTypes == null) {
            setPaymentSupported(false);
            return false;
        }
        boolean isSupported = false;
        String type = getCardType();
        for (PojoNameValue cardType : paymentAllowedTypes) {
            // Card type names are matched to the allowed names ignoring case; a card with no type
            // is never supported.
            if (type != null && type.equalsIgnoreCase(cardType.getName())) {
                isSupported = true;
                break;
            }
        }
        setPaymentSupported(isSupported);
        return isSupported;
    }

    private void setPaymentSupported(boolean isPaymentSupported) {
        this.isPaymentSupported = isPaymentSupported;
    }

    public boolean isPaymentSupported() {
        return isPaymentSupported;
    }

    @Override
    public String toString() {
        return super.toString() + " | name: " + name + " | appType: " + appType;
    }
}
