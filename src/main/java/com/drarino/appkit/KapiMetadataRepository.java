/*
 * Keeps one string value in preferences under the key "PLATFORM_EXTRA_DATA". The getter and setter
 * hand the stored property reference to the string preference, so reads and writes go straight to
 * the preference source given to the constructor.
 */
package com.drarino.appkit;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class KapiMetadataRepository {

  /**
   * Index 0 is the only property reference here; both accessors pass it to the preference, so it
   * must stay in place.
   */
  static final KProperty[]
      delegatedProperties =
          new KProperty[] {
            Reflection.mutableProperty1(
                new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(KapiMetadataRepository.class), "plasetExtraData", "getPlasetExtraData()Ljava/lang/String;"))
          };
  private final PreferencesModule.StringPreference extraDataPreference;

  public KapiMetadataRepository(PreferencesModule.PreferencesSource source) {
    Intrinsics.checkParameterIsNotNull(source, "source");
    this.extraDataPreference = new PreferencesModule.StringPreference(source, "PLATFORM_EXTRA_DATA");
  }

  public final String getPlasetExtraData() {
    return this.extraDataPreference.getValue(this, delegatedProperties[0]);
  }

  public final void setPlasetExtraData(String plasetExtraData) {
    this.extraDataPreference.setValue(this, delegatedProperties[0], plasetExtraData);
  }
}
