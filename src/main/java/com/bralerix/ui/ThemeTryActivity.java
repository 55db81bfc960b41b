/*
 * Runs a dialog-styled window in which the user types into an edit field to try the current
 * keyboard theme, then offers share targets and sometimes a native ad. onCreate sets the window
 * flags, inflates the layout, binds views in initViews, then reads the launch extras in
 * readIntentExtras; that order matters because readIntentExtras writes into adContainer. When
 * KeyboardVisibilityDetector reports the keyboard as shown, the share row slides in. A local
 * KEYBOARD_SHOWN broadcast may trigger loadNativeAd. onStart and onStop set and clear
 * IMEApplication.isInTryActivity and register and unregister the receiver. A tap on the root
 * layout, a touch outside the window, a KEYBOARD_HIDDEN broadcast or onStop all call dismiss.
 */
package com.bralerix.ui;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarino.flags.FeatureFlags;
import com.bumptech.glide.Glide;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.kikatech.config.RemoteConfig;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.ui.event.model.KeyboardEvent;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.keyboardtheme.BaseKeyboardTheme;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.keyboardtheme.theme.CustomThemeResources;
import com.bralerix.manager.AdManager;
import com.bralerix.manager.AnalyticsManager;
import com.bralerix.manager.ThemePackageManager;
import com.bralerix.model.app.ThemeShare;
import com.bralerix.nativead.DefaultAdListener;
import com.bralerix.application.IMEApplication;
import com.bralerix.util.AppStoreUtils;
import com.bralerix.util.DeviceUtils;
import com.bralerix.util.KeyboardVisibilityDetector;
import com.bralerix.util.PermissionUtils;
import com.bralerix.util2.DrawableUtils;
import com.bralerix.util2.PackageUtil;
import com.bralerix.util2.ViewAnimUtils;
import com.bralerix.ui.adapter.ThemeShareAdapter;
import com.bralerix.widget.AdViewLayout;

import im.amomo.loading.LoadingIndicatorView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements View.OnClickListener only so that a tap on the root layout can dismiss the window.
 */
