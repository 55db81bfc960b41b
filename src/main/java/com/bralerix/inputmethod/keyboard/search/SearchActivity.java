package com.bralerix.inputmethod.keyboard.search;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a web search for the search bar's text: the device's web search when one is installed,
 * otherwise a browser on a search address. Started from the keyboard, so in a new task.
 */
public class SearchActivity {

    private static final String SEARCH_URL = "https://www.google.com/search?q=";

    private SearchActivity() {
    }

    public static void start(Context context, String query) {
        Intent search = new Intent(Intent.ACTION_WEB_SEARCH);
        search.putExtra(SearchManager.QUERY, query);
        search.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(search);
            return;
        } catch (ActivityNotFoundException e) {
            // no web search app: fall back to the browser
        }
        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(SEARCH_URL + Uri.encode(query)));
        browse.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(browse);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
