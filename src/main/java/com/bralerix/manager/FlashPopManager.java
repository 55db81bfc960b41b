package com.bralerix.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.core.common.callback.SuggestionCallback;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.common.utils.InputTypeUtils;
import com.base.config.BuildConfig;
import com.kikatech.config.RemoteConfig;
import com.bralerix.application.AppContext;
import com.bralerix.event.tracking.TrackEvent;
import com.bralerix.analytics.EventTracker.EventExtras;
import com.bralerix.inputmethod.keyboard.input.InputConnector;
import com.bralerix.inputmethod.keyboard.input.InputManager;
import com.bralerix.inputmethod.keyboard.pop.KeyboardPopManager;
import com.bralerix.inputmethod.keyboard.pop.PopData;
import com.bralerix.inputmethod.keyboard.pop.flash.FlashEvent;
import com.bralerix.inputmethod.keyboard.pop.flash.FlashPop;
import com.bralerix.inputmethod.keyboard.pop.flash.FlashStats;
import com.bralerix.inputmethod.keyboard.pop.flash.PopupTagsManager;
import com.bralerix.inputmethod.keyboard.pop.flash.loader.GiphyLoader;
import com.bralerix.inputmethod.keyboard.pop.flash.loader.RecommendLoader;
import com.bralerix.inputmethod.keyboard.pop.flash.loader.RetrofitLoader;
import com.bralerix.inputmethod.keyboard.pop.flash.loader.TenorApiClient;
import com.bralerix.inputmethod.keyboard.pop.flash.model.FlashPopSuggest;
import com.bralerix.inputmethod.keyboard.pop.flash.model.MultiRecommendGroup;
import com.bralerix.inputmethod.keyboard.service.EmojiLoader;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceType;
import com.bralerix.inputmethod.keyboard.receiver.KeyboardSessionState;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.model.app.ConfigSticker2;
import com.bralerix.request.RequestConfig;
import com.bralerix.task.ExecutorProvider;
import com.bralerix.task.TaskChain;
import com.bralerix.util2.DeviceUtils;
import com.bralerix.util2.PackageUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FlashPopManager {
    private static FlashPopManager getInstance;
    private volatile RecommendLoader apiClient;
    /**
     * Last tag from resolveKeyword, trimmed and lower-cased, and "" after a failed match.
     * Typing-time results are checked against it.
     */
    private String keyword;
    private Handler uiHandler;
    /**
     * -1 before the first onStartInput, then 0 or 1. isReady requires 1.
     */
    private int showState = -1;
    /**
     * Last word passed to markInputTime, read by onFlashClick. It is separate from keyword.
     */
    private String keyWord;
    private Boolean suggestionSwitch = null;
    private String pendingKeyword;
    private String inputPackage;
    private boolean enabled = false;
    private long lastInputTime;
    private long lastFieldId;
    private Handler handler = new MessageHandler(Looper.getMainLooper());
    private ShowSuggestTask showTask = new ShowSuggestTask();
    private FlashPopManager() {}

    public static FlashPopManager getInstance() {
        if (getInstance == null) {
            synchronized (FlashPopManager.class) {
                if (getInstance == null) {
                    getInstance = new FlashPopManager();
                }
            }
        }
        return getInstance;
    }

    /**
     * Built with the application context on first getInstance, so that context must exist by then.
     */
    private volatile StickerPopCache stickerCache = new StickerPopCache(AppContext.getContext());
    private volatile PopupTagsManager popRepository = new PopupTagsManager(AppContext.getContext());

    private void showSuggestion(Context context, String from, final SuggestionCallback<FlashPopSuggest> callback, final String queryTag, int showType) {
        if (TextUtils.isEmpty(queryTag)) return;

        FlashStats.reportTagMatched(queryTag, inputPackage, showType);

        // Cache hits are shown on the main thread without a request. Misses schedule one unless
        // the same key is already queued.
        MultiRecommendGroup cache = stickerCache.getBeforeSendGroup(queryTag);

        boolean hasGroup = cache != null;
        if (hasGroup && !TextUtils.isEmpty(queryTag)) {
            final MultiRecommendGroup multiGroup = cache;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showGroup(multiGroup, queryTag, callback, showType);
                }
            });
        }

        if (!hasGroup) {
            boolean hasPending = hasPendingMessage(queryTag, showType);
            if (hasPending) return;
            scheduleRequest(context, queryTag, from, new RecommendCallback() {
                @Override
                public void onResult(MultiRecommendGroup multiGroup) {
                    // Typing results are dropped if the keyword changed while loading. After-send
                    // results are dropped once text is typed again.
                    if (showType == 0 && !queryTag.equalsIgnoreCase(keyword)) return;
                    if (showType == 1 && InputManager.getInstance().getTextBeforeCursor().length() > 0) return;
                    showGroup(multiGroup, queryTag, callback, showType);
                }

                @Override
                public void onNoResult() {

                }

            }, 0, showType);
        }
    }

    private void scheduleRequest(Context context, String queryTag, String from, RecommendCallback callback, int delay, int showTip) {
        // Negative delays are clamped to 0.
        if (delay < 0) {
            delay = 0;
        }
        Message message = android.os.Message.obtain(
                handler,
                messageWhat(queryTag, showTip),
                new MessageHandler.PendingRequest(queryTag, from, callback, showTip));
        handler.sendMessageDelayed(message, delay);
    }

    private void showGroup(MultiRecommendGroup multiGroup, String queryTag, SuggestionCallback<FlashPopSuggest> callback, int showTip) {
        if (multiGroup == null || multiGroup.popupList == null || multiGroup.popupList.size() == 0) {
            // An empty or missing group is evicted from the cache but still passed on, so the
            // callbacks see it and dismiss.
            getInstance().recordKeyword(queryTag, showTip);
        }
        if (KeyboardPopManager.getInstance().isPopShowing(FlashPop.class)) {
            if (KeyboardPopManager.getInstance().isCurrentPop(FlashPop.class)) {
                // Skips re-showing the sticker the current flash pop already displays.
                if (multiGroup != null && KeyboardPopManager.getInstance().isSameStickerAsCurrent(multiGroup)) {
                    return;
                }
            }
        }
        FlashPopSuggest suggest = new FlashPopSuggest();
        suggest.multiGroup = multiGroup;
        suggest.keyWord = queryTag.trim();
        if (showTip != 1) {
            suggest.setSource("recommend");
        } else {
            suggest.setSource("recommend_after_send");
            // After-send suggestions show without the usual pop delay.
            suggest.realPopDelay = 0;
        }
        suggest.showType = showTip;

        callback.onSuggestion(suggest, false);
        FlashStats.reportTagMatchedWithGroup(queryTag, inputPackage, multiGroup, showTip);

    }

    private void fetchGroup(String queryTag, String from, RecommendCallback callback, int showTip) {
        RecommendLoader apiClient = selectApiClient();
        // Duration runs from just before load until onResult.
        final long start = System.currentTimeMillis();
        DownloadCallback downloadCallback = new DownloadCallback() {
            @Override
            public void onNoResult() {
                // A failed load evicts the cached group, so the next attempt refetches.
                stickerCache.removeGroup(queryTag, showTip);
                if (callback != null)
                    callback.onNoResult();
            }

            @Override
            public void onProgress(long duration, long size) {
                EventExtras extras = TrackEvent.newExtra();
                extras.put("duration", Long.toString(duration));
                extras.put("download_size", Long.toString(size));
                extras.put("gif_api_source", RequestConfig.getInstance().getGifSource().name());

                TraceLogger.logEvent(AppContext.getContext(), "sticker2_manager", "request_multi_recommend_download", "item", extras);
                AnalyticsManager.getInstance().logEventWithFlags("request_multi_recommend_download", extras.getBundle(), 2);
            }

            @Override
            public void onResult(MultiRecommendGroup group) {
                // A null group is neither cached nor reported, so the requester gets neither
                // onResult nor onNoResult.
                if (group == null) {
                    return;
                }
                stickerCache.saveGroup(queryTag, group, showTip);
                if (callback != null) {
                    callback.onResult(group);
                }

                final long end = System.currentTimeMillis();
                final long duration = end - start;
                EventExtras extras = TrackEvent.newExtra();
                extras.put("duration", Long.toString(duration));
                extras.put("gif_api_source", RequestConfig.getInstance().getGifSource().name());

                TraceLogger.logEvent(AppContext.getContext(), "sticker2_manager", "request_multi_recommend_group", "item", extras);
                AnalyticsManager.getInstance().logEventWithFlags("request_multi_recommend_group", extras.getBundle(), 2);
            }
        };

        apiClient.load(queryTag, from, downloadCallback, showTip);


    }

    /**
     * Only space, period, question mark, exclamation mark and comma count. Other punctuation stays
     * part of a word.
     */
    private static boolean isSeparator(char c) {
        return c == ' ' || c == '.' || c == '?' || c == '!' || c == ',';
    }

    /**
     * Pending requests are keyed only by this sum. Two tag and type pairs whose sums are equal
     * share one key, so a queued request for one makes hasPendingMessage report the other as
     * pending.
     */
    private int messageWhat(String queryTag, int showTip) {
        return queryTag.hashCode() + showTip;
    }

    private boolean hasPendingMessage(String queryTag, int showTip) {
        return handler.hasMessages(messageWhat(queryTag, showTip));
    }

    /**
     * Skips the leading word or emoji of the given text.
     *
     * @param keyWord search target
     * @return the remaining text without leading separators, or null if nothing is left
     */
    public static String nextSegment(String keyWord) {
        if (TextUtils.isEmpty(keyWord)) {
            return keyWord;
        }

        keyWord = trimLeadingPunctuation(keyWord);
        if (TextUtils.isEmpty(keyWord)) {
            return null;
        }

        // The scan stops at the first separator, or at the first index where the emoji match
        // length is at least that index. A match at index 0 splits just past it (matchLength + 1).
        // If the emoji lookup returns a negative length, ", ok then" trims to "ok then", splits at
        // the space (index 2) and returns "then". No split point, or one at the very end, gives
        // null.
        int splitIndex = 0;
        int matchLength = -1;
        EmojiLoader loader = (EmojiLoader) ServiceManager.getService(ServiceType.SERVICE_EMOJI);
        for (int i = 0; i < keyWord.length(); i++) {
            if (isSeparator(keyWord.charAt(i))) {
                splitIndex = i;
                break;
            }
            matchLength = loader.getEmojiMatchLength(keyWord, i);
            if (matchLength >= i) {
                if (i <= 0) {
                    splitIndex = matchLength + 1;
                } else {
                    splitIndex = i;
                }
                break;
            }
        }
        if (splitIndex == 0) {
            return null;
        }
        if (splitIndex >= keyWord.length()) {
            return null;
        }

        keyWord = keyWord.substring(splitIndex);
        return trimLeadingPunctuation(keyWord);
    }


    /**
     * @param inputText the typed text
     * @return the matched popup tag, or an empty string
     */
    private String matchKeyword(String inputText) {
        if (TextUtils.isEmpty(inputText)) {
            return "";
        }
        // Words come from the lower-cased input. keyWord below is the whole trimmed input, used by
        // NOMARL and ALL_MATCH.
        String[] words = InputConnector.WORD_BREAK_PATTERN.split(inputText.toLowerCase());
        if (words != null && BuildConfig.DEBUG) {
            Log.e("popup", "words = {");
            for (String item : words) {
                Log.e("popup", item.toString());
            }
            Log.e("popup", "}");
        }
        if (words == null) {
            return "";
        }
        String keyWord = inputText.trim().toLowerCase();
        String innerTag = null;
        // Each getMatchMode call reads remote config afresh.
        if (getMatchMode().equals(MatchMode.NOMARL)) {
            if (popRepository.getTags().size() == 0) {
                return "";
            } else if (words.length > 4) {
                return "";
            }
            if (!popRepository.getTags().contains(keyWord)) {
                return "";
            }
            return keyWord;
        } else if (getMatchMode().equals(MatchMode.REVERSEMAX)) {
            if (words == null) {
                return "";
            } else if (words.length > 4) {
                return "";
            }

            try {
                // joins the last i words, longest first
                for (int i = 4 >= words.length ? words.length : 4; i >= 1; i--) {
                    StringBuilder tempStr = new StringBuilder();
                    for (int j = i; j >= 1; j--) {
                        if (j != i) {
                            tempStr.append(" ");
                        }
                        if (BuildConfig.DEBUG)
                            Log.e("popup",
                                    "index-> " + words.length + " " + i + " " + j + " " +
                                            (words.length - j));
                        if (BuildConfig.DEBUG) Log.e("popup", "append " + words[words.length - j]);
                        tempStr.append(words[words.length - j]);
                    }
                    innerTag = tempStr.toString();
                    if (BuildConfig.DEBUG) Log.e("popup", "innerTag " + innerTag);
                    if (popRepository.getTags().size() == 0) {
                        return "";
                    }
                    if (BuildConfig.DEBUG) Log.e("popup", "match " + popRepository.getTags().contains(innerTag));
                    if (popRepository.getTags().contains(innerTag)) {
                        return innerTag;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
            return "";
        } else if (getMatchMode().equals(MatchMode.ALL_MATCH)) {
            // ALL_MATCH accepts any non-empty input, whatever the tag list holds.
            return keyWord;
        }
        // Reached only for FIRST_4_REVERSMAX. It builds the same word suffixes as REVERSEMAX but
        // has no word limit, so longer input is matched on its last four words. For [a, b, c, d,
        // e] it tries "b c d e" down to "e".
        if (words == null) {
            return "";
        }
        try {
            for (int i = 4; i >= 1; i--) {
                StringBuilder tempStr = new StringBuilder();
                if (i > words.length) {
                    continue;
                }
                for (int j = 1; j <= i; j++) {
                    if (j != 1) {
                        tempStr.append(" ");
                    }
                    if (BuildConfig.DEBUG)
                        Log.e("popup",
                                "index-> " + words.length + " " + i + " " + j + " " +
                                        (words.length - i + j - 1));
                    if (BuildConfig.DEBUG) Log.e("popup", "append " + words[words.length - i + j - 1]);
                    tempStr.append(words[words.length - i + j - 1]);
                }
                innerTag = tempStr.toString();
                if (BuildConfig.DEBUG) Log.e("popup", "innerTag " + innerTag);
                if (popRepository.getTags().size() == 0) {
                    return "";
                }
                if (BuildConfig.DEBUG) Log.e("popup", "match " + popRepository.getTags().contains(innerTag));
                if (popRepository.getTags().contains(innerTag)) {
                    return innerTag;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }


        return "";
    }

    /**
     * Tries the word as is, then without trailing separators. Returns null when the tag list is
     * empty or neither form is a tag.
     */
    private String matchDictionary(String word) {
        if (popRepository.getTags().size() == 0) {
            return null;
        }

        if (popRepository.getTags().contains(word)) {
            return word;
        }

        word = trimTrailingPunctuation(word);
        if (popRepository.getTags().contains(word)) {
            return word;
        }
        return null;
    }

    private static String trimTrailingPunctuation(String word) {
        if (TextUtils.isEmpty(word)) {
            return word;
        }

        // Index 0 is never examined. So "hi!!" becomes "hi", but a one-character word, or one
        // whose characters after the first are all separators, gives null.
        int end = word.length() - 1;
        int last = 0;
        while (end > 0) {
            if (isSeparator(word.charAt(end))) {
                end--;
                continue;
            }
            last = end + 1;
            break;
        }
        if (last <= 0) {
            return null;
        }
        word = word.substring(0, last);
        return word;
    }

    private static String trimLeadingPunctuation(String keyWord) {
        if (TextUtils.isEmpty(keyWord)) {
            return keyWord;
        }

        // Null when every character is a separator. ", hi" becomes "hi".
        int last = keyWord.length();
        for (int i = 0; i < keyWord.length(); i++) {
            if (isSeparator(keyWord.charAt(i))) {
                continue;
            }
            last = i;
            break;
        }
        if (last >= keyWord.length()) {
            return null;
        }

        keyWord = keyWord.substring(last);

        return keyWord;
    }

    private static MatchMode getMatchMode() {
        // Unknown values fall back to NOMARL.
        String matchMode = RemoteConfig.getInstance().getString("pop_m_m", "0");
        switch (matchMode) {
            case "0":
                return MatchMode.NOMARL;
            case "1":
                return MatchMode.REVERSEMAX;
            case "2":
                return MatchMode.ALL_MATCH;
            case "3":
                return MatchMode.FIRST_4_REVERSMAX;
        }

        return MatchMode.NOMARL;
    }


    /**
     * Needs restarted input, a ready field and no flash pop already up.
     */
    private boolean canShowFlash() {
        if (!enabled) {
            return false;
        }

        if (!isReady()) {
            return false;
        }
        return !KeyboardPopManager.getInstance().isPopShowing(FlashPop.class);
    }

    private boolean isSameField() {
        EditorInfo info = LatinIME.getInstance().getCurrentInputEditorInfo();
        if (info == null) return false;
        // True only within 5000 ms of the last markInputTime, and in the field it recorded.
        return isRecentInput() && lastFieldId == info.fieldId;
    }

    private boolean isRecentInput() {
        return System.currentTimeMillis() - lastInputTime < 5000;
    }

    public String resolveKeyword(String inputText) {
        String candidate = matchKeyword(inputText);
        // "" means no new tag either way. On no match the pop is dismissed and keyword cleared,
        // while a repeat of the current tag returns "" with no side effects.
        if (TextUtils.isEmpty(candidate)) {
            dismissFlash();
            keyword = "";
            return "";
        }

        candidate = candidate.trim().toLowerCase();

        if (candidate.equals(keyword)) {
            return "";
        }

        keyword = candidate;

        return keyword;
    }

    public void requestRecommend(Context context, String from) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }

        String word;
        synchronized (keyword) {
            word = keyword.trim().toLowerCase();
        }
        // 0 marks a typing-time request, while searchSticker uses 1 for after-send.
        int showType = 0;
        showSuggestion(context, from, new UiSuggestCallback(), word, showType);
    }

    public void requestIfNotPending(Context context, String word, String from, int showTip) {
        boolean hasPending = hasPendingMessage(word, showTip);
        if (hasPending) return;
        // Results are ignored here, but the fetch still stores a found group in stickerCache,
        // where a later showSuggestion picks it up.
        scheduleRequest(context, word, from, new RecommendCallback() {
            @Override
            public void onResult(MultiRecommendGroup multiGroup) {
            }

            @Override
            public void onNoResult() {

            }

        }, 0, showTip);
    }

    public void onStartInput(EditorInfo editor, boolean isRestarting) {
        // canShowFlash follows isRestarting, so a fresh start leaves the flash pop off until input
        // is restarted.
        this.enabled = isRestarting;
        if (editor == null) {
            // With no editor, readiness is off and inputPackage keeps its previous value.
            showState = 0;
            return;
        }
        inputPackage = editor.packageName;
        int orientation = KeyboardSessionState.getInstance().getOrientation();
        boolean isSupportedPortrait = orientation != Configuration.ORIENTATION_LANDSCAPE
                && (editor.inputType & InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) != InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                && (editor.inputType & InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS) != InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS
                && !InputTypeUtils.isPasswordInputType(editor.inputType);
        Context context = AppContext.getContext();
        // TYPE_CLASS_PHONE is 3, which also passes the TYPE_CLASS_TEXT bit test (1), so phone
        // fields are excluded separately.
        boolean isTextField = (editor.inputType & InputType.TYPE_CLASS_TEXT) == InputType.TYPE_CLASS_TEXT
                && !InputTypeUtils.isEmailTextInputType(editor.inputType)
                && !InputTypeUtils.isUriEditInputType(editor.inputType)
                && (editor.inputType & InputType.TYPE_CLASS_PHONE) != InputType.TYPE_CLASS_PHONE;

        ConfigSticker2.ApplicationInfo appInfo = null;
        if (popRepository.getApplications() != null &&
                popRepository.getApplications().size() != 0 && isTextField) {
            appInfo = popRepository.getApplications().get(editor.packageName);
        }
        if (isSupportedPortrait) {
            boolean showTip = !TextUtils.isEmpty(editor.packageName) &&
                    appInfo != null &&
                    PackageUtil.getInstalledVersionCode(context, editor.packageName) >= appInfo.minVersion;
            // 1 only when the app is listed with a minVersion no higher than the installed version
            // code. appInfo stays null for non-text fields, so those end at 0.
            this.showState = showTip? 1 : 0;
        } else {
            this.showState = 0;
        }

        if (showState > 0) {
            // packageName is non-empty here, because showState only became 1 when it was. Each
            // later check can only turn readiness off.
            boolean isReady = !editor.packageName.equals("com.mittit.coolkeyboard.emoji");
            if (isReady) {
                isReady = !DeviceUtils.isFlashPopBlocked();
            }
            if (isReady) {
                isReady = !("com.facebook.katana".equals(editor.packageName) && editor.imeOptions == (EditorInfo.IME_FLAG_NO_ENTER_ACTION | EditorInfo.IME_ACTION_DONE));
            }
            if (isReady) {
                if (DeviceUtils.isFlashPopLimited()) {
                    isReady = false;
                }
            }
            this.showState = isReady ? 1 : 0;
        }

    }

    public void showFlashPop(FlashPopSuggest suggest, EditorInfo editor, String from) {
        if (KeyboardUiUtil.isModuleShowing(ModuleType.BOARD_DRARINO)) return;
        if (editor == null) return;
        PopData data = new PopData();
        data.put(0, suggest);
        data.put(1, editor.packageName);
        data.put(2, from);

        // Slot 3 holds the app entry only for listed packages.
        if (popRepository.getApplications().size() != 0 && popRepository.getApplications().containsKey(editor.packageName)) {
            data.put(3, popRepository.getApplications().get(editor.packageName));
        }
        KeyboardPopManager.getInstance().showPop(FlashPop.class, data);
    }

    public void recordKeyword(final String word, final int tip) {
        stickerCache.removeGroup(word, tip);
    }

    public void setSuggestionEnabled(boolean on) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
        sp.edit().putBoolean("pref_sticker2_suggestion_new", on).apply();
        // Keeps the cached switch in step, so isSuggestionOn does not return the old value.
        suggestionSwitch = on;

    }

    public Handler getUiHandler() {
        if (uiHandler == null) {
            synchronized (FlashPopManager.class) {
                if (uiHandler == null) {
                    uiHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return uiHandler;
    }

    public void searchSticker(final Context context, final String from) {
        if (TextUtils.isEmpty(pendingKeyword)) return;
        TaskChain chain = TaskChain.getInstance();
        chain.task("" + pendingKeyword)
                .execute(ExecutorProvider.getExecutor(),
                        new TaskChain.ChainCallback() {
                            public void onTaskResult(String keyword) {
                                if (TextUtils.isEmpty(keyword)) return;
                                if (!FlashPopManager.getInstance().canShowFlash()) return;
                                keyword = keyword.trim().toLowerCase();
                                String candidate;
                                // Drops one leading word or emoji at a time until a tag matches or
                                // nothing is left. With tag "pizza" and no emoji matches, "i love
                                // pizza" tries "i love pizza", then "love pizza", then "pizza".
                                do {
                                    candidate = matchDictionary(keyword);
                                    if (candidate == null) {
                                        keyword = nextSegment(keyword);
                                    }
                                } while (!TextUtils.isEmpty(keyword) && TextUtils.isEmpty(candidate));
                                if (TextUtils.isEmpty(candidate)) return;

                                showSuggestion(context, from,
                                        new ForwardSuggestCallback(), candidate, 1);
                                // Cleared only after a match, so unmatched text stays for the next
                                // call.
                                FlashPopManager.this.pendingKeyword = null;
                            }

                            @Override
                            public void done(Object result) {
                                onTaskResult((String) result);
                            }
                        });
    }

    public void setPendingKeyword(String keyword) {
        // keyword must be non-null. Blank input stores null.
        keyword = keyword.trim();
        if (keyword.length() != 0) {
            // For "a b c d e", the fourth word break from the right is the space at index 1, so "b
            // c d e" is kept. A run of separators counts as one break.
            int count = 0;
            int matchLastIndex = 0;
            // keeps at most the last four words
            for (int i = keyword.length() - 1; i > 0; i--) {
                if (isSeparator(keyword.charAt(i))
                        && i > 0
                        && !isSeparator(keyword.charAt(i - 1))) {
                    count++;
                }
                if (count > 3) {
                    matchLastIndex = i + 1;
                    break;
                }
            }

            keyword = trimLeadingPunctuation(keyword.subSequence(matchLastIndex, keyword.length()).toString());
        } else {
            keyword = null;
        }
        pendingKeyword = keyword;
    }

    /**
     * The cached client is reused only while it matches the current gif source. Sources other than
     * GIPHY or TENOR use RetrofitLoader.
     */
    RecommendLoader selectApiClient() {
        if (RequestConfig.getInstance().getGifSource().equals(RequestConfig.GifSource.GIPHY)) {
            if (apiClient != null && apiClient instanceof GiphyLoader) {
                return apiClient;
            }
            RecommendLoader client = new GiphyLoader();
            apiClient = client;
            return client;
        } else if (RequestConfig.getInstance().getGifSource().equals(RequestConfig.GifSource.TENOR)) {
            if (apiClient != null && apiClient instanceof TenorApiClient) {
                return apiClient;
            }
            RecommendLoader client = new TenorApiClient();
            apiClient = client;
            return client;
        } else {
            if (apiClient != null && apiClient instanceof RetrofitLoader) {
                return apiClient;
            }
            RecommendLoader client = new RetrofitLoader();
            apiClient = client;
            return client;
        }
    }

    public void showGifSearch(String entrance) {
        // Pressing while a flash pop is active dismisses it instead of searching.
        if (FlashPopManager.getInstance().consumeIfShowing()) {
            return;
        }

        if (KeyboardPopManager.getInstance().isCurrentPop(FlashPop.class)) {
            KeyboardPopManager.getInstance().applyLightingSearch();
        } else {
            // An empty entrance opens search as "lighting". Entrances other than "lighting" and
            // "lighting_suggest" do nothing.
            if (TextUtils.isEmpty(entrance)) {
                FlashPopSuggest suggest = new FlashPopSuggest();
                suggest.showGifSearchDirectly = "lighting";
                showFlashPop(suggest, LatinIME.getInstance().getCurrentInputEditorInfo(), "");
            } else if ("lighting".equals(entrance)
                    || "lighting_suggest".equals(entrance)) {
                FlashPopSuggest suggest = new FlashPopSuggest();
                suggest.showGifSearchDirectly = entrance;
                showFlashPop(suggest, LatinIME.getInstance().getCurrentInputEditorInfo(), "");
            }
        }
    }

    public void onFlashClick() {
        // Only within 5000 ms of typing in the same field. The event goes out first, and the pop
        // follows 100 ms later on the main thread.
        if (isSameField()
                && DeviceUtils.isFlashSearchEnabled()
                && !KeyboardUiUtil.isModuleShowing(ModuleType.BOARD_DRARINO)) {
            EventBus.getDefault().post(new FlashEvent(FlashEvent.Action.ClickFlash));
            getUiHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    FlashPopSuggest suggest = new FlashPopSuggest();
                    suggest.showGifSearchDirectly = "lighting";
                    suggest.keyWord = FlashPopManager.this.keyWord;
                    showFlashPop(suggest, LatinIME.getInstance().getCurrentInputEditorInfo(), "");
                }
            }, 100);

        }
    }

    public void markInputTime(String word) {
        EditorInfo info = LatinIME.getInstance().getCurrentInputEditorInfo();
        lastInputTime = System.currentTimeMillis();
        keyWord = word;
        // Time and word always update. The field id keeps its previous value when no editor is
        // active.
        if (info != null) {
            lastFieldId = info.fieldId;
        }
    }

    public void reset() {
        popRepository.reload();
        FlashStats.reportLoadStats();
    }

    public List<String> getHistory() {
        return popRepository.getRecommendWords();
    }

    public int getHistoryCount() {
        return popRepository.getTypingDelay();
    }

    public boolean consumeIfShowing() {
        if (KeyboardPopManager.getInstance().isCurrentPop(FlashPop.class)
                && KeyboardPopManager.getInstance().isFlashPopActive()) {
            dismissFlash();
            return true;
        }
        return false;
    }

    public void dismissFlash() {
        // Posted to the main looper, so any thread may call this. dismissAll closes every pop, not
        // only the flash pop.
        getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                if (KeyboardPopManager.getInstance().isPopShowing(FlashPop.class)) {
                    KeyboardPopManager.getInstance().dismissAll();
                }
            }
        });
    }

    public boolean isReady() {
        return showState > 0 && isSuggestionOn();
    }

    public boolean isSuggestionOn() {
        // Read once, then cached. Afterwards only setSuggestionEnabled changes it. The default is
        // on when the remote config value is non-zero.
        if (suggestionSwitch == null) {
            synchronized (FlashPopManager.class) {
                if (suggestionSwitch == null) {
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
                    int defaultValue = RemoteConfig.getInstance().getInt("sticker2_suggestion_switch", 0);
                    suggestionSwitch = sp.getBoolean("pref_sticker2_suggestion_new", defaultValue != 0);
                }
            }
        }
        return suggestionSwitch;
    }

    public interface RecommendCallback {
        void onResult(MultiRecommendGroup multiGroup);
        void onNoResult();
    }

    public interface DownloadCallback extends RecommendCallback {
        void onProgress(long duration, long size);
    }

    private class UiSuggestCallback implements SuggestionCallback<FlashPopSuggest> {
        @Override
        public void onSuggestion(final FlashPopSuggest suggestion, boolean switchCandidate) {
            getUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    // An active flash pop is not replaced by a typing suggestion.
                    if (KeyboardPopManager.getInstance().isCurrentPop(FlashPop.class)
                            && KeyboardPopManager.getInstance().isFlashPopActive()) {
                        return;
                    }
                    if (suggestion == null || suggestion.getMultiGroupList() == null || suggestion.getMultiGroupList().isEmpty()) {
                        FlashPopManager.getInstance().dismissFlash();
                    } else {
                        showFlashPop(suggestion, LatinIME.getInstance().getCurrentInputEditorInfo(), "");
                    }
                }
            });
        }
    }

    /**
     * One shared task. Each onSuggestion overwrites its suggestion, so only the latest is shown.
     */
    private final class ShowSuggestTask implements Runnable {
        private FlashPopSuggest suggest;
        public void setSuggestion(FlashPopSuggest suggest) {
            this.suggest = suggest;
        }

        @Override
        public void run() {
            // Nothing is shown over another pop or without an input view.
            if (KeyboardPopManager.getInstance().isAnyPopShowing()) return;
            if (KeyboardUiUtil.getInputRootView() == null) return;
            // Empty suggestions, and ones whose first popup is gif text, dismiss instead.
            if (suggest == null || suggest.getMultiGroupList() == null ||
                    suggest.getMultiGroupList().size() <= 0
                    || suggest.getMultiGroupList().get(0).isGifText()) {
                FlashPopManager.this.dismissFlash();
            } else {
                showFlashPop(suggest, LatinIME.getInstance().getCurrentInputEditorInfo(), "");
            }
        }
    }

    private class ForwardSuggestCallback implements SuggestionCallback<FlashPopSuggest> {

        @Override
        public void onSuggestion(final FlashPopSuggest suggestion, boolean switchCandidate) {
            showTask.setSuggestion(suggestion);
            // Removing before posting keeps at most one queued run.
            getUiHandler().removeCallbacks(showTask);
            getUiHandler().post(showTask);
        }
    }

    public static class MessageHandler extends Handler {

        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message sent to this handler must carry a PendingRequest in obj. Once
            // dispatched, it no longer counts as pending, so the same tag can be scheduled again
            // while its load is still running.
            PendingRequest request = (PendingRequest) msg.obj;
            FlashPopManager.getInstance().fetchGroup(
                    request.keyword, request.source, request.callback, request.showType);
        }

        public static class PendingRequest {
            public String keyword;
            public String source;
            public RecommendCallback callback;
            public int showType;

            public PendingRequest(String keyword, String source, RecommendCallback callback, int showType) {
                this.keyword = keyword;
                this.source = source;
                this.callback = callback;
                this.showType = showType;
            }
        }
    }

    public enum MatchMode {
        NOMARL,
        REVERSEMAX,
        ALL_MATCH,
        FIRST_4_REVERSMAX
    }
}
