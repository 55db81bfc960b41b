/*
 * Config property whose value is a list of strings and whose non-null default is required.
 * validateConfigValue accepts any List as it is, without checking its elements, and maps any other
 * value, null included, to null.
 */
package com.drarino.appkit;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class StringListProperty extends ConfigProperty<List<? extends String>> {
    public StringListProperty(String key, List<String> defaultValue, boolean allowOverride) {
        super(key, defaultValue, allowOverride);
        Intrinsics.checkParameterIsNotNull(key, "key");
        Intrinsics.checkParameterIsNotNull(defaultValue, "defaultValue");
    }

    @Override
    public List<String> validateConfigValue(Object objectValue) {
        return objectValue instanceof List ? (List) objectValue : null;
    }
}
