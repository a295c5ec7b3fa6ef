/*
 * Keeps the app's local SQLite data (favorites, calling-card products, linked accounts, bundles,
 * countries, regions, currencies, access numbers, call history, SMS, live chat and cached offline
 * requests) and gives typed read, write and delete methods for each table. All instances share one
 * static DatabaseHelper built by the first constructor from the CREATE TABLE list, while each
 * instance keeps its own SQLiteDatabase handle. Most public methods first call ensureDatabaseOpen
 * and, when it fails, log through DebugLog and return a sentinel (null, -1, 0, false or an empty
 * list, depending on the method). List inserts run inside beginBulkInsert/endBulkInsert and mostly
 * use InsertHelper's replace mode, so rows that clash on a UNIQUE column are overwritten. Methods
 * that return a Cursor hand it to the caller, who must close it; the other methods close their
 * cursors before returning.
 */
package com.zalvino.nobelapp.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.util.Pair;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.background.FeedbackSendTask;
import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.pojos.CallHistoryEntry;
import com.zalvino.nobelapp.pojos.ContactFavorite;
import com.zalvino.nobelapp.pojos.CountryObject;
import com.zalvino.nobelapp.pojos.CurrencyObject;
import com.zalvino.nobelapp.pojos.LiveChatMessage;
import com.zalvino.nobelapp.pojos.SMSMessage;
import com.zalvino.nobelapp.pojos.get_account.Autorecharge;
import com.zalvino.nobelapp.pojos.get_account.LinkedAccount;
import com.zalvino.nobelapp.pojos.get_account.NobelBundle;
import com.zalvino.nobelapp.pojos.get_account.NobelProduct;
import com.zalvino.nobelapp.pojos.get_regions.AccessNumber;
import com.zalvino.nobelapp.pojos.get_regions.CountryRegion;
import com.zalvino.nobelapp.pojos.get_regions.Region;
import com.zalvino.nobelapp.pojos.ws.CallEvent;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.util.DebugLog;
import com.zalvino.nobelapp.util.PhoneNumbers;
import com.zalvino.nobelapp.util.PrefsUtil;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.RequestJsonAdapter;
import com.zalvino.nobelapp.volley.request.BinaryRequest;
import com.zalvino.nobelapp.volley.request.JsonRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Instances are light wrappers. Creating one reuses the static helper if it already exists and
 * only opens a handle, so several controllers can work on the same database file at once.
 */
public class DatabaseController {

    /**
     * Shared by every instance in the process. The first constructor creates it and close() sets
     * it back to null. ensureDatabaseOpen reads it without a null check, so after close() a
     * constructor must run again before any instance can reopen the database.
     */
    private static DatabaseHelper dbHelper;
    /**
     * Per-instance handle. ensureDatabaseOpen fetches it again from dbHelper whenever it is null
     * or has been closed, so methods must not cache it anywhere else.
     */
    private SQLiteDatabase database;


    public DatabaseController() {
        // The list is rebuilt on every construction, but it is read only when the helper is
        // created, i.e. on the first construction after process start or after close().
        List<String> tables = new ArrayList<>();

        // favorites has no UNIQUE column, so the same number can be stored more than once.
        // removeFavoriteByNumber deletes every copy.
        tables.add("CREATE TABLE IF NOT EXISTS favorites (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_phone_number TEXT);");
        tables.add("CREATE TABLE IF NOT EXISTS autorecharge (_id INTEGER PRIMARY KEY AUTOINCREMENT, amount TEXT, enabled TEXT, currency TEXT, destination TEXT, threshold TEXT);");
        // pin is UNIQUE. insertProducts uses replace mode, so a product whose pin is already
        // stored replaces the old row, including its active flag.
        tables.add("CREATE TABLE IF NOT EXISTS account_products (_id INTEGER PRIMARY KEY AUTOINCREMENT, active TEXT, linked_account TEXT, balance TEXT, currency TEXT, name TEXT, pin TEXT UNIQUE, requires_pin_to_dial TEXT, sip_domain TEXT, sip_password TEXT, sip_username TEXT);");
        tables.add("CREATE TABLE IF NOT EXISTS account_bundle (_id INTEGER PRIMARY KEY AUTOINCREMENT, country TEXT, expiration_date INTEGER, status TEXT, remaining_minutes TEXT, type TEXT, name TEXT, end_date TEXT, activation_date TEXT, bundle_key TEXT UNIQUE);");
        tables.add("CREATE TABLE IF NOT EXISTS linked_account (_id INTEGER PRIMARY KEY AUTOINCREMENT, unique_key TEXT UNIQUE, company TEXT, currency TEXT, hasBillingProfile TEXT, address TEXT, phoneNumber TEXT, account TEXT, username TEXT);");
        // Every call column is TEXT. Dates are stored as millisecond strings, and the history
        // queries rely on SQLite turning them into numbers when they divide CALLS_CALL_DATE by
        // 1000.
        tables.add("CREATE TABLE IF NOT EXISTS TABLE_CALLS (_id INTEGER PRIMARY KEY AUTOINCREMENT, CALLS_ID_FOR_RECEIPT TEXT, CALLS_DURATION TEXT, CALLS_CALL_ANSWERED TEXT, CALLS_CALL_DATE TEXT, CALLS_COST TEXT, CALLS_PHONE_NUMBER TEXT);");
        tables.add("CREATE TABLE IF NOT EXISTS countries (_id INTEGER PRIMARY KEY AUTOINCREMENT, iso_code TEXT UNIQUE, name TEXT, prefix TEXT, priority INTEGER);");
        // The table name "curency" must be written exactly this way in every currency method
        // below.
        tables.add("CREATE TABLE IF NOT EXISTS curency (_id INTEGER PRIMARY KEY AUTOINCREMENT, code TEXT UNIQUE, fraction_code TEXT, fraction_name TEXT, name TEXT, symbol TEXT);");
        tables.add("CREATE TABLE IF NOT EXISTS country_regions (_id INTEGER PRIMARY KEY AUTOINCREMENT, iso_code TEXT UNIQUE, name TEXT, prefix TEXT, regions TEXT, priority INTEGER);");
        tables.add("CREATE TABLE IF NOT EXISTS region (_id INTEGER PRIMARY KEY AUTOINCREMENT, reg_id TEXT UNIQUE, iso_code TEXT, mobile_rate TEXT, type TEXT, currency TEXT, name TEXT, prefix TEXT, sms_rate TEXT);");
        // Only phone_number is UNIQUE here. access_key and iso_code may repeat, so lookups by
        // those columns return the first matching row.
        tables.add("CREATE TABLE IF NOT EXISTS access_numbers (_id INTEGER PRIMARY KEY AUTOINCREMENT, access_key TEXT, iso_code TEXT, is_ani_enabled TEXT, is_toll_free TEXT, phone_number TEXT UNIQUE,surcharge_currency TEXT, surcharge_rate TEXT);");
        tables.add("CREATE TABLE IF NOT EXISTS account (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_id TEXT);");
        tables.add("CREATE TABLE IF NOT EXISTS sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, sender_id TEXT UNIQUE, message TEXT, status TEXT, request_date TEXT, destination TEXT);");
        tables.add("CREATE TABLE IF NOT EXISTS sms_from_name (_id INTEGER PRIMARY KEY AUTOINCREMENT, destination TEXT UNIQUE, from_name TEXT);");
        tables.add("CREATE TABLE IF NOT EXISTS livechat (_id INTEGER PRIMARY KEY AUTOINCREMENT, sender_id TEXT UNIQUE, message TEXT, status TEXT, direction TEXT, thread TEXT, date TEXT);");
        tables.add("CREATE TABLE IF NOT EXISTS cache_offline_mode (_id INTEGER PRIMARY KEY AUTOINCREMENT, cache TEXT);");
        // Unlike the other tables, invalid_no has no _id and no constraint, so repeated inserts of
        // the same number add duplicate rows.
        tables.add("CREATE TABLE IF NOT EXISTS invalid_no (phoneno TEXT);");

        // The outer null check skips locking once the helper exists. The inner check stops a
        // second helper from being built when two callers pass the outer check together.
        if (dbHelper == null) {
            synchronized (this) {
                if (dbHelper == null) {
                    // The file name must stay identical to the one deleteDatabase removes.
                    dbHelper = new DatabaseHelper("nobelapp.db", 29, tables);
                }
            }
        }

        // The boolean result is ignored here, so a failed open is not an error at construction
        // time. Each method checks again on its own.
        ensureDatabaseOpen();
    }


    /**
     * Opens the database through the shared helper if it is not open yet.
     */
    private boolean ensureDatabaseOpen() throws SQLException {
        // Reopens when no handle has been fetched yet or when an earlier close() shut it down.
        if (database == null || !database.isOpen()) {
            database = dbHelper.getDatabase();
            // The helper may still return null or a closed handle. Callers treat false as "skip
            // the operation and return their sentinel".
            if (database == null || !database.isOpen()) {
                return false;
            }
        }

        return true;
    }


    // Bulk inserts run in one transaction with synchronous writes turned off.
    private void beginBulkInsert() {
        database.execSQL("PRAGMA synchronous=OFF");
        database.beginTransaction();
    }


    private void endBulkInsert() {
        // The transaction is always marked successful, so every statement run since
        // beginBulkInsert is committed together.
        database.setTransactionSuccessful();
        database.endTransaction();
        // Restored only after endTransaction, for the same SQLite rule that applies when switching
        // it off.
        database.execSQL("PRAGMA synchronous=NORMAL");
    }



    /**
     * Deletes by value, not by _id, so every duplicate row holding this number is removed.
     */
    public void removeFavoriteByNumber(String number) {
        if (!ensureDatabaseOpen()) {
            DebugLog.log("removeFavoriteByNumber db NOT OPEN");
            return;
        }

        database.delete("favorites", "contact_phone_number=?", new String[] {number});
    }


    /**
     * No duplicate check is done, so adding a number that is already a favorite stores a second
     * row and still returns true.
     */
    public boolean addFavoriteNumber(String number) {
        if (!ensureDatabaseOpen()) {
            DebugLog.log("addFavoritePhoneNumber db NOT OPEN");
            return false;
        }

        if (number == null) {
            return false;
        }

        ContentValues values = new ContentValues();
        values.put("contact_phone_number", number);

        long rowID = database.insert("favorites", null, values);

        // SQLiteDatabase.insert returns -1 on failure, so any non-negative row id counts as
        // success.
        return rowID > -1;
    }


    public ArrayList<ContactFavorite> getFavoriteContacts() {
        if (!ensureDatabaseOpen()) {
            DebugLog.log("getFavoriteContactsNumbers db NOT OPEN");
            // Returns null rather than an empty list when the database is not open, so callers
            // must tell "unavailable" apart from "no favorites".
            return null;
        }

        Cursor c = database.query(
                "favorites",
                new String[]{"_id", "contact_phone_number"},
                null,
                null,
                null,
                null,
                null
        );

        ArrayList<ContactFavorite> contacts = new ArrayList<>();

        ContactFavorite contact;
        if (c.moveToFirst()) {
            do {
                int i = 0;
                // The index increments read columns 0 and 1 in the order of the projection above
                // (_id, then contact_phone_number). Reordering the projection changes which value
                // goes into each constructor argument.
                contact = new ContactFavorite(c.getInt(i++), c.getString(i++));
                contacts.add(contact);
            } while (c.moveToNext());
        }

        c.close();

        return contacts;
    }


