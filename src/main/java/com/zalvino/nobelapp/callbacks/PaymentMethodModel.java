/*
 * Holds the state behind paying a transfer by bank account or by card. It keeps one saved-profile
 * list, one selected index, one fee type, one transaction and one generated form per method. Most
 * accessors choose between each pair by matching the current pay method against
 * R.id.pay_method_bank or R.id.pay_method_card. A shared fee map keyed by "ACH_TRANSFER" or
 * "CREDIT_CARD" decides which profiles support payment and which fee options the forms offer, so
 * it should be set before profiles are loaded or forms built. Observers are notified with numeric
 * codes, and the home page and transaction are written back to the host's transaction storage.
 */
package com.zalvino.nobelapp.callbacks;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;

import com.torbezo.floatlabelpattern.FloatLabelTextView;
import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.financial.pojos.Bank;
import com.zalvino.nobelapp.financial.pojos.BillingProfile;
import com.zalvino.nobelapp.financial.pojos.Card;
import com.zalvino.nobelapp.financial.pojos.Currency;
import com.zalvino.nobelapp.financial.pojos.DynamicField;
import com.zalvino.nobelapp.financial.pojos.HomePage;
import com.zalvino.nobelapp.financial.pojos.PojoNameValue;
import com.zalvino.nobelapp.financial.pojos.TransactionWithLimits;
import com.zalvino.nobelapp.financial.pojos.Transfer;
import com.zalvino.nobelapp.financial.pojos.Validation;
import com.zalvino.nobelapp.flow.base.PageHost;
import com.zalvino.nobelapp.formatting.DynamicFieldUtils;
import com.zalvino.nobelapp.sorting.NameComparator;
import com.zalvino.nobelapp.pojos.BillingInfo;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.util.DebugLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

/**
 * The overridden getFields and setFields always act on the form of the currently chosen pay
 * method, so the base validation logic sees whichever form is active.
 */
public class PaymentMethodModel extends FieldsValidationModel<PaymentMethodModel> {

    /**
     * Source of the transaction storage that getHomePage, setHomePage and setTransaction2 read
     * from and write to.
     */
    private PageHost host;

    /**
     * Cached home page, filled lazily by getHomePage from the host's storage or set directly by
     * setHomePage.
     */
    private HomePage homePage;

    /**
     * Stored and returned as given; setOptionIndex also notifies observers with code 1020.
     */
    private int optionIndex = -1;
    
    public PaymentMethodModel(PageHost host) {
        this.host = host;
    }

    /**
     * Fee type strings the user picked for each method; the form builders match fee names against
     * them by substring to preselect a fee option.
     */
    private String bankFeeType;
    private String cardFeeType;

    /**
     * Per-method transactions; the form builders need their transfer to read the source account's
     * currency.
     */
    private TransactionWithLimits cardTransaction;
    private TransactionWithLimits bankTransaction;

    /**
     * Generated form fields per method, null until built or after clearFieldsFor, which makes the
     * next getBankFieldsOrBuild or getCardFieldsOrBuild rebuild them.
     */
    private ArrayList<DynamicField> bankFields;
    private ArrayList<DynamicField> cardFields;

    /**
     * Saved profiles per method; once set through setBanks, setCards or saveProfile, each list
     * carries a placeholder entry for adding a new profile.
     */
    private ArrayList<Bank> banks;
    private ArrayList<Card> cards;

    /**
     * Holds R.id.pay_method_bank, R.id.pay_method_card or -1 when nothing is chosen; the selection
     * indices use -1 for no selection as well.
     */
    private int payMethod = -1;
    private int bankIndex = -1;
    private int cardIndex = -1;
    /**
     * Set by setChanged and the setters that take a changed flag, and cleared only by
     * consumeChanged.
     */
    private boolean changed;
    /**
     * Index of the form field last replaced through replaceField; stays -1 until the first
     * replacement.
     */
    private int editIndex = -1;
    private boolean locked;


    /**
     * Maps a payment type key to its list of name/value fee entries; names ending in "_DISCOUNT"
     * hold discounts rather than selectable fee types.
     */
    private HashMap<String, ArrayList<PojoNameValue>> feeMap;

    @Override
    public ArrayList<DynamicField> getFields() {
        // Returns null when no pay method is chosen, so callers must be ready for a missing form.
        switch (getPayMethod()) {
            case R.id.pay_method_bank:
                return getBankFields();
            case R.id.pay_method_card:
                return getCardFields();
        }
        return null;
    }

    /**
     * Sets the mode only on the first field whose app type matches and returns its index, or -1
     * for a null list or no match; later fields with the same app type keep their mode.
     */
    public static int applyFieldMode(ArrayList<DynamicField> fields, int appType, FloatLabelTextView.MODE mode) {
        if (fields == null) {
            return -1;
        }
        int length = fields.size();
        for (int i = 0; i < length; i++) {
            DynamicField field = fields.get(i);
            if (field.getAppType() == appType) {
                field.setMode(mode);
                return i;
            }
        }
        return -1;
    }

