package com.bralerix.widget;

public class SingleThemeView {
}