    /**
     * Targets the row by _id, so only one row changes, even if other rows hold the same number.
     */
    public void updateFavoriteByNumber(int id, String number) {
        if (!ensureDatabaseOpen()) {
            DebugLog.log("updateFavoriteByNumber db NOT OPEN");
            return;
        }

        ContentValues values = new ContentValues();
        values.put("contact_phone_number", number);

        database.update("favorites", values, "_id=?", new String[]{String.valueOf(id)});
    }



    /**
     * Static, and works on the database passed in rather than on this instance's handle, so it
     * needs no ensureDatabaseOpen call.
     */
    @Deprecated
    public static String getUserPassword(SQLiteDatabase db) {
        String password = "";

        // Reads the "user" table of the given database. The schema list above does not create that
        // table.
        Cursor c = db.query("user", null, null, null, null, null, null);

        int columnIndexPassword = c.getColumnIndex("password");

        // Only the first row is used. With no rows, the initial empty string is returned.
        if (c.moveToFirst()) {
            password = c.getString(columnIndexPassword);
            c.close();
            return password;
        }

        c.close();

        return password;
    }


    /**
     * A null list is treated like a closed database: the method logs and inserts nothing.
     */
    public void insertProducts(List<NobelProduct> products) {
        if (!ensureDatabaseOpen() || products == null) {
            DebugLog.log("fastInsertProducts db NOT OPEN");
            return;
        }

        // InsertHelper resolves each column index once up front, so the loop only binds values.
        // Every name passed to getColumnIndex must exist in account_products.
        DatabaseUtils.InsertHelper insertHelper = new DatabaseUtils.InsertHelper(database, "account_products");
        int iActive = insertHelper.getColumnIndex("active");
        int iLinkedAccount = insertHelper.getColumnIndex("linked_account");
        int iBalance = insertHelper.getColumnIndex("balance");
        int iCurrency = insertHelper.getColumnIndex("currency");
        int iName = insertHelper.getColumnIndex("name");
        int iPin = insertHelper.getColumnIndex("pin");
        int iSipDomain = insertHelper.getColumnIndex("sip_domain");
        int iSipPassword = insertHelper.getColumnIndex("sip_password");
        int iSipUsername = insertHelper.getColumnIndex("sip_username");
        int iRequiresPin = insertHelper.getColumnIndex("requires_pin_to_dial");

        beginBulkInsert();
        for (NobelProduct product : products) {
            // prepareForReplace makes execute() use INSERT OR REPLACE, so a product with an
            // already-stored pin replaces that row and gets a new _id.
            insertHelper.prepareForReplace();
            // Booleans are stored as the strings "1" and "0". The filter "active=1" used elsewhere
            // still matches because SQLite applies the column's TEXT affinity to the literal 1
            // before comparing.
            insertHelper.bind(iActive, product.isActive() ? "1" : "0");
            insertHelper.bind(iRequiresPin, product.getRequiresPinToDial() ? "1" : "0");
            insertHelper.bind(iLinkedAccount, product.getLinkedAccount());
            insertHelper.bind(iBalance, product.getBalanceAsString());
            insertHelper.bind(iCurrency, product.getCurrency());
            insertHelper.bind(iName, product.getName());
            insertHelper.bind(iPin, product.getPin());
            insertHelper.bind(iSipDomain, product.getSipDomain());
            insertHelper.bind(iSipPassword, product.getSipPassword());
            insertHelper.bind(iSipUsername, product.getSipUsername());
            insertHelper.execute();
        }

        // Releases the compiled statements before the transaction is committed in endBulkInsert.
        insertHelper.close();

        endBulkInsert();
    }


    /**
     * Passes the caller's selection, arguments and order straight to SQLite with all columns. The
     * returned cursor is owned by the caller, and null means the database is not open.
     */
    public Cursor queryProductsTable(String selection, String[] selectionArgs, String sortOrder) {
        if (!ensureDatabaseOpen()) {
            DebugLog.log("queryProductsTable db NOT OPEN");
            return null;
        }

        return database.query("account_products", null, selection, selectionArgs, null, null, sortOrder);
    }


    public NobelProduct getActiveCallingCard() {
        if (!ensureDatabaseOpen()) {
            DebugLog.log("getActiveCallingCard db NOT OPEN");
            return null;
        }

        // If more than one row is marked active, the first row SQLite returns is used.
        // updateActiveCallingCard keeps at most one row active.
        Cursor c = database.query("account_products", null, "active=1", null, null, null, null);
        if (c == null) {
            return null;
        }

        if (c.moveToFirst()) {
            NobelProduct product = NobelProduct.createFromCursor(c);
            c.close();
            return product;
        }

        if (!c.isClosed()) {
            c.close();
        }

        return null;
    }


    public void updateActiveCallingCard(NobelProduct product) {
        // The pin is needed because the second update finds the new active row by pin.
        if (!ensureDatabaseOpen() || product == null || product.getPin() == null) {
            DebugLog.log("updateActiveCallingCard NULL");
            return;
        }

        ContentValues inactiveValues = new ContentValues();
        inactiveValues.put("active", "0");
        // Step one clears every active flag. Without it, the old card would stay active next to
        // the new one.
        database.update("account_products", inactiveValues, "active=?", new String[]{"1"});

        ContentValues activeValues = new ContentValues();
        activeValues.put("active", "1");
        // Step two marks the chosen card. The two updates are not in one transaction, and if no
        // row has this pin, no card is active afterwards.
        database.update("account_products", activeValues, "pin=?", new String[]{product.getPin()});
    }


    /**
     * Always targets rows whose linked_account equals the fixed literal below, the same literal
     * getNobelAppCreditProduct searches for. Returns the number of updated rows, or -1 when the
     * database is closed or values is null.
     */
    public int updateProductsTableByLinkedAccount(ContentValues values) {
        if (ensureDatabaseOpen() && values != null) {
            return database.update("account_products", values, "linked_account = ?",
                    new String[]{"NobelApp_Credit_Deals_GUID"});
        }

        DebugLog.log("updateProductsTableByLinkedAccount db NOT OPEN");
        return -1;
    }


    /**
     * Matches by the UNIQUE pin column, so at most one row is updated.
     */
    public void updateProductsTableByPin(ContentValues values, String pin) {
        if (ensureDatabaseOpen() && pin != null) {
            database.update("account_products", values, "pin = ?", new String[]{pin});
            return;
        }

        DebugLog.log("updateProductsTableByPin db NOT OPEN");
    }


    /**
     * Removes every product linked to the given account key. A null key only produces the log
     * line.
     */
    public void deleteFromProductsTableByLinkedAccount(String linkedAccount) {
        if (ensureDatabaseOpen() && linkedAccount != null) {
            database.delete("account_products", "linked_account=?", new String[]{linkedAccount});
            return;
        }

        DebugLog.log("deleteFromProductsTableByLinkedAccount db NOT OPEN");
    }


    public NobelProduct getNobelAppCreditProduct() {
        if (!ensureDatabaseOpen()) {
            DebugLog.log("getNobelAppCreditProduct db NOT OPEN");
            return null;
        }

        // Uses the same literal as updateProductsTableByLinkedAccount. The two log messages below
        // tell a null cursor apart from a query that found no rows.
        Cursor c = database.query("account_products", null, "linked_account = ?",
                new String[]{"NobelApp_Credit_Deals_GUID"}, null, null, null);
        if (c == null) {
            DebugLog.log("getNobelAppCreditProduct return null 1");
            return null;
        }

        if (c.moveToFirst()) {
            NobelProduct product = NobelProduct.createFromCursor(c);
            c.close();
            return product;
        }

        if (!c.isClosed()) {
            c.close();
        }

        DebugLog.log("getNobelAppCreditProduct return null 2");
        return null;
    }


    /**
     * pin is UNIQUE, so the query returns at most one row. A null pin returns null without
     * querying.
     */
    public NobelProduct getProductByKey(String pin) {
        if (!ensureDatabaseOpen() || pin == null) {
            DebugLog.log("getProductByKey db NOT OPEN");
            return null;
        }

        NobelProduct product = null;

        Cursor c = database.query("account_products", null, "pin=?", new String[]{pin}, null, null, null);
        if (c != null && c.moveToFirst()) {
            product = NobelProduct.createFromCursor(c);
        }

        if (c != null && !c.isClosed()) {
            c.close();
        }

        return product;
    }


    /**
     * linked_account is not UNIQUE in account_products, so when several products share an account,
     * only the first returned row is mapped.
     */
    public NobelProduct getProductByLinkedAccount(String linkedAccount) {
        if (!ensureDatabaseOpen() || linkedAccount == null) {
            DebugLog.log("getProductByName db NOT OPEN");
            return null;
        }

        NobelProduct product = null;

        Cursor c = database.query("account_products", null, "linked_account=?", new String[]{linkedAccount}, null, null, null);
        if (c != null && c.moveToFirst()) {
            product = NobelProduct.createFromCursor(c);
        }

        if (c != null && !c.isClosed()) {
            c.close();
        }

        return product;
    }


    /**
     * Resolves a product to its parent in two queries: first it reads the product's linked_account
     * by pin, then it loads the linked_account row whose unique_key equals that value.
     */
    public LinkedAccount getProductParentAccount(String pin) {
        if (!ensureDatabaseOpen()) {
            DebugLog.log("getProductParentAccount db NOT OPEN");
            return null;
        }

        // Only the linked_account column is selected, because just that value is needed for the
        // second lookup.
        Cursor c = database.query("account_products", new String[]{"linked_account"}, "pin=?", new String[]{pin}, null,
                null, null);
        if (c == null) {
            return null;
        }

        String linkedAccount;
        if (c.moveToFirst()) {
            linkedAccount = NobelProduct.createFromCursor(c).getLinkedAccount();
            c.close();
        } else {
            linkedAccount = null;
        }

        // A missing product, or one with a blank account link, ends the lookup without running the
        // second query.
        if (AppUtils.isBlank(linkedAccount)) {
            return null;
        }

        // unique_key is UNIQUE, so at most one parent account matches.
        Cursor accountCursor = database.query("linked_account", null, "unique_key=?", new String[]{linkedAccount}, null, null, null);
        if (accountCursor == null) {
            return null;
        }

        if (accountCursor.moveToFirst()) {
            LinkedAccount account = LinkedAccount.createFromCursor(accountCursor);
            accountCursor.close();
            return account;
        }

        if (!accountCursor.isClosed()) {
            accountCursor.close();
        }

        return null;
    }


    /**
     * Uses plain insert, not replace. A row whose unique_key is already stored fails on its own
     * (insert returns -1) and the existing row is kept, while the rest of the batch is still
     * committed.
     */
    public void insertLinkedAccounts(List<LinkedAccount> accounts) {
        if (!ensureDatabaseOpen() || accounts == null) {
            DebugLog.log("insertLinkedAccounts db NOT OPEN");
            return;
        }

        beginBulkInsert();
        for (LinkedAccount account : accounts) {
            // LinkedAccount.createContentValues decides which columns are written, so the column
            // names it uses must match the linked_account table.
            ContentValues values = LinkedAccount.createContentValues(account);
            database.insert("linked_account", null, values);
        }

        endBulkInsert();
    }


