package com.android.inputmethod.latin.analysis;

import com.android.inputmethod.core.engine.suggest.SuggestionInfo;
import com.android.inputmethod.latin.SuggestionFilter;

/**
 * Records words committed by a separator key (commit type 4 for a space, 6 for other
 * separators).
 */
public final class AnalysisLogger {
    private static final AnalysisLogger instance = new AnalysisLogger();

    private AnalysisLogger() {
    }

    public static AnalysisLogger getInstance() {
        return instance;
    }

    /**
     * Counts the composer's word as committed with commitType; picked marks a suggestion the user
     * chose instead of the typed word.
     */
    public void logEvent(boolean picked, SuggestionFilter composer, SuggestionInfo suggestions,
            int commitType) {
        final String typed = composer == null ? null : composer.getWord();
        AnalysisReporter.recordCommit(commitType, typed == null ? 0 : typed.length(), picked);
    }
}
