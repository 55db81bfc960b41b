/*
 * Opens a session with null arguments each time the observed lifecycle reaches ON_START, ends it
 * on ON_STOP, and remembers whether the latest open succeeded.
 */
package com.drarino.appkit;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import java.util.List;

public final class AppLifecycleListener implements LifecycleObserver {
  private final KitSessionController service;
  /**
   * Null until the first ON_START; after that it holds the result of the latest startSession call.
   */
  private Boolean latestSessionOpenSucceeded;

  public final Boolean getLatestSessionOpenSucceeded() {
    return this.latestSessionOpenSucceeded;
  }

  @OnLifecycleEvent(
      Lifecycle.Event.ON_START
  )
  public final boolean onMoveToForeground() {
    Boolean succeeded = this.latestSessionOpenSucceeded = this.service.startSession((String) null, (List) null);
    return succeeded;
  }

  @OnLifecycleEvent(
      Lifecycle.Event.ON_STOP
  )
  public final void onMoveToBackground() {
    this.service.endSession(false);
  }

  public AppLifecycleListener(KitSessionController service) {
    super();
    this.service = service;
  }
}
