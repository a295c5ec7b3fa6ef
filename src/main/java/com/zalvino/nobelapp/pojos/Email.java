/*
 * Holds a display name and an address that search lists filter by prefix and that travel between
 * screens as a parcel, written and read in the order name then address.
 */
package com.zalvino.nobelapp.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalvino.nobelapp.pojos.interfaces.Filterable;

/**
 * An e-mail address with the name to show for it.
 */
public class Email implements Filterable, Parcelable {

    private String nameToShow;
    private String email;

    public Email() {
    }

    public Email(String nameToShow, String email) {
        this.nameToShow = nameToShow;
        this.email = email;
    }

    private Email(Parcel in) {
        this.nameToShow = in.readString();
        this.email = in.readString();
    }

    public static final Parcelable.Creator<Email> CREATOR = new Parcelable.Creator<Email>() {
        @Override
        public Email createFromParcel(Parcel source) {
            return new Email(source);
        }

        @Override
        public Email[] newArray(int size) {
            return new Email[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nameToShow);
        dest.writeString(email);
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getNameToShow() {
        return nameToShow;
    }

    public void setNameToShow(String nameToShow) {
        this.nameToShow = nameToShow;
    }

    @Override
    public State startsWithString(String lowerCaseString) {
        // A null query never matches. Otherwise each word of the lower-cased name, then the whole
        // name, then the start of the address is tried: for "le", the name "Ann Lee" matches by
        // its second word, and an address starting "lee" matches too. An empty query matches
        // whenever the name or the address is set, since every string starts with "".
        if (lowerCaseString == null) {
            return State.NOT_FOUND;
        }
        if (nameToShow != null) {
            for (String word : nameToShow.toLowerCase().split("\\s+")) {
                if (word.startsWith(lowerCaseString)) {
                    return State.FOUND;
                }
            }
            if (nameToShow.toLowerCase().startsWith(lowerCaseString)) {
                return State.FOUND;
            }
        }
        if (email != null && email.toLowerCase().startsWith(lowerCaseString)) {
            return State.FOUND;
        }
        return State.NOT_FOUND;
    }
}
