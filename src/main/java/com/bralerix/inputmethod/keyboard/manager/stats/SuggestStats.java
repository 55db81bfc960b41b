/*
 * Keeps process-wide static counters for suggestion activity: commits by kind, deletions after
 * them, candidate shows, separator and emoji taps, and which dictionary types supplied words. Each
 * on… method bumps one counter and writes a verbose log line. The commit methods also store a code
 * in lastActionType, so onDeleteRecorded can credit the next deletion to the kind of commit that
 * came before it. reportAndReset sends only the sum of four click-commit counters as one analytics
 * event, at most once per six hours, and then zeroes the count fields.
 */
package com.bralerix.inputmethod.keyboard.manager.stats;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.inputmethod.core.dictionary.internal.DictionaryBase;
import com.bralerix.manager.AnalyticsManager;
import com.bralerix.util2.LogUtil;

import java.util.concurrent.TimeUnit;

public class SuggestStats {

    private static final String TAG = "InputCommit";
    private static final String EVENT_SUGGEST_CLICK = "suggest_click";
    /**
     * Public so other classes can change it. reportAndReset sets it back to 0.
     */
    public static int commitCount;
    // 最近一次动作
    private static int lastActionType = -1;
    /**
     * A value of 0 means no reporting window has started yet; the first call to reportAndReset
     * sets it.
     */
    private static long lastReportTime = 0;
    // 完美点击
    private static int perfectClickCount;
    // 上屏数量
    // 补全上屏
    private static int completeClickCount;
    // 纠错上屏
    private static int correctClickCount;
    // 联想上屏
    private static int suggestClickCount;
    // 完美回删
    private static int perfectUndoCount;
    // 自动空格补全上屏
    private static int spaceCompleteCount;
    // 标点补全上屏
    private static int separatorCompleteCount;
    // 自动空格纠错上屏
    private static int correctSpaceCount;
    // 标点纠错上屏
    private static int correctSymbolCount;
    // 前联想上屏
    private static int preSuggestClickCount;
    // 回删
    // 空格补全回删
    private static int deleteSpaceSymbolCount;
    // 补全回删
    private static int deleteCompleteCount;
    // 标点补全回删
    private static int deleteCompleteSymbolCount;
    // 空格纠错回删
    private static int deleteCorrectSpaceCount;
    // 纠错回删
    private static int deleteCorrectClickCount;
    // 标点纠错回删
    private static int deleteCorrectSymbolCount;
    // 联想回删
    private static int deleteSuggestCount;
    // 前联想回删
    private static int deletePreSuggestCount;
    // 补全次数
    private static int completeCount;
    // 纠错次数
    private static int correctCount;
    // 候选词次数
    private static int candidateCount;
    // 分隔符点击
    private static int separatorClickCount;
    // Emoji点击
    private static int emojiClickCount;
    // 标记当前是否有候选
    public static boolean hasCandidates;
    // dict 类型
    private static int dictDlCount;
    private static int dictHotCount;
    private static int dictNgramCount;
    private static int dictUserCount;
    private static int dictHistoryCount;

    public static void onEmojiClick() {
        emojiClickCount++;
        logMessage("Emoji--点击: " + emojiClickCount);
    }

    public static void reportAndReset(Context context) {
        long now = System.currentTimeMillis();
        // The first call only opens the window. For example, a first call at hour 0 sends nothing,
        // and a call at hour 7 sends the event and starts a new window at hour 7.
        if (lastReportTime == 0) {
            lastReportTime = now;
        }

        if (now - lastReportTime > TimeUnit.HOURS.toMillis(6)) {
            lastReportTime = now;
            Bundle b = new Bundle();
            // Only this sum is sent. For example, 3 completions, 1 pre-suggestion, 2 suggestions
            // and 0 corrections send counts = 6.
            b.putInt("counts", completeClickCount + preSuggestClickCount + suggestClickCount + correctClickCount);
            AnalyticsManager.getInstance().logEventWithFlags(EVENT_SUGGEST_CLICK, b, 2);

            commitCount = 0;
            spaceCompleteCount = 0;
            separatorCompleteCount = 0;
            perfectUndoCount = 0;
            completeClickCount = 0;
            perfectClickCount = 0;
            correctSpaceCount = 0;
            correctSymbolCount = 0;
            correctClickCount = 0;
            suggestClickCount = 0;
            deleteCompleteCount = 0;
            deleteSpaceSymbolCount = 0;
            deleteCorrectSpaceCount = 0;
            deleteCorrectClickCount = 0;
            deleteCorrectSymbolCount = 0;
            deleteCompleteSymbolCount = 0;
            deleteSuggestCount = 0;
            deletePreSuggestCount = 0;
            completeCount = 0;
            correctCount = 0;
            candidateCount = 0;
            separatorClickCount = 0;
            preSuggestClickCount = 0;
            emojiClickCount = 0;
            dictDlCount = 0;
            dictHotCount = 0;
            dictNgramCount = 0;
            dictUserCount = 0;
            dictHistoryCount = 0;
        }
    }

