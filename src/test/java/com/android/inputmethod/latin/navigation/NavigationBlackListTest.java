package com.android.inputmethod.latin.navigation;

import static org.junit.Assert.assertEquals;

import com.android.inputmethod.core.engine.suggest.SuggestionInfo.SuggestedWord;
import com.android.inputmethod.latin.navigation.dictionary.NavigationBlackList;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NavigationBlackListTest {
    @Test
    public void aRemovedDomainIsDroppedByExactNameAndRemembered() throws Exception {
        NavigationBlackList blackList = new NavigationBlackList();
        blackList.load(RuntimeEnvironment.getApplication());
        blackList.add("Google.com");
        blackList.save();
        // save writes on its own thread
        NavigationBlackList reloaded = new NavigationBlackList();
        for (int i = 0; i < 1000 && !reloaded.contains("Google.com"); i++) {
            Thread.sleep(20);
            reloaded = new NavigationBlackList();
            reloaded.load(RuntimeEnvironment.getApplication());
        }
        List<SuggestedWord> words = new ArrayList<>();
        for (String name : new String[]{"Google.com", "Google.co.uk", "Github.com"}) {
            words.add(new SuggestedWord(name, "", 10, 0, null, -1, -1));
        }
        SuggestedWord.removeBlackListed(reloaded, words);
        List<String> left = new ArrayList<>();
        for (SuggestedWord word : words) {
            left.add(word.word);
        }
        assertEquals("[Google.co.uk, Github.com]", left.toString());
    }
}
