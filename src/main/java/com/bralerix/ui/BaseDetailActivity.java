/*
 * Base for item detail screens. Subclasses supply the detail id and name, the analytics and source
 * names, and whether a designer row shows, and they bind data through bindItem or bindDetail,
 * which both end in setDownloaded to reflect whether the item's package is installed. onCreate
 * picks the layout, finds views and creates an AdDownloadController that asks this class for
 * naming values and for isShown. onPostCreate slides the info panel in and refreshes the ad unless
 * AdManager or the intent rules it out. Back navigation slides the content down before finishing
 * with a fade.
 */
package com.bralerix.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.drarino.flags.FeatureFlags;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.analytics.EventTracker;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.manager.AdManager;
import com.bralerix.model.app.Designer;
import com.bralerix.model.app.Item;
import com.bralerix.nativead.AdDownloadController;
import com.bralerix.theme.ThemeInflater;
import com.bralerix.util2.PackageUtil;
import com.bralerix.widget.AdViewLayout;
import com.bralerix.widget.RatioImageView;
import com.bralerix.widget.SwipeBackLayout;

import im.amomo.loading.LoadingIndicatorView;

public abstract class BaseDetailActivity<T> extends BaseActivity implements View.OnClickListener {

    private View contentContainer;
    private View infoLayout;
    
    /**
     * Taken from the key_source extra and replaced with "unknown" when missing or empty; the value
     * "notify" adds push_id to the show event.
     */
    protected String source;
    protected int pushId;
    /**
     * Set by bindItem or bindDetail, so the show event carries null if onResume runs before
     * either.
     */
    protected String itemName;

    protected View designerLayout;
    protected AppCompatTextView authorView;
    protected AppCompatImageView avatarView;
    protected TextView downloadButton;

    protected RatioImageView previewImage;

    private LoadingIndicatorView loadingView;
    private AppCompatImageView iconView;
    private AdViewLayout adContainer;
    private CoordinatorLayout rootLayout;
    /**
     * Must be settled before setContentView, because getLayoutRes reads it.
     */
    private boolean useAdmobLayout = false;


    protected String sourceTag;

