/*
 * Handles clicks in the sticker maker popup stored in StickerModel.mStickerPopupTips. While that
 * popup is showing, the image and the positive button open a store page whose tracking tag depends
 * on the source. Each recognized view logs an event with the supplied extras, and any click then
 * dismisses the popup.
 */
package com.bralerix.inputmethod.keyboard.ui.model.fun;

import android.content.Context;
import android.view.View;

import com.drarino.appkit.R;
import com.bralerix.analytics.EventTracker;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.util.AppStoreUtils;

final class StickerMakerPopupClickListener implements View.OnClickListener {
    final String source;
    final Context context;
    /**
     * The extras are passed unchanged to every logged event; this class never adds to them.
     */
    final EventTracker.EventExtras extras;

    StickerMakerPopupClickListener(String source, Context context, EventTracker.EventExtras
            extras) {
        this.source = source;
        this.context = context;
        this.extras = extras;
    }

    @Override
    public void onClick(View view) {
        if (StickerModel.mStickerPopupTips != null && StickerModel.mStickerPopupTips.isShowing
                ()) {
            int viewId = view.getId();
            if (viewId == R.id.image) {
                // A source of "emoji" selects the _emoji tag; any other value, null included,
                // selects the _sticker tag.
                AppStoreUtils.openStore(view.getContext(), "com.image.fun.stickers.create.maker",
                        "emoji".equals(source) ? "sticker_maker_popup_emoji" :
                                "sticker_maker_popup_sticker");
                TraceLogger.logEvent(context, "sticker_maker_popup", "click", "item", extras);
            } else if (viewId == com.mittit.coolkeyboard.emoji.R.id.positive_button) {
                AppStoreUtils.openStore(view.getContext(), "com.image.fun.stickers.create.maker",
                        "emoji".equals(source) ? "sticker_maker_popup_install_emoji" :
                                "sticker_maker_popup_install_sticker");
                TraceLogger.logEvent(context, "sticker_maker_popup", "install", "item", extras);
            } else if (viewId == com.mittit.coolkeyboard.emoji.R.id.negative_button) {
                TraceLogger.logEvent(context, "sticker_maker_popup", "cancel", "item", extras);
            }
            // Dismissal also runs for views that match none of the three ids.
            StickerModel.mStickerPopupTips.dismiss();
        }
    }
}
