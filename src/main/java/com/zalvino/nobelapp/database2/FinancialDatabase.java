/*
 * Keeps a local SQLite copy of money-transfer data: transactions and drafts stored as raw JSON per
 * transfer, two country tables and a receivers table. One shared instance owns a
 * FinancialOpenHelper and a cached database handle. Every public method first calls
 * ensureDatabaseOpen and, if that fails or an argument is null, logs and returns null, false, 0 or
 * nothing. Bulk writes clear or replace rows inside one transaction. Reads turn rows back into
 * Transfer, Country and Receiver objects, Transfer ones through Gson.
 */
package com.zalvino.nobelapp.database2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.financial.pojos.Country;
import com.zalvino.nobelapp.financial.pojos.Receiver;
import com.zalvino.nobelapp.financial.pojos.Transfer;
import com.zalvino.nobelapp.util.DebugLog;
import com.zalvino.nobelapp.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FinancialDatabase {
    /**
     * Created lazily by getInstance and cleared by deleteDatabaseFile, so the next call builds a
     * new object and helper.
     */
    private static FinancialDatabase instance;
    /*
     * JSON table definitions *
     */
    static final String TABLE_TRANSACTIONS = "transactions";
    /**
     * The transfers and the drafts tables share this layout: transferId is copied out of the JSON
     * for lookups, while the whole object is kept as text in transferJson.
     */
    public static final String CREATE_TRANSACTIONS_TABLE = String.format("CREATE TABLE IF NOT EXISTS %s (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "transferId INTEGER, " +
            "transferJson TEXT" +
            ");", TABLE_TRANSACTIONS);
    static final String TABLE_DRAFTS = "drafts";
    public static final String CREATE_DRAFTS_TABLE = String.format("CREATE TABLE IF NOT EXISTS %s (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "transferId INTEGER, " +
            "transferJson TEXT" +
            ");", TABLE_DRAFTS);
    /*
     * Countries table fields *
     */
    private static final String TABLE_FROM_COUNTRIES = "fromCountries";
    static final String TABLE_ALL_COUNTRIES = "allCountries";
    private static final String TABLE_RECEIVERS = "receivers";
    /**
     * The helper runs the create statements below only when the database file is first created.
     */
    private FinancialOpenHelper openHelper;
    /**
     * Cached handle shared by all methods; it is filled or refreshed only through
     * ensureDatabaseOpen.
     */
    private SQLiteDatabase database;

    private FinancialDatabase() {
        // In allCountries and receivers cID is UNIQUE, so prepareForReplace in the bulk inserts
        // overwrites a row with the same cID. In fromCountries cID has no such constraint.
        String[] tables = {
                String.format("CREATE TABLE IF NOT EXISTS %s (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "cID INTEGER, " +
                        "supportsIBAN TEXT, " +
                        "name TEXT, " +
                        "iso3 TEXT, " +
                        "iso2 TEXT, " +
                        "supportsSEPA TEXT" +
                        ");", TABLE_FROM_COUNTRIES),
                String.format("CREATE TABLE IF NOT EXISTS %s (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "cID TEXT UNIQUE, " +
                        "supportsIBAN TEXT, " +
                        "name TEXT, " +
                        "iso3 TEXT, " +
                        "iso2 TEXT, " +
                        "supportsSEPA TEXT" +
                        ");", TABLE_ALL_COUNTRIES),
                String.format("CREATE TABLE IF NOT EXISTS %s (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "cID TEXT UNIQUE, " +
                        "firstName TEXT, " +
                        "middleName TEXT, " +
                        "lastName TEXT, " +
                        "phone TEXT, " +
                        "status TEXT, " +
                        "state TEXT, " +
                        "type TEXT, " +
                        "address TEXT, " +
                        "city TEXT, " +
                        "zip TEXT, " +
                        "email TEXT, " +
                        "createdDate TEXT, " +
                        "country TEXT" +
                        ");", TABLE_RECEIVERS),
                CREATE_DRAFTS_TABLE,
                CREATE_TRANSACTIONS_TABLE
        };
        // Version 1 together with the helper's empty onUpgrade means these statements never change
        // the schema of an existing file.
        openHelper = new FinancialOpenHelper("financial.db", 1, tables);
    }

    public static FinancialDatabase getInstance() {
        if (instance == null) {
            instance = new FinancialDatabase();
        }
        return instance;
    }

    /**
     * Reuses the cached handle while it is open; otherwise it asks the helper for one and reports
     * whether that handle is open.
     */
    private boolean ensureDatabaseOpen() throws SQLException {
        if (database == null || !database.isOpen()) {
            database = openHelper.getDatabase();
            return !(database == null || !database.isOpen());
        } else {
            return true;
        }
    }

    /**
     * Transactions and Drafts
     */

    public void insertTransactions(JsonArray response) {
        // A null array leaves the stored transactions untouched instead of clearing them.
        if (!ensureDatabaseOpen() || response == null) {
            DebugLog.log("insertTransactions error");
            return;
        }
        database.beginTransaction();
        // Clearing inside the same transaction means the table ends up holding exactly the objects
        // in this array, and holds them all at once when the transaction ends.
        clearTable(TABLE_TRANSACTIONS);
        for (int i = 0; i < response.size(); i++) {
            // getAsJsonObject throws if an element is not a JSON object, so every element must be
            // an object with an integer "id".
            JsonObject jsonObject = response.get(i).getAsJsonObject();
            if (jsonObject != null) {
                int transferId = jsonObject.get("id").getAsInt();
                ContentValues cv = new ContentValues();
                cv.put("transferId", transferId);
                cv.put("transferJson", jsonObject.toString());
                // transferId is not unique, so an array with the same id twice stores two rows,
                // and queryTransferJson later returns the first one.
                database.insertWithOnConflict(TABLE_TRANSACTIONS, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            }
        }
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    public void insertDrafts(JsonArray response) {
        if (!ensureDatabaseOpen() || response == null) {
            DebugLog.log("insertDrafts error");
            return;
        }
        database.beginTransaction();
        clearTable(TABLE_DRAFTS);
        for (int i = 0; i < response.size(); i++) {
            JsonObject jsonObject = response.get(i).getAsJsonObject();
            if (jsonObject != null) {
                // Drafts are keyed by "draftId" rather than "id", and that value is what
                // getDraftJson and deleteDraft expect.
                int transferId = jsonObject.get("draftId").getAsInt();
                ContentValues cv = new ContentValues();
                cv.put("transferId", transferId);
                cv.put("transferJson", jsonObject.toString());
                database.insertWithOnConflict(TABLE_DRAFTS, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            }
        }
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * Returns the stored JSON text of the first row whose transferId matches, or null when the
     * database is closed, nothing matches or the column is missing.
     */
    private String queryTransferJson(String tableName, int transferId) {
        if (!ensureDatabaseOpen()) {
            DebugLog.log("db NOT OPEN");
            return null;
        }
        Cursor cursor = database.query(tableName, null, "transferId = ?",
                new String[]{String.valueOf(transferId)}, null, null, null);
        String jsonResponse = null;
        if (cursor != null && cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex("transferJson");
            if (columnIndex >= 0) {
                jsonResponse = cursor.getString(columnIndex);
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return jsonResponse;
    }

    /**
     * Blank or malformed text gives null, so callers get null both for a missing row and for
     * unreadable JSON.
     */
    private static JSONObject parseJson(String jsonString) {
        if (AppUtils.isBlank(jsonString)) {
            return null;
        }
        try {
            return new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private JSONObject getTransferJsonObject(String tableName, int transferId) {
        String transferJson = queryTransferJson(tableName, transferId);
        return parseJson(transferJson);
    }

    public JSONObject getTransactionJson(int transferId) {
        return getTransferJsonObject(TABLE_TRANSACTIONS, transferId);
    }

    public List<Transfer> getTransactions() {
        if (!ensureDatabaseOpen()) {
            DebugLog.log("db NOT OPEN");
            return null;
        }
        ArrayList<Transfer> list = new ArrayList<>();
        Cursor cursor = database.query(TABLE_TRANSACTIONS, null, null, null, null, null, null);
        // A null cursor gives null, the same result as a closed database, while an empty table
        // gives an empty list.
        if (cursor == null) return null;
        Gson gson = new Gson();
        if (cursor.moveToFirst()) {
            do {
                int columnIndex = cursor.getColumnIndex("transferJson");
                if (columnIndex >= 0) {
                    String transferJson = cursor.getString(columnIndex);
                    Transfer transfer = gson.fromJson(transferJson, Transfer.class);
                    list.add(transfer);
                }
            } while (cursor.moveToNext());
            cursor.close();
            // The list is sorted by Transfer's own ordering, then split so pending transfers come
            // first and completed ones last, each group keeping that order. Sorted [A completed, B
            // pending, C completed] becomes [B, A, C].
            Collections.sort(list);
            List<Transfer> completed = new ArrayList<>();
            List<Transfer> pending = new ArrayList<>();
            for (Transfer transfer : list) {
                if (transfer.isCompleted()) {
                    completed.add(transfer);
                } else {
                    pending.add(transfer);
                }
            }
            pending.addAll(completed);
            return pending;
        } else {
            if (!cursor.isClosed()) {
                cursor.close();
            }
            return list;
        }
    }

    public JSONObject getDraftJson(int transferId) {
        return getTransferJsonObject(TABLE_DRAFTS, transferId);
    }

    public List<Transfer> getDrafts() {
        if (!ensureDatabaseOpen()) {
            DebugLog.log("db NOT OPEN");
            return null;
        }
        ArrayList<Transfer> list = new ArrayList<>();
        Cursor cursor = database.query(TABLE_DRAFTS, null, null, null, null, null, null);
        if (cursor == null) return null;
        Gson gson = new Gson();
        if (cursor.moveToFirst()) {
            do {
                int columnIndex = cursor.getColumnIndex("transferJson");
                if (columnIndex >= 0) {
                    String transferJson = cursor.getString(columnIndex);
                    Transfer transfer = gson.fromJson(transferJson, Transfer.class);
                    // Rows from this table are flagged as drafts after parsing, so callers can
                    // tell them apart from transactions.
                    transfer.setIsDraft(true);
                    list.add(transfer);
                }
            } while (cursor.moveToNext());
            cursor.close();
        } else {
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }

    public int deleteDraft(int transferId) {
        // A transferId of 0 is treated as no draft and deletes nothing; otherwise the count of
        // deleted rows is returned.
        if (!ensureDatabaseOpen() || transferId == 0) {
            DebugLog.log("db not open or draft is null");
            return 0;
        }
        return database.delete(TABLE_DRAFTS, "transferId = ?", new String[]{String.valueOf(transferId)});
    }

    /**
     * Countries
     */
    public void updateCountry(String key, ContentValues values) {
        if (!ensureDatabaseOpen() || key == null || values == null) {
            DebugLog.log("db NOT OPEN");
            return;
        }
        // The match ignores case because both sides are uppercased, so the key "abc" updates the
        // row whose cID is "ABC". Only fromCountries is updated.
        database.update(TABLE_FROM_COUNTRIES, values, "upper(cID) = ?",
                new String[]{key.toUpperCase()});
    }

    /**
     * table names the target table and must have the six country columns; both country tables do.
     */
    public void insertCountries(List<Country> countries, String table) {
        if (!ensureDatabaseOpen() || countries == null) {
            DebugLog.log("fastInsertCountries db NOT OPEN");
            return;
        }
        DatabaseUtils.InsertHelper helper = new DatabaseUtils.InsertHelper(database, table);
        final int id = helper.getColumnIndex("cID");
        final int iban = helper.getColumnIndex("supportsIBAN");
        final int name = helper.getColumnIndex("name");
        final int iso3 = helper.getColumnIndex("iso3");
        final int iso2 = helper.getColumnIndex("iso2");
        final int sepa = helper.getColumnIndex("supportsSEPA");
        // All rows go in one transaction with synchronous writes switched off; endBulkInsert
        // commits and switches them back on.
        beginBulkInsert();
        for (Country country : countries) {
            helper.prepareForReplace();
            helper.bind(id, country.getId());
            // The boolean flags go into TEXT columns, and Country.createFromCursor reads them
            // back.
            helper.bind(iban, country.isSupportsIBAN());
            helper.bind(name, country.getName());
            helper.bind(iso3, country.getIso3());
            helper.bind(iso2, country.getIso2());
            helper.bind(sepa, country.isSupportsSEPA());
            helper.execute();
        }
        helper.close();
        endBulkInsert();
    }

    public Country getCountryByCid(String cid) {
        Country country = null;
        if (!ensureDatabaseOpen() || cid == null) {
            DebugLog.log("getCountryByKey db NOT OPEN");
            return null;
        }
        // Unlike updateCountry, this lookup is an exact, case-sensitive match on cID in
        // fromCountries.
        Cursor cursor = database.query(TABLE_FROM_COUNTRIES, null, "cID=?",
                new String[]{cid}, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            // Only the first matching row is used, and null is returned when nothing matches.
            country = Country.createFromCursor(cursor);
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return country;
    }

    public void deleteCountryById(String cid) {
        if (!ensureDatabaseOpen() || cid == null) {
            DebugLog.log("db NOT OPEN");
            return;
        }
        database.delete(TABLE_FROM_COUNTRIES, "cID = ?", new String[]{cid});
    }

    /**
     * Receivers
     **/

    public void insertReceivers(ArrayList<Receiver> receivers) {
        if (!ensureDatabaseOpen() || receivers == null) {
            DebugLog.log("db NOT OPEN");
            return;
        }
        DatabaseUtils.InsertHelper helper = new DatabaseUtils.InsertHelper(database, TABLE_RECEIVERS);
        final int id = helper.getColumnIndex("cID");
        final int first = helper.getColumnIndex("firstName");
        final int last = helper.getColumnIndex("lastName");
        final int phone = helper.getColumnIndex("phone");
        final int status = helper.getColumnIndex("status");
        final int type = helper.getColumnIndex("type");
        final int date = helper.getColumnIndex("createdDate");
        final int country = helper.getColumnIndex("country");
        final int state = helper.getColumnIndex("state");
        final int middle = helper.getColumnIndex("middleName");
        final int address = helper.getColumnIndex("address");
        final int city = helper.getColumnIndex("city");
        final int zip = helper.getColumnIndex("zip");
        final int email = helper.getColumnIndex("email");
        // This bulk insert uses a plain transaction and leaves the synchronous setting unchanged.
        database.beginTransaction();
        Gson gson = new Gson();
        for (Receiver receiver : receivers) {
            helper.prepareForReplace();
            helper.bind(id, receiver.getId());
            helper.bind(first, receiver.getFirstName());
            helper.bind(middle, receiver.getMiddleName());
            helper.bind(last, receiver.getLastName());
            helper.bind(phone, receiver.getPhone());
            helper.bind(status, receiver.getStatus());
            helper.bind(type, receiver.getType());
            helper.bind(date, receiver.getCreatedDate());
            helper.bind(state, receiver.getState());
            // The country column holds the Gson JSON form of the receiver's country object rather
            // than a plain value.
            helper.bind(country, gson.toJson(receiver.getCountry()));
            helper.bind(address, receiver.getAddress());
            helper.bind(city, receiver.getCity());
            helper.bind(zip, receiver.getZip());
            helper.bind(email, receiver.getEmail());
            helper.execute();
        }
        helper.close();
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    public boolean insertReceiver(Receiver receiver) {
        if (!ensureDatabaseOpen() || receiver == null) {
            DebugLog.log("db NOT OPEN");
            return false;
        }
        ContentValues cv = receiver.createContentValues();
        // SQLiteDatabase.insert returns -1 on failure, for example a cID already present under the
        // UNIQUE constraint, so true means a row was added.
        long id = database.insert(TABLE_RECEIVERS, null, cv);
        return id > -1;
    }

    public int deleteReceiver(Receiver receiver) {
        if (!ensureDatabaseOpen() || receiver == null) {
            DebugLog.log("db NOT OPEN");
            return 0;
        }
        // The receiver's id is matched as text against cID, and the number of deleted rows is
        // returned.
        return database.delete(TABLE_RECEIVERS, "cID = ?",
                new String[]{String.valueOf(receiver.getId())});
    }

    private Cursor queryReceivers() {
        if (!ensureDatabaseOpen()) {
            DebugLog.log("TABLE_RECEIVERS db NOT OPEN");
            return null;
        }
        return database.query(TABLE_RECEIVERS, null, null, null, null, null, null);
    }

    /**
     * Returns null both when the database cannot be opened and when the table is empty, so callers
     * cannot rely on an empty list. Otherwise the receivers are sorted by their own ordering.
     */
    public ArrayList<Receiver> getReceivers() {
        ArrayList<Receiver> receivers = new ArrayList<>();
        Cursor cursor = queryReceivers();
        if (cursor == null) return null;
        Gson gson = new Gson();
        if (cursor.moveToFirst()) {
            do {
                // The Gson instance is created once and passed to each row, which
                // Receiver.createFromCursor uses.
                Receiver receiver = Receiver.createFromCursor(cursor, gson);
                receivers.add(receiver);
            } while (cursor.moveToNext());
            cursor.close();
            if (!receivers.isEmpty()) {
                Collections.sort(receivers);
            }
        } else {
            if (!cursor.isClosed()) {
                cursor.close();
            }
            return null;
        }
        return receivers;
    }

    public boolean hasReceivers() {
        int count = 0;
        if (!ensureDatabaseOpen()) {
            DebugLog.log("weHaveRecipients db NOT OPEN");
            return false;
        }
        // count(*) always yields one row, so count stays 0 only for an empty table or when no row
        // is read.
        Cursor cursor = database.query(TABLE_RECEIVERS, new String[]{"count(*) AS count"}, null, null, null, null, null);
        if (cursor == null) return false;
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
            cursor.close();
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return count > 0;
    }

    /**
     * With no where clause every row of the named table is deleted. insertTransactions and
     * insertDrafts call this inside their own open transactions.
     */
    public void clearTable(String table) {
        if (!ensureDatabaseOpen() || table == null) {
            DebugLog.log("emptyTable db NOT OPEN");
            return;
        }
        database.delete(table, null, null);
    }

    private void beginBulkInsert() {
        // to speed up inserts
        database.execSQL("PRAGMA synchronous=OFF");
        database.beginTransaction();
    }

    private void endBulkInsert() {
        database.setTransactionSuccessful();
        database.endTransaction();
        // reset database to normal state
        database.execSQL("PRAGMA synchronous=NORMAL");
    }

    /**
     * Call to purge all data.
     */
    public boolean deleteDatabaseFile() {
        // Clearing the instance first means the next getInstance creates a new helper for the new
        // file; the result says whether the file was deleted.
        instance = null;
        return NobelAppApplication.getInstance().deleteDatabase("financial.db");
    }

}
