/*
 * Builds a ContextualModel from a piece of text inside a Single. Keywords found by the current
 * TextMatcher pass through the temporal filter and then the banned-words filter, and are sorted
 * into occurrences. The word counter supplies the word and character counts, and each model gets a
 * new guid. Nothing runs until subscription, and each subscription repeats the work on the
 * subscribing thread, since no scheduler is applied here.
 */
package com.drarino.appkit;

import java.util.LinkedHashSet;
import java.util.List;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import kotlin.Pair;

public final class ContextualModelComputer {
    private final EmGuid.Generator guidGenerator;
    private final KeywordsSorter keywordsSorter;
    private final WordCounter wordCounter;
    private final TemporalFilter temporalFilter;
    private final BannedWordsFilter bannedWordsFilter;

    public final TextMatcher getMatcher() {
        return matcher;
    }

    /**
     * This can be replaced through setMatcher. The subscription reads it through getMatcher, so a
     * matcher set after computeModelOnTextChanged returns but before subscription is the one used.
     */
    private TextMatcher matcher;
    public final BannedWordsFilter getBannedWordsFilter() {
        return bannedWordsFilter;
    }

    public final void setMatcher(TextMatcher matcher) {
        this.matcher = matcher;
    }

    public ContextualModelComputer(EmGuid.Generator guidGenerator, KeywordsSorter keywordsSorter, WordCounter wordCounter, TemporalFilter temporalFilter, BannedWordsFilter bannedWordsFilter, TextMatcher initialMatcher) {
        this.guidGenerator = guidGenerator;
        this.keywordsSorter = keywordsSorter;
        this.wordCounter = wordCounter;
        this.temporalFilter = temporalFilter;
        this.bannedWordsFilter = bannedWordsFilter;
        setMatcher(initialMatcher);
    }

    public final Single<ContextualModel> computeModelOnTextChanged(final String text) {
        Single usingSingle = Single.create(new SingleOnSubscribe() {
            @Override
            public final void subscribe(SingleEmitter emitter) {
                LinkedHashSet<EmRecognizedKeyword> recognized = getMatcher().recognizeKeywords(text);
                LinkedHashSet<EmRecognizedKeyword> filtered = temporalFilter.filter(recognized);
                // Unlike the temporal filter, the banned-words filter also receives the text.
                LinkedHashSet<EmRecognizedKeyword> bannedFiltered = getBannedWordsFilter().filter(text, filtered);
                List<KeywordOccurrence> occurrences = keywordsSorter.sort(bannedFiltered);
                Pair<Integer, Integer> counts = wordCounter.analyze(text);
                int wordCount = ((Number)counts.component1()).intValue();
                int characterCount = ((Number)counts.component2()).intValue();
                emitter.onSuccess(new ContextualModel(guidGenerator.generateGuid(), occurrences, wordCount, characterCount));
            }
        });
        return usingSingle;
    }
}
