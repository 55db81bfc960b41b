package com.bralerix.widget;

public class AdViewLayout {
}
