/*
 * Stores longs, strings and string sets in a private SharedPreferences file named "EM_PREFS"
 * behind the PreferencesSource interface. init must run with a Context before any get or put,
 * since every other method uses the preferences field it sets. Getters return null for a missing
 * key, and putting null removes the key, so null means absent in both directions.
 */
package com.drarino.appkit;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * A preferences source that uses Android SharedPreferences.
 */
class SharedPreferencesSource implements PreferencesModule.PreferencesSource {
  private SharedPreferences preferences;

  void init(Context context) {
    preferences = context.getSharedPreferences("EM_PREFS", Context.MODE_PRIVATE);
  }

  @Override
  public Long getLong(String key) {
    // contains is checked first, so a missing key yields null rather than the -1 default, while a
    // stored -1 still comes back as -1.
    if (preferences.contains(key)) {
      return preferences.getLong(key, -1);
    } else {
      return null;
    }
  }

  @Override
  public String getString(String key) {
    if (preferences.contains(key)) {
      return preferences.getString(key, null);
    } else {
      return null;
    }
  }

  @Override
  public Set<String> getStringSet(String sharedPrefsConfigLoadTimestampKey) {
    if (preferences.contains(sharedPrefsConfigLoadTimestampKey)) {
      return preferences.getStringSet(sharedPrefsConfigLoadTimestampKey, null);
    } else {
      return null;
    }
  }

  /**
   * apply changes the in-memory value at once but writes to disk in the background, so the write
   * may not be finished when this returns.
   */
  @Override
  public void put(String key, Long value) {
    (value == null
        ? preferences.edit().remove(key)
        : preferences.edit().putLong(key, value)
    ).apply();
  }

  @Override
  public void put(String key, String value) {
    (value == null
        ? preferences.edit().remove(key)
        : preferences.edit().putString(key, value)
    ).apply();
  }

  @Override
  public void put(String key, Set<String> value) {
    (value == null
        ? preferences.edit().remove(key)
        : preferences.edit().putStringSet(key, value)
    ).apply();
  }
}
