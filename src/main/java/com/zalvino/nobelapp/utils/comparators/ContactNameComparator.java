package com.zalvino.nobelapp.utils.comparators;

import com.zalvino.nobelapp.pojos.Contact;

import java.text.Normalizer;
import java.util.Comparator;

/**
 * Used to compare {@link com.zalvino.nobelapp.pojos.Contact} by their names,
 * lower-cased and with accented letters decomposed (NFD).
 */
public class ContactNameComparator implements Comparator<Contact> {

    @Override
    public int compare(Contact lhs, Contact rhs) {
        try {
            // NFD splits accents off base letters, so "é" starts with "e" and sorts among e-names.
            // Comparison is still by char code.
            String nameLhs = Normalizer.normalize(lhs.getNameToShow().toLowerCase(), Normalizer.Form.NFD);
            String nameRhs = Normalizer.normalize(rhs.getNameToShow().toLowerCase(), Normalizer.Form.NFD);
            return nameLhs.compareTo(nameRhs);
        } catch (Exception | AssertionError ex) { // Avoid crash here.
            return 0;
        }
    }

}
