/*
 * Models a person in a transfer, sender or recipient, with name parts, email, phone, address and
 * the two strings transfers and saved. Data enters through the setters, or through
 * bindFromReceiver for a chosen receiver. bindFromSenderInfo fills the name fields from a list of
 * DynamicField entries. getName and getFormattedAddress build display strings from whatever is
 * set. The object travels as a Parcelable, with writeToParcel and the Parcel constructor sharing
 * one field order.
 */
package com.zalvino.nobelapp.financial.pojos;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zalvino.nobelapp.pojos.AccountAddress;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.util.DebugLog;

import java.util.ArrayList;

/**
 * Holds a person's name, contact data and address.
 */
public class User implements Parcelable {
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
    private AccountAddress address;
    private String email;
    private String firstName;
    private String lastName;
    private String middleName;
    private String phoneNumber;
    private String saved;
    private String transfers;

    public User() {

    }

    /**
     * Order must match writeToParcel: first, middle and last name, transfers, saved, email, phone,
     * then the nested address.
     */
    protected User(Parcel in) {
        firstName = in.readString();
        middleName = in.readString();
        lastName = in.readString();
        transfers = in.readString();
        saved = in.readString();
        email = in.readString();
        phoneNumber = in.readString();
        address = in.readParcelable(AccountAddress.class.getClassLoader());
    }

    public AccountAddress getAddress() {
        return address;
    }

    public void setAddress(AccountAddress address) {
        this.address = address;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * Delegates formatting to AccountAddress and gives null when no address is set.
     */
    public String getFormattedAddress() {
        if (address != null) {
            return address.getFormattedAddress();
        }
        return null;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    /**
     * Joins the non-blank parts with single spaces. Example: first "Ana", no middle, last "Silva"
     * gives "Ana Silva". With only a first name the result is "Ana " with its trailing space, and
     * with no parts it is the empty string.
     */
    public String getName() {
        String name = "";
        if (!AppUtils.isBlank(firstName)) {
            name += firstName + " ";
        }
        if (!AppUtils.isBlank(middleName)) {
            name += middleName + " ";
        }
        if (!AppUtils.isBlank(lastName)) {
            name += lastName;
        }
        return name;
    }

    /**
     * Stores the whole name as the first name; middle and last names keep their current values, so
     * getName still adds them.
     */
    public void setName(String name) {
        this.firstName = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getSaved() {
        return saved;
    }

    public void setSaved(String saved) {
        this.saved = saved;
    }

    public String getTransfers() {
        return transfers;
    }

    public void setTransfers(String transfers) {
        this.transfers = transfers;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Overwrites the name parts and phone with the receiver's values and replaces any address with
     * a new one. That address holds at most a country name, set only when the receiver has a
     * country with a non-empty name. Email, transfers and saved are left as they were.
     */
    void bindFromReceiver(Receiver receiver) {
        firstName = receiver.getFirstName();
        middleName = receiver.getMiddleName();
        lastName = receiver.getLastName();
        address = new AccountAddress();
        phoneNumber = receiver.getPhone();
        if (receiver.getCountry() != null && !TextUtils.isEmpty(receiver.getCountry().getName())) {
            address.setCountry(receiver.getCountry().getName());
        }
    }

    /**
     * A null list is only logged. Entries with a null name or value are skipped, and names other
     * than first_name, middle_name and last_name are ignored. When a name repeats, the last entry
     * wins.
     */
    public void bindFromSenderInfo(ArrayList<DynamicField> senderInfo) {
        if (senderInfo == null) {
            DebugLog.log("bindFromSenderInfo null");
            return;
        }
        for (DynamicField dynamicField : senderInfo) {
            if(dynamicField != null && dynamicField.getName() != null && dynamicField.getValue() != null) {
                String value = dynamicField.getValue();
                switch (dynamicField.getName()) {
                    case "first_name":
                        firstName = value;
                        break;

                    case "middle_name":
                        middleName = value;
                        break;

                    case "last_name":
                        lastName = value;
                        break;

                }
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(firstName);
        dest.writeString(middleName);
        dest.writeString(lastName);
        dest.writeString(transfers);
        dest.writeString(saved);
        dest.writeString(email);
        dest.writeString(phoneNumber);
        // The address is written as a nested Parcelable, with a null marker when absent.
        dest.writeParcelable(address, flags);
    }
}
