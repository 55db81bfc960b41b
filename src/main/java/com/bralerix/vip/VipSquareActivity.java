/*
 * Runs a subscription paywall screen that shows looping background animations, a cycling list of
 * subscription benefits, and two buttons that start subscription purchases through the shared
 * BillingManager. onCreate reads the source page and auto-show flag from the intent, binds the
 * views and starts the background and mask loops. onPostCreate fills the benefits list, asks
 * billing for SKU prices, then starts the benefit pulse. A successful purchase updates AdManager
 * and either finishes or refreshes the buttons, depending on the source. Back presses may first
 * show a one-time dialog offering the cancelled purchase again. onDestroy records an auto-show
 * dismissal and stops every animator.
 */
package com.bralerix.vip;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.kikatech.config.RemoteConfig;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.adconfig.AdPlacementConfig;
import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppContext;
import com.bralerix.billing.BillingManager;
import com.bralerix.billing.OwnSkuDetail;
import com.bralerix.manager.AdManager;
import com.bralerix.manager.AnalyticsManager;
import com.bralerix.manager.VipSquareHelper;
import com.bralerix.manager.VipStatusTracker;
import com.bralerix.ikeyboarduirestruct.NavigationActivity;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.util2.PrefUtils;
import com.bralerix.ui.BaseActivity;
import com.bralerix.vip.rights.RightTextAdapter;
import com.bralerix.widget.NoneScrollLinearLayoutManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VipSquareActivity extends BaseActivity {
    /**
     * Fade-in and grow set for the rights image. It is built lazily together with exitAnimatorSet
     * in startPulseAnimation, and the two sets start each other in turn until the activity
     * finishes or releaseAnimators nulls them.
     */
    private AnimatorSet enterAnimatorSet;
    /**
     * Horizontal shake of the arrow next to the second button. It is built once in
     * startShakeAnimation, so its offsets are fixed from the arrow width at that moment.
     */
    private ObjectAnimator translationAnimator;
    private TranslateAnimation backgroundTranslateAnimation;
    private AlphaAnimation maskAlphaAnimation;
    /**
     * Key of the page that opened this screen, read from the PAGE_SOURCE extra. It stays null when
     * the extra is absent. It chooses the post-purchase behaviour, tips visibility and back
     * navigation, and is sent as "source" with every analytics event.
     */
    private String pageSource;
    /**
     * Benefit texts and image resource ids are read as parallel arrays. Both are indexed with
     * rightsIndex modulo the text count, so the texts must be non-empty and the image array at
     * least as long as the text array.
     */
    private String[] rightsTexts;
    private int[] rightsImageIds;
    private View emojiBackground;
    private View emojiMask;
    private View closeButton;
    private View pay1Layout;
    private TextView price1Text;
    private View pay2Layout;
    private TextView action2Text;
    private TextView price2Text;
    private View arrowView;
    private TextView rightsText;
    private ImageView rightsImage;
    private View privacyView;
    private TextView tipsText;
    private RecyclerView rightsRecyclerView;
    private AnimatorSet exitAnimatorSet;
    /**
     * Advances by one each time the exit set starts. Only its remainder modulo the text count is
     * used as an index.
     */
    private int rightsIndex = 0;
    /**
     * Cleared the first time the give-up dialog qualifies, so that dialog appears at most once per
     * activity instance.
     */
    private boolean giveUpDialogAllowed = true;
    /**
     * Set when a purchase flow reports code 1. Nothing here clears it, so one cancellation keeps
     * the give-up dialog eligible.
     */
    private boolean purchaseCancelled = false;
    /**
     * SKU of the most recent purchase attempt, stored before the flow starts. The give-up dialog's
     * positive button starts it again.
     */
    private String pendingSkuId = "";
    /**
     * Caps retrySetupBilling at three billing setup attempts for the life of the activity.
     */
    private int setupRetriesLeft = 3;
    /**
     * From the PAGE_IS_AUTO_SHOW extra. Any purchase callback clears it and resets the helper's
     * count. If it is still set at onDestroy, the count is incremented instead.
     */
    private boolean autoShow = false;
    /**
     * Filled by querySkuDetails with returned details, keyed by SKU id. SKUs that AdManager
     * reports as whitelisted are left out.
     */
    private Map<String, SkuDetails> skuDetailsMap = new HashMap<>();

    /**
     * Pans the background from its own position to half its width left over 10 s, then reverses,
     * forever. The animation object is reused, and clearAnimation restarts it from the beginning
     * on each call.
     */
    private void startBackgroundAnimation() {
        if (backgroundTranslateAnimation == null) {
            backgroundTranslateAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -0.5f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            backgroundTranslateAnimation.setDuration(10000);
            backgroundTranslateAnimation.setRepeatMode(Animation.REVERSE);
            backgroundTranslateAnimation.setRepeatCount(Animation.INFINITE);
        }
        emojiBackground.clearAnimation();
        emojiBackground.startAnimation(backgroundTranslateAnimation);
    }

    /**
     * Pulses the mask from 0.3 to 0 alpha over 700 ms and back, so one full cycle takes 1.4 s.
     */
    private void startMaskAnimation() {
        if (maskAlphaAnimation == null) {
            maskAlphaAnimation = new AlphaAnimation(0.3f, 0.0f);
            maskAlphaAnimation.setDuration(700);
            maskAlphaAnimation.setRepeatMode(Animation.REVERSE);
            maskAlphaAnimation.setRepeatCount(Animation.INFINITE);
        }
        emojiMask.clearAnimation();
        emojiMask.startAnimation(maskAlphaAnimation);
    }

    /**
     * Close goes through onBackPressed, so the give-up dialog and keyboard-source navigation still
     * apply. The first button buys the first entry of stringListC and the second buys the last;
     * with a one-element list both buy the same SKU.
     */
    private void bindClickListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        pay1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPurchase(AdPlacementConfig.stringListC.get(0));
            }
        });

        pay2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPurchase(AdPlacementConfig.stringListC.get(AdPlacementConfig.stringListC.size() - 1));
            }
        });
    }

    /**
     * Runs on every purchase callback. Clearing the flag first makes the reset happen at most once
     * and stops onDestroy from counting a dismissal.
     */
    private void clearAutoShowFlag() {
        if (autoShow) {
            autoShow = false;
            VipSquareHelper.resetAutoShowCount();
        }
    }

    /**
     * Called after a successful purchase. "Page_Theme_Detail" and "Page_Sound_Tab" set RESULT_OK
     * and then finish. The other listed sources finish without a result. Any other non-empty
     * source keeps the page open and refreshes the buttons to the subscribed state. A null or
     * empty source does nothing.
     */
    private void finishByPageSource() {
        if (TextUtils.isEmpty(pageSource)) {
            return;
        }
        switch (pageSource) {
            case "Page_Theme_Detail":
            case "Page_Sound_Tab":
                setResult(RESULT_OK);
                // falls through to finish()
            case "Page_Vip_Theme":
            case "Page_Theme_Creator_Pop_Up":
            case "Page_Theme_Creator":
            case "Page_Interstitial":
            case "Page_Page_Sticker2Store_Fragment":
            case "Page_Keyboard_Toolbar_Vip":
            case "Page_Keyboard_Menu_Cool_Font_Vip":
            case "Keyboard_Menu_Sound_Vip":
                finish();
                break;
            default:
                updatePriceButtons();
                break;
        }
    }

    /**
     * Lists the sources opened from the keyboard. onBackPressed uses it to decide whether to open
     * NavigationActivity when this activity is the task root.
     */
    private boolean isKeyboardVipSource() {
        if (TextUtils.isEmpty(pageSource)) {
            return false;
        }

        switch (pageSource) {
            case "Keyboard_Menu_Vip":
            case "Page_Keyboard_Toolbar_Vip":
            case "Page_Keyboard_Menu_Cool_Font_Vip":
            case "Keyboard_Menu_Sound_Vip":
            case "Keyboard_Extra_VIP_Expired":
            case "Keyboard_Theme_VIP_Expired":
            case "Keyboard_Theme_ITEM_VIP_Expired":
            case "Keyboard_Sound_VIP_Expired":
            case "Keyboard_Font_VIP_Expired":
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Gated by remote config "give_up_google_pay_dialog", which defaults to 0 (off). Otherwise it
     * needs a prior cancellation, a pending SKU, and AdManager not reporting a passed purchase
     * check.
     */
    private boolean shouldShowGiveUpDialog() {
        int enabled = RemoteConfig.getInstance().getInt("give_up_google_pay_dialog", 0);
        if (enabled == 0) {
            return false;
        }
        // Returning true also clears giveUpDialogAllowed, so this check has a side effect and must
        // run only where the dialog will then be shown.
        if (giveUpDialogAllowed && purchaseCancelled && !AdManager.getInstance().isPurchaseCheckPassed() && !TextUtils.isEmpty(pendingSkuId)) {
            giveUpDialogAllowed = false;
            return true;
        }
        return false;
    }

    private void showGiveUpDialog() {
        // The dialog can be dismissed with the back key but not by touching outside it. Its own
        // close button is hidden below, so the two text buttons are the main exits.
        final MaterialDialog dialog = new MaterialDialog.Builder(this)
                .customView(R.layout.dialog_vip_keep_subscribe, false).cancelable(true).canceledOnTouchOutside(false).build();
        View contentView = dialog.getCustomView();

        final TextView tvSubscribe = contentView.findViewById(R.id.subscribe);
        final TextView tvCancel = contentView.findViewById(R.id.cancel);

        tvSubscribe.setText(R.string.give_up_google_pay_dialog_positive_text);
        tvCancel.setText(R.string.give_up_google_pay_dialog_negative_text);
        TextView tvTitle = contentView.findViewById(R.id.dialog_custom_theme_background_unlock_msg);
        tvTitle.setText(R.string.give_up_google_pay_dialog_title);

        ImageView emojiView = contentView.findViewById(R.id.dialog_emoji);
        emojiView.setImageResource(R.drawable.icon_giveup_emoji);

        tvSubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before retrying so the billing flow is not launched under an open
                // dialog. The retry is skipped if no SKU is pending.
                dialog.dismiss();
                if (!TextUtils.isEmpty(pendingSkuId)) {
                    startPurchase(pendingSkuId);
                }
                EventTracker.EventExtras extras = EventTracker.newExtra();
                extras.put("source", pageSource);
                TraceLogger.logTraceEvent(AppContext.getContext(), "square_dialog_give_up_google_pay", "try_free", "click", extras);
                AnalyticsManager.getInstance().logEventWithFlags("square_dialog_give_up_google_pay_try_free", extras.getBundle(), 2);
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Calls onBackPressed again. giveUpDialogAllowed is already false, so the dialog
                // is not shown a second time and the press goes on to navigation and finish.
                onBackPressed();
                EventTracker.EventExtras extras = EventTracker.newExtra();
                extras.put("source", pageSource);
                TraceLogger.logTraceEvent(AppContext.getContext(), "square_dialog_give_up_google_pay", "give_up", "click", extras);
                AnalyticsManager.getInstance().logEventWithFlags("square_dialog_give_up_google_pay_give_up", extras.getBundle(), 2);
            }
        });

        contentView.findViewById(R.id.dialog_close_button).setVisibility(View.GONE);
        showDialog(dialog);

        // The show event is logged once per display, after showDialog is called.
        EventTracker.EventExtras extras = EventTracker.newExtra();
        extras.put("source", pageSource);
        TraceLogger.logTraceEvent(AppContext.getContext(), "square_dialog_give_up_google_pay", "show", "show", extras);
        AnalyticsManager.getInstance().logEventWithFlags("square_dialog_give_up_google_pay_show", extras.getBundle(), 2);
    }

    /**
     * Listeners are removed before cancel because cancelling an AnimatorSet fires onAnimationEnd,
     * which would otherwise start the next pulse step. Nulling the fields makes
     * startPulseAnimation rebuild both sets if it is called later.
     */
    private void releaseAnimators() {
        if (exitAnimatorSet != null) {
            exitAnimatorSet.removeAllListeners();
            exitAnimatorSet.cancel();
            exitAnimatorSet = null;
        }
        if (enterAnimatorSet != null) {
            enterAnimatorSet.removeAllListeners();
            enterAnimatorSet.cancel();
            enterAnimatorSet = null;
        }
        if (backgroundTranslateAnimation != null) {
            backgroundTranslateAnimation.cancel();
            backgroundTranslateAnimation = null;
        }
        if (maskAlphaAnimation != null) {
            maskAlphaAnimation.cancel();
            maskAlphaAnimation = null;
        }
        if (translationAnimator != null) {
            translationAnimator.cancel();
            translationAnimator = null;
        }
    }

    /**
     * Counts this display as dismissed only when it was auto-shown and no purchase callback has
     * cleared the flag.
     */
    private void notifyAutoShowDismissed() {
        if (autoShow) {
            VipSquareHelper.incrementAutoShowCount();
        }
    }

    public static Intent getStartIntent(Context context, String pageSource) {
        return getStartIntent(context, pageSource, false);
    }

    /**
     * Remote config "vip_square_new_page" set to "1" sends callers to VIPSquareNewActivity
     * instead. Any other value, including the default "0", builds an intent to this activity
     * carrying the two extras onCreate reads.
     */
    public static Intent getStartIntent(Context context, String pageSource, boolean autoShow) {
        String flag = RemoteConfig.getInstance().getString("vip_square_new_page", "0");
        if ("1".equals(flag)) {
            return VIPSquareNewActivity.createIntent(context, pageSource, autoShow);
        }
        Intent intent = new Intent(context, VipSquareActivity.class);
        intent.putExtra("PAGE_SOURCE", pageSource);
        intent.putExtra("PAGE_IS_AUTO_SHOW", autoShow);
        return intent;
    }

    /**
     * When the billing manager is missing or reports response code 3, it only shows a toast and
     * logs no click event. Otherwise it collects the user's current purchases whose SKU appears in
     * any of the AdPlacementConfig lists as oldSkuIds. It then opens a "subs" purchase flow for
     * skuId with them.
     */
    private void startPurchase(final String skuId) {
        if (AppContext.getBillingManager() == null || (AppContext.getBillingManager() != null && AppContext.getBillingManager().getBillingClientResponseCode() == 3)) {
            showToast("Request failed");
        } else {
            BillingManager manager = AppContext.getBillingManager();
            if (manager != null) {
                List<Purchase> purchaseList = AdManager.getInstance().getPurchases();
                ArrayList<String> oldSkuIds = new ArrayList<>();
                // getPurchases may return null, in which case the flow starts with an empty
                // oldSkuIds list.
                if (purchaseList != null) {
                    for (Purchase purchase : purchaseList) {
                        if (AdPlacementConfig.stringListA.contains(purchase.getSku()) || AdPlacementConfig.stringListA.contains(purchase.getSku())
                                || AdPlacementConfig.stringListB.contains(purchase.getSku()) || AdPlacementConfig.stringListC.contains(purchase.getSku())
                                || AdPlacementConfig.stringListD.contains(purchase.getSku())) {
                            oldSkuIds.add(purchase.getSku());
                        }
                    }
                }
                // Stored before launching so a later cancellation leaves the give-up dialog a SKU
                // to offer.
                pendingSkuId = skuId;
                manager.initiatePurchaseFlow(this, skuId, oldSkuIds, "subs", new BillingManager.PurchasesListener() {
                    @Override
                    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
                        // Order of handling: every response clears the auto-show flag first. Code
                        // 1 only marks a cancellation. Any other non-zero code or a null list
                        // shows a toast. Success stores the purchases, may enable ad blocking,
                        // tracks the purchase, reports VIP status, and then leaves via
                        // finishByPageSource.
                        clearAutoShowFlag();
                        if (responseCode == 1) {
                            purchaseCancelled = true;
                            return;
                        }

                        if (responseCode != 0) {
                            showToast("Request failed");
                            return;
                        }

                        if (purchases == null) {
                            showToast("Request failed");
                            return;
                        }
                        AdManager.getInstance().setPurchases(purchases);
                        // Ad blocking is switched on only when AdManager confirms the stored
                        // purchases pass its check.
                        if (AdManager.getInstance().isPurchaseCheckPassed()) {
                            AdManager.getInstance().setAdBlock(true);
                        }

                        trackPurchaseSuccess(skuId);
                        VipStatusTracker.reportValidVipIfNeeded();

                        // isDestroyed exists only from API 17. On older versions the destroyed
                        // check is skipped and finishByPageSource always runs.
                        if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())) {
                            finishByPageSource();
                        }
                    }
                });
            } else {
                showToast("Request failed");
            }
            // The click event is logged after the flow is requested, whatever the flow's later
            // outcome.
            EventTracker.EventExtras extras = EventTracker.newExtra();
            extras.put("skuId", skuId);
            extras.put("source", pageSource);
            TraceLogger.logTraceEvent(AppContext.getContext(), "square_purchase_vip", skuId, "click", extras);
            AnalyticsManager.getInstance().logEventWithFlags("square_purchase_vip", extras.getBundle(), 2);
        }
    }

    /**
     * Exit (fade out and shrink) and enter (fade in and grow) alternate. Exit start writes the
     * item at rightsIndex and advances it, and exit end starts enter. Enter start shows the new
     * index, and enter end calls this method with true, which starts exit after 800 ms. Example:
     * first call with false: enter shows item 0. Then exit re-sets item 0 and rightsIndex becomes
     * 1, and enter shows item 1.
     */
    private void startPulseAnimation(boolean shouldDelay) {
        if (exitAnimatorSet == null || enterAnimatorSet == null) {
            exitAnimatorSet = new AnimatorSet();
            enterAnimatorSet = new AnimatorSet();
            exitAnimatorSet.playTogether(createFadeOutAnimator(rightsImage),
                    createScaleDownAnimator(rightsImage));
            // setDuration on an AnimatorSet applies to every child, so each phase lasts 300 ms
            // despite the children's own 500 ms and 150 ms values.
            exitAnimatorSet.setDuration(300);
            enterAnimatorSet.playTogether(createFadeInAnimator(rightsImage),
                    createScaleUpAnimator(rightsImage));
            enterAnimatorSet.setDuration(300);

            exitAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Once the activity is finishing, listeners stop updating views and stop
                    // chaining, which ends the loop.
                    if (isFinishing()) {
                        return;
                    }

                    if (enterAnimatorSet != null) {
                        // Cancelling a running enter set before restarting it avoids overlapping
                        // runs of the same set.
                        if (enterAnimatorSet.isRunning()) {
                            enterAnimatorSet.cancel();
                        }
                        enterAnimatorSet.start();
                    }
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    if (isFinishing()) {
                        return;
                    }
                    int rIndex = rightsIndex % rightsTexts.length;
                    rightsImage.setImageResource(rightsImageIds[rIndex]);
                    rightsText.setText(rightsTexts[rIndex]);
                    rightsIndex++;
                }
            });

            enterAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (isFinishing()) {
                        return;
                    }
                    startPulseAnimation(true);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    if (isFinishing()) {
                        return;
                    }
                    int rIndex = rightsIndex % rightsTexts.length;
                    rightsImage.setImageResource(rightsImageIds[rIndex]);
                    rightsText.setText(rightsTexts[rIndex]);
                }
            });
        }
        // Only the false call at startup starts with enter. Each later step starts with exit, so
        // the content change happens while the image is fading out.
        AnimatorSet setToStart = shouldDelay ? exitAnimatorSet : enterAnimatorSet;

        if (shouldDelay) {
            // The delay is set only on the exit set and keeps its 800 ms value for every later
            // start.
            exitAnimatorSet.setStartDelay(800);
        }

        setToStart.start();
    }

    private ObjectAnimator createFadeInAnimator(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
        animator.setDuration(500);
        return animator;
    }

    /**
     * ValueAnimator has no target property, so the update listener copies the animated value into
     * both scale axes to keep the image scaling evenly.
     */
    private ValueAnimator createScaleUpAnimator(final View view) {
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                view.setScaleX(value);
                view.setScaleY(value);
            }
        });
        animator.setDuration(150);
        return animator;
    }

    /**
     * Mirror of the grow animator, shrinking both axes from 1 to 0 so the image collapses to its
     * centre point while it fades.
     */
    private ValueAnimator createScaleDownAnimator(final View view) {
        ValueAnimator animator = ValueAnimator.ofFloat(1, 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                view.setScaleX(value);
                view.setScaleY(value);
            }
        });
        animator.setDuration(150);
        return animator;
    }

    private ObjectAnimator createFadeOutAnimator(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 1, 0);
        animator.setDuration(500);
        return animator;
    }

    /**
     * Logged only from the success path of the purchase callback, with the purchased SKU and the
     * source page.
     */
    private void trackPurchaseSuccess(String skuId) {
        EventTracker.EventExtras extras = EventTracker.newExtra();
        extras.put("skuId", skuId);
        extras.put("source", pageSource);
        TraceLogger.logTraceEvent(AppContext.getContext(), "square_purchase_vip", "success", "event", extras);
        AnalyticsManager.getInstance().logEventWithFlags("square_purchase_vip_success", extras.getBundle(), 2);
    }

    /**
     * Called once from onCreate, so each activity instance logs one enter event.
     */
    private void trackPageEnter() {
        EventTracker.EventExtras extras = EventTracker.newExtra();
        extras.put("source", pageSource);
        TraceLogger.logTraceEvent(AppContext.getContext(), "vip_square_page", "enter", "event", extras);
        AnalyticsManager.getInstance().logEventWithFlags("vip_square_page_enter", extras.getBundle(), 2);
    }

    /**
     * The background and mask loops start as soon as their views are found, before prices or the
     * benefits list are ready.
     */
    private void initViews() {
        emojiBackground = findViewById(R.id.emoji_bkg);
        emojiMask = findViewById(R.id.emoji_mask);
        rightsText = (TextView) findViewById(R.id.tv_square_rights);
        rightsImage = (ImageView) findViewById(R.id.iv_square_rights);
        closeButton = findViewById(R.id.iv_close_button);
        pay1Layout = findViewById(R.id.ll_square_pay1);
        price1Text = (TextView) findViewById(R.id.tv_square_price1);
        price2Text = (TextView) findViewById(R.id.tv_square_price2);
        action2Text = (TextView) findViewById(R.id.tv_square_action2);
        arrowView = findViewById(R.id.iv_square_arrow);
        pay2Layout = findViewById(R.id.fl_square_pay2);
        rightsRecyclerView = (RecyclerView) findViewById(R.id.rv_vip_square_rights);
        tipsText = findViewById(R.id.tv_square_tips);
        privacyView = findViewById(R.id.tv_vip_square_rights_privacy_sub);
        startBackgroundAnimation();
        startMaskAnimation();
    }

    /**
     * Runs from onPostCreate. It loads the benefit texts and images, fills the non-scrolling
     * benefits list, decides whether the tips line shows, and then starts the price query.
     */
    private void initRights() {
        rightsTexts = getResources().getStringArray(R.array.vip_square_rights);
        TypedArray ar = getResources().obtainTypedArray(R.array.vip_square_rights_imgs);
        int len = ar.length();
        rightsImageIds = new int[len];
        for (int i = 0; i < len; i++)
            rightsImageIds[i] = ar.getResourceId(i, 0);
        // A TypedArray must be recycled after use; its ids are already copied into rightsImageIds.
        ar.recycle();

        NoneScrollLinearLayoutManager manager = new NoneScrollLinearLayoutManager(this, RecyclerView.VERTICAL, false);
        manager.setSmoothScrollbarEnabled(false);
        rightsRecyclerView.setLayoutManager(manager);
        rightsRecyclerView.setNestedScrollingEnabled(false);

        RightTextAdapter adapter = new RightTextAdapter();
        // Copied into an ArrayList so the privacy line can be appended. This affects only the list
        // shown in the RecyclerView; the pulse animation keeps using rightsTexts.
        List<String> rights = new ArrayList<>(Arrays.asList(rightsTexts));
        boolean isShowPrivacy = "1".equals(RemoteConfig.getInstance().
                getString("vip_square_privacy_protection", "0"));
        if (isShowPrivacy) {
            rights.add(getString(R.string.vip_square_privacy_protection));
            privacyView.setVisibility(View.VISIBLE);
        } else {
            privacyView.setVisibility(View.GONE);
        }
        adapter.setItems(rights);
        rightsRecyclerView.setAdapter(adapter);

        // Tips show when remote config "vip_square_tips" is "1" and the source is one of
        // shouldShowTips' pages, and they always show for the cool-font keyboard source.
        boolean shouldShowTips = "1".equals(RemoteConfig.getInstance().getString("vip_square_tips", "0")) && shouldShowTips();
        if (shouldShowTips || "Page_Keyboard_Menu_Cool_Font_Vip".equals(pageSource)) {
            tipsText.setText(R.string.vip_square_tips_text);
            tipsText.setVisibility(View.VISIBLE);
        } else {
            // Without tips, every row except the first gets 15 px of top spacing.
            rightsRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    if (parent.getChildAdapterPosition(view) != 0) {
                        outRect.top = 15;
                    }
                }
            });
            tipsText.setVisibility(View.GONE);
        }

        querySkuDetails();
    }

    private boolean shouldShowTips() {
        if (TextUtils.isEmpty(pageSource)) {
            return false;
        }

        switch (pageSource) {
            case "Page_Interstitial":
            case "Page_Page_Sticker2Store_Fragment":
            case "Page_Theme_Creator":
            case "Page_Vip_Theme":
            case "Page_Theme_Detail":
            case "Page_Keyboard_Toolbar_Vip":
                return true;
        }
        return false;
    }

    /**
     * Decrements the retry count before trying, so at most three setups start. A setup begins only
     * when the manager is missing or not ready. Its finish callback runs querySkuDetails again,
     * which may retry until the count reaches zero.
     */
    private void retrySetupBilling() {
        if (setupRetriesLeft <= 0) {
            return;
        }
        setupRetriesLeft--;
        if (AppContext.getBillingManager() == null || !AppContext.isBillingReady()) {
            AppContext.setupBilling(new BillingManager.SetupListener() {
                @Override
                public void onBillingClientSetupFinished() {
                    querySkuDetails();
                }
            });
        }
    }

    /**
     * A missing manager or response code 3 shows a toast and retries setup. A manager that is not
     * ready retries silently. Otherwise it requests "subs" details for stringListC minus any SKU
     * in stringListG.
     */
    private void querySkuDetails() {
        BillingManager manager = AppContext.getBillingManager();
        if (manager == null ||
                manager != null && manager.getBillingClientResponseCode() == 3) {
            showToast("Request failed");
            retrySetupBilling();
        } else {
            if (!AppContext.isBillingReady()) {
                retrySetupBilling();
                return;
            }
            final List<String> skuIds = new ArrayList<>();
            for (String sId : AdPlacementConfig.stringListC) {
                if (!AdPlacementConfig.stringListG.contains(sId)) {
                    skuIds.add(sId);
                }
            }

            // Checked after building the list so no query starts for a closing screen.
            if (isFinishing()) {
                return;
            }
            manager.querySkuDetailsAsync("subs", skuIds, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                    // The response code is not checked; only the list is. Fewer results than
                    // requested SKUs count as a failure.
                    if (skuDetailsList == null || skuDetailsList.size() < skuIds.size()) {
                        showToast("Request failed");
                        return;
                    }
                    try {
                        // Index of the last result. An empty result can only pass the size check
                        // above when nothing was requested, and then this returns early.
                        int sz = skuDetailsList.size() - 1;
                        if (sz < 0) {
                            return;
                        }
                        for (SkuDetails detail : skuDetailsList) {
                            if (!AdManager.getInstance().isWhitelisted(detail.getSku())) {
                                skuDetailsMap.put(detail.getSku(), detail);
                            }
                        }
                        OwnSkuDetail sd;
                        // Picks the result for the first requested SKU when it is last, otherwise
                        // takes the first result. Example: request [A, B] with results [B, A] uses
                        // A at the end. Results [A, B] fail the match and use A at index 0.
                        if (skuIds.get(0).equals(skuDetailsList.get(sz).getSku())) {
                            sd = new OwnSkuDetail(skuDetailsList.get(sz).getSku(),
                                    skuDetailsList.get(sz).c(),
                                    skuDetailsList.get(sz).d(),
                                    skuDetailsList.get(sz).e());
                        } else {
                            sd = new OwnSkuDetail(skuDetailsList.get(0).getSku(),
                                    skuDetailsList.get(0).c(),
                                    skuDetailsList.get(0).d(),
                                    skuDetailsList.get(0).e());
                        }

                        // Only a complete response reveals the first price and the second button.
                        // Until then, pay2Layout keeps whatever visibility the layout gave it.
                        price1Text.setVisibility(View.VISIBLE);
                        price1Text.setText(getString(R.string.vip_duration_month_price, sd.getPrice()));

                        pay2Layout.setVisibility(View.VISIBLE);
                        updatePriceButtons();

                        if ("Keyboard_Menu_Vip".equals(pageSource)) {
                            PrefUtils.putBoolean(AppContext.getContext(), "KEYBOARD_MENU_VIP_RED_POINT", true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Returns early while finishing or before views are bound. Otherwise it sets the second button
     * to a purchasable or subscribed state according to the last SKU in stringListC.
     */
    private void updatePriceButtons() {
        if (isFinishing()) {
            return;
        }
        if (price2Text == null) {
            return;
        }
        String sku2 = AdPlacementConfig.stringListC.get(AdPlacementConfig.stringListC.size() - 1);
        // Purchasable only when the last SKU is not owned and AdManager does not report a passed
        // purchase check.
        if (!AdManager.getInstance().isPurchased(sku2) && !AdManager.getInstance().isPurchaseCheckPassed()) {
            if (AdManager.getInstance().isPurchaseCheckPassed()) {
                action2Text.setText(R.string.vip_square_upgrade);
                action2Text.setTextColor(getResources().getColor(R.color.white));
                pay2Layout.setClickable(true);
                pay1Layout.setClickable(false);
                pay2Layout.setBackgroundResource(R.drawable.setup_wizard_btn_step_background_night);
                price2Text.setVisibility(View.GONE);
                arrowView.setVisibility(View.VISIBLE);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startShakeAnimation();
                    }
                }, 0);
            } else {
                // Remote config "vip_square_button_continue" set to "1" changes the label to
                // "continue". Any other value shows the free-start label.
                String flag = RemoteConfig.getInstance().getString("vip_square_button_continue", "0");
                if ("1".equals(flag)) {
                    action2Text.setText(R.string.vip_square_continue);
                } else {
                    action2Text.setText(R.string.vip_square_start_free);
                }
                action2Text.setTextColor(getResources().getColor(R.color.white));
                pay2Layout.setClickable(true);
                pay1Layout.setClickable(true);
                pay2Layout.setBackgroundResource(R.drawable.setup_wizard_btn_step_background_night);
                price2Text.setVisibility(View.VISIBLE);
                arrowView.setVisibility(View.VISIBLE);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startShakeAnimation();
                    }
                }, 0);
            }
        } else {
            // Subscribed state: the second button becomes unclickable and greyed, its price and
            // arrow are hidden, and any running arrow shake is stopped.
            price2Text.setVisibility(View.GONE);
            pay2Layout.setClickable(false);
            pay1Layout.setClickable(true);
            pay2Layout.setBackgroundResource(R.drawable.vip_square_btn_background_night);
            action2Text.setTextColor(getResources().getColor(R.color.vip_square_disable_text));
            action2Text.setText(R.string.vip_square_subscribed);
            arrowView.setVisibility(View.GONE);
            if (translationAnimator != null && translationAnimator.isRunning()) {
                translationAnimator.cancel();
            }
        }
    }

    /**
     * Keyframes come from the arrow width when first built. Example: width 40 gives 0, -20, 0, 20,
     * 0 px over 800 ms, linear, repeating forever. A width of 0 at that moment gives a shake of 0
     * px for the animator's lifetime.
     */
    private void startShakeAnimation() {
        if (translationAnimator == null) {
            translationAnimator = ObjectAnimator.ofFloat(arrowView,
                    "translationX", 0, -arrowView.getWidth() / 2.f,
                    0, arrowView.getWidth() / 2.f, 0);
            translationAnimator.setDuration(800);
            translationAnimator.setRepeatCount(ValueAnimator.INFINITE);
            translationAnimator.setInterpolator(new LinearInterpolator());
        }
        translationAnimator.start();
    }

    @Override
    public void onBackPressed() {
        // The dialog check comes first and uses up the one-time flag. When the dialog opens, the
        // press stops here.
        if (shouldShowGiveUpDialog()) {
            showGiveUpDialog();
            return;
        }
        // When this screen is the only activity in its task, came from the keyboard and the
        // purchase check has not passed, NavigationActivity is opened before finishing, so the app
        // keeps a screen open.
        if (isTaskRoot() && isKeyboardVipSource()
                && !AdManager.getInstance().isPurchaseCheckPassed()) {
            startActivity(NavigationActivity.newIntent(this, getPageName()));
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_square);

        Intent intent = getIntent();
        // Both extras are optional. Without them pageSource stays null and autoShow stays false.
        if (intent != null) {
            if (intent.hasExtra("PAGE_SOURCE")) {
                pageSource = intent.getStringExtra("PAGE_SOURCE");
            }
            if (intent.hasExtra("PAGE_IS_AUTO_SHOW")) {
                autoShow = intent.getBooleanExtra("PAGE_IS_AUTO_SHOW", false);
            }
        }

        // Only views, animations, click handlers and the enter event are set up here. The benefits
        // list and the price query wait for onPostCreate.
        initViews();
        bindClickListeners();
        trackPageEnter();
    }

    @Override
    protected void onDestroy() {
        // The dismissal is counted before the animators are released; both steps run before the
        // superclass teardown.
        notifyAutoShowDismissed();
        releaseAnimators();
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // initRights starts the SKU query, so prices may arrive before or after the pulse starts.
        initRights();

        postDelayed((new Runnable() {
            public void run() {
                // Clears any view animation on the rights image before the first pulse step starts
                // with the enter set.
                rightsImage.clearAnimation();
                startPulseAnimation(false);
            }
        }), 0);
    }

    /**
     * Also passed to NavigationActivity as the source when back navigation opens it.
     */
    @Override
    public String getPageName() {
        return "vip_square";
    }
}
