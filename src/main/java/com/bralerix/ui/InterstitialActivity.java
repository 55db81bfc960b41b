/*
 * Shows a cached native ad as a full-screen interstitial with a draining countdown bar, and also
 * offers static helpers that request, preload and count ads through AdManager. onCreate builds the
 * screen only when NativeAdRenderer reports a cached ad for the intent's ad id. It inflates the
 * container and ad layouts, lets inflateAdmobView find the ad's child views and start the
 * countdown, then has applyLayoutMargins scale their margins to the screen. Pausing sends a local
 * close broadcast and stamps lastCloseTime. Stopping cancels the countdown and finishes, so
 * leaving the screen closes it.
 */
package com.bralerix.ui;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdListener;
import com.kikatech.config.RemoteConfig;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.analytics.EventTracker;
import com.bralerix.manager.AdManager;
import com.bralerix.manager.AnalyticsManager;
import com.bralerix.nativead.AdLoadCallback;
import com.bralerix.nativead.NativeAdRenderer;
import com.bralerix.util2.NetworkUtils2;
import com.bralerix.util2.ViewAnimUtils;
import com.bralerix.vip.Vip2Activity;

public class InterstitialActivity extends Activity {
    protected ViewGroup rootView;
    /**
     * Used as the action of the local broadcast sent on pause, not as an intent extra.
     */
    private static final String EXTRA_CLOSE_AD = "finish_navigation_activity";
    protected LinearLayout bodyContainer;
    private String traceTag = "exit_interstitial";
    private ProgressBar progressBar;
    private int countdownSeconds = 5;
    /**
     * Field initializers run in order, so this starts at 5000; the countdown subtracts from it and
     * nothing resets it.
     */
    private long countdownMillis  = countdownSeconds * 1000;
    private Handler handler;
    private ObjectAnimator loadingAnimator;
    private ViewGroup adContainer;
    private ImageView skipView;
    private int skipType = 1;

    /**
     * Set to the wall-clock time in milliseconds on every pause; being static, it is shared by all
     * instances.
     */
    public static long lastCloseTime;

    private TextView titleView;
    private TextView ctaView;

    private LinearLayout starRatingView;

    private NativeAdRenderer adHelper;

    /**
     * Must run after handler and adHelper exist and before applyLayoutMargins, which uses the
     * views found here; a null layout finishes the activity instead. The countdown's first tick
     * comes 500 ms later, and the call-to-action view animates only when the renderer says the ad
     * can show.
     */
    public void inflateAdmobView(View rootView) {
        if (rootView == null) {
            finish();
            return;
        }

        titleView = (TextView) rootView.findViewById(R.id.nativeAdTitle);
        ctaView = (TextView) rootView.findViewById(R.id.nativeAdCallToAction);
        bodyContainer = (LinearLayout) rootView.findViewById(R.id.nativeAdBodyView);
        starRatingView = (LinearLayout) rootView.findViewById(R.id.nativeAdStarRating);
        progressBar = (ProgressBar) rootView.findViewById(R.id.loading_progressBar);

        handler.postDelayed(countdownRunnable, 500);

        if (adHelper.canShow()) {
            startLoadingAnimation(ctaView);
        }
    }

