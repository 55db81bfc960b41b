/*
 * Wraps a generic list of items for JSON mapping; toString prints the list, or null when it is
 * unset.
 */
package com.bralerix.themecreator.model;

import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

@JsonObject
public class BackgroundList<T> {
    public List<T> backgroundList;

    @Override
    public String toString() {
        return "BackgroundList{" +
                "backgroundList=" + backgroundList +
                '}';
    }
}
