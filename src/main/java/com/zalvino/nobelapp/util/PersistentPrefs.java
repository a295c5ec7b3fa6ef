/*
 * Gives one shared accessor for a private SharedPreferences file kept for persistent values. It
 * adds get and set methods for the OS id on top of the generic PreferencesBase accessors.
 */
package com.zalvino.nobelapp.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvino.nobelapp.NobelAppApplication;

/**
 * Helper class for handling the local persistant(non volatile) preferences.
 * @see PreferencesBase
 */
public class PersistentPrefs extends PreferencesBase{

    private static PersistentPrefs instance;

    public static PersistentPrefs getInstance(){
        if (instance == null){
            // Locking only when no instance exists yet, then checking again inside the lock, keeps
            // two threads from both constructing one.
            synchronized (PersistentPrefs.class){
                if (instance == null) {
                    instance = new PersistentPrefs();
                }
            }
        }

        return instance;
    }

    @Override
    protected SharedPreferences getPreferences() {
        return NobelAppApplication.getInstance().getSharedPreferences("com.zalvino.nobelapp.PERSISTANT_PREFS", Context.MODE_PRIVATE);
    }

    public String getOsId(){
        return getString("PREF_OSID");
    }

    public void setOsId(String osId){
        setString("PREF_OSID", osId);
    }

}
