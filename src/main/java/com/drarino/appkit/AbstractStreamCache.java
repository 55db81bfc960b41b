/*
 * Caches a single stream: subclasses store the stream data, while its ID and next pull time sit in
 * two preferences whose keys the constructor takes. save writes the data and then both metadata
 * values on the given scheduler, and get reads the metadata back and passes it to readStreamData.
 * get fails when either value is missing, so nothing is returned until a save has completed.
 */
package com.drarino.appkit;

import com.drarino.appkit.PreferencesModule.LongPreference;
import com.drarino.appkit.PreferencesModule.PreferencesSource;
import com.drarino.appkit.PreferencesModule.StringPreference;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

/**
 * [StreamCache] implementation that keeps the ID and next pull date of the cached stream in
 * preferences. Reading and writing the stream data itself is left to subclasses.
 */
public abstract class AbstractStreamCache<S extends Stream> implements StreamCache<S> {
  /**
   * Both get and save do their work on this scheduler.
   */
  private final Scheduler scheduler;

  private final StringPreference streamIdPreference;
  private final LongPreference streamNextPullDateMsPreference;

  public AbstractStreamCache(PreferencesSource prefsSource,
                      String streamIdPrefKey,
                      String streamNextPullDateMsKey,
                      Scheduler subscribeOnScheduler) {
    scheduler = subscribeOnScheduler;
    streamIdPreference = new StringPreference(prefsSource, streamIdPrefKey);
    streamNextPullDateMsPreference = new LongPreference(prefsSource, streamNextPullDateMsKey);
  }

  @Override
  public Single<S> get() {
    // Lazy: nothing is read until subscription, and each subscription reads the preferences again.
    return Single
        .<S>create(emitter -> {
          String streamId = getStreamId();
          Long nextPullDateMs = getStreamNextPullDateMs();

          // If either value is absent, for example before any save has finished, there is no
          // cached stream.
          if (streamId == null || nextPullDateMs == null) {
            emitter.onError(new Throwable("No cached metadata for stream"));
            return;
          }

          // Exceptions thrown by the subclass reader become errors of the Single.
          try {
            emitter.onSuccess(readStreamData(streamId, nextPullDateMs));
          } catch (Throwable exception) {
            emitter.onError(exception);
          }
        })
        .subscribeOn(scheduler);
  }

  @Override
  public void save(S stream) {
    // Returns once subscribed, and the outcome only reaches the two shared consumers, which ignore
    // it.
    Single
        .<S>create(it -> {
          // The data goes first, so if writeStreamData throws, RxJava passes the error on and the
          // previous ID and pull time stay in place.
          writeStreamData(stream);

          setStreamId(stream.getId());
          setStreamNextPullDateMs(stream.getNextPullDateMs());
          it.onSuccess(stream);
        })
        .subscribeOn(scheduler)
        .subscribe(SaveSuccessConsumer.INSTANCE, SaveErrorConsumer.INSTANCE);
  }

  public abstract void writeStreamData(S stream);
  /**
   * Receives the stored ID and pull time, both already checked to be non-null.
   */
  public abstract S readStreamData(String streamId, long streamNextPullDateMs);

  /**
   * Index 0 serves streamId and index 1 serves streamNextPullDateMs, and the accessors below rely
   * on that order.
   */
  static final KProperty<?>[] properties = {
      Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(AbstractStreamCache.class),
                                 "streamId",
                                 "getStreamId()Ljava/lang/String;")),
      Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(AbstractStreamCache.class),
                                 "streamNextPullDateMs",
                                 "getStreamNextPullDateMs()Ljava/lang/Long;"))
  };

  private void setStreamId(String streamId) {
    streamIdPreference.setValue(this, properties[0], streamId);
  }

  /**
   * ID of the cached stream, as stored in preferences.
   */
  private String getStreamId() {
    return streamIdPreference.getValue(this, properties[0]);
  }

  private void setStreamNextPullDateMs(Long timestamp) {
    streamNextPullDateMsPreference.setValue(this, properties[1], timestamp);
  }

  /**
   * Next pull time of the cached stream, as stored in preferences.
   */
  private Long getStreamNextPullDateMs() {
    return streamNextPullDateMsPreference.getValue(this, properties[1]);
  }
}
