/*
 * Lets one search picker list either device contacts or a given set of email addresses, switching
 * on a type code. setContactList builds a contact search model from the account manager's
 * contacts, and setEmailsList wraps the given emails. Each sets the type, so getCount, getItem and
 * setSearchCriteria forward to the matching inner model. Until either is called the type is -1,
 * counts are zero, items are null and searches are ignored.
 */
package com.zalvino.nobelapp.pojos.views.settings;

import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.pojos.Contact;
import com.zalvino.nobelapp.pojos.Email;
import com.zalvino.nobelapp.pojos.views.ContactsFragModel;
import com.zalvino.nobelapp.pojos.views.SearchContactsModel;
import com.zalvino.nobelapp.pojos.views.SearchEmailModel;

import java.util.List;

public class ContactEmailChooserModel extends SearchPickerBaseModel {
	public static final int TYPE_CONTACT = 72220;
	public static final int TYPE_EMAIL = 72221;
	private SearchContactsModel searchContactModel;
	private SearchEmailModel searchEmailModel;
	/**
	 * After a setter runs, this holds only TYPE_CONTACT or TYPE_EMAIL. The other inner model may
	 * still hold data from an earlier mode, but it is not consulted.
	 */
	private int type;

	public ContactEmailChooserModel() {
		type = -1;
	}

	public Contact getContactItem(int position) {
		if (searchContactModel != null) {
			return searchContactModel.getItem(position);
		} else {
			return null;
		}
	}

	public SearchContactsModel getContactModel() {
		return searchContactModel;
	}

	@Override
	public int getCount() {
		switch (type) {
			case TYPE_CONTACT:
				return searchContactModel != null ? searchContactModel.getCount() : 0;
			case TYPE_EMAIL:
				return searchEmailModel != null ? searchEmailModel.getCount() : 0;
			default:
				return 0;
		}
	}

	public Email getEmailItem(int position) {
		if (searchEmailModel != null) {
			return searchEmailModel.getItem(position);
		} else {
			return null;
		}
	}

	public SearchEmailModel getEmailModel() {
		return searchEmailModel;
	}

	/**
	 * Returns a Contact or an Email depending on the mode, so callers should check getType before
	 * casting.
	 */
	@Override
	public Object getItem(int position) {
		switch (type) {
			case TYPE_CONTACT:
				return getContactItem(position);
			case TYPE_EMAIL:
				return getEmailItem(position);
			default:
				return null;
		}
	}

	public int getType() {
		return type;
	}

	public void setContactList(boolean... notify) {
		type = TYPE_CONTACT;
		// Contacts are read afresh from the account manager on each call, and a new search model
		// replaces the old one, dropping any earlier search text.
		ContactsFragModel contactsFragModel = new ContactsFragModel();
		contactsFragModel.setContactList(NobelAppManager.getInstance().getAccountManager().getContacts());
		searchContactModel = new SearchContactsModel(contactsFragModel);
		if (notify.length > 0 && notify[0]) {
			notifyObservers();
		}
	}

	public void setEmailsList(List<Email> emails, boolean... notify) {
		type = TYPE_EMAIL;
		searchEmailModel = new SearchEmailModel(emails);
		if (notify.length > 0 && notify[0]) {
			notifyObservers();
		}
	}

	@Override
	public void setSearchCriteria(final String criteria) {
		// When the type is unset, no case matches and the criteria is dropped.
		switch (type) {
			case TYPE_CONTACT:
				// Observers are notified only when the text differs from the current one, ignoring
				// case. For example, changing "ann" to "ANN" does nothing.
				if (searchContactModel != null && !criteria.equalsIgnoreCase(searchContactModel.getSearchCriteria())) {
					searchContactModel.setSearchCriteria(criteria);
					notifyObservers();
				}
				break;
			case TYPE_EMAIL:
				if (searchEmailModel != null && !criteria.equalsIgnoreCase(searchEmailModel.getSearchCriteria())) {
					searchEmailModel.setSearchCriteria(criteria);
					notifyObservers();
				}
				break;
		}
	}
}
