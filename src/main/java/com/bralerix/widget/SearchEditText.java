package com.bralerix.widget;

public class SearchEditText {
}
