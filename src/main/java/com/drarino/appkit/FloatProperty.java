/*
 * Config property holding a float. A raw value counts only when it is a Float, so a Double such as
 * 1.5 yields null.
 */
package com.drarino.appkit;

public final class FloatProperty extends ConfigProperty<Float> {

    public FloatProperty(String key, float defaultValue, boolean overridable) {
        super(key, defaultValue, overridable);
    }

    @Override
    public Float validateConfigValue(Object configValue) {
        return configValue instanceof Float ? (Float) configValue : null;
    }

}