    /**
     * Looks up by the UNIQUE unique_key, so at most one account is returned.
     */
    public LinkedAccount getAccountByKey(String key) {
        if (!ensureDatabaseOpen() || key == null) {
            DebugLog.log("getAccountByKey db NOT OPEN");
            return null;
        }

        LinkedAccount account = null;

        Cursor c = database.query("linked_account", null, "unique_key=?", new String[]{key}, null, null, null);
        if (c != null && c.moveToFirst()) {
            account = LinkedAccount.createFromCursor(c);
        }

        if (c != null && !c.isClosed()) {
            c.close();
        }

        return account;
    }


    /**
     * Same pass-through contract as queryProductsTable: the caller supplies the filter and sort
     * order and must close the returned cursor.
     */
    public Cursor getAllLinkedAccounts(String selection, String[] selectionArgs, String sortOrder) {
        if (!ensureDatabaseOpen()) {
            DebugLog.log("getAllLinkedAccounts db NOT OPEN");
            return null;
        }

        return database.query("linked_account", null, selection, selectionArgs, null, null, sortOrder);
    }


    /**
     * Does nothing, apart from logging, when key or values is null, so a missing key never turns
     * into an update of every row.
     */
    public void updateLinkedAccount(ContentValues values, String key) {
        if (ensureDatabaseOpen() && key != null && values != null) {
            database.update("linked_account", values, "unique_key = ?", new String[]{key});
            return;
        }

        DebugLog.log("updateLinkedAccount db NOT OPEN");
    }


    /**
     * Deletes the single account with this unique_key. Products that point to it in
     * account_products are left as they are.
     */
    public void deleteLinkedAccount(String key) {
        if (ensureDatabaseOpen() && key != null) {
            database.delete("linked_account", "unique_key = ?", new String[]{key});
            return;
        }

        DebugLog.log("deleteLinkedAccount db NOT OPEN");
    }


    public int getLinkedAccountsTotalCount() {
        if (!ensureDatabaseOpen()) {
            DebugLog.log("getLinkedAccountsTotalCount db NOT OPEN");
            return 0;
        }

        int count = 0;
        // count(*) always returns exactly one row, so moveToFirst fails only if the query itself
        // goes wrong. An empty table gives 0.
        Cursor c = database.query("linked_account", new String[]{"count(*) AS count"}, null, null, null, null, null);
        if (c == null) {
            return 0;
        }

        if (c.moveToFirst()) {
            count = c.getInt(0);
            c.close();
        }

        if (!c.isClosed()) {
            c.close();
        }

        return count;
    }


    /**
     * The account table has no key or ordering, so the first row the query returns is taken as the
     * account id.
     */
    public String getAccountId() {
        if (!ensureDatabaseOpen()) {
            DebugLog.log("getAutorecharge db NOT OPEN");
            return null;
        }

        Cursor c = database.query("account", null, null, null, null, null, null);
        if (c == null) {
            return null;
        }

        if (c.moveToFirst()) {
            String accountId = c.getString(c.getColumnIndex("account_id"));
            c.close();
            return accountId;
        }

        if (!c.isClosed()) {
            c.close();
        }

        return null;
    }


    /**
     * Each call appends a new row. Nothing here removes older ids, so getAccountId may keep
     * returning an earlier value.
     */
    public void insertAccountId(String accountId) {
        if (ensureDatabaseOpen() && accountId != null) {
            ContentValues values = new ContentValues();
            values.put("account_id", accountId);
            database.insert("account", null, values);
            return;
        }

        DebugLog.log("emptyAutorechargeTable db NOT OPEN");
    }


    /**
     * reg_id is UNIQUE, so a region that is already stored is replaced in place by the
     * replace-mode insert below.
     */
    public void insertRegions(List<Region> regions) {
        if (!ensureDatabaseOpen() || regions == null) {
            DebugLog.log("fastInsertRegion db NOT OPEN");
            return;
        }

        DatabaseUtils.InsertHelper insertHelper = new DatabaseUtils.InsertHelper(database, "region");
        int iKey = insertHelper.getColumnIndex("reg_id");
        int iIsoCode = insertHelper.getColumnIndex("iso_code");
        int iCallRate = insertHelper.getColumnIndex("mobile_rate");
        int iRegType = insertHelper.getColumnIndex("type");
        int iCurrency = insertHelper.getColumnIndex("currency");
        int iName = insertHelper.getColumnIndex("name");
        int iPrefix = insertHelper.getColumnIndex("prefix");
        int iSMSrate = insertHelper.getColumnIndex("sms_rate");

        beginBulkInsert();
        for (Region r : regions) {
            insertHelper.prepareForReplace();
            insertHelper.bind(iKey, r.getKey());
            insertHelper.bind(iIsoCode, r.getIsoCode());
            insertHelper.bind(iCallRate, r.getCallRate());
            insertHelper.bind(iRegType, r.getRegType());
            insertHelper.bind(iCurrency, r.getCurrency());
            insertHelper.bind(iName, r.getName());
            insertHelper.bind(iPrefix, r.getPrefix());
            insertHelper.bind(iSMSrate, r.getSmsRate());
            insertHelper.execute();
        }

        insertHelper.close();

        endBulkInsert();
    }


    /**
     * A null iso code leads to a query for iso_code = NULL bound as an argument. Returns null only
     * when the database is closed, and an empty list when no rows match.
     */
    public List<Region> getRegionsForIsoCode(String countryIsoCode) {
        if (!ensureDatabaseOpen()) {
            DebugLog.log("getRegionsForIsoCode db NOT OPEN");
            return null;
        }

        List<Region> regions = new ArrayList<>();

        String where = "iso_code=?";
        String[] whereArgs = new String[]{countryIsoCode};
        // Grouping by name gives one Region per distinct name. For the other columns SQLite takes
        // values from one row of each group, so regions sharing a name collapse into one.
        String groupBy = "name";

        Cursor c = database.query("region", null, where, whereArgs, groupBy, null, null);

        if (c == null || !c.moveToFirst()) {
            return regions;
        }

        do {
            // createFromCursor may return null, and such rows are dropped instead of being added.
            Region region = Region.createFromCursor(c);
            if (region != null) {
                regions.add(region);
            }
        } while (c.moveToNext());

        c.close();

        return regions;
    }


    public Region getRegionByKey(String regionKey) {
        if (!ensureDatabaseOpen() || AppUtils.isBlank(regionKey)) {
            DebugLog.log("getRegionByKey db NOT OPEN");
            return null;
        }

        Region region = null;

        String where = "reg_id=?";
        String[] whereArgs = new String[]{regionKey};

        Cursor c = database.query("region", null, where, whereArgs, null, null, null);

        if (c != null && c.moveToFirst()) {
            region = Region.createFromCursor(c);
        }

        if (c != null && !c.isClosed()) {
            c.close();
        }

        return region;
    }


    /**
     * Returns every stored region ordered for prefix matching: longest numeric prefix first, then
     * name descending when prefixes tie.
     */
    public ArrayList<Region> getRegionsByPrefixDesc() {
        if (!ensureDatabaseOpen()) {
            DebugLog.log("db NOT OPEN");
            return null;
        }

        ArrayList<Region> regions = new ArrayList<>();
        Cursor c;
        try {
            // The CAST gives numeric order. With prefixes "9" and "44", the numbers sort 44 then
            // 9, while plain text order would put "9" first.
            String orderBy = "CAST(prefix AS INTEGER) DESC, name DESC";
            c = database.query("region", null, null, null, null, null, orderBy);

        } catch (Exception e) {
            e.printStackTrace();
            return regions;
        }

        if (c != null && c.moveToFirst()) {
            do {
                regions.add(Region.createFromCursor(c));
            } while (c.moveToNext());

            c.close();
        }

        if (c != null && !c.isClosed()) {
            c.close();
        }

        return regions;
    }


    public double getCheapestSmsRate() {
        if (!ensureDatabaseOpen()) {
            DebugLog.log("getCheapestSmsRate db NOT OPEN");
            return -1.0;
        }

        Region region = null;
        // The LIMIT is appended to the order clause, so SQLite returns at most one row: the lowest
        // sms_rate after rows equal to the excluded literal are filtered out.
        Cursor c = database.query("region", new String[]{"sms_rate"}, "sms_rate != 'NOT_SET.0'", null, null, null,
                "sms_rate ASC LIMIT 1");
        if (c == null) {
            return -1.0;
        }

        if (c.moveToFirst()) {
            region = Region.createFromCursor(c);
        }

        if (!c.isClosed()) {
            c.close();
        }

        // -1.0 serves as "no rate" for a closed database, a null cursor, no rows and a null Region
        // alike.
        if (region != null) {
            return region.getSmsRate();
        }

        return -1.0;
    }


    /**
     * Returns the number of rows updated, or -1 when the database is closed or values or key is
     * null.
     */
    public int updateRegionByKey(ContentValues values, String key) {
        int updated = -1;

        if (ensureDatabaseOpen() && values != null && key != null) {
            updated = database.update("region", values, "reg_id = ?", new String[]{key});

        } else {
            DebugLog.log("deleteRegionByKey db NOT OPEN");
        }

        return updated;
    }


    /**
     * Deletes by the UNIQUE reg_id, so at most one region is removed.
     */
    public void deleteRegion(String key) {
        if (ensureDatabaseOpen() && key != null) {
            database.delete("region", "reg_id = ?", new String[]{key});

        } else {
            DebugLog.log("deleteRegionByKey db NOT OPEN");
        }
    }


    /**
     * Removes every autorecharge row. The table is left in place.
     */
    public void clearAutorecharge() {
        if (!ensureDatabaseOpen()) {
            DebugLog.log("emptyAutorechargeTable db NOT OPEN");
            return;
        }

        database.delete("autorecharge", null, null);
    }


    /**
     * autorecharge has no UNIQUE column, so replace mode acts as a plain insert and each call adds
     * a row. getAutorecharge and hasAccountAutorecharge read only the first row.
     */
    public void insertAutorecharge(Autorecharge autorecharge) {
        if (!ensureDatabaseOpen() || autorecharge == null) {
            DebugLog.log("db NOT OPEN");
            return;
        }

        DatabaseUtils.InsertHelper insertHelper = new DatabaseUtils.InsertHelper(database, "autorecharge");
        int iAmount = insertHelper.getColumnIndex("amount");
        int iEnabled = insertHelper.getColumnIndex("enabled");
        int iCurrency = insertHelper.getColumnIndex("currency");
        int iThreshold = insertHelper.getColumnIndex("threshold");
        int iDestination = insertHelper.getColumnIndex("destination");

        beginBulkInsert();
        insertHelper.prepareForReplace();
        insertHelper.bind(iAmount, autorecharge.getAmount());
        // Binds an integer 1 or 0. The TEXT column stores it as "1" or "0".
        insertHelper.bind(iEnabled, autorecharge.isEnabled() ? 1 : 0);
        insertHelper.bind(iCurrency, autorecharge.getCurrency());
        insertHelper.bind(iThreshold, autorecharge.getThreshold());
        insertHelper.bind(iDestination, autorecharge.getDestination());
        insertHelper.execute();

        insertHelper.close();

        endBulkInsert();
    }


    /**
     * Returns the first row as an Autorecharge, or null when the table is empty or the database is
     * closed.
     */
    public Autorecharge getAutorecharge() {
        if (!ensureDatabaseOpen()) {
            DebugLog.log("getAutorecharge db NOT OPEN");
            return null;
        }

        Cursor c = database.query("autorecharge", null, null, null, null, null, null);
        if (c == null) {
            return null;
        }

        if (c.moveToFirst()) {
            Autorecharge autorecharge = Autorecharge.createFromCursor(c);
            c.close();
            return autorecharge;
        }

        if (!c.isClosed()) {
            c.close();
        }

        return null;
    }


