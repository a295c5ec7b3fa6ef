package com.zalvino.nobelapp.interfaces;

/**
 * A row of a list sorted by letter or day (contacts, call history), or the header of such a section.
 */
public interface ContactListItem {

    boolean isHeader();

    /**
     * @param currentTitle the title of the section the previous row belongs to
     * @return the title of the section this row belongs to
     */
    String getHeaderTitle(String currentTitle);
}
