package com.zalvino.nobelapp.viewmodels2;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.zalvino.nobelapp.background.BalanceLoadTask;
import com.zalvino.nobelapp.background.CallCreditChecker;
import com.zalvino.nobelapp.background.SmsEntriesLoadTask;
import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.pojos.SMSEntry;
import com.zalvino.nobelapp.pojos.get_account.NobelProduct;
import com.zalvino.nobelapp.util.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The SMS history screen (SMSHistoryActivity): the conversations (the latest message to each
 * destination, with its contact), the SMS credit shown in the bottom bar, and the check that the
 * credit pays for one more SMS before a new one is written.
 */
public class SmsViewModel extends ViewModel {

    private final MutableLiveData<Boolean> threadsChanged = new MutableLiveData<>();
    private final MutableLiveData<String> creditText = new MutableLiveData<>();
    private final MutableLiveData<Integer> creditCheckResult = new MutableLiveData<>();
    private List<SMSEntry> threads = new ArrayList<>();
    private SmsEntriesLoadTask threadsLoader;

    public List<SMSEntry> getThreads() {
        return threads;
    }

    /**
     * Fires (true) each time the conversations were reloaded or one was deleted.
     */
    public LiveData<Boolean> getThreadsChanged() {
        return threadsChanged;
    }

    /**
     * The SMS credit, formatted with its currency.
     */
    public LiveData<String> getCreditText() {
        return creditText;
    }

    /**
     * The result code of {@link #checkCredit()}, as {@link CallCreditChecker} gives it
     * (20 enough credit, 21 not enough, 23 no credit product, 24 rate not found).
     */
    public LiveData<Integer> getCreditCheckResult() {
        return creditCheckResult;
    }

    /**
     * Reloads the conversations from the database in the background.
     */
    public void loadThreads() {
        // The previous loader is interrupted before a new one starts; a null or finished one is
        // skipped.
        ThreadUtil.interruptThread(threadsLoader);
        threadsLoader = new SmsEntriesLoadTask();
        threadsLoader.setListener(entries -> {
            threads = entries != null ? entries : new ArrayList<>();
            // setValue requires the task to call its listener on the main thread.
            threadsChanged.setValue(Boolean.TRUE);
        });
        threadsLoader.start();
    }

    /**
     * Deletes all the messages to the thread's destination. The list is updated at once, the
     * database in the background.
     */
    public void deleteThread(SMSEntry thread) {
        if (thread == null || thread.getSms() == null) {
            return;
        }
        final String destination = thread.getSms().getDestination();
        // A new list is built instead of removing from threads in place, so a list already handed
        // out by getThreads is not changed.
        List<SMSEntry> remaining = new ArrayList<>();
        for (SMSEntry entry : threads) {
            // Entries without an SMS are kept. A null destination keeps every entry, while the
            // database call still receives null.
            if (entry.getSms() == null || destination == null
                    || !destination.equals(entry.getSms().getDestination())) {
                remaining.add(entry);
            }
        }
        threads = remaining;
        threadsChanged.setValue(Boolean.TRUE);
        // The list changes first. The database rows are deleted later, on their own thread.
        new Thread(() -> NobelAppManager.getInstance().getAccountRepository().getDatabase()
                .deleteSmsThread(destination)).start();
    }

    /**
     * Reads and formats the balance of the app's credit product in the background (without one,
     * BalanceLoadTask falls back to the active calling card).
     */
    public void loadCredit() {
        // Reading the credit product hits the database, so it is done on a worker thread, and the
        // task is started from there.
        new Thread(() -> {
            NobelProduct creditProduct = NobelAppManager.getInstance().getAccountRepository()
                    .getDatabase().getNobelAppCreditProduct();
            BalanceLoadTask task = new BalanceLoadTask(creditProduct);
            task.setListener(new BalanceLoadTask.BalanceListener() {
                @Override
                public void onBalanceLoaded(NobelProduct accountBalance, NobelProduct creditBalance) {
                }

                @Override
                public void onBalanceTextReady(String text, double amount, boolean isFallback) {
                    // setValue requires BalanceLoadTask to deliver this on the main thread.
                    creditText.setValue(text);
                }
            });
            task.start();
        }).start();
    }

    /**
     * Checks in the background that the credit pays for one SMS at the cheapest rate.
     */
    public void checkCredit() {
        // Each call starts a new checker. Overlapping checks report in the order they finish.
        CallCreditChecker checker = new CallCreditChecker();
        checker.setListener(resultCode -> creditCheckResult.setValue(resultCode));
        checker.start();
    }

    @Override
    protected void onCleared() {
        ThreadUtil.interruptThread(threadsLoader);
        super.onCleared();
    }
}