    /**
     * The update has no where clause, so every autorecharge row receives the same values. The log
     * line reports how many rows changed.
     */
    public void updateAutorecharge(Autorecharge autorecharge) {
        if (!ensureDatabaseOpen() || autorecharge == null) {
            DebugLog.log("updateAutorechargeDestination db NOT OPEN");
            return;
        }

        ContentValues values = Autorecharge.createContentValues(autorecharge);
        DebugLog.log("updateAutorechargeDestination updated: " + database.update("autorecharge", values, null, null));
    }


    /**
     * Returns true when the database is closed or the cursor is null. It returns false only when
     * the count query actually gives zero rows.
     */
    public boolean hasAutorechargeEntries() {
        if (!ensureDatabaseOpen()) {
            DebugLog.log("isSmsTableEmpty db NOT OPEN");
            return true;
        }

        Cursor c = database.query("autorecharge", new String[]{"count(*) AS count"}, null, null, null, null, null);
        if (c == null) {
            return true;
        }

        int count = c.moveToFirst() ? c.getInt(0) : 0;

        if (!c.isClosed()) {
            c.close();
        }

        return count > 0;
    }


    /**
     * Reads only the first autorecharge row. The result is true only when that row exists, its
     * destination equals the argument ignoring case, and it is enabled.
     */
    public boolean hasAccountAutorecharge(String destination) {
        if (!ensureDatabaseOpen()) {
            DebugLog.log("hasAccountAutorecharge db NOT OPEN");
            return false;
        }

        Autorecharge autorecharge = null;
        Cursor c = database.query("autorecharge", null, null, null, null, null, null);
        if (c == null) {
            return false;
        }

        if (c.moveToFirst()) {
            autorecharge = Autorecharge.createFromCursor(c);
            c.close();
        }

        // For example, a stored destination "ABC" with enabled set returns true for "abc". With
        // enabled unset it returns false whatever the destination.
        return autorecharge != null && destination != null && destination.equalsIgnoreCase(autorecharge.getDestination())
                && autorecharge.isEnabled();
    }


    /**
     * bundle_key is UNIQUE, so a bundle that is already stored is replaced with fresh values, such
     * as remaining minutes and status.
     */
    public void insertBundles(List<NobelBundle> bundles) {
        if (!ensureDatabaseOpen() || bundles == null) {
            DebugLog.log("fastInsertBundles db NOT OPEN");
            return;
        }

        DatabaseUtils.InsertHelper insertHelper = new DatabaseUtils.InsertHelper(database, "account_bundle");
        int iCountry = insertHelper.getColumnIndex("country");
        int iExpDate = insertHelper.getColumnIndex("expiration_date");
        int iStatus = insertHelper.getColumnIndex("status");
        int iRemMinutes = insertHelper.getColumnIndex("remaining_minutes");
        int iType = insertHelper.getColumnIndex("type");
        int iName = insertHelper.getColumnIndex("name");
        int iBundleKey = insertHelper.getColumnIndex("bundle_key");
        int iEndDate = insertHelper.getColumnIndex("end_date");
        int iActivationDate = insertHelper.getColumnIndex("activation_date");

        beginBulkInsert();
        for (NobelBundle bundle : bundles) {
            insertHelper.prepareForReplace();
            insertHelper.bind(iCountry, bundle.getCountry());
            insertHelper.bind(iExpDate, bundle.getExpirationDate());
            insertHelper.bind(iStatus, bundle.getStatus());
            insertHelper.bind(iRemMinutes, bundle.getRemainingMinutes());
            insertHelper.bind(iType, bundle.getTypeAsString());
            insertHelper.bind(iName, bundle.getName());
            insertHelper.bind(iBundleKey, bundle.getBundleKey());
            insertHelper.bind(iEndDate, bundle.getEndDate());
            insertHelper.bind(iActivationDate, bundle.getActivationDate());

            insertHelper.execute();
        }

        insertHelper.close();

        endBulkInsert();
    }


    /**
     * Orders by the INTEGER expiration_date column, newest first. The caller owns the returned
     * cursor and must close it.
     */
    public Cursor getBundlesByName(String bundleName) {
        if (!ensureDatabaseOpen() || bundleName == null) {
            DebugLog.log("getBundlesByName db NOT OPEN");
            return null;
        }

        String selection = "name=?";
        String sortOrder = "expiration_date DESC";

        return database.query("account_bundle", null, selection, new String[]{bundleName}, null, null, sortOrder);
    }


    /**
     * Looks up by the UNIQUE bundle_key, so at most one bundle is returned.
     */
    public NobelBundle getBundleByKey(String bundleKey) {
        if (!ensureDatabaseOpen() || bundleKey == null) {
            DebugLog.log("getBundleByKey db NOT OPEN");
            return null;
        }

        NobelBundle bundle = null;

        String where = "bundle_key=?";
        String[] whereArgs = new String[]{bundleKey};

        Cursor c = database.query("account_bundle", null, where, whereArgs, null, null, null);

        if (c != null && c.moveToFirst()) {
            bundle = NobelBundle.createFromCursor(c);
        }

        if (c != null && !c.isClosed()) {
            c.close();
        }

        return bundle;
    }


    /**
     * Counts rows with this exact name. It returns 0 both for no matches and for a closed database
     * or null name.
     */
    public int countBundlesByName(String name) {
        if (!ensureDatabaseOpen() || (name == null)) {
            DebugLog.log("getBundleByKey db NOT OPEN");
            return 0;
        }

        int count = 0;

        String where = "name=?";
        String[] whereArgs = new String[]{name};

        Cursor c = database.query("account_bundle", new String[]{"count(*) AS count"}, where, whereArgs, null, null, null);
        if (c == null) {
            return 0;
        }
        if (c.moveToFirst()) {
            count = c.getInt(0);
        }

        if (!c.isClosed()) {
            c.close();
        }

        return count;
    }


    public NobelBundle getFreeCreditBundle() {
        if (!ensureDatabaseOpen()) {
            DebugLog.log("getFreeCreditBundle db NOT OPEN");
            return null;
        }

        // Matches the type string written by insertBundles from getTypeAsString. When several
        // bundles have that type, the first returned row wins.
        Cursor c = database.query("account_bundle", null, "type = ?", new String[]{"F"}, null, null, null);
        if (c == null) {
            return null;
        }

        if (c.moveToFirst()) {
            NobelBundle bundle = NobelBundle.createFromCursor(c);
            c.close();
            return bundle;
        }

        if (!c.isClosed()) {
            c.close();
        }

        return null;
    }


    /**
     * Returns the number of rows updated, or -1 when the database is closed or key or values is
     * null.
     */
    public int updateBundleByKey(String key, ContentValues values) {
        int updated = -1;

        if (ensureDatabaseOpen() && key != null && values != null) {
            updated = database.update("account_bundle", values, "bundle_key = ?", new String[] {key});

        } else {
            DebugLog.log("updateBundleByKey db NOT OPEN");
        }

        return updated;
    }


    /**
     * Deletes by the UNIQUE bundle_key. A null key only logs.
     */
    public void deleteBundleByKey(String key) {
        if (ensureDatabaseOpen() && key != null) {
            database.delete("account_bundle", "bundle_key = ?", new String[] {key});

        } else {
            DebugLog.log("db NOT OPEN");
        }
    }


    /**
     * iso_code is UNIQUE, so reinserting a country replaces its name, prefix and priority.
     */
    public void insertCountries(List<CountryObject> countries) {
        if (!ensureDatabaseOpen() || countries == null) {
            DebugLog.log("insertCountries db NOT OPEN");
            return;
        }

        DatabaseUtils.InsertHelper insertHelper = new DatabaseUtils.InsertHelper(database, "countries");
        int iKey = insertHelper.getColumnIndex("iso_code");
        int iName = insertHelper.getColumnIndex("name");
        int iPrefix = insertHelper.getColumnIndex("prefix");
        int iPriority = insertHelper.getColumnIndex("priority");

        beginBulkInsert();
        for (CountryObject country : countries) {
            insertHelper.prepareForReplace();
            insertHelper.bind(iKey, country.getIsoCode());
            insertHelper.bind(iName, country.getName());
            insertHelper.bind(iPrefix, country.getPrefix());
            insertHelper.bind(iPriority, country.getPriority());
            insertHelper.execute();
        }

        insertHelper.close();

        endBulkInsert();
    }


    public ArrayList<CountryObject> getCountries() {
        if (!ensureDatabaseOpen()) {
            DebugLog.log("getCountries db NOT OPEN");
            return null;
        }

        // Higher priority first, then names in case-insensitive order, so "alpha" sorts before
        // "Beta" when both have the same priority.
        String orderBy = "priority DESC, name COLLATE NOCASE ASC";
        Cursor c = database.query("countries", null, null, null, null, null, orderBy);
        if (c == null) {
            return null;
        }

        ArrayList<CountryObject> countries = new ArrayList<>();

        if (c.moveToFirst()) {
            do {
                CountryObject country = CountryObject.createFromCursor(c);
                // Rows that CountryObject.createFromCursor cannot map (null) are skipped instead
                // of being added.
                if (country != null) {
                    countries.add(country);
                }
            } while (c.moveToNext());
        }
        c.close();

        return countries;
    }


    public int deleteCountriesByIsoCodes(List<String> isoCodes) {
        if (!ensureDatabaseOpen()) {
            return 0;
        }

        // One bound argument per code keeps the codes out of the SQL text.
        String[] whereArgs = isoCodes.toArray(new String[0]);
        // For three codes this builds "?,?,?", so the where clause becomes iso_code IN (?,?,?).
        // With an empty list it is IN (), which SQLite treats as matching nothing. Returns the
        // number of deleted rows.
        String placeholders = TextUtils.join(",", Collections.nCopies(isoCodes.size(), "?"));

        return database.delete("countries", "iso_code IN (" + placeholders + ")", whereArgs);
    }


    public boolean areCountriesInDatabase() {
        if (!ensureDatabaseOpen()) {
            DebugLog.log("areCountriesInDatabase db NOT OPEN");
            return false;
        }

        int count = 0;
        // The count query gives one row, so the result is true only when at least one country is
        // stored.
        Cursor c = database.query("countries", new String[]{"count(*) AS count"}, null, null, null, null, null);
        if (c == null) {
            return false;
        }
        if (c.moveToFirst()) {
            count = c.getInt(0);
            c.close();
        }
        if (!c.isClosed()) {
            c.close();
        }

        return count > 0;
    }


    public CountryObject getCountryByKey(String countryKey) {
        if (!ensureDatabaseOpen() || countryKey == null) {
            DebugLog.log("getCountryByKey db NOT OPEN");
            return null;
        }

        CountryObject country = null;

        String where = "iso_code=?";
        String[] whereArgs = new String[]{countryKey};

        // iso_code is UNIQUE in countries, so at most one row matches.
        Cursor c = database.query("countries", null, where, whereArgs, null, null, null);

        if (c != null && c.moveToFirst()) {
            country = CountryObject.createFromCursor(c);
        }

        if (c != null && !c.isClosed()) {
            c.close();
        }

        return country;
    }


