package com.bralerix.widget;

public class RatioTextView {
}
