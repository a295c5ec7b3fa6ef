/*
 * Pairs a fixed numeric id with a contact number that stays changeable through its setter.
 */
package com.zalvino.nobelapp.pojos;

/**
 * A favourite phone number as stored in the favourites table.
 */
public class ContactFavorite {

    private int id;
    private String contactNumber;

    public ContactFavorite(int id, String contactNumber) {
        this.id = id;
        this.contactNumber = contactNumber;
    }

    public int getId() {
        return id;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }
}
