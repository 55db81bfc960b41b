/*
 * Renders one emoji cell into the ImageView that is the first child of a FrameLayout item; items
 * with spanCount 0 act as invisible spacers. On the first bind it caches whether the chosen emoji
 * style equals the default and whether the OS is older than Android N. Unless both hold, it builds
 * a style-specific drawable name from the emoji's code point and looks it up. Otherwise it shows
 * the item's own drawable. Either image loads through Glide with a fallback placeholder when
 * GlideEmojiSwitch is enabled, or is set directly otherwise.
 */
package com.bralerix.inputmethod.keyboard.ui.presenter.funitem;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.android.inputmethod.latin.CharUtils;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.inputmethod.keyboard.emoji.EmojiData;
import com.bralerix.inputmethod.keyboard.emoji.EmojiFunItem;
import com.bralerix.inputmethod.keyboard.glide.EmojiModelKey;
import com.bralerix.inputmethod.keyboard.glide.GlideEmojiSwitch;
import com.bralerix.inputmethod.keyboard.service.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceType;
import com.bralerix.inputmethod.keyboard.ui.model.fun.FunItemModel;

public class EmojiIconPresenter extends FunItemPresenter {

    /**
     * Null means not computed yet; both flags are set once per presenter, so a later style change
     * is not picked up by this instance.
     */
    private Boolean sameLocale = null;
    private boolean needsFallback = false;
    private Drawable fallbackDrawable;

    public EmojiIconPresenter(Drawable fallbackDrawable) {
        this.fallbackDrawable = fallbackDrawable;
    }

    @Override
    protected void bind(FunItemModel model) {
        EmojiFunItem emojiFunItem = (EmojiFunItem) model.dataItem;
        FrameLayout wrapperView = (FrameLayout) viewHelper.getView();
        ImageView imageView = (ImageView) wrapperView.getChildAt(0);
        if (emojiFunItem == null || imageView == null) {
            return;
        }
        // INVISIBLE keeps the spacer's grid slot, unlike GONE.
        if (emojiFunItem.spanCount == 0) {
            viewHelper.getView().setVisibility(View.INVISIBLE);
            return;
        }

        viewHelper.getView().setVisibility(View.VISIBLE);

        KeyboardSettings settings = (KeyboardSettings) ServiceManager
                .getService(ServiceType.SERVICE_SETTING);
        if (sameLocale == null) {
            sameLocale = settings.getDefaultEmojiStyle().equals(settings.getEmojiStyle());
            needsFallback = Build.VERSION.SDK_INT < Build.VERSION_CODES.N;
        }
        // Only the pair default style and pre-N skips the style lookup and uses the item's
        // drawable as is.
        if ((!sameLocale || !needsFallback) && settings.getContext() != null
                && settings.getContext().getResources() != null) {
            // Clears a background from an earlier bind of this view; it is set again below only
            // for a non-negative sort index.
            imageView.setBackground(null);

            int emojiDrawable = emojiFunItem.getValue();
            int emojiIndex = emojiFunItem.getSortIndex();

            // A negative sort index skips the code-point lookup, so emojiDrawable stays
            // getValue().
            if (emojiIndex >= 0) {
                int emojiCode;
                // Indexes inside EMOJI_LIST parse a hex string, e.g. "1f600" gives 0x1F600. Larger
                // indexes are shifted into EMOJI_LIST_EXTRA and go through getEmojiMaskKeys
                // instead.
                if (emojiIndex < EmojiData.EMOJI_LIST.length) {
                    emojiCode = Integer.parseInt(EmojiData.EMOJI_LIST[emojiIndex], 16);
                } else {
                    emojiCode = KeyboardSettings.getEmojiMaskKeys(EmojiData.EMOJI_LIST_EXTRA[emojiIndex - EmojiData.EMOJI_LIST.length]);
                }
                // Codes at or below 0x1F3FA keep the item's drawable. For 0x1F600 from the main
                // list, the name becomes the style prefix plus "_1f600", because toHexString is
                // lower case.
                if (emojiCode > 0x1F3FA) {
                    String name;
                    if (emojiIndex < EmojiData.EMOJI_LIST
                            .length) {
                        name = CharUtils.getEmojiStylePrefix(emojiFunItem.getLabel(), settings.getEmojiStyle()) + "_" + Integer
                                .toHexString(emojiCode);
                    } else {
                        name = CharUtils.getEmojiDrawableName(emojiFunItem.getOutputText(), settings.getEmojiStyle(), emojiCode, 1);
                    }
                    int resId = settings.getContext().getResources().
                            getIdentifier(name, "drawable", settings.getContext().getPackageName());
                    // getIdentifier returns 0 when no drawable has that name, and the item's own
                    // drawable is then kept.
                    if (resId != 0) {
                        emojiDrawable = resId;
                    }
                }
                imageView.setBackgroundResource(R.drawable.more_emoji_background);
            }

            if (GlideEmojiSwitch.getInstance().isEnabled()) {
                // The key carries the context and the chosen resource id, so Glide caches per
                // resolved drawable.
                EmojiModelKey emojiModelKey = new EmojiModelKey(settings.getContext(), emojiDrawable);
                Glide.with(imageView.getContext())
                        .load(emojiModelKey).apply(new RequestOptions().centerInside()
                        .placeholder(fallbackDrawable)).into(imageView);
            } else {
                imageView.setImageDrawable(ContextCompat.getDrawable(settings.getContext(), emojiDrawable));
            }
        } else {
            if (GlideEmojiSwitch.getInstance().isEnabled()) {
                Glide.with(imageView.getContext())
                        .load(emojiFunItem.getValue())
                        .apply(new RequestOptions().centerInside()
                                .placeholder(fallbackDrawable))
                        .into(imageView);
            } else {
                imageView.setImageResource(emojiFunItem.getValue());
            }
        }
    }
}