    /**
     * Finds the country whose prefix is the longest match at the start of the number.
     */
    public CountryObject getCountryByPhoneNo(String phoneNumber) {
        if (!ensureDatabaseOpen() || AppUtils.isBlank(phoneNumber)) {
            DebugLog.log("getCountryByPhoneNo db NOT OPEN");
            return null;
        }

        // The number is first normalized with PhoneNumbers.digitsOnly. A blank result ends the
        // lookup before any SQL runs.
        String digits = PhoneNumbers.digitsOnly(phoneNumber);
        if (AppUtils.isBlank(digits)) {
            return null;
        }

        CountryObject country = null;

        // Every country whose prefix starts the digit string matches the LIKE. Sorting prefix in
        // descending text order puts the longer of two nested prefixes first. For example, with
        // digits 441234 and prefixes "4" and "44", both match and "44" is returned.
        String query = "SELECT * FROM countries where " + digits + " like prefix || '%' order by prefix desc limit 1";
        Cursor c = database.rawQuery(query, null);

        if (c != null && c.moveToFirst()) {
            country = CountryObject.createFromCursor(c);
        }

        if (c != null && !c.isClosed()) {
            c.close();
        }

        return country;
    }


    /**
     * Updates by iso_code, which is UNIQUE in country_regions. Returns the number of changed rows,
     * or -1 when the database is closed or values or isoCode is null.
     */
    public int updateCountryRegionByKey(ContentValues values, String isoCode) {
        int updated = -1;

        if (ensureDatabaseOpen() && values != null && isoCode != null) {
            updated = database.update("country_regions", values, "iso_code = ?", new String[] {isoCode});

        } else {
            DebugLog.log("updateCountryRegionByKey db NOT OPEN");
        }

        return updated;
    }


    /**
     * iso_code is UNIQUE in country_regions, so an incoming country region replaces the stored
     * one, including its regions column.
     */
    public void insertCountryRegions(List<CountryRegion> regions) {
        if (!ensureDatabaseOpen() || regions == null) {
            DebugLog.log("fastInsertCountryRegion db NOT OPEN");
            return;
        }

        DatabaseUtils.InsertHelper insertHelper = new DatabaseUtils.InsertHelper(database, "country_regions");
        int iKey = insertHelper.getColumnIndex("iso_code");
        int iName = insertHelper.getColumnIndex("name");
        int iPrefix = insertHelper.getColumnIndex("prefix");
        int iRegionsList = insertHelper.getColumnIndex("regions");
        int iPriority = insertHelper.getColumnIndex("priority");

        beginBulkInsert();
        for (CountryRegion region : regions) {
            insertHelper.prepareForReplace();
            insertHelper.bind(iKey, region.getIsoCode());
            insertHelper.bind(iName, region.getName());
            insertHelper.bind(iPrefix, region.getPrefix());
            insertHelper.bind(iRegionsList, region.getRegions());
            insertHelper.bind(iPriority, region.getPriority());

            insertHelper.execute();
        }

        insertHelper.close();

        endBulkInsert();
    }


    /**
     * The closed-database case and the null-code case log different messages, but both return
     * null.
     */
    public CountryRegion getCountryRegionByKey(String countryIsoCode) {
        if (!ensureDatabaseOpen()) {
            DebugLog.log("getCountryRegionByKey db NOT OPEN");
            return null;
        }

        if (countryIsoCode == null) {
            DebugLog.log("getCountryRegionByKey countryIsoCode NULL");
            return null;
        }

        CountryRegion countryRegion = null;

        String where = "iso_code=?";
        String[] whereArgs = new String[]{countryIsoCode};

        Cursor c = database.query("country_regions", null, where, whereArgs, null, null, null);
        if (c != null && c.moveToFirst()) {
            countryRegion = CountryRegion.createFromCursor(c);
        }

        if (c != null && !c.isClosed()) {
            c.close();
        }

        return countryRegion;
    }


    /**
     * Builds CountryObjects from country_regions, not from countries. That works because both
     * tables share the iso_code, name, prefix and priority columns. Same ordering as getCountries.
     */
    public List<CountryObject> getCountriesList() {
        if (!ensureDatabaseOpen()) {
            DebugLog.log("getCountriesList db NOT OPEN");
            return null;
        }

        List<CountryObject> countriesList = new ArrayList<>();
        Cursor c = database.query("country_regions", null, null, null, null, null,
                "priority DESC, name COLLATE NOCASE ASC");
        if (c == null) {
            return countriesList;
        }

        if (c.moveToFirst()) {
            do {
                CountryObject country = CountryObject.createFromCursor(c);
                if (country != null) {
                    countriesList.add(country);
                }
            } while (c.moveToNext());
        }

        if (!c.isClosed()) {
            c.close();
        }

        return countriesList;
    }


    /**
     * Returns an empty list, never null, when the database is closed or nothing matches.
     */
    public List<CountryObject> getCountriesWithAccessNumbers() {
        List<CountryObject> countriesList = new ArrayList<>();
        if (!ensureDatabaseOpen()) {
            DebugLog.log("getCountriesWithAccessNumbers db NOT OPEN");
            return countriesList;
        }

        String isoCodes = getIsoWithAccessNumbers();
        // The IN list is raw SQL text from getIsoWithAccessNumbers. When no access numbers exist
        // it is "()", and the query returns no countries.
        Cursor c = database.query("country_regions", null, "iso_code IN " + isoCodes, null, null, null,
                "priority DESC, name COLLATE NOCASE ASC");
        if (c == null) {
            return countriesList;
        }

        if (c.moveToFirst()) {
            do {
                CountryObject country = CountryObject.createFromCursor(c);
                if (country != null) {
                    countriesList.add(country);
                }
            } while (c.moveToNext());
            c.close();
        }

        if (!c.isClosed()) {
            c.close();
        }

        return countriesList;
    }


    /**
     * Builds an SQL list like ('US','FR') of the iso codes that have access numbers.
     */
    private String getIsoWithAccessNumbers() {
        if (!ensureDatabaseOpen()) {
            DebugLog.log("getIsoWithAccessNumbers db NOT OPEN");
            return "()";
        }

        // Grouping by iso_code yields each code once, even if a country has several access
        // numbers.
        Cursor c = database.query("access_numbers", new String[]{"iso_code"}, null, null, "iso_code", null, null);
        String isoCodes = "(";
        if (c != null && c.moveToFirst()) {
            do {
                isoCodes = isoCodes + "'" + c.getString(0) + "',";
            } while (c.moveToNext());
        }

        if (c != null && !c.isClosed()) {
            c.close();
        }

        // The loop leaves a trailing comma that is trimmed here. Codes US and FR give
        // "('US','FR'," and then "('US','FR')". With no rows the string is just "(", its length 1
        // skips the trim, and the result is "()".
        return (isoCodes.length() > 1 ? isoCodes.substring(0, isoCodes.length() - 1) : isoCodes) + ")";
    }


    /**
     * code is UNIQUE, so reinserting a currency replaces its names and symbol.
     */
    public void insertCurrencies(List<CurrencyObject> currencies) {
        if (!ensureDatabaseOpen() || currencies == null) {
            DebugLog.log("fastInsertCurrency db NOT OPEN");
            return;
        }

        DatabaseUtils.InsertHelper insertHelper = new DatabaseUtils.InsertHelper(database, "curency");
        int iCode = insertHelper.getColumnIndex("code");
        int iFractionCode = insertHelper.getColumnIndex("fraction_code");
        int iFractionName = insertHelper.getColumnIndex("fraction_name");
        int iName = insertHelper.getColumnIndex("name");
        int iSymbol = insertHelper.getColumnIndex("symbol");

        beginBulkInsert();
        for (CurrencyObject currency : currencies) {
            insertHelper.prepareForReplace();
            insertHelper.bind(iCode, currency.getCode());
            insertHelper.bind(iFractionCode, currency.getFractionCode());
            insertHelper.bind(iFractionName, currency.getFractionName());
            insertHelper.bind(iName, currency.getName());
            insertHelper.bind(iSymbol, currency.getSymbol());
            insertHelper.execute();
        }

        insertHelper.close();

        endBulkInsert();
    }


    public CurrencyObject getCurrencyByKey(String code) {
        if (!ensureDatabaseOpen() || code == null) {
            DebugLog.log("getCurrencyByKey db NOT OPEN");
            return null;
        }

        CurrencyObject currency = null;

        // Both sides are lowercased, so "usd" finds a row stored as "USD".
        Cursor c = database.query("curency", null, "lower(code) =?", new String[]{code.toLowerCase()}, null, null, null);
        if (c != null && c.moveToFirst()) {
            currency = CurrencyObject.createFromCursor(c);
        }

        if (c != null && !c.isClosed()) {
            c.close();
        }

        return currency;
    }


    public void updateCurrencyByKey(String code, ContentValues values) {
        if (ensureDatabaseOpen() && code != null && values != null) {
            // Unlike getCurrencyByKey, this match is exact and case-sensitive, so "usd" does not
            // update a row stored as "USD".
            database.update("curency", values, "code = ?", new String[]{code});
            return;
        }

        DebugLog.log("db NOT OPEN");
    }


    /**
     * phone_number is UNIQUE, so a stored access number is replaced when the same phone number
     * comes in again, even if its access_key changed.
     */
    public void insertAccessNumbers(List<AccessNumber> accessNumbers) {
        if (!ensureDatabaseOpen() || accessNumbers == null) {
            DebugLog.log("fastInsertAccessNumber db NOT OPEN");
            return;
        }

        DatabaseUtils.InsertHelper insertHelper = new DatabaseUtils.InsertHelper(database, "access_numbers");
        int iAccessKey = insertHelper.getColumnIndex("access_key");
        int iIsoCode = insertHelper.getColumnIndex("iso_code");
        int iAniEnabled = insertHelper.getColumnIndex("is_ani_enabled");
        int iTollFree = insertHelper.getColumnIndex("is_toll_free");
        int iPhoneNumber = insertHelper.getColumnIndex("phone_number");
        int iSurchargeCurrency = insertHelper.getColumnIndex("surcharge_currency");
        int iSurchargeRate = insertHelper.getColumnIndex("surcharge_rate");

        NobelAppApplication application = NobelAppApplication.getInstance();
        // Both preferences are read once before the loop. Within one call, the migration check
        // below always compares against these starting values.
        String migrationNumber = PrefsUtil.getStringPref(application, "call_setting_migration_access_number", "");
        String accessNumberKey = PrefsUtil.getStringPref(application, "access_number_key", "");

        beginBulkInsert();
        for (AccessNumber number : accessNumbers) {
            insertHelper.prepareForReplace();
            insertHelper.bind(iAccessKey, number.getAccessKey());
            insertHelper.bind(iIsoCode, number.getIsoCode());
            insertHelper.bind(iSurchargeRate, number.getSurchargeRate());
            insertHelper.bind(iSurchargeCurrency, number.getSurchargeCurrency());
            // Both flags are bound as integers 1/0 into TEXT columns.
            insertHelper.bind(iAniEnabled, number.getIsAniEnabled() ? 1 : 0);
            insertHelper.bind(iTollFree, number.getIsTollFree() ? 1 : 0);
            insertHelper.bind(iPhoneNumber, number.getPhoneNumber());
            insertHelper.execute();

            // A previously saved access number is migrated to its access key.
            if (!TextUtils.isEmpty(migrationNumber) && TextUtils.isEmpty(accessNumberKey)
                    && migrationNumber.equals(number.getPhoneNumber())) {
                Log.d("DatabaseController",
                        "migrate access number " + migrationNumber + " to acc num key " + number.getAccessKey());
                // The key is saved first and the migration number cleared afterwards, so a later
                // call finds the key set and does not migrate again.
                PrefsUtil.putStringPref(application, "access_number_key", number.getAccessKey());
                PrefsUtil.putStringPref(application, "call_setting_migration_access_number", "");
            }
        }

        insertHelper.close();

        endBulkInsert();
    }


