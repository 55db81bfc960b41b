/*
 * Base type for indicator list entries, carrying an integer index.
 */
package com.bralerix.widget.viewpagerindicator;

public class IndicatorItem {
    public int index;
}
