package com.drarino.appkit;

import java.util.Set;

/** Told the keywords newly matched in the typed text. */
public interface EmOnContextualMatchListener {

    void onContextualMatch(Set<String> keywords);
}
