package com.bralerix.widget;

public class LayoutSensitiveTextView {
}
