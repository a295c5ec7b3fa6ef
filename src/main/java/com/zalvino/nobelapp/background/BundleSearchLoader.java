/*
 * Searches the account database for bundles by name on a background-priority thread and delivers
 * the matches to a listener on the main thread. The query is fixed at construction; run loads once
 * and posts the list, or null, through a main-looper handler.
 */
package com.zalvino.nobelapp.background;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.pojos.get_account.NobelBundle;
import com.zalvino.nobelapp.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class BundleSearchLoader extends Thread {

    public interface BundlesListener {
        void onBundlesLoaded(List<NobelBundle> result);
    }

    private Handler handler;
    private BundlesListener listener;
    private String query;

    public BundleSearchLoader(String query) {
        this.query = query;
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Null comes back for a null query, a null cursor or zero matching rows, so listeners see null
     * rather than an empty list when nothing matches; the logged messages tell these paths apart.
     */
    private List<NobelBundle> loadBundles(ContentResolver cr, String query) {
        if (query == null) {
            DebugLog.log("returning null 1");
            return null;
        }
        Cursor cursor = NobelAppManager.getInstance().getAccountRepository().getDatabase().getBundlesByName(query);
        if (cursor == null) {
            DebugLog.log("cursor was null 1");
            return null;
        }
        if (cursor.moveToFirst()) {
            List<NobelBundle> slots = new ArrayList<>();
            do {
                slots.add(NobelBundle.createFromCursor(cursor));
            } while (cursor.moveToNext() && !isInterrupted());
            cursor.close();
            return slots;
        } else DebugLog.log("cursor was null 2");
        if (!cursor.isClosed()) cursor.close();
        DebugLog.log("returning null 2");
        return null;
    }

    public void setListener(BundlesListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        List<NobelBundle> result = loadBundles(NobelAppApplication.getInstance().getContentResolver(), query);
        handler.post(new BundlesPoster(result));
    }

    private class BundlesPoster implements Runnable {

        private List<NobelBundle> bundles;

        public BundlesPoster(List<NobelBundle> bundles) {
            this.bundles = bundles;
        }

        @Override
        public void run() {
            // A null result is passed through unchanged, and nothing is delivered if no listener
            // is set when this runs.
            if (listener != null) listener.onBundlesLoaded(bundles);
        }
    }
}
