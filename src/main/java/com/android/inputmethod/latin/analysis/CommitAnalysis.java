package com.android.inputmethod.latin.analysis;

import com.android.inputmethod.core.engine.suggest.SuggestionInfo;
import com.android.inputmethod.latin.SuggestionFilter;

/**
 * Records words committed when text is inserted or a gesture starts over a composing word
 * (commit types 5 and 6).
 */
public final class CommitAnalysis {
    private static final CommitAnalysis instance = new CommitAnalysis();

    private CommitAnalysis() {
    }

    public static CommitAnalysis getInstance() {
        return instance;
    }

    public void reportCommit(boolean picked, SuggestionFilter composer, SuggestionInfo suggestions,
            int commitType) {
        reportCommitAt(-1, picked, composer, suggestions, commitType);
    }

    /**
     * Like reportCommit, for the suggestion at index (0 is the first); a non-negative index
     * counts as a picked suggestion.
     */
    public void reportCommitAt(int index, boolean picked, SuggestionFilter composer,
            SuggestionInfo suggestions, int commitType) {
        final String typed = composer == null ? null : composer.getWord();
        AnalysisReporter.recordCommit(commitType, typed == null ? 0 : typed.length(),
                picked || index >= 0);
    }
}
