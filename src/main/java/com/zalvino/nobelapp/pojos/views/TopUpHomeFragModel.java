/*
 * Observable model with no state of its own; observer handling comes only from SimpleObservable.
 */
package com.zalvino.nobelapp.pojos.views;

import com.zalvino.nobelapp.pojos.interfaces.SimpleObservable;

public class TopUpHomeFragModel extends SimpleObservable<TopUpHomeFragModel> {
	
	public TopUpHomeFragModel(){}	

}
