package com.android.inputmethod.latin.navigation;

import android.text.TextUtils;

import java.util.Locale;

/**
 * A domain shown in the navigation bar.
 */
public class NavigationItem {
    /** Domain id in the dictionary that suggested it. */
    public short id;
    /** Domain name, the key for its icon, usage count and black list entry. */
    public String name;
    /** Text shown for the item. */
    public String domain;
    /** Suggestion kind: 14 group domain, 15 domain, 16 default, 17 fixed default. */
    public int count;
    /** Type of the dictionary that suggested it. */
    public String dictType;
    /** Ad address of the domain, if it has one. */
    public String adUrl;

    /**
     * The address typed into the editor when the item is chosen: the name, or the shown text
     * when there is no name, in lower case.
     */
    public String getDisplayName() {
        final String address = TextUtils.isEmpty(name) ? domain : name;
        return address == null ? "" : address.toLowerCase(Locale.ROOT);
    }
}
