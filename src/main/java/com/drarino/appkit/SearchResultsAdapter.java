package com.drarino.appkit;

import java.util.List;

/** The search results list: the content grid of ContentAdapter2. */
class SearchResultsAdapter extends ContentAdapter2 {

    SearchResultsAdapter(List<EmContent> contents, EmImageLoader imageLoader) {
        super(contents, imageLoader);
    }
}
