/*
 * Opens the app's SQLite database and brings old installs up to the current schema. The
 * constructor takes the table creation statements that onCreate runs on a fresh database, and
 * getDatabase opens the writable database once and keeps it for later calls. onUpgrade wipes and
 * rebuilds any database older than version 26. For versions 26 to 28 it chains step migrations
 * that also move stored settings and login data out of the old preference store and the user
 * table, then drops the cached account etag.
 */
package com.zalvino.nobelapp.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.financial.managers.CredentialStore;
import com.zalvino.nobelapp.managers.ApiRequests;
import com.zalvino.nobelapp.util.PreferencesBase;
import com.zalvino.nobelapp.util.PrefsUtil;
import com.zalvino.nobelapp.util.PreferenceManager2;

import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * onCreate runs these statements in list order, so a statement must come after any table it
     * refers to.
     */
    private List<String> statements;
    /**
     * Cached handle, filled either by onCreate or by the first getDatabase call.
     */
    private SQLiteDatabase database;

    // Constructor
    DatabaseHelper(String name, int version, List<String> statements) {
        // Uses the application context, so the helper does not hold an activity; the null argument
        // selects the default cursor factory.
        super(NobelAppApplication.getInstance(), name, null, version);
        this.statements = statements;
    }

    /**
     * Drops every table listed in sqlite_master except the two bookkeeping tables SQLite and
     * Android keep for the locale and autoincrement counters.
     */
    private void dropAllTables(SQLiteDatabase db) {
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        if (c == null) return;
        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                // Each drop is guarded on its own, so a table that fails to drop is logged and the
                // loop carries on with the rest.
                try {
                    String table = c.getString(0);

                    // Keep the Android metadata and sequence tables
                    if(!"android_metadata".equalsIgnoreCase(table) && !"sqlite_sequence".equalsIgnoreCase(table)){
                        db.execSQL("DROP TABLE IF EXISTS " + table);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                c.moveToNext();
            }
            c.close();
        }
        // Closes the cursor when the query came back empty and the loop above never ran.
        if (!c.isClosed()) c.close();
    }

    /**
     * Upgrade step from version 27: copies a fixed set of settings into the PreferenceManager2
     * store, then rebuilds the sms table with a unique sender_id.
     */
    private void migrateVersion27(SQLiteDatabase db) {
        PreferencesBase PS2 = PreferenceManager2.getInstance();
        NobelAppApplication app = NobelAppApplication.getInstance();

        // Copy the old preferences into the new preference store
        String smsSince = PrefsUtil.getStringPref(app, "PREF_SMS_SINCE", null);
        // Only non-empty strings and true flags are copied; a false flag is left out, so the new
        // store falls back to its own default for that key.
        if (!TextUtils.isEmpty(smsSince)) {
            PS2.setString("PREF_SMS_SINCE", smsSince);
        }
        String lastName = PrefsUtil.getStringPref(app, "last_name_used", null);
        if (!TextUtils.isEmpty(lastName)) {
            PS2.setString("last_name_used", lastName);
        }
        boolean alwaysSendSms = PrefsUtil.getBooleanPref(app, "PREF_ALWAYS_SEND_SMS", false);
        if (alwaysSendSms) {
            PS2.setBoolean("PREF_ALWAYS_SEND_SMS", true);
        }
        boolean dialPadComesComesFromCountryPicker = PrefsUtil.getBooleanPref(app, "DIALPAD_COMES_FROM_COUNTRY_PICKER*#", false);
        if (dialPadComesComesFromCountryPicker) {
            PS2.setBoolean("DIALPAD_COMES_FROM_COUNTRY_PICKER*#", true);
        }
        boolean tutorialCase3 = PrefsUtil.getBooleanPref(app, "tutorial_case_3", false);
        if (tutorialCase3) {
            PS2.setBoolean("tutorial_case_3", true);
        }
        boolean tutorialNfc = PrefsUtil.getBooleanPref(app, "tutorial_nf_show", false);
        if (tutorialNfc) {
            PS2.setBoolean("tutorial_nf_show", true);
        }
        boolean showSs5Tutorial = PrefsUtil.getBooleanPref(app, "show_ss5_tutorial", false);
        if (showSs5Tutorial) {
            PS2.setBoolean("show_ss5_tutorial", true);
        }
        boolean showSs4Tutorial = PrefsUtil.getBooleanPref(app, "show_ss4_tutorial", false);
        if (showSs4Tutorial) {
            PS2.setBoolean("show_ss4_tutorial", true);
        }
        String livechatSince = PrefsUtil.getStringPref(app, "PREF_LIVECHAT_SINCE", null);
        if (!TextUtils.isEmpty(livechatSince)) {
            PS2.setString("PREF_LIVECHAT_SINCE", livechatSince);
        }

        // Rebuild the sms table
        db.beginTransaction();
        // Rebuilds the table without losing rows: rename, create the new shape, copy, then drop
        // the renamed table, all inside one transaction.
        db.execSQL("ALTER TABLE sms RENAME TO old_sms");
        db.execSQL("CREATE TABLE IF NOT EXISTS sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, sender_id TEXT UNIQUE, message TEXT, status TEXT, request_date TEXT, destination TEXT);");
        // SELECT * copies by position, so old_sms must have exactly these six columns in this
        // order, and its sender_id values must be distinct or the UNIQUE constraint rejects the
        // insert.
        db.execSQL("INSERT INTO sms SELECT * from old_sms");
        db.execSQL("DROP TABLE old_sms");
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Removes the etag from the PreferenceManager2 store; migrateVersion26 removes the same key
     * from the default preferences.
     */
    private void clearAccountEtag() {
        PreferenceManager2.getInstance().remove("PREF_ACCOUNT_ETAG");
    }

    /**
     * Upgrade step from version 26: adds four columns to linked_account and moves the login data
     * into CredentialStore before the user table is dropped.
     */
    private void migrateVersion26(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE linked_account ADD COLUMN phoneNumber TEXT");
        db.execSQL("ALTER TABLE linked_account ADD COLUMN account TEXT");
        db.execSQL("ALTER TABLE linked_account ADD COLUMN address TEXT");
        db.execSQL("ALTER TABLE linked_account ADD COLUMN hasBillingProfile TEXT");

        NobelAppApplication app = NobelAppApplication.getInstance();
        PrefsUtil.getDefaultPrefs(app).edit().remove("PREF_ACCOUNT_ETAG").apply();

        //Move credentials from db and preferences to Credential Store
        String sessionToken = PrefsUtil.getStringPref(app, "PREF_TOKEN", "");
        // The token is read first, then its key and its expiry key are removed from the
        // preferences.
        PrefsUtil.removePref(app, "PREF_TOKEN");
        PrefsUtil.removePref(app, "PREF_TOKEN_EXPIRATION_DATE");

        String username = PrefsUtil.getStringPref(app, "PREF_USERNAME", "");
        CredentialStore credentials = CredentialStore.getInstance();

        // Must run before the user table is dropped below, because the password is read from that
        // table.
        String password = DatabaseController.getUserPassword(db);
        // Empty values are skipped, so the store keeps whatever it already held for that entry.
        if (!TextUtils.isEmpty(password)) {
            credentials.setPin(password);
        }
        if (!TextUtils.isEmpty(username)) {
            credentials.setUsername(username);
        }
        if (!TextUtils.isEmpty(sessionToken)) {
            credentials.setToken(sessionToken);
        }

        db.execSQL("DROP TABLE user"); //Drop the table here

        PrefsUtil.removePref(app, "PREF_USERNAME");

        // Asks the API layer for a fresh data load once the credentials are in CredentialStore.
        ApiRequests.getInstance().refreshData(NobelAppApplication.getInstance(), true);
    }

    /**
     * Double-checked lock, so concurrent first callers open the database only once; later calls
     * return the cached handle.
     */
    SQLiteDatabase getDatabase() {
        if(database == null){
            synchronized(DatabaseHelper.class) {
                if (database == null) {
                    database = getWritableDatabase();
                }
            }
        }
        return database;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Keeps the handle passed in during creation, so getDatabase returns this same one.
        this.database = db;
        for (String statement : statements) {
            db.execSQL(statement);
        }
    }

    //Database upgrades.
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Databases older than 26 are not migrated: all tables are dropped and recreated empty,
        // and this path returns before the etag is cleared.
        if (oldVersion < 26) {
            dropAllTables(db);
            onCreate(db);
            return;
        }
        //Run the migrations from the old version onwards.
        switch (oldVersion) {
            // Cases fall through on purpose. From 26 both steps run, from 27 only the second, and
            // from 28 none.
            case 26:
                migrateVersion26(db);
                // fall through
            case 27:
                migrateVersion27(db);
                break;
            case 28:
                break;
            // Any other version, for example 29, ends here without clearing the etag.
            default:
                return;
        }
        // Reached from 26, 27 and 28; an upgrade from 28 runs no schema step but still drops the
        // etag.
        clearAccountEtag();
    }
}
