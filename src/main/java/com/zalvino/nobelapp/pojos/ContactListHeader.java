package com.zalvino.nobelapp.pojos;

import com.zalvino.nobelapp.interfaces.ContactListItem;

/**
 * A section header row of a contacts or history list.
 */
public class ContactListHeader implements ContactListItem {

    private final String headerTitle;

    public ContactListHeader(String headerTitle) {
        this.headerTitle = headerTitle;
    }

    @Override
    public boolean isHeader() {
        return true;
    }

    @Override
    public String getHeaderTitle(String current) {
        // The argument is ignored; a header always shows its fixed title.
        return headerTitle;
    }
}
