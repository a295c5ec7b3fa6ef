/*
 * Throttles address-book change notifications so contacts reload at most once per 60 seconds, and
 * only with read-contacts permission.
 */
package com.zalvino.nobelapp.managers;

import android.Manifest;
import android.database.ContentObserver;

import com.zalvino.nobelapp.util.PermissionHelper;

import java.util.concurrent.TimeUnit;

/**
 * Content observer that refreshes the contacts at most once per minute.
 */

public class ContactsObserver extends ContentObserver {
    private static final long minChangeIntervalMillis = TimeUnit.SECONDS.toMillis(60);
    private static long lastChangeMillis = 0;

    ContactsObserver() {
        super(null);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        long nowMillis = System.currentTimeMillis();
        // The static timestamp advances even without permission; e.g. changes at 0 s and 30 s lead
        // to a single check.
        if ((nowMillis - lastChangeMillis) >= minChangeIntervalMillis) {
            if (PermissionHelper.isGranted(Manifest.permission.READ_CONTACTS)) {
                NobelAppManager.getInstance().getAccountManager().refreshContacts();
            }
            lastChangeMillis = nowMillis;
        }
    }
}
