package com.zalvino.nobelapp.pojos.views;

import com.zalvino.nobelapp.pojos.CountryObject;
import com.zalvino.nobelapp.pojos.interfaces.SimpleObservable;

/**
 * Only a title change notifies, with UPDATED_TITLE. Setting the country is silent, so observers
 * must read it on their next update.
 */
public class TopUpMainModel extends SimpleObservable<TopUpMainModel> {

	private String topBarTitle = "";				// title of the top bar
	private CountryObject selectedCountryObject = null;	// selectedCountry object
	
	
	// CONSTRUCTOR
	public TopUpMainModel(){}	
	
	
	// GETTERS
    public CountryObject getCountryObject(){
        return selectedCountryObject;
    }
	/* getTopBarTitle */
	public String getTopBarTitle(){
        return topBarTitle;
    }
	
	
	// SETTERS
	public void setCountryObject(CountryObject selectedCountry){this.selectedCountryObject = selectedCountry;}
	/* setTopBarTitle */
	public void setTopBarTitle(String topBarTitle){
		this.topBarTitle = topBarTitle;
		this.notifyObservers(UPDATED_TITLE);
	}
	
	
	
	// CONSTANTS
	/** title updated in the top bar */
	public static final int UPDATED_TITLE = 1;
}
