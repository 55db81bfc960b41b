/*
 * Handles clicks inside the emoji maker popup held in StickerModel.mStickerPopupTips. A click acts
 * only while that popup is showing. The image and the positive button open a store page, and each
 * button logs its own event tagged with the given source. The popup is then dismissed.
 */
package com.bralerix.inputmethod.keyboard.ui.model.fun;

import android.content.Context;
import android.view.View;

import com.drarino.appkit.R;
import com.bralerix.analytics.EventTracker;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.util.AppStoreUtils;

final class EmojiMakerPopupClickListener implements View.OnClickListener {

    final Context context;
    final String source;

    EmojiMakerPopupClickListener(Context context, String source) {
        this.context = context;
        this.source = source;
    }

    @Override
    public void onClick(View view) {
        // Clicks that arrive after the popup was dismissed or cleared do nothing at all, so no
        // event is logged for them.
        if (StickerModel.mStickerPopupTips != null && StickerModel.mStickerPopupTips.isShowing()) {
            int viewId = view.getId();
            if (viewId == R.id.image) {
                AppStoreUtils.openStore(view.getContext(), "com.emoji.android.emojidiy", "emojiPro");
                TraceLogger.logEvent(context, "emoji_maker_popup", "click", "item", new EventTracker.EventExtras().put("source", source));
            } else if (viewId == com.mittit.coolkeyboard.emoji.R.id.positive_button) {
                // Opens the same store target as the image; only the logged action differs
                // ("download" instead of "click").
                AppStoreUtils.openStore(view.getContext(), "com.emoji.android.emojidiy", "emojiPro");
                TraceLogger.logEvent(context, "emoji_maker_popup", "download", "item", new EventTracker.EventExtras().put("source", source));
            } else if (viewId == com.mittit.coolkeyboard.emoji.R.id.negative_button) {
                TraceLogger.logEvent(context, "emoji_maker_popup", "cancel", "item", new EventTracker.EventExtras().put("source", source));
            }
            StickerModel.mStickerPopupTips.dismiss();
        }
    }
}
