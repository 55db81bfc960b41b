package com.bralerix.inputmethod.keyboard.ui.model;

import java.util.List;

/**
 * Response body of the own GIF search API.
 */
public class SearchResultData {
    public Data data;

    public static class Data {
        /** The search hits, in server order. */
        public List<SearchInfo> infos;
        /** The tag the server matched the query to. */
        public String tag;
    }
}
