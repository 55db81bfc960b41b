/*
 * Shows the theme's keyboard background under the bound view. onUpdate reads the background
 * drawable and video URI from ThemeManager and puts the drawable on an ImageView that
 * getBackgroundView finds or creates. refreshBackground swaps in a blurred copy, built on a single
 * worker thread and cached in blurredBackground, and resetBackground clears that cache. playVideo
 * adds a full-size VideoPlayer, then prepareVideo loads and starts it; prepareVideo does nothing
 * while the player is null.
 */
package com.bralerix.inputmethod.keyboard.ui.presenter.content;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.presenter.base.Presenter;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.util2.DrawableUtils;
import com.bralerix.widget.VideoPlayer;
import com.yqritc.scalablevideoview.ScalableType;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackgroundPresenter extends Presenter {
    private VideoPlayer videoPlayer;
    private Uri videoUri;
    /**
     * Set on the UI thread by onUpdate and read by blurBackground on the executor thread.
     */
    private volatile Drawable background;
    private volatile BitmapDrawable blurredBackground;
    /**
     * Bumped by resetBackground. A blur job captures it at the start and caches its result only if
     * the value is unchanged when the job posts back.
     */
    private volatile int blurGeneration;
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            mp.setLooping(true);
            mp.start();
        }
    };

    @Override
    protected void onRefresh() {
    }

    /**
     * data is not used. Each update re-reads the theme and removes any video player that playVideo
     * added, so playVideo must run again to show video.
     */
    @Override
    protected void onUpdate(Object data) {
        videoUri = ThemeManager.getInstance().getUri("keyboardBackgroundVideo");
        background = ThemeManager.getInstance().getDrawableByName("keyboardBackground");
        if (videoPlayer != null) {
            ((ViewGroup) view).removeView(videoPlayer);
            videoPlayer = null;
        }
        getBackgroundView().setBackground(background);
    }

    // Draws the background at a third of its size and blurs it.
    private void blurBackground() {
        final Drawable source = background;
        final int generation = blurGeneration;
        if (blurredBackground != null) {
            return;
        }
        // Only bitmap and nine-patch drawables are blurred. For any other type, or no background,
        // nothing is cached and the current background stays.
        if (source == null || (!(source instanceof BitmapDrawable) && !(source instanceof NinePatchDrawable))) {
            return;
        }
        int width = view.getWidth();
        int height = view.getHeight();
        // Before layout the view measures 0, so the keyboard's own size is used instead.
        if (width == 0 || height == 0) {
            width = KeyboardUiUtil.getKeyboardWidth();
            height = KeyboardUiUtil.getKeyboardHeight();
        }
        // Example: 1080 by 600 gives 360 by 200. The cast truncates, so a width of 1000 gives 333.
        int scaledWidth = (int) (width * 0.33333334F);
        int scaledHeight = (int) (height * 0.33333334F);
        // Any exception here, such as a scaled side rounding to 0, is printed and leaves
        // blurredBackground null, so the next refreshBackground tries again.
        try {
            Bitmap bitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // A separate copy is drawn off-screen, so the shown drawable keeps its bounds and
            // callback, and invalidations do not reach a view.
            Drawable copy = source.getConstantState().newDrawable();
            copy.setCallback(null);
            copy.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            copy.draw(canvas);
            Bitmap blurredBitmap = DrawableUtils.blur(view.getContext(), bitmap, 25.0F);
            final BitmapDrawable blurred = new BitmapDrawable(view.getResources(), blurredBitmap);
            // The source bitmap is recycled only when blur returned a different bitmap, because
            // the returned one now backs the new drawable.
            if (bitmap != blurredBitmap) {
                bitmap.recycle();
            }
            // The result is cached on the UI thread, and only if the background was not changed
            // or reset meanwhile.
            view.post(new Runnable() {
                @Override
                public void run() {
                    if (source == background && generation == blurGeneration && blurredBackground == null) {
                        blurredBackground = blurred;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When the view is missing, it is created at the suggestion-strip height scaled by
     * adjustHeight, aligned to the parent's bottom, and inserted at index 0 so it sits behind
     * every other child. resetBackground later casts its parameters back to
     * RelativeLayout.LayoutParams.
     */
    private ImageView getBackgroundView() {
        ImageView backgroundView = viewHelper.getView().findViewById(R.id.keyboard_bg_imageview);
        if (backgroundView != null) {
            return backgroundView;
        }
        int bgHeight = KeyboardUiUtil.adjustHeight(viewHelper.getContext().getResources().getDimensionPixelSize(R.dimen.suggestions_strip_height));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, bgHeight);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ImageView bgImageView = new ImageView(view.getContext());
        bgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        bgImageView.setLayoutParams(layoutParams);
        bgImageView.setId(R.id.keyboard_bg_imageview);
        viewHelper.addViewAt(bgImageView, 0);
        return bgImageView;
    }

    /**
     * Shows the cached blur at once if there is one. Otherwise it blurs on the executor and posts
     * a runnable, queued after any result blurBackground posts, that applies the newly cached
     * drawable.
     */
    public void refreshBackground() {
        ImageView imageView = getBackgroundView();
        // A height mismatch resets the background view's height and discards the cached blur, so a
        // new blur is built.
        if (imageView.getHeight() != view.getHeight()) {
            resetBackground();
        }
        if (blurredBackground != null) {
            getBackgroundView().setBackground(blurredBackground);
        } else {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    blurBackground();
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            if (blurredBackground != null) {
                                getBackgroundView().setBackground(blurredBackground);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Acts only when the theme has a video and the API level is at least JELLY_BEAN_MR2. The
     * player is created once, and the bound view is cast to ViewGroup to hold it.
     */
    public void playVideo() {
        if (videoUri != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (videoPlayer == null) {
                videoPlayer = new VideoPlayer(view.getContext());
                videoPlayer.setSoundEffectsEnabled(false);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                ((ViewGroup) view).addView(videoPlayer, layoutParams);
                videoPlayer.setVisibility(View.VISIBLE);
            }
            videoPlayer.setTag("video_background");
        }
    }

    /**
     * Playback starts in preparedListener, which loops the video, once asynchronous preparation
     * ends. A player error hides the player, and exceptions during setup are ignored.
     */
    public void prepareVideo() {
        if (videoUri != null && videoPlayer != null) {
            try {
                videoPlayer.setDataSource(view.getContext(), videoUri);
                videoPlayer.setScalableType(ScalableType.FIT_XY);
                videoPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                        videoPlayer.setVisibility(View.GONE);
                        return false;
                    }
                });
                videoPlayer.prepareAsync(preparedListener);
            } catch (Exception e) {
            }
        }
    }

    public void pauseVideo() {
        if (videoPlayer != null && videoPlayer.isPlaying()) {
            videoPlayer.pause();
        }
    }

    /**
     * The generation bump makes a blur job that is already running drop its result instead of
     * caching one made for the old state.
     */
    public void resetBackground() {
        ImageView imageView = getBackgroundView();
        if (imageView != null) {
            int bgHeight = KeyboardUiUtil.adjustHeight(viewHelper.getContext().getResources().getDimensionPixelSize(R.dimen.suggestions_strip_height));
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            layoutParams.height = bgHeight;
            imageView.setLayoutParams(layoutParams);
        }
        blurGeneration++;
        blurredBackground = null;
    }
}
