/*
 * Turns an account JSON response from the server into preference values and database rows.
 * applyAccountJson is the entry point: it writes top-level flags to preferences, hands the
 * calling_card and linked_accounts objects to the parse methods, then inserts whatever those
 * methods queued in the lists. An HTTP status of 206 switches every parse method into partial
 * mode, where rows already in the database are updated in place and only unknown items are queued;
 * otherwise the account tables are dropped and rebuilt from the queued objects. One instance
 * serves one response, since the lists and the cached active product are never cleared.
 */
package com.zalvino.nobelapp.account.sync;

import android.content.ContentValues;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.formatting.RegionUtils;
import com.zalvino.nobelapp.database.DatabaseController;
import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.pojos.BillingInfo;
import com.zalvino.nobelapp.pojos.get_account.Autorecharge;
import com.zalvino.nobelapp.pojos.get_account.LinkedAccount;
import com.zalvino.nobelapp.pojos.get_account.NobelBundle;
import com.zalvino.nobelapp.pojos.get_account.NobelProduct;
import com.zalvino.nobelapp.util.PreferenceManager2;
import com.zalvino.nobelapp.util.PreferencesBase;
import com.zalvino.nobelapp.util.PrefsUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Holds the status of one response plus lists of parsed objects waiting for insertion; each list
 * stays null until a parse method queues something, which is how applyAccountJson tells there is
 * nothing to insert.
 */
public class AccountSyncer {
    private int httpStatus;
    /**
     * True only for 206 (Partial Content): the response carries changes, not the whole account.
     */
    private boolean partialContent;
    private DatabaseController database;
    private List<NobelBundle> bundles;
    private List<NobelProduct> products;
    private List<LinkedAccount> linkedAccounts;
    private Gson gson;
    private NobelProduct activeProduct;

    public AccountSyncer(int httpStatus) {
        this.httpStatus = httpStatus;
        this.partialContent = (httpStatus == 206);
    }

    /**
     * Looks up the active calling card lazily; once found it is cached for the rest of this sync,
     * while a null result is looked up again on each call.
     */
    private NobelProduct getActiveProduct() {
        if (activeProduct == null) {
            activeProduct = getDatabase().getActiveCallingCard();
        }
        return activeProduct;
    }

    private List<NobelBundle> getBundles() {
        if (bundles == null) {
            bundles = new ArrayList<>();
        }
        return bundles;
    }

    /**
     * Taken from the account repository on first use; applyAccountJson also reaches the same
     * repository directly when it stores the account id.
     */
    private DatabaseController getDatabase() {
        if (database == null) {
            database = NobelAppManager.getInstance().getAccountRepository().getDatabase();
        }
        return database;
    }

    private Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    private List<LinkedAccount> getLinkedAccounts() {
        if (linkedAccounts == null) {
            linkedAccounts = new ArrayList<>();
        }
        return linkedAccounts;
    }

    private List<NobelProduct> getProducts() {
        if (products == null) {
            products = new ArrayList<>();
        }
        return products;
    }

    public static boolean hasMoneyTransactions() {
        return PreferenceManager2.getInstance().getBoolean(
                "HAS_MONEY_TRANSACTIONS");
    }

    /**
     * False until a response has carried phone_number_validated.
     */
    public static boolean isPhoneNumberValidated() {
        return PreferenceManager2.getInstance().getBooleanWithDefault(
                "PREF_PHONE_NUMBER_VALIDATED", false);
    }

    /**
     * Gets whether the current account is subscribed to the newsreader
     *
     * @return true if there is a subscription, otherwise false
     */
    public static boolean isNewsreaderSubscribed() {
        // The stored value comes from newsreader_subscribed in applyAccountJson; any value other
        // than -1 counts as subscribed.
        return PreferenceManager2.getInstance().getLong("PREF_NR_SUBSCRIBED") != -1;
    }

    /**
     * Maps a zero threshold and a zero amount to -1, so {threshold: 0, amount: 10} becomes
     * threshold -1, amount 10.
     */
    private Autorecharge parseAutorecharge(JsonObject jsonAutorecharge) {
        Autorecharge autorecharge = getGson().fromJson(jsonAutorecharge, Autorecharge.class);
        if (autorecharge.getThreshold() == 0) {
            //0 means unset; it is stored as -1
            autorecharge.setThreshold(- 1);
        }
        if (autorecharge.getAmount() == 0) {
            autorecharge.setAmount(- 1);
        }
        // In partial mode with an autorecharge row already stored, the row is updated here and
        // null is returned, so applyAccountJson inserts nothing; otherwise the object is returned
        // for insertion.
        if (partialContent && getDatabase().hasAutorechargeEntries()) {
            getDatabase().updateAutorecharge(autorecharge);
            autorecharge = null;
        }
        return autorecharge;
    }

