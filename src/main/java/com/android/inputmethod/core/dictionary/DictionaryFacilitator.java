/*
 * Routes dictionary work for a keyboard locale: it builds a DictionaryGroup of per-type
 * dictionaries, queries them in a fixed type order to collect suggestions, and answers word and
 * frequency lookups against the current group. Loading, saving and closing run as tasks on one
 * single-thread executor, so they happen in the order they were queued. Switching locale swaps in
 * a new empty group at once, then releases the old group and fills the new one in the background.
 * Callers may query while loading is under way and simply get results from whatever dictionaries
 * have been stored so far.
 */
package com.android.inputmethod.core.dictionary;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.inputmethod.core.dictionary.internal.Dictionary;
import com.android.inputmethod.core.dictionary.internal.DictionaryStorage;
import com.android.inputmethod.core.dictionary.internal.MainDictionary;
import com.android.inputmethod.core.dictionary.internal.MainDictionaryFactory;
import com.android.inputmethod.core.dictionary.internal.contacts.ContactsDictionary;
import com.android.inputmethod.core.dictionary.internal.emoji.EmojiBigramDictionary;
import com.android.inputmethod.core.dictionary.internal.emoji.EmojiDictionary;
import com.android.inputmethod.core.dictionary.internal.learning.BlockingDictionary;
import com.android.inputmethod.core.dictionary.internal.learning.HistoryDictionary;
import com.android.inputmethod.core.dictionary.internal.user.UserDictionaryFactory;
import com.android.inputmethod.core.dictionary.internal.utils.DictionaryUtils;
import com.android.inputmethod.core.engine.EngineManager;
import com.android.inputmethod.core.engine.SettingsReader;
import com.android.inputmethod.core.engine.suggest.SuggestionInfo.SuggestedWord;
import com.android.inputmethod.core.engine.suggest.SuggestionList;
import com.android.inputmethod.keyboard.ProximityInfo;
import com.android.inputmethod.latin.InputState;
import com.android.inputmethod.latin.SuggestionFilter;
import com.android.inputmethod.latin.analysis.PerformanceTracker;
import com.android.inputmethod.latin.hotword.HotWordDictionary;
import com.android.inputmethod.latin.navigation.NavigationState;
import com.android.inputmethod.latin.navigation.dictionary.NavigationManager;
import com.android.inputmethod.latin.resource.BinaryDictionary;
import com.android.inputmethod.latin.common.utils.LocaleNames;
import com.android.inputmethod.latin.settings.SuggestionSettings;
import com.android.inputmethod.latin.utils.FeatureFlags;
import com.android.inputmethod.latin.words.TrimmedWord;
import com.bralerix.inputmethod.keyboard.ui.event.model.KeyboardEvent;
import com.bralerix.util2.FileUtils;
import com.bralerix.util2.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

public class DictionaryFacilitator {
    private static final String TAG = "DictionaryFacilitator";
    private Context context;
    private ExecutorService executor;
    /**
     * The current group; it is replaced whole on a locale change or reset, and background tasks
     * keep a reference to the group they were queued for.
     */
    private DictionaryGroup dictionaries;
    /**
     * Lower-cased, trimmed words dropped from non-user suggestions when offensive filtering is on;
     * it is reset to an empty set whenever a group is released.
     */
    private Set<String> offensiveWords;
    private SettingsReader settings;
    // order of dict types
    String[] dictTypes = new String[]{"main", "user", "history", "contacts", "hot", "", "main_emoji_bigram"};
    /**
     * Types reported as unavailable when the locale is one of the limited ones and nothing is
     * loaded.
     */
    String[] preloadDictTypes = new String[]{"main", "navigation"};

    public DictionaryFacilitator(Context context) {
        dictionaries = new DictionaryGroup();
        settings = new SettingsReader();
        offensiveWords = new HashSet<>();
        // A single worker thread keeps release, init and reload tasks strictly in submission
        // order.
        executor = Executors.newSingleThreadExecutor();
        this.context = context.getApplicationContext();
    }

