package com.bralerix.themecreator.model;

/**
 * One cell of the background grid. Types: 1 a background of a group, 2 a group header (item is
 * a BackgroundGroup), 3 a default entry such as gallery or camera (item is a Background).
 */
public class BackgroundLayoutItem {

    public final int type;
    public final Object item;

    public BackgroundLayoutItem(int type, Object item) {
        this.type = type;
        this.item = item;
    }
}
