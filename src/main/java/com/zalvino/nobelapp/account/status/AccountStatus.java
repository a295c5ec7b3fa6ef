package com.zalvino.nobelapp.account.status;

import android.database.Cursor;

import com.zalvino.nobelapp.managers.AppDataManager;

/**
 * Answers about the account's linked accounts as stored from the last account sync.
 */
public class AccountStatus {

    private AccountStatus() {
    }

    /**
     * True when a Nobelcom ("NC") account is linked to this account.
     */
    public static boolean isNcLinked() {
        // upper() makes the match case-insensitive, so rows stored as "nc" or "Nc" count too.
        Cursor c = AppDataManager.getInstance().getDatabase().getAllLinkedAccounts("upper(company) = ?", new String[]{"NC"}, null);
        // A null cursor means nothing is linked.
        if (c == null) {
            return false;
        }
        try {
            return c.getCount() > 0;
        } finally {
            // The cursor is closed even when getCount throws.
            c.close();
        }
    }
}