    // Drains the progress bar every 100 ms over the countdown period.
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // Does nothing until inflateAdmobView has found the bar; each tick takes 100 ms off
            // the remainder.
            if (progressBar != null) {
                countdownMillis -= 100;

                // At zero the bar is emptied and no further tick is posted, which ends the loop.
                if (countdownMillis <= 0) {
                    progressBar.setProgress(0);
                } else {
                    // Remaining share of the 5000 ms as a percentage: the first tick leaves 4900
                    // and shows 98, and the fiftieth reaches 0, about 5.4 s after inflateAdmobView
                    // ran.
                    progressBar.setProgress((int)(((double)countdownMillis / (countdownSeconds * 1000)) * 100));
                    if (handler != null) {
                        // onStop nulls handler, so a tick that is already running cannot
                        // reschedule itself after the screen stops.
                        handler.postDelayed(countdownRunnable, 100);
                    }
                }
            }
        }
    };

    public int getAdLayoutId() {
        return R.layout.ad_fullscreen_admob;
    }

    public int getContainerLayoutId() {
        return R.layout.activity_admob_intersitial;
    }

    /**
     * Packs the three values under the keys onCreate reads back; skip_type falls back to 1 there
     * when absent.
     */
    public static Intent createIntent(Context context, String adId, int skipType, String traceTag) {
        Intent intent = new Intent(context, InterstitialActivity.class);
        intent.putExtra("ad_id", adId);
        intent.putExtra("skip_type", skipType);
        intent.putExtra("trace_tag", traceTag);
        return intent;
    }

    public static void showInterstitial(Context context, String adId, String tag) {
        showInterstitialWithCallback(context, adId, tag, null);
    }

    /**
     * Requests one native ad with the given listener only when none is cached for adId; nothing is
     * displayed here.
     */
    public static void showInterstitialWithCallback(Context context, String adId, String tag, AdListener adCallback) {
        if (AdManager.getInstance().getNativeCount(adId) < 1) {
            AdManager.getInstance().requestNativeAdWithListener(1, adId, tag, 3, true, adCallback);
        }
    }

    /**
     * Builds the animator once and reuses it, so repeated calls neither stack animators nor
     * restart one already running.
     */
    private void startLoadingAnimation(View loadingView) {
        if (loadingView != null) {
            if (loadingAnimator == null) {
                loadingAnimator = ViewAnimUtils.createAnimator(loadingView, false);
            }

            if (!loadingAnimator.isRunning()) {
                loadingAnimator.start();
            }
        }
    }

    /**
     * The timeout in milliseconds comes from remote config as a string; a value that does not
     * parse as a long keeps 2000.
     */
    public static void loadAdWithTimeout(String adType, AdLoadCallback callback, String... keyword) {
        String configTime = RemoteConfig.getInstance().getString("s_h_p_w_t", "2000");
        long time = 2000;

        try {
            time = Long.parseLong(configTime);
        } catch (Exception e) {
        }

        AdManager.getInstance().loadAdsWithTimeout(1, adType, 3, callback, time, keyword);
    }

    /**
     * Counts native ads, whereas isAdReady counts interstitial ads for the same type key.
     */
    public static boolean isAdLoaded(Context context, String adType) {
        return AdManager.getInstance().getNativeCount(adType) > 0;
    }

    /**
     * Same timeout rule as loadAdWithTimeout, but loads through AdManager's interstitial path
     * instead of the native one.
     */
    public static void preloadAd(String adType, AdLoadCallback callback, String... keyword) {
        String configTime = RemoteConfig.getInstance().getString("s_h_p_w_t", "2000");
        long time = 2000;

        try {
            time = Long.parseLong(configTime);
        } catch (Exception e) {
        }

        AdManager.getInstance().loadInterstitialWithTimeout(adType, callback, time, keyword);
    }

    public static boolean isAdReady(Context context, String adType) {
        return AdManager.getInstance().getInterstitialCount(adType) > 0;
    }

    private void destroyAdHelper() {
        adHelper.destroy();
    }

    private void notifyFinishNavigation() {
        Intent intent = new Intent(EXTRA_CLOSE_AD);
        LocalBroadcastManager.getInstance(InterstitialActivity.this).sendBroadcast(intent);
        lastCloseTime = System.currentTimeMillis();
    }

    /**
     * Nulling the field lets startLoadingAnimation build a fresh animator if it is called again.
     */
    private void cancelLoadingAnimation() {
        if (loadingAnimator != null) {
            loadingAnimator.cancel();
            loadingAnimator = null;
        }
    }

    // Scales a size given for a 1080-wide design to the screen width.
    public int scaleWidth(float width) {
        // For example, on a 720-pixel-wide screen 54 becomes 720 * 0.05 = 36.
        return (int) (NetworkUtils2.getScreenWidth(getBaseContext()) * (width / 1080.0f));
    }

    // Scales a size given for a 1920-high design to two thirds of the screen height.
    public int scaleHeight(float height) {
        int screenHeight = NetworkUtils2.getScreenHeight(getBaseContext());
        int h = (int)(screenHeight * (height / 1920.0f));
        // Dividing before multiplying truncates: on a 1920-high screen 108 stays 108, and 108 / 3
        // * 2 = 72, while 100 gives 33 * 2 = 66.
        return h / 3 * 2;
    }

    /**
     * Needs the views found by inflateAdmobView, with the body inside a FrameLayout and the other
     * three inside LinearLayouts, or the casts fail.
     */
    public void applyLayoutMargins()  {

        FrameLayout.LayoutParams bodyParam = (FrameLayout.LayoutParams) bodyContainer.getLayoutParams();
        bodyParam.setMargins(scaleWidth(54), scaleHeight(108), scaleWidth(54), scaleHeight(108));
        bodyContainer.setLayoutParams(bodyParam);

        LinearLayout.LayoutParams titleParam = (LinearLayout.LayoutParams) titleView.getLayoutParams();
        titleParam.bottomMargin = scaleHeight(48);
        titleParam.topMargin = scaleHeight(60);
        titleView.setLayoutParams(titleParam);

        LinearLayout.LayoutParams ratingParam = (LinearLayout.LayoutParams) starRatingView.getLayoutParams();
        ratingParam.setMargins(0, 0, 0, scaleHeight(48));
        starRatingView.setLayoutParams(ratingParam);

        LinearLayout.LayoutParams actionParam = (LinearLayout.LayoutParams) ctaView.getLayoutParams();
        actionParam.leftMargin = actionParam.rightMargin = scaleWidth(30);
        actionParam.topMargin = scaleHeight(168);
        actionParam.bottomMargin = scaleHeight(108);
        ctaView.setLayoutParams(actionParam);
    }

    @Override
    public void finish() {
        // Releases the renderer before the base finish, so back, skip and stop, which all go
        // through finish, free the ad.
        destroyAdHelper();
        super.finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 去除标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Created on the main looper before inflateAdmobView posts the countdown to it.
        handler = new Handler(Looper.getMainLooper());
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (getActionBar() != null) {
            getActionBar().hide();
        }

        // These are the values written by createIntent; a missing trace tag arrives as null.
        String adId = getIntent().getStringExtra("ad_id");
        skipType = getIntent().getIntExtra("skip_type", 1);
        traceTag = getIntent().getStringExtra("trace_tag");

        adHelper = new NativeAdRenderer(this);

        // Without a cached ad for this id nothing is inflated and the activity finishes at once,
        // leaving rootView null so the listener setup below is skipped.
        if (adHelper.hasCachedAd(adId)) {
            rootView = (ViewGroup) View.inflate(getBaseContext(), getContainerLayoutId(), null);
            adContainer = (ViewGroup) rootView.findViewById(R.id.ad_container);
            adHelper.setParentContainer(adContainer);
            adHelper.setContainer(rootView);
            ViewGroup adView = (ViewGroup) View.inflate(InterstitialActivity.this, getAdLayoutId(), null);

            inflateAdmobView(adView);

            // Index 0 makes the ad view the container's first child, drawn behind its other
            // children.
            adContainer.addView(adHelper.createNativeAdView(adView, adId, traceTag), 0);
            setContentView(rootView);
            applyLayoutMargins();
        } else {
            finish();
        }
        
        if (rootView != null) {
            skipView = (ImageView)findViewById(R.id.nativeAdSkip);
            skipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            findViewById(R.id.rm_ads).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the upgrade screen in a new task, then logs the same event name to
                    // both trackers.
                    Intent intent = Vip2Activity.createSquareIntent(InterstitialActivity.this, 2, "Page_Interstitial");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                    EventTracker.EventExtras extras = EventTracker.newExtra();
                    AnalyticsManager.getInstance().logEventWithFlags("splash_rm_ads", extras.getBundle(), 2);
                    EventTracker.logEvent(InterstitialActivity.this, "splash_rm_ads", "interstitial_ads", "click", extras);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelLoadingAnimation();
        destroyAdHelper();
    }

    @Override
    protected void onPause() {
        // The broadcast goes out before super.onPause, on every pause and not only on close.
        notifyFinishNavigation();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        if (this.handler != null) {
            // Removing the pending tick and nulling the handler stop the countdown, and the finish
            // below closes the ad once the screen is no longer visible.
            handler.removeCallbacks(countdownRunnable);
            handler = null;
        }
        super.onStop();
        finish();
    }
}
