/*
 * Orders PojoNameValue items by ascending index by subtracting indexes; e.g. 2 and 5 give -3, so 2
 * sorts first.
 */
package com.zalvino.nobelapp.sorting;

import com.zalvino.nobelapp.financial.pojos.PojoNameValue;

import java.util.Comparator;

@SuppressWarnings("unused")
public class IndexComparator implements Comparator<PojoNameValue> {
    @Override
    public int compare(final PojoNameValue lhs,
                       final PojoNameValue rhs) {
        return lhs.getIndex() - rhs.getIndex();
    }
}
