package com.bralerix.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralerix.model.app.Theme;
import com.mittit.coolkeyboard.emoji.R;
import com.bumptech.glide.Glide;

/**
 * A theme card: the preview image (height = width / ratio, by default the theme detail's preview
 * shape), a badge in its corner, an optional centered text over it, the title below and an action
 * (download) button.
 */
public class SingleThemeView extends FrameLayout {

    /** Width / height of a theme preview, as BaseDetailActivity shows it. */
    public static final float PREVIEW_RATIO = 2F;

    /** Taps on the card's action button. */
    public interface ActionClickListener {
        void onClick(View v);
    }

    private final RatioImageView imageView;
    private final ImageView badgeView;
    private final TextView centerText;
    private final TextView titleView;
    private final ImageView actionButton;
    private ActionClickListener actionClickListener;

    public SingleThemeView(Context context) {
        this(context, null);
    }

    public SingleThemeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        FrameLayout imageFrame = new FrameLayout(context);
        imageView = new RatioImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setRatio(PREVIEW_RATIO);
        imageFrame.addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        centerText = new TextView(context);
        centerText.setTextColor(Color.WHITE);
        centerText.setGravity(Gravity.CENTER);
        centerText.setVisibility(GONE);
        imageFrame.addView(centerText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        badgeView = new ImageView(context);
        badgeView.setVisibility(GONE);
        imageFrame.addView(badgeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        column.addView(imageFrame, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout bottom = new LinearLayout(context);
        bottom.setGravity(Gravity.CENTER_VERTICAL);
        titleView = new TextView(context);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        bottom.addView(titleView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        actionButton = new ImageView(context);
        actionButton.setImageResource(R.drawable.placeholder_action);
        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionClickListener != null) {
                    actionClickListener.onClick(v);
                }
            }
        });
        bottom.addView(actionButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        column.addView(bottom, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** The preview's width / height. */
    public void setRatio(float ratio) {
        imageView.setRatio(ratio);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /** Loads the preview image from a url. */
    public void setImage(String url) {
        Glide.with(getContext()).load(url).into(imageView);
    }

    /** Shows the theme's name and preview. */
    public void setTheme(Theme theme) {
        if (theme == null) {
            return;
        }
        setTitle(theme.name);
        setImage(!TextUtils.isEmpty(theme.preview) ? theme.preview : theme.icon);
    }

    /** Sets the corner badge, 0 for none. */
    public void setPreviewHintImageRes(int resId) {
        if (resId == 0) {
            badgeView.setVisibility(GONE);
        } else {
            badgeView.setImageResource(resId);
            badgeView.setVisibility(VISIBLE);
        }
    }

    public void setCenterText(String text) {
        centerText.setText(text);
    }

    public void showCenterText() {
        centerText.setVisibility(VISIBLE);
    }

    /** Clears what a recycled card showed: image, badge and center text. */
    public void reset() {
        Glide.with(getContext()).clear(imageView);
        imageView.setImageDrawable(null);
        badgeView.setVisibility(GONE);
        centerText.setVisibility(GONE);
    }

    public void setOnActionClickListener(ActionClickListener listener) {
        this.actionClickListener = listener;
    }
}
