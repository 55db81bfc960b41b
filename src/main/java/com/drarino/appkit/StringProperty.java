/*
 * Config property holding a string with a non-null default. validateConfigValue keeps a raw value
 * only when it is a String, so a number such as 5, or a null, gives null.
 */
package com.drarino.appkit;

import kotlin.jvm.internal.Intrinsics;

public final class StringProperty extends ConfigProperty<String> {

    public StringProperty(String key, String defaultValue, boolean allowOverride) {
        super(key, defaultValue, allowOverride);
        Intrinsics.checkParameterIsNotNull(key, "key");
        Intrinsics.checkParameterIsNotNull(defaultValue, "defaultValue");
    }

    @Override
    public String validateConfigValue(Object objectValue) {
        return objectValue instanceof String ? (String) objectValue : null;
    }
}
