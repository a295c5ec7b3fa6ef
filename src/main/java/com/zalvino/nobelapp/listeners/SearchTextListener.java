package com.zalvino.nobelapp.listeners;

/**
 * Gets the text typed in a search field (MyToolbar). Screens implement either method:
 * onSearchTextChanged hands the text on to onTextChanged unless overridden.
 */
public interface SearchTextListener {

    /**
     * Overriding this replaces the hand-off, so onTextChanged is then not called.
     */
    default void onSearchTextChanged(String searchText) {
        onTextChanged(searchText);
    }

    default void onTextChanged(String searchText) {
    }
}
