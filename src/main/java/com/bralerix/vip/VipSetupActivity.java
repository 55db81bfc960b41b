/*
 * Runs a subscription offer screen shown during setup. It cycles three benefit image and text
 * pairs with chained fade and scale animators, scrolls an emoji background, pulses a mask, fetches
 * subscription prices from the billing manager and starts a purchase flow when a pay button is
 * tapped. A successful purchase, the close button and back all end in goToNavigation, which opens
 * NavigationActivity with this screen's extras and finishes. Animations live in fields so
 * onDestroy can cancel them. querySkuDetails and retryBillingSetup call each other through the
 * setup listener, and retryCount bounds that loop.
 */
package com.bralerix.vip;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.inputmethod.latin.utils.AttentionAnimations;
import com.kikatech.config.ConfigManager;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.adconfig.AdPlacementConfig;
import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppContext;
import com.bralerix.billing.BillingManager;
import com.bralerix.billing.OwnSkuDetail;
import com.bralerix.ikeyboarduirestruct.NavigationActivity;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.manager.AdManager;
import com.bralerix.manager.AnalyticsManager;
import com.bralerix.manager.VipStatusTracker;
import com.bralerix.ui.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VipSetupActivity extends BaseActivity {

    /**
     * Goes up once per hide cycle, and taken modulo the array length it picks the benefit pair;
     * after four hides it is 4, and 4 % 3 selects pair 1.
     */
    private int rightsIndex = 0;
    private View payLayout;
    private View secondPayLayout;
    private View closeButton;
    private TextView originalPriceText;
    private TextView secondPriceText;
    private AppCompatTextView startText;
    private AppCompatTextView rightsText;
    private AppCompatImageView rightsImage;
    private LinearLayout emojiBackground;
    private View emojiMask;
    /**
     * Billing setup attempts left; with a start of 3, retryBillingSetup can start setup at most
     * three times for this screen.
     */
    private int retryCount = 3;
    /**
     * Filled by querySkuDetails, keyed by SKU id, with each returned detail except whitelisted
     * SKUs.
     */
    private Map<String, SkuDetails> skuDetailsMap = new HashMap<>();

    /**
     * Parallel to rightsImageRes: the same index picks a text and its image, so both arrays must
     * stay the same length, because the index is reduced by this array's length alone.
     */
    private int[] rightsTextRes = new int[]{
            R.string.vip_setup_download_directly,
            R.string.vip_setup_remove_all_ads,
            R.string.vip_setup_themes_for_vip,
    };
    private int[] rightsImageRes = new int[]{
            R.drawable.img_alien_vip_download_directly,
            R.drawable.img_alien_vip_remove_ads,
            R.drawable.img_alien_vip_viptheme,
    };
    /**
     * Built lazily by startRightsAnimation and set back to null by cancelAnimations, which makes a
     * delayed hide runnable that is still pending skip its start.
     */
    private AnimatorSet hideAnimatorSet, showAnimatorSet;
    private TranslateAnimation backgroundTranslateAnimation;
    private AlphaAnimation maskAlphaAnimation;

    /**
     * Fades the view from opaque to transparent; the 500 ms is overridden when the animator is
     * placed in a set that has its own duration.
     */
    private ObjectAnimator fadeOut(View target) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "alpha",
                new float[]{1f, 0f});
        animator.setDuration(500);
        return animator;
    }

    private ObjectAnimator fadeIn(View target) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "alpha",
                new float[]{0f, 1f});
        animator.setDuration(500);
        return animator;
    }

    /**
     * A single ValueAnimator drives scaleX and scaleY together from 0 to 1, so the view grows
     * evenly from its pivot.
     */
    private ValueAnimator scaleUp(final View target) {
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                target.setScaleX(value);
                target.setScaleY(value);
            }
        });
        animator.setDuration(150);
        return animator;
    }

    private ValueAnimator scaleDown(final View target) {
        ValueAnimator animator = ValueAnimator.ofFloat(1f, 0.0f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                target.setScaleX(value);
                target.setScaleY(value);
            }
        });
        animator.setDuration(150);
        return animator;
    }

    @Override
    public String getPageName() {
        return "VipSetUp";
    }

    /**
     * The source goes in under "key_source"; goToNavigation copies every extra of this intent, so
     * the value reaches NavigationActivity too.
     */
    public static Intent newIntent(Context context, String source) {
        Intent intent = new Intent(context, VipSetupActivity.class);
        intent.putExtra("key_source", source);
        return intent;
    }

    /**
     * Logs a click, collects the SKUs the user already owns from the configured lists, and starts
     * a SUBS purchase flow whose listener either navigates on success or shows a toast.
     */
    private void purchaseSku(final String skuId) {

        // The click is recorded before the billing manager check, so it is counted even when no
        // flow starts.
        EventTracker.EventExtras extra_get_purchase = EventTracker.newExtra();
        extra_get_purchase.put("skuId", skuId);
        extra_get_purchase.put("source", "setup");
        TraceLogger.logTrace(AppContext.getContext(), "get_purchase_setup_vip", skuId, "click", extra_get_purchase);
        AnalyticsManager.getInstance().logEventWithFlags("get_purchase_setup_vip", extra_get_purchase.getBundle(), 2);

        BillingManager billingManager = AppContext.getBillingManager();
        // With no billing manager there is only a toast and no purchase flow, but the purchase_vip
        // event below is still logged.
        if (billingManager == null) {
            showToast("Request failed");
        } else {
            List<Purchase> purchaseList = AdManager.getInstance().getPurchases();
            // owned subscription SKUs are handed to the purchase flow
            ArrayList<String> purchaseIdList = new ArrayList<>();
            if (purchaseList != null) {
                for (Purchase purchase : purchaseList) {
                    // An owned SKU is passed on if it appears in any of the lists A to D; a null
                    // purchase list leaves the id list empty.
                    if (AdPlacementConfig.stringListA.contains(purchase.getSku()) ||
                            AdPlacementConfig.stringListA.contains(purchase.getSku()) ||
                            AdPlacementConfig.stringListB.contains(purchase.getSku()) ||
                            AdPlacementConfig.stringListC.contains(purchase.getSku()) ||
                            AdPlacementConfig.stringListD.contains(purchase.getSku())) {
                        purchaseIdList.add(purchase.getSku());
                    }
                }
            }
            billingManager.initiatePurchaseFlow(this, skuId, purchaseIdList, BillingClient.SkuType.SUBS,
                    new BillingManager.PurchasesListener() {

                        @Override
                        public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
                            // A cancel by the user ends quietly, with no toast and no navigation.
                            if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
                                return;
                            }
                            // On OK with a purchase list, the purchases are stored first and ads
                            // are blocked only if the manager's purchase check passes; the rest
                            // happens before navigation.
                            if (responseCode == BillingClient.BillingResponse.OK
                                    && purchases != null) {
                                AdManager.getInstance().setPurchases(purchases);
                                if (AdManager.getInstance().isPurchaseCheckPassed()) {
                                    AdManager.getInstance().setAdBlock(true);
                                }
                                // isDestroyed exists from API 17, so older releases skip this
                                // check; once the activity is destroyed, stored purchases stay but
                                // no navigation happens.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
                                    return;
                                }
                                finishPurchase(skuId);
                            } else {
                                // Reached for any other response code, and for OK with a null
                                // purchase list.
                                showToast("Request failed");
                            }
                        }
                    }
            );
        }
        // Logged after the flow is started, or after the toast when there is no billing manager,
        // so it fires on every tap.
        EventTracker.EventExtras extra_purchase = EventTracker.newExtra();
        extra_purchase.put("skuId", skuId);
        extra_purchase.put("source", "setup");
        TraceLogger.logTrace(AppContext.getContext(), "purchase_vip", skuId, "click", extra_purchase);
        AnalyticsManager.getInstance().logEventWithFlags("purchase_vip", extra_purchase.getBundle(), 2);

    }

    /**
     * Listeners are removed before each cancel, because cancelling an AnimatorSet calls
     * onAnimationEnd, and the listeners there would start the next show or schedule the next hide.
     */
    private void cancelAnimations() {
        if (hideAnimatorSet != null) {
            hideAnimatorSet.removeAllListeners();
            hideAnimatorSet.cancel();
            hideAnimatorSet = null;
        }
        if (showAnimatorSet != null) {
            showAnimatorSet.removeAllListeners();
            showAnimatorSet.cancel();
            showAnimatorSet = null;
        }
        if (backgroundTranslateAnimation != null) {
            backgroundTranslateAnimation.cancel();
            backgroundTranslateAnimation = null;
        }
        if (maskAlphaAnimation != null) {
            maskAlphaAnimation.cancel();
            maskAlphaAnimation = null;
        }
    }

    /**
     * Order: record success, report VIP status, then leave the screen.
     */
    private void finishPurchase(String skuId) {
        logPurchaseSuccess(skuId);
        VipStatusTracker.reportValidVipIfNeeded();
        goToNavigation();
    }

    private void logPurchaseSuccess(String skuId) {
        EventTracker.EventExtras extra_purchase_success = EventTracker.newExtra();
        extra_purchase_success.put("skuId", skuId);
        extra_purchase_success.put("source", "setup");
        TraceLogger.logTrace(AppContext.getContext(), "purchase_setup_vip", "success", "event",
                extra_purchase_success);
        AnalyticsManager.getInstance().logEventWithFlags("purchase_setup_vip_success", extra_purchase_success.getBundle(), 2);
    }

    /**
     * Binds the views, sets the start label from config, wires both pay buttons and close, then
     * starts the animations and the price query.
     */
    private void initViews() {

        emojiBackground = (LinearLayout) findViewById(R.id.emoji_bkg);
        emojiMask = findViewById(R.id.emoji_mask);

        payLayout = findViewById(R.id.ll_setup_pay1);
        startText = (AppCompatTextView) findViewById(R.id.setup_step1_bg);

        secondPriceText = (TextView) findViewById(R.id.tv_setup_price2);
        secondPayLayout = findViewById(R.id.ll_setup_pay2);

        originalPriceText = (TextView) findViewById(R.id.vip_item_tv);
        closeButton = findViewById(R.id.close_button);

        // The continue label is used only when the config value is exactly "1"; a missing key
        // yields the default "0" and the start-free label.
        if ("1".equals(ConfigManager.getInstance().getString("vip_setup_button_continue", "0"))) {
            startText.setText(R.string.vip_square_continue);
        } else {
            startText.setText(R.string.vip_square_start_free);
        }

        rightsText = (AppCompatTextView) findViewById(R.id.tv_setup_rights);
        rightsImage = (AppCompatImageView) findViewById(R.id.iv_setup_rights);
        // The benefit cycle is scheduled here, so rightsImage and rightsText must already be bound
        // above.
        scheduleRightsAnimation();

        payLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The main button buys the last SKU in stringListC and the second button buys the
                // first; an empty list makes get throw when tapped.
                purchaseSku(AdPlacementConfig.stringListC.get(AdPlacementConfig.stringListC.size() - 1));
            }
        });

        // The second pay button is shown and clickable only when the config value is "1";
        // otherwise it is GONE and has no listener.
        if ("1".equals(ConfigManager.getInstance().getString("vip_setup_double_btn", "0"))) {
            secondPayLayout.setVisibility(View.VISIBLE);
            secondPayLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    purchaseSku(AdPlacementConfig.stringListC.get(0));
                }
            });
        } else {
            secondPayLayout.setVisibility(View.GONE);
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.EventExtras extra = EventTracker.newExtra();
                TraceLogger.logTrace(AppContext.getContext(), "skip_setup_vip", "vip", "click", extra);
                AnalyticsManager.getInstance().logEventWithFlags("skip_setup_vip", extra.getBundle(), 2);
                goToNavigation();
            }
        });

        // Started last, after every view field the animations and the price callback use has been
        // assigned.
        startEmojiAnimation();
        startMaskAnimation();
        querySkuDetails();
    }

    /**
     * The first show runs 600 ms after the views are set up.
     */
    private void scheduleRightsAnimation() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                startRightsAnimation(false);
            }
        }, 600);
    }

    /**
     * With hide false the show set starts at once; with hide true the hide set starts after 800
     * ms. The sets then chain: show ends, hide is scheduled, hide starts and swaps content, hide
     * ends and show starts again, with no end until the activity finishes or cancelAnimations
     * runs.
     */
    private void startRightsAnimation(boolean hide) {
        // Both sets are rebuilt after cancelAnimations nulls them, so a later call still has a
        // full pair with listeners.
        if (hideAnimatorSet == null || showAnimatorSet == null) {
            hideAnimatorSet = new AnimatorSet();
            showAnimatorSet = new AnimatorSet();
            hideAnimatorSet.playTogether(fadeOut(rightsImage), scaleDown(rightsImage));
            // A set's duration applies to each child, so the 500 ms fades and 150 ms scales all
            // run for 300 ms here.
            hideAnimatorSet.setDuration(300);
            showAnimatorSet.playTogether(fadeIn(rightsImage), scaleUp(rightsImage));
            showAnimatorSet.setDuration(300);
            hideAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // Once the activity is finishing the chain stops here and no further content
                    // is swapped.
                    if (isFinishing()) {
                        return;
                    }
                    // Sets the pair for the current index and only then increments. From 0: the
                    // hide shows pair 0 and leaves the index at 1, so the next show displays pair
                    // 1.
                    final int index = rightsIndex % rightsTextRes.length;
                    rightsImage.setImageResource(rightsImageRes[index]);
                    rightsText.setText(rightsTextRes[index]);
                    rightsIndex++;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (isFinishing()) {
                        return;
                    }
                    // The running check restarts the show set from its beginning instead of
                    // starting a set that is still running.
                    if (showAnimatorSet != null) {
                        if (showAnimatorSet.isRunning()) {
                            showAnimatorSet.cancel();
                        }
                        // If start throws, the error is printed and the cycle stops, because no
                        // end callback follows.
                        try {
                            showAnimatorSet.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            showAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    if (isFinishing()) {
                        return;
                    }
                    // Reads the index without changing it, so the show displays the pair the
                    // previous hide moved on to.
                    final int index = rightsIndex % rightsTextRes.length;
                    rightsImage.setImageResource(rightsImageRes[index]);
                    rightsText.setText(rightsTextRes[index]);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (isFinishing()) {
                        return;
                    }
                    // Each completed show schedules the next hide, which keeps the cycle going.
                    startRightsAnimation(true);
                }
            });
        }
        if (hide) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (hideAnimatorSet != null) {
                        if (hideAnimatorSet.isRunning()) {
                            hideAnimatorSet.cancel();
                        }
                        try {
                            hideAnimatorSet.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, 800);
        } else {
            showAnimatorSet.start();
        }
    }

    /**
     * Moves the background left by half its own width over 10 s, then reverses, for 1000 repeats;
     * clearAnimation drops any running animation before the reused instance starts again.
     */
    private void startEmojiAnimation() {
        if (backgroundTranslateAnimation == null) {
            backgroundTranslateAnimation = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0f,
                    TranslateAnimation.RELATIVE_TO_SELF, -0.5f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0f);
            backgroundTranslateAnimation.setDuration(10000);
            backgroundTranslateAnimation.setRepeatMode(TranslateAnimation.REVERSE);
            backgroundTranslateAnimation.setRepeatCount(1000);
        }
        emojiBackground.clearAnimation();
        emojiBackground.startAnimation(backgroundTranslateAnimation);
    }

    private void startMaskAnimation() {
        if (maskAlphaAnimation == null) {
            // The mask alpha goes from 0.3 to 0 over 700 ms and back, so the mask pulses over the
            // background.
            maskAlphaAnimation = new AlphaAnimation(0.3f, 0f);
            maskAlphaAnimation.setDuration(700);
            maskAlphaAnimation.setRepeatMode(AlphaAnimation.REVERSE);
            maskAlphaAnimation.setRepeatCount(1000);
        }
        emojiMask.clearAnimation();
        emojiMask.startAnimation(maskAlphaAnimation);
    }

    // restarts billing setup a limited number of times, then queries again
    private void retryBillingSetup() {
        // With no attempts left, no setup runs and querySkuDetails is not called again.
        if (retryCount <= 0) {
            return;
        }

        // The attempt is counted before the readiness check, so a call made while billing is
        // already ready uses one up without doing anything.
        retryCount--;
        BillingManager billingManager = AppContext.getBillingManager();
        if (billingManager == null || !AppContext.isBillingReady()) {

            AppContext.setupBilling(new BillingManager.SetupListener() {
                @Override
                public void onBillingClientSetupFinished() {
                    // Once setup finishes, prices are queried again; if billing is still not
                    // usable, that query calls back into retryBillingSetup.
                    querySkuDetails();
                }
            });
        }
    }

    /**
     * Handles three cases: no billing manager or billing unavailable (toast and retry), client not
     * ready (silent retry), or ready (async price query that updates the price texts).
     */
    private void querySkuDetails() {
        BillingManager billingManager = AppContext.getBillingManager();
        if (billingManager == null || billingManager != null && billingManager.getBillingClientResponseCode() == BillingClient.BillingResponse.BILLING_UNAVAILABLE) {
            showToast("Request failed");
            retryBillingSetup();
        } else if (!AppContext.isBillingReady()) {
            retryBillingSetup();
        } else {
            // Requests every SKU in stringListC that is not in stringListG, keeping stringListC's
            // order, so skuList.get(0) is the first such SKU.
            final List<String> skuList = new ArrayList<>();
            for (String sku : AdPlacementConfig.stringListC) {
                if (!AdPlacementConfig.stringListG.contains(sku)) {
                    skuList.add(sku);
                }
            }

            AppContext.getBillingManager().querySkuDetailsAsync(BillingClient.SkuType.SUBS, skuList, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {

                    // A null reply, or fewer details than requested, counts as a failure, and the
                    // price texts stay unchanged.
                    if (skuDetailsList == null || skuDetailsList.size() < skuList.size()) {
                        showToast("Request failed");
                    } else {

                        // Any exception while reading details or setting text is swallowed, so the
                        // price views keep whatever state they had reached.
                        try {
                            // Index of the last detail; it is below zero only when both the reply
                            // and the request were empty.
                            int size = skuDetailsList.size() - 1;
                            if (size < 0) {
                                return;
                            }
                            for (SkuDetails skuDetails : skuDetailsList) {
                                if (!AdManager.getInstance().isWhitelisted(skuDetails.getSku())) {
                                    skuDetailsMap.put(skuDetails.getSku(), skuDetails);
                                }
                            }

                            OwnSkuDetail priceDetail;
                            OwnSkuDetail originalPriceDetail;
                            // Only the two ends of the reply are used, and priceDetail takes the
                            // first requested SKU when it sits at either end. For a request [X,
                            // Y], a reply [Y, X] or [X, Y] gives price X and original Y.
                            if (skuList.get(0).equals(skuDetailsList.get(size).getSku())) {
                                priceDetail = new OwnSkuDetail(skuDetailsList.get(size).getSku(), skuDetailsList.get(size).c(), skuDetailsList.get(size).d(), skuDetailsList.get(size).e());
                                originalPriceDetail = new OwnSkuDetail(skuDetailsList.get(0).getSku(), skuDetailsList.get(0).c(), skuDetailsList.get(0).d(), skuDetailsList.get(0).e());
                            } else {
                                priceDetail = new OwnSkuDetail(skuDetailsList.get(0).getSku(), skuDetailsList.get(0).c(), skuDetailsList.get(0).d(), skuDetailsList.get(0).e());
                                originalPriceDetail = new OwnSkuDetail(skuDetailsList.get(size).getSku(), skuDetailsList.get(size).c(), skuDetailsList.get(size).d(), skuDetailsList.get(size).e());
                            }

                            String originalPrice = originalPriceDetail.getOriginalPrice(12f);

                            // The main button shows the original price from the other end of the
                            // reply, worked out with the factor 12f.
                            originalPriceText.setText(originalPrice);

                            // The second price text becomes visible only after a valid reply has
                            // arrived.
                            secondPriceText.setVisibility(View.VISIBLE);
                            secondPriceText.setText(getString(R.string.vip_duration_month_price, priceDetail.getPrice()));
                        } catch (Exception ignored) {

                        }
                    }
                }
            });
        }
    }

    /**
     * Forwards every extra from the launching intent, key_source included, then finishes so this
     * screen does not stay in the back stack.
     */
    private void goToNavigation() {
        final Intent intent = NavigationActivity.newIntent(this, "vip_setup");
        intent.putExtras(getIntent());
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The super call runs before the event is logged and navigation starts, so back ends in
        // the same place as close.
        super.onBackPressed();
        EventTracker.EventExtras extra = EventTracker.newExtra();
        TraceLogger.logTrace(AppContext.getContext(), "back_press_setup_vip", "vip", "click", extra);
        AnalyticsManager.getInstance().logEventWithFlags("back_press_setup_vip", extra.getBundle(), 2);
        goToNavigation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, which finds every view by id.
        setContentView(R.layout.activity_vip_setup);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Animations are cancelled before the base teardown, so no listener callback or pending
        // hide runs on a destroyed screen.
        cancelAnimations();
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The pulse on the main pay button starts in onPostCreate, after onCreate has finished
        // setting up the views.
        AttentionAnimations.pulse(payLayout, 5, null);
    }
}
