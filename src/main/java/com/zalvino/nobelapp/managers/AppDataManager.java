/*
 * Gives the app one shared entry point to its local database. A lazily created singleton holds a
 * DatabaseController, and most methods pass their arguments straight to it and return its result
 * unchanged. release closes that database and clears the singleton, so the next getInstance builds
 * a new manager with a new controller. Besides storage, it exposes a LiveData signal that
 * addRecentCall raises so that screens showing recent calls can reload.
 */
package com.zalvino.nobelapp.managers;

import android.text.TextUtils;

import com.zalvino.nobelapp.database.DatabaseController;
import com.zalvino.nobelapp.pojos.CallHistoryEntry;
import com.zalvino.nobelapp.pojos.ContactFavorite;
import com.zalvino.nobelapp.pojos.CountryObject;
import com.zalvino.nobelapp.pojos.get_account.LinkedAccount;
import com.zalvino.nobelapp.pojos.get_account.NobelProduct;
import com.zalvino.nobelapp.pojos.get_regions.AccessNumber;
import com.zalvino.nobelapp.pojos.get_regions.Region;
import com.zalvino.nobelapp.pojos.ws.CallEvent;

import java.util.ArrayList;
import java.util.List;

public class AppDataManager {
	private static AppDataManager instance;
	private DatabaseController database;

	private AppDataManager() {
		database = new DatabaseController();
	}

	/**
	 * Double-checked locking: the first null test skips the lock once the manager exists. The
	 * second test, inside the lock, stops two threads that both saw null from each creating a
	 * manager.
	 */
	public static AppDataManager getInstance() {
		if (instance == null) {
			synchronized (AppDataManager.class) {
				if (instance == null)
					instance = new AppDataManager();
			}
		}
		return instance;
	}

	public void saveSetting(int value, String data) {
		// Null or empty text is ignored and nothing is written.
		if (TextUtils.isEmpty(data)) return;
		this.database.updateFavoriteByNumber(value, data);
	}

	public void addCallHistoryEntry(String data, long value, String extra, long channel) {
		this.database.insertCallEvent(data, value, extra, channel);
	}

	public boolean isStored(String data) {
		return this.database.addFavoriteNumber(data);
	}

	public boolean hasCachedData() {
		return this.database.areCountriesInDatabase();
	}

	public void setFavoriteRank(String data, int value) {
		this.database.deleteCallsByNumberAndDay(data, value);
	}

	public void removeContactFavorite(String data) {
		this.database.deleteLiveChatMessage(data);
	}

	/**
	 * Closes the database and drops the singleton. A caller still holding this object gets null
	 * from getDatabase and a NullPointerException from any delegating method, so it must call
	 * getInstance again.
	 */
	public void release() {
		database.close();
		instance = null;
		database = null;
	}

	public List<AccessNumber> getAccessNumbers(String isoCode) {
		return this.database.getAccessNumbersForCountry(isoCode);
	}

	public NobelProduct getNobelProduct() {
		return this.database.getActiveCallingCard();
	}

	public List<CallHistoryEntry> getCallHistory() {
		return this.database.getCallHistoryEntries();
	}

	public List<CallHistoryEntry> getCallHistoryFor(String data, int value) {
		return this.database.getCallHistoryForNumber(data, value);
	}

	public ArrayList<CountryObject> getCountryList() {
		return this.database.getCountries();
	}

	public List<CountryObject> getCountryObjects() {
		return this.database.getCountriesWithAccessNumbers();
	}

	public List<CountryObject> getCountryCache() {
		return this.database.getCountriesList();
	}

	public DatabaseController getDatabase() {
		return this.database;
	}

	/**
	 * Gives the same result as getAccessNumbers; both end in getAccessNumbersForCountry on the
	 * database.
	 */
	public List<AccessNumber> getAccessNumbersForCountry(String isoCode) {
		return getAccessNumbers(isoCode);
	}

	/** Deletes the recent calls of a number on one day. */
	public void deleteRecents(String number, int dayStamp) {
		this.database.deleteCallsByNumberAndDay(number, dayStamp);
	}

	public boolean addFavoriteNumber(String number) {
		return this.database.addFavoriteNumber(number);
	}

	public void removeFavoriteNumber(String number) {
		this.database.removeFavoriteByNumber(number);
	}

	public List<ContactFavorite> getContactFavorites() {
		return this.database.getFavoriteContacts();
	}

	public int countContacts(String data) {
		return this.database.getLiveChatUnreadNo(data);
	}

	public LinkedAccount getLinkedAccount(String data) {
		return this.database.getProductParentAccount(data);
	}

	public List<Region> getRegionsFor(String data) {
		return this.database.getRegionsForIsoCode(data);
	}

	public List<Region> getAllRegions() {
		return this.database.getRegionsByPrefixDesc();
	}

	public boolean hasAccount() {
		// Any non-null id counts as an account, including an empty string.
		return this.database.getAccountId() != null;
	}

	public void saveAccountId(String data) {
		if (TextUtils.isEmpty(data)) return;
		this.database.removeFavoriteByNumber(data);
	}

	public void saveCallEvent(CallEvent value) {
		this.database.loadCallEventDetails(value);
	}

	public void saveNobelProduct(NobelProduct product) {
		this.database.updateActiveCallingCard(product);
	}

	public void updateRegistration(String countryIsoCode, long id, Boolean numberType) {
		this.database.updateCallEvent(countryIsoCode, id, numberType);
	}

	public void updateRegistrationAlt(String number, long value, Boolean status) {
		this.database.updateCallEvent(number, value, status);
	}

	/**
	 * Within this class only addRecentCall writes this signal, and it only ever posts TRUE.
	 * Observers get no value until a recent call has been recorded.
	 */
	private final androidx.lifecycle.MutableLiveData<Boolean> changedSignal = new androidx.lifecycle.MutableLiveData<>();

	/** Fires (true) when the recent calls change. */
	public androidx.lifecycle.LiveData<Boolean> getChangedSignal() {
		return changedSignal;
	}

	/** A call was placed: its row is written by addCallHistoryEntry; the recents are told to reload. */
	public void addRecentCall(String receipt, String number, long date) {
		// The arguments are not stored here. postValue may be called from any thread and delivers
		// on the main thread; several posts made before that delivery reach observers once.
		changedSignal.postValue(Boolean.TRUE);
	}

	/** Deletes the SMS messages sent to a number on one day (day stamp as in the call history). */
	public void deleteSmsMessages(String number, int dayStamp) {
		// All messages for the number are read first and filtered in Java. Each request date is
		// converted with CallHistoryManager.toDayStamp and compared with dayStamp.
		List<com.zalvino.nobelapp.pojos.SMSMessage> messages = this.database.getSmsMessagesForNumber(number);
		// A null list means there is nothing to delete.
		if (messages == null) return;
		for (com.zalvino.nobelapp.pojos.SMSMessage message : messages) {
			if (CallHistoryManager.toDayStamp(message.getRequestDate()) == dayStamp) {
				// Rows are deleted one at a time by id, so messages to the same number on other
				// days are kept.
				this.database.deleteSmsMessage(message.getId());
			}
		}
	}
}
