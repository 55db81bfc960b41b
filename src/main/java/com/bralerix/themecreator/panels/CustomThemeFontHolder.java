/*
 * Shows one font option in the theme creator's recycler list. bind refreshes the font's status and
 * draws a preview image loaded by Glide. When there is no preview URL, or the load fails, it draws
 * a text sample in the font's own typeface instead. It then sets the selection ring, progress and
 * retry overlays from that status. A pulsing placeholder runs behind the item until release. A tap
 * logs the font; status 2 then selects it through the listener, status 1 is ignored, and any other
 * status starts a FontCenter download that reports to the callback given at construction.
 */
package com.bralerix.themecreator.panels;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.engine.GlideException;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.application.AppContext;
import com.bralerix.font.FontInfo;
import com.bralerix.themecreator.ThemeCreatorAnalytics;
import com.xinmei365.fontsdk.FontCenter;
import com.xinmei365.fontsdk.callback.FontDownloadCallBack;

public class CustomThemeFontHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private ImageView background;
    private View buttonLayout;
    private TextView textView;
    private ImageView imageView;
    private View selectedCircle;
    private View progressLayout;
    private View retryLayout;
    private ValueAnimator animator;

    private FontSelectListener listener;
    private FontDownloadCallBack downloadCallback;
    private FontInfo fontInfo;
    private boolean selected;

    public CustomThemeFontHolder(View itemView,
                          FontSelectListener listener,
                          FontDownloadCallBack downloadCallback) {
        super(itemView);
        this.listener = listener;
        this.downloadCallback = downloadCallback;

        background = itemView.findViewById(R.id.view_custom_theme_font_item_background);
        buttonLayout = itemView.findViewById(R.id.view_custom_theme_font_item_button_layout);

        textView = itemView.findViewById(R.id.view_custom_theme_font_item_text_view);
        textView.setOnClickListener(this);

        imageView = itemView.findViewById(R.id.view_custom_theme_font_item_image_view);
        imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // SRC_IN keeps the preview's alpha but replaces its color, so every visible pixel is drawn
        // white.
        imageView.setColorFilter(itemView.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        imageView.setOnClickListener(this);

        selectedCircle = itemView.findViewById(R.id.view_custom_theme_font_item_selected_circle);

        progressLayout = itemView.findViewById(R.id.view_custom_theme_font_item_progress_layout);

        retryLayout = itemView.findViewById(R.id.view_custom_theme_font_item_retry_layout);
        // Retry taps reuse onClick, which starts the download again for any status other than 1
        // and 2.
        retryLayout.setOnClickListener(this);
    }

    /**
     * Same endless 1.2 s pulse as the button list, fading the placeholder background between half
     * and full alpha.
     */
    private void startAnimation() {
        stopAnimation();
        int startColor = Color.parseColor("#8023262B");
        int endColor = Color.parseColor("#FF23262B");
        if ("clavier".equals("emojiPro")) {
            startColor = Color.parseColor("#80DDDDDD");
            endColor = Color.parseColor("#FFDDDDDD");
        }
        animator = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
        animator.setDuration(1200);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int color = (Integer)animation.getAnimatedValue();
                Drawable d = background.getBackground();
                if (d instanceof ShapeDrawable) {
                    ((ShapeDrawable) d).getPaint().setColor(color);
                } else if (d instanceof GradientDrawable) {
                    ((GradientDrawable) d).setColor(color);
                } else if (d instanceof ColorDrawable) {
                    ((ColorDrawable) d).setColor(color);
                }
            }
        });
        animator.start();
    }

    private void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    /**
     * Text fallback: hides the placeholder and the image, shows the text view in the font's
     * typeface and copies the selection flag into its selected state. It reads the fontInfo field,
     * so a late Glide failure styles whichever font is bound at that moment.
     */
    private void applyTextStyle() {
        buttonLayout.setVisibility(View.VISIBLE);
        background.setVisibility(View.GONE);
        textView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
        textView.setTypeface(fontInfo.getTypeface(AppContext.getContext()));
        textView.setSelected(selected);
    }

    public void release() {
        stopAnimation();
    }

    public void bind(FontInfo fontInfo, boolean select) {
        this.fontInfo = fontInfo;
        selected = select;
        // Status is refreshed before any view choice below reads it.
        this.fontInfo.updateStatus();

        buttonLayout.setVisibility(View.INVISIBLE);
        background.setVisibility(View.VISIBLE);

        // The preview URL comes from the SDK font when there is one, otherwise from the info's own
        // preview field; a null or empty result goes straight to the text style.
        String fontDIYUrl = this.fontInfo.font != null ? this.fontInfo.font.getFontDIYPreviewUrl() : this.fontInfo.preview;
        if (!TextUtils.isEmpty(fontDIYUrl)) {
            textView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            Context context = imageView.getContext();
            int padding = context.getResources().getDimensionPixelOffset(
                    R.dimen.custom_theme_background_button_icon_padding);
            imageView.setPadding(padding, padding, padding, padding);
            Uri uri = Uri.parse(fontDIYUrl);
            Glide.with(context).load(uri).listener(new RequestListener<Drawable>() {

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                    // Once the image is ready the placeholder is hidden, but the pulse animator
                    // keeps running until release or the next bind.
                    buttonLayout.setVisibility(View.VISIBLE);
                    background.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    applyTextStyle();
                    return false;
                }
            }).into(imageView);
        } else {
            applyTextStyle();
        }
        // This local int shadows the background field inside this method. It holds a drawable
        // resource id, set on both views so whichever one is shown has the same circle.
        int background = R.drawable.background_btn_circle_font_normal_night;
        // The ring and the selected circle appear only when the font is selected and its status is
        // 2; a selected font still downloading looks unselected.
        if (select && this.fontInfo.getStatus() == 2) {
            selectedCircle.setVisibility(View.VISIBLE);
            background = R.drawable.background_btn_circle_font_selected_night;
        } else {
            selectedCircle.setVisibility(View.GONE);
        }
        textView.setBackgroundResource(background);
        imageView.setBackgroundResource(background);

        // Status 1 shows the progress overlay and status 3 the retry overlay; every other status
        // hides both.
        if (this.fontInfo.getStatus() == 1) {
            progressLayout.setVisibility(View.VISIBLE);
        } else {
            progressLayout.setVisibility(View.GONE);
        }
        if (this.fontInfo.getStatus() == 3) {
            retryLayout.setVisibility(View.VISIBLE);
        } else {
            retryLayout.setVisibility(View.GONE);
        }
        startAnimation();
    }

    @Override
    public void onClick(View view) {
        // The analytics key falls back to an empty string when there is no SDK font.
        String fontKey = fontInfo.font == null ? "" : fontInfo.font.getFontKey();
        String fontCategory = fontInfo.category;
        ThemeCreatorAnalytics.logFontInfoClick(view.getContext(), fontKey, fontCategory);
        switch (fontInfo.getStatus()) {
            case 1:
                break;
            case 2:
                listener.onFontSelected(fontInfo);
                break;
            default:
                FontCenter fontCenter = FontCenter.getInstance();
                fontCenter.downloadFont(downloadCallback, fontInfo.font);
                break;
        }
    }

    /**
     * Receives a font only when it is tapped with status 2.
     */
    public interface FontSelectListener {
        void onFontSelected(FontInfo fontInfo);
    }
}
