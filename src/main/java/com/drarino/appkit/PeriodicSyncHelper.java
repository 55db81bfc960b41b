/*
 * Keeps the topics stream synced on a repeating timer. start fetches through the sync agent, and
 * each outcome schedules the next start on the timer scheduler. A fresh stream waits until its
 * next pull time, and a stale stream or a generic failure waits 600 seconds. A retry-later error
 * waits the number of seconds it carries. Fetches and timers share one disposable set, so stop
 * cancels both a running fetch and a pending timer.
 */
package com.drarino.appkit;

import android.util.Log;

import java.util.concurrent.TimeUnit;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

/** Helper that periodically syncs the topics stream. */
public final class PeriodicSyncHelper {
  private static final long TIME_TO_PULL_SECONDS = 600;  // 10 min
  private static final String TAG = "EMGK";
  private final StreamSyncAgent<TopicStream> topicsSyncAgent;
  private final TimeProvider timeProvider;
  private final Scheduler timerScheduler;
  private final CompositeDisposable disposables;

  public PeriodicSyncHelper(StreamSyncAgent<TopicStream> topicsSyncAgent,
                            TimeProvider timeProvider,
                            Scheduler timerScheduler) {
    this.topicsSyncAgent = topicsSyncAgent;
    this.timeProvider = timeProvider;
    this.timerScheduler = timerScheduler;
    disposables = new CompositeDisposable();
  }

  private void scheduleStart(long delay, TimeUnit timeUnit) {
    // The timer's value is ignored; its firing only restarts the cycle.
    disposables.add(Single
        .timer(delay, timeUnit, timerScheduler)
        .subscribe(new Consumer<Long>() {
          @Override
          public final void accept(Long t) {
            PeriodicSyncHelper.this.start();
          }
        }));
  }

  public final void start() {
    // Clearing first drops any earlier fetch and pending timer, so calling start repeatedly leaves
    // a single chain running.
    disposables.clear();
    disposables.add(topicsSyncAgent.get().subscribe(new Consumer<TopicStream>() {
      @Override
      public final void accept(TopicStream topicsStream) {
        long nowMs = timeProvider.getNowMs();
        if (topicsStream.isFresh(nowMs)) {
          // Example: with the next pull at 1,000,000 ms and now at 400,000 ms, the wait is 600,000
          // ms.
          scheduleStart(topicsStream.getNextPullDateMs() - nowMs, TimeUnit.MILLISECONDS);
        } else {
          scheduleStart(TIME_TO_PULL_SECONDS, TimeUnit.SECONDS);
        }
      }
    }, new Consumer<Throwable>() {
      @Override
      public final void accept(Throwable e) {
        long timeToPullSeconds;
        if (e instanceof RetryLaterStreamException) {
          // The server-supplied delay overrides the default only for this error type.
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
    disposables.clear();
  }
}
