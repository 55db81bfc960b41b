package com.bralerix.widget;

public class RoundFrameLayout {
}
