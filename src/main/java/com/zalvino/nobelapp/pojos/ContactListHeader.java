package com.zalvino.nobelapp.pojos;

import com.zalvino.nobelapp.interfaces.ContactListItem;

/**
 * The header of a section in a contacts or history list (AppUtils.insertSectionHeaders).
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
    public String getHeaderTitle(String currentTitle) {
        return headerTitle;
    }
}
