package com.zalvino.nobelapp.viewmodels2;

import android.net.Uri;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.zalvino.nobelapp.managers.ContactsRepository;
import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.pojos.CallHistoryEntry;
import com.zalvino.nobelapp.pojos.Contact;
import com.zalvino.nobelapp.util.PhoneNumbers;

import java.util.ArrayList;
import java.util.List;

/**
 * The calls to one number on one day (CallIndividualHistoryActivity): the recent-calls entry that
 * was opened, the contact that owns the number (if any), whether the number is a favorite, and the
 * calls themselves, read from the database in the background.
 * The history LiveData delivers the calls; the refresh signal fires (with the favorite state)
 * when the header (contact, favorite) changed.
 */
public class CallDetailViewModel extends ViewModel {

    private final MutableLiveData<List<CallHistoryEntry>> history = new MutableLiveData<>();
    private final MutableLiveData<Boolean> refreshSignal = new MutableLiveData<>();
    private CallHistoryEntry callEntry;
    private Contact contact;
    private boolean favorite;

    /**
     * Sets the recent-calls entry to show, and looks up its contact and favorite state.
     */
    public void setCallEntry(CallHistoryEntry entry) {
        // findContact queries the repository on the calling thread. It does not fire the refresh
        // signal; loadContact does.
        callEntry = entry;
        findContact();
    }

    public String getPhoneNumber() {
        return callEntry != null ? callEntry.getPhoneNumber() : null;
    }

    public int getDayStamp() {
        return callEntry != null ? callEntry.getDayStamp() : 0;
    }

    public Contact getContact() {
        return contact;
    }

    public Uri getContactUri() {
        return contact != null ? contact.getContactUri() : null;
    }

    /**
     * @return the contact's name, or the number in international format when it is no contact's
     */
    public String getDisplayName() {
        if (contact != null && contact.getNameToShow() != null) {
            return contact.getNameToShow();
        }
        return PhoneNumbers.formatPhoneNumber(getPhoneNumber());
    }

    /**
     * @return whether the number is among the favorites
     */
    public boolean isBlocked() {
        return favorite;
    }

    public void setBlocked(boolean favorite) {
        this.favorite = favorite;
    }

    public LiveData<List<CallHistoryEntry>> getHistoryLiveData() {
        return history;
    }

    /**
     * Fires with the favorite state when the header must be redrawn.
     */
    public LiveData<Boolean> getRefreshSignal() {
        return refreshSignal;
    }

    public void notifyRefresh() {
        // setValue must run on the main thread, so notifyRefresh and loadContact must too.
        refreshSignal.setValue(favorite);
    }

    /**
     * Looks the contact up again (the contacts were reloaded, or one was added or edited).
     */
    public void loadContact() {
        findContact();
        notifyRefresh();
    }

    /**
     * Reads the calls to the number on the entry's day in the background.
     */
    public void loadHistory() {
        final String number = getPhoneNumber();
        final int dayStamp = getDayStamp();
        if (number == null) {
            // With no entry the empty list is set at once with setValue, so this call must be on
            // the main thread.
            history.setValue(new ArrayList<>());
            return;
        }
        // Number and day are captured first, so a later setCallEntry does not change what this run
        // reads. Overlapping runs each post, and the last to finish sets the list.
        new Thread(() -> {
            List<CallHistoryEntry> entries = NobelAppManager.getInstance().getAccountRepository()
                    .getCallHistoryFor(number, dayStamp);
            // A null result from the repository is delivered as an empty list.
            history.postValue(entries != null ? entries : new ArrayList<>());
        }).start();
    }

    private void findContact() {
        String number = getPhoneNumber();
        if (number == null) {
            contact = null;
            favorite = false;
            return;
        }
        ContactsRepository contacts = NobelAppManager.getInstance().getAccountManager();
        contact = contacts.findContactByPhone(number);
        if (contact == null) {
            // If no contact holds the raw number, the number is tried again in its international
            // format.
            contact = contacts.findContactByPhone(PhoneNumbers.formatPhoneNumber(number));
        }
        // The favourite state is looked up with the raw number only.
        favorite = contacts.isFavoriteNumber(number);
    }
}
