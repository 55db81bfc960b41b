package com.drarino.appkit;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ContextualMatchingRulesTest {

    private static MatchedPlacement placement(String id, String temporalTrigger) {
        return new MatchedPlacement(id, 1.0, "trigger-" + id, null, temporalTrigger);
    }

    @Test
    public void wordNgramsAndEachOfTwoAdjacentEmojiAreRecognized() {
        Map<String, Collection<MatchedPlacement>> text = new HashMap<>();
        text.put("good morning", Collections.singletonList(placement("p1", null)));
        Map<String, Collection<MatchedPlacement>> emoji = new HashMap<>();
        emoji.put("\uD83D\uDE02", Collections.singletonList(placement("p2", null)));
        emoji.put("\uD83D\uDE00", Collections.singletonList(placement("p3", null)));
        TextMatcher matcher = new TextMatcher(text, emoji);

        String typed = "Good morning, goodmorning good morning! \uD83D\uDE02\uD83D\uDE00";
        List<String> found = new ArrayList<>();
        for (EmRecognizedKeyword keyword : matcher.recognizeKeywords(typed)) {
            found.add(keyword.getKeywordType() + ":" + keyword.getKeywordString() + "@"
                    + keyword.getStartPositions());
        }
        // the two-word n-gram matches whole words only, with its trailing punctuation cut off;
        // the second emoji follows the first without a gap and is still found
        assertEquals(Arrays.asList("text:Good morning@[0]", "text:good morning@[26]",
                "emoji:\uD83D\uDE02@[40]", "emoji:\uD83D\uDE00@[42]"), found);
    }

    @Test
    public void temporalTriggersKeepOnlyPlacementsMetAtTheCurrentHourAndWeekday() {
        Calendar monday = Calendar.getInstance();
        monday.set(2024, Calendar.JANUARY, 8, 10, 30, 0);
        final long now = monday.getTimeInMillis();
        TemporalFilter filter = new TemporalFilter(new TimeProvider() {
            @Override
            public long getNowMs() {
                return now;
            }
        }, new TemporalTriggerChecker());

        MatchedPlacement always = placement("always", null);
        MatchedPlacement workHours = placement("work", "t9:17,w1|2");
        MatchedPlacement evening = placement("evening", "t18:23");
        MatchedPlacement eveningOrMonday = placement("eveningOrMonday", "t18:23~w1");
        MatchedPlacement weekend = placement("weekend", "w0|6");
        LinkedHashSet<EmRecognizedKeyword> keywords = new LinkedHashSet<>();
        keywords.add(new EmRecognizedKeyword("coffee", "text",
                Arrays.asList(always, workHours, evening, eveningOrMonday), Arrays.asList(0)));
        keywords.add(new EmRecognizedKeyword("party", "text",
                Arrays.asList(weekend), Arrays.asList(7)));

        LinkedHashSet<EmRecognizedKeyword> kept = filter.filter(keywords);

        assertEquals(1, kept.size());
        EmRecognizedKeyword coffee = kept.iterator().next();
        assertEquals("coffee", coffee.getKeywordString());
        assertEquals(Arrays.asList(always, workHours, eveningOrMonday),
                new ArrayList<>(coffee.getPlacements()));
    }
}
