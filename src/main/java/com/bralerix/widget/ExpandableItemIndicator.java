package com.bralerix.widget;

public class ExpandableItemIndicator {
}
