/*
 * Success handler for stream saves: accept forwards to onSaved, which is empty, so a completed
 * save triggers nothing.
 */
package com.drarino.appkit;

import io.reactivex.functions.Consumer;

final class SaveSuccessConsumer implements Consumer<Object> {
  public static final SaveSuccessConsumer INSTANCE;
  static {
    INSTANCE = new SaveSuccessConsumer();
  }

  public final void onSaved(Object it) { }

  @Override
  public void accept(Object output) {
    onSaved(output);
  }
}
