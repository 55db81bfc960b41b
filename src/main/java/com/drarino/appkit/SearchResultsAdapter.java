package com.drarino.appkit;

import java.util.List;

/** The search results list: the content grid of ContentGridAdapter. */
class SearchResultsAdapter extends ContentGridAdapter {

    SearchResultsAdapter(List<EmContent> contents, EmImageLoader imageLoader) {
        super(contents, imageLoader);
    }
}
