package com.bralerix.manager;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;
import com.bralerix.inputmethod.keyboard.ui.module.drarino.BoardInputModule;

/**
 * Watches the system clipboard for the keyboard's paste tip. Typing enables it and a paste or a
 * closed tip disables it; while enabled, a new copy refreshes the keyboard's function strip so
 * the tip can offer the copied text.
 */
public class ClipboardWatcher implements ClipboardManager.OnPrimaryClipChangedListener {

    private static ClipboardWatcher instance;

    private boolean enabled;
    /** The text copied while enabled, offered by the tip until a paste or close disables it. */
    private String copiedText;

    public static synchronized ClipboardWatcher getInstance() {
        if (instance == null) {
            instance = new ClipboardWatcher();
        }
        return instance;
    }

    public void setEnabled(boolean enabled) {
        if (this.enabled == enabled) {
            return;
        }
        this.enabled = enabled;
        copiedText = null;
        ClipboardManager clipboard = (ClipboardManager) AppContext.getContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return;
        }
        if (enabled) {
            clipboard.addPrimaryClipChangedListener(this);
        } else {
            clipboard.removePrimaryClipChangedListener(this);
        }
    }

    public String getCopiedText() {
        return copiedText;
    }

    @Override
    public void onPrimaryClipChanged() {
        ClipboardManager clipboard = (ClipboardManager) AppContext.getContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        CharSequence text = clip == null || clip.getItemCount() == 0 ? null
                : clip.getItemAt(0).coerceToText(AppContext.getContext());
        copiedText = TextUtils.isEmpty(text) ? null : text.toString();
        BoardInputModule boardInputModule = (BoardInputModule) KeyboardUiUtil.getModule(ModuleType.BOARD_INPUT);
        if (boardInputModule != null && boardInputModule.getFunctionStripView() != null) {
            boardInputModule.getFunctionStripView().refresh();
        }
    }
}