    /**
     * iso_code can repeat in access_numbers, so only the first matching number for the country is
     * returned.
     */
    public AccessNumber getAccessNumberByIso(String isoCode) {
        if (!ensureDatabaseOpen() || isoCode == null) {
            DebugLog.log("getAccessNumberByIso db NOT OPEN");
            return null;
        }

        AccessNumber accessNumber = null;

        Cursor c = database.query("access_numbers", null, "iso_code=?", new String[]{isoCode}, null, null, null);
        if (c != null && c.moveToFirst()) {
            accessNumber = AccessNumber.createFromCursor(c);
        }

        if (c != null && !c.isClosed()) {
            c.close();
        }

        return accessNumber;
    }


    /**
     * access_key is not UNIQUE in the schema, so the first matching row is returned.
     */
    public AccessNumber getAccessNumberByKey(String accessKey) {
        if (!ensureDatabaseOpen() || accessKey == null) {
            DebugLog.log("getAccessNumberByKey db NOT OPEN");
            return null;
        }

        AccessNumber accessNumber = null;

        Cursor c = database.query("access_numbers", null, "access_key=?", new String[]{accessKey}, null, null, null);
        if (c != null && c.moveToFirst()) {
            accessNumber = AccessNumber.createFromCursor(c);
        }

        if (c != null && !c.isClosed()) {
            c.close();
        }

        return accessNumber;
    }


    /**
     * Returns an empty list when the database is closed, so callers never get null from this
     * method.
     */
    public List<AccessNumber> getAccessNumbersForCountry(String isoCode) {
        List<AccessNumber> accessNumbers = new ArrayList<>();
        if (!ensureDatabaseOpen()) {
            DebugLog.log("getAccessNumbersForCountry db NOT OPEN");
            return accessNumbers;
        }

        Cursor c = database.query("access_numbers", null, "iso_code=?", new String[]{isoCode}, null, null, null);
        if (c.moveToFirst()) {
            do {
                accessNumbers.add(AccessNumber.createFromCursor(c));
            } while (c.moveToNext());
        }

        c.close();

        return accessNumbers;
    }


    /**
     * Changes every access number of the country at once. Returns the number of rows changed, or
     * -1 when the database is closed or an argument is null.
     */
    public int updateAccessNumberByIso(ContentValues values, String isoCode) {
        if (ensureDatabaseOpen() && values != null && isoCode != null) {
            return database.update("access_numbers", values, "iso_code = ?", new String[]{isoCode});
        }

        DebugLog.log("updateAccessNumberByIso db NOT OPEN");
        return -1;
    }


    /**
     * Returns the number of deleted rows, or -1 when the database is closed or the key is null.
     */
    public int deleteAccessNumberByKey(String accessKey) {
        if (ensureDatabaseOpen() && accessKey != null) {
            return database.delete("access_numbers", "access_key=?", new String[]{accessKey});
        }

        DebugLog.log("deleteAccessNumberByKey db NOT OPEN");
        return -1;
    }


    /**
     * Fills duration and answered on the given event from the TABLE_CALLS row with the same
     * receipt, and returns that same object. If no row matches, the event is returned unchanged.
     */
    public CallEvent loadCallEventDetails(CallEvent event) {
        if (!ensureDatabaseOpen()) {
            DebugLog.log("setLocalCallInfo db NOT OPEN");
            return null;
        }

        Cursor c = database.query("TABLE_CALLS",
                new String[]{"CALLS_DURATION", "CALLS_CALL_ANSWERED"},
                "CALLS_ID_FOR_RECEIPT=?",
                new String[]{event.getReceipt()},
                null,
                null,
                null);

        if (c.moveToFirst()) {
            event.setDuration(c.getLong(0));
            // Boolean.valueOf is true only for the text "true" in any case. insertCallEvent stores
            // Boolean.FALSE, which SQLite keeps as "0" in this TEXT column, so a new row reads as
            // false until updateCallEvent writes "true".
            event.setIsAnswered(Boolean.valueOf(c.getString(1)));
        }

        c.close();

        return event;
    }


    /**
     * Marked deprecated. Each cached row is parsed as a flat string map, and the row's _id is
     * added under "row_id" so the caller can later pass it to deleteCachedWsRequest.
     */
    @Deprecated
    public ArrayList<HashMap<String, String>> getCachedWsRequests() {
        if (!ensureDatabaseOpen()) {
            DebugLog.log("getCachedWsRequests db NOT OPEN");
            return null;
        }

        String orderBy = null;

        Cursor c = database.query("cache_offline_mode", null, null, null, null, null, orderBy);
        if (c == null) {
            return null;
        }

        if (c.moveToFirst()) {
            int iId = c.getColumnIndex("_id");
            int iRequest = c.getColumnIndex("cache");

            ArrayList<HashMap<String, String>> requests = new ArrayList<>();

            Type type = new TypeToken<HashMap<String, String>>() {
            }.getType();

            Gson gsonRequests = new Gson();
            HashMap<String, String> request;
            String json;
            do {
                json = c.getString(iRequest);
                try {
                    request = gsonRequests.fromJson(json, type);
                    if (request != null) {
                        request.put("row_id", c.getString(iId));
                        requests.add(request);
                    }
                } catch (Exception ignored) {
                }

            } while (c.moveToNext());

            c.close();

            return requests;
        } else {
            if (!c.isClosed()) {
                c.close();
            }
        }

        // An empty cache returns null, not an empty list.
        return null;
    }


    /**
     * Appends the request text as a new row. Returns its row id, or -1 when the database is closed
     * or the insert fails.
     */
    public long saveRequestToCache(String request) {
        if (!ensureDatabaseOpen()) {
            DebugLog.log("saveRequestToCache db NOT OPEN");
            return -1;
        }

        ContentValues values = new ContentValues();
        values.put("cache", request);

        return database.insert("cache_offline_mode", null, values);
    }


    /**
     * Turns each cached row back into a BinaryRequest paired with its row id, so the caller can
     * delete the row after it replays the request.
     */
    public List<Pair<String, BinaryRequest>> getCachedRequests(ApiErrorHandler errorHandler) {
        if (!ensureDatabaseOpen()) {
            DebugLog.log("getCachedRequests db NOT OPEN");
            return null;
        }

        String orderBy = null;

        Cursor c = database.query("cache_offline_mode", null, null, null, null, null, orderBy);
        if (c == null) {
            return null;
        }

        if (c.moveToFirst()) {
            int iId, iRequest;
            iId = c.getColumnIndex("_id");
            iRequest = c.getColumnIndex("cache");

            List<Pair<String, BinaryRequest>> requests = null;

            BinaryRequest request;

            Pair<String, BinaryRequest> pair;

            GsonBuilder gsonBuilder = new GsonBuilder();
            RequestJsonAdapter adapter = new RequestJsonAdapter();
            adapter.setErrorHandler(errorHandler);
            // The hierarchy adapter applies to JsonRequest and every subclass, so each rebuilt
            // request is wired to the given error handler.
            gsonBuilder.registerTypeHierarchyAdapter(JsonRequest.class, adapter);
            Gson gson = gsonBuilder.create();

            String json;
            do {
                json = c.getString(iRequest);

                try {
                    String rowId = c.getString(iId);
                    request = gson.fromJson(json, BinaryRequest.class);
                    if (request != null) {
                        pair = Pair.create(rowId, request);
                        // The list is created only when the first row parses, so the result is
                        // null both for an empty cache and for a cache where no row parses.
                        if (requests == null) {
                            requests = new ArrayList<>();
                        }
                        requests.add(pair);
                    }

                } catch (Exception ignored) {}

            } while (c.moveToNext());
            c.close();

            return requests;

        } else {
            if (!c.isClosed()) {
                c.close();
            }
        }

        return null;
    }


    public int deleteCachedWsRequest(String rowId) {
        if (!ensureDatabaseOpen()) {
            DebugLog.log("deleteCachedWsRequest db NOT OPEN");
            return -1;
        }

        if (AppUtils.isBlank(rowId)) {
            DebugLog.log("row_id empty");
            return -1;
        }

        return database.delete("cache_offline_mode", "_id=?", new String[]{rowId});
    }

    /**
     * Once four or more bug reports are cached, drops the one with the lowest log id.
     */
    public void deleteOldestCachedRequest() {
        // Works through the database that NobelAppManager's account repository returns rather than
        // through this instance, and calls its private helpers on that object. Nothing happens
        // while fewer than four bug reports are cached, or when the count query fails (-1).
        if (NobelAppManager.getInstance().getAccountRepository().getDatabase().getBugReportsCount() >= 4) {
            ArrayList<HashMap<String, String>> bugReports = NobelAppManager.getInstance().getAccountRepository().getDatabase().getCachedBugReports();
            String logId;
            if (bugReports != null && bugReports.size() > 0) {
                String logIdKey = "Log id";
                // Long.MAX_VALUE marks "no id found yet". If no report has a non-blank Log id, the
                // value never changes and nothing is deleted.
                long lowestLogId = Long.MAX_VALUE;

                for (HashMap<String, String> report : bugReports) {
                    logId = report.get(logIdKey);
                    if (!AppUtils.isBlank(logId)) {
                        // For reports with Log ids 17, 5 and 9, the lowest value ends up as 5.
                        if (Long.parseLong(logId) < lowestLogId) {
                            lowestLogId = Long.parseLong(logId);
                        }
                    }
                }
                if (lowestLogId != Long.MAX_VALUE) {
                    // Deletes the cached rows that belong to that id, then removes the archive
                    // that FeedbackSendTask keeps under the same id.
                    NobelAppManager.getInstance().getAccountRepository().getDatabase().deleteCachedRequestsByLogId(lowestLogId);
                    FeedbackSendTask.deleteArchive("" + lowestLogId);
                }
            }
        }
    }


    private int getBugReportsCount() {
        if (!ensureDatabaseOpen()) {
            DebugLog.log("getBugReportsCount db NOT OPEN");
            return -1;
        }

        // Treats a cached row as a bug report when its JSON text contains the key "Log id"
        // anywhere. Returns -1 when the count cannot be read.
        Cursor c = database.query("cache_offline_mode", new String[]{"count(*) AS count"}, "cache LIKE '%Log id%'", null,
                null, null, null);
        if (c == null) {
            return -1;
        }

        if (c.moveToFirst()) {
            int count = c.getInt(0);
            c.close();
            return count;
        }

        if (!c.isClosed()) {
            c.close();
        }

        return -1;
    }


