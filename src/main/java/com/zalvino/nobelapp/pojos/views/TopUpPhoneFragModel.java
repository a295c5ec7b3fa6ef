/*
 * Holds the phone number text and the country for a top-up phone screen. Each setter notifies
 * observers with its own code: PHONE_STRING_CHANGED for the number, COUNTRY_UPDATED for the
 * country. The two boolean flags are plain stored values whose setters notify no one.
 */
package com.zalvino.nobelapp.pojos.views;

import com.zalvino.nobelapp.pojos.CountryObject;
import com.zalvino.nobelapp.pojos.interfaces.SimpleObservable;

public class TopUpPhoneFragModel extends SimpleObservable<TopUpPhoneFragModel> {
	
	private String phoneString = "";	// string with the phone number
	private CountryObject countryObject;	// country object
	/**
	 * Read through getHackToShowCanada and changed only through its setter, which sends no
	 * notification.
	 */
	private boolean hackToShowCanada = false;
	private boolean hackToShowDominicRepublic = false;



	public boolean getHackToShowCanada() {
        return hackToShowCanada;
    }

    public boolean getHackToShowDominicRepublic() {
        return hackToShowDominicRepublic;
    }

    public void setPhoneString(String phoneString) {
        this.phoneString = phoneString;
        this.notifyObservers(PHONE_STRING_CHANGED);
    }

    public String getPhoneString() {
        return this.phoneString;
    }

    public void setHackToShowCanada(boolean hackToShowCanada) {
        this.hackToShowCanada = hackToShowCanada;
    }

    public void setHackToShowDominicRepublic(boolean hack) {
        this.hackToShowDominicRepublic = hack;
    }

    public CountryObject getCountryObject(){
        return countryObject;
    }

    public void setCountryObject (CountryObject countryObject) {
        this.countryObject = countryObject;
        this.notifyObservers(COUNTRY_UPDATED);
    }
	
	
	
	// CONSTANTS
	public static final int COUNTRY_UPDATED = 1;
	/**
	 * Kept distinct from COUNTRY_UPDATED so an observer can tell which setter fired.
	 */
	public static final int PHONE_STRING_CHANGED = 2;

}
