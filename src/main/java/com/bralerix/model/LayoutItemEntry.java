package com.bralerix.model;

import com.bralerix.model.app.Item;
import com.bralerix.model.app.LayoutItem;

import java.util.List;

/**
 * One row of a store list: its view type (2 is a section title) and what it shows, taken from a
 * LayoutItem section when the row is made.
 */
public class LayoutItemEntry {

    private static final int TYPE_TITLE = 2;

    private final int type;
    private String key;
    private String title;
    private String url;
    private List<Item> items;
    private boolean localData;
    private String previewHint;
    private String previewHintPosition;

    public LayoutItemEntry(int type) {
        this.type = type;
    }

    /** A row of the given type showing the section's current items. */
    public static LayoutItemEntry createItem(int type, LayoutItem layout) {
        LayoutItemEntry entry = new LayoutItemEntry(type);
        entry.key = layout.key;
        entry.title = layout.title;
        entry.url = layout.url;
        entry.items = layout.items;
        entry.localData = layout.isLocalData;
        return entry;
    }

    /** The title row of the section; its url is the section's "more" link. */
    public static LayoutItemEntry createTitle(LayoutItem layout) {
        LayoutItemEntry entry = new LayoutItemEntry(TYPE_TITLE);
        entry.key = layout.key;
        entry.title = layout.title;
        entry.url = layout.url;
        entry.localData = layout.isLocalData;
        return entry;
    }

    public int getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    public boolean isLocalData() {
        return localData;
    }

    public String getPreviewHint() {
        return previewHint;
    }

    public void setPreviewHint(String previewHint) {
        this.previewHint = previewHint;
    }

    /** The preference key that holds when the preview hint was last tapped. */
    public String getPreviewHintPosition() {
        return previewHintPosition;
    }

    public void setPreviewHintPosition(String previewHintPosition) {
        this.previewHintPosition = previewHintPosition;
    }
}