    /**
     * Each key of the bundles object is a bundle key; its value is either the string #delete (any
     * case), which removes that bundle at once, or a bundle object. This method reads the gson
     * field directly, so it relies on parseCreditProduct having created the Gson instance first,
     * as applyAccountJson does.
     */
    private void parseBundles(JsonObject jsonBundles) {
        Set<String> bundleKeys = jsonBundles.keySet();
        for (String bundleKey : bundleKeys) {
            JsonElement jsonBundle = jsonBundles.get(bundleKey);
            //if it equals the string "#delete"
            if (jsonBundle.isJsonPrimitive() && "#delete".equalsIgnoreCase(jsonBundle.getAsString())) {
                getDatabase().deleteBundleByKey(bundleKey);
            } else {
                NobelBundle bundle = gson.fromJson(jsonBundle, NobelBundle.class);
                bundle.setBundleKey(bundleKey);
                String status = bundle.getStatus();
                // A pending bundle is stored as available; the name is then turned into the stored
                // status value.
                if ("PENDING".equalsIgnoreCase(status)) {
                    status = "AVAILABLE";
                }
                bundle.setStatus(NobelBundle.convertStatusFromNameToVal(status));
                // Zero dates become -1, the same unset marker used for autorecharge.
                if (bundle.getEndDate() == 0) {
                    bundle.setEndDate(- 1);
                }
                if (bundle.getExpirationDate() == 0) {
                    bundle.setExpirationDate(- 1);
                }
                if (bundle.getActivationDate() == 0) {
                    bundle.setActivationDate(- 1);
                }

                // Partial mode updates an existing row in place and checks the free-bundle rule
                // with the stored bundle's type; a bundle not yet stored is queued as in a full
                // sync.
                if (partialContent) {
                    NobelBundle oldBundleObject = getDatabase().getBundleByKey(bundleKey);
                    if (oldBundleObject != null) {
                        ContentValues bundleValues = NobelBundle.createContentValues(bundle);
                        getDatabase().updateBundleByKey(bundleKey, bundleValues);
                        //only mark as used if Free bundle
                        markFreeBundleUsed(oldBundleObject, bundle);
                    } else {
                        getBundles().add(bundle);
                    }
                } else {
                    getBundles().add(bundle);
                    //only mark as used if Free bundle
                    markFreeBundleUsed(bundle, bundle);
                }
            }
        }
    }

    /**
     * Builds the credit product under a fixed name and linked-account id. It is active when no
     * calling card is marked active or when the active one has the same linked-account id, so with
     * no active card in the database the credit product becomes the active one.
     */
    private void parseCreditProduct(JsonObject jsonCallingCard) {
        NobelProduct product = getGson().fromJson(jsonCallingCard, NobelProduct.class);
        product.setName("NobelApp Credit");
        product.setLinkedAccount("NobelApp_Credit_Deals_GUID");
        product.setActive(getActiveProduct() == null || getActiveProduct().getLinkedAccount()
                .equalsIgnoreCase(
                product.getLinkedAccount()));
        if (partialContent) {
            NobelProduct oldAccount = getDatabase().getProductByLinkedAccount(
                    "NobelApp_Credit_Deals_GUID");
            if (oldAccount != null) {
                ContentValues cv = NobelProduct.createContentValues(product);
                getDatabase().updateProductsTableByLinkedAccount(cv);
            } else {
                getProducts().add(product);
            }
        } else {
            getProducts().add(product);
        }
    }

