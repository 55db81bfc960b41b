/*
 * String-keyed map of configuration values; the copy constructor copies entries shallowly, so both
 * maps share the same value objects.
 */
package com.drarino.appkit;

import androidx.annotation.NonNull;

import java.util.HashMap;

public final class EmConfiguration extends HashMap<String, Object> {
    public EmConfiguration() {
    }

    public EmConfiguration(@NonNull EmConfiguration copy) {
        super(copy);
    }
}