    /**
     * Loads slide_in_bottom with fast-out-slow-in easing and starts it on infoLayout; it runs from
     * onPostCreate, after the views exist.
     */
    private synchronized void startEnterAnimation() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
        animation.setInterpolator(new androidx.interpolator.view.animation.FastOutSlowInInterpolator());
        infoLayout.setAnimation(animation);
        animation.start();
    }

    /**
     * Read in onCreate to show the designer row and attach its listeners, and in bindDetail to
     * decide whether to fill author and avatar.
     */
    protected abstract boolean isDesignerVisible();

    protected void onPrepare() {
    }

    /**
     * A null item is ignored, leaving itemName and the button state unchanged.
     */
    protected synchronized void bindItem(final Context context, Item item) {
        if (item == null) {
            return;
        }
        itemName = item.name;
        boolean installed = PackageUtil.isPackageInstalled(context, item.pkgName);
        setDownloaded(installed);
    }


    /**
     * The preview is centre-cropped, caches only source data on disk, and shows the placeholder
     * colour while loading and on error. Designer fields are filled only when the row is visible
     * and a designer is given.
     */
    protected void bindDetail(Context context, String name, String imgUrl, String pkgName, Designer designer) {
        itemName = name;
        if (shouldShowPreview()) {
            Glide.with(this)
                    .load(imgUrl)
                    .apply(new com.bumptech.glide.request.RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.DATA).placeholder(R.color.image_place_holder)
                            .error(R.color.image_place_holder))
                    .into(previewImage);
        }
        if (isDesignerVisible() && designer != null) {
            authorView.setText(designer.name);
            Glide.with(this).load(designer.icon).into(avatarView);
        }
        boolean installed = PackageUtil.isPackageInstalled(context, pkgName);
        setDownloaded(installed);
    }

    protected abstract void bindDesigner(String author);

    /**
     * Installed disables the button and shows the downloaded label and background. Not installed
     * re-enables it with a background chosen by the force-download flag, so calling it again flips
     * the button back.
     */
    public void setDownloaded(boolean installed) {
        if (installed) {
            downloadButton.setEnabled(false);
            downloadButton.setText(R.string.group_name_down);
            downloadButton.setBackgroundResource(R.drawable.sticker_downloaded_button_bg);
        } else {
            downloadButton.setEnabled(true);
            downloadButton.setText(R.string.download);
            if (FeatureFlags.STICKER_GROUP_FORCE_DOWNLOAD) {
                downloadButton.setBackgroundResource(R.drawable.btn_detail_download_bg_temp);
            } else {
                downloadButton.setBackgroundResource(R.drawable.btn_primary_background);
            }
        }
    }


    @Override
    public View getRootView() {
        return rootLayout;
    }

    @Override
    public void finish() {
        super.finish();
        // Must follow finish to replace the default exit transition with a fade.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void navigateBack() {
        finish();
    }

    @Override
    public int getThemeRes() {
        // Two different string literals never compare equal, so this always returns
        // Night_Transparent.
        if ("clavier".equals("emojiPro")) {
            return R.style.Day_Transparent;
        }
        return R.style.Night_Transparent;
    }

    @Override
    public void onBackPressed() {
        // Back plays the slide-out animation instead of finishing at once.
        exitWithAnimation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the window background so that, with the transparent theme, whatever lies behind
        // shows around the content.
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        // The ad layout variant is chosen only when shouldShowAds is false and the build is a
        // store channel; every other case keeps the default layout.
        if (!AdManager.getInstance().shouldShowAds()) {
            if (!FeatureFlags.nonStoreChannel) {
                useAdmobLayout = true;
            } else {
                useAdmobLayout = false;
            }
        }
        setContentView(getLayoutRes());
        source = getIntent().getStringExtra("key_source");
        // Defaults to 0 when the extra is absent.
        pushId = getIntent().getIntExtra("key_push", 0);
        if (TextUtils.isEmpty(source)) {
            source = "unknown";
        }
        rootLayout = findViewById(R.id.root_layout);
        SwipeBackLayout layout = (SwipeBackLayout) findViewById(R.id.layout_main);
        contentContainer = findViewById(com.drarino.appkit.R.id.container);
        infoLayout = findViewById(R.id.layout_info);
        View backButton = findViewById(R.id.btn_back);
        previewImage = (RatioImageView) findViewById(R.id.image_preview);
        previewImage.setRatio(2F);
        if (shouldShowPreview()) {
            previewImage.setVisibility(View.VISIBLE);
        } else {
            previewImage.setVisibility(View.GONE);
        }
        designerLayout = findViewById(R.id.layout_designer);
        avatarView = (AppCompatImageView) findViewById(R.id.image_avatar);
        authorView = (AppCompatTextView) findViewById(R.id.text_author);
        // Author text takes the theme's accent colour.
        authorView.setTextColor(ThemeInflater.getInstance((Context) this).getColor(R.attr.accent_color));
        downloadButton = (TextView) findViewById(R.id.button_download);
        adContainer = (AdViewLayout) findViewById(R.id.ad_container);
        loadingView = (LoadingIndicatorView) findViewById(R.id.loading);
        loadingView.setDrawingCacheBackgroundColor(ThemeInflater.getInstance((Context) this).getColor(R.attr.accent_color));
        iconView = (AppCompatImageView) findViewById(com.drarino.appkit.R.id.icon);
        adContainer.setSource(getSourceName());

        // The controller reads page, placement and unit key from the subclass at call time, and
        // canShowAd returns isShown, so ad gating follows the activity's visible state.
        downloadHelper = new AdDownloadController(this, loadingView, iconView, adContainer, designerLayout) {
            @Override
            public String getEventPage() {
                return BaseDetailActivity.this.getSourceName();
            }

            @Override
            public String getAdPlacement() {
                return BaseDetailActivity.this.getDetailName();
            }

            @Override
            public String getAdUnitKey() {
                return BaseDetailActivity.this.getDetailId();
            }

            @Override
            public boolean canShowAd() {
                return BaseDetailActivity.this.isShown;
            }
        };

        // The swipe-to-dismiss drag starts from the top edge.
        layout.setDragEdge(SwipeBackLayout.DragEdge.TOP);

        downloadButton.setOnClickListener(this);

        if (isDesignerVisible()) {
            designerLayout.setVisibility(View.VISIBLE);
            avatarView.setOnClickListener(this);
            authorView.setOnClickListener(this);
        } else {
            designerLayout.setVisibility(View.GONE);
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitWithAnimation();
            }
        });

        // Force-download builds recolour the button and its parent container here.
        if (FeatureFlags.STICKER_GROUP_FORCE_DOWNLOAD) {
            downloadButton.setBackgroundResource(R.drawable.btn_detail_download_bg_temp);
            ((ViewGroup) downloadButton.getParent()).setBackgroundColor(Color.parseColor("#42C662"));
        }
    }


    /**
     * Slides the whole content down by the info panel's height over the medium animation time,
     * then calls navigateBack when the slide ends.
     */
    synchronized void exitWithAnimation() {
        contentContainer.animate().translationY(infoLayout.getHeight())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        navigateBack();
                    }
                }).setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime))
                .setInterpolator(new androidx.interpolator.view.animation.FastOutSlowInInterpolator())
                .start();
    }

    /**
     * Created in onCreate. onDestroy relies on it being non-null, and any exception from destroyAd
     * is caught there.
     */
    private AdDownloadController downloadHelper;

    @Override
    protected void onDestroy() {
        try {
            downloadHelper.destroyAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Hidden before super.onDestroy, after the ad teardown attempt.
        loadingView.setVisibility(View.GONE);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops canShowAd from allowing ads while the screen is paused.
        isShown = false;
    }

    /**
     * Set true in onPostCreate and onResume, and false in onPause.
     */
    private boolean isShown = false;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        isShown = true;
        startEnterAnimation();
        if (!AdManager.getInstance().shouldShowAds()) {
            // The extra defaults to true, so only an explicit false hides the ad container.
            boolean needAd = getIntent().getBooleanExtra("key_show_ad", true);
            if (needAd) {
                downloadHelper.refreshAd();
            } else {
                adContainer.setVisibility(View.GONE);
            }
        } else {
            adContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isShown = true;
        EventTracker.EventExtras extra = EventTracker.newExtra();
        extra.put("from", source);
        extra.put("n", itemName);
        // Logs the same key_show_ad value, with the same default of true, that onPostCreate used.
        extra.put("ad_on", String.valueOf(getIntent().getBooleanExtra("key_show_ad", true)));
        if ("notify".equalsIgnoreCase(source)) {
            extra.put("push_id", String.valueOf(pushId));
        }
        TraceLogger.logEvent(this, getAnalyticsName(), "show", "item", extra);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    protected abstract String getDetailId();

    protected abstract String getDetailName();

    protected abstract String getAnalyticsName();

    protected abstract String getSourceName();

    /**
     * Returning false hides the preview in onCreate and skips loading it in bindDetail.
     */
    protected boolean shouldShowPreview() {
        return true;
    }

    /**
     * Called from onCreate once useAdmobLayout has been decided.
     */
    protected int getLayoutRes() {
        if (useAdmobLayout) {
            return R.layout.activity_base_category_item_detail_admob;
        }
        return R.layout.activity_base_category_item_detail;
    }

    /**
     * The null check lets this run safely even before onCreate has found the container.
     */
    void hideAdContainer() {
        if (adContainer != null) {
            adContainer.setVisibility(View.GONE);
        }
    }
}
