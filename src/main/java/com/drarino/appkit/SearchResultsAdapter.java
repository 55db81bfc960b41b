package com.drarino.appkit;

public class SearchResultsAdapter {
}