    /**
     * Uses the same "Log id" text filter as getBugReportsCount, and parses each matching row into
     * a map that carries its _id under "row_id".
     */
    private ArrayList<HashMap<String, String>> getCachedBugReports() {
        if (!ensureDatabaseOpen()) {
            DebugLog.log("getCachedBugReports db NOT OPEN");
            return null;
        }

        Cursor c = database.query("cache_offline_mode", null, "cache LIKE '%Log id%'", null, null, null, null);
        if (c == null) {
            return null;
        }

        if (c.moveToFirst()) {
            int iId = c.getColumnIndex("_id");
            int iRequest = c.getColumnIndex("cache");

            ArrayList<HashMap<String, String>> requests = new ArrayList<>();

            Type type = new TypeToken<HashMap<String, String>>() {
            }.getType();

            Gson gsonRequests = new Gson();
            HashMap<String, String> request;
            String json;
            do {
                json = c.getString(iRequest);
                request = gsonRequests.fromJson(json, type);
                // Unlike getCachedWsRequests, parsing here is not wrapped in try/catch.
                request.put("row_id", c.getString(iId));
                requests.add(request);

            } while (c.moveToNext());

            c.close();

            return requests;
        } else {
            if (!c.isClosed()) {
                c.close();
            }
        }

        return null;
    }


    private int deleteCachedRequestsByLogId(long logId) {
        if (!ensureDatabaseOpen()) {
            DebugLog.log("getCachedWsRequests db NOT OPEN");
            return -1;
        }

        // The id is written into the LIKE pattern, so every cached row whose text contains that
        // number is deleted. Returns the deleted count, or -1 when the database is closed.
        return database.delete("cache_offline_mode", "cache LIKE '%" + logId + "%'", null);
    }


    /**
     * Returns every call to one number on one local day, newest first. query_date must be a
     * DAY_STAMP value as produced by the expression below.
     */
    public ArrayList<CallHistoryEntry> getCallHistoryForNumber(String callNumber, int query_date) {
        if (!ensureDatabaseOpen()) {
            DebugLog.log("getCallHistoryForNumber db NOT OPEN");
            return null;
        }

        // SQLite allows the result alias DAY_STAMP in the WHERE clause, so the day filter compares
        // against the computed column.
        String selection = "CALLS_PHONE_NUMBER=? AND DAY_STAMP='" + query_date + "'";

        // The day stamp divides the stored milliseconds by 1000, moves the time to local time,
        // truncates it to the start of that day and converts back to UTC, so %s yields the epoch
        // seconds of local midnight. Every call from the same local day gets the same stamp.
        Cursor c = database.query(
                "TABLE_CALLS",
                new String[]{
                        "CALLS_CALL_DATE",
                        "CALLS_DURATION",
                        "STRFTIME('%s', CALLS_CALL_DATE/1000, 'unixepoch', 'localtime', 'start of day', 'utc') as DAY_STAMP",
                        "CALLS_COST"
                },
                selection,
                new String[]{callNumber},
                null,
                null,
                "CALLS_CALL_DATE DESC"
        );

        ArrayList<CallHistoryEntry> callHistory = new ArrayList<>();

        if (c.moveToFirst()) {
            do {
                int i = 0;
                // The index walk follows the projection: call date (parsed as long), duration
                // text, day stamp (parsed as int) and cost text.
                callHistory.add(
                        new CallHistoryEntry(
                                Long.parseLong(c.getString(i++)),
                                c.getString(i++),
                                Integer.parseInt(c.getString(i++)),
                                c.getString(i)
                        )
                );
            } while (c.moveToNext());
        }

        c.close();

        return callHistory;
    }


    /**
     * Removes every call to the number on one local day, using the same day-stamp expression as
     * the history queries.
     */
    public void deleteCallsByNumberAndDay(String number, int dateStamp) {
        if (!ensureDatabaseOpen()) {
            DebugLog.log("db NOT OPEN");
            return;
        }

        // The expression is written out in full because a DELETE statement has no select list in
        // which to define the DAY_STAMP alias.
        String where = "CALLS_PHONE_NUMBER =? AND "
                + "STRFTIME('%s', CALLS_CALL_DATE/1000, 'unixepoch', 'localtime', 'start of day', 'utc')"
                + "='" + dateStamp + "'";

        database.delete("TABLE_CALLS", where, new String[]{number});
    }


    public ArrayList<CallHistoryEntry> getCallHistoryEntries() {
        if (!ensureDatabaseOpen()) {
            DebugLog.log("getCallHistoryEntries db NOT OPEN");
            return null;
        }

        // Groups calls by number and local day, with at most 40 groups. The MAX date is aliased as
        // CALLS_CALL_DATE, so the ordering sorts groups by their latest call. With a single max()
        // aggregate, SQLite takes the bare receipt column from the row that holds that maximum.
        Cursor c = database.query(
                "TABLE_CALLS",
                new String[]{
                        "CALLS_ID_FOR_RECEIPT",
                        "CALLS_PHONE_NUMBER",
                        "MAX(CALLS_CALL_DATE) AS CALLS_CALL_DATE",
                        "STRFTIME('%s', CALLS_CALL_DATE/1000, 'unixepoch', 'localtime', 'start of day', 'utc') as DAY_STAMP",
                        "count(CALLS_PHONE_NUMBER) as TIMES_CALLED"
                },
                null,
                null,
                "CALLS_PHONE_NUMBER, DAY_STAMP",
                null,
                "CALLS_CALL_DATE DESC",
                "40"
        );

        ArrayList<CallHistoryEntry> callHistory = new ArrayList<>();

        int i;
        if (c.moveToFirst()) {
            do {
                i = 0;
                // Arguments follow the projection: receipt, number, latest call date as long, day
                // stamp as int and the group's call count as int.
                callHistory.add(
                        new CallHistoryEntry(
                                c.getString(i++),
                                c.getString(i++),
                                Long.parseLong(c.getString(i++)),
                                Integer.parseInt(c.getString(i++)),
                                Integer.parseInt(c.getString(i))));

            } while (c.moveToNext());
        }

        c.close();

        return callHistory;
    }


    /**
     * Stores a new call with cost "0" and answered false. updateCallEvent later fills in the final
     * duration and answered flag by receipt.
     */
    public boolean insertCallEvent(String receipt, long duration, String phoneNumber, long unixDate) {
        ContentValues values = new ContentValues();
        values.put("CALLS_ID_FOR_RECEIPT", receipt);
        values.put("CALLS_DURATION", Long.toString(duration));
        // Boolean.FALSE is bound as the integer 0, which the TEXT column stores as "0".
        // loadCallEventDetails reads that back as false.
        values.put("CALLS_CALL_ANSWERED", Boolean.FALSE);
        values.put("CALLS_PHONE_NUMBER", phoneNumber);
        values.put("CALLS_CALL_DATE", Long.toString(unixDate));
        values.put("CALLS_COST", "0");

        long row_id = database.insert("TABLE_CALLS", null, values);

        if (row_id == -1) {
            DebugLog.log("Error inserting call event!!!");
            return false;
        }

        return true;
    }


    /**
     * A false answered leaves the stored answered value untouched, so this call can only ever set
     * it to "true", never clear it.
     */
    public void updateCallEvent(String receipt, long duration, Boolean answered) {

        if (!ensureDatabaseOpen()) {
            DebugLog.log("updateCallEvent db NOT OPEN");
            return;
        }

        ContentValues contentValues = new ContentValues();

        // Duration is written as a long and stored as text in the TEXT column, as in
        // insertCallEvent.
        contentValues.put("CALLS_DURATION", duration);

        if (answered) {
            contentValues.put("CALLS_CALL_ANSWERED", answered.toString());
        }

        database.update("TABLE_CALLS", contentValues, "CALLS_ID_FOR_RECEIPT=?", new String[]{receipt});
    }


    /**
     * The number is stored after PhoneNumbers.digitsOnly normalization. Without a uniqueness rule,
     * callers use isInvalidNoAlreadySaved to avoid duplicate rows.
     */
    public void insertInvalidNo(String phoneNumber) {
        if (!ensureDatabaseOpen() || AppUtils.isBlank(phoneNumber)) {
            DebugLog.log("insertInvalidNo db NOT OPEN");
            return;
        }

        String digits = PhoneNumbers.digitsOnly(phoneNumber);
        DebugLog.log("insertInvalidNo: " + digits);

        ContentValues values = new ContentValues();
        values.put("phoneno", digits);
        database.insert("invalid_no", null, values);
    }


    public boolean isInvalidNoAlreadySaved(String phoneNumber) {
        if (!ensureDatabaseOpen() || AppUtils.isBlank(phoneNumber)) {
            DebugLog.log("isInvalidNoAlreadySaved db NOT OPEN");
            return false;
        }

        // Applies the same normalization as insertInvalidNo, so differently formatted inputs that
        // normalize to the same text are treated as one number.
        String digits = PhoneNumbers.digitsOnly(phoneNumber);
        Cursor c = database.query("invalid_no", null, "phoneno=?", new String[]{digits}, null, null, null);

        // With at least one matching row, getCount is positive. The result is false for no rows, a
        // null cursor, a closed database or a blank number.
        int rowCount = c != null && c.moveToFirst() ? c.getCount() : 0;

        if (c != null && !c.isClosed()) {
            c.close();
        }

        return rowCount > 0;
    }


    /**
     * sender_id is UNIQUE, so a message with an id that is already stored is replaced, which
     * updates its status and text.
     */
    public void insertSms(List<SMSMessage> messages) {
        if (!ensureDatabaseOpen() || messages == null) {
            DebugLog.log("insertSms db NOT OPEN");
            return;
        }

        DatabaseUtils.InsertHelper insertHelper = new DatabaseUtils.InsertHelper(database, "sms");
        int iSenderId = insertHelper.getColumnIndex("sender_id");
        int iMessage = insertHelper.getColumnIndex("message");
        int iStatus = insertHelper.getColumnIndex("status");
        int iRequestDate = insertHelper.getColumnIndex("request_date");
        int iDestination = insertHelper.getColumnIndex("destination");

        beginBulkInsert();
        for (SMSMessage message : messages) {
            insertHelper.prepareForReplace();
            insertHelper.bind(iSenderId, message.getId());
            // Stores the display text of each message, not any other field of the SMSMessage.
            insertHelper.bind(iMessage, message.getMessageToDisplay());
            insertHelper.bind(iStatus, message.getStatus());
            insertHelper.bind(iRequestDate, message.getRequestDate());
            insertHelper.bind(iDestination, message.getDestination());
            insertHelper.execute();
        }

        insertHelper.close();

        endBulkInsert();
    }


    public List<SMSMessage> getSmsMessagesForNumber(String destination) {
        if (!ensureDatabaseOpen()) {
            return null;
        }

        // Messages come in ascending text order of request_date. No matching rows returns null,
        // not an empty list.
        Cursor c = database.query("sms", null, "destination=?", new String[]{destination}, null, null, "request_date ASC");
        if (c != null && c.moveToFirst()) {
            List<SMSMessage> messages = new ArrayList<>();
            do {
                messages.add(SMSMessage.createFromCursor(c));
            } while (c.moveToNext());

            c.close();

            return messages;
        }

        if (c != null && !c.isClosed()) {
            c.close();
        }

        return null;
    }


    /**
     * -1 marks a closed database, a blank number or a null cursor, so it can be told apart from a
     * real count of 0.
     */
    public int getSmsCountByNumber(String phoneNumber) {
        if (!ensureDatabaseOpen()) {
            DebugLog.log("getSmsCountByNumber db NOT OPEN");
            return -1;
        }

        if (AppUtils.isBlank(phoneNumber)) {
            DebugLog.log("getSmsCountByNumber phoneNumber null");
            return -1;
        }

        int count = 0;
        Cursor c = database.query("sms", new String[]{"count(*) AS count"}, "destination=?", new String[]{phoneNumber}, null, null, null);
        if (c == null) {
            return -1;
        }

        if (c.moveToFirst()) {
            count = c.getInt(0);
        }

        if (!c.isClosed()) {
            c.close();
        }

        return count;
    }


