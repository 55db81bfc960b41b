/*
 * Builds and runs the VIP purchase screen: two chained asynchronous billing queries load
 * subscription SKUs, then one-time SKUs, and fill three cards in a ViewPager with a rights grid
 * below them and a buy panel of month and year rows. Selecting a page calls selectTab, which sets
 * the button texts, the rights flags, the default selectedSkuId and the click handling for that
 * tab. Opening or closing the buy panel animates the panel height and shrinks or regrows the
 * pager. Purchases go through BillingManager with purchasesListener, which hands the result to
 * AdManager and moves to the matching tab. Both dialogs and most user steps are logged to
 * TraceLogger and AnalyticsManager.
 */
package com.bralerix.vip;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.inputmethod.latin.LatinIME;
import com.google.android.material.snackbar.Snackbar;
import com.kikatech.config.RemoteConfig;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.adconfig.AdPlacementConfig;
import com.bralerix.application.AppContext;
import com.bralerix.billing.BillingManager;
import com.bralerix.billing.OwnSkuDetail;
import com.bralerix.analytics.EventTracker;
import com.bralerix.ikeyboarduirestruct.NavigationActivity;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.manager.AdManager;
import com.bralerix.manager.AnalyticsManager;
import com.bralerix.theme.ThemeInflater;
import com.bralerix.ui.BaseActivity;
import com.bralerix.util2.DensityUtils;
import com.bralerix.util2.PrefUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Vip2Activity extends BaseActivity {
    private Toolbar toolbar;
    /**
     * Entry point read from the PAGE_SOURCE extra in onCreate; it is attached to every analytics
     * event and also decides the back navigation and the tab chosen after a purchase.
     */
    private String pageSource = "";
    /**
     * Page to open first, from the TAB_INDEX extra; the error-view retry and the one-second retry
     * also load this tab, not the page currently shown.
     */
    private int initialTab = 0;
    /**
     * Holds the creation timestamp until onDestroy, which overwrites it with the time spent on the
     * screen in milliseconds.
     */
    private long enterTime = -1;
    /**
     * Card height in dp, computed in setupViews from the screen width; every height use clamps it
     * to at least 170 dp.
     */
    private int cardHeight = 170;

    // vip_bg_2 背景容器
    private ViewGroup backgroundLayout;
    // 是否显示购买panel
    private boolean buyPanelVisible = false;
    private ViewPager viewPager;
    private RecyclerView rightsRecyclerView;
    private ProgressBar progressBar;
    private VipRightsAdapter rightsAdapter;
    private VipCardPagerAdapter pagerAdapter;
    // 卡片列表
    private List<VipSkuGroup> cardList;

    // buy panel
    private ViewGroup buyPanel;
    /**
     * Month row (index 0) and year row (index 1) of the buy panel; bindSkuDetails fills their
     * prices and enabled state, and selectPlan marks which one is chosen.
     */
    private View monthItemView, yearItemView;
    /**
     * Both buttons share one click listener set in bindBuyClicks, so their behaviour depends only
     * on buyPanelVisible and the current page.
     */
    private TextView buyButton, buyOutButton;
    /**
     * SKU that the next buy click purchases; selectTab sets a default, bindSkuDetails may replace
     * it, and tapping a row overrides it.
     */
    private String selectedSkuId;
    /**
     * Detail lists in config order: vipDetails follows stringListB (trial tab), svipDetails
     * follows stringListC (subscription tab), inAppDetails follows stringListE or stringListF (VIP
     * tab).
     */
    private ArrayList<OwnSkuDetail> vipDetails = new ArrayList<>();
    private ArrayList<OwnSkuDetail> svipDetails = new ArrayList<>();
    private ArrayList<OwnSkuDetail> inAppDetails = new ArrayList<>();
    /**
     * SKU id to detail caches filled by both billing queries; later queries overwrite entries with
     * the same id.
     */
    private Map<String, OwnSkuDetail> skuDetailMap = new HashMap<>();
    private Map<String, SkuDetails> rawSkuDetailMap = new HashMap<>();

    // 动画同步锁
    private Object animLock = new Object();
    // 收缩viewpager的动画
    ValueAnimator shrinkAnimator = null;
    // 放大viewpager的动画
    ValueAnimator growAnimator = null;
    // 显示panel的动画
    ValueAnimator showPanelAnimator = null;
    // 隐藏panel的动画
    ValueAnimator hidePanelAnimator = null;

    /**
     * Page positions of the three cards; they match the order in which loadSkuDetails adds cards
     * to cardList and the indicators updated by updateIndicators.
     */
    private int trialTabIndex = 0;
    private int vipTabIndex = 1;
    private int subscriptionTabIndex = 2;

    // 是否有挂起的vip有效弹框
    private boolean validDialogPending = false;
    /**
     * Lets the give-up dialog appear at most once per activity instance; shouldShowGiveUpDialog
     * clears it when it says yes.
     */
    private boolean giveUpDialogAvailable = true;
    /**
     * Set when the billing flow reports a user cancel; it is one of the conditions for offering
     * the give-up dialog.
     */
    private boolean purchaseCanceled = false;
    /**
     * Last SKU and type passed to purchase, kept so the give-up dialog can restart the same
     * purchase.
     */
    private String pendingSkuId = "";
    private String pendingSkuType = "";

    // 已加载详情的SKU id
    private List<String> vipSkuIds = new ArrayList<String>();
    private List<String> svipSkuIds = new ArrayList<>();
    /**
     * Posted one second after onCreate; if no adapter has been built by then, the SKU load for the
     * initial tab is started again.
     */
    Runnable loadRetryRunnable = new Runnable() {
        @Override
        public void run() {
            if (Vip2Activity.this.pagerAdapter == null) {
                Vip2Activity.this.loadSkuDetails(initialTab);
            }
        }
    };

    /**
     * Receives the billing flow result. In the Play Billing library code 0 is success and 1 is a
     * user cancel; a cancel only sets purchaseCanceled, any other non-zero code or a null list
     * shows a snackbar and stops. On success AdManager takes the purchase list, ads are blocked if
     * its purchase check passes, the buy day is logged, and the tab is restored unless the
     * activity is already destroyed (that check exists from API 17 on).
     */
    BillingManager.PurchasesListener purchasesListener = new BillingManager.PurchasesListener() {
        @Override
        public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
            if (responseCode == 1) {
                purchaseCanceled = true;
                return;
            } else if (responseCode != 0) {
                Snackbar.make(toolbar, "Request failed", Snackbar.LENGTH_SHORT).show();
                return;
            }

            if (purchases == null) {
                Snackbar.make(toolbar, "Request failed", Snackbar.LENGTH_SHORT).show();
                return;
            }
            AdManager.getInstance().setPurchases(purchases);

            if (AdManager.getInstance().isPurchaseCheckPassed()) {
                AdManager.getInstance().setAdBlock(true);
            }

            // 记录购买当天是会员第几天
            logBuySuccessDay();

            // 购买成功, 回跳到对应的tab
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {

            } else {
                restoreTabFromSource();
            }
        }
    };

    // 收缩viewpager
    private synchronized void shrinkPager() {
        // Animates the pager height from max(cardHeight, 170) dp down to 52 dp over 500 ms; a
        // shrink already running is cancelled first so two do not write the height at once. Once
        // the animation passes its halfway fraction the adapter's cards are collapsed, so the card
        // content changes while the pager is still shrinking. It reads pagerAdapter in every
        // frame, so it is only started when an adapter exists.
        synchronized (animLock) {
            if (shrinkAnimator != null) {
                shrinkAnimator.cancel();
                shrinkAnimator = null;
            }
            shrinkAnimator = ValueAnimator.ofInt(DensityUtils.dp2px(Vip2Activity.this, cardHeight > 170 ? cardHeight : 170.0f), DensityUtils.dp2px(Vip2Activity.this, 52.0f));
            shrinkAnimator.setDuration(500);
            shrinkAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            shrinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer) animation.getAnimatedValue();
                    if (animation.getAnimatedFraction() > 0.5) {
                        Vip2Activity.this.pagerAdapter.collapse();
                    }
                    viewPager.getLayoutParams().height = value;
                    viewPager.requestLayout();
                }
            });
            shrinkAnimator.start();
        }
    }

    /**
     * One listener serves both buy buttons. With the panel open it buys selectedSkuId as "subs" on
     * the trial and subscription pages and as "inapp" on the VIP page. With the panel closed the
     * VIP page buys the one-time SKU at once, while the other pages open the panel, or first show
     * the keep-subscribe dialog if a standalone purchase already exists. Called on every tab bind;
     * each call replaces the previous listener.
     */
    private void bindBuyClicks() {
        View.OnClickListener buyClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buyPanelVisible) {
                    int index = viewPager.getCurrentItem();
                    purchase(selectedSkuId, (index == trialTabIndex || index == subscriptionTabIndex) ? "subs" : "inapp");
                } else {
                    if (viewPager.getCurrentItem() != vipTabIndex) {
                        if (AdManager.getInstance().hasStandalonePurchase()) {
                            showKeepSubscribeDialog();
                        } else {
                            setBuyPanelVisible(true);
                        }
                    } else {
                        purchase(selectedSkuId, "inapp");
                    }
                }
            }
        };
        buyOutButton.setOnClickListener(buyClickListener);
        buyButton.setOnClickListener(buyClickListener);
    }

    /**
     * Offered on back press after a cancelled purchase. It reuses the keep-subscribe layout with
     * its own texts, title and emoji, and hides the close button so the choices are the two texts
     * or a back cancel. The positive text retries purchase with the pending SKU and type saved by
     * the last purchase call; the show and each click are logged with the page source.
     */
    private void showGiveUpDialog() {
        final MaterialDialog dialog = new MaterialDialog.Builder(this)
                .customView(R.layout.dialog_vip_keep_subscribe, false)
                .cancelable(true)
                .canceledOnTouchOutside(false)
                .build();
        View container = dialog.getCustomView();
        TextView subscribeText = (TextView) container.findViewById(R.id.subscribe);
        TextView cancelText = (TextView) container.findViewById(R.id.cancel);

        subscribeText.setText(R.string.give_up_google_pay_dialog_positive_text);
        cancelText.setText(R.string.give_up_google_pay_dialog_negative_text);

        TextView titleTv = (TextView) container.findViewById(R.id.dialog_custom_theme_background_unlock_msg);
        titleTv.setText(R.string.give_up_google_pay_dialog_title);

        ImageView emtoji = (ImageView) container.findViewById(R.id.dialog_emoji);
        emtoji.setImageResource(R.drawable.icon_giveup_emoji);

        subscribeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                purchase(pendingSkuId, pendingSkuType);
                EventTracker.EventExtras extras = EventTracker.newExtra();
                extras.put("source", pageSource);
                TraceLogger.reportEvent(AppContext.getContext(), "dialog_give_up_google_pay", "try_free", "click", extras);
                AnalyticsManager.getInstance().logEventWithFlags("dialog_give_up_google_pay_try_free", extras.getBundle(), 2);
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                EventTracker.EventExtras extras = EventTracker.newExtra();
                extras.put("source", pageSource);
                TraceLogger.reportEvent(AppContext.getContext(), "dialog_give_up_google_pay", "give_up", "click", extras);
                AnalyticsManager.getInstance().logEventWithFlags("dialog_give_up_google_pay_give_up", extras.getBundle(), 2);
            }
        });
        container.findViewById(R.id.dialog_close_button).setVisibility(View.GONE);
        showDialog(dialog);
        EventTracker.EventExtras extras = EventTracker.newExtra();
        extras.put("source", pageSource);
        TraceLogger.reportEvent(AppContext.getContext(), "dialog_give_up_google_pay", "show", "show", extras);
        AnalyticsManager.getInstance().logEventWithFlags("dialog_give_up_google_pay_show", extras.getBundle(), 2);
    }

    /**
     * Shown when the user already owns a standalone purchase and taps buy on a subscription page.
     * Continue opens the buy panel; cancel and the close button both dismiss and log the same
     * cancel event.
     */
    private void showKeepSubscribeDialog() {
        final MaterialDialog dialog = new MaterialDialog.Builder(this)
                .customView(R.layout.dialog_vip_keep_subscribe, false)
                .cancelable(true)
                .canceledOnTouchOutside(false)
                .build();
        View container = dialog.getCustomView();
        container.findViewById(R.id.subscribe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.EventExtras extras = EventTracker.newExtra();
                extras.put("source", pageSource);
                TraceLogger.reportEvent(AppContext.getContext(), "vip_keep_subscribe", "continue", "event", extras);
                AnalyticsManager.getInstance().logEventWithFlags("vip_keep_subscribe_continue", extras.getBundle(), 2);
                setBuyPanelVisible(true);
                dialog.dismiss();
            }
        });
        container.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.EventExtras extras = EventTracker.newExtra();
                extras.put("source", pageSource);
                TraceLogger.reportEvent(AppContext.getContext(), "vip_keep_subscribe", "cancel", "event", extras);
                AnalyticsManager.getInstance().logEventWithFlags("vip_keep_subscribe_cancel", extras.getBundle(), 2);
                dialog.dismiss();
            }
        });
        container.findViewById(R.id.dialog_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.EventExtras extras = EventTracker.newExtra();
                extras.put("source", pageSource);
                TraceLogger.reportEvent(AppContext.getContext(), "vip_keep_subscribe", "cancel", "event", extras);
                AnalyticsManager.getInstance().logEventWithFlags("vip_keep_subscribe_cancel", extras.getBundle(), 2);
                dialog.dismiss();
            }
        });
        showDialog(dialog);
    }

    // 记录第一次进入vip的时间
    private void recordFirstEnterTime() {
        // Stores the current time only while no value exists, so the first visit time stays fixed
        // on later calls.
        long firstTime = PrefUtils.getLong(Vip2Activity.this, "vip_enter_first_time", -1L);
        if (firstTime == -1) {
            // 记录时间
            PrefUtils.putLong(Vip2Activity.this, "vip_enter_first_time", System.currentTimeMillis());
        }
    }

    // 记录第一天和之后每天进入vip的次数
    private void recordEnterCount() {
        // Increments a persisted visit counter and logs it together with the day number since the
        // first visit.
        long firstTime = PrefUtils.getLong(Vip2Activity.this, "vip_enter_first_time", -1L);
        if (firstTime == -1) {
            recordFirstEnterTime();
        }
        // Adding one day before dividing makes the count start at 1: a first visit 30 hours ago
        // gives (30 h + 24 h) / 24 h = 2, and any time within the first 24 hours gives 1.
        long day = (System.currentTimeMillis() - firstTime + 86400000L) / 86400000L;

        long count = PrefUtils.getLong(Vip2Activity.this, "vip_enter_count", 0L);
        count++;
        PrefUtils.putLong(Vip2Activity.this, "vip_enter_count", count);

        EventTracker.EventExtras extras = EventTracker.newExtra();
        extras.put("source", pageSource);
        extras.put("day", day + "");
        extras.put("count", PrefUtils.getLong(Vip2Activity.this, "vip_enter_count", 0L) + "");
        TraceLogger.reportEvent(AppContext.getContext(), "vip_enter_count", "vip", "event", extras);
        AnalyticsManager.getInstance().logEventWithFlags("vip_enter_count", extras.getBundle(), 2);
    }

    /**
     * Logs on which day, counted from the first visit, a purchase succeeded; called from
     * purchasesListener after a successful result.
     */
    private void logBuySuccessDay() {
        long firstTime = PrefUtils.getLong(Vip2Activity.this, "vip_enter_first_time", -1L);
        if (firstTime == -1) {
            recordFirstEnterTime();
        }
        // Same day numbering as recordEnterCount, with the divisor written out as 24 * 60 * 60 *
        // 1000 = 86400000 ms.
        long day = (System.currentTimeMillis() - firstTime + 86400000L) / (24L * 60L * 60L * 1000L);

        EventTracker.EventExtras extras = EventTracker.newExtra();
        extras.put("source", pageSource);
        extras.put("day", day + "");
        TraceLogger.reportEvent(AppContext.getContext(), "vip_buy_success_day", "vip", "event", extras);
        AnalyticsManager.getInstance().logEventWithFlags("vip_buy_success_day", extras.getBundle(), 2);
    }

    /**
     * Both static builders return an intent for VipSquareActivity, not for this activity, passing
     * only the context, the page source and, in the second one, the flag.
     */
    public static Intent createSquareIntent(Context context, int tabIndex, String pageSource) {
        Intent intent = VipSquareActivity.getStartIntent(context, pageSource);
        return intent;
    }

    public static Intent createSquareIntentWithFlag(Context context, String pageSource, boolean withFlag) {
        Intent intent = VipSquareActivity.getStartIntent(context, pageSource, withFlag);
        return intent;
    }

    /**
     * Logs the chosen plan (index 0 month, otherwise year) with its SKU id, which is empty when
     * the list is null or too short for the index. It then sets the selected state so only the row
     * for index 0 or 1 and its check icon look selected.
     */
    private void selectPlan(int index, List<String> skuList) {
        EventTracker.EventExtras extras = EventTracker.newExtra();
        extras.put("source", pageSource);
        extras.put("vip_sub_type", index == 0 ? "month" : "year");
        extras.put("vip_id", (skuList == null || skuList.size() <= index) ? "" : skuList.get(index));
        TraceLogger.reportEvent(AppContext.getContext(), "vip_sub_type", "vip", "event", extras);
        AnalyticsManager.getInstance().logEventWithFlags("vip_sub_type", extras.getBundle(), 2);

        monthItemView.setSelected(index == 0);
        yearItemView.setSelected(index == 1);
        ((ImageView) monthItemView.findViewById(R.id.vip_check_1)).setSelected(index == 0);
        ((ImageView) yearItemView.findViewById(R.id.vip_check_3)).setSelected(index == 1);
    }

    /**
     * For subscriptions, owned SKUs found in the config lists are gathered as old SKUs and passed
     * to the purchase flow along with the new one; in-app purchases pass an empty list. The SKU
     * and type are saved as pending before the flow starts, for the give-up dialog. The click
     * event is logged even when no billing manager exists and only a snackbar is shown.
     */
    private void purchase(String sku, final String skuType) {
        BillingManager mBillingManager = AppContext.getBillingManager();
        if (mBillingManager != null) {
            List<Purchase> purchases = AdManager.getInstance().getPurchases();
            ArrayList<String> oldSkuList = new ArrayList<>();
            if (purchases != null && skuType.equals("subs")) {
                for (Purchase purchase : purchases) {
                    // 已购买的订阅作为旧SKU传给购买流程
                    if (AdPlacementConfig.stringListA.contains(purchase.getSku())
                            || AdPlacementConfig.stringListA.contains(purchase.getSku())
                            || AdPlacementConfig.stringListB.contains(purchase.getSku())
                            || AdPlacementConfig.stringListC.contains(purchase.getSku())
                            || AdPlacementConfig.stringListD.contains(purchase.getSku())) {
                        oldSkuList.add(purchase.getSku());
                    }
                }
            }

            pendingSkuId = sku;
            pendingSkuType = skuType;
            mBillingManager.initiatePurchaseFlow(this, sku, oldSkuList, skuType, purchasesListener);
        } else {
            Snackbar.make(toolbar, "Request failed", Snackbar.LENGTH_SHORT).show();
        }
        EventTracker.EventExtras extras = EventTracker.newExtra();
        extras.put("skuId", sku);
        extras.put("source", pageSource);
        TraceLogger.reportEvent(AppContext.getContext(), "purchase_vip", sku, "click", extras);
        AnalyticsManager.getInstance().logEventWithFlags("purchase_vip", extras.getBundle(), 2);
    }

    /**
     * Fills the month and year rows from a detail list that must be the same length as its id
     * list; otherwise a snackbar is shown and the rows and buy clicks are left as they were.
     * Position 0 of the ids is the month row and position 1 the year row.
     */
    private void bindSkuDetails(List<OwnSkuDetail> vipDetails, final List<String> skuIds) {
        boolean purchased;
        int defaultSku = -1;
        int index = -1;
        if (vipDetails == null || vipDetails.size() != skuIds.size()) {
            Snackbar.make(toolbar, "Request failed", Snackbar.LENGTH_SHORT).show();
            return;
        }
        // index tracks the position in the list, so defaultSku ends as the last unpurchased entry:
        // with month owned and year not it becomes 1, and with both owned it stays -1 and is reset
        // to 0 below.
        for (OwnSkuDetail detail : vipDetails) {
            purchased = AdManager.getInstance().isPurchased(detail.getSku());
            index++;

            // 有可能一个已经买了, 但只要还有一个是没买的, 就可以把buy panel默认选到它上面
            if (!purchased) {
                defaultSku = index;
            }

            // A purchased row is made unclickable and disabled and its check icon cleared; the
            // price text comes from getOriginalPrice with factor 1.0 for the month row and 12.0
            // for the year row.
            if (detail.getSku().equals(skuIds.get(0))) {
                monthItemView.setClickable(!purchased);
                monthItemView.setEnabled(!purchased);
                ((ImageView) monthItemView.findViewById(R.id.vip_check_1)).setEnabled(!purchased);
                ((ImageView) monthItemView.findViewById(R.id.vip_check_1)).setSelected(false);
                ((TextView) monthItemView.findViewById(R.id.vip_item_tv_1)).setText(detail.getOriginalPrice(1.0f));
                monthItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedSkuId = skuIds.get(0);
                        selectPlan(0, skuIds);
                    }
                });
            } else if (detail.getSku().equals(skuIds.get(1))) {
                // svip的SKU还要看svip是否已买
                if (svipSkuIds.contains(detail.getSku()) && AdManager.getInstance().hasSecondaryPurchase()) {
                    // Only the year row is locked by an existing secondary purchase, and only when
                    // its SKU is one of the subscription-tab ids.
                    purchased = true;
                }

                yearItemView.setClickable(!purchased);
                yearItemView.setEnabled(!purchased);
                ((ImageView) yearItemView.findViewById(R.id.vip_check_3)).setEnabled(!purchased);
                ((ImageView) yearItemView.findViewById(R.id.vip_check_3)).setSelected(false);
                ((ImageView) yearItemView.findViewById(R.id.vip_item_discount_3)).setEnabled(!purchased);
                ((TextView) yearItemView.findViewById(R.id.vip_item_tv_3)).setText(detail.getOriginalPrice(12.0f));
                yearItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedSkuId = skuIds.get(1);
                        selectPlan(1, skuIds);
                    }
                });
            }
        }

        // Overrides the default that selectTab set just before, so the panel opens with a SKU that
        // can still be bought when one exists.
        defaultSku = defaultSku < 0 ? 0 : defaultSku;
        selectedSkuId = skuIds.get(defaultSku);
        selectPlan(defaultSku, skuIds);
        bindBuyClicks();
    }

    /**
     * Toggles the buy panel with a 500 ms height animation of backgroundLayout between 0 and 220
     * dp. buyPanelVisible changes at the start of either direction, so clicks during the animation
     * already see the new state. Showing also collapses the cards and shrinks the pager; hiding
     * regrows the pager and only hides the views once the animation ends.
     */
    private void setBuyPanelVisible(boolean show) {
        if (show) {
            buyPanel.setVisibility(View.VISIBLE);
            buyPanelVisible = true;

            if (showPanelAnimator != null) {
                showPanelAnimator.cancel();
                showPanelAnimator = null;
            }
            // A show animation still running is cancelled so only one animator writes the
            // background height.
            showPanelAnimator = ValueAnimator.ofInt(DensityUtils.dp2px(this, 0), DensityUtils.dp2px(this, 220));
            showPanelAnimator.setDuration(500);
            showPanelAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            showPanelAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    int value = (Integer) animator.getAnimatedValue();
                    Vip2Activity.this.backgroundLayout.getLayoutParams().height = value;
                    Vip2Activity.this.backgroundLayout.requestLayout();
                }
            });
            showPanelAnimator.start();

            // The pager is shrunk only with an adapter, because the shrink animation calls into
            // pagerAdapter.
            backgroundLayout.setVisibility(View.VISIBLE);
            if (pagerAdapter != null) {
                pagerAdapter.collapse();
                shrinkPager();
            }

        } else {
            buyPanelVisible = false;

            if (hidePanelAnimator != null) {
                hidePanelAnimator.cancel();
                hidePanelAnimator = null;
            }
            // The hide animator is separate from the show animator, and neither cancels the other.
            hidePanelAnimator = ValueAnimator.ofInt(DensityUtils.dp2px(this, 220), DensityUtils.dp2px(this, 0));
            hidePanelAnimator.setDuration(500);
            hidePanelAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            hidePanelAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    int value = (Integer) animator.getAnimatedValue();
                    Vip2Activity.this.backgroundLayout.getLayoutParams().height = value;
                    Vip2Activity.this.backgroundLayout.requestLayout();
                }
            });

            // 动画结束隐藏整个viewgroup
            hidePanelAnimator.addListener(new AnimatorListenerAdapter() {
                // When the height reaches 0 the background and panel are removed from layout and
                // the outer buy button is shown again.
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    Vip2Activity.this.backgroundLayout.setVisibility(View.GONE);
                    Vip2Activity.this.buyPanel.setVisibility(View.GONE);
                    buyOutButton.setVisibility(View.VISIBLE);
                }
            });

            hidePanelAnimator.start();

            if (pagerAdapter != null) {
                expandPager();
            }
        }
    }

    /**
     * Applies one page's state: indicators, button colours and texts, rights flags and default
     * SKU. The trial and subscription pages bind their detail lists into the month and year rows;
     * the VIP page only rebinds the buy clicks. An open panel is closed afterwards, so switching
     * pages always returns to the card view.
     */
    private void selectTab(int index) {
        updateIndicators(index);

        if (index == trialTabIndex) {
            buyOutButton.setVisibility(View.VISIBLE);
            buyOutButton.setBackground(getResources().getDrawable(R.drawable.vip_buy_bg_gold));
            buyOutButton.setTextColor(getResources().getColor(R.color.vip_buy_gold_text));
            if (AdManager.getInstance().hasPrimaryPurchase()) {
                buyButton.setText(getResources().getString(R.string.subscribe_again));
                buyOutButton.setText(getResources().getString(R.string.subscribe_again));
            } else {
                buyButton.setText(getResources().getString(R.string.get_3_days_free));
                buyOutButton.setText(getResources().getString(R.string.get_3_days_free));
            }

            populateRights(trialTabIndex);
            // First config SKU is a fallback; bindSkuDetails replaces it whenever the detail and
            // id lists match in size.
            selectedSkuId = AdPlacementConfig.stringListB.get(0);
            bindSkuDetails(vipDetails, vipSkuIds);
        } else if (index == subscriptionTabIndex) {
            buyOutButton.setVisibility(View.VISIBLE);
            buyOutButton.setBackground(getResources().getDrawable(R.drawable.vip_buy_bg_gold));
            buyOutButton.setTextColor(getResources().getColor(R.color.vip_buy_gold_text));
            // The subscription page text switches to "subscribe again" when a secondary purchase
            // exists.
            if (AdManager.getInstance().hasSecondaryPurchase() || AdManager.getInstance().hasSecondaryPurchase()) {
                buyButton.setText(getResources().getString(R.string.subscribe_again));
                buyOutButton.setText(getResources().getString(R.string.subscribe_again));
            } else {
                buyButton.setText(getResources().getString(R.string.get_3_days_free));
                buyOutButton.setText(getResources().getString(R.string.get_3_days_free));
            }

            populateRights(subscriptionTabIndex);
            selectedSkuId = AdPlacementConfig.stringListC.get(0);
            bindSkuDetails(svipDetails, svipSkuIds);
        } else {
            buyOutButton.setVisibility(View.VISIBLE);
            buyOutButton.setBackground(getResources().getDrawable(R.drawable.vip_buy_bg_gold));
            buyOutButton.setTextColor(getResources().getColor(R.color.vip_buy_gold_text));
            if (AdManager.getInstance().hasStandalonePurchase()) {
                buyOutButton.setText(getResources().getString(R.string.purchased));
            } else {
                buyOutButton.setText(getResources().getString(R.string.vip_join_now));
            }

            populateRights(vipTabIndex);
            // The one-time SKU comes from stringListF while the adapter's countdown still has
            // seconds left, otherwise from stringListE, matching the list queried in
            // loadSkuDetails.
            selectedSkuId = AdPlacementConfig.stringListE.get(0);
            if (VipCardPagerAdapter.getRemainingLimitSeconds(AppContext.getContext()) > 0L) {
                selectedSkuId = AdPlacementConfig.stringListF.get(0);
            }

            // An owned standalone purchase gives the button the dark background and bought text
            // colour after the gold defaults set above.
            if (AdManager.getInstance().hasStandalonePurchase()) {
                buyOutButton.setBackgroundResource(R.drawable.vip_buy_bg_dark);
                buyOutButton.setTextColor(getResources().getColor(R.color.vip_bought_gold_text));
            }
            bindBuyClicks();
        }

        // Closing happens last so the hide animation runs on the newly bound page state.
        if (buyPanelVisible) {
            setBuyPanelVisible(false);
        }
    }

    /**
     * Builds the ten rights in a fixed order and marks each as acknowledged from the flag array
     * for the page; flags match rights by position, so a new right needs a new entry in every
     * array. Only the trial page leaves the first two rights unmarked; the VIP page and every
     * other index mark all ten.
     */
    private void populateRights(int index) {
        List<VipPurchaseResult> result = new ArrayList<>();
        result.add(new VipPurchaseResult(R.drawable.ic_theme_download, getResources().getString(R.string.vip_right_1)));
        result.add(new VipPurchaseResult(R.drawable.ic_only_vip, getResources().getString(R.string.vip_right_3)));
        result.add(new VipPurchaseResult(R.drawable.ic_remove_ad, getResources().getString(R.string.vip_right_2)));
        result.add(new VipPurchaseResult(R.drawable.ic_10000, getResources().getString(R.string.vip_right_4)));
        result.add(new VipPurchaseResult(R.drawable.ic_unlock, getResources().getString(R.string.vip_right_5)));
        result.add(new VipPurchaseResult(R.drawable.ic_storage, getResources().getString(R.string.vip_right_6)));
        result.add(new VipPurchaseResult(R.drawable.ic_service, getResources().getString(R.string.vip_right_7)));
        result.add(new VipPurchaseResult(R.drawable.ic_identity, getResources().getString(R.string.vip_right_8)));
        result.add(new VipPurchaseResult(R.drawable.ic_faster, getResources().getString(R.string.vip_right_9)));
        result.add(new VipPurchaseResult(R.drawable.ic_more, getResources().getString(R.string.vip_right_10)));
        boolean[] hasItems1 = new boolean[]{false, false, true, true, true, true, true, true, true, true};
        boolean[] hasItems2 = new boolean[]{true, true, true, true, true, true, true, true, true, true};
        boolean[] hasItems3 = new boolean[]{true, true, true, true, true, true, true, true, true, true};
        boolean[] items;
        if (index == trialTabIndex) {
            items = hasItems1;
        } else if (index == vipTabIndex) {
            items = hasItems2;
        } else {
            items = hasItems3;
        }
        for (int i = 0; i < result.size(); i++) {
            result.get(i).setAcknowledged(items[i]);
        }
        rightsAdapter.setItems(result, index);
    }

    /**
     * Loads prices in two chained steps, then builds the pager. The first query asks for all
     * subscription ids (lists B, C, D) and needs at least as many results as lists B and C hold
     * together; the second asks for the one-time ids and needs at least one. Failing either step,
     * or having no usable billing manager, shows the error view. On success a new adapter with
     * three cards replaces the old one and the requested tab is selected.
     */
    private void loadSkuDetails(final int index) {
        final List<String> subsList = new ArrayList<String>();
        subsList.addAll(AdPlacementConfig.stringListB);
        subsList.addAll(AdPlacementConfig.stringListC);
        subsList.addAll(AdPlacementConfig.stringListD);

        progressBar.setVisibility(View.VISIBLE);
        // In the Play Billing library response code 3 means billing is unavailable; the error view
        // shown here retries on tap.
        if (AppContext.getBillingManager() == null || AppContext.getBillingManager() != null && AppContext.getBillingManager().getBillingClientResponseCode() == 3) {
            // 无法使用结算服务时显示错误
            findViewById(R.id.error_msg).setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            return;
        }

        AppContext.getBillingManager().querySkuDetailsAsync("subs", subsList, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                // Example: with two ids in list B and two in list C, a response of three details
                // is rejected as a failure even though list D adds more requested ids.
                if (skuDetailsList != null && skuDetailsList.size() >= AdPlacementConfig.stringListB.size() + AdPlacementConfig.stringListC.size()) {
                    // SKUs that AdManager reports as whitelisted are skipped and never reach the
                    // caches or the tab lists.
                    for (SkuDetails detail : skuDetailsList) {
                        // 被排除的SKU不缓存
                        if (AdManager.getInstance().isWhitelisted(detail.getSku())) {
                            continue;
                        }
                        skuDetailMap.put(detail.getSku(), new OwnSkuDetail(detail.getSku(), detail.c(), detail.d(), detail.e()));
                        rawSkuDetailMap.put(detail.getSku(), detail);
                    }

                    // A list that is already full from an earlier load is cleared so reloads do
                    // not add entries twice; a partial list is kept, and the id check below adds
                    // only the ids it lacks.
                    if (vipDetails.size() >= AdPlacementConfig.stringListB.size()) {
                        vipDetails.clear();
                        vipSkuIds.clear();
                    }
                    // vip有序
                    for (String sku : AdPlacementConfig.stringListB) {
                        OwnSkuDetail detail = skuDetailMap.get(sku);
                        if (detail == null) {
                            continue;
                        }
                        if (!vipSkuIds.contains(sku)) {
                            vipDetails.add(detail);
                            vipSkuIds.add(sku);
                        }
                    }

                    // Same rebuild for the subscription page, in stringListC order.
                    if (svipDetails.size() >= AdPlacementConfig.stringListC.size()) {
                        svipDetails.clear();
                        svipSkuIds.clear();
                    }
                    for (String sku : AdPlacementConfig.stringListC) {
                        OwnSkuDetail detail = skuDetailMap.get(sku);
                        if (detail == null) {
                            continue;
                        }
                        if (!svipSkuIds.contains(sku)) {
                            svipDetails.add(detail);
                            svipSkuIds.add(sku);
                        }
                    }

                    // The one-time list is chosen here and again in selectTab by the same
                    // countdown test, so both use the same SKU set while the countdown runs.
                    List<String> skuList = AdPlacementConfig.stringListE;
                    if (VipCardPagerAdapter.getRemainingLimitSeconds(AppContext.getContext()) > 0L) {
                        skuList = AdPlacementConfig.stringListF;
                    }
                    final List<String> inAppSkus = skuList;

                    AppContext.getBillingManager().querySkuDetailsAsync("inapp", skuList, new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                            // An empty one-time result fails the whole load, even if the
                            // subscription step succeeded.
                            if (skuDetailsList == null || skuDetailsList.size() < 1) {
                                findViewById(R.id.error_msg).setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                return;
                            }
                            for (SkuDetails detail : skuDetailsList) {
                                skuDetailMap.put(detail.getSku(), new OwnSkuDetail(detail.getSku(), detail.c(), detail.d(), detail.e()));
                                rawSkuDetailMap.put(detail.getSku(), detail);
                            }
                            // inAppDetails is rebuilt from scratch on each load, in the order of
                            // the queried id list.
                            if (inAppDetails.size() >= 1) {
                                inAppDetails.clear();
                            }

                            for (String sku : inAppSkus) {
                                OwnSkuDetail detail = skuDetailMap.get(sku);
                                if (detail == null) {
                                    continue;
                                }
                                inAppDetails.add(detail);
                            }

                            // The indicator row stays hidden until the first successful load.
                            findViewById(R.id.error_msg).setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                            findViewById(R.id.vip_two_indicator_layout).setVisibility(View.VISIBLE);

                            // 填充pager
                            cardList.clear();
                            // 填充inapp
                            VipSkuGroup inAppSkuGroup = new VipSkuGroupPrimary(R.layout.layout_vip_unlimited_svip_card, inAppDetails);
                            // Cards are added in the order trial (vipDetails), VIP one-time
                            // (inAppDetails), subscription (svipDetails), matching the tab indices
                            // 0, 1 and 2.
                            VipSkuGroup subsSkuGroup = new VipSkuGroupSecondary(R.layout.layout_vip_svip_card, svipDetails);
                            VipSkuGroup vipCard = new SkuVipCardItem(R.layout.layout_vip_vip_card, vipDetails);
                            cardList.add(vipCard);
                            cardList.add(inAppSkuGroup);
                            cardList.add(subsSkuGroup);

                            // A fresh adapter is built on every load; being non-null is also what
                            // stops loadRetryRunnable from loading again.
                            pagerAdapter = new VipCardPagerAdapter(Vip2Activity.this);
                            // When the limited-time countdown ends, the SKU load runs again for
                            // the page on screen, so the one-time list switches from stringListF
                            // back to stringListE.
                            pagerAdapter.setCountdownListener(new VipCardPagerAdapter.CountdownListener() {
                                @Override
                                public void onCountdownFinished() {
                                    // 重新加载当前tab
                                    loadSkuDetails(viewPager.getCurrentItem());
                                }
                            });
                            // 购买面板展开且不在vip tab时收起
                            pagerAdapter.setBuyListener(new VipCardPagerAdapter.BuyListener() {
                                // A card buy click with the panel open on a subscription page
                                // closes the panel.
                                @Override
                                public void onBuyClick() {
                                    if (buyPanelVisible && viewPager.getCurrentItem() != vipTabIndex) {
                                        setBuyPanelVisible(false);
                                    }
                                }
                            });
                            // Cards start expanded, matching the full pager height set in
                            // setupViews.
                            pagerAdapter.setExpanded(true);
                            // viewpager中间加点缝隙
                            Vip2Activity.this.viewPager.setPageMargin(DensityUtils.dp2px(Vip2Activity.this, 12.0f));
                            Vip2Activity.this.viewPager.setAdapter(pagerAdapter);
                            pagerAdapter.setCards(cardList);
                            // selectTab runs explicitly because setCurrentItem to the page already
                            // shown, such as 0 on first load, does not fire onPageSelected.
                            selectTab(index);
                            viewPager.setCurrentItem(index);
                            // 延迟0.2秒刷新当前卡片
                            if (index == vipTabIndex) {
                                // The VIP card is refreshed again 200 ms later, once the pager has
                                // laid it out.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        pagerAdapter.refreshCardAt(index);
                                    }
                                }, 200);
                            }

                            // A successful load from the keyboard menu entry stores a preference
                            // flag.
                            if ("Keyboard_Menu_Vip".equals(pageSource)) {
                                PrefUtils.putBoolean(Vip2Activity.this, "KEYBOARD_MENU_VIP_RED_POINT", true);
                            }
                        }
                    });
                } else {
                    findViewById(R.id.error_msg).setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    private void showValidDialogIfNeeded() {
        // The flag is set in onCreate and cleared before the dialog is built, so it appears at
        // most once, on the first onResume after a passed purchase check.
        if (!validDialogPending) {
            return;
        }
        validDialogPending = false;
        final MaterialDialog dialog = new MaterialDialog.Builder(this)
                .customView(R.layout.dialog_vip_valid, false)
                .cancelable(true)
                .canceledOnTouchOutside(false)
                .build();
        View container = dialog.getCustomView();
        // 点击试用
        container.findViewById(R.id.dialog_custom_theme_background_btn)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setBuyPanelVisible(true);
                        dialog.dismiss();
                    }
                });

        // 点击关闭
        container.findViewById(R.id.dialog_custom_theme_background_close_button)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

        // The try button opens the buy panel; the close button only dismisses.
        showDialog(dialog);
    }

    private void checkValidDialogPending() {
        // Read once in onCreate; a purchase made later in this session does not set the flag.
        if (AdManager.getInstance().isPurchaseCheckPassed()) {
            this.validDialogPending = true;
        }
    }

    private void bindViews() {
        // All views come from activity_vip_two and must exist there; later methods use them
        // without null checks, except toolbar.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        viewPager = (ViewPager) findViewById(R.id.vip_two_view_pager);
        rightsRecyclerView = (RecyclerView) findViewById(R.id.vip_two_rights);
        progressBar = (ProgressBar) findViewById(R.id.loading_vip_list);
        backgroundLayout = (ViewGroup) findViewById(R.id.vip_bg_2);

        buyPanel = (ViewGroup) findViewById(R.id.vip_buy_panel);
        monthItemView = findViewById(R.id.vip_item_1);
        yearItemView = findViewById(R.id.vip_item_3);
        buyButton = (TextView) findViewById(R.id.vip_buy);
        buyOutButton = (TextView) findViewById(R.id.vip_buy_out);
    }

    private void setupViews() {
        // Toolbar colours and icon are read from the current theme through ThemeInflater; the
        // navigation icon mirrors for right-to-left layouts from KitKat on.
        if (toolbar != null) {
            toolbar.setTitle(R.string.vip_square);
            toolbar.setTitleTextColor(ThemeInflater.getInstance((Context) this).getColor(R.attr.accent_color));

            toolbar.setNavigationIcon(ThemeInflater.getInstance((Context) this).getDrawable(R.attr.ic_back));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                toolbar.getNavigationIcon().setAutoMirrored(true);
            }

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        // Five columns lay the ten rights out as two rows of five.
        rightsRecyclerView.setLayoutManager(new GridLayoutManager(this, 5));
        rightsAdapter = new VipRightsAdapter();
        rightsRecyclerView.setAdapter(rightsAdapter);

        // A limit of 3 keeps all three cards alive, so the collapse and expand calls reach every
        // card.
        viewPager.setOffscreenPageLimit(3);

        // The page height is 2.8/5 of the width left after padding: on a 1080 px wide screen with
        // no padding that is 604.8 px, about 201 dp at density 3, which is above the 170 dp floor
        // and so kept.
        final float pageWidth = (float) ((getResources().getDisplayMetrics().widthPixels - viewPager.getPaddingLeft() - viewPager.getPaddingRight()) * 2.8 / 5);
        cardHeight = DensityUtils.px2dp(this, pageWidth);
        viewPager.getLayoutParams().height = DensityUtils.dp2px(this, cardHeight > 170 ? cardHeight : 170);
        viewPager.requestLayout();

        // page change
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Refreshes the new card, applies its tab state through selectTab and logs the tab
            // index with the source.
            @Override
            public void onPageSelected(int arg0) {

                if (pagerAdapter != null) {
                    pagerAdapter.refreshCardAt(arg0);
                }
                selectTab(arg0);

                EventTracker.EventExtras extras = EventTracker.newExtra();
                extras.put("tab", arg0 + "");
                extras.put("source", pageSource);
                TraceLogger.reportEvent(AppContext.getContext(), "vip_tab", "vip", "event", extras);
                AnalyticsManager.getInstance().logEventWithFlags("vip_tab", extras.getBundle(), 2);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        // buy panel
        buyPanel.setOnClickListener(new View.OnClickListener() {
            // Tapping the panel area outside the rows closes it.
            @Override
            public void onClick(View v) {
                if (buyPanelVisible) {
                    setBuyPanelVisible(false);
                }
            }
        });

        // 拦截背景上的点击
        backgroundLayout.setOnClickListener(new View.OnClickListener() {
            // An empty click listener makes the background clickable, so taps on it are consumed
            // and do not reach views behind it.
            @Override
            public void onClick(View v) {

            }
        });

    }

    private void setupErrorView() {
        findViewById(R.id.error_msg).setVisibility(View.GONE);
        // The error view starts hidden and retries the load for initialTab when tapped.
        findViewById(R.id.error_msg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadSkuDetails(initialTab);
            }
        });
    }

    private boolean shouldShowGiveUpDialog() {
        // A remote config value of 0 (also the default) turns the dialog off entirely.
        if (RemoteConfig.getInstance().getInt("give_up_google_pay_dialog", 0) == 0) return false;
        // It needs a prior user cancel, no passed purchase check, a saved pending SKU and type,
        // and the dialog not yet shown in this instance.
        if (!giveUpDialogAvailable || !purchaseCanceled || AdManager.getInstance().isPurchaseCheckPassed() || TextUtils.isEmpty(pendingSkuId) || TextUtils.isEmpty(pendingSkuType)) {
            return false;
        }

        // Spending the single chance here means a second back press after dismissing the dialog
        // goes on to finish the activity.
        giveUpDialogAvailable = false;
        return true;
    }

    // 放大viewpager
    private synchronized void expandPager() {
        // Reverse of shrinkPager: grows the pager from 52 dp to max(cardHeight, 170) dp over 500
        // ms and expands the cards after the halfway fraction; only a grow already running is
        // cancelled first.
        synchronized (animLock) {
            if (growAnimator != null) {
                growAnimator.cancel();
                growAnimator = null;
            }
            growAnimator = ValueAnimator.ofInt(DensityUtils.dp2px(this, 52), DensityUtils.dp2px(this, cardHeight > 170 ? cardHeight : 170));
            growAnimator.setDuration(500);
            growAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            growAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    int value = (Integer) animator.getAnimatedValue();
                    if (animator.getAnimatedFraction() > 0.5) {
                        Vip2Activity.this.pagerAdapter.expand();

                    }
                    viewPager.getLayoutParams().height = value;
                    viewPager.requestLayout();
                }
            });
            growAnimator.start();
        }
    }

    /**
     * Enables only the indicator matching index 0, 1 or 2; any other index leaves all three
     * disabled.
     */
    public void updateIndicators(int index) {
        View indicator1 = findViewById(R.id.indicator1);
        View indicator2 = findViewById(R.id.indicator2);
        View indicator3 = findViewById(R.id.indicator3);
        indicator1.setEnabled(index == 0);
        indicator2.setEnabled(index == 1);
        indicator3.setEnabled(index == 2);
    }

    /**
     * Back first closes an open buy panel, then may offer the give-up dialog once; otherwise it
     * finishes. When this screen is the task root and was opened from the keyboard menu or toolbar
     * entry, or from the cool-font entry without a passed purchase check, NavigationActivity is
     * started first so the user does not leave the app.
     */
    @Override
    public void onBackPressed() {
        if (buyPanelVisible) {
            setBuyPanelVisible(false);
            return;
        }

        if (shouldShowGiveUpDialog()) {
            showGiveUpDialog();
            return;
        }
        // 如果入口为这两个地方并且是在进程root, 就跳回对应的页面
        if (isTaskRoot()
                && ("Keyboard_Menu_Vip".equals(pageSource) || "Page_Keyboard_Toolbar_Vip".equals(pageSource))) {
            startActivity(NavigationActivity.newIntent(this, getPageName()));
        }
        if (isTaskRoot() && "Page_Keyboard_Menu_Cool_Font_Vip".equals(pageSource) && !AdManager.getInstance().isPurchaseCheckPassed()) {
            startActivity(NavigationActivity.newIntent(this, getPageName()));
        }
        finish();
    }

    /** The page reads its colours and icons through ThemeInflater; it has its own toolbar. */
    @Override
    public int getThemeRes() {
        return R.style.AppTheme_NoActionBar;
    }

    /**
     * Reads the tab extra, sets the valid-dialog flag and first-visit time, then binds and
     * configures views before reading the page source. The source is read before recordEnterCount
     * and loadSkuDetails so their events carry it, and recordFirstEnterTime runs before
     * recordEnterCount so the day count has a stored start time.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_two);

        if (getIntent() != null && getIntent().hasExtra("TAB_INDEX")) {
            initialTab = getIntent().getIntExtra("TAB_INDEX", 0);
        }

        checkValidDialogPending();
        recordFirstEnterTime();

        cardList = new ArrayList<VipSkuGroup>();
        bindViews();
        setupViews();
        setupErrorView();
        if (getIntent() != null && getIntent().hasExtra("PAGE_SOURCE")) {
            pageSource = getIntent().getStringExtra("PAGE_SOURCE");
        }

        recordEnterCount();
        loadSkuDetails(initialTab);
        // handler is used here without being declared in this class; the retry fires once after
        // one second.
        handler.postDelayed(loadRetryRunnable, 1000);

        // Timestamp taken last; onDestroy turns it into the stay duration.
        enterTime = System.currentTimeMillis();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the adapter countdown, whose finish callback would otherwise call loadSkuDetails
        // on this activity after destruction.
        if (pagerAdapter != null) {
            pagerAdapter.cancelCountdown();
        }
        // Converts the stored entry time into milliseconds spent on the screen and logs it with
        // the source to both analytics paths.
        enterTime = System.currentTimeMillis() - enterTime;
        Bundle bundle = new Bundle();
        bundle.putLong("time", enterTime);
        bundle.putString("source", pageSource);
        AnalyticsManager.getInstance().logEventWithFlags("vip_stay_duration", bundle, 2);

        EventTracker.EventExtras extras = EventTracker.newExtra();
        extras.put("time", String.valueOf(enterTime));
        extras.put("source", pageSource);
        // This report uses the immediate TraceLogger call with the LatinIME instance as its
        // context.
        TraceLogger.reportEventNow(LatinIME.getInstance(), "vip_stay_duration", "vip_stay_duration", "time", extras);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the pending valid-membership dialog, if any, once the screen is visible.
        showValidDialogIfNeeded();
    }

    @Override
    public String getPageName() {
        // Also passed as the origin when back navigation starts NavigationActivity.
        return "vip";
    }

    /**
     * 购买成功后, 根据来源切换tab或直接退出
     */
    protected void restoreTabFromSource() {
        // Closes the panel, then maps the page source to a number. Only "Page_Theme_Detail" maps
        // to 0, and that source sets RESULT_OK and finishes. Every other source, including
        // unlisted ones that stay at -1, moves to the page of the owned purchase checked first:
        // standalone to the VIP page, else secondary to the subscription page, else primary to the
        // trial page; with none of these the page stays as it is.
        if (buyPanelVisible) {
            this.setBuyPanelVisible(false);
        }
        int prevTab = -1;
        switch (pageSource) {
            case "Page_Theme_Detail":
                prevTab = 0;
                break;
            case "Page_Sticker2Store_activity":
                prevTab = 2;
                break;
            case "Page_Interstitial":
                prevTab = 1;
                break;
            case "Page_Sticker2Store_Optimize_activity":
                prevTab = 3;
                break;
            case "Page_Page_Sticker2Store_Fragment":
                prevTab = 4;
                break;
            case "Page_Theme_Creator":
                prevTab = 5;
                break;
            case "Keyboard_Menu_Vip":
                prevTab = 6;
                break;
            case "Page_Keyboard_Toolbar_Vip":
                prevTab = 7;
                break;
        }

        // The only value tested is 0, so the numbers from 1 to 7 all behave the same way.
        if (prevTab != 0) {
            if (viewPager == null) return;
            // Each branch sets the page, refreshes that card and then calls selectTab so the
            // buttons show the bought state even when the page does not change.
            if (AdManager.getInstance().hasStandalonePurchase()) {
                viewPager.setCurrentItem(vipTabIndex);
                pagerAdapter.refreshCardAt(vipTabIndex);

                selectTab(vipTabIndex);
            } else if (AdManager.getInstance().hasSecondaryPurchase()) {
                viewPager.setCurrentItem(subscriptionTabIndex);
                pagerAdapter.refreshCardAt(subscriptionTabIndex);

                selectTab(subscriptionTabIndex);
            } else if (AdManager.getInstance().hasPrimaryPurchase()) {
                if (trialTabIndex < 0) return;

                viewPager.setCurrentItem(trialTabIndex);
                pagerAdapter.refreshCardAt(trialTabIndex);

                selectTab(trialTabIndex);
            }
        } else {
            // 正常购买直接退出
            setResult(RESULT_OK);
            // Returns RESULT_OK to the caller, so the theme detail entry can react to the
            // purchase.
            finish();
        }
    }
}
