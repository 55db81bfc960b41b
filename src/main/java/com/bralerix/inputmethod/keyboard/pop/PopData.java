/*
 * Holds pop arguments in a SparseArray by integer index; get returns null for any index never put.
 */
package com.bralerix.inputmethod.keyboard.pop;

import android.util.SparseArray;

/**
 * key-value data holder
 */
public class PopData {

    private SparseArray<Object> values = new SparseArray<>();

    public Object get(int index) {
        return values.get(index);
    }

    public void put(int index, Object value) {
        values.put(index, value);
    }
}
