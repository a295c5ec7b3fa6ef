/*
 * Holds one BillingInfo value behind a plain getter and setter; although it extends
 * SimpleObservable, setBillingInfo only replaces the field and sends no notification to observers.
 */
package com.zalvino.nobelapp.callbacks;

import com.zalvino.nobelapp.pojos.BillingInfo;
import com.zalvino.nobelapp.pojos.interfaces.SimpleObservable;
import com.zalvino.nobelapp.pojos.views.CallModel;

/**
 * Object holding the billing info.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class BillingInfoModel extends SimpleObservable<CallModel> {
	private BillingInfo billingInfo;
	
	public BillingInfoModel(BillingInfo billingInfo) {
		this.billingInfo = billingInfo;
	}
	
	public BillingInfo getBillingInfo() {
		return billingInfo;
	}
	
	public void setBillingInfo(BillingInfo billingInfo) {
		this.billingInfo = billingInfo;
	}
}
