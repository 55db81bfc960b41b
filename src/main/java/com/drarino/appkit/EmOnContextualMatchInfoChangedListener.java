package com.drarino.appkit;

/** Told when the keywords matched in the typed text change. */
public interface EmOnContextualMatchInfoChangedListener {

    void onContextualMatchInfoChanged(EmContextualMatchInfo info);
}