    /**
     * blocking Suggestions
     */
    private List<SuggestedWord> getBlockingSuggestions(TrimmedWord composedTrimmedWord,
                                                       com.android.inputmethod.core.engine.DictionaryGroup dictionaryGroup,
                                                       ProximityInfo proximityInfo,
                                                       SuggestionSettings settingsValuesForSuggestion,
                                                       int sessionId,
                                                       final float[] inOutLanguageWeight,
                                                       final float inOutScore) {
        List<SuggestedWord> blockingSuggestions = new ArrayList<>();
        final Dictionary blockingDic = dictionaries.mDictionaries.get("blocking");
        // An empty list is returned when trailing input is allowed, no blocking dictionary is
        // loaded, or the feature flag is off, so mergeSuggestions then has nothing to demote.
        if (composedTrimmedWord.allowTrailing || blockingDic == null
                || !FeatureFlags.isBlockingEnabled()) {
            return blockingSuggestions;
        }
        /// blocking suggestions
        blockingSuggestions = blockingDic.getSuggestions(composedTrimmedWord,
                dictionaryGroup.getDictionary("blocking"),
                proximityInfo.getNativeHandle(), settingsValuesForSuggestion, sessionId, inOutScore,
                inOutLanguageWeight);
        // A null result is turned into an empty list so callers can loop over it without a null
        // check.
        if (null == blockingSuggestions) {
            blockingSuggestions = new ArrayList<>();
        }
        return blockingSuggestions;
    }

