/*
 * Caches a KconfStream across two stores. The id and next-pull date go to the parent cache through
 * the preference keys passed to super. The Kconf goes to the database holder, and the test set
 * goes to a string-set preference. writeStreamData splits a stream across these stores, and
 * readStreamData joins them back together, so a read only works after a Kconf has been written.
 */
package com.drarino.appkit;

import java.util.Set;

import io.reactivex.Scheduler;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class KconfStreamCache extends AbstractStreamCache<KconfStream> {

  static final KProperty[]
      delegatedProperties =
          new KProperty[] {
            Reflection.mutableProperty1(
                new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(KconfStreamCache.class), "cachedTests", "getCachedTests()Ljava/util/Set;"))
          };
  private final DatabaseHolder database;
  /**
   * The test set is stored under the caller's cachedTestsKey, kept apart from the id and next-pull
   * keys handled by the parent.
   */
  private final PreferencesModule.StringSetPreference cachedTests;

  public KconfStreamCache(
      DatabaseHolder databaseHolder,
      PreferencesModule.PreferencesSource prefsSource,
      String streamIdPrefKey,
      String streamNextPullDateMsKey,
      String cachedTestsKey,
      Scheduler subscribeOnScheduler) {
    super(prefsSource, streamIdPrefKey, streamNextPullDateMsKey, subscribeOnScheduler);
    Intrinsics.checkParameterIsNotNull(databaseHolder, "databaseHolder");
    Intrinsics.checkParameterIsNotNull(prefsSource, "prefsSource");
    Intrinsics.checkParameterIsNotNull(streamIdPrefKey, "streamIdPrefKey");
    Intrinsics.checkParameterIsNotNull(streamNextPullDateMsKey, "streamNextPullDateMsKey");
    Intrinsics.checkParameterIsNotNull(cachedTestsKey, "cachedTestsKey");
    Intrinsics.checkParameterIsNotNull(subscribeOnScheduler, "subscribeOnScheduler");
    this.database = databaseHolder;
    this.cachedTests =
        new PreferencesModule.StringSetPreference(prefsSource, cachedTestsKey);
  }

  private final Set<String> getCachedTests() {
    return cachedTests.getValue(this, delegatedProperties[0]);
  }

  private final void setCachedTests(Set<String> set) {
    cachedTests.setValue(this, delegatedProperties[0], set);
  }

  @Override
  public KconfStream readStreamData(String id, long nextPullDateMs) {
    Intrinsics.checkParameterIsNotNull(id, "id");
    Kconf kconf = database.readKconf();
    // If no Kconf has been stored yet, this throws a NullPointerException instead of returning a
    // stream with a null config.
    if (kconf == null) {
      Intrinsics.throwNpe();
    }
    return new KconfStream(id, nextPullDateMs, kconf, getCachedTests());
  }

  @Override
  public void writeStreamData(KconfStream stream) {
    Intrinsics.checkParameterIsNotNull(stream, "stream");
    // The database is written first. If writeKconf throws, the cached tests keep their old value.
    database.writeKconf(stream.getKconf());
    setCachedTests(stream.getTests());
  }
}
