/*
 * Opens the financial database through the application context, runs the given create statements
 * when the file is first created, and caches the writable handle for the database class.
 */
package com.zalvino.nobelapp.database2;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalvino.nobelapp.NobelAppApplication;

class FinancialOpenHelper extends SQLiteOpenHelper {
    private final String[] tableStatements;
    private SQLiteDatabase database;

    FinancialOpenHelper(String dbName, int version, String[] tableStatements) {
        super(NobelAppApplication.getInstance(), dbName, null, version);
        this.tableStatements = tableStatements;
    }

    /**
     * Opens the database once and returns the same handle on later calls.
     */
    public SQLiteDatabase getDatabase() {
        if (database == null) {
            database = getWritableDatabase();
        }
        return database;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The handle passed in during creation is stored so later calls reuse it.
        this.database = db;
        for (String statement : tableStatements) {
            db.execSQL(statement);
        }
    }

    /**
     * Empty, so a change of version number alters no tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
