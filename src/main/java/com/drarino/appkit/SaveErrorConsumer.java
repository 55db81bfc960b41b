/*
 * Ignores every save error, and supplying it keeps failures from reaching RxJava's global error
 * handler.
 */
package com.drarino.appkit;

import io.reactivex.functions.Consumer;

final class SaveErrorConsumer implements Consumer<Throwable> {
  public static final SaveErrorConsumer INSTANCE;

  static {
    INSTANCE = new SaveErrorConsumer();
  }

  @Override
  public final void accept(Throwable it) {
  }
}