    /**
     * Returns 0 when the database is closed, so isSmsTableEmpty reports an unavailable database as
     * empty.
     */
    public int getSmsCount() {
        if (!ensureDatabaseOpen()) {
            return 0;
        }

        int count = 0;
        Cursor c = database.query("sms", new String[]{"count(*) AS count"}, null, null, null, null, null);
        if (c == null) {
            return 0;
        }

        if (c.moveToFirst()) {
            count = c.getInt(0);
        }

        if (!c.isClosed()) {
            c.close();
        }

        return count;
    }


    public boolean isSmsTableEmpty() {
        return getSmsCount() == 0;
    }


    public void deleteSmsMessage(String senderId) {
        if (ensureDatabaseOpen() && senderId != null) {
            database.delete("sms", "sender_id=?", new String[]{senderId});
            return;
        }

        DebugLog.log("deleteSmsMessage db NOT OPEN");
    }


    /**
     * Deletes the thread's messages and also its sender-name row, so a later thread to the same
     * destination starts without an old name.
     */
    public void deleteSmsThread(String destination) {
        if (ensureDatabaseOpen() && destination != null) {
            database.delete("sms", "destination=?", new String[]{destination});
            database.delete("sms_from_name", "destination=?", new String[]{destination});
            return;
        }

        DebugLog.log("deleteSmsThread db NOT OPEN");
    }


    public String getSmsNameFrom(String destination) {
        if (!ensureDatabaseOpen() || destination == null) {
            DebugLog.log("getSmsNameFrom db NOT OPEN");
            return null;
        }

        String fromName = null;

        Cursor c = database.query("sms_from_name", null, "destination=?", new String[]{destination}, null, null, null);
        if (c != null && c.moveToFirst()) {
            int iFromName = c.getColumnIndex("from_name");
            // getColumnIndex returns -1 when the column is absent, and that case leaves fromName
            // null.
            if (iFromName >= 0) {
                fromName = c.getString(iFromName);
            }
        }

        if (c != null && !c.isClosed()) {
            c.close();
        }

        return fromName;
    }


    /**
     * destination is UNIQUE in sms_from_name, so a second call for the same destination replaces
     * the earlier name instead of adding a row. Returns the new row id, or -1 when the database is
     * closed, destination is null or the insert fails.
     */
    public long updateOrInsertSmsNameFrom(String destination, String fromName) {
        if (!ensureDatabaseOpen() || destination == null) {
            DebugLog.log("updateOrInsertSmsNameFrom db NOT OPEN");
            return -1;
        }

        ContentValues values = new ContentValues();
        values.put("destination", destination);
        values.put("from_name", fromName);

        // 5 is SQLiteDatabase.CONFLICT_REPLACE
        return database.insertWithOnConflict("sms_from_name", null, values, 5);
    }


    /**
     * sender_id is UNIQUE in livechat, so a message that is already stored is replaced in place,
     * which refreshes its status.
     */
    public void insertLiveChat(List<LiveChatMessage> messages) {
        if (!ensureDatabaseOpen() || messages == null) {
            DebugLog.log("fastInsertLiveChat db NOT OPEN");
            return;
        }

        DatabaseUtils.InsertHelper insertHelper = new DatabaseUtils.InsertHelper(database, "livechat");
        int iSenderId = insertHelper.getColumnIndex("sender_id");
        int iMessage = insertHelper.getColumnIndex("message");
        int iStatus = insertHelper.getColumnIndex("status");
        int iDirection = insertHelper.getColumnIndex("direction");
        int iThread = insertHelper.getColumnIndex("thread");
        int iDate = insertHelper.getColumnIndex("date");

        beginBulkInsert();
        for (LiveChatMessage message : messages) {
            insertHelper.prepareForReplace();
            insertHelper.bind(iSenderId, message.getId());
            insertHelper.bind(iMessage, message.getMessage());
            insertHelper.bind(iStatus, message.getStatus());
            insertHelper.bind(iDirection, message.getDirection());
            insertHelper.bind(iThread, message.getThreadId());
            // The date column holds the message time in milliseconds, which getLivechatThreadById
            // sorts on.
            insertHelper.bind(iDate, message.getTimeStampAsMillies());
            insertHelper.execute();
        }

        insertHelper.close();

        endBulkInsert();
    }


    /**
     * Returns true for a closed database or a table with zero rows, and false otherwise, including
     * when the cursor is null.
     */
    public boolean isLiveChatEmpty() {
        if (!ensureDatabaseOpen()) {
            DebugLog.log("isLiveChatEmpty db NOT OPEN");
            return true;
        }

        Cursor c = database.query("livechat", null, null, null, null, null, null);
        if (c != null && c.getCount() == 0) {
            c.close();
            return true;
        }

        return false;
    }


    /**
     * count(*) gives one row with the total number of live chat messages, or 0 when the database
     * is closed.
     */
    public int getLiveChatFullCount() {
        if (!ensureDatabaseOpen()) {
            DebugLog.log("getLiveChatFullCount db NOT OPEN");
            return 0;
        }

        Cursor c = database.query("livechat", new String[]{"count(*) AS count"}, null, null, null, null, null);
        if (c == null) {
            return 0;
        }

        if (c.moveToFirst()) {
            int count = c.getInt(0);
            c.close();
            return count;
        }

        if (!c.isClosed()) {
            c.close();
        }

        return 0;
    }


    /**
     * sender_id is UNIQUE, so at most one message matches.
     */
    public LiveChatMessage getLiveChatMessageByKey(String senderId) {
        if (!ensureDatabaseOpen() || senderId == null) {
            DebugLog.log("getLiveChatMessageByKey db NOT OPEN");
            return null;
        }

        LiveChatMessage message = null;

        Cursor c = database.query("livechat", null, "sender_id=?", new String[]{senderId}, null, null, null);
        if (c != null && c.moveToFirst()) {
            message = LiveChatMessage.createFromCursor(c);
        }

        if (c != null && !c.isClosed()) {
            c.close();
        }

        return message;
    }


    public LiveChatMessage getLiveChatMessageByThreadId(String threadId) {
        if (!ensureDatabaseOpen() || threadId == null) {
            DebugLog.log("getLiveChatMessageByThreadId db NOT OPEN");
            return null;
        }

        LiveChatMessage message = null;

        // A thread holds many messages. With no ORDER BY, the first row SQLite returns is mapped.
        Cursor c = database.query("livechat", null, "thread=?", new String[]{threadId}, null, null, null);
        if (c != null && c.moveToFirst()) {
            message = LiveChatMessage.createFromCursor(c);
        }

        if (c != null && !c.isClosed()) {
            c.close();
        }

        return message;
    }


    /**
     * Counts unread incoming messages, in one thread or, when threadId is null, in all of them.
     */
    public int getLiveChatUnreadNo(String threadId) {
        if (!ensureDatabaseOpen()) {
            DebugLog.log("getLiveChatUnreadNo db NOT OPEN");
            return 0;
        }

        String selection = threadId == null ? "status=? AND direction=?" : "thread=? AND status=? AND direction=?";
        // The arguments follow the order of the placeholders in the chosen selection, so the
        // thread id comes first only in the per-thread form.
        String[] selectionArgs = threadId == null
                ? new String[]{LiveChatMessage.STATUS.ACTIVE.name(), LiveChatMessage.DIRECTION.SYSTEM_TO_USER.name()}
                : new String[]{threadId, LiveChatMessage.STATUS.ACTIVE.name(), LiveChatMessage.DIRECTION.SYSTEM_TO_USER.name()};

        Cursor c = database.query("livechat", new String[]{"count(*) AS count"}, selection, selectionArgs, null, null, null);
        if (c == null) {
            return 0;
        }

        if (c.moveToFirst()) {
            int count = c.getInt(0);
            c.close();
            return count;
        }

        if (!c.isClosed()) {
            c.close();
        }

        return 0;
    }


    /**
     * Returns the whole thread in ascending date order. The caller owns the cursor.
     */
    public Cursor getLivechatThreadById(String threadId) {
        if (ensureDatabaseOpen() && threadId != null) {
            return database.query("livechat", null, "thread=?", new String[]{threadId}, null, null, "date ASC");
        }

        DebugLog.log("getLivechatThreadById db NOT OPEN");
        return null;
    }


    /**
     * Updates the single message with this UNIQUE sender_id. Returns the changed count, or -1 on a
     * closed database or null argument.
     */
    public int updateLivechatBySenderId(ContentValues values, String senderId) {
        if (ensureDatabaseOpen() && values != null && senderId != null) {
            return database.update("livechat", values, "sender_id = ?", new String[]{senderId});
        }

        DebugLog.log("updateLivechatTableBySenderId db NOT OPEN");
        return -1;
    }


    public int updateLivechatByThreadId(ContentValues values, String threadId) {
        if (ensureDatabaseOpen() && values != null && threadId != null) {
            // Rows already marked READ are skipped, so the returned count covers only messages
            // whose status actually changed.
            return database.update("livechat", values, "thread=? AND status!=?",
                    new String[]{threadId, LiveChatMessage.STATUS.READ.name()});
        }

        DebugLog.log("updateLivechatTableByThreadId db NOT OPEN");
        return -1;
    }


    public void deleteLiveChatMessage(String senderId) {
        if (ensureDatabaseOpen() && senderId != null) {
            database.delete("livechat", "sender_id=?", new String[]{senderId});
            return;
        }

        DebugLog.log("deleteLiveChatMessage db NOT OPEN");
    }


    /**
     * Deletes every message in the thread.
     */
    public void deleteLiveChatThread(String threadId) {
        if (ensureDatabaseOpen() && threadId != null) {
            database.delete("livechat", "thread=?", new String[]{threadId});
            return;
        }

        DebugLog.log("deleteLiveChatThread db NOT OPEN");
    }


    /**
     * Despite its name, this deletes every row and keeps the table and its schema, so later
     * inserts work without recreating the table.
     */
    public void dropTable(String table_name) {
        if (!ensureDatabaseOpen() || table_name == null) {
            DebugLog.log("isFavoriteNumber db NOT OPEN");
            return;
        }

        database.delete(table_name, null, null);
    }


    /**
     * Clears each named table in turn, with no transaction, so rows deleted before any failing
     * table stay deleted.
     */
    public void dropTables(String... table_names) {
        if (!ensureDatabaseOpen() || table_names == null) {
            DebugLog.log("isFavoriteNumber db NOT OPEN");
            return;
        }

        for (String table_name : table_names) {
            database.delete(table_name, null, null);
        }
    }


    /**
     * Hands out this instance's live handle. Callers must not close it, because the other methods
     * keep using it.
     */
    public SQLiteDatabase getDb() {
        if (!ensureDatabaseOpen()) {
            DebugLog.log("getDb db NOT OPEN");
            return null;
        }

        return database;
    }


    /**
     * Removes the "nobelapp.db" file through the application context and returns whether the
     * platform reports success. The name matches the one given to DatabaseHelper.
     */
    public boolean deleteDatabase() {
        return NobelAppApplication.getInstance().deleteDatabase("nobelapp.db");
    }


    public void close() {
        // The handle is closed first, then the shared helper.
        database.close();
        dbHelper.close();
        // Clearing the static helper makes the next constructor build a new one, and every
        // instance must wait for that before it can reopen the database.
        dbHelper = null;
        database = null;
    }
}
