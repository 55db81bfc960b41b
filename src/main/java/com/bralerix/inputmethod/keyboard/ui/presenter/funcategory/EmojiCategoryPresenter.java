/*
 * Renders one emoji category tab as an icon taken by index from two parallel drawable tables, plus
 * a "new" badge for one category. The caller sets the selected and tinted flags before the update
 * runs. bindItem then reads them, looks up the drawable using the model's integer resource data,
 * and adds the badge and the icon through viewHelper. Selection switches between the normal and
 * the pressed table at the same index.
 */
package com.bralerix.inputmethod.keyboard.ui.presenter.funcategory;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.widget.ImageView;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.inputmethod.keyboard.ui.helper.FunViewFactory;
import com.bralerix.inputmethod.keyboard.ui.model.fun.FunCategoryModel;
import com.bralerix.manager.CustomEmojiManager;

public class EmojiCategoryPresenter extends FunCategoryPresenter {
    /**
     * Indexed by the model's resource data, so valid values are 0 to 19. Entries 9 to 16 repeat
     * the drawables of entries 1 to 8, so for example index 9 shows the same picture as index 1.
     */
    private static final int[] normalIcons = {
            R.drawable.h_emoji_recent_light_normal,
            R.drawable.h_emoji_people_light_normal,
            R.drawable.h_emoji_nature_light_normal,
            R.drawable.h_emoji_cake_light_normal,
            R.drawable.h_emoji_basketball_light_normal,
            R.drawable.h_emoji_places_light_normal,
            R.drawable.h_emoji_objects_light_normal,
            R.drawable.h_emoji_symbols_light_normal,
            R.drawable.h_emoji_flag_light_normal,
            R.drawable.h_emoji_people_light_normal,
            R.drawable.h_emoji_nature_light_normal,
            R.drawable.h_emoji_cake_light_normal,
            R.drawable.h_emoji_basketball_light_normal,
            R.drawable.h_emoji_places_light_normal,
            R.drawable.h_emoji_objects_light_normal,
            R.drawable.h_emoji_symbols_light_normal,
            R.drawable.h_emoji_flag_light_normal,
            R.drawable.h_emoji_emoticon_light_normal,
            R.drawable.h_emoji_font_light_normal,
            R.drawable.h_emoji_kika_custom_emoji_light_normal
    };

    /**
     * Must keep the same length and order as normalIcons, since both are read with the same index.
     */
    private static final int[] pressedIcons = {
            R.drawable.h_emoji_recent_raw_pressed,
            R.drawable.h_emoji_people_raw_pressed,
            R.drawable.h_emoji_nature_raw_pressed,
            R.drawable.h_emoji_cake_raw_pressed,
            R.drawable.h_emoji_basketball_raw_pressed,
            R.drawable.h_emoji_places_raw_pressed,
            R.drawable.h_emoji_objects_raw_pressed,
            R.drawable.h_emoji_symbols_raw_pressed,
            R.drawable.h_emoji_flag_raw_pressed,
            R.drawable.h_emoji_people_raw_pressed,
            R.drawable.h_emoji_nature_raw_pressed,
            R.drawable.h_emoji_cake_raw_pressed,
            R.drawable.h_emoji_basketball_raw_pressed,
            R.drawable.h_emoji_places_raw_pressed,
            R.drawable.h_emoji_objects_raw_pressed,
            R.drawable.h_emoji_symbols_raw_pressed,
            R.drawable.h_emoji_flag_raw_pressed,
            R.drawable.h_emoji_emoticon_raw_pressed,
            R.drawable.h_emoji_font_raw_pressed,
            R.drawable.h_emoji_kika_custom_emoji_raw_pressed
    };

    /**
     * Both flags are set from outside before binding and are read only inside bindItem.
     */
    private boolean tinted = false;
    private boolean selected = false;

    @Override
    protected void onRefresh() {

    }

    /**
     * show the "new" badge icon
     */
    private void showNewBadge(Context context) {
        // The badge is a separate child added to the same container, not drawn onto the icon
        // itself.
        ImageView red = new ImageView(context);
        red.setBackgroundColor(Color.TRANSPARENT);
        red.setImageResource(R.drawable.ic_kika_custom_emoji_new);
        viewHelper.addView(red);
    }

    /**
     * check whether the item is the custom emoji category
     */
    private boolean isCustomEmojiCategory(FunCategoryModel itemData) {
        // The key is compared with the string "50", so a null key or a differently written number
        // such as "050" does not match.
        return String.valueOf(50).equals(itemData.getKey());
    }

    @Override
    protected void bindItem(FunCategoryModel itemData) {
        Context context = viewHelper.getContext();
        // The cast unboxes the resource data, so it must be an Integer. A value outside 0 to 19
        // makes the array lookup below throw.
        int res = (int) itemData.getResData();

        ImageView icon = new ImageView(context);
        // The badge appears only when the key matches and the custom emoji manager also reports
        // itself enabled.
        boolean showNew = isCustomEmojiCategory(itemData)
                && CustomEmojiManager.getInstance().isEnabled();

        // Multiply mode scales the drawable's own colors by the bottom bar color instead of
        // replacing them.
        if (tinted) {
            //tint the icon with the bottom bar icon color
            icon.setColorFilter(FunViewFactory.getBottomIconNormalColor(), PorterDuff.Mode.MULTIPLY);
        }

        icon.setImageResource(selected ? pressedIcons[res] : normalIcons[res]);

        // The badge is added before the icon, so the icon is the later child in the container.
        if (showNew) {
            showNewBadge(context);
        }
        viewHelper.addView(icon);
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setTinted(boolean tinted) {
        this.tinted = tinted;
    }
}
