package com.bralerix.model.keyboard.amazon;

import java.util.List;

/** Shopping search results grouped by tag. */
public class SearchDataWithTag {

    /** The products of one tag, and the query words the tag stands for. */
    public static class Goods {

        public String tag;
        public List<String> query;
        public List<SearchData.Product> products;

        public boolean isEmpty() {
            return products == null || products.isEmpty();
        }
    }
}
