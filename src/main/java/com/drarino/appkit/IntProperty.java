/*
 * Config property holding an int. Only an Integer is accepted, so a Long or Double value yields
 * null.
 */
package com.drarino.appkit;

public final class IntProperty extends ConfigProperty<Integer> {

    public IntProperty(String key, int defaultValue, boolean overridable) {
        super(key, defaultValue, overridable);
    }

    @Override
    public Integer validateConfigValue(Object configValue) {
        return configValue instanceof Integer ? (Integer) configValue : null;
    }

}
