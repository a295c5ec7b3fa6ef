package com.zalvino.nobelapp.interfaces;

/**
 * A row of a sectioned contacts or history list: an item or a section header.
 */
public interface ContactListItem {

    /**
     * True for a section header row; false for a list item.
     */
    boolean isHeader();

    /**
     * The title of the section this item belongs to.
     * @param current the title of the section before it (may be null)
     */
    String getHeaderTitle(String current);
}
