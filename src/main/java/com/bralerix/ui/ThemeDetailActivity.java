/*
 * Shows one keyboard theme and lets the user get it in one of two ways: a store link opened from
 * the main download button, or, in direct-download mode, an in-app zip download with progress,
 * cancel and apply steps. onCreate decides that mode from remote config, installed packages, a
 * purchase check and the VIP intent flag before super.onCreate runs, and getLayoutRes reads the
 * same flag. It then binds an Item or a Theme and fetches the full theme by key.
 * refreshButtonState maps the current situation to a state number that updateViewState turns into
 * visible buttons and click listeners. Download broadcasts, billing callbacks and the VIP screen's
 * result all feed back into that same path.
 */
package com.bralerix.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.drarino.flags.FeatureFlags;
import com.fanmodify.FanFull;
import com.kikatech.config.RemoteConfig;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.adconfig.AdPlacementConfig;
import com.bralerix.adconfig.AdTrackingTags;
import com.bralerix.application.AppContext;
import com.bralerix.billing.BillingManager;
import com.bralerix.billing.OwnSkuDetail;
import com.bralerix.download.core.DownloadManager;
import com.bralerix.analytics.EventTracker;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.keyboardtheme.ThemeEventReporter;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.keyboardtheme.resource.ThemeResources;
import com.bralerix.manager.AdManager;
import com.bralerix.manager.AnalyticsManager;
import com.bralerix.manager.InputMethodSetupManager;
import com.bralerix.manager.ThemePackageManager;
import com.bralerix.manager.VipThemeDb;
import com.bralerix.model.app.Designer;
import com.bralerix.model.app.Item;
import com.bralerix.model.app.ResultData;
import com.bralerix.model.app.Theme;
import com.bralerix.request.RequestManager;
import com.bralerix.service.PackThemeDownloadService;
import com.bralerix.ui.theme.ThemeVipManager;
import com.bralerix.ui.themedetailpop.ThemePopManager;
import com.bralerix.ui.themedetailpop.ThemePopStats;
import com.bralerix.util.AppStoreUtils;
import com.bralerix.util2.NetworkUtils2;
import com.bralerix.util2.PackageUtil;
import com.bralerix.util2.PrefUtils;
import com.bralerix.vip.Vip2Activity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class ThemeDetailActivity extends BaseDetailActivity<Theme> implements View.OnClickListener {
    /**
     * Static, so every instance shares it; onClick picks a home store tag only for values 1 and 2,
     * and any other value leaves the store unopened.
     */
    public static int adLayoutType;
    private ProgressBar progressBar;
    private TextView percentText;
    private AppCompatImageView cancelButton;
    private RelativeLayout downloadLayout;
    /**
     * Package-private so GoGooglePlayListener can read it; it is set from the Item in bindItem or
     * from the fetched Theme in bindDesigner.
     */
    String pkgName = null;
    private String imageUrl = null;
    /**
     * Source URL for the direct download, and also the key used for DownloadManager.findTask, the
     * service start and cancel calls, and the broadcast filter in DownloadStatusReceiver.
     */
    private String zipUrl = null;
    private String itemString;
    private String previewHint;
    private View gpDownloadView;
    private FrameLayout vipButton;
    private AppCompatButton directDownloadButton;
    private View downloadAndUnlockView;
    private AppCompatButton buyButton;
    private LinearLayout unlockAllLayout;
    private TextView unlockAllPrice;
    /**
     * Preference key whose stored string overrides the download button label when the
     * detail_download_text switch is on.
     */
    private final String adActionKey = "theme_ad_action";
    /**
     * Created on the first onStart and reused after that, so onStop unregisters the same object
     * that was registered.
     */
    private DownloadStatusReceiver statusReceiver;
    private Theme theme;
    private Designer designer;
    /**
     * Holds the key_source extra as read in onCreate; onClick compares it with "home" and
     * UnlockAllClickListener compares it with "theme_vip".
     */
    private String source2;
    private String categoryName;
    private int position;
    /**
     * Read from the "fromLayout" extra with a default of -1; only the values 17 and 18 trigger the
     * category logging and the category store tag.
     */
    private int fromLayout;
    /**
     * Filled on first use by ApplyThemeClickListener from ThemeManager and kept for later taps.
     */
    private ThemeResources keyboardTheme;

    /**
     * Set only at the end of onCreate, and only when isDetailDownloadTextEnabled is true; it is
     * used as the label and as the logged "text" value.
     */
    private String buttonText;
    /**
     * Decided in onCreate before super.onCreate; every direct-download view lookup, the receiver
     * registration and the choice of layout depend on it.
     */
    private boolean directDownloadEnabled = false;
    //从vip主题点进来的主题
    private boolean forVip = false;

    // Retries the billing setup a limited number of times; the setup callback loads the subscription price.
    private void startEnterAnimation() {
        // Each call spends one of the attempts in billingRetries, which starts at 3, so the loop
        // between this method and loadSubsPrice is limited to three rounds.
        if (billingRetries <= 0) return;
        billingRetries--;
        // Setup is requested only when there is no manager or it is not ready; otherwise this call
        // just uses up an attempt.
        if (AppContext.getBillingManager() == null || !AppContext.isBillingReady()) {
            AppContext.setupBilling(new BillingManager.SetupListener() {
                @Override
                public void onBillingClientSetupFinished() {
                    loadSubsPrice();
                }
            });
        }
    }

    private void loadSubsPrice() {
        BillingManager mBillingManager = AppContext.getBillingManager();
        // A missing manager or a response code of 3 sends control back to the retry path; a ready
        // manager goes on to query the price.
        if (mBillingManager == null || (mBillingManager != null && mBillingManager.getBillingClientResponseCode() == 3)) {
            startEnterAnimation();
        } else {
            if (AppContext.isBillingReady()) {
                final List skuIds = new ArrayList();
                // Only the last entry of stringListC is queried, as a one-element list, so the
                // check below needs at least one result.
                skuIds.add(AdPlacementConfig.stringListC.get(AdPlacementConfig.stringListC.size() - 1));
                AppContext.getBillingManager().querySkuDetailsAsync("subs", skuIds, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                        if (skuDetailsList != null && skuDetailsList.size() >= skuIds.size()) {
                            try {
                                if (skuDetailsList.size() == 0) return;
                                // The displayed price is built from the first result and formatted
                                // by getOriginalPrice with 12.0F as its argument.
                                OwnSkuDetail skuDetail = new OwnSkuDetail(skuDetailsList.get(0).getSku(), skuDetailsList.get(0).c(), skuDetailsList.get(0).d(), skuDetailsList.get(0).e());
                                // unlockAllPrice exists only when onCreate looked it up in
                                // direct-download mode, so on other pages the result is dropped
                                // here.
                                if (unlockAllPrice != null) {
                                    unlockAllPrice.setText(getString(R.string.vip_theme_unlock_all_price, skuDetail.getOriginalPrice(12.0F)));
                                    unlockAllPrice.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } else {
                startEnterAnimation();
            }
        }
    }

    private int billingRetries = 3;

    /**
     * Keyed by sku id and filled asynchronously by loadInAppSkuDetails; updateViewState reads it
     * for the buy button's price, and a later result for the same sku replaces the earlier entry.
     */
    private Map<String, OwnSkuDetail> skuDetails = new HashMap<>();
    //包含原始价位
    private Map<String, SkuDetails> skuDetailsRaw = new HashMap<>();
    /**
     * Set in onCreate from the theme_detail_unlock_all_gp remote string; only "1" makes unlock-all
     * start a subscription instead of opening the VIP screen.
     */
    private boolean unlockAllGp = false;

    private void refreshButtonState() {
        // The checks run in priority order and the first match wins: selected, then installed,
        // then a live download task for zipUrl, else not downloaded. For example, an installed
        // theme that also has a task still gets state 1.
        int state;
        if (ThemeManager.getInstance().isSelectedFont(pkgName)) {
            state = 0;
        } else if (ThemeManager.getInstance().isOnlineThemeInstalled(pkgName)) {
            state = 1;
        } else if (DownloadManager.getInstance().findTask(zipUrl) != null) {
            state = 2;
        } else {
            state = 3;
        }
        updateViewState(state);
    }

    private static final String KEY_DETAIL_DOWNLOAD_TEXT = "detail_download_text";

    private boolean isDetailDownloadTextEnabled() {
        // Only the remote int decides the result, since the second test compares two equal
        // literals; a value of 1 enables the custom label, and 0 or anything else disables it.
        return 1 == RemoteConfig.getInstance().getInt(KEY_DETAIL_DOWNLOAD_TEXT, 0) && "emojiPro".equals("emojiPro");
    }

    /**
     * Runs after a subscription purchase. It scans owned purchases for the last stringListC sku,
     * and on the first match marks the theme as VIP, refreshes the buttons and hides ads; the
     * download also starts when both zipUrl and pkgName are known.
     */
    private void checkPurchaseInventory() {
        if (!(AppContext.getBillingManager() == null)) {
            AppContext.getBillingManager().queryInventory(new BillingManager.OnQueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinishedListener(List<Purchase> purchases) {
                    for (Purchase purchase : purchases) {
                        String sku = AdPlacementConfig.stringListC.get(AdPlacementConfig.stringListC.size() - 1);
                        if (purchase.getSku().equals(sku)) {//已购买
                            //下载
                            if (!TextUtils.isEmpty(zipUrl) && !TextUtils.isEmpty(pkgName)) {
                                ThemeVipManager.getInstance().addVipTheme(pkgName);
                                refreshButtonState();
                                // performClick fires the listener that updateViewState has just
                                // attached, so the action follows the refreshed state and not the
                                // one set before the purchase.
                                directDownloadButton.performClick();
                                hideAdContainer();
                            } else {
                                refreshButtonState();
                                hideAdContainer();
                            }
                            // Stops at the first matching purchase, so the refresh and the
                            // download run at most once per query.
                            break;
                        }
                    }
                }
            });
        }
    }

    /**
     * Records the unlock-all purchase tap in both tracking systems; SubscribeClickListener calls
     * it on every tap that gets past the network check.
     */
    private void trackUnlockAllPurchase() {
        TraceLogger.logEvent(AppContext.getContext(), "theme_detail_unlock_all", "purchase", "click");
        AnalyticsManager.getInstance().logEventWithFlags("theme_detail_unlock_all_purchase", 2);
    }

    private void trackUnlockAllSuccess() {
        TraceLogger.logEvent(AppContext.getContext(), "theme_detail_unlock_all", "success", "event");
        AnalyticsManager.getInstance().logEventWithFlags("theme_detail_unlock_all_success", 2);
    }

    /**
     * Finds the owned purchase for the first stringListE sku and passes it to consumeAsync. A
     * result of 1 ends silently, 0 unlocks pkgName and starts the download through the refreshed
     * button, and any other result shows a failure toast.
     */
    private void consumeInAppPurchase() {
        if (!(AppContext.getBillingManager() == null)) {
            AppContext.getBillingManager().queryInventory(new BillingManager.OnQueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinishedListener(List<Purchase> purchases) {
                    for (Purchase purchase : purchases) {
                        String sku = AdPlacementConfig.stringListE.get(0);
                        if (purchase.getSku().equals(sku)) {//已购买
                            AppContext.getBillingManager().consumeAsync(purchase.b(), new BillingManager.ConsumeListener() {
                                @Override
                                public void onConsumeFinished(String purchaseToken, int result) {
                                    if (result == 1) {
                                        return;
                                    }
                                    if (result == 0) {
                                        ThemeVipManager.getInstance().addVipTheme(pkgName);
                                        refreshButtonState();
                                        directDownloadButton.performClick();
                                    } else {
                                        showToast("Request failed");
                                    }
                                }
                            });
                            break;
                        }
                    }
                }
            });
        }
    }

    /**
     * Shown by DirectDownloadClickListener when there is no zip URL; the dialog can be cancelled,
     * and its close button only dismisses it.
     */
    private void showNoUrlDialog() {
        final MaterialDialog dialog =
                new MaterialDialog.Builder(this)
                        .customView(R.layout.dialog_download_directly_no_url, false)
                        .cancelable(true)
                        .build();
        dialog.getCustomView().findViewById(R.id.dialog_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        showDialog(dialog);
    }

    /**
     * The condition reduces to a manager that exists and whose response code is not 3. Prices
     * arrive later, so a state-3 screen drawn before they arrive shows the default price string
     * until it is redrawn.
     */
    private void loadInAppSkuDetails() {
        if (AppContext.getBillingManager() != null && (AppContext.getBillingManager() == null
                || AppContext.getBillingManager().getBillingClientResponseCode() != 3)) {
            AppContext.getBillingManager().querySkuDetailsAsync("inapp", AdPlacementConfig.stringListE, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                    if (skuDetailsList != null && skuDetailsList.size() >= 1) {
                        for (SkuDetails skuDetail : skuDetailsList) {
                            skuDetails.put(skuDetail.getSku(), new OwnSkuDetail(skuDetail.getSku(), skuDetail.c(), skuDetail.d(), skuDetail.e()));
                            skuDetailsRaw.put(skuDetail.getSku(), skuDetail);
                        }
                    }
                }
            });
        }
    }

    /**
     * Item-based entry point; with no key_theme extra, onCreate binds this item and later fetches
     * the full theme by item.key.
     */
    public static Intent createIntent(Context context, Item item, String source, int from) {
        final Intent intent = new Intent(context, ThemeDetailActivity.class);
        intent.putExtra("key_item", item);
        intent.putExtra("key_source", source);
        intent.putExtra("key_push", from);
        return intent;
    }

    /**
     * Adds listing context for analytics; an itemString of "slider" makes bindItem skip the
     * preview image when preview images are enabled.
     */
    public static Intent createIntent(Context context, Item item, String source, String categoryName, int position,
                                      String itemString, String previewHint) {
        final Intent intent = new Intent(context, ThemeDetailActivity.class);
        intent.putExtra("key_item", item);
        intent.putExtra("key_source", source);
        intent.putExtra("key_category_name", categoryName);
        intent.putExtra("key_postion", position);
        intent.putExtra("item_string", itemString);
        intent.putExtra("key_preview_hint", previewHint);
        return intent;
    }

    /**
     * The designer extra lets onClick return to that designer's page instead of opening a new
     * DesignerActivity when the tapped author is the same.
     */
    public static Intent createIntent(Context context, Theme theme, Designer designer, String source) {
        final Intent intent = new Intent(context, ThemeDetailActivity.class);
        intent.putExtra("key_theme", theme);
        intent.putExtra("key_designer", designer);
        intent.putExtra("key_source", source);
        return intent;
    }

    public static Intent createIntent(Context context, Theme theme, String source) {
        final Intent intent = new Intent(context, ThemeDetailActivity.class);
        intent.putExtra("key_theme", theme);
        intent.putExtra("key_source", source);
        return intent;
    }

    /**
     * Passing showAd as false swaps the home store tag for noAdTag and is logged as ad_on=false.
     */
    public static Intent createIntent(Context context, Theme theme, String source, String categoryName, int position,
                                      boolean showAd) {
        final Intent intent = new Intent(context, ThemeDetailActivity.class);
        intent.putExtra("key_theme", theme);
        intent.putExtra("key_source", source);
        intent.putExtra("key_category_name", categoryName);
        intent.putExtra("key_postion", position);
        intent.putExtra("key_show_ad", showAd);
        return intent;
    }

    /**
     * Setting forVip to true forces direct-download mode in onCreate and enables the buy and
     * unlock-all choices in state 3.
     */
    public static Intent createIntent(Context context, Theme theme, String source, String categoryName, int position,
                                      boolean showAd, boolean forVip) {
        final Intent intent = new Intent(context, ThemeDetailActivity.class);
        intent.putExtra("key_theme", theme);
        intent.putExtra("key_source", source);
        intent.putExtra("key_category_name", categoryName);
        intent.putExtra("key_postion", position);
        intent.putExtra("key_show_ad", showAd);
        intent.putExtra("key_for_vip", forVip);
        return intent;
    }


    // State: 0 applied, 1 installed, 2 and 4 downloading, 3 not downloaded or download failed
    private void updateViewState(int state) {
        // downloadButton is not declared in this class; if it or downloadLayout is missing,
        // nothing changes. Callers reach this method only in direct-download mode, where onCreate
        // looked up the other direct-download views.
        if (downloadLayout == null || downloadButton == null) {
            return;
        }
        // Once the purchase check passes, the page behaves much like a VIP entry: the
        // direct-download button replaces the store button in every state.
        boolean showDownloadAndUnlockView = AdManager.getInstance().isPurchaseCheckPassed();
        switch (state) {
            case 0:
                // In store mode the shared download button just reads "applied" and has no
                // listener; in direct mode the direct button shows the same label on the
                // downloaded background.
                if (!showDownloadAndUnlockView && !forVip) {
                    gpDownloadView.setVisibility(View.VISIBLE);
                    directDownloadButton.setVisibility(View.GONE);
                    downloadLayout.setVisibility(View.GONE);
                    downloadButton.setText(getString(R.string.applied));
                    downloadButton.setOnClickListener(null);
                    setDownloaded(true);
                    break;
                }

                gpDownloadView.setVisibility(View.GONE);
                downloadAndUnlockView.setVisibility(View.GONE);
                directDownloadButton.setVisibility(View.VISIBLE);
                downloadLayout.setVisibility(View.GONE);
                directDownloadButton.setText(getString(R.string.applied));
                directDownloadButton.setBackgroundResource(R.drawable.sticker_downloaded_button_bg);
                directDownloadButton.setOnClickListener(null);
                break;
            // In store mode the button shows the installed label, or buttonText with a "show"
            // event when the remote text switch is on; in direct mode the direct button offers
            // Apply.
            case 1:
                if (!showDownloadAndUnlockView && !forVip) {
                    gpDownloadView.setVisibility(View.VISIBLE);
                    downloadAndUnlockView.setVisibility(View.GONE);
                    directDownloadButton.setVisibility(View.GONE);
                    downloadLayout.setVisibility(View.GONE);
                    setDownloaded(true);
                    downloadButton.setOnClickListener(null);
                    downloadButton.setText(getString(R.string.group_name_down));
                    if (isDetailDownloadTextEnabled()) {
                        EventTracker.EventExtras ext = new EventTracker.EventExtras();
                        ext.put("text", buttonText);
                        downloadButton.setText(buttonText);
                        TraceLogger.logEvent(getApplicationContext(), "theme_detail_button", "show", "show", ext);
                    }
                    break;
                }
                gpDownloadView.setVisibility(View.GONE);
                downloadAndUnlockView.setVisibility(View.GONE);
                directDownloadButton.setVisibility(View.VISIBLE);
                downloadLayout.setVisibility(View.GONE);
                directDownloadButton.setText(getString(R.string.apply));
                directDownloadButton.setOnClickListener(new ApplyThemeClickListener());
                break;
            // Not downloaded or failed. Without the purchase check, a VIP entry not yet bought
            // gets the buy and unlock-all choices, a bought VIP theme gets direct download, and a
            // normal entry gets the store button wired to onClick. With the check passed, direct
            // download is offered at once.
            case 3:
                if (!showDownloadAndUnlockView) {
                    if (forVip) {
                        if (!ThemeVipManager.getInstance().isThemeBought(pkgName)) {
                            gpDownloadView.setVisibility(View.GONE);
                            downloadAndUnlockView.setVisibility(View.VISIBLE);
                            directDownloadButton.setVisibility(View.GONE);
                            downloadLayout.setVisibility(View.GONE);
                            // The buy price comes from the first stringListE sku; if
                            // loadInAppSkuDetails has not filled the map yet, the default price
                            // string is used instead.
                            OwnSkuDetail ownSkuDetail = skuDetails.get(AdPlacementConfig.stringListE.get(0));
                            buyButton.setText(getResources().
                                    getString(R.string.vip_download_directly_buy,
                                            ownSkuDetail == null ?
                                                    getResources().getString(R.string.vip_download_directly_buy_default_price) :
                                                    ownSkuDetail.getOriginalPrice(1.0F)));
                            buyButton.setOnClickListener(new BuyThemeClickListener());

                            // The subscription path loads its price now; the other path opens the
                            // VIP screen, whose RESULT_OK comes back through onActivityResult with
                            // request code 545.
                            if (unlockAllGp) {
                                loadSubsPrice();
                                unlockAllLayout.setOnClickListener(new SubscribeClickListener());
                            } else {
                                unlockAllLayout.setOnClickListener(new UnlockAllClickListener());
                            }
                        } else {
                            gpDownloadView.setVisibility(View.GONE);
                            downloadAndUnlockView.setVisibility(View.GONE);
                            directDownloadButton.setVisibility(View.VISIBLE);
                            downloadLayout.setVisibility(View.GONE);
                            directDownloadButton.setText(R.string.vip_download_directly);
                            directDownloadButton.setOnClickListener(new DirectDownloadClickListener());
                        }
                    } else {
                        gpDownloadView.setVisibility(View.VISIBLE);
                        downloadAndUnlockView.setVisibility(View.GONE);
                        directDownloadButton.setVisibility(View.GONE);
                        downloadLayout.setVisibility(View.GONE);
                        downloadButton.setText(getString(R.string.download));
                        downloadButton.setOnClickListener(this);
                        break;
                    }
                } else {
                    gpDownloadView.setVisibility(View.GONE);
                    downloadAndUnlockView.setVisibility(View.GONE);
                    directDownloadButton.setVisibility(View.VISIBLE);
                    downloadLayout.setVisibility(View.GONE);
                    directDownloadButton.setText(R.string.vip_download_directly);
                    directDownloadButton.setOnClickListener(new DirectDownloadClickListener());
                }
                break;
            // For example, a broadcast with status 4 lands here. Store-mode pages that are not VIP
            // entries return without changes; otherwise the progress layout replaces all the
            // buttons.
            case 2:
            case 4:
                if (!showDownloadAndUnlockView && !forVip) return;
                gpDownloadView.setVisibility(View.GONE);
                downloadAndUnlockView.setVisibility(View.GONE);
                directDownloadButton.setVisibility(View.GONE);

                downloadLayout.setVisibility(View.VISIBLE);
                // The cancel listener is created once and shared with DirectDownloadClickListener,
                // so both paths attach the same object.
                if (null == cancelListener) {
                    cancelListener = new CancelDownloadListener();
                }
                cancelButton.setOnClickListener(cancelListener);
                downloadButton.setOnClickListener(null);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the value as received; for example, 42 sets the bar to 42 and the text to "42%". It
     * does nothing until onCreate has found both views.
     */
    private void updateProgress(int progress) {
        if (progressBar == null || percentText == null) {
            return;
        }
        progressBar.setProgress(progress);
        percentText.setText(progress + "%");
    }

    /**
     * Created lazily by whichever of updateViewState or DirectDownloadClickListener needs it
     * first.
     */
    private CancelDownloadListener cancelListener;

    /**
     * 取消下载监听器
     * <p/>
     */
    private class CancelDownloadListener implements View.OnClickListener {

        /**
         * Does nothing without a zipUrl. Otherwise it logs, cancels the service download by URL
         * and removes the package from VipThemeDb. It changes no views itself; they change only
         * through later updateViewState calls such as those made by status broadcasts.
         */
        private void cancelDownload() {
            if (!TextUtils.isEmpty(zipUrl)) {
                EventTracker.EventExtras ext = EventTracker.newExtra();
                ext.put("pkg", pkgName);
                TraceLogger.trackEvent(AppContext.getContext(), "download_directly_cancel", "vip", "event", ext);
                AnalyticsManager.getInstance().logEventWithFlags("download_directly_cancel", ext.getBundle(), 2);

                PackThemeDownloadService.cancelDownload(ThemeDetailActivity.this, zipUrl);
                VipThemeDb.getInstance().removeThemePackage(pkgName);
            }
        }

        @Override
        public void onClick(View v) {
            cancelDownload();
        }
    }

    /**
     * Opens the VIP screen with request code 545; a RESULT_OK for that code refreshes the state
     * and starts the download. The click is logged only for pages opened from the theme_vip
     * source.
     */
    class UnlockAllClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            startActivityForResult(Vip2Activity.createSquareIntent(ThemeDetailActivity.this, 2, "Page_Theme_Detail"), 545);
            if ("theme_vip".equals(source2)) {
                TraceLogger.trackEvent(AppContext.getContext(), "vip_theme_detail_unlock_all", "click", "event", null);
                AnalyticsManager.getInstance().logEventWithFlags("vip_theme_detail_unlock_all_click", (Bundle) null, 2);
            }
        }
    }


    /**
     * 应用主题监听器.
     */
    private class ApplyThemeClickListener implements View.OnClickListener {

        public ApplyThemeClickListener() {
        }

        @Override
        public void onClick(View v) {
            // The input method has to be set up first; until then the setup dialog appears and no
            // theme is applied.
            if (InputMethodSetupManager.getInstance().isInputMethodSetupNeeded(ThemeDetailActivity.this)) {
                InputMethodSetupManager.getInstance().showThirdStepDialog(ThemeDetailActivity.this);
                return;
            }
            if (null == keyboardTheme) {
                keyboardTheme = ThemeManager.getInstance().getOnlineTheme(pkgName);
            }
            // If no installed online theme is found for pkgName, the view falls back to state 3 so
            // the user can download again.
            if (null != keyboardTheme) {
                ThemeManager.getInstance().applyTheme(keyboardTheme, false);
                finish();
                startActivity(ThemeTryActivity.createIntent(ThemeDetailActivity.this, "theme", keyboardTheme.getThemeKey(), -1));
            } else {
                updateViewState(3);
            }
        }
    }


    private class DirectDownloadClickListener implements View.OnClickListener {

        public DirectDownloadClickListener() {
        }

        @Override
        public void onClick(View v) {
            // The network is checked before anything else, so no event is logged and no dialog is
            // shown while offline.
            if (!NetworkUtils2.isNetworkAvailable(ThemeDetailActivity.this)) {
                Toast.makeText(ThemeDetailActivity.this, getString(R.string.no_network_connected_toast), Toast.LENGTH_SHORT).show();
                return;
            }
            if (InputMethodSetupManager.getInstance().checkSecondStepPending(ThemeDetailActivity.this) &&
                    InputMethodSetupManager.isDownloadButtonActive()) {
                InputMethodSetupManager.getInstance().showSecondStepDialog(ThemeDetailActivity.this);
                return;
            }

            // A missing zipUrl logs and shows the dialog, and the check that follows skips the
            // download because zipUrl is still empty.
            if (TextUtils.isEmpty(zipUrl)) {
                EventTracker.EventExtras ext = EventTracker.newExtra();
                ext.put("pkg", pkgName);
                TraceLogger.trackEvent(AppContext.getContext(), "download_directly_no_url", "vip", "event", ext);
                AnalyticsManager.getInstance().logEventWithFlags("download_directly_no_url", ext.getBundle(), 2);
                showNoUrlDialog();
            }
            if (!TextUtils.isEmpty(zipUrl) && !TextUtils.isEmpty(pkgName)) {
                // A loaded Theme is required because its author, key and name are reported below.
                // A page opened from an Item has no theme until bindDesigner succeeds, so taps
                // before then do nothing.
                if (null == theme) {
                    return;
                }
                // The package is recorded before the download starts; cancelDownload removes it
                // again.
                VipThemeDb.getInstance().insertThemePackage(pkgName);
                // The progress view is shown at 0% straight away instead of waiting for the first
                // progress broadcast.
                downloadButton.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.VISIBLE);
                if (null == cancelListener) {
                    cancelListener = new CancelDownloadListener();
                }
                cancelButton.setOnClickListener(cancelListener);
                updateProgress(0);
                PackThemeDownloadService.startDownload(ThemeDetailActivity.this, zipUrl, pkgName);


                EventTracker.EventExtras extras = EventTracker.newExtra();
                extras.put("n", itemName);
                extras.put("from", source);

                if (null != theme.author && null != theme.author.name) {
                    extras.put("author", theme.author.name);
                }
                if (null != categoryName) {
                    extras.put("s", categoryName);
                    extras.put("i", String.valueOf(position));
                }
                if (("home".equals(source) || "theme_online".equals(source)) && !TextUtils.isEmpty(previewHint)) {
                    extras.put("preview_hint", previewHint);
                }
                TraceLogger.trackEvent(ThemeDetailActivity.this, getAnalyticsName(), "download", "item", extras);
                ThemeDetailActivity.this.onPrepare();
                ThemeEventReporter.reportEvent(ThemeDetailActivity.this, "detail", theme.key, theme.name);


                EventTracker.EventExtras ext4 = EventTracker.newExtra();
                ext4.put("pkg", pkgName);
                TraceLogger.trackEvent(AppContext.getContext(), "download_directly_download_theme", "vip", "event", ext4);
                AnalyticsManager.getInstance().logEventWithFlags("download_directly_download_theme", ext4.getBundle(), 2);
            }
        }
    }

    /**
     * Buys the subscription for the last stringListC sku. Code 1 ends silently; code 0 with
     * purchases unlocks and downloads through checkPurchaseInventory; anything else shows a
     * failure toast. The purchase tap is logged even when there is no billing manager.
     */
    private class SubscribeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            BillingManager mBillingManager = AppContext.getBillingManager();
            if (!NetworkUtils2.isNetworkAvailable(ThemeDetailActivity.this)) {
                showToast(R.string.no_network_connected_toast);
                return;
            }
            String skuId = AdPlacementConfig.stringListC.get(AdPlacementConfig.stringListC.size() - 1);
            if (mBillingManager != null) {
                mBillingManager.initiatePurchaseFlow(ThemeDetailActivity.this, skuId, "subs", new BillingManager.PurchasesListener() {
                    @Override
                    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
                        if (responseCode == 1) {
                            return;
                        }
                        // 对于支付成功,
                        if (responseCode == 0) {
                            if (purchases == null) {
                                showToast("Request failed");
                                return;
                            }
                            checkPurchaseInventory();
                            trackUnlockAllSuccess();
                        } else {
                            showToast("Request failed");
                        }
                    }
                });
            } else {
                showToast("Request failed");
            }
            trackUnlockAllPurchase();
        }
    }

    /**
     * Buys the in-app product for the first stringListE sku. It needs zipUrl, pkgName and a loaded
     * theme. Codes 0 and 7 with purchases go on to consumeInAppPurchase, and every result code is
     * logged along with the sku.
     */
    private class BuyThemeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            BillingManager mBillingManager = AppContext.getBillingManager();
            String skuId = AdPlacementConfig.stringListE.get(0);
            if (!NetworkUtils2.isNetworkAvailable(ThemeDetailActivity.this)) {
                showToast(R.string.no_network_connected_toast);
                return;
            }
            // When zipUrl or pkgName is missing, the else branch shows the same no-network toast
            // as the offline check.
            if (!TextUtils.isEmpty(zipUrl) && !TextUtils.isEmpty(pkgName)) {
                if (null == theme) {
                    return;
                }
                if (mBillingManager != null) {
                    mBillingManager.initiatePurchaseFlow(ThemeDetailActivity.this, skuId, "inapp", new BillingManager.PurchasesListener() {
                        @Override
                        public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
                            EventTracker.EventExtras extras = EventTracker.newExtra();
                            extras.put("result", responseCode + "");
                            extras.put("skuId", skuId);
                            TraceLogger.logEvent(AppContext.getContext(), "buy_theme_result", skuId, "click");
                            AnalyticsManager.getInstance().logEventWithFlags("buy_theme_result", extras.getBundle(), 2);
                            if (responseCode == 1) {
                                return;
                            }
                            // 对于支付成功,
                            if (responseCode == 0 ||
                                    responseCode == 7) {
                                if (purchases == null) {
                                    showToast("Request failed");
                                    return;
                                }
                                consumeInAppPurchase();
                            } else {
                                showToast("Request failed");
                            }
                        }
                    });
                } else {
                    showToast("Request failed");
                }
                // The buy tap is logged right after the purchase flow is requested, before its
                // result arrives, and even when the manager is missing.
                EventTracker.EventExtras extras = EventTracker.newExtra();
                extras.put("skuId", skuId);
                TraceLogger.logEvent(AppContext.getContext(), "buy_theme", skuId, "click");
                AnalyticsManager.getInstance().logEventWithFlags("buy_theme", extras.getBundle(), 2);
            } else {
                showToast(R.string.no_network_connected_toast);
            }
        }
    }

    /**
     * Called from every onCreate; it asks the shared FanFull instance to show an ad, and both
     * callbacks are empty, so closing or failure has no effect on this page.
     */
    public void showIntern(){
        Log.e("TESTT","show ads showIntern");
        FanFull.getSharedInstance().showAds(new FanFull.FanAdsListener() {
            @Override
            public void onAdsClose() {
            }

            @Override
            public void onAdsFailed() {
            }
        });
    }

    /**
     * Registered in onStart and unregistered in onStop, only in direct-download mode, so
     * broadcasts sent while the page is stopped are not received.
     */
    class DownloadStatusReceiver extends BroadcastReceiver {
        /**
         * Holds the start time after status 4 and is then overwritten with the elapsed time on
         * success; -1 means no start was seen, so no duration is logged. For example, a start at
         * 10000 ms and a success at 13500 ms logs time "3500".
         */
        private long startTime = -1;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (isUnavailable()) {
                return;
            }

            String action = intent.getAction();
            String url = intent.getStringExtra("url");
            String pkg = intent.getStringExtra("package_name");
            // Only broadcasts whose url matches this page's zipUrl are handled; a download for
            // another theme running at the same time is ignored.
            if (TextUtils.equals(url, zipUrl)) {
                switch (action) {
                    case "com.kikatech.action.PACK_THEME_DOWNLOAD_PROGRESS_CHANGED": {
                        int progress = intent.getIntExtra("progress", -1);
                        updateProgress(progress);
                        break;
                    }
                    case "com.kikatech.action.PACK_THEME_DOWNLOAD_STATUS_CHANGED": {
                        int status = intent.getIntExtra("status", -1);
                        boolean showTip = intent.getBooleanExtra("show_tip", false);
                        if (status == 1) { //下载成功
                            if (startTime != -1) {
                                startTime = System.currentTimeMillis() - startTime;
                                EventTracker.EventExtras ext = EventTracker.newExtra();
                                ext.put("pkg", pkg);
                                ext.put("time", "" + startTime);
                                TraceLogger.trackEvent(AppContext.getContext(), "download_directly_success", "vip", "event", ext);
                                AnalyticsManager.getInstance().logEventWithFlags("download_directly_success", ext.getBundle(), 2);
                            }
                            ThemeManager.getInstance().notifyThemeChanged();

                        } else if (status == 3 && showTip) { //下载失败
                            Toast.makeText(ThemeDetailActivity.this, getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
                            EventTracker.EventExtras ext = EventTracker.newExtra();
                            ext.put("pkg", pkg);
                            TraceLogger.trackEvent(AppContext.getContext(), "download_directly_failed", "vip", "event", ext);
                            AnalyticsManager.getInstance().logEventWithFlags("download_directly_failed", ext.getBundle(), 2);
                        } else if (status == 4) { //开始下载
                            startTime = System.currentTimeMillis();
                        }
                        // The status goes straight into updateViewState: 1 shows Apply, 3 offers
                        // the download again, and 4 shows progress, while an unknown value such as
                        // the default -1 matches no case and changes nothing.
                        updateViewState(status);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    protected int getBackgroundColor() {
        return getResources().getColor(R.color.theme_detail_background);
    }

    @Override
    protected boolean isDesignerVisible() {
        return true;
    }

    /**
     * Synchronized on the activity. With preview images enabled, a "slider" itemString clears
     * imageUrl so no image loads. In direct mode the item's name, URL and package are stored and
     * the state is refreshed without calling super. Without the preview flag, super is called and
     * zipUrl is not set here, so it comes from bindDesigner.
     */
    @Override
    protected void bindItem(Context context, Item item) {
        synchronized (this) {
            if (FeatureFlags.DETAIL_PREVIEW_IMAGE) {
                if ("slider".equals(itemString)) {
                    imageUrl = null;
                } else {
                    imageUrl = item.image;
                }
                if (shouldShowPreview()) {
                    if (!TextUtils.isEmpty(imageUrl) && !TextUtils.isEmpty(imageUrl)) {
                        Glide.with(this)
                                .load(imageUrl)
                                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE).centerCrop()
                                        .placeholder(R.drawable.image_default_bg)
                                        .error(R.drawable.image_default_bg)
                                ).into(previewImage);
                    }
                }
                if (FeatureFlags.THEME_DIRECT_DOWNLOAD & directDownloadEnabled) {
                    itemName = item.name;
                    zipUrl = item.downloadUrl;
                    pkgName = item.pkgName;
                    refreshButtonState();
                } else {
                    super.bindItem(context, item);
                }
            } else {
                if (FeatureFlags.THEME_DIRECT_DOWNLOAD & directDownloadEnabled) {
                    itemName = item.name;
                    pkgName = item.pkgName;
                    super.bindItem(context, item);
                    refreshButtonState();
                } else {
                    super.bindItem(context, item);
                }
            }
        }
    }

    /**
     * A null theme only applies the custom label. Otherwise the detail is bound, the state is
     * refreshed in direct mode, and the label override comes last, so it replaces any
     * downloadButton text that the state refresh wrote.
     */
    protected void applyTheme(Theme theme) {
        if (null == theme) {
            if (isDetailDownloadTextEnabled()) {
                EventTracker.EventExtras ext = new EventTracker.EventExtras();
                ext.put("text", buttonText);
                downloadButton.setText(buttonText);
                TraceLogger.logEvent(getApplicationContext(), "theme_detail_button", "show", "show", ext);
            }
            return;
        }
        super.bindDetail(getApplicationContext(), theme.name, theme.preview, theme.pkg_name, theme.author);
        if (FeatureFlags.THEME_DIRECT_DOWNLOAD & directDownloadEnabled) {
            refreshButtonState();
        }
        if (isDetailDownloadTextEnabled()) {
            EventTracker.EventExtras ext = new EventTracker.EventExtras();
            ext.put("text", buttonText);
            downloadButton.setText(buttonText);
            TraceLogger.logEvent(getApplicationContext(), "theme_detail_button", "show", "show", ext);
        }
    }

    /**
     * Fetches the full Theme for key asynchronously and registers the call with addRequest. On
     * success it replaces theme and pkgName and applies the result; a null body or a failure only
     * applies the custom label.
     */
    @Override
    protected void bindDesigner(String key) {
        final Call<ResultData<Theme>> call = RequestManager.getInstance().getApi().fetchTheme(key);
        call.enqueue(new RequestManager.RequestCallback<ResultData<Theme>>() {
            @Override
            public void success(retrofit2.Response<ResultData<Theme>> response, ResultData<Theme> resultData) {
                if (null != resultData && null != resultData.data) {
                    theme = resultData.data;
                    // The zip source depends on the API level: above KITKAT and below P uses
                    // zip_url, and everything else uses apk7z_url. For example, API 26 gets
                    // zip_url, while API 19 and API 29 get apk7z_url.
                    zipUrl = Build.VERSION.SDK_INT < Build.VERSION_CODES.P && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT ?
                            theme.zip_url : theme.apk7z_url;
                    pkgName = theme.pkg_name;
                    applyTheme(theme);

                } else {
                    if (isDetailDownloadTextEnabled()) {
                        EventTracker.EventExtras ext = new EventTracker.EventExtras();
                        ext.put("text", buttonText);
                        downloadButton.setText(buttonText);
                        TraceLogger.logEvent(getApplicationContext(), "theme_detail_button", "show", "show", ext);
                    }
                }
            }
            @Override
            public void onFailure(Call<ResultData<Theme>> call, Throwable t) {
                super.onFailure(call, t);

                if (isDetailDownloadTextEnabled()) {
                    EventTracker.EventExtras ext = new EventTracker.EventExtras();
                    ext.put("text", buttonText);
                    downloadButton.setText(buttonText);
                    TraceLogger.logEvent(getApplicationContext(), "theme_detail_button", "show", "show", ext);
                }
            }
        });
        addRequest(call);
    }

    /**
     * sourceTag is set in onCreate from the item's key or the theme's key, and the same value is
     * passed to bindDesigner.
     */
    @Override
    public String getItemKey() {
        return sourceTag;
    }

    /**
     * Only RESULT_OK for 545, the VIP screen request from the unlock-all and VIP buttons, is
     * handled. The refresh runs first so that performClick hits the listener for the new state,
     * and ads are hidden afterwards.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 545:
                    refreshButtonState();
                    directDownloadButton.performClick();
                    hideAdContainer();
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    public void onClick(View v) {
        if (v.equals(downloadButton)) {
            if (isDetailDownloadTextEnabled()) {
                EventTracker.EventExtras ext = new EventTracker.EventExtras();
                ext.put("text", downloadButton.getText().toString());
                TraceLogger.logEvent(getApplicationContext(), "theme_detail_button", "click", "click", ext);
            }
            if (InputMethodSetupManager.getInstance().checkSecondStepPending(this) &&
                    InputMethodSetupManager.isDownloadButtonActive()) {
                InputMethodSetupManager.getInstance().showSecondStepDialog(this);
                return;
            }

            // Nothing happens without a loaded theme that has a download_url, so an Item-only page
            // has to wait for bindDesigner before this button works.
            if (null == theme || TextUtils.isEmpty(theme.download_url)) {
                return;
            }
            // Pages opened from a push notification get a URL-encoded referrer appended once; the
            // contains check stops a second append on repeated taps. The ternary compares two
            // different literals, so utm_source is always emojiPro.
            if ("notify".equalsIgnoreCase(source) && !theme.download_url.contains("&referrer=")) {
                String downloadUrlTracker = "utm_source=" + ("clavier".equals("emojiPro") ? "partner2019" : "emojiPro") + "&utm_campaign="
                        + pushId;
                theme.download_url += ("&referrer=" + URLEncoder.encode(downloadUrlTracker));
            }


            boolean perform = false;
            boolean isAd = false;

            // Home entries use the 1x1 or 2x2 detail tag depending on adLayoutType, swapped for
            // noAdTag when key_show_ad is false. Any other adLayoutType leaves perform false,
            // which leads to the error toast below.
            if (FeatureFlags.HOME_THEME_AD
                    && TextUtils.equals(source2, "home")) {
                if (adLayoutType == 1) {
                    String adTag = AdTrackingTags.themeDetail1x1Tag;

                    if (!getIntent().getBooleanExtra("key_show_ad", true)) {
                        adTag = AdTrackingTags.noAdTag;
                    }
                    perform = AppStoreUtils.openStoreLink(getApplicationContext(), theme.download_url, adTag);
                } else if (adLayoutType == 2) {
                    String adTag = AdTrackingTags.themeDetail2x2Tag;
                    if (!getIntent().getBooleanExtra("key_show_ad", true)) {
                        adTag = AdTrackingTags.noAdTag;
                    }
                    perform = AppStoreUtils.openStoreLink(getApplicationContext(), theme.download_url, adTag);
                }
            } else {
                // With category ads on, layouts 17 and 18 use the category tag and log a category
                // download, while all other layouts use detail2Tag; isAd is then logged as
                // isDirectDownload=true.
                if (FeatureFlags.CATEGORY_THEME_AD) {
                    if (fromLayout == 18 || fromLayout == 17) {
                        perform = AppStoreUtils.openStoreLink(getApplicationContext(), theme.download_url, AdTrackingTags.storeCategoryTag);
                        EventTracker.EventExtras e = EventTracker.newExtra()
                                .put("category_detail_download", "1");
                        TraceLogger.logEvent(AppContext.getContext(), "tab_category", "tab_change", "category", e);
                    } else {
                        perform = AppStoreUtils.openStoreLink(getApplicationContext(), theme.download_url, AdTrackingTags.detail2Tag);
                    }
                    isAd = true;
                } else {
                    // Without category ads, the choice goes in order: the popup tag when popups
                    // are enabled, the more-theme tag when that extra is set, and otherwise a
                    // plain openUrl.
                    if (ThemePopManager.isPopEnabled()) {
                        ThemePopStats.logDetailClick(theme.name);
                        perform = AppStoreUtils.openStoreLink(getApplicationContext(), theme.download_url, AdTrackingTags.clothesDetailDownloadTag);
                    } else if (getIntent().getBooleanExtra("key_source_from_more_theme", false)) {
                        perform = AppStoreUtils.openStoreLink(getApplicationContext(), theme.download_url, AdTrackingTags.keyboardMenuMoreThemeTag);
                    } else {
                        perform = openUrl(theme.download_url);
                    }
                }
            }
            // Only a successful open reports the event and navigates back; the analytics below run
            // in both cases.
            if (!perform) {
                showToast(R.string.error_start_activity_url);
            } else {
                ThemeEventReporter.reportEvent(this, "detail", theme.key, theme.name);
                navigateBack();
            }

            EventTracker.EventExtras extras = EventTracker.newExtra();
            extras.put("n", itemName);
            extras.put("from", source);
            extras.put("ad_on", String.valueOf(getIntent().getBooleanExtra("key_show_ad", true)));

            if (null != categoryName) {
                extras.put("s", categoryName);
                extras.put("i", String.valueOf(position));
            }
            // Push-opened pages log the push id; all others log the home layout, the isAd result
            // and the author name.
            if ("notify".equalsIgnoreCase(source)) {
                extras.put("push_id", String.valueOf(pushId));
            } else {
                extras.put("homeADLayout", String.valueOf(adLayoutType));
                extras.put("isDirectDownload", String.valueOf(isAd));
                if (null != theme.author) {
                    extras.put("author", theme.author.name);
                }
            }
            if (("home".equals(source) || "theme_online".equals(source)) && !TextUtils.isEmpty(previewHint)) {
                extras.put("preview_hint", previewHint);
            }
            TraceLogger.logEvent(this, getAnalyticsName(), "download", "item", extras);

            AnalyticsManager.getInstance().logEventWithFlags(getAnalyticsName() + "_download", 2);
            onPrepare();
        } else if (isDesignerVisible() && (v.equals(avatarView) || v.equals(authorView))) {
            // When the page was opened with a designer whose key matches the theme author's, it
            // exits back to that designer's page instead of stacking another DesignerActivity.
            if (null != designer && null != theme.author && TextUtils.equals(designer.key, theme.author.key)) {
                exitWithAnimation();
            } else if (null != theme && null != theme.author) {
                EventTracker.EventExtras extras = EventTracker.newExtra();
                extras.put("n", theme.author.name);
                extras.put("from", source);
                TraceLogger.logEvent(this, "theme_detail", "designer", "item", extras);
                startActivity(DesignerActivity.createIntent(this, theme.author));
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Direct-download mode is settled before super.onCreate. With the remote switch set to
        // "1", any installed theme package sets a persistent firstInstalled preference, so later
        // opens keep direct mode even with no packages. The purchase check or a VIP entry forces
        // the mode regardless of the switch. For example, switch "1" with no packages and no
        // preference leaves it off.
        ArrayList<String> installedPkgNames = ThemePackageManager.getInstance().getPackageNames();

        boolean needDirectDownload = "1".equals(RemoteConfig.getInstance().getString("theme_detail_directly_download_button", "0"));
        boolean showDownloadAndUnlockView = AdManager.getInstance().isPurchaseCheckPassed();
        if (needDirectDownload) {
            if (installedPkgNames != null) {
                if (installedPkgNames.size() > 0) {
                    directDownloadEnabled = true;
                    PrefUtils.setBoolean(this, "firstInstalled", true);
                }
            }
            if (PrefUtils.getBoolean(this, "firstInstalled", false)) {
                directDownloadEnabled = true;
            }
        }
        if (showDownloadAndUnlockView) {
            directDownloadEnabled = true;
        }
        if (getIntent().getBooleanExtra("key_for_vip", false)) {
            forVip = true;
            directDownloadEnabled = true;
        }
        super.onCreate(savedInstanceState);
        showIntern();

        // The intent extras are read only after super.onCreate; the fields they fill stay at their
        // defaults until this point.
        theme = getIntent().getParcelableExtra("key_theme");
        designer = getIntent().getParcelableExtra("key_designer");
        source2 = getIntent().getStringExtra("key_source");
        categoryName = getIntent().getStringExtra("key_category_name");
        position = getIntent().getIntExtra("key_postion", 0);
        fromLayout = getIntent().getIntExtra("fromLayout", -1);
        itemString = getIntent().getStringExtra("item_string");
        previewHint = getIntent().getStringExtra("key_preview_hint");

        progressBar = (ProgressBar) findViewById(R.id.download_progress_linear);
        percentText = (TextView) findViewById(R.id.text_download_percent);
        cancelButton = (AppCompatImageView) findViewById(R.id.cancel_download);
        downloadLayout = (RelativeLayout) findViewById(R.id.layout_download);

        unlockAllGp = "1".equals(RemoteConfig.getInstance().getString("theme_detail_unlock_all_gp", "0"));
        // The direct-download views are looked up only in this mode; in other modes those fields
        // stay null, which is why updateViewState is reached only from direct-mode paths.
        if (FeatureFlags.THEME_DIRECT_DOWNLOAD && directDownloadEnabled) {
            gpDownloadView = findViewById(R.id.download_gp);
            vipButton = (FrameLayout) findViewById(R.id.button_vip);
            vipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TraceLogger.logEvent(AppContext.getContext(), "download_directly_vip_buy", "vip", "event");
                    AnalyticsManager.getInstance().logEventWithFlags("download_directly_vip_buy", 2);
                    // Uses the same request code 545 as UnlockAllClickListener, so a purchase made
                    // from either button ends in the same onActivityResult handling.
                    startActivityForResult(Vip2Activity.createSquareIntent(ThemeDetailActivity.this, 2, "Page_Theme_Detail"), 545);
                }
            });
            directDownloadButton = (AppCompatButton) findViewById(R.id.button_download_directly);
            downloadAndUnlockView = findViewById(R.id.ll_download_and_unlock_all);
            buyButton = (AppCompatButton) findViewById(R.id.button_get_download_directly);
            unlockAllLayout = (LinearLayout) findViewById(R.id.unlock_all);
            unlockAllPrice = (TextView) findViewById(R.id.tv_unlock_all_price);
            final int buttonBackground = FeatureFlags.TEMP_DOWNLOAD_BUTTON_BG ? R.drawable.btn_detail_download_bg_temp : R.drawable.btn_primary_background;
            vipButton.setBackgroundResource(buttonBackground);
            directDownloadButton.setBackgroundResource(buttonBackground);
            downloadAndUnlockView.setBackgroundResource(buttonBackground);
            // Starts loading the in-app prices early, so the buy button usually has a real price
            // by the time state 3 is drawn.
            loadInAppSkuDetails();
        }

        EventTracker.EventExtras extras = EventTracker.newExtra();
        extras.put("source", source2);
        AnalyticsManager.getInstance().logEventWithFlags("theme_detail_show", extras.getBundle(), 2);

        // A page with neither a Theme nor an Item logs the problem and finishes; the return stops
        // the rest of the setup from running.
        if (null == theme) {
            Item item = getIntent().getParcelableExtra("key_item");
            if (item == null) {
                AnalyticsManager.getInstance().logEventWithFlags("item_null_themedetails", 2);
                finish();
                return;
            } else {
                bindItem(getApplicationContext(), item);
                sourceTag = item.key;
            }
        } else {
            // In direct mode a Theme is copied into an Item so that the same bindItem path runs.
            // The item's downloadUrl fills zipUrl only until bindDesigner replaces it with the
            // fetched zip URL.
            if (FeatureFlags.THEME_DIRECT_DOWNLOAD & directDownloadEnabled) {
                Item item = new Item();
                item.image = theme.carousel_icon;
                item.url = theme.url;
                item.description = theme.description;
                item.downloadUrl = theme.download_url;
                item.key = theme.key;
                item.name = theme.name;
                item.pkgName = theme.pkg_name;
                bindItem(getApplicationContext(), item);
                sourceTag = item.key;
            } else {
                sourceTag = theme.key;
                applyTheme(theme);
            }
        }

        bindDesigner(sourceTag);

        if (fromLayout == 17 || fromLayout == 18) {
            EventTracker.EventExtras e = EventTracker.newExtra()
                    .put("category_detail_show", "1");
            TraceLogger.logEvent(AppContext.getContext(), "tab_category", "tab_change", "category", e);
        }
        // The label comes from the theme_ad_action preference; if none is stored, it defaults to
        // the download text, or to the installed text when the theme's package is installed. For
        // example, a null theme gives the download text.
        if (isDetailDownloadTextEnabled()) {
            buttonText = PrefUtils.getString(this, adActionKey, (null == theme || !PackageUtil.isPackageInstalled(this, theme.pkg_name)) ? getResources().getString(R.string.download)
                    : getResources().getString(R.string.group_name_down));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Both download actions go through LocalBroadcastManager and only in direct-download mode,
        // matching the condition used in onStop.
        if (FeatureFlags.THEME_DIRECT_DOWNLOAD & directDownloadEnabled) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.kikatech.action.PACK_THEME_DOWNLOAD_STATUS_CHANGED");
            filter.addAction("com.kikatech.action.PACK_THEME_DOWNLOAD_PROGRESS_CHANGED");
            if (null == statusReceiver) {
                statusReceiver = new DownloadStatusReceiver();
            }
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(statusReceiver, filter);
        }
    }

    @Override
    protected void onStop() {
        EventTracker.EventExtras extras = TraceLogger.createExtras();
        // The page view is logged only when the remote value parses to a positive int. For
        // example, "5" logs, "0" does not, and a non-number is caught and printed.
        String s = RemoteConfig.getInstance().getString("openSelf_duration_go_theme_detail", "0");
        try {
            int i = Integer.parseInt(s);
            if (i > 0) {
                TraceLogger.trackEvent(this, "open_self_theme_detail_page", "activity", "pv", extras);
                AnalyticsManager.getInstance().logEventWithFlags("open_self_theme_detail_page", extras.getBundle(), 2);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        super.onStop();
        // Unregistering uses the same condition as registration in onStart, so it is always paired
        // with a receiver that was registered.
        if (FeatureFlags.THEME_DIRECT_DOWNLOAD & directDownloadEnabled) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(statusReceiver);
        }
    }

    @Override
    public String getPageName() {
        return "ThemeDetail";
    }

    @Override
    protected String getDetailId() {
        return "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    }

    @Override
    protected String getDetailName() {
        return "theme";
    }

    @Override
    protected String getAnalyticsName() {
        return "theme_detail";
    }

    /**
     * For example, a source of "home" gives "home_theme_detail".
     */
    @Override
    protected String getSourceName() {
        return source + "_" + getAnalyticsName();
    }

    /**
     * Direct-download mode needs the layout that contains the progress, VIP, buy and unlock-all
     * views that onCreate looks up.
     */
    @Override
    protected int getLayoutRes() {
        if (FeatureFlags.THEME_DIRECT_DOWNLOAD && directDownloadEnabled) {
            return R.layout.activity_category_item_theme_detail_admob;
        }
        return super.getLayoutRes();
    }

}
