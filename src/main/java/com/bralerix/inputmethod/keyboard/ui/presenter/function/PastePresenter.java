/*
 * Shows the clipboard paste tip. showPastedText fills the tip, records the copy time, extracts
 * phone numbers, emails, URLs and hashtags for the extract button, and shows a first-run hint.
 * Tapping the content posts the whole text as a KEYBOARD_CODE_TEXT event, the close button
 * disables ClipboardWatcher and posts a refresh, and the extract button opens a popup with the
 * extracted list. bind must run before showPastedText, which uses the views cached there.
 */
package com.bralerix.inputmethod.keyboard.ui.presenter.function;

import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.ui.util.TextHelper;
import com.bralerix.inputmethod.keyboard.ui.event.model.KeyboardEvent;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardAnalytics;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.model.EntryModel;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;
import com.bralerix.inputmethod.keyboard.ui.module.drarino.BoardInputModule;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.manager.ClipboardWatcher;
import com.bralerix.util2.LogUtil;
import com.bralerix.util2.PrefUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Copy and paste.
 */

public class PastePresenter extends FunctionEntryPresenter {
    /**
     * Null until showPastedText is first called, so until then the extract tap does nothing.
     */
    private String pastedText;
    private long copyTime;
    private View pasteHintView;
    private View pasteExtractView;
    /**
     * True once this instance has shown the first-run hint; later calls then leave the hint alone
     * instead of hiding it while its 3-second timer may still be running.
     */
    private boolean hintShown = false;
    /**
     * Rebuilt on every showPastedText; this same list object is handed to the extract popup.
     */
    private final ArrayList<String> copiedWords = new ArrayList<>();

    /**
     * Consecutive phone-number tokens merge into one entry, each token followed by a space, and
     * any other token ends the run. For tokens P1 P2 X E, where P1 and P2 are phone numbers, X
     * matches nothing and E is an email, the list becomes "P1 P2 " then E.
     */
    private void splitWords(String pastedText) {
        copiedWords.clear();
        String[] words = pastedText.split("\\s+");
        StringBuilder phoneNumberBuilder = new StringBuilder();
        for (String word : words) {
            if (TextHelper.isPhoneNumber(word)) {
                phoneNumberBuilder.append(word);
                phoneNumberBuilder.append(" ");
            } else {
                if (phoneNumberBuilder.length() > 0) {
                    copiedWords.add(phoneNumberBuilder.toString());
                    phoneNumberBuilder.setLength(0);
                }
                // Tokens that are not phone numbers, emails, URLs or hashtags are dropped.
                if (TextHelper.isEmail(word) || TextHelper.isUrl(word) || TextHelper.isHashtag(word)) {
                    copiedWords.add(word);
                }
            }
        }
        // A phone run that reaches the end of the text is added here, since the loop adds a run
        // only when a later token ends it.
        if (phoneNumberBuilder.length() > 0) {
            copiedWords.add(phoneNumberBuilder.toString());
            phoneNumberBuilder.setLength(0);
        }
    }

    private View.OnClickListener extractClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (TextUtils.isEmpty(pastedText)) {
                return;
            }
            Intent intent = new Intent();
            intent.putStringArrayListExtra("copied_text", copiedWords);
            KeyboardUiUtil.openModule(ModuleType.POPUP_PASTE_EXTRACTED, intent);
            TraceLogger.logTraceEvent(AppContext.getContext(), "copy_paste_tip", "split", "click");
        }
    };

    private View.OnClickListener contentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Sends the whole pasted text as a KEYBOARD_CODE_TEXT event, then disables
            // ClipboardWatcher as the close button also does.
            EventBus.getDefault().post(new KeyboardEvent(KeyboardEvent.EventType.KEYBOARD_CODE_TEXT, pastedText));
            ClipboardWatcher.getInstance().setEnabled(false);
            KeyboardAnalytics.logCopyPasteTipClick(v.getContext(), pastedText, copyTime);
            BoardInputModule boardInputModule = (BoardInputModule) KeyboardUiUtil.getModule(ModuleType.BOARD_INPUT);
            if (boardInputModule != null) {
                boardInputModule.getFunctionStripView().refresh();
            }
        }
    };

    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Unlike the content tap, this path posts KEYBOARD_REFRESH and does not refresh the
            // function strip itself.
            ClipboardWatcher.getInstance().setEnabled(false);
            EventBus.getDefault().post(new KeyboardEvent(KeyboardEvent.EventType.KEYBOARD_REFRESH));
            EventTracker.EventExtras extras = EventTracker.newExtra();
            extras.put("channel", "click");
            TraceLogger.logTraceExtras(viewHelper.getContext(), "copy_paste_tip", "cancel", "click", extras);
        }
    };

    @Override
    public void bind(EntryModel entryModel) {
        viewHelper.select(R.id.paste_content).setOnClick(contentClickListener);
        viewHelper.select(R.id.paste_close).setOnClick(closeClickListener);
        // showPastedText changes the visibility of these cached views.
        pasteHintView = viewHelper.select(R.id.paste_hint).getView();
        pasteExtractView = viewHelper.select(R.id.paste_extract).getView();
        pasteExtractView.setOnClickListener(extractClickListener);
    }

    public void showPastedText(final String pastedText) {
        copyTime = SystemClock.elapsedRealtime();
        this.pastedText = pastedText;
        // If setting the text throws, the field falls back to end ellipsizing and the text is set
        // once more; an exception from that second attempt is not caught.
        try {
            viewHelper.select(R.id.paste_content).setText2(this.pastedText);
        } catch (Exception e) {
            // Work around ellipsize middle bug
            viewHelper.select(R.id.paste_content).asTextView().setEllipsize(TextUtils.TruncateAt.END);
            viewHelper.select(R.id.paste_content).setText2(this.pastedText);
            LogUtil.logError("copy paste ellipsize middle bug", e);
        }

        splitWords(pastedText);
        // An empty extraction removes the extract button from the layout (GONE).
        int visibility = copiedWords.size() == 0 ? View.GONE : View.VISIBLE;
        pasteExtractView.setVisibility(visibility);

        // The preference is written before the hint appears, so the hint shows at most once while
        // the preference is kept, even across new instances.
        if (!PrefUtils.getBoolean(viewHelper.getContext(), "pref_paste_hint_shown", false)) {
            PrefUtils.putBoolean(viewHelper.getContext(), "pref_paste_hint_shown", true);
            pasteHintView.setVisibility(View.VISIBLE);
            pasteHintView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pasteHintView.setVisibility(View.GONE);
                }
            });
            hintShown = true;
            // Hides the hint after 3 seconds if a tap has not hidden it already; hintShown stays
            // true either way.
            pasteHintView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pasteHintView.setVisibility(View.GONE);
                }
            }, 3 * 1000L);
        } else {
            if (!hintShown) {
                pasteHintView.setVisibility(View.GONE);
            }
        }
    }
}
