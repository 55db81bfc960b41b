package com.bralerix.widget;

public class LocalThemeView {
}
