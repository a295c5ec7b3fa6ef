package com.zalvino.nobelapp.utils.comparators;

import java.text.Normalizer;
import java.util.Comparator;

/**
 * Used to compare lower-cased Strings with accented letters decomposed (NFD)
 */
public class NormalizedStringComparator implements Comparator<String> {

    @Override
    public int compare(String string1, String string2) {
        try {
            // Null strings or normalizing errors make the pair compare equal instead of throwing,
            // so a sort is not aborted.
            return Normalizer.normalize(string1.toLowerCase(), Normalizer.Form.NFD).compareTo(Normalizer.normalize(string2.toLowerCase(), Normalizer.Form.NFD));
        } catch (Exception | AssertionError ex) { // Avoid crash here.
            return 0;
        }
    }

}
