package com.drarino.appkit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;

/**
 * Tap target that shows the current content's thumbnail. When there is no content, it shows an
 * icon or nothing.
 */
public class EmPreviewView extends FrameLayout implements IEmPreviewView {

    private final ConfigRepository configRepository = ConfigModule.getConfigRepository();
    private final ImageView imageView;
    private final SafeContentThumbnailLoader thumbnailLoader;
    private final Animation shrinkAnimation;
    private final Animation growAnimation;
    private final Drawable defaultIcon;
    private EmContent content = null;
    private Drawable iconDrawable;
    private ContextualTextWatcher flowHandler;

    public EmPreviewView(Context context) {
        this(context, null);
    }

    public EmPreviewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmPreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        EmImageLoader imageLoader = ImageLoaderHolder.getInstance().getImageLoader();
        this.imageView = imageLoader.provideImageView(context);
        this.addView(this.imageView);
        this.thumbnailLoader = new SafeContentThumbnailLoader(imageLoader, this.imageView);
        this.shrinkAnimation = AnimationUtils.loadAnimation(this.getContext(), R.anim.em_shrink);
        this.growAnimation = AnimationUtils.loadAnimation(this.getContext(), R.anim.em_grow);
        this.defaultIcon = ResourcesCompat.getDrawable(this.getResources(), R.drawable.em_button_for_content_preview, null);
        this.iconDrawable = this.defaultIcon;
        this.setClickable(true);
        // The first render is not animated.
        this.refreshContent(false);
    }

    private void refreshContent(boolean withAnimation) {
        Animation unloadAnimation = withAnimation ? this.shrinkAnimation : null;
        Animation loadAnimation = withAnimation ? this.growAnimation : null;
        // A disabled view never shows content. When the view is enabled and the loader rejects the
        // content, the content is dropped so isShowingContent turns false.
        if (!this.isEnabled()) {
            this.thumbnailLoader.setContent(null, this.getIconWhenNoContent(), null, unloadAnimation, loadAnimation);
        } else if (!this.thumbnailLoader.setContent(this.content, this.getIconWhenNoContent(), null, unloadAnimation, loadAnimation)) {
            this.content = null;
        }
    }

    private Drawable getIconWhenNoContent() {
        // null leaves the preview empty instead of showing the icon.
        return this.configRepository.getPreviewDisappearsWhenEmpty() ? null : this.iconDrawable;
    }

    void showContent(EmContent content, boolean animate) {
        this.content = content;
        this.refreshContent(animate);
    }

    @Override
    public boolean isShowingContent() {
        return this.isEnabled() && this.content != null;
    }

    @Override
    public boolean performClick() {
        // Without a watcher, a tap does nothing extra. With content, a tap opens the tray. With no
        // content, it hides the window, unless the preview disappears when empty. super is always
        // called so click listeners still run.
        if (this.flowHandler != null) {
            if (this.content != null) {
                this.flowHandler.onTrayTap();
            } else if (!this.configRepository.getPreviewDisappearsWhenEmpty()) {
                this.flowHandler.hideWindow();
            }
        }
        return super.performClick();
    }

    @Override
    public void setActivated(boolean activated) {
        super.setActivated(activated);
        this.imageView.setActivated(activated);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.imageView.setEnabled(enabled);
        // Enabling or disabling re-renders the view with the shrink and grow animations.
        this.refreshContent(true);
    }

    @Override
    public void setIconDrawable(Drawable iconDrawable) {
        // null restores the default icon.
        this.iconDrawable = iconDrawable != null ? iconDrawable : this.defaultIcon;
        this.refreshContent(true);
    }

    void setUp(ContextualTextWatcher watcher) {
        this.flowHandler = watcher;
        // Refreshes right away, so the preview is up to date as soon as it is wired.
        this.flowHandler.refreshPreview();
    }

}