    public static void onDictTypeUsed(DictionaryBase dict, boolean isDl) {
        if (dict == null) {
            logMessage("dict type null");
            return;
        }
        // mDictType is matched as a string. "main" is split by isDl, and any other unknown type is
        // only logged.
        switch (dict.mDictType) {
            case "hot":
                dictHotCount++;
                logMessage("dict type hot: " + dictHotCount);
                break;
            case "history":
                dictHistoryCount++;
                logMessage("dict type history: " + dictHistoryCount);
                break;
            case "user":
                dictUserCount++;
                logMessage("dict type user: " + dictUserCount);
                break;
            case "main":
                if (isDl) {
                    dictDlCount++;
                    logMessage("dict type dl: " + dictDlCount);
                } else {
                    dictNgramCount++;
                    logMessage("dict type ngram: " + dictNgramCount);
                }
                break;
            default:
                logMessage("dict type other: " + dict.mDictType);
                break;
        }
    }

    public static void logMessage(String message) {
        // Log lines appear only when verbose logging is enabled for the InputCommit tag. The
        // counters change either way.
        if (LogUtil.isVerboseLoggable(TAG)) {
            Log.v(TAG, message);
        }
    }

    public static boolean isPrefixCompletion(String userInput, String word) {
        // Example: "hel" with "hello" gives true. "hello" with "hello" gives false because the
        // input is not shorter. An empty or null argument gives false.
        if (!TextUtils.isEmpty(userInput) && !TextUtils.isEmpty(word)
                && userInput.length() < word.length()
                && word.startsWith(userInput)) {
            return true;
        }
        return false;
    }

    public static void onSeparatorClick() {
        separatorClickCount++;
        logMessage("分隔符--点击: " + separatorClickCount);
    }

    public static void onPerfectClick() {
        perfectClickCount++;
        logMessage("完美--点击---上屏: " + perfectClickCount);
    }

    public static void onSpaceCompleteShown() {
        spaceCompleteCount++;
        lastActionType = 1;
        logMessage("空格--补全---上屏: " + spaceCompleteCount);
    }

    public static void onSeparatorCompleteShown() {
        separatorCompleteCount++;
        lastActionType = 2;
        logMessage("分隔符--补全---上屏: " + separatorCompleteCount);
    }

    public static void onPerfectUndo() {
        perfectUndoCount++;
        logMessage("完美--回删： " + perfectUndoCount);
    }

    public static void onCompleteClick() {
        completeClickCount++;
        lastActionType = 0;
        logMessage("补全--点击--上屏: " + completeClickCount);
    }

    public static void onCorrectSpaceShown() {
        correctSpaceCount++;
        lastActionType = 4;
        logMessage("纠错--空格--上屏: " + correctSpaceCount);
    }

    public static void onCorrectSymbolShown() {
        correctSymbolCount++;
        lastActionType = 5;
        logMessage("纠错--符号--上屏: " + correctSymbolCount);
    }

    public static void onCorrectClick() {
        correctClickCount++;
        lastActionType = 3;
        logMessage("纠错--点击--上屏: " + correctClickCount);
    }

    public static void onSuggestClick() {
        // hasCandidates decides between a suggestion and a pre-suggestion, and in this class only
        // onCandidateShown sets it.
        if (hasCandidates) {
            suggestClickCount++;
            lastActionType = 6;
            logMessage("联想--点击--上屏: " + suggestClickCount);
        } else {
            preSuggestClickCount++;
            lastActionType = 7;
            logMessage("前联想--点击--上屏: " + preSuggestClickCount);
        }
    }

    public static void onCompleteCount() {
        completeCount++;
        logMessage("补全--次数: " + completeCount);
    }

    public static void onCorrectCount() {
        correctCount++;
        logMessage("纠错--次数: " + correctCount);
    }

    public static void onCandidateShown() {
        candidateCount++;
        hasCandidates = true;
        logMessage("候选词--次数: " + candidateCount);
    }

    public static void onDeleteRecorded() {
        // Codes 0 to 7 are the values set by the commit methods. lastActionType is not cleared
        // after a match, so two deletions after one completion both add to deleteCompleteCount.
        switch (lastActionType) {
            case 0: //complete
                deleteCompleteCount++;
                logMessage("回删--补全: " + deleteCompleteCount);
                break;
            case 1: //space-complete
                deleteSpaceSymbolCount++;
                logMessage("回删--补全--符号: " + deleteSpaceSymbolCount);
                break;
            case 2: //sep-complete
                deleteCompleteSymbolCount++;
                logMessage("回删--补全--符号: " + deleteCompleteSymbolCount);
                break;
            case 3: //correct
                deleteCorrectClickCount++;
                logMessage("回删--纠错--点击: " + deleteCorrectClickCount);
                break;
            case 4: //space-correct
                deleteCorrectSpaceCount++;
                logMessage("回删--纠错--空格: " + deleteCorrectSpaceCount);
                break;
            case 5: //sep-correct
                deleteCorrectSymbolCount++;
                logMessage("回删--纠错--符号: " + deleteCorrectSymbolCount);
                break;
            case 6: //suggest
                deleteSuggestCount++;
                logMessage("回删--联想词: " + deleteSuggestCount);
                break;
            case 7: //pre-suggest
                deletePreSuggestCount++;
                logMessage("回删--前-联想词: " + deletePreSuggestCount);
                break;
            default:
                // Any code that matches no kind, including -1, counts nothing and leaves
                // lastActionType at -1.
                lastActionType = -1;
                break;
        }
    }
}
