package com.bralerix.widget;

public class SwipeBackLayout {
}
