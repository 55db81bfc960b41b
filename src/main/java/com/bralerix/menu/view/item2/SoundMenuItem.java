/*
 * Builds a themed menu card with a label, an icon and a red dot, and sends its click to a
 * ClickCallback. Each setter stores its value and touches views only once rootView exists, so
 * createView replays the stored text, icon and red point onto the new layout. When the view is
 * built, the red dot's visibility comes from redPointShown, which is set directly or from a push
 * message status. updateState later overrides that visibility whenever a VisibilityCondition is
 * set.
 */
package com.bralerix.menu.view.item2;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.pushmsg.PushMessageUtils;

public class SoundMenuItem extends BaseMenuItem {
    protected Drawable iconDrawable;
    protected Drawable redPointDrawable;

    protected VisibilityCondition visibilityCondition;
    protected ClickCallback callback;
    protected ItemListener itemListener;

    protected int redPointResId;
    protected int iconResId;
    protected String text;
    private boolean redPointShown = false;
    protected ImageView iconView;
    protected ImageView redPointView;

    @Override
    public View createView(LayoutInflater inflater) {
        super.createView(inflater);
        // rootView is assigned this layout after the base call, so every lookup below searches it.
        rootView = inflater.inflate(R.layout.layout_menu_item_sound, null);

        setText(text);
        // A positive resource id wins; the builder's default of -1 falls through to the drawable,
        // and a null drawable clears the image.
        if (iconResId > 0) {
            setIconResId(iconResId);
        } else {
            setIconDrawable(iconDrawable);
        }
        redPointView = (ImageView) rootView.findViewById(R.id.menu_red_point);
        // With neither a positive id nor a drawable, the layout's own red point image is kept.
        if (redPointResId > 0) {
            setRedPointResId(redPointResId);
        } else if (redPointDrawable != null) {
            setRedPointDrawable(redPointDrawable);
        }
        updateRedPoint(redPointShown);

        // Created only here, so getItemListener returns null until the view exists.
        itemListener = new ItemListener() {
            @Override
            public void onItemClick(MenuCard card) {
                if (callback != null) {
                    callback.onClick(SoundMenuItem.this);
                }
            }
        };
        return rootView;
    }

    @Override
    public void updateState() {
        super.updateState();
        // When a condition is set, it decides the red point on every state update and replaces the
        // redPointShown value applied in createView.
        if (visibilityCondition != null) {
            redPointView.setVisibility(visibilityCondition.isVisible() ? View.VISIBLE : View.GONE);
        }
    }

    public void setRedPointResId(int id) {
        this.redPointResId = id;
        if (rootView == null) {
            return;
        }
        redPointView.setImageResource(id);
    }

    public void setRedPointDrawable(Drawable drawable) {
        this.redPointDrawable = drawable;
        if (rootView == null) {
            return;
        }
        redPointView.setImageDrawable(drawable);
    }

    public void setCallback(ClickCallback callback) {
        this.callback = callback;
    }

    public void setVisibilityCondition(VisibilityCondition visibilityCondition) {
        this.visibilityCondition = visibilityCondition;
    }

    public void setPushMessage(PushMessageUtils.PushMessage pushMessage) {
        // Only status 1 shows the red point; any other status hides it. Only the flag is stored,
        // and the view follows on the next createView or updateRedPoint.
        this.redPointShown = PushMessageUtils.getStatus(pushMessage) == 1;
    }

    public void setText(String text) {
        this.text = text;
        if (rootView == null) {
            return;
        }
        AppCompatTextView view = (AppCompatTextView) rootView.findViewById(com.drarino.appkit.R.id.text);
        // Label colour comes from the theme key colorSuggested and falls back to 0, which is fully
        // transparent.
        view.setTextColor(ThemeManager.getInstance().getIntOrDefault("colorSuggested", 0));
        view.setText(text);
    }

    public void setRedPointShown(boolean shown) {
        // Unlike updateRedPoint, this leaves an existing view unchanged.
        this.redPointShown = shown;
    }

    public void setIconResId(int id) {
        this.iconResId = id;
        if (rootView == null) {
            return;
        }
        iconView = ((ImageView) rootView.findViewById(com.drarino.appkit.R.id.image));
        iconView.setImageResource(id);
        // MULTIPLY tints the icon with the label's theme colour; icons given through
        // setIconDrawable are not tinted.
        iconView.setColorFilter(ThemeManager.getInstance().getIntOrDefault("colorSuggested", 0), PorterDuff.Mode.MULTIPLY);
    }

    public void setIconDrawable(Drawable drawable) {
        this.iconDrawable = drawable;
        if (rootView == null) {
            return;
        }
        iconView = ((ImageView) rootView.findViewById(com.drarino.appkit.R.id.image));
        iconView.setImageDrawable(drawable);
    }

    public void updateRedPoint(boolean redPointShown) {
        this.redPointShown = redPointShown;
        // redPointView is null until createView runs, so this must only be called afterwards.
        redPointView.setVisibility(redPointShown ? View.VISIBLE : View.GONE);
    }

    @Override
    public ItemListener getItemListener() {
        return itemListener;
    }

    @Override
    public String getText() {
        return text;
    }

    public interface ClickCallback {
        void onClick(SoundMenuItem item);
    }

    public interface VisibilityCondition {
        boolean isVisible();
    }
}
