package com.bralerix.widget;

public class MeasureSensitiveTextView {
}
