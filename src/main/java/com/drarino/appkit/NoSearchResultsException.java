package com.drarino.appkit;

/**
 * A search that came back without any contents.
 */
@SuppressWarnings("serial") class NoSearchResultsException extends Exception {
    NoSearchResultsException() {
        super("No search results");
    }
}
