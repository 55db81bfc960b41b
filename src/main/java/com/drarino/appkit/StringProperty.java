package com.drarino.appkit;

public final class StringProperty extends ConfigProperty<String> {

    public StringProperty(String key, String defaultValue, boolean allowOverride) {
        super(key, defaultValue, allowOverride);
        b.f.b.h.b(key, "key");
        b.f.b.h.b(defaultValue, "defaultValue");
    }

    @Override
    public String validateConfigValue(Object objectValue) {
        // Only a String passes; any other value, including a number, gives null.
        return objectValue instanceof String ? (String) objectValue : null;
    }
}