    public int getEditIndex() {
        return editIndex;
    }

    /**
     * Read-and-reset: a second call right after one that returned true returns false until the
     * flag is set again.
     */
    public boolean consumeChanged() {
        boolean changed = this.changed;
        this.changed = false;
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    /**
     * The index is checked against the list bounds, so an index left over from a longer list
     * yields null instead of an exception.
     */
    private Bank getSelectedBank() {
        if (banks != null && bankIndex >= 0 && bankIndex < banks.size()) {
            return banks.get(bankIndex);
        }
        return null;
    }

    /**
     * Support is recomputed for each bank visited, and the loop stops at the first bank with the
     * id that supports payment. An id of -1 never matches, so every bank is then checked but none
     * is selected.
     */
    private void selectBankById(long id) {
        if (banks != null) {
            for (int i = 0; i < banks.size(); i++) {
                Bank bank = banks.get(i);
                determineBankSupport(bank);
                if (id != -1L && bank.getId() == id && bank.isPaymentSupported()) {
                    setSelectedIndex(i, R.id.pay_method_bank);
                    break;
                }
            }
        }
    }

    private void selectCardById(long id) {
        if (cards != null) {
            for (int i = 0; i < cards.size(); i++) {
                Card card = cards.get(i);
                determineCardSupport(card);
                if (id != -1L && card.getId() == id && card.isPaymentSupported()) {
                    setSelectedIndex(i, R.id.pay_method_card);
                    break;
                }
            }
        }
    }

    /**
     * Only the fee list of the current method is searched, matching names without regard to case.
     * With no method chosen, a blank key or no match, the result is 0.0. For example, key
     * "express" against a card list holding ("EXPRESS", "3.5") returns 3.5 from the "CREDIT_CARD"
     * list.
     */
    public double getFeeAmount(String key) {
        ArrayList<PojoNameValue> feeList = null;
        switch (getPayMethod()) {
            case R.id.pay_method_bank:
                feeList = getFeeList("ACH_TRANSFER");
                break;
            case R.id.pay_method_card:
                feeList = getFeeList("CREDIT_CARD");
                break;
        }
        if (feeList != null && !AppUtils.isBlank(key)) {
            for (PojoNameValue pair : feeList) {
                if (key.equalsIgnoreCase(pair.getName())) {
                    return AppUtils.parseDoubleOrZero(pair.getValue());
                }
            }
        }
        return 0.0;
    }

    /**
     * Searches every fee list in the map, not just one method's, and returns the first
     * case-insensitive name match. Because HashMap iteration order is unspecified, a name present
     * in several lists may give any of their values.
     */
    public static double lookupFeeValue(HashMap<String, ArrayList<PojoNameValue>> feeMap,
            String key) {
        if (null == feeMap) {
            return 0.0;
        }
        for (String questionableKey : feeMap.keySet()) {
            ArrayList<PojoNameValue> feeList = feeMap.get(questionableKey);
            if (feeList != null) {
                for (PojoNameValue pair : feeList) {
                    if (key.equalsIgnoreCase(pair.getName())) {
                        return AppUtils.parseDoubleOrZero(pair.getValue());
                    }
                }
            }
        }
        return 0.0;
    }

    /**
     * Returns the value of the first entry whose name matches ignoring case, or an empty string
     * when the list is null or has no match.
     */
    private String getValueByName(String key, ArrayList<PojoNameValue> feeList) {
        if (feeList != null) {
            for (PojoNameValue pair : feeList) {
                if (key.equalsIgnoreCase(pair.getName())) {
                    return pair.getValue();
                }
            }
        }
        return "";
    }

    /**
     * Clearing a form makes the next getBankFieldsOrBuild or getCardFieldsOrBuild call build it
     * again from the current fee list and transaction.
     */
    public void clearFieldsFor(int payMethod) {
        switch (payMethod) {
            case R.id.pay_method_bank:
                bankFields = null;
                break;
            case R.id.pay_method_card:
                cardFields = null;
                break;
        }
    }

    // App type -10 marks the "add bank" entry at the end of the list
    private boolean hasAddBankPlaceholder(ArrayList<Bank> banks) {
        if (banks == null) {
            return false;
        }
        for (Bank bank : banks) {
            if (bank.getAppType() == -10) {
                return true;
            }
        }
        return false;
    }

    /**
     * The placeholder is skipped because it stands for adding a profile rather than a real one.
     * Without a bank fee list nothing is changed and the bank keeps its earlier support state.
     */
    private void determineBankSupport(Bank bank) {
        ArrayList<PojoNameValue> feeList = getFeeList("ACH_TRANSFER");
        if (bank != null && feeList != null && bank.getAppType() != -10) {
            bank.determineIfPaymentIsSupported(feeList);
        }
    }

    /**
     * Updates the given banks in place and returns the same list; when the list or the bank fee
     * list is null the list comes back untouched.
     */
    public ArrayList<Bank> applyBankSupport(ArrayList<Bank> banks) {
        ArrayList<PojoNameValue> feeList = getFeeList("ACH_TRANSFER");
        if (banks == null || feeList == null) {
            return banks;
        }
        for (Bank bank : banks) {
            if (bank.getAppType() != -10) {
                bank.determineIfPaymentIsSupported(feeList);
            }
        }
        return banks;
    }

    // App type -8 marks the "add card" entry at the end of the list
    private boolean hasAddCardPlaceholder(ArrayList<Card> cards) {
        if (cards == null) {
            return false;
        }
        for (Card card : cards) {
            if (card.getAppType() == -8) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same rule as determineBankSupport, using the card fee list and the -8 placeholder type.
     */
    private void determineCardSupport(Card card) {
        ArrayList<PojoNameValue> feeList = getFeeList("CREDIT_CARD");
        if (card != null && feeList != null && card.getAppType() != -8) {
            card.determineIfPaymentIsSupported(feeList);
        }
    }

    /**
     * Updates the given cards in place and returns the same list; returns it untouched when either
     * the list or the card fee list is null.
     */
    public ArrayList<Card> applyCardSupport(ArrayList<Card> cards) {
        ArrayList<PojoNameValue> feeList = getFeeList("CREDIT_CARD");
        if (cards == null || feeList == null) {
            return cards;
        }
        for (Card card : cards) {
            if (card.getAppType() != -8) {
                card.determineIfPaymentIsSupported(feeList);
            }
        }
        return cards;
    }

    /**
     * Returns null both when no fee map is set and when the map has no entry for the type.
     */
    private ArrayList<PojoNameValue> getFeeList(String paymentType) {
        if (feeMap != null) {
            return feeMap.get(paymentType);
        }
        return null;
    }

    /**
     * A list that holds only the add placeholder is not empty by this test; removeBillingProfile
     * sets such a list to null so it then reads as empty.
     */
    public boolean isBankListEmpty() {
        return getBanks() == null || getBanks().isEmpty();
    }

    public boolean isCardListEmpty() {
        return getCards() == null || getCards().isEmpty();
    }

    private void clearBanks() {
        banks = null;
    }

    private void clearCards() {
        cards = null;
    }

    /**
     * Saves the bundled profile only when its kind matches the current method: a bank profile for
     * bank, a non-bank profile for card. For cards the "cvv" string from the bundle is copied onto
     * the profile first. Returns the saved id, or -1 when nothing was saved.
     */
    public long saveFromBundle(Bundle bundle) {
        if (bundle != null && bundle.containsKey("CREATE_OBJECT")) {
            Parcelable model = bundle.getParcelable("CREATE_OBJECT");
            switch (getPayMethod()) {
                case R.id.pay_method_bank:
                    if (model instanceof BillingProfile && ((BillingProfile) model).isBank()) {
                        return saveProfile(R.id.pay_method_bank, model);
                    }
                    break;
                case R.id.pay_method_card:
                    if (model instanceof BillingProfile && !((BillingProfile) model).isBank()) {
                        BillingProfile profile = (BillingProfile) model;
                        String cvv = bundle.getString("cvv");
                        profile.setCvv(cvv);
                        return saveProfile(R.id.pay_method_card, profile);
                    }
                    break;
            }
        }
        return -1L;
    }

    /**
     * True when either fee list is missing, or when both exist but are empty; one empty and one
     * non-empty list gives false.
     */
    public boolean areBothListsEmpty() {
        ArrayList<PojoNameValue> bankFeeList = getFeeList("ACH_TRANSFER");
        ArrayList<PojoNameValue> cardFeeList = getFeeList("CREDIT_CARD");
        return bankFeeList == null || cardFeeList == null || (bankFeeList.isEmpty() &&
                cardFeeList.isEmpty());
    }

    /**
     * Builds the fee name of a discount entry, so "ACH_TRANSFER" becomes "ACH_TRANSFER_DISCOUNT".
     */
    public static String discountKey(String kind) {
        return kind + "_DISCOUNT";
    }

    public boolean isFeeListEmpty(String type) {
        ArrayList<PojoNameValue> feeList = getFeeList(type);
        return feeList == null || feeList.isEmpty();
    }

    /**
     * Removes only the first profile with the given id and resets that method's selection to -1,
     * even if a different profile was selected. If only the placeholder remains afterwards, the
     * list is set to null. Observers hear about it only when something was removed.
     */
    public void removeBillingProfile(long idForRemove) {
        boolean changed = false;
        switch (getPayMethod()) {
            case R.id.pay_method_bank:
                for (Iterator<Bank> iterator = banks.iterator(); iterator.hasNext();) {
                    Bank bank = iterator.next();
                    long id = bank.getId();
                    if (id == idForRemove) {
                        iterator.remove();
                        bankIndex = -1;
                        changed = true;
                        break;
                    }
                }
                if (banks.size() == 1 && hasAddBankPlaceholder(banks)) {
                    clearBanks();
                }
                if (changed) {
                    notifyObservers(1003);
                }
                break;
            case R.id.pay_method_card:
                for (Iterator<Card> iterator = cards.iterator(); iterator.hasNext();) {
                    Card card = iterator.next();
                    long id = card.getId();
                    if (id == idForRemove) {
                        iterator.remove();
                        cardIndex = -1;
                        changed = true;
                        break;
                    }
                }
                if (cards.size() == 1 && hasAddCardPlaceholder(cards)) {
                    clearCards();
                }
                if (changed) {
                    notifyObservers(1018);
                }
                break;
        }
    }

    /**
     * False when no payment key can be found; otherwise compares the chosen method's key with the
     * transfer's payment type ignoring case.
     */
    public boolean isPayMethodMatch() {
        String transferPaymentType = getCurrentTransfer().getMethodOfPaymentType();
        String selectedPaymentKey = getPaymentTypeKey();
        return !AppUtils.isBlank(selectedPaymentKey) && selectedPaymentKey.equalsIgnoreCase(
                transferPaymentType);
    }

    public ArrayList<Bank> getBanks() {
        return banks;
    }

    /**
     * Builds the four bank form fields: holder name, account type, account number and routing
     * number. Returns null when no bank transaction or transfer exists. Fee options skip discount
     * entries, and each option is labelled with its fee amount and the source account's currency
     * ISO code.
     */
    public ArrayList<DynamicField> buildBankFields() {
        String selectedFeeType = null;
        if (bankTransaction == null || bankTransaction.getTransfer() == null) {
            DebugLog.log("getBankModel transactionBank null");
            return null;
        }
        NobelAppApplication app = NobelAppApplication.getInstance();
        Resources res = app.getResources();

        // These arrays are read in parallel by the loop below, so entry i of each describes field
        // i.
        final int[] appTypes = new int[]{0, 20, 1, 1};
        final int[] labels = new int[]{
                R.string.account_holder_name, R.string.account_type,
                R.string.financial_account_number, R.string.financial_routing_no};
        final int[] hints = new int[]{
                R.string.account_holder_name,
                R.string.account_type_hint, R.string.financial_account_number_hint,
                R.string.financial_routing_no_hint};

        final String[] names = new String[]{
                "account_name", "account_type", "account_number", "routing_number"};

        // Only the first four entries are read; the holder name field is shown disabled and the
        // others can be edited.
        final boolean[] editAllows = new boolean[]{false, true, true, true, true, true};
        Currency accountCurrency = bankTransaction.getTransfer().getFromAccount().getCurrency();
        ArrayList<DynamicField> bankFields = new ArrayList<>();
        ArrayList<PojoNameValue> feeList = getFeeList("ACH_TRANSFER");
        ArrayList<PojoNameValue> feeOptions = new ArrayList<>();
        if (feeList != null) {
            for (int i = 0; i < feeList.size(); i++) {
                PojoNameValue pair = feeList.get(i);
                String type = pair.getName();
                if (type.contains("DISCOUNT")) {
                    continue;
                }
                // For each non-discount fee entry, e.g. ("STANDARD", "1.50"), the option's name
                // becomes "STANDARD " plus the formatted fee text and its value stays "STANDARD".
                // The displayed name therefore carries the price while the stored value is the raw
                // fee type.
                String feeString = getValueByName(type, feeList);
                feeString = res.getString(R.string.financial_fee_type, feeString, accountCurrency.getIso());
                type = type + " " + feeString;
                PojoNameValue p = new PojoNameValue(type, pair.getName());
                feeOptions.add(p);
                // A substring test, so a saved fee type that contains the entry's name counts as a
                // match; when several entries match, the last in fee list order wins.
                if (!AppUtils.isBlank(bankFeeType) && bankFeeType.contains(pair.getName())) {
                    selectedFeeType = p.getValue();
                }
            }
            // Sorting runs after selection, so the preselected value does not depend on option
            // order.
            Collections.sort(feeOptions, new NameComparator());
        }

        for (int i = 0; i < 4; i++) {
            final int appT = appTypes[i];
            final int label = labels[i];
            final int placeholder = hints[i];
            final String name = names[i];
            final boolean editAllow = editAllows[i];
            // Every bank field gets the same rule: required, 2 to 255 characters.
            Validation validation = new Validation.Builder().setMinLength(2).setMaxLength(255)
                    .setRequired(true).build();
            DynamicField field = new DynamicField.Builder().setLabelRes(label).setName(name)
                    .setPlaceholderRes(placeholder).setAppType(appT).setValidation(validation)
                    .setEnabled(editAllow).build();
            if (names[i].equalsIgnoreCase("account_name")) {
                BillingInfo billingInfo = BillingInfo.getBillingInfo();
                String firstName = billingInfo.getFirstName();
                String lastName = billingInfo.getLastName();
                // Fills the holder name as last name then first name, separated by one space, from
                // the stored billing info.
                field.setValue(String.format(Locale.ENGLISH, "%s %s", lastName, firstName));
            } else if (names[i].equalsIgnoreCase("account_type")) {
                field.setOptions(feeOptions);
                field.setValue(selectedFeeType);
            }
            bankFields.add(field);
        }
        return bankFields;
    }

    /**
     * With opposite set, the method is swapped first, so the id of the other method's selected
     * profile is returned. With no method chosen the swap does nothing. Returns -1 when that
     * method has no valid selection.
     */
    public long getSelectedProfileId(boolean opposite) {
        int payMethod = getPayMethod();
        if (opposite) {
            switch (payMethod) {
                case R.id.pay_method_card:
                    payMethod = R.id.pay_method_bank;
                    break;
                case R.id.pay_method_bank:
                    payMethod = R.id.pay_method_card;
                    break;
            }
        }

        switch (payMethod) {
            case R.id.pay_method_bank:
                Bank bank = getSelectedBank();
                if (bank != null) {
                    return bank.getId();
                }
                break;
            case R.id.pay_method_card:
                Card card = getSelectedCard();
                if (card != null) {
                    return card.getId();
                }
                break;
        }
        return -1L;
    }

    /**
     * Adds or finds the profile in its method's list and returns its id, or -1 for a null profile
     * or an unknown method. For a bank it makes sure the placeholder exists, then inserts a new
     * bank just before the last element. For example, [A, add] becomes [A, B, add] and B gets
     * index 1, while a null list becomes [B, add].
     */
    public long saveProfile(int payMethod, Object billingProfile) {
        if (billingProfile == null) {
            DebugLog.log("save CARD / BANK was null");
        } else {
            switch (payMethod) {
                case R.id.pay_method_bank:
                    Bank bank = (Bank) billingProfile;
                    determineBankSupport(bank);
                    int idx;
                    if (banks == null) {
                        banks = new ArrayList<>();
                    }
                    if (!hasAddBankPlaceholder(banks)) {
                        idx = banks.size();
                        banks.add(idx, Bank.getAddBankType());
                    }
                    idx = banks.size() - 1;
                    // When the bank is already in the list, idx is moved to the existing entry
                    // with the same id so the selection below points at it; the stored entry
                    // itself is not replaced.
                    if (!Bank.isInList(banks, bank)) {
                        banks.add(idx, bank);
                    } else {
                        for (int i = 0; i < banks.size(); i++) {
                            Bank existing = banks.get(i);
                            if (existing.getAppType() != -10 && existing.getId() == bank.getId()) {
                                idx = i;
                                break;
                            }
                        }
                    }
                    // Only a default bank that supports payment becomes the selection; otherwise
                    // the current selection is kept.
                    if (bank.isDefault() && bank.isPaymentSupported()) {
                        setSelectedIndex(idx, R.id.pay_method_bank);
                    }
                    // The bank form is cleared so it is rebuilt the next time it is requested.
                    clearFieldsFor(R.id.pay_method_bank);
                    notifyObservers(1003);
                    long bankId = bank.getId();
                    return bankId;
                case R.id.pay_method_card:
                    // Same steps as the bank branch, using the card list, the -8 placeholder and
                    // notification code 1018.
                    Card card = (Card) billingProfile;
                    determineCardSupport(card);
                    if (cards == null) {
                        cards = new ArrayList<>();
                    }
                    if (!hasAddCardPlaceholder(cards)) {
                        idx = cards.size();
                        cards.add(idx, Card.getAddCardType());
                    }
                    idx = cards.size() - 1;
                    if (!Card.isInList(cards, card)) {
                        cards.add(idx, card);
                    } else {
                        for (int i = 0; i < cards.size(); i++) {
                            Card existing = cards.get(i);
                            if (existing.getAppType() != -8 && existing.getId() == card.getId()) {
                                idx = i;
                                break;
                            }
                        }
                    }
                    if (card.isDefault() && card.isPaymentSupported()) {
                        setSelectedIndex(idx, R.id.pay_method_card);
                    }
                    clearFieldsFor(R.id.pay_method_card);
                    notifyObservers(1018);
                    long cardId = card.getId();
                    return cardId;
            }
        }
        return -1L;
    }

    /**
     * Builds the form when missing or when refresh is asked for, storing it without notifying
     * observers. A null build result leaves the form null, so the next call tries again.
     */
    public ArrayList<DynamicField> getBankFieldsOrBuild(boolean refresh) {
        if (bankFields == null || refresh) {
            setBankFields(buildBankFields(), false);
        }
        return bankFields;
    }

    public ArrayList<DynamicField> getCardFieldsOrBuild(boolean refresh) {
        if (cardFields == null || refresh) {
            setCardFields(buildCardFields(), false);
        }
        return cardFields;
    }

    /**
     * Changes the index of the current method only; with no method chosen nothing is stored, yet
     * observers may still be notified.
     */
    public void setSelectedIndexForPayMethod(int value, boolean... notify) {
        switch (getPayMethod()) {
            case R.id.pay_method_bank:
                bankIndex = value;
                break;
            case R.id.pay_method_card:
                cardIndex = value;
                break;
        }
        if (notify.length > 0 && notify[0]) {
            notifyObservers(1019);
        }
    }

    /**
     * Unlike setSelectedIndexForPayMethod, the method is given explicitly, so an index can be set
     * for a method that is not the current one.
     */
    public void setSelectedIndex(int value, int payMethod, boolean... notify) {
        switch (payMethod) {
            case R.id.pay_method_bank:
                this.bankIndex = value;
                break;
            case R.id.pay_method_card:
                this.cardIndex = value;
                break;
        }
        if (notify.length > 0 && notify[0]) {
            notifyObservers(1019);
        }
    }

    public int getSelectedIndex() {
        switch (getPayMethod()) {
            case R.id.pay_method_card:
                return cardIndex;
            case R.id.pay_method_bank:
                return bankIndex;
        }
        return -1;
    }

    public ArrayList<Card> getCards() {
        return cards;
    }

    @Override
    public void setFields(ArrayList<DynamicField> fields, boolean... notify) {
        switch (getPayMethod()) {
            case R.id.pay_method_bank:
                setBankFields(fields, notify);
                break;
            case R.id.pay_method_card:
                setCardFields(fields, notify);
                break;
        }
    }

    public Card getSelectedCard() {
        if (cards != null && cardIndex >= 0 && cardIndex < cards.size()) {
            return cards.get(cardIndex);
        }
        return null;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public int getSelectedIndexFor(int payMethod) {
        switch (payMethod) {
            case R.id.pay_method_bank:
                return bankIndex;
            case R.id.pay_method_card:
                return cardIndex;
        }
        return -1;
    }

    /**
     * Overwrites the field at the index in the current method's form and records that index as
     * editIndex before observers get code 1028.
     */
    public void replaceField(DynamicField dynamicField, int index) {
        editIndex = index;
        ArrayList<DynamicField> fields = getFields();
        fields.set(index, dynamicField);
        notifyObservers(1028);
    }

    public TransactionWithLimits getCurrentTransaction() {
        return getTransactionFor(getPayMethod());
    }

    public TransactionWithLimits getTransactionFor(int method) {
        switch (method) {
            case R.id.pay_method_bank:
                return bankTransaction;
            case R.id.pay_method_card:
                return cardTransaction;
        }
        return null;
    }

    public Transfer getCurrentTransfer() {
        TransactionWithLimits transaction = getCurrentTransaction();
        Transfer transfer = null;
        if (transaction != null) {
            transfer = transaction.getTransfer();
        }
        return transfer;
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * A selected profile wins: its account type for banks, its card type for cards. Without a
     * selection the value typed into the form's type field is returned instead.
     */
    public String getAccountType() {
        BillingProfile billingProfile;
        switch (getPayMethod()) {
            case R.id.pay_method_bank:
                billingProfile = getSelectedBank();
                if (billingProfile != null) {
                    return billingProfile.getAccountType();
                }
                return DynamicFieldUtils.getFieldValue(bankFields, "account_type");
            case R.id.pay_method_card:
                billingProfile = getSelectedCard();
                if (billingProfile != null){
                    return billingProfile.getCardType();
                }
                return DynamicFieldUtils.getFieldValue(cardFields, "cc_bank_card_type");
        }
        return null;
    }

    public int getPayMethod() {
        return payMethod;
    }

    /**
     * Finds where the type selector sits in the current form, using "account_type" for banks and
     * "cc_bank_card_type" for cards.
     */
    public int getSelectedTypeIndex() {
        switch (getPayMethod()) {
            case R.id.pay_method_bank:
                return DynamicFieldUtils.indexOfField("account_type", bankFields);
            case R.id.pay_method_card:
                return DynamicFieldUtils.indexOfField("cc_bank_card_type", cardFields);
        }
        return -1;
    }

    public ArrayList<DynamicField> getBankFields() {
        return bankFields;
    }

    public ArrayList<DynamicField> getCardFields() {
        return cardFields;
    }

    public void setBankFields(ArrayList<DynamicField> fields, boolean... notify) {
        bankFields = fields;
        if (notify.length > 0 && notify[0]) {
            notifyObservers(1003);
        }
    }

    public BillingProfile getSelectedProfile() {
        BillingProfile billingProfile = null;
        switch (getPayMethod()){
            case R.id.pay_method_bank:
                billingProfile = getSelectedBank();
                break;
            case R.id.pay_method_card:
                billingProfile = getSelectedCard();
                break;
        }
        return billingProfile;
    }

    public void setCardFields(ArrayList<DynamicField> fields, boolean... notify) {
        cardFields = fields;
        if (notify.length > 0 && notify[0]) {
            notifyObservers(1018);
        }
    }

    /**
     * Keeps the given list and appends the add placeholder to it when missing, so the caller's
     * list is changed too. Only when notifying is a bank with the given id selected; a plain set
     * leaves the old index in place.
     */
    public void setBanks(long id, ArrayList<Bank> banks, boolean... notify) {
        this.banks = banks;
        if (banks != null && !hasAddBankPlaceholder(banks)) {
            this.banks.add(this.banks.size(), Bank.getAddBankType());
        }
        if (notify.length > 0 && notify[0]) {
            selectBankById(id);
            notifyObservers(1003);
        }
    }

    public void setPayMethod(int payMethod) {
        this.payMethod = payMethod;
    }

    public void setFeeType(String feeType) {
        setFeeTypeFor(feeType, getPayMethod());
    }

    /**
     * An unknown pay method stores nothing.
     */
    public void setFeeTypeFor(String feeType, int payMethod) {
        switch (payMethod) {
            case R.id.pay_method_bank:
                bankFeeType = feeType;
                break;
            case R.id.pay_method_card:
                cardFeeType = feeType;
                break;
        }
    }

    public String getSavedFeeType(int payMethod) {
        switch (payMethod) {
            case R.id.pay_method_bank:
                return bankFeeType;
            case R.id.pay_method_card:
                return cardFeeType;
        }
        return null;
    }

    public void setCards(long id, ArrayList<Card> cards, boolean... notify) {
        this.cards = cards;
        if (cards != null && !hasAddCardPlaceholder(cards)) {
            this.cards.add(this.cards.size(), Card.getAddCardType());
        }
        if (notify.length > 0 && notify[0]) {
            selectCardById(id);
            notifyObservers(1018);
        }
    }

    /**
     * Stores clone() results of the transaction for the given method, or for both when the method
     * is neither bank nor card. The passed transaction itself is put on the storage's home page.
     * Returns early, without setting the changed flag, when the transaction or its transfer is
     * null.
     */
    public void setTransaction2(boolean changed, TransactionWithLimits transaction,
            int payMethod, boolean... notify) {
        if (transaction == null || transaction.getTransfer() == null) {
            DebugLog.log("setTransaction, transaction null");
            return;
        }
        switch (payMethod) {
            case R.id.pay_method_bank:
                bankTransaction = transaction.clone();
                break;
            case R.id.pay_method_card:
                cardTransaction = transaction.clone();
                break;
            default:
                bankTransaction = transaction.clone();
                cardTransaction = transaction.clone();
                break;
        }
        setChanged(changed);
        host.getTransactionStorage().getHomePage()
        	.setTransaction(transaction);
        
        if (notify.length > 0 && notify[0]) {
            notifyObservers(1006);
        }
    }

    /**
     * Rebuilds both method transactions from the home page's transaction with limits, each with
     * its own clone of the transfer, so the two methods begin from the same transfer.
     */
    private void setTransferOnTransactions(Transfer transfer) {
        if (transfer == null) {
            DebugLog.log("setTransfer NULL ");
            return;
        }
        bankTransaction = getHomePage().getTransactionWithLimits().clone();
        bankTransaction.setTransfer(transfer.clone());
        cardTransaction = getHomePage().getTransactionWithLimits().clone();
        cardTransaction.setTransfer(transfer.clone());
    }

    /**
     * Loads from the host's storage only while nothing is cached; later calls return the cached
     * page even if the storage changes.
     */
    public HomePage getHomePage() {
        if (homePage == null) {
            homePage = host.getTransactionStorage().getHomePage();
        }
        return homePage;
    }

    /**
     * A non-null page is cached and saved to storage; a null page falls back to whatever storage
     * holds. When a page is available both transactions are rebuilt from its transfer; observers
     * are notified only when no page is found.
     */
    public void setHomePage(boolean changed, HomePage homePage, boolean... notify) {
        setChanged(changed);
        this.homePage = homePage;
        if (homePage != null) {
        	host.getTransactionStorage().setHomePage(homePage);
        }
        if (this.homePage == null) {
            this.homePage = host.getTransactionStorage().getHomePage();
        }
        if (this.homePage != null) {
            setTransferOnTransactions(this.homePage.getTransfer());
        } else {
            if (notify.length > 0 && notify[0]) {
                notifyObservers(1006);
            }
        }
    }

    /**
     * Builds seven card form fields in fixed order: one with only app type -17, cardholder name,
     * card type, number, expiry month, expiry year and CVV. Returns null when no card transaction
     * or transfer exists. Fee options are built exactly as for banks, from the card fee list.
     */
    public ArrayList<DynamicField> buildCardFields() {
        Transfer transfer;
        if (cardTransaction == null || cardTransaction.getTransfer() == null) {
            DebugLog.log("getCardModel transactionCard null");
            return null;
        }
        NobelAppApplication app = NobelAppApplication
            .getInstance();
        Resources res = app.getResources();

        BillingInfo billingInfo = BillingInfo
            .getBillingInfo();
        transfer = cardTransaction.getTransfer();
        Currency accountCurrency = transfer.getFromAccount().getCurrency();
        ArrayList<PojoNameValue> feeList = getFeeList("CREDIT_CARD");
        String selectedFeeType = null;
        ArrayList<PojoNameValue> feeOptions = new ArrayList<>();
        if (feeList != null) {
            for (int i = 0; i < feeList.size(); i++) {
                PojoNameValue pair = feeList.get(i);
                String type = pair.getName();
                if (type.contains("DISCOUNT")) {
                    continue;
                }
                String feeString = getValueByName(type, feeList);
                feeString = res.getString(R.string.financial_fee_type, feeString, accountCurrency.getIso());
                type = type + " " + feeString;
                PojoNameValue p = new PojoNameValue(type, pair.getName());
                feeOptions.add(p);
                if (!AppUtils.isBlank(cardFeeType) && cardFeeType.contains(pair.getName())) {
                    selectedFeeType = p.getValue();
                }
            }
            Collections.sort(feeOptions, new NameComparator());
        }

        DynamicField auth = new DynamicField.Builder().setAppType(-17).build();
        // The cardholder name is filled from billing info and shown disabled, so it cannot be
        // changed in the form.
        DynamicField name = new DynamicField.Builder().setLabelRes(R.string.financial_cardholder_name)
            .setPlaceholderRes(R.string.financial_cardholder_name).setName("person_name")
            .setAppType(0)
            .setValidation(new Validation.Builder().setMinLength(2).setMaxLength(255).setRequired(true).build()).setEnabled(false)
            .setValue(billingInfo.getFormattedName()).build();
        DynamicField cardType = new DynamicField.Builder().setLabelRes(R.string.choose_card_type_label)
            .setPlaceholderRes(R.string.choose_card_type).setName("cc_bank_card_type")
            .setAppType(20)
            .setValidation(new Validation.Builder().setMinLength(2).setMaxLength(255).setRequired(true).build()).setOptions(feeOptions).setValue(selectedFeeType)
            .build();
        DynamicField number = new DynamicField.Builder().setLabelRes(R.string.financial_card_number)
            .setPlaceholderRes(R.string.financial_card_number_enter).setName("cc_number")
            .setAppType(-15)
            .setValidation(new Validation.Builder().setMinLength(2).setMaxLength(255).setRequired(true).build()).build();
        DynamicField month = new DynamicField.Builder().setLabelRes(R.string.expiry_month_card)
            .setPlaceholderRes(R.string.expiry_month_card_enter).setName("exp_month")
            .setAppType(-13)
            .setValidation(new Validation.Builder().setMinLength(2).setMaxLength(255).setRequired(true).build()).build();
        DynamicField year = new DynamicField.Builder().setLabelRes(R.string.expiry_year_card)
            .setPlaceholderRes(R.string.expiry_year_card_enter).setName("exp_year")
            .setAppType(-12)
            .setValidation(new Validation.Builder().setMinLength(2).setMaxLength(255).setRequired(true).build()).build();
        // The CVV field alone allows 3 to 4 characters; every other card field uses 2 to 255.
        DynamicField cvv = new DynamicField.Builder().setLabelRes(R.string.card_cvv)
            .setPlaceholderRes(R.string.enter_cvv).setName("cvv")
            .setAppType(-11)
            .setValidation(new Validation.Builder().setMinLength(3).setMaxLength(4).setRequired(true).build()).build();

        DynamicField[] pickFields = new DynamicField[] {auth, name, cardType, number, month, year, cvv};

        return new ArrayList<>(Arrays.asList(pickFields));
    }

    public HashMap<String, ArrayList<PojoNameValue>> getFeeMap() {
        return feeMap;
    }

    /**
     * A null map is ignored and the previous map stays in place, while observers can still be
     * notified with code 1017.
     */
    public void setFeeMap(HashMap<String, ArrayList<PojoNameValue>> feeMap, boolean... notify) {
        if (feeMap != null) {
            this.feeMap = feeMap;
        }
        if (notify.length > 0 && notify[0]) {
            notifyObservers(1017);
        }
    }

    public int getOptionIndex() {
        return optionIndex;
    }

    public void setOptionIndex(int optionIndex) {
        this.optionIndex = optionIndex;
        notifyObservers(1020);
    }

    /**
     * With no method chosen, falls back to the payment type on the home page's transfer, which
     * makes this method depend on a loaded home page.
     */
    public String getPaymentTypeKey() {
        switch (getPayMethod()) {
            case R.id.pay_method_bank:
                return "ACH_TRANSFER";
            case R.id.pay_method_card:
                return "CREDIT_CARD";
        }
        return getHomePage().getTransactionWithLimits().getTransfer().getMethodOfPaymentType();
    }
}
