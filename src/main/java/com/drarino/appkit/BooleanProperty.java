/*
 * Config property that accepts only actual Boolean values; anything else, such as the string
 * "true" or the number 1, validates to null.
 */
package com.drarino.appkit;

public final class BooleanProperty extends ConfigProperty<Boolean> {
  public BooleanProperty(String key, boolean defaultValue, boolean overridable) {
    super(key, defaultValue, overridable);
  }

  @Override
  public Boolean validateConfigValue(Object value) {
    Boolean result;

    result = (value instanceof Boolean)?(Boolean)value:null;

    return result;
  }
}
