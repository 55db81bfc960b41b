/*
 * Builds a menu entry with a themed title, an icon and a red point from layout_menu_item. Each
 * setter stores its value and updates the view only once createView has inflated it, and
 * createView replays the stored title, icon, red-point image and visibility. Card clicks reach the
 * ClickListener through the ItemListener made in createView. updateRedPoint lets an optional
 * checker decide visibility, and the entry titled with the location_title string spins its icon
 * once on creation.
 */
package com.bralerix.menu.view.item2;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.application.AppContext;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.pushmsg.PushMessageUtils;

public class IconMenuItem extends BaseMenuItem {
    protected ImageView iconView;
    protected ImageView redPointView;
    protected Drawable iconDrawable;
    protected String title;
    protected int iconRes;
    protected int redPointRes;
    protected Drawable redPointDrawable;
    protected ItemListener listener;
    protected ClickListener clickListener;
    protected VisibilityChecker redPointChecker;
    private boolean redPointEnabled = false;

    public interface ClickListener {
        void onItemClick(IconMenuItem item);
    }

    public interface VisibilityChecker {
        boolean isVisible();
    }

    /**
     * One 1200 ms turn around the vertical axis. The animator is not stored, so nothing here can
     * stop it, and the turn is skipped while iconView is null.
     */
    private void startRotateAnimation() {
        if (iconView != null) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(iconView, "rotationY", 0.0f, 360.0f);
            animator.setDuration(1200).start();
        }
    }

    @Override
    public View createView(LayoutInflater inflater) {
        super.createView(inflater);
        view = inflater.inflate(R.layout.layout_menu_item, null);

        setTitle(title);
        // An id above 0 wins; otherwise the drawable is used, and a null drawable clears the
        // image. Either path sets iconView.
        if (iconRes > 0) {
            setIconRes(iconRes);
        } else {
            setIconDrawable(iconDrawable);
        }

        // Found before the red-point setters, which use it without a check.
        redPointView = (ImageView) view.findViewById(R.id.menu_red_point);
        // The id comes first, then a non-null drawable; with neither, the layout's own red-point
        // image stays.
        if (redPointRes > 0) {
            setRedPointRes(redPointRes);
        } else if(redPointDrawable != null) {
            setRedPointDrawable(redPointDrawable);
        }
        setRedPointVisible(redPointEnabled);

        listener = new ItemListener() {
            @Override
            public void onCardClick(MenuCard card) {
                if (clickListener != null) {
                    clickListener.onItemClick(IconMenuItem.this);
                }
            }
        };
        // Only the entry titled with the location_title string spins, once, when its view is
        // created; a null title never matches.
        if (AppContext.getInstance().getResources().getString(R.string.location_title).equals(title)){
            startRotateAnimation();
        }
        return view;
    }

    @Override
    public void updateRedPoint() {
        super.updateRedPoint();
        // Without a checker, the visibility set in createView stays.
        if (redPointChecker != null) {
            redPointView.setVisibility(redPointChecker.isVisible() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Before createView, only the id is stored; createView applies it if it is above 0.
     */
    public void setRedPointRes(int res) {
        this.redPointRes = res;
        if (view == null) return;
        redPointView.setImageResource(redPointRes);
    }

    public void setRedPointDrawable(Drawable redPointDrawable) {
        this.redPointDrawable = redPointDrawable;
        if (view == null) return;
        redPointView.setImageDrawable(redPointDrawable);
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setRedPointChecker(VisibilityChecker checker) {
        this.redPointChecker = checker;
    }

    /**
     * State 1 turns the point on and anything else turns it off. Only the flag changes, and it is
     * read at the next createView.
     */
    public void setPushMessage(PushMessageUtils.PushMessage pushMessage) {
        this.redPointEnabled = PushMessageUtils.getRedPointState(pushMessage) == 1;
    }

    public void setTitle(String title) {
        this.title = title;
        if (view == null) return;
        AppCompatTextView textView = (AppCompatTextView) view.findViewById(R.id.text);
        int color = ThemeManager.getInstance().getIntOrDefault("colorSuggested", Color.TRANSPARENT);
        textView.setTextColor(color);
        textView.setText(title);
    }

    /**
     * Only records the flag, unlike setRedPointVisible, which also updates the view and needs
     * createView first.
     */
    public void setRedPointEnabled(boolean enabled) {
        this.redPointEnabled = enabled;
    }

    /**
     * Resource icons get the theme colour as a MULTIPLY tint; drawables set through
     * setIconDrawable do not.
     */
    public void setIconRes(int res) {
        this.iconRes = res;
        if (view == null) return;
        iconView = (ImageView) view.findViewById(R.id.image);
        iconView.setImageResource(iconRes);
        int color = ThemeManager.getInstance().getIntOrDefault("colorSuggested", Color.TRANSPARENT);
        iconView.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    public void setIconDrawable(Drawable drawable) {
        this.iconDrawable = drawable;
        if (view == null) return;
        iconView = (ImageView) view.findViewById(R.id.image);
        iconView.setImageDrawable(iconDrawable);
    }

    public void setRedPointVisible(boolean enabled) {
        this.redPointEnabled = enabled;
        if (enabled) {
            redPointView.setVisibility(View.VISIBLE);
        } else {
            redPointView.setVisibility(View.GONE);
        }
    }

    @Override
    public ItemListener getListener() {
        return listener;
    }

    @Override
    public String getTitle() {
        return title;
    }
}
