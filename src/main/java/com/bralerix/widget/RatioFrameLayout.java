package com.bralerix.widget;

public class RatioFrameLayout {
}
