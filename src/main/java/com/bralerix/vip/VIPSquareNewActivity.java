/*
 * Subscription purchase screen that serves as the view for a VipPurchasePresenter. onCreate binds
 * the views, reads the source and auto-show extras, loads the presenter, and then wires the
 * buttons and the rights carousel. After that, the presenter drives the screen through the
 * VipPayView callbacks: it fills in prices, switches the second button between its states, reports
 * errors and finishes the page. Each pay button buys an id from AdPlacementConfig.stringListC, the
 * first button the first entry and the second button the last. A back press may be intercepted by
 * a give-up dialog, and the carousel scrolls only while the activity is resumed.
 */
package com.bralerix.vip;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.kikatech.config.RemoteConfig;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.adconfig.AdPlacementConfig;
import com.bralerix.ikeyboarduirestruct.NavigationActivity;
import com.bralerix.manager.AdManager;
import com.bralerix.model.app.Right;
import com.bralerix.ui.BaseActivity;
import com.bralerix.vip.rights.RightsPagerAdapter;
import com.bralerix.widget.pager.LoopViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class VIPSquareNewActivity extends BaseActivity implements VipPayView {

    private View closeButton;
    private View pay1Layout;
    private View pay2Layout;
    private TextView price1View;
    private TextView price2View;
    private TextView yearlyPriceView;
    private TextView action2View;
    private View arrowView;
    private TextView tipsView;
    private LoopViewPager viewPager;
    private CircleIndicator pageIndicator;

    /**
     * Built lazily by startArrowAnimation and then reused; it is null until that first call and
     * again after cancelArrowAnimation.
     */
    private ObjectAnimator arrowAnimator;

    /**
     * Created in onCreate before any listener or callback can use it.
     */
    private VipPayContract presenter;

    /**
     * onCreate reads these two extras back; without them the source is null and auto-show is
     * false.
     */
    public static Intent createIntent(Context context, String source, boolean isAutoShow) {
        Intent intent = new Intent(context, VIPSquareNewActivity.class);
        intent.putExtra("PAGE_SOURCE", source);
        intent.putExtra("PAGE_IS_AUTO_SHOW", isAutoShow);
        return intent;
    }

    /**
     * Setting the field to null makes the next start build a fresh animator from the arrow's
     * current width.
     */
    private void cancelArrowAnimation() {
        if (arrowAnimator != null) {
            arrowAnimator.cancel();
            arrowAnimator = null;
        }
    }

    /**
     * Clearing the translucent flag and enabling system bar backgrounds is what allows
     * setStatusBarColor to take effect. The bar is painted in the page background color rather
     * than made see-through. Below Lollipop nothing changes.
     */
    private void setStatusBarTransparent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.vip_square_background));
        }
    }

    private void onLayoutReady() {
    }

    private void setupContent() {
        setClickListeners();
        setupRights();
    }

    private void bindViews() {
        closeButton = findViewById(R.id.iv_close_button);
        pay1Layout = findViewById(R.id.ll_square_pay1);
        pay2Layout = findViewById(R.id.fl_square_pay2);
        price1View = findViewById(R.id.tv_square_price1);
        price2View = findViewById(R.id.tv_square_price2);
        yearlyPriceView = findViewById(R.id.tv_vip_square_yearly_price);
        action2View = findViewById(R.id.tv_square_action2);
        arrowView = findViewById(R.id.iv_square_arrow);
        tipsView = findViewById(R.id.tv_square_tips);
        viewPager = findViewById(R.id.view_pager);
        pageIndicator = findViewById(R.id.ci_view_pager_indicator);
    }

    private void setClickListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // With a single entry in stringListC, both buttons buy the same id; an empty list makes
        // either click throw IndexOutOfBoundsException.
        pay1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.purchase(AdPlacementConfig.stringListC.get(0));
            }
        });
        pay2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.purchase(AdPlacementConfig.stringListC.get(AdPlacementConfig.stringListC.size() - 1));
            }
        });
    }

    /**
     * Pairs image resource ids with the description strings plus one appended privacy-protection
     * string, stopping at the shorter list. For example, 6 images and 4 strings plus the extra one
     * give 5 rights, and the sixth image is dropped. An image entry that is not a resource yields
     * id 0.
     */
    private void setupRights() {
        TypedArray rightImgTypedArray = getResources().obtainTypedArray(R.array.vip_square_new_rights_imgs);
        int size = rightImgTypedArray.length();
        Integer[] resIds = new Integer[size];
        for (int i = 0; i < size; i++) {
            resIds[i] = rightImgTypedArray.getResourceId(i, 0);
        }
        // The typed array has to be recycled once the ids have been copied out.
        rightImgTypedArray.recycle();

        viewPager.setInterval(2000L);
        String[] rightDesStringArray = getResources().getStringArray(R.array.vip_square_rights);

        List<String> rightsStrings = new ArrayList<>(Arrays.asList(rightDesStringArray));
        rightsStrings.add(getString(R.string.vip_square_privacy_protection));

        List<Right> rights = new ArrayList<>();
        int minSize = Math.min(rightsStrings.size(), resIds.length);
        for (int i = 0; i < minSize; i++) {
            Right right = new Right(resIds[i], rightsStrings.get(i));
            rights.add(right);
        }

        viewPager.setAdapter(new RightsPagerAdapter(rights));
        pageIndicator.setViewPager(viewPager);

        // Tips show when the remote flag vip_square_tips is "1" on an interstitial page, or on any
        // cool-font page whatever the flag says. A missing flag reads as "0".
        boolean showTips = "1".equals(RemoteConfig.getInstance().getString("vip_square_tips", "0"))
                && presenter.isInterstitialPage();
        showTips = showTips || presenter.isCoolFontPage();
        if (!showTips) {
            tipsView.setVisibility(View.GONE);
        } else {
            tipsView.setText(R.string.vip_square_tips_text);
            tipsView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Relabels the keep-subscribe layout, hides its close button and ignores outside touches. The
     * dialog therefore ends only through its two buttons or the back key.
     */
    private void showGiveUpDialog() {
        final MaterialDialog dialog = new MaterialDialog.Builder(this).customView(R.layout.dialog_vip_keep_subscribe, false).
                cancelable(true).canceledOnTouchOutside(false).build();
        View layout = dialog.getCustomView();
        final TextView positiveButton = (TextView) layout.findViewById(R.id.subscribe);
        TextView negativeButton = (TextView) layout.findViewById(R.id.cancel);
        positiveButton.setText(R.string.give_up_google_pay_dialog_positive_text);
        negativeButton.setText(R.string.give_up_google_pay_dialog_negative_text);
        TextView title = (TextView) layout.findViewById(R.id.dialog_custom_theme_background_unlock_msg);
        title.setText(R.string.give_up_google_pay_dialog_title);
        ImageView emojiImageView = (ImageView) layout.findViewById(R.id.dialog_emoji);
        emojiImageView.setImageResource(R.drawable.icon_giveup_emoji);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                presenter.retryPurchase();
            }
        });
        // Giving up notifies the presenter first and then runs the normal back path, which calls
        // shouldShowGiveUpDialog again before finishing.
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                presenter.onGiveUp();
                onBackPressed();
            }
        });
        View close = layout.findViewById(R.id.dialog_close_button);
        close.setVisibility(View.GONE);
        showDialog(dialog);
    }

    /**
     * Swings the arrow left and right by half its width every 800 ms, repeating forever; a
     * 40-pixel arrow moves 0, -20, 0, 20, 0. The width is read only when the animator is first
     * built, so a width of 0 at that moment makes every keyframe 0 and the arrow does not move.
     */
    private void startArrowAnimation() {
        if (arrowAnimator == null) {
            arrowAnimator = ObjectAnimator.ofFloat(arrowView, "translationX",
                    0, -arrowView.getWidth()/2f, 0 , arrowView.getWidth()/2f, 0);
            arrowAnimator.setDuration(800);
            arrowAnimator.setRepeatCount(ValueAnimator.INFINITE);
            arrowAnimator.setInterpolator(new LinearInterpolator());
        }
        arrowAnimator.start();
    }

    @Override
    public void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void finishPage() {
        finish();
    }

    /**
     * Reports the page as active until finish has been called.
     */
    @Override
    public boolean isActive() {
        return !isFinishing();
    }

    @Override
    public void showError(String tips) {
        // Null or empty messages are dropped, so no blank toast is shown.
        if (TextUtils.isEmpty(tips)) {
            return;
        }
        showToast(tips);
    }

    /**
     * Fills the monthly template with the price and makes the second pay button visible.
     */
    @Override
    public void showPrice(String price) {
        if (isFinishing()) {
            return;
        }
        price1View.setVisibility(View.VISIBLE);
        price1View.setText(getString(R.string.vip_duration_month_price, price));
        pay2Layout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showYearlyPrice(String price) {
        if (isFinishing()) {
            return;
        }
        yearlyPriceView.setText(price);
    }

    /**
     * Redraws the second button from the purchase state; nothing changes on a finishing page or
     * when the price view is not bound.
     */
    @Override
    public void showContent() {
        if (isFinishing()) {
            return;
        }
        if (price2View == null) {
            return;
        }
        // The last stringListC id is the upgrade product. Owning it, or passing the purchase
        // check, shows the second button as subscribed and disabled, leaves only the first button
        // clickable, and hides and stops the arrow.
        final String upgradeId = AdPlacementConfig.stringListC.get(AdPlacementConfig.stringListC.size() - 1);
        boolean isSubscribedOne = AdManager.getInstance().isPurchased(upgradeId);
        if (isSubscribedOne || AdManager.getInstance().isPurchaseCheckPassed()) {
            price2View.setVisibility(View.GONE);
            pay2Layout.setClickable(false);
            pay1Layout.setClickable(true);
            pay2Layout.setBackgroundResource(R.drawable.vip_square_btn_background_night);
            action2View.setTextColor(getResources().getColor(R.color.vip_square_disable_text));
            action2View.setText(R.string.vip_square_subscribed);
            arrowView.setVisibility(View.GONE);
            // The animator is cancelled but kept, so a later startArrowAnimation reuses it.
            if (arrowAnimator != null && arrowAnimator.isRunning()) {
                arrowAnimator.cancel();
            }
            return;
        }
        final boolean premiumUser = AdManager.getInstance().isPurchaseCheckPassed();
        if (premiumUser) {
            action2View.setText(R.string.vip_square_upgrade);
            action2View.setTextColor(getResources().getColor(R.color.white));
            pay2Layout.setClickable(true);
            pay1Layout.setClickable(false);
            pay2Layout.setBackgroundResource(R.drawable.setup_wizard_btn_step_background_night);
            price2View.setVisibility(View.GONE);
            arrowView.setVisibility(View.VISIBLE);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    startArrowAnimation();
                }
            }, 0);
        } else {
            // In this branch both buttons are clickable and the second price is shown. The remote
            // flag vip_square_button_continue set to "1" changes the label from start-free to
            // continue.
            final boolean isNewButtonString = "1".equals(RemoteConfig.getInstance().getString("vip_square_button_continue", "0"));
            if (isNewButtonString) {
                action2View.setText(R.string.vip_square_continue);
            } else {
                action2View.setText(R.string.vip_square_start_free);
            }
            action2View.setTextColor(getResources().getColor(R.color.white));
            pay2Layout.setClickable(true);
            pay1Layout.setClickable(true);
            pay2Layout.setBackgroundResource(R.drawable.setup_wizard_btn_step_background_night);
            price2View.setVisibility(View.VISIBLE);
            arrowView.setVisibility(View.VISIBLE);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    startArrowAnimation();
                }
            }, 0);
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * The presenter may intercept the back press with the give-up dialog. Otherwise, the
     * navigation screen opens before finishing when three conditions hold: this is the task's root
     * activity, the presenter reports an expired-VIP page, and the purchase check has not passed.
     * Finishing the root would otherwise end the task with nothing shown.
     */
    @Override
    public void onBackPressed() {
        if (presenter.shouldShowGiveUpDialog()) {
            showGiveUpDialog();
            return;
        }
        if (isTaskRoot()) {
            boolean firstIn = presenter.isExpiredVipPage();
            if (firstIn && !AdManager.getInstance().isPurchaseCheckPassed()) {
                Intent intent = NavigationActivity.newIntent(this, getPageName());
                startActivity(intent);
            }
        }
        finish();
    }

    @Override
    public String getPageName() {
        return "vip_square_new";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTransparent();
        setContentView(R.layout.activity_vip_square_new);
        bindViews();
        String extraSource = null;
        boolean isAutoShow = false;
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("PAGE_SOURCE")) {
                extraSource = intent.getStringExtra("PAGE_SOURCE");
            }
            if (intent.hasExtra("PAGE_IS_AUTO_SHOW")) {
                isAutoShow = intent.getBooleanExtra("PAGE_IS_AUTO_SHOW", false);
            }
        }
        // The presenter is created and loaded before setupContent, because setupRights and the
        // click listeners call into it.
        presenter = new VipPurchasePresenter();
        presenter.load(this, extraSource, isAutoShow);
        setupContent();
    }

    @Override
    protected void onDestroy() {
        // Releases the presenter and stops the endlessly repeating arrow animation before the
        // activity is torn down.
        presenter.release();
        cancelArrowAnimation();
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        onLayoutReady();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Auto-scroll runs only between onResume and onPause, so the carousel is idle while the
        // page is not in front.
        viewPager.stopAutoScroll();
    }

    @Override
    protected void onResume() {
        super.onResume();
        viewPager.startAutoScroll();
    }
}
