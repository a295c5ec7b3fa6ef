package com.zalvino.nobelapp.pojos;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.zalvino.nobelapp.interfaces.ContactListItem;
import com.zalvino.nobelapp.pojos.interfaces.FilterableUser;
import com.zalvino.nobelapp.util.PhoneNumbers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * A device contact with a name and phone numbers (formatted and as stored), its photo,
 * lookup key and the numbers marked as favourites.
 */
public class Contact implements Parcelable, FilterableUser, ContactListItem {

    private Uri photoUri;
    private Uri contactUri;
    private String lookupKey;
    private String nameToShow;
    private String nameToShowNormalized;
    /**
     * The lists are never null: the setters replace null with an empty list, and the Parcel
     * constructor fills these instances in place.
     */
    private List<String> phones = new ArrayList<>();
    private List<String> unformattedPhones = new ArrayList<>();
    private List<String> favoritePhones = new ArrayList<>();

    public Contact() {
    }

    /**
     * A null phone or unformatted phone is skipped, so either list may start empty.
     */
    public Contact(Uri photoUri, Uri contactUri, String lookupKey, String phone, String unformattedPhone, String name) {
        this.photoUri = photoUri;
        this.contactUri = contactUri;
        this.lookupKey = lookupKey;
        this.nameToShow = name;
        addPhone(phone);
        addUnformattedPhone(unformattedPhone);
    }

    public String getNameToShow() {
        return nameToShow;
    }

    public void setNameToShow(String nameToShow) {
        this.nameToShow = nameToShow;
    }

    /**
     * The name in lower case without diacritics, null until the contacts loader sets it.
     */
    public String getNameToShowNormalized() {
        return nameToShowNormalized;
    }

    public void setNameToShowNormalized(String nameToShowNormalized) {
        this.nameToShowNormalized = nameToShowNormalized;
    }

    public List<String> getPhones() {
        return phones;
    }

    public void setPhones(List<String> phones) {
        // A non-null list is kept as given, and later addPhone calls modify it.
        this.phones = phones != null ? phones : new ArrayList<>();
    }

    /** The phone numbers as the contacts sync keeps them beside its rows: joined by commas. */
    public String getPhonesArray() {
        // For example, ["600 11 22", "+34 611"] gives "600 11 22,+34 611". An empty list gives "".
        return String.join(",", phones);
    }

    public void addPhone(String phone) {
        if (phone != null) {
            phones.add(phone);
        }
    }

    public void addUnformattedPhone(String phone) {
        if (phone != null) {
            unformattedPhones.add(phone);
        }
    }

    public boolean containsPhone(String phone) {
        // Exact match against the formatted numbers only; unformatted ones are not checked.
        return phones.contains(phone);
    }

    public List<String> getFavoritePhones() {
        return favoritePhones;
    }

    public void setFavoritePhones(String[] favoritePhones) {
        // The list is copied into an ArrayList because Arrays.asList is fixed-size and would be
        // tied to the caller's array.
        this.favoritePhones = favoritePhones != null
                ? new ArrayList<>(Arrays.asList(favoritePhones)) : new ArrayList<>();
    }

    /**
     * A contact counts as a favourite when any of its numbers is marked.
     */
    public boolean isFavorite() {
        return !favoritePhones.isEmpty();
    }

    public Uri getPhotoUri() {
        return photoUri;
    }

    public Uri getContactUri() {
        return contactUri;
    }

    public String getLookupKey() {
        return lookupKey;
    }

    // ContactListItem: contacts are grouped by the first letter of their name

    @Override
    public boolean isHeader() {
        return false;
    }

    @Override
    public String getHeaderTitle(String current) {
        // Null, empty or non-letter first characters all go under "#". For example, "émile" gives
        // "É" and "3M" gives "#"; the current argument is not used.
        if (nameToShow == null || nameToShow.isEmpty()) {
            return "#";
        }
        char first = nameToShow.charAt(0);
        return Character.isLetter(first) ? String.valueOf(first).toUpperCase(Locale.getDefault()) : "#";
    }

    /**
     * Matches the search text against the name (whole name, then each word) and, when given,
     * the number against the phone numbers.
     * @param lowerCaseString the search text in lower case
     * @param number the search text as a number (digits, "+" in front when it has a prefix)
     * @param useNormalizedName match against the normalized name
     * @param hasPrefix the number starts with a country prefix, so it must match from the start
     */
    @Override
    public FoundStringIn startsWithString(String lowerCaseString, String number, boolean useNormalizedName, boolean hasPrefix) {
        // Falls back to the lower-cased display name when the normalized name was never set.
        String name = useNormalizedName && nameToShowNormalized != null ? nameToShowNormalized
                : nameToShow != null ? nameToShow.toLowerCase(Locale.getDefault()) : null;
        if (name != null && lowerCaseString != null && !lowerCaseString.isEmpty()) {
            // Word 0 is already covered by the whole-name check, so the loop starts at 1. For
            // example, with "ana maria lopez", "lop" and "mar" both return LAST_NAME.
            if (name.startsWith(lowerCaseString)) {
                return FoundStringIn.FIRST_NAME;
            }
            String[] words = name.split("\\s+");
            for (int i = 1; i < words.length; i++) {
                if (words[i].startsWith(lowerCaseString)) {
                    return FoundStringIn.LAST_NAME;
                }
            }
        }
        // Reached only when the name did not match. A number with no digits skips the phone
        // search.
        String digits = number != null ? PhoneNumbers.digitsOnly(number) : null;
        if (digits != null && digits.trim().length() > 0) {
            // Unformatted numbers are tried first, then formatted ones.
            List<String> numbers = new ArrayList<>(unformattedPhones);
            numbers.addAll(phones);
            for (String phone : numbers) {
                String candidate = hasPrefix ? PhoneNumbers.plusAndDigits(phone) : PhoneNumbers.digitsOnly(phone);
                // With a prefix, the number as given must match from the start. Without one, its
                // digits may appear anywhere in the phone's digits.
                if (candidate != null && (hasPrefix ? candidate.startsWith(number) : candidate.contains(digits))) {
                    return FoundStringIn.PHONE_NUMBER;
                }
            }
        }
        return FoundStringIn.NOT_FOUND;
    }

    // Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor read for read.
        dest.writeParcelable(photoUri, flags);
        dest.writeParcelable(contactUri, flags);
        dest.writeString(lookupKey);
        dest.writeString(nameToShow);
        dest.writeString(nameToShowNormalized);
        dest.writeStringList(phones);
        dest.writeStringList(unformattedPhones);
        dest.writeStringList(favoritePhones);
    }

    /**
     * readStringList fills the lists that the field initialisers created before this body runs.
     */
    private Contact(Parcel in) {
        photoUri = in.readParcelable(Uri.class.getClassLoader());
        contactUri = in.readParcelable(Uri.class.getClassLoader());
        lookupKey = in.readString();
        nameToShow = in.readString();
        nameToShowNormalized = in.readString();
        in.readStringList(phones);
        in.readStringList(unformattedPhones);
        in.readStringList(favoritePhones);
    }

    public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {
        public Contact createFromParcel(Parcel in) {
            return new Contact(in);
        }

        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };
}