    /**
     * A null value is skipped; a string value deletes the account and its products only when it is
     * #delete, and other strings are ignored. Nested products are parsed before the account itself
     * is stored, so the currency fallback in parseAccountProducts reads the account as stored
     * before this response.
     */
    private void parseLinkedAccounts(JsonObject jsonLinkedAccounts) {
        Set<String> linkedAccountKeys = jsonLinkedAccounts.keySet();
        for (String linkedAccountKey : linkedAccountKeys) {
            JsonElement jsonLinkedAccount = jsonLinkedAccounts.get(linkedAccountKey);
            if (jsonLinkedAccount == null) {
                continue;
            }
            if (jsonLinkedAccount.isJsonPrimitive()) {
                if ("#delete".equalsIgnoreCase(jsonLinkedAccount.getAsString())) {
                    getDatabase().deleteLinkedAccount(linkedAccountKey);
                    getDatabase().deleteFromProductsTableByLinkedAccount(linkedAccountKey);
                }
            } else {
                LinkedAccount linkedAccount = getGson().fromJson(jsonLinkedAccount, LinkedAccount.class);
                linkedAccount.setUniqueKey(linkedAccountKey);
                JsonObject products = jsonLinkedAccount.getAsJsonObject().getAsJsonObject("products");
                if ((products != null) && products.size() > 0) {
                    parseAccountProducts(linkedAccountKey, linkedAccount.getCurrency(),
                                         products
                    );
                }
                if (partialContent) {
                    LinkedAccount oldAccount = getDatabase().getAccountByKey(
                            linkedAccountKey);
                    if (oldAccount != null) {
                        ContentValues cv = LinkedAccount.createContentValues(linkedAccount);
                        getDatabase().updateLinkedAccount(cv, linkedAccountKey);
                    } else {
                        getLinkedAccounts().add(linkedAccount);
                    }
                } else {
                    getLinkedAccounts().add(linkedAccount);
                }
            }
        }
    }

    /**
     * Each product key becomes the product's pin. Without a currency from the account JSON, the
     * currency stored for that account is used, and if there is none the parsed value is left as
     * it is. A product is active only when the active calling card has the same pin, compared
     * ignoring case.
     */
    private void parseAccountProducts(String linkedAccountKey, String currency,
                                      JsonObject jsonProducts) {
        Set<String> productKeys = jsonProducts.keySet();
        for (String productKey : productKeys) {
            JsonElement jsonProduct = jsonProducts.get(productKey);
            NobelProduct nobelProduct = getGson().fromJson(jsonProduct, NobelProduct.class);
            nobelProduct.setPin(productKey);
            nobelProduct.setLinkedAccount(linkedAccountKey);
            if (TextUtils.isEmpty(currency)) {
                LinkedAccount linkedAccount = getDatabase().getAccountByKey(
                        linkedAccountKey);
                if ((linkedAccount != null) && ! TextUtils.isEmpty(
                        linkedAccount.getCurrency())) {
                    nobelProduct.setCurrency(linkedAccount.getCurrency());
                }
            } else {
                nobelProduct.setCurrency(currency);
            }
            nobelProduct.setActive((getActiveProduct() != null && getActiveProduct().getPin()
                    .equalsIgnoreCase(nobelProduct.getPin())));
            if (partialContent) {
                NobelProduct oldAccount = getDatabase().getProductByKey(productKey);
                if (oldAccount != null) {
                    ContentValues cv = NobelProduct.createContentValues(nobelProduct);
                    getDatabase().updateProductsTableByPin(cv, productKey);
                } else {
                    getProducts().add(nobelProduct);
                }
            } else {
                getProducts().add(nobelProduct);
            }
        }
    }

    /**
     * Records when a free bundle was first seen used up: type FREE, zero remaining minutes and
     * status USED. The type comes from oldBundleObject, so in partial mode the stored bundle
     * decides it. Once the timestamp is written this method returns early, so the first time is
     * kept.
     */
    private void markFreeBundleUsed(NobelBundle oldBundleObject, NobelBundle bundle) {
        long preferenceValue = PrefsUtil.getLongPref(NobelAppApplication.getInstance(),
                                                     "com.zalvino.nobelapp.PREF_TIMESTAMP_FREE_BUNDLE_USED", - 1);
        if (preferenceValue != - 1) {
            //pref already set (-1 means not set)
            return;
        }
        if (NobelBundle.TYPE.FREE == oldBundleObject.getTypeAsEnum() &&
            bundle.getRemainingMinutes() == 0 &&
            NobelBundle.STATUS.USED.getAsString().equalsIgnoreCase(bundle.getStatus())) {
            PrefsUtil.putLongPref(NobelAppApplication.getInstance(),
                                  "com.zalvino.nobelapp.PREF_TIMESTAMP_FREE_BUNDLE_USED",
                                  System.currentTimeMillis()
            ); //mark the pref so wont re-do later
        }
    }

    public int getHttpStatus() {
        return httpStatus;
    }

