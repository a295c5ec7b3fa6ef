package com.zalvino.nobelapp.viewmodels2;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.pojos.CallHistoryEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * The recent calls of the Recents tab. They are read from the database in the background, at
 * start and whenever the recents change; the changed signal then fires.
 */
public class CallHistoryViewModel extends ViewModel {

    private final MutableLiveData<Boolean> changedSignal = new MutableLiveData<>();
    /**
     * The worker thread replaces the list as a whole and the main thread reads it; volatile makes
     * the new list visible.
     */
    private volatile List<CallHistoryEntry> history = new ArrayList<>();
    private final Observer<Boolean> recentsObserver = changed -> refresh();

    public CallHistoryViewModel() {
        // observeForever must be called on the main thread and holds this observer until onCleared
        // removes it. If the signal already has a value, it fires at once, so a second refresh can
        // start here.
        NobelAppManager.getInstance().getRecentsManager().getChangedSignal().observeForever(recentsObserver);
        refresh();
    }

    public LiveData<Boolean> getChangedSignal() {
        return changedSignal;
    }

    public List<CallHistoryEntry> getHistory() {
        return history;
    }

    /**
     * Reloads the recent calls in the background.
     */
    public void refresh() {
        new Thread(() -> {
            List<CallHistoryEntry> entries = NobelAppManager.getInstance().getRecentsManager().getCallHistory();
            history = entries != null ? entries : new ArrayList<>();
            // Posted after the list is assigned, so observers read the new list.
            changedSignal.postValue(Boolean.TRUE);
        }).start();
    }

    @Override
    protected void onCleared() {
        NobelAppManager.getInstance().getRecentsManager().getChangedSignal().removeObserver(recentsObserver);
        super.onCleared();
    }
}