public class ThemeTryActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set to true when a cached ad's headline is accepted by AdManager.isKeyboardApp, the case
     * where that ad is not shown and a fresh one is requested.
     */
    private boolean skipNativeAd = false;
    /**
     * Holds the last ad returned by AdManager.getNativeAd, whether or not it was then placed in
     * adContainer.
     */
    private NativeAd nativeAd;
    AppCompatEditText inputEditText;
    /**
     * Created anew on each shareViaFacebook call, so onActivityResult forwards results only after
     * a share dialog has been opened at least once.
     */
    private CallbackManager facebookCallbackManager;

    /**
     * Set from SystemClock.elapsedRealtime in onStart; onStop subtracts it to log how long the
     * window was visible, in milliseconds.
     */
    private long startTime = 0;
    /**
     * True only when the "type" extra equals "theme"; finish then reports RESULT_OK to the caller.
     */
    private boolean isThemeType = false;
    private AppCompatTextView checkText;

    /**
     * Built in onCreate, registered in onStart and unregistered in onStop, so it receives keyboard
     * broadcasts only while the activity is started.
     */
    private com.bralerix.ui.ThemeTryActivity.KeyboardEventReceiver keyboardReceiver;
    private KeyboardVisibilityDetector keyboardStateHelper;
    /**
     * Its onKeyboardShown runs on every show, so the share grid and its slide-in animation are
     * rebuilt each time the keyboard appears.
     */
    private KeyboardVisibilityDetector.KeyboardListener
            keyboardStateListener = new KeyboardVisibilityDetector.KeyboardListener() {
        @Override
        public void onKeyboardHidden() {
        }

        @Override
        public void onKeyboardShown(int keyboardHeight) {
            checkText.setVisibility(View.INVISIBLE);
            showShareOptions();
        }
    };
    /**
     * Cached from getPageName in onCreate; onStop logs the session time only when this is
     * non-empty.
     */
    private String pageName;
    private LinearLayout shareLayout;
    private NativeAdView nativeAdView;
    /**
     * From the "isShowShare" extra, defaulting to true, so the three- and four-argument
     * createIntent forms always enable sharing.
     */
    private boolean showShare;
    private RecyclerView shareRecyclerView;
    private Handler handler;
    /**
     * Bound only when FeatureFlags.showAdContainer is set; hideLoading is also called only under
     * that flag.
     */
    LoadingIndicatorView loadingView;
    private FrameLayout adFrame;
    LinearLayoutCompat bottomLayout;
    /**
     * Its hasFilled flag tracks whether an ad view currently sits inside it; loadNativeAd clears
     * the flag first and sets it again only after adding a view.
     */
    private AdViewLayout adContainer;
    /**
     * Defaults to "other" when absent; only "theme_local" and "category_local" let the
     * KEYBOARD_SHOWN broadcast load an ad.
     */
    private String source;

    /**
     * Each createIntent overload puts "type"; readIntentExtras supplies defaults for missing
     * extras: isShowShare true, source "other", index 0, and no try event when "name" is absent.
     */
    public static Intent createIntent(Context context, String type) {
        Intent intent = new Intent(context, com.bralerix.ui.ThemeTryActivity.class);
        intent.putExtra("type", type);
        return intent;
    }

    public static Intent createIntent(Context context, String type, String source) {
        Intent intent = new Intent(context, com.bralerix.ui.ThemeTryActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("source", source);
        return intent;
    }

    public static Intent createIntent(Context context, String type, String name, int index) {
        Intent intent = new Intent(context, com.bralerix.ui.ThemeTryActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("name", name);
        intent.putExtra("index", index);
        return intent;
    }

    /**
     * The only overload that can turn sharing off, by passing false for isShowShare.
     */
    public static Intent createIntent(Context context, String type,
                                      String name, int index, String source, boolean isShowShare) {
        Intent intent = new Intent(context, com.bralerix.ui.ThemeTryActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("name", name);
        intent.putExtra("index", index);
        intent.putExtra("source", source);
        intent.putExtra("isShowShare", isShowShare);
        return intent;
    }

    @Override
    public int getThemeRes() {
        if ("clavier".equals("emojiPro")) {
            return R.style.Day_Dialog;
        }
        return R.style.Night_Dialog;
    }

    @Override
    public void onThemeRefresh() {

    }

    /**
     * Dispatches a tapped share cell by package name. The extra "more" cell carries a null package
     * and goes to the system chooser. A non-empty package other than the three listed does
     * nothing.
     */
    private void shareToApp(ThemeShare themeShare) {
        if (themeShare == null) {
            return;
        }

        String pkgName = themeShare.getPkgName();
        if (TextUtils.isEmpty(pkgName)) {
            shareGeneric();
            return;
        }
        switch (pkgName) {
            case "com.facebook.katana":
                shareViaFacebook();
                break;
            case "com.whatsapp":
                shareToPackage("com.whatsapp");
                break;
            case "com.facebook.orca":
                shareToPackage("com.facebook.orca");
                break;
        }
    }

    private void shareToPackage(String pkgName) {
        // Both checks must pass before the image branch is taken; if either fails, the share falls
        // back to text only.
        boolean isPicturePermissionGranted =
                PermissionUtils.hasPermission(AppContext.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && PermissionUtils.isPermissionGranted(AppContext.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String content = buildShareContent();
        String appUrl = "https://play.google.com/store/apps/details?id=com.mittit.coolkeyboard.emoji";
        // The same tagged URL is built in shareViaFacebook, while shareGeneric appends the plain
        // store URL instead.
        String appUrl2 = AppStoreUtils.buildShareUrl(appUrl,
                "clavier".equals("emojiPro") ? "kikatheme_share" : "emoji_share");
        try {
            // share only text content to other facebook pkg, 'messenger'
            if (PackageUtil.isPackageAvailable(AppContext.getContext(), pkgName)) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String type = "text/plain";
                // share the theme picture to whatsapp
                if (isPicturePermissionGranted && "com.whatsapp".equals(pkgName)) {
                    ThemeManager tm = ThemeManager.getInstance();
                    Bitmap bitmap = DrawableUtils.drawableToBitmap(tm.getTheme().getPreviewDrawable());
                    // Stores the preview in the shared image collection, with the share text as
                    // its description, and returns a content URL string that is then parsed into
                    // the EXTRA_STREAM Uri.
                    String url = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "", content + appUrl2);
                    Uri uri = Uri.parse(url);
                    sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, content + appUrl2);
                    type = "image/*";
                } else {
                    sendIntent.putExtra(Intent.EXTRA_TEXT, content + appUrl2);
                }
                sendIntent.setType(type);
                sendIntent.setPackage(pkgName);
                startActivity(sendIntent);
                EventTracker.EventExtras shareEvent = EventTracker.newExtra();
                // Only com.whatsapp and com.facebook.orca reach this method, so the label is
                // "messenger" for the second and "whatsapp" for the first.
                shareEvent.put("share", "com.facebook.orca".equals(pkgName) ? "messenger" : "whatsapp");
                shareEvent.put("shareContet", content);
                TraceLogger.logEvent(this, "theme_share", "click", "page", shareEvent);
                AnalyticsManager.getInstance().logEventWithFlags("theme_share_click", shareEvent.getBundle(), 2);
            } else {
                Toast.makeText(AppContext.getContext(), R.string.share_failed, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts a native ad into adContainer or requests one. A cached ad is used only when its
     * headline is non-empty and isKeyboardApp rejects it; the view type then follows the ad's
     * class. When no ad is cached, a plain request is made only if getNativeCount is zero or less,
     * and needRequest stays true, so the listener request below is also sent. The listener
     * re-enters this method when an ad loads.
     */
    private void loadNativeAd(final String adUnitId) {
        adContainer.setHasFilled(false);
        // Returns here when shouldShowAds() is true, leaving adContainer marked unfilled and
        // making no request.
        if (AdManager.getInstance().shouldShowAds()) {
            return;
        }

        NativeAd ad = AdManager.getInstance().getNativeAd(
                adUnitId, 1, getPageName(), !AppContext.isPhoneMode() ? 1 : 0, false);
        // true while no ad could be shown, so a new one gets requested
        boolean needRequest = true;
        if (ad != null) {
            nativeAd = ad;
            String headline = null;
            // Only app-install and content ads provide a headline here; any other NativeAd
            // subclass leaves it null, which forces a new request.
            if (ad instanceof NativeAppInstallAd) {
                NativeAppInstallAd installAd = (NativeAppInstallAd) ad;
                headline = (String) installAd.getHeadline();
            } else if (ad instanceof NativeContentAd) {
                NativeContentAd contentAd = (NativeContentAd) ad;
                headline = (String) contentAd.getHeadline();
            }

            // Example: a headline of "" gives needRequest true and nothing is shown; a non-empty
            // headline that isKeyboardApp accepts sets skipNativeAd and also forces a request.
            needRequest = TextUtils.isEmpty(headline);
            if (!needRequest && AdManager.getInstance().isKeyboardApp(headline)) {
                skipNativeAd = true;
                needRequest = true;
            }

            if (!needRequest) {
                if (ad instanceof NativeAppInstallAd) {
                    NativeAppInstallAd installAd = (NativeAppInstallAd) ad;
                    nativeAdView = buildInstallAdView(installAd);
                } else {
                    NativeContentAd contentAd = (NativeContentAd) ad;
                    nativeAdView = buildContentAdView(contentAd);
                }
                // Clears any earlier ad view first, because the load listener can call this method
                // again while one is already shown.
                adContainer.removeAllViews();
                adContainer.addView(nativeAdView, 0);
                adContainer.setHasFilled(true);
                TraceLogger.logEvent(this, getPageName(), "ad_real_show", "item", null);
            }
        } else {
            AppContext.getContext();
            int adCount = AdManager.getInstance().getNativeCount(adUnitId);
            if (adCount <= 0) {
                AdManager.getInstance().requestNativeAd(1, adUnitId, "theme_local",
                        !AppContext.isPhoneMode() ? 1 : 0, false);
            }
        }

        if (needRequest) {
            AdManager.getInstance().requestNativeAdWithListener(1,
                    adUnitId, "theme_local",
                    !AppContext.isPhoneMode() ? 1 : 0,
                    false, new DefaultAdListener("theme_local", adUnitId) {
                        // Reloads only while the try window is active, either by the static flag
                        // that onStart and onStop maintain or by ThemePackageManager, so an ad
                        // arriving after the window has stopped is not placed.
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            if (IMEApplication.isInTryActivity || ThemePackageManager.getInstance().isTryThemeActive()) {
                                loadNativeAd(adUnitId);
                            }
                        }
                    });
        }
    }

    /**
     * Builds one share cell for each of the three installed packages, logging a show event for
     * each, plus a trailing "more" cell with a null package. The grid has one column per cell, for
     * example two installed apps give three cells in three columns, so all of them sit in a single
     * row with scrolling disabled. If none of the three apps is installed, nothing is shown, not
     * even the "more" cell. When showShare is false, the layout is only made unclickable and
     * unfocused.
     */
    private void showShareOptions() {
        if (showShare) {
            ArrayList<ThemeShare> thumbShareData = new ArrayList<>();
            EventTracker.EventExtras shareEvent;
            int shareSize = 0;
            if (PackageUtil.isPackageAvailable(AppContext.getContext(), "com.facebook.katana")) {
                shareSize++;
                thumbShareData.add(new ThemeShare(R.drawable.ic_share_facebook, "com.facebook.katana"));
                shareEvent = EventTracker.newExtra();
                shareEvent.put("share", "facebook");
                TraceLogger.logEvent(this, "theme_share", "show", "page", shareEvent);
                AnalyticsManager.getInstance().logEventWithFlags("theme_share_show", shareEvent.getBundle(), 2);
            }

            if (PackageUtil.isPackageAvailable(AppContext.getContext(), "com.whatsapp")) {
                shareSize++;
                thumbShareData.add(new ThemeShare(R.drawable.ic_share_whatsapp, "com.whatsapp"));
                shareEvent = EventTracker.newExtra();
                shareEvent.put("share", "whatsapp");
                TraceLogger.logEvent(this, "theme_share", "show", "page", shareEvent);
                AnalyticsManager.getInstance().logEventWithFlags("theme_share_show", shareEvent.getBundle(), 2);
            }

            if (PackageUtil.isPackageAvailable(AppContext.getContext(), "com.facebook.orca")) {
                shareSize++;
                thumbShareData.add(new ThemeShare(R.drawable.ic_share_messenger, "com.facebook.orca"));
                shareEvent = EventTracker.newExtra();
                shareEvent.put("share", "messenger");
                TraceLogger.logEvent(this, "theme_share", "show", "page", shareEvent);
                AnalyticsManager.getInstance().logEventWithFlags("theme_share_show", shareEvent.getBundle(), 2);

            }

            if (shareSize > 0) {
                // add share_more option
                thumbShareData.add(new ThemeShare(R.drawable.ic_share_more, null));
                // use GridLayoutManager to auto fit subtitle(value = sharesize + share_more)
                GridLayoutManager layoutManager = new GridLayoutManager(this, shareSize + 1) {
                    @Override
                    public boolean canScrollHorizontally() {
                        return false;
                    }

                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                };
                shareRecyclerView.setLayoutManager(layoutManager);
                ThemeShareAdapter themeShareAdapter = new ThemeShareAdapter(this, thumbShareData);
                shareRecyclerView.setAdapter(themeShareAdapter);
                themeShareAdapter.setOnThemeShareClickListener(new ThemeShareAdapter.OnThemeShareClickListener() {
                    @Override
                    public void onThemeShareClick(ThemeShare themeShare) {
                        shareToApp(themeShare);
                    }
                });
                shareLayout.setClickable(true);
                shareLayout.requestFocus();
                // Posted so the layout has been measured and getHeight returns its real height
                // before the animation starts.
                shareLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        // Moves the layout's Y from its own height to 0 over 500 ms, and sets
                        // alpha to 1 on each frame because initViews starts it at alpha 0.
                        ValueAnimator animator = ValueAnimator.ofInt(shareLayout.getHeight(), 0);
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                if (shareLayout != null) {
                                    shareLayout.setAlpha(1);
                                    int animatedValue = (int) animation.getAnimatedValue();
                                    shareLayout.setY(animatedValue);
                                }
                            }
                        });
                        animator.setDuration(500);
                        animator.start();
                    }
                });
            }
        } else {
            shareLayout.clearFocus();
            shareLayout.setClickable(false);
        }
    }

    /**
     * Reads the share text from RemoteConfig, using "custom_share_content" when the current theme
     * is a CustomThemeResources and "share_content" otherwise. The default is about_share_content
     * formatted with the IME name.
     */
    private String buildShareContent() {
        String content;
        BaseKeyboardTheme skin = ThemeManager.getInstance().getTheme();
        if (skin != null && skin instanceof CustomThemeResources) {
            content = RemoteConfig.getInstance().getString("custom_share_content", getString(R.string.about_share_content,
                    getString(R.string.english_ime_name)));
        } else {
            content = RemoteConfig.getInstance().getString("share_content", getString(R.string.about_share_content,
                    getString(R.string.english_ime_name)));
        }
        return content;
    }

    /**
     * Must run after initViews because it calls adContainer.setSource. When a name is given, it
     * logs a try event built from the type, for example type "theme", name "X" and index 3 give
     * category "theme_local", action "theme_try", i "3" and n "X".
     */
    private void readIntentExtras() {
        String type = getIntent().getStringExtra("type");
        showShare = getIntent().getBooleanExtra("isShowShare", true);
        if ("theme".equals(type)) {
            isThemeType = true;
        }
        source = getIntent().getStringExtra("source");
        if (TextUtils.isEmpty(source)) {
            source = "other";
        }
        adContainer.setSource(source);
        String name = getIntent().getStringExtra("name");
        if (!TextUtils.isEmpty(name)) {
            int index = getIntent().getIntExtra("index", 0);
            EventTracker.EventExtras extras = EventTracker.newExtra();
            extras.put("i", String.valueOf(index));
            extras.put("n", name);
            TraceLogger.logEvent(this, type + "_local", type + "_try", "item", extras);
        }
    }

    /**
     * Binds the views, hides the share layout through alpha 0, and routes root-layout taps to
     * onClick. The ad frame is bound only under FeatureFlags.showAdContainer and is hidden when
     * shouldShowAds() is true. The soft keyboard is requested 800 ms after focus, and the null
     * check on InputMethodManager skips the request if the service is unavailable.
     */
    private void initViews() {
        setTitle("");
        checkText = (AppCompatTextView) findViewById(R.id.tv_check);
        shareLayout = (LinearLayout) findViewById(R.id.ll_share);
        inputEditText = (AppCompatEditText) findViewById(R.id.input);
        shareRecyclerView = (RecyclerView) findViewById(R.id.rv_share);
        // This id comes from the appkit library's R class, not the app's own.
        bottomLayout = (LinearLayoutCompat) findViewById(com.drarino.appkit.R.id.bottom);
        if (FeatureFlags.showAdContainer) {
            adFrame = (FrameLayout) findViewById(com.drarino.appkit.R.id.container);
            adFrame.setVisibility(AdManager.getInstance().shouldShowAds() ? View.GONE : View.VISIBLE);
            loadingView = (LoadingIndicatorView) findViewById(R.id.loading);
        }
        View rootLayout = findViewById(R.id.root_layout);
        if (rootLayout != null) {
            rootLayout.setOnClickListener(this);
        }
        adContainer = (AdViewLayout) findViewById(R.id.ad_container);
        shareLayout.setAlpha(0);
        inputEditText.setFocusable(true);
        inputEditText.setFocusableInTouchMode(true);
        inputEditText.requestFocus();
        inputEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                Context context = ThemeTryActivity.this.inputEditText.getContext();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(ThemeTryActivity.this.inputEditText, 0);
                }
            }
        }, 800);
    }

    /**
     * Shares through the system chooser with the plain store URL appended directly and an empty
     * chooser title; exceptions are printed and swallowed.
     */
    private void shareGeneric() {
        try {
            String content = buildShareContent();
            String appUrl = "https://play.google.com/store/apps/details?id=com.mittit.coolkeyboard.emoji";
            content += appUrl;

            final Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, content);
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(sendIntent, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the Facebook ShareDialog in automatic mode with the tagged store URL as the link and
     * the share text as the quote. All three callbacks are empty, so the outcome of the share is
     * not acted on. The same extras are logged as both a click and a show event.
     */
    private void shareViaFacebook() {
        String content = buildShareContent();
        String appUrl = "https://play.google.com/store/apps/details?id=com.mittit.coolkeyboard.emoji";
        String appUrl2 = AppStoreUtils.buildShareUrl(appUrl,
                "clavier".equals("emojiPro") ? "kikatheme_share" : "emoji_share");

        ShareLinkContent shareContent = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(appUrl2))
                .setQuote(content)
                .build();
        try {
            // A fresh CallbackManager replaces any earlier one, so only the latest dialog receives
            // forwarded activity results.
            facebookCallbackManager = CallbackManager.Factory.create();
            FacebookCallback<Sharer.Result> shareCallback
                    = new FacebookCallback<Sharer.Result>() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onSuccess(Sharer.Result result) {

                }

                @Override
                public void onError(FacebookException error) {
                }
            };
            ShareDialog shareDialog = new ShareDialog(this);
            shareDialog.registerCallback(facebookCallbackManager, shareCallback);
            shareDialog.show(shareContent, ShareDialog.Mode.AUTOMATIC);

            EventTracker.EventExtras shareEvent = EventTracker.newExtra();
            shareEvent.put("share", "facebook");
            shareEvent.put("shareContet", content);
            TraceLogger.logEvent(this, "theme_share", "click", "page", shareEvent);
            AnalyticsManager.getInstance().logEventWithFlags("theme_share_click", shareEvent.getBundle(), 2);

            TraceLogger.logEvent(this, "theme_share", "show", "page", shareEvent);
            AnalyticsManager.getInstance().logEventWithFlags("theme_share_show", shareEvent.getBundle(), 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes results on to the Facebook callback manager so the share dialog can finish; nothing
     * else is handled here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (facebookCallbackManager != null) {
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Once attached, forces the decor view to fill the screen and be centered, replacing the
     * top-left gravity that onCreate set on the window attributes.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        View container = window.getDecorView();
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) container.getLayoutParams();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindowManager().updateViewLayout(container, layoutParams);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.root_layout:
                dismiss();
                break;
        }
    }

    /**
     * The window feature and flags are set before super.onCreate and setContentView.
     * FLAG_NOT_TOUCH_MODAL lets touches outside the window go to what lies behind it, and
     * FLAG_WATCH_OUTSIDE_TOUCH delivers those touches as ACTION_OUTSIDE to onTouchEvent.
     * Orientation is locked to portrait only on versions before O.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        WindowManager.LayoutParams params = getWindow().getAttributes();
        getWindow().getDecorView().setPadding(0, 0, 0, 0);

        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.verticalMargin = 0;
        getWindow().setAttributes(params);

        // Must exist before onStart registers it.
        keyboardReceiver = new com.bralerix.ui.ThemeTryActivity.KeyboardEventReceiver();
        setContentView(R.layout.activity_theme_try);
        initViews();
        readIntentExtras();
        pageName = getPageName();
        // Watches the root layout against the full screen height to detect the soft keyboard; its
        // listener drives showShareOptions.
        keyboardStateHelper = new KeyboardVisibilityDetector(findViewById(R.id.root_layout),
                getResources().getDisplayMetrics().heightPixels);
        keyboardStateHelper.addListener(keyboardStateListener);
        inputEditText.requestFocus();
    }

    /**
     * Removes the keyboard listener so the detector no longer calls into this activity, and drops
     * any pending handler callbacks when a handler has been set.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (keyboardStateHelper != null) {
            keyboardStateHelper.removeListener(keyboardStateListener);
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (FeatureFlags.showAdContainer) {
            hideLoading();
        }
    }

    /**
     * Hides the loading indicator only when shouldShowAds() is true; loadingView is bound only
     * under the feature flag, which is why callers check that flag first.
     */
    private void hideLoading() {
        if (AdManager.getInstance().shouldShowAds()) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Wraps the shared ad layout in a NativeAppInstallAdView and registers its asset views, then
     * fills in the text and icon and calls setNativeAd last, after every view is registered. The
     * hierarchy listener turns on adjustViewBounds for image children added to the MediaView, so
     * those images keep their aspect ratio.
     */
    public NativeAppInstallAdView buildInstallAdView(NativeAppInstallAd adData) {
        View adBodyView = LayoutInflater.from(getApplicationContext())
                .inflate(R.layout.try_theme_ad_view_ad_admob, null, false);
        NativeAppInstallAdView appInstallAdView = new NativeAppInstallAdView(this);
        appInstallAdView.addView(adBodyView);

        AppCompatTextView titleTextView = appInstallAdView.findViewById(R.id.ad_title);
        AppCompatTextView descTextView = appInstallAdView.findViewById(R.id.ad_desc);
        AppCompatButton installButton = appInstallAdView.findViewById(R.id.ad_button);
        AppCompatImageView iconImageView = appInstallAdView.findViewById(R.id.ad_icon);
        View imageView = appInstallAdView.findViewById(R.id.nativeAdImg);
        MediaView mediaView = (MediaView) imageView;
        mediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                if (child instanceof ImageView) {
                    ((ImageView) child).setAdjustViewBounds(true);
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        ViewAnimUtils.applyAnimation(installButton, true);
        appInstallAdView.setCallToActionView(installButton);
        appInstallAdView.setHeadlineView(titleTextView);
        appInstallAdView.setBodyView(descTextView);
        appInstallAdView.setIconView(iconImageView);
        appInstallAdView.setMediaView(mediaView);

        if (adData.getIcon() != null) {
            Glide.with(iconImageView.getContext()).load(adData.getIcon().getUri()).into(iconImageView);
        }
        titleTextView.setText(adData.getHeadline());
        installButton.setText(adData.getCallToAction());
        descTextView.setText(adData.getBody());
        appInstallAdView.setNativeAd(adData);
        return appInstallAdView;
    }

    /**
     * Same layout as the install view, but no icon view is registered, the logo is loaded into the
     * icon slot when present, and the button shows a fixed resource label instead of the ad's call
     * to action.
     */
    public NativeContentAdView buildContentAdView(NativeContentAd adData) {
        View adBodyView = LayoutInflater.from(getApplicationContext())
                .inflate(R.layout.try_theme_ad_view_ad_admob, null, false);
        NativeContentAdView appInstallAdView = new NativeContentAdView(this);
        appInstallAdView.addView(adBodyView);

        AppCompatTextView titleTextView = appInstallAdView.findViewById(R.id.ad_title);
        AppCompatTextView descTextView = appInstallAdView.findViewById(R.id.ad_desc);
        AppCompatButton installButton = appInstallAdView.findViewById(R.id.ad_button);
        AppCompatImageView iconImageView = appInstallAdView.findViewById(R.id.ad_icon);
        View imageView = appInstallAdView.findViewById(R.id.nativeAdImg);
        MediaView mediaView = (MediaView) imageView;
        mediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                if (child instanceof ImageView) {
                    ((ImageView) child).setAdjustViewBounds(true);
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        ViewAnimUtils.applyAnimation(installButton, true);
        appInstallAdView.setCallToActionView(installButton);
        appInstallAdView.setHeadlineView(titleTextView);
        appInstallAdView.setBodyView(descTextView);
        appInstallAdView.setMediaView(mediaView);

        if (adData.getLogo() != null) {
            Glide.with(iconImageView.getContext()).load(adData.getLogo().getUri()).into(iconImageView);
        }
        titleTextView.setText(adData.getHeadline());
        installButton.setText(R.string.label_go_key);
        descTextView.setText(adData.getBody());
        appInstallAdView.setNativeAd(adData);
        return appInstallAdView;
    }

    /**
     * Sets the static try flag that the ad listener checks, registers for the two keyboard
     * broadcasts, and starts the session timer.
     */
    @Override
    protected void onStart() {
        super.onStart();
        IMEApplication.isInTryActivity = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.mittit.coolkeyboard.emoji.KEYBOARD_HIDDEN");
        filter.addAction("com.mittit.coolkeyboard.emoji.KEYBOARD_SHOWN");
        LocalBroadcastManager.getInstance(this).registerReceiver(keyboardReceiver, filter);
        startTime = SystemClock.elapsedRealtime();
    }

    /**
     * Clears the try flag so a later ad load is not placed, posts the exit event, and unregisters
     * the receiver. It then logs the elapsed time, for example started at 10000 ms and stopped at
     * 13500 ms gives "3500", and dismisses, so the window never survives being stopped.
     */
    @Override
    protected void onStop() {
        super.onStop();
        IMEApplication.isInTryActivity = false;
        EventBus.getDefault().post(new KeyboardEvent(KeyboardEvent.EventType.KEYBOARD_EXIT_THEME_TRY));
        LocalBroadcastManager.getInstance(this).unregisterReceiver(keyboardReceiver);
        long step = SystemClock.elapsedRealtime() - startTime;
        if (!TextUtils.isEmpty(pageName)) {
            TraceLogger.logSessionEvent(this, pageName, "time", "item",
                    EventTracker.newExtra().put("session_time", String.valueOf(step)));
        }
        dismiss();
    }

    /**
     * Sets RESULT_OK only for the "theme" type; for any other type the result is left as it was.
     */
    @Override
    public void finish() {
        if (isThemeType) {
            setResult(Activity.RESULT_OK);
        }
        super.finish();
    }

    @Override
    public String getPageName() {
        return "ThemeTry";
    }

    /**
     * ACTION_OUTSIDE arrives because of FLAG_WATCH_OUTSIDE_TOUCH; it is consumed and closes the
     * window, while other events go to the default handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_OUTSIDE:
                dismiss();
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * KEYBOARD_HIDDEN dismisses the window. KEYBOARD_SHOWN loads an ad only when the RemoteConfig
     * value "tryThemeNativeAd" is "1" and the source is "theme_local" or "category_local". The
     * default "0" means no ad is loaded when that key is absent.
     */
    private class KeyboardEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, "com.mittit.coolkeyboard.emoji.KEYBOARD_HIDDEN")) {
                dismiss();
            } else if (TextUtils.equals(action, "com.mittit.coolkeyboard.emoji.KEYBOARD_SHOWN")) {
                if ("1".equals(RemoteConfig.getInstance().getString("tryThemeNativeAd", "0"))) {
                    if ("theme_local".equals(source) || "category_local".equals(source)) {
                        loadNativeAd("ca-app-pub-3940256099942544/1033173712");
                    }
                }
            }
        }
    }
}