    /**
     * Does nothing for an empty object. Each top-level flag is written to preferences only when
     * its key is present, so absent keys keep their previous values.
     */
    public void applyAccountJson(JsonObject jsonObject) {
        if (jsonObject.size() == 0) {
            return;
        }

        PreferencesBase pref = PreferenceManager2.getInstance();
        if (jsonObject.has("nfp_partition")) {
            pref.setString("PREF_PARTITION",
                           jsonObject.get("nfp_partition").getAsString()
            );
        }

        if (jsonObject.has("phone_number_validated")) {
            pref.setBoolean("PREF_PHONE_NUMBER_VALIDATED",
                            jsonObject.get("phone_number_validated").getAsBoolean()
            );
        }

        if (jsonObject.has("has_money_transactions")) {
            pref.setBoolean(
                    "HAS_MONEY_TRANSACTIONS",
                    jsonObject.get("has_money_transactions").getAsBoolean()
            );
        }

        if (jsonObject.has("has_pin")) {
            pref.setBoolean(
                    "HAS_PIN",
                    jsonObject.get("has_pin").getAsBoolean()
            );
        }

        if (jsonObject.has("billing_info_needs_update")) {
            pref.setBoolean(
                    "BILLING_INFO_NEEDS_UPDATE",
                    jsonObject.get("billing_info_needs_update").getAsBoolean()
            );
        }

        if (jsonObject.has("billing_info")) {
            JsonObject jsonBillingInfo = jsonObject.get("billing_info").getAsJsonObject();
            if (jsonBillingInfo != null) {
                BillingInfo.updateFromJson(jsonBillingInfo);
            }
        }

        if (jsonObject.has("upgraded")) {
            pref.setBoolean("PREF_IS_UPGRADED",
                            jsonObject.get("upgraded").getAsBoolean()
            );
        }

        if (jsonObject.has("newsreader_subscribed")) {
            pref.setLong("PREF_NR_SUBSCRIBED",
                         jsonObject.get("newsreader_subscribed").getAsLong()
            );
        }

        JsonObject jsonCallingCard = jsonObject.getAsJsonObject("calling_card");
        // Stays null when there is no autorecharge object or when parseAutorecharge already
        // updated the stored row.
        Autorecharge rec = null;

        if (jsonCallingCard != null) {
            parseCreditProduct(jsonCallingCard);
            //Fill with bundles (if any)
            JsonObject jsonBundles = jsonCallingCard.getAsJsonObject("bundles");
            if ((jsonBundles != null) && jsonBundles.size() > 0) {
                parseBundles(jsonBundles);
            }

            JsonObject jsonAutorecharge = jsonCallingCard.getAsJsonObject("autorecharge");
            if (jsonAutorecharge != null) {
                rec = parseAutorecharge(jsonAutorecharge);
            }
        }

        JsonObject jsonLinkedAccounts = jsonObject.getAsJsonObject("linked_accounts");
        if (jsonLinkedAccounts != null) {
            parseLinkedAccounts(jsonLinkedAccounts);
        }

        // The account table is replaced whenever an id arrives, in full and partial syncs alike.
        if (jsonObject.has("id")) {
            getDatabase().dropTable("account");
            NobelAppManager.getInstance()
                    .getAccountRepository()
                    .getDatabase()
                    .insertAccountId(
                            jsonObject.get("id").getAsString());
        }
        //Invalidate cached objects
        if (!partialContent) {
            // Only a full sync drops these tables, and it does so after parsing, so the queued
            // lists become their whole new content and any #delete removals made during parsing
            // are covered as well.
            getDatabase().dropTables("account_bundle",
                                     "account_products",
                                     "autorecharge",
                                     "linked_account"
            );
        }

        // The fields are read instead of the getters so no empty lists are created; in partial
        // mode they hold only items the database did not have yet.
        if (bundles != null && ! bundles.isEmpty()) {
            getDatabase().insertBundles(bundles);
        }

        if (rec != null) {
            getDatabase().insertAutorecharge(rec);
        }

        if (products != null && ! products.isEmpty()) {
            getDatabase().insertProducts(products);
        }

        if (linkedAccounts != null && ! linkedAccounts.isEmpty()) {
            getDatabase().insertLinkedAccounts(linkedAccounts);
        }

        // getAsJsonArray casts the member, so the key must hold an array when present; the array
        // is saved as its JSON text.
        JsonElement availableRegionList = jsonObject.getAsJsonArray("availableRegionList");
        if (availableRegionList != null) {
            RegionUtils.saveAvailableRegions(availableRegionList.toString());
        }
    }
}
