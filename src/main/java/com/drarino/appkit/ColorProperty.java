package com.drarino.appkit;

import android.graphics.Color;

import kotlin.reflect.KProperty;

/**
 * Color config value, given either as a string accepted by {@link Color#parseColor} or as an int.
 */
public final class ColorProperty {
  private final String key;
  private final String defaultValue;
  private final boolean overridable;

  /**
   * If the property is not overridable and there is no super override, then server value is used
   * if present, and default value otherwise. Otherwise, developer value is used if present. If not,
   * then server value is used if present and default value otherwise.
   * @param key the key for this property in [EmConfiguration]
   * @param defaultValue the value if no server or developer value is set
   * @param overridable whether values from the developer should take priority over
   *                    values from the server
   */
  public ColorProperty(String key,
                       String defaultValue,
                       boolean overridable) {
    this.key = key;
    this.defaultValue = defaultValue;
    this.overridable = overridable;
  }

  /**
   * Returns null, never throws, for strings that cannot be parsed and for types other than String
   * and Integer. Example: "#FF0000" gives 0xFFFF0000.
   */
  private final Integer parseColor(Object value) {
    Integer color;
    if (value instanceof String) {
      try {
        color = Color.parseColor((String)value);
      } catch (Throwable exception) {
        color = null;
      }
    } else if (value instanceof Integer) {
      color = (Integer) value;
    } else {
      color = null;
    }

    return color;
  }

  public final String getDefaultValue() {
    return defaultValue;
  }

  public final boolean getOverridable() {
    return overridable;
  }

  /**
   * Never returns null. It falls back to the default when neither source holds a valid color.
   */
  public Integer getValue(ConfigOverridable thisRef, KProperty<?> property) {
    int value;
    Integer serverColor;
    Integer configColor;
    EmConfiguration configuration;
    if (!overridable && !thisRef.getSuperOverride()) {
      configuration = thisRef.getServer();
      // A missing server configuration counts the same as a missing key.
      configColor = parseColor(configuration != null ? configuration.get((Object) key) : null);
      if (configColor != null) {
        value = configColor.intValue();
      } else {
        // The default is parsed on every read without a catch, so an invalid default throws here
        // each time.
        value = Color.parseColor(defaultValue);
      }
    } else {
      configuration = thisRef.getDeveloper();
      configColor = parseColor(configuration != null ? configuration.get((Object) key) : null);
      if (configColor != null) {
        value = configColor.intValue();
      } else {
        configuration = thisRef.getServer();
        serverColor = parseColor(configuration != null ? configuration.get((Object) key) : null);
        if (serverColor != null) {
          value = serverColor.intValue();
        } else {
          value = Color.parseColor(defaultValue);
        }
      }
    }
    return value;
  }

  /**
   * Delegate entry point. thisRef must be a ConfigOverridable, or the cast throws.
   */
  public Object getValue(Object thisRef, KProperty property) {
    return getValue((ConfigOverridable) thisRef, property);
  }
}
