/*
 * Shows one recommended theme in a dialog-styled screen with its preview image and a download
 * button. ThemePopManager builds the launch intent through createIntent, and onCreate reads the
 * Theme back and loads the preview with Glide. Every click goes to onClick. A click on the
 * download button or on the preview logs the click and opens the theme's download URL, and any
 * handled click, including one on the background, closes the screen.
 */
package com.bralerix.ui.themedetailpop;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.adconfig.AdTrackingTags;
import com.bralerix.model.app.Theme;
import com.bralerix.ui.BaseActivity;
import com.bralerix.util.AppStoreUtils;

public class RecommendThemeWindowActivity extends BaseActivity implements View.OnClickListener {

    private Theme theme;
    private View loadingView;

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because ThemePopManager starts this screen from the
     * Application context, not from an Activity.
     */
    public static Intent createIntent(Context context, Theme theme) {
        Intent intent = new Intent(context, RecommendThemeWindowActivity.class);
        intent.putExtra("key_theme", theme);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    public int getThemeResId() {
        if ("clavier".equals("emojiPro")) {
            return R.style.Day_Dialog;
        } else {
            return R.style.Night_Dialog;
        }
    }

    @Override
    public void initWindow() {

    }

    @Override
    public void onClick(View view) {
        // Only these two views lead to the store. Clicks on close, the root layout and the dialog
        // frame fall through to finish() and just dismiss the window.
        if (view.getId() == R.id.bt_download || view.getId() == R.id.iv_theme_preview) {
            ThemePopStats.logPopupClick();
            AppStoreUtils.openDownloadUrl(this.getApplicationContext(), theme.download_url,
                    AdTrackingTags.themeHomePopupTag);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked only below Android O (API 26). On O and later the requested
        // orientation is left unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_recommend_theme_window);
        // The key must match the one used in createIntent, and theme.download_url is read from
        // this field again in onClick.
        theme = getIntent().getParcelableExtra("key_theme");
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.rl_root).setOnClickListener(this);
        findViewById(R.id.rl_dialog).setOnClickListener(this);
        findViewById(R.id.bt_download).setOnClickListener(this);
        loadingView = findViewById(R.id.loading);
        final ImageView previewImage = findViewById(R.id.iv_theme_preview);
        previewImage.setOnClickListener(this);
        // With no preview URL no image request is made, and the loading view keeps the state the
        // layout gives it.
        if (ThemePopManager.getPreviewImageUrl(theme) == null) return;
        Glide.with(this).load(ThemePopManager.getPreviewImageUrl(theme))
                .listener(new RequestListener<Drawable>() {
                    // Returning false lets Glide place the loaded drawable itself. The listener
                    // only hides the loading view and sets a fixed background color behind the
                    // image.
                    @Override
                    public boolean onResourceReady(Drawable e, Object model, Target<Drawable> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        if (loadingView == null) {
                            return false;
                        }
                        loadingView.setVisibility(View.GONE);
                        previewImage.setBackgroundColor(Color.parseColor("#FF262930"));
                        return false;
                    }

                    // Failure is handled the same way as success, so the loading view is hidden in
                    // both cases, and returning false lets Glide show the error drawable.
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model,
                                                Target<Drawable> target, boolean isFirstResource) {
                        if (loadingView == null) {
                            return false;
                        }
                        loadingView.setVisibility(View.GONE);
                        previewImage.setBackgroundColor(Color.parseColor("#FF262930"));
                        return false;
                    }
                })
                .apply(new RequestOptions().placeholder(R.drawable.img_theme_error)
                        .error(R.drawable.img_theme_error))
                .into(previewImage);
    }

    @Override
    public String getPageName() {
        return "RecommendThemeWindow";
    }

}
