/*
 * One typed configuration entry made of a lookup key, a default and an overridable flag. getValue
 * resolves it against a ConfigOverridable's layers. The subclass's validateConfigValue turns each
 * raw map value into T, or rejects it by returning null.
 */
package com.drarino.appkit;

import kotlin.reflect.KProperty;

public abstract class ConfigProperty<T> {
    private final T defaultValue;
    private final boolean overridable;
    private final String key;

    public abstract T validateConfigValue(Object obj);

    public ConfigProperty(String key, T defaultValue, boolean overridable) {
        this.key = key;
        this.defaultValue = defaultValue;
        this.overridable = overridable;
    }

    public final T getDefaultValue() {
        return this.defaultValue;
    }

    public final boolean getOverridable() {
        return this.overridable;
    }

    public T getValue(ConfigOverridable thisRef, KProperty<?> property) {
        T value;
        // Developer values win only for overridable properties, unless super override is on
        if (this.overridable || thisRef.getSuperOverride()) {
            EmConfiguration developer = thisRef.getDeveloper();
            Object valueFromDeveloper = developer != null ? developer.get(this.key) : null;
            value = validateConfigValue(valueFromDeveloper);
            if (value != null) {
                return value;
            }
        }
        EmConfiguration server = thisRef.getServer();
        Object valueFromServer = server != null ? server.get(this.key) : null;
        // With overridable false, no super override, developer 600 and server 400, the server's
        // 400 is returned. If validation rejects the server value too, the default is returned.
        value = validateConfigValue(valueFromServer);
        return value != null ? value : this.defaultValue;
    }

    /**
     * Untyped entry point that accepts any holder; the cast throws ClassCastException unless
     * thisRef is a ConfigOverridable.
     */
    public Object getValue(Object thisRef, KProperty property) {
        return getValue((ConfigOverridable) thisRef, property);
    }
}