    private void releaseDictionaries(final DictionaryGroup dictionaries) {
        if (null != dictionaries) {
            // Saving and closing run on the executor, so a release queued before a new group's
            // init finishes before that init starts.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    offensiveWords = new HashSet<>();
                    // Save must come before close, because the dictionaries cannot be written once
                    // they are closed.
                    dictionaries.saveAll();
                    dictionaries.close();
                }
            });
        }
    }

    /**
     * Filters and rescales history suggestions in place: a word is kept when its score is at least
     * 300 or there is earlier typed text, and every other word is removed.
     */
    private void adjustSuggestionScores(Dictionary dictionary,
                                        ArrayList<SuggestedWord> suggestions,
                                        InputState inputState,
                                        TrimmedWord composedTrimmedWord) {
        Iterator<SuggestedWord> iterator = suggestions.iterator();
        while (iterator.hasNext()) {
            SuggestedWord s = iterator.next();
            if (s.score >= 300 || !TextUtils.isEmpty(inputState.getTypedText(1))) {
                if (FeatureFlags.isBlockingEnabled()) {
                    // With an empty composed word, a low-scoring history word is boosted unless it
                    // equals the earlier typed text, in which case it is removed; for example a
                    // score of 200 becomes 500000.
                    if (TextUtils.isEmpty(composedTrimmedWord.text) && s.score < 300) {
                        if (!inputState.getTypedText(1).toString().equals(s.word)) {
                            s.score = s.score * 2500;
                        } else {
                            iterator.remove();
                        }
                    } else if (s.score >= 400000) {
                        // Integer arithmetic, so a score of 450000 becomes 600000.
                        s.score = (s.score * 4 / 3);
                    }
                }
                continue;
            }
            iterator.remove();
        }
    }

    private void notifyDictionaryAvailable(String dictType, Dictionary dictionary) {
        EventBus.getDefault().post(new KeyboardEvent(
                KeyboardEvent.EventType.DICTIONARY_AVAILABLE,
                new DictionaryLoadInfo(dictType, dictionary != null && dictionary.isAvailable())));
    }

    /**
     * Edits the list in place: offensive words are removed, and positive-scored words that also
     * appear as blocking suggestions have their score cut to a third.
     */
    private void mergeSuggestions(ArrayList<SuggestedWord> suggestions, List<SuggestedWord> blockingSuggestions, String dictType, boolean filterOffensive) {
        Iterator<SuggestedWord> iterator = suggestions.iterator();
        while (iterator.hasNext()) {
            SuggestedWord s = iterator.next();
            // User-dictionary words are kept even if they are on the offensive list; the
            // comparison uses the lower-cased word because the list is stored lower-cased.
            if (filterOffensive && !"user".equals(dictType) && offensiveWords.contains(s.word.toLowerCase())) {
                // remove offensive words from non-user dictionary
                iterator.remove();
                continue;
            }
            // Scores of zero or less are left as they are and not checked against the blocking
            // list.
            if (s.score <= 0) {
                continue;
            }
            for (SuggestedWord blocking : blockingSuggestions) {
                if (s.word.equals(blocking.word)) {
                    // Only the first match counts, so a word is divided once; for example 900
                    // becomes 300.
                    s.score /= 3;
                    break;
                }
            }
        }
    }

    /**
     * Stores the user, history and blocking dictionaries in the given group, plus a contacts
     * dictionary only when the settings enable it; putDictionary closes any dictionary of the same
     * type that it replaces.
     */
    private void initUserDictionaries(Locale locale, DictionaryGroup dictionaries) {
        DictionaryStorage userDictionary;
        // The engine check picks whether the locale is passed as its string form or as a Locale
        // object.
        if (!EngineManager.usesKikaEngine()) {
            userDictionary = new DictionaryStorage(context, locale.toString());
        } else {
            userDictionary = new DictionaryStorage(context, locale);
        }
        dictionaries.putDictionary("user", userDictionary);
        if (LogUtil.isVerboseLoggable(TAG)) {
            Log.v(TAG, "init user dictionary " + userDictionary.isAvailable());
        }

        HistoryDictionary historyDictionary;
        if (!EngineManager.usesKikaEngine()) {
            historyDictionary = UserDictionaryFactory.createHistory(context, locale.toString());
        } else {
            historyDictionary = UserDictionaryFactory.createHistory(context, locale);
        }
        dictionaries.putDictionary("history", historyDictionary);
        if (LogUtil.isVerboseLoggable(TAG)) {
            Log.v(TAG, "init user history dictionary " + historyDictionary.isAvailable());
        }

        BlockingDictionary blockingDictionary = UserDictionaryFactory.createBlocking(context, locale);
        dictionaries.putDictionary("blocking", blockingDictionary);
        if (LogUtil.isVerboseLoggable(TAG)) {
            Log.v(TAG, "init user blocking dictionary"
                    + blockingDictionary.isAvailable());
        }

        if (settings.isEnabledInSettings()) {
            ContactsDictionary contactsDictionary;
            if (!EngineManager.usesKikaEngine()) {
                contactsDictionary = new ContactsDictionary(context, locale);
            } else {
                contactsDictionary = new ContactsDictionary(context, locale, "fakeName");
            }
            dictionaries.putDictionary("contacts", contactsDictionary);
            if (LogUtil.isVerboseLoggable(TAG)) {
                Log.v(TAG, "init contact dictionary " + contactsDictionary.isAvailable());
            }
        }
    }

    /**
     * Reloads one dictionary type on the executor; types not listed in the chain below are
     * ignored.
     */
    private void loadDictionaryAsync(final String type, final String path) {
        // The locale and group are captured now, so the task loads into the group that was current
        // when it was queued, even if the locale changes before it runs.
        final Locale currentLocale = dictionaries.locale;
        final DictionaryGroup dictionaries = this.dictionaries;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The old file is deleted before loading; an empty path deletes nothing.
                deleteDictionaryFile(path);
                if ("main".equals(type)) {
                    initMainDictionary(currentLocale, dictionaries);
                } else if ("navigation".equals(type)) {
                    initNavigationDictionary(currentLocale, dictionaries);
                } else if ("".equals(type)) {
                    initEmojiDictionary(currentLocale, dictionaries);
                } else if ("main_emoji_bigram".equals(type)) {
                    initEmojiBigramDictionary(currentLocale, dictionaries);
                } else if ("offensive".equals(type)) {
                    loadOffensiveWords(currentLocale);
                } else if ("hot".equals(type)) {
                    initHotWordDictionary(currentLocale, dictionaries);
                }
            }
        });
    }

    /**
     * Does nothing for a null locale or one equal to the current group's locale; the first group
     * is built with Locale.ROOT, so the first real locale always starts a load.
     */
    private void initDictionary(final Locale locale) {
        if (LogUtil.isVerboseLoggable(TAG)) {
            Log.v(TAG, "initDictionary " + locale);
        }

        if (locale == null) {
            return;
        }
        if (!dictionaries.locale.equals(locale)) {
            final DictionaryGroup newDictionaries = new DictionaryGroup(locale);
            final DictionaryGroup oldDictionaries = dictionaries;
            // We get a new dictionaries.
            dictionaries = newDictionaries;
            // The old group is released only after the field points at the new one, so new queries
            // never reach dictionaries that are being closed.
            releaseDictionaries(oldDictionaries);

            // For limited locales or languages or countries, listeners are told that the preload
            // types are unavailable and nothing is loaded.
            if (LocaleNames.isLimitedLocale(locale) || LocaleNames.isLimitedLanguage(locale)
                    || LocaleNames.isLimitedCountry(locale)) {
                for (String dictType : preloadDictTypes) {
                    notifyDictionaryAvailable(dictType, null);
                }
                return;
            }

            // init dictionaries in background thread
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // User dictionaries are loaded first, then the main one and the rest, all into
                    // the new group and in this order on the worker thread.
                    initUserDictionaries(locale, newDictionaries);
                    initMainDictionary(locale, newDictionaries);
                    initHotWordDictionary(locale, newDictionaries);
                    initNavigationDictionary(locale, newDictionaries);
                    initEmojiDictionary(locale, newDictionaries);
                    initEmojiBigramDictionary(locale, newDictionaries);
                    loadOffensiveWords(locale);
                }
            });
        }
    }

    /**
     * Installs the bundled main dictionary when the resolver says one is needed, stores the
     * result, and posts its availability even when creation returned null.
     */
    private void initMainDictionary(final Locale locale, DictionaryGroup dictionaries) {
        if (LogUtil.isVerboseLoggable(TAG)) {
            Log.v(TAG, "initMainDictionary " + locale);
        }
        DictionaryPathResolver resolver = DictionaryPathResolver.getInstance(context);
        int engineType = EngineManager.getDefaultEngineType(locale);
        if (resolver.needsDownload(locale, engineType)) {
            resolver.installBundled(locale, engineType);
        }
        MainDictionary mainDictionary = MainDictionaryFactory.create(context, locale, false);
        dictionaries.putDictionary("main", mainDictionary);
        notifyDictionaryAvailable("main", mainDictionary);
        if (LogUtil.isVerboseLoggable(TAG)) {
            Log.v(TAG, "init main dictionary " + hasDictionary("main"));
        }
        // A load failure is reported only when a download is still needed after the install
        // attempt and the created dictionary is unavailable.
        if (resolver.needsDownload(locale, engineType)) {
            if (mainDictionary != null && !mainDictionary.isAvailable()) {
                PerformanceTracker.getInstance().reportLoadFailure();
            }
        }
    }

    private void loadOffensiveWords(final Locale locale) {
        if (locale == null) {
            return;
        }
        DictionaryPathResolver resolver = DictionaryPathResolver.getInstance(context);
        // An empty resolved path leaves the current offensive set unchanged.
        final String locRes = resolver.resolvePath(locale, 0, 15);
        if (!TextUtils.isEmpty(locRes)) {
            loadOffensiveWordList(locRes);
        }
    }

    /**
     * When no emoji binary is found for the locale, nothing is stored and any earlier emoji
     * dictionary stays.
     */
    private void initEmojiDictionary(Locale locale, DictionaryGroup dictionaries) {
        BinaryDictionary binaryDictionary = DictionaryFileHelper.getEmojiDictionary(context, locale);
        if (binaryDictionary != null) {
            final EmojiDictionary emojiDictionary = new EmojiDictionary(context, binaryDictionary.path, binaryDictionary.offset,
                    binaryDictionary.length, false, locale, "");
            dictionaries.putDictionary("", emojiDictionary);
            if (LogUtil.isVerboseLoggable(TAG)) {
                Log.v(TAG, "init emoji dictionary " + emojiDictionary.isAvailable());
            }
        }
    }

    private void initEmojiBigramDictionary(Locale locale, DictionaryGroup dictionaries) {
        EmojiBigramDictionary emojiBigramDictionary = new EmojiBigramDictionary(
                context, locale, "main_emoji_bigram");
        dictionaries.putDictionary("main_emoji_bigram", emojiBigramDictionary);
    }

    private void initHotWordDictionary(Locale locale, DictionaryGroup dictionaries) {
        HotWordDictionary hotDictionary = new HotWordDictionary(context, locale);
        dictionaries.putDictionary("hot", hotDictionary);
        if (LogUtil.isVerboseLoggable(TAG)) {
            Log.v(TAG, "init hot word dictionary" + hotDictionary.isAvailable());
        }
    }

    /**
     * Replaces the offensive set with a new one filled from the file, one word per line; on a read
     * error the words read so far are kept, and both readers are closed in every case.
     */
    private void loadOffensiveWordList(String wordListPath) {
        offensiveWords = new HashSet<>();
        FileReader fileR = null;
        BufferedReader bufReder = null;
        try {
            File offensiveFile = new File(wordListPath);
            fileR = new FileReader(offensiveFile);
            bufReder = new BufferedReader(fileR);
            String line;
            while ((line = bufReder.readLine()) != null) {
                offensiveWords.add(line.trim().toLowerCase());
            }
        } catch (Exception e) {
            Log.e(TAG, "init offensive dictionary error", e);
        } finally {
            FileUtils.closeQuietly(bufReder);
            FileUtils.closeQuietly(fileR);
        }
    }

    /**
     * Only acts when the navigation feature is on; otherwise any existing navigation dictionary is
     * left in place.
     */
    private void initNavigationDictionary(Locale locale, DictionaryGroup dictionaries) {
        if (NavigationState.isNavigationFeatureOn()) {
            // Saves the navigation dictionary of the current group, which may be a different group
            // from the one being filled.
            saveNavigationDictionary();
            NavigationManager navigationDictionary = new NavigationManager(
                    "navigation_collection", locale);
            dictionaries.putDictionary("navigation", navigationDictionary);
            notifyDictionaryAvailable("navigation", navigationDictionary);
            if (LogUtil.isVerboseLoggable(TAG)) {
                Log.v(TAG, "init navigation dictionary "
                        + navigationDictionary.isAvailable());
            }
        }
    }

    private void saveNavigationDictionary() {
        final NavigationManager dictionary =
                (NavigationManager) dictionaries.getDictionary("navigation");
        if (dictionary != null) {
            dictionary.save();
        }
    }

    /**
     * Deleting a path that contains dictServer also deletes its copy under dictLocal, for example
     * /a/dictServer/x and /a/dictLocal/x.
     */
    private void deleteDictionaryFile(final String path) {
        if (!TextUtils.isEmpty(path)) {
            FileUtils.deleteFile(path);
            if (!TextUtils.isEmpty(path) && path.contains("dictServer")) {
                String dictPath = path.replace("dictServer", "dictLocal");
                FileUtils.deleteFile(dictPath);
            }
        }
    }

    /**
     * Returns the highest frequency among the listed types that are present, or -1 when the word
     * is empty or none of them reports a value; a getFrequency call that throws counts as -1.
     */
    public int getMaxFrequency(String word, Set<String> dictTypes) {
        if (TextUtils.isEmpty(word)) {
            return -1;
        }
        ConcurrentHashMap<String, Dictionary> dictMap = dictionaries.getDictionaries();
        int maxValue = -1;
        for(String dictType : dictTypes) {
            Dictionary dict = dictMap.get(dictType);
            if (dict == null) {
                continue;
            }
            int value = -1;
            try {
                value = dict.getFrequency(word);
            } catch (Exception ignored) {
            }
            if ( value > maxValue ) {
                maxValue = value;
            }
        }
        return maxValue;
    }

    /**
     * Queries each dictionary type in dictTypes order and appends its suggestions to one list,
     * with history scores adjusted and every list filtered for offensive and blocking words first.
     */
    public SuggestionList getSuggestions(TrimmedWord composedTrimmedWord, com.android.inputmethod.core.engine.DictionaryGroup dictionaryGroup, ProximityInfo proximityInfo,
                                               SuggestionSettings settingsValuesForSuggestion, int sessionId) {
        final SuggestionList ret = new SuggestionList(18, dictionaryGroup.getDefaultDictionary().shouldCorrect(), false);

        final long proximityInfoHandle = proximityInfo.getNativeHandle();
        // One shared in/out array, so a language weight set by one dictionary is seen by the
        // dictionaries queried after it.
        final float[] languageWeight = new float[]{-1};
        final float weightOfLangModelVsSpatialModel = 1.0f;
        final boolean filterOffensive = settingsValuesForSuggestion.filterOffensive;
        // Blocking suggestions are fetched once and reused for every dictionary type in the loop.
        List<SuggestedWord> blockingSuggestions = getBlockingSuggestions(composedTrimmedWord, dictionaryGroup, proximityInfo, settingsValuesForSuggestion,
                sessionId, languageWeight, weightOfLangModelVsSpatialModel);
        for (String dictType : dictTypes) {
            final Dictionary dictionary = dictionaries.mDictionaries.get(dictType);
            if (dictionary == null) {
                continue;
            } else if ("hot".equals(dictType) && !FeatureFlags.isHotWordEnabled()) {
                continue;
            }
            InputState cacheDict = dictionaryGroup.getDictionary(dictType);
            ArrayList<SuggestedWord> suggestions = dictionary.getSuggestions(composedTrimmedWord, cacheDict,
                    proximityInfoHandle, settingsValuesForSuggestion, sessionId, 1.0f, languageWeight);
            if (suggestions == null) {
                continue;
            }
            // History adjustment only runs when trailing input is not allowed.
            if ("history".equals(dictType) && !composedTrimmedWord.allowTrailing) {
                adjustSuggestionScores(dictionary, suggestions, cacheDict, composedTrimmedWord);
            }
            // merge block suggestions
            mergeSuggestions(suggestions, blockingSuggestions, dictType, filterOffensive);
            ret.addAll(suggestions);
        }
        return ret;
    }

    /**
     * Same type order as getSuggestions, but results are appended without any score adjustment,
     * blocking or offensive filtering here.
     */
    public SuggestionList getSuggestionsFromAll(SuggestionFilter filter, String prevWord, ProximityInfo proximityInfo, boolean blockOffensiveWords, int[] inputCodes) {
        final SuggestionList ret  = new SuggestionList(18, false, false);
        for (String dictType : dictTypes) {
            final Dictionary dictionary = dictionaries.mDictionaries.get(dictType);
            if (dictionary == null) {
                continue;
            }
            ArrayList<SuggestedWord> suggestions = dictionary.getSuggestions(filter, prevWord, proximityInfo, blockOffensiveWords, inputCodes);
            if (suggestions == null) {
                continue;
            }
            ret.addAll(suggestions);
        }
        return ret;
    }

    public Dictionary getDictionary(String dictionaryId) {
        return dictionaries.getDictionary(dictionaryId);
    }

    public Locale getLocale() {
        return dictionaries.locale;
    }

    /**
     * The file at path is deleted and the type is reloaded on the executor.
     */
    public void reloadDictionary(String dictType, String path) {
        loadDictionaryAsync(dictType, path);
    }

    /**
     * Only a locale different from the current one starts a reload.
     */
    public void setLocale(Locale locale) {
        initDictionary(locale);
    }

    public void setLocaleAndSettings(Locale keyboardSwitcherLocale, SettingsReader res) {
        this.settings = res;
        initDictionary(keyboardSwitcherLocale);
    }


    /**
     * Check if the word is in any of the dictionaries.
     *
     * @return true if it's in, false if it's not.
     */
    public boolean isWordInDictionaries(String word, boolean needSplitWord) {
        return DictionaryUtils.isWordInDictionaries(word, dictionaries.locale,
                dictionaries.mDictionaries, needSplitWord);
    }

    public SettingsReader getSettings() {
        return settings;
    }

    /**
     * The empty path means no file is deleted before the reload.
     */
    public void reloadDictionaryType(String type) {
        loadDictionaryAsync(type, "");
    }

    public boolean hasMainDictionary() {
        Dictionary mainDict = dictionaries.getDictionary("main");
        return mainDict != null && mainDict.isAvailable();
    }

    public boolean hasDictionary(String dictType) {
        Dictionary dictionary = dictionaries.getDictionary(dictType);
        return dictionary != null && dictionary.isAvailable();
    }

    public void flushHotDictionary() {
        HotWordDictionary dictionary = (HotWordDictionary) dictionaries.getDictionary("hot");
        if (dictionary != null) {
            dictionary.flush();
        }
    }

    public boolean isValidWord(String word) {
        return isWordInDictionaries(word, true);
    }

    /**
     * Looks up the word in every type stored in the current group.
     */
    public int getFrequency(String s) {
        return getMaxFrequency(s, ((AbstractMap<String, Dictionary>) dictionaries.getDictionaries()).keySet());
    }

    /**
     * Swaps in an empty group with Locale.ROOT and releases the old one in the background, so the
     * next setLocale with a real locale loads everything again.
     */
    public void resetDictionaries() {
        DictionaryGroup dict = dictionaries;
        dictionaries = new DictionaryGroup();
        releaseDictionaries(dict);
    }

    public String getDictionaryDebugInfo() {
        return DictionaryUtils.describe(dictionaries.getDictionaries());
    }
}
