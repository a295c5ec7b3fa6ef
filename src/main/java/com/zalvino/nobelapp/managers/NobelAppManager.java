package com.zalvino.nobelapp.managers;

import android.provider.ContactsContract;

import com.zalvino.nobelapp.NobelAppApplication;
import com.velvevel.talk.api.IWoowTalk;

/**
 * Locator of the app's managers, created once per process. Each accessor hands out the one
 * instance of the manager behind it.
 */
public class NobelAppManager {
    /**
     * One per process, created on first use.
     */
    private static NobelAppManager instance;

    // created on first use: the call manager needs the main thread's looper
    private ContactsRepository contactsRepository;
    private CallManager callManager;
    private SoundManager soundManager;
    private CountryRegionManager countryRegionManager;
    private ConnectionManager connectionManager;
    private ContactsObserver contactsObserver;
    private IWoowTalk talk;
    private NobelAppService service;

    private NobelAppManager() {
    }

    public static NobelAppManager getInstance() {
        if (instance == null) {
            synchronized (NobelAppManager.class) {
                if (instance == null) {
                    instance = new NobelAppManager();
                }
            }
        }
        return instance;
    }

    /** The contacts and their favorites. */
    public synchronized ContactsRepository getAccountManager() {
        // These lazy getters are synchronized, so two threads calling at once still share a single
        // instance.
        if (contactsRepository == null) contactsRepository = new ContactsRepository();
        return contactsRepository;
    }

    /** The app's stored data (account products, countries, regions, call history, SMS). */
    public AppDataManager getAccountRepository() {
        return AppDataManager.getInstance();
    }

    public AppDataManager getModel() {
        return AppDataManager.getInstance();
    }

    public AppDataManager getRecentsManager() {
        return AppDataManager.getInstance();
    }

    public AppDataManager getSmsManager() {
        return AppDataManager.getInstance();
    }

    public AppDataManager getSettingsManager() {
        return AppDataManager.getInstance();
    }

    /** Countries and calling regions. */
    public synchronized CountryRegionManager getChatManager() {
        if (countryRegionManager == null) countryRegionManager = new CountryRegionManager();
        return countryRegionManager;
    }

    /** Active calls and outgoing calls. */
    public synchronized CallManager getProductManager() {
        if (callManager == null) callManager = new CallManager();
        return callManager;
    }

    /** Ringtones, call sounds and vibration. */
    public synchronized SoundManager getMediaManager() {
        if (soundManager == null) soundManager = new SoundManager();
        return soundManager;
    }

    /** The local (scheduled) notifications. */
    public NotificationScheduler getLocalDataManager() {
        return NotificationScheduler.getInstance();
    }

    public synchronized ConnectionManager getConnectionManager() {
        if (connectionManager == null) connectionManager = new ConnectionManager();
        return connectionManager;
    }

    /** The VoIP SDK session, set by NobelAppService while it runs. */
    public IWoowTalk getTalk() {
        return talk;
    }

    public void setTalk(IWoowTalk talk) {
        this.talk = talk;
    }

    /** The running VoIP service, or null. */
    public NobelAppService getService() {
        return service;
    }

    /**
     * Package-private: only classes in this package can set the service.
     */
    void setService(NobelAppService service) {
        this.service = service;
    }

    /** Forgets the VoIP service once its SDK session is released. */
    public void clearService() {
        service = null;
    }

    /** Ends the VoIP session (logout from the SDK, service stopped); it starts again on the next login. */
    public void logout() {
        getConnectionManager().logout();
    }

    /**
     * Registers at most once; the true flag also reports changes below the contacts URI.
     */
    public synchronized void registerContactObserver() {
        if (contactsObserver == null) {
            contactsObserver = new ContactsObserver();
            NobelAppApplication.getInstance().getContentResolver()
                    .registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contactsObserver);
        }
    }

    /**
     * Does nothing when no observer is registered.
     */
    public synchronized void unregisterContactObserver() {
        if (contactsObserver != null) {
            NobelAppApplication.getInstance().getContentResolver().unregisterContentObserver(contactsObserver);
            contactsObserver = null;
        }
    }
}
