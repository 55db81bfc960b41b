package com.drarino.appkit;

import android.util.Log;

import java.util.concurrent.TimeUnit;

/** Helper that periodically syncs the topics stream. */
public final class PeriodicSyncHelper {
  private static final long TIME_TO_PULL_SECONDS = 600;  // 10 min
  private static final String TAG = "EMGK";
  private final StreamSyncAgent<TopicStream> topicsSyncAgent;
  private final TimeProvider timeProvider;
  private final io.b.l timerScheduler;
  private final io.b.b.a_2 disposables;

  public PeriodicSyncHelper(StreamSyncAgent<TopicStream> topicsSyncAgent,
                            TimeProvider timeProvider,
                            io.b.l timerScheduler) {
    this.topicsSyncAgent = topicsSyncAgent;
    this.timeProvider = timeProvider;
    this.timerScheduler = timerScheduler;
    disposables = new io.b.b.a_2();
  }

  private void scheduleStart(long delay, TimeUnit timeUnit) {
    disposables.a(io.b.m
        .a(delay, timeUnit, timerScheduler)
        .c(new io.b.d.d_2<Long>() {
          @Override
          public final void a(Long t) {
            PeriodicSyncHelper.this.start();
          }
        }));
  }

  /**
   * Each outcome calls scheduleStart, which calls start again, so one call keeps the cycle going.
   * Every scheduled piece of work is added to disposables.
   */
  public final void start() {
    disposables.a(topicsSyncAgent.get().a(new io.b.d.d_2<TopicStream>() {
      @Override
      public final void a(TopicStream topicsStream) {
        long nowMs = timeProvider.getNowMs();
        if (topicsStream.isFresh(nowMs)) {
          // A fresh stream waits until its next pull date. For example, now 1,000,000 ms and next
          // pull 1,060,000 ms gives a 60,000 ms delay.
          scheduleStart(topicsStream.getNextPullDateMs() - nowMs, TimeUnit.MILLISECONDS);
        } else {
          // A stream that is not fresh is pulled again after the fixed 600 seconds.
          scheduleStart(TIME_TO_PULL_SECONDS, TimeUnit.SECONDS);
        }
      }
    }, new io.b.d.d_2<Throwable>() {
      @Override
      public final void a(Throwable e) {
        long timeToPullSeconds;
        // This error type carries its own delay; any other error falls back to 600 seconds.
        if (e instanceof RetryLaterStreamException) {
          timeToPullSeconds = ((RetryLaterStreamException) e).getTimeToPullSeconds();
        } else {
          timeToPullSeconds = TIME_TO_PULL_SECONDS;
        }
        Log.e(TAG, "Failed to sync Topics stream, will retry in " + timeToPullSeconds + "s", e);
        scheduleStart(timeToPullSeconds, TimeUnit.SECONDS);
      }
    }));
  }

  public final void stop() {
    disposables.c();
  }
}
