/*
 * Holds the state of a free-credit invite: the chosen email, a contact's email addresses, the
 * message, a validity flag, a linked account and a credit symbol. setContactLookupKey loads a
 * contact's emails and picks the address automatically when there is exactly one. Its return value
 * tells the caller whether the user must choose among several.
 */
package com.zalvino.nobelapp.pojos.views.settings;

import android.content.Context;

import com.zalvino.nobelapp.pojos.Email;
import com.zalvino.nobelapp.pojos.get_account.LinkedAccount;
import com.zalvino.nobelapp.pojos.interfaces.SimpleObservable;
import com.zalvino.nobelapp.util.ContactUtils;

import java.util.ArrayList;

public class FreeCreditInviteModel extends SimpleObservable<FreeCreditInviteModel> {
	public static final int EMAIL_INVALID = 15515;

	private Email chosenContact;
	private ArrayList<String> contactEmails;
	private String messageToSend;
	private boolean emailValid;
	private LinkedAccount linkedAccount;

	private String symbol;    //credit symbol

	public ArrayList<String> getContactEmails() {
		return contactEmails;
	}

	public Email getContactToSend() {
		return chosenContact;
	}

	public LinkedAccount getLinkedAccount() {
		return linkedAccount;
	}

	public String getMessageToSend() {
		return messageToSend;
	}

	public String getSymbol() {
		return symbol;
	}

	public boolean isEmailValid() {
		return emailValid;
	}

	/**
	 * Returns true only for two or more emails. Zero emails and the single auto-picked address
	 * both return false, so the caller reads getContactToSend to tell them apart. Example: one
	 * address sets chosenContact and returns false; three leave it unchanged and return true.
	 */
	public boolean setContactLookupKey(Context context, String lookupKey, boolean... notify) {
		contactEmails = ContactUtils.getContactEmails(context, lookupKey);
		if (contactEmails == null || contactEmails.size() == 0)
			return false;

		if (contactEmails.size() == 1) {
			chosenContact = new Email();
			chosenContact.setEmail(contactEmails.get(0));
			if (notify.length > 0 && notify[0]) {
				notifyObservers();
			}

			return false;
		} else if (contactEmails.size() > 1) {
			return true;
		}

		return false;
	}

	public void setEmailAddressToSend(Email contactToSend, boolean... notify) {
		chosenContact = contactToSend;
		if (notify.length > 0 && notify[0]) {
			notifyObservers();
		}
	}

	public void setValidEmail(boolean valid) {
		emailValid = valid;
		// Passes EMAIL_INVALID as the update code whether valid is true or false, so observers
		// read isEmailValid for the outcome.
		notifyObservers(EMAIL_INVALID);
	}

	public void setLinkedAccount(LinkedAccount linkedAccount, boolean... notify) {
		this.linkedAccount = linkedAccount;
		if (notify.length > 0 && notify[0]) {
			notifyObservers();
		}
	}

	public void setMessageToSend(String messageToSend, boolean... notify) {
		this.messageToSend = messageToSend;
		if (notify.length > 0 && notify[0]) {
			notifyObservers();
		}
	}

	/**
	 * Sets the symbol without notifying observers.
	 */
	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}
}
