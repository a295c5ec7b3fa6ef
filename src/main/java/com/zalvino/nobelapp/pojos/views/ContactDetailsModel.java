/*
 * Holds the shown contact, whether it is a favourite, and whether the favourite star may be
 * edited, notifying with a distinct code per kind of change.
 */
package com.zalvino.nobelapp.pojos.views;

import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.pojos.Contact;
import com.zalvino.nobelapp.pojos.interfaces.SimpleObservable;

public class ContactDetailsModel extends SimpleObservable<ContactDetailsModel> {
    public static final int CONTACT_UPDATED = 1;
    public static final int FAVOURITE_NR_UPDATED = 2;
    public static final int FAVOURITE_CONTACT_UPDATED = 3;

    private Contact contact;
    private boolean isFavourite;
    private boolean favStarEnabled;

    public Contact getContact() {
        return contact;
    }
    public boolean getIsFavourite() {
        return isFavourite;
    }
    public boolean isFavStarEnabled() {
        return favStarEnabled;
    }

    public void setContact(Contact contact, boolean allowEdit) {
        // Set before the null check, so it applies even when the contact is null, a case that
        // skips the favourite lookup and notification.
        favStarEnabled = allowEdit;

        this.contact = contact;
        if (this.contact == null) { return; }
        // Favourite status is read from the account manager each time a contact is set,
        // overwriting any earlier value.
        isFavourite = NobelAppManager.getInstance().getAccountManager().isFavoriteContact(contact);
        notifyObservers(CONTACT_UPDATED);
    }

    public void setIsFavourite(boolean isFavorite) {
        // Setting the current value still notifies, but with FAVOURITE_NR_UPDATED instead of
        // FAVOURITE_CONTACT_UPDATED, so listeners can tell a repeat from a real change.
        if (this.isFavourite == isFavorite) { notifyObservers(FAVOURITE_NR_UPDATED); }
        else { this.isFavourite = isFavorite; notifyObservers(FAVOURITE_CONTACT_UPDATED); }
    }
}
