/*
 * Builds the panel that shows FunModel content types. The panel has a top view, a bottom bar
 * filled from FunViewFactory models, and a middle FunContainerView laid out between them, with a
 * BackgroundPresenter attached to the whole layout. Type changes in the middle view arrive through
 * onFunTypeChanged. Each onShow refreshes the background, notifies the container, and starts a
 * TaskChain that checks the emoji style and posts events on a background executor, then picks at
 * most one delayed dialog on the main executor. taskId links that chain to onDestroy, which
 * cancels it.
 */
package com.bralerix.inputmethod.keyboard.ui.module.drarino;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.android.inputmethod.latin.analysis.PerformanceTracker;
import com.drarino.flags.FeatureFlags;
import com.kikatech.config.RemoteConfig;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.application.AppContext;
import com.bralerix.emojiegg.EmojiEgg;
import com.bralerix.inputmethod.keyboard.emoji.EmojiData;
import com.bralerix.inputmethod.keyboard.receiver.KeyboardSessionState;
import com.bralerix.inputmethod.keyboard.service.EmojiLoader;
import com.bralerix.inputmethod.keyboard.service.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceType;
import com.bralerix.inputmethod.keyboard.stats.KeyboardStats;
import com.bralerix.inputmethod.keyboard.ui.event.model.KeyboardEvent;
import com.bralerix.inputmethod.keyboard.ui.helper.FunViewFactory;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.model.fun.FunModel;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;
import com.bralerix.inputmethod.keyboard.ui.module.base.Module;
import com.bralerix.inputmethod.keyboard.ui.presenter.base.PresenterManager;
import com.bralerix.inputmethod.keyboard.ui.presenter.content.BackgroundPresenter;
import com.bralerix.inputmethod.keyboard.ui.view.fun.FunBottomView;
import com.bralerix.inputmethod.keyboard.ui.view.fun.FunContainerLayout;
import com.bralerix.inputmethod.keyboard.ui.view.fun.FunContainerView;
import com.bralerix.inputmethod.keyboard.ui.view.fun.FunTopView;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.manager.DailyStateHelper;
import com.bralerix.manager.FunTriggerManager;
import com.bralerix.task.ExecutorProvider;
import com.bralerix.task.TaskChain;
import com.bralerix.analytics.EventTracker;
import com.bralerix.util.PromotionUtil;
import com.bralerix.util2.PackageUtil;
import com.bralerix.util2.PrefUtils;

import org.greenrobot.eventbus.EventBus;

public class FunModule extends Module implements FunContainerView.OnFunTypeChangedListener {
    private FunContainerView funContainer;
    private BackgroundPresenter contentPresenter;
    private PresenterManager containerPresenter;
    /**
     * Holds the id of the most recent TaskChain started by onShow. A later onShow overwrites it,
     * so onDestroy cancels only the latest chain.
     */
    private int taskId;
    private FunBottomView bottomView;

    /**
     * Reads the theme's integer "emojiBottomgBgColor" and falls back to 0, a fully transparent
     * ARGB color, when the theme lacks it.
     */
    private int getBottomBgColor() {
        int defaultColor = 0x0;
        return ThemeManager.getInstance().getIntOrDefault("emojiBottomgBgColor", defaultColor);
    }

    @Override
    public View createView(ViewGroup parent) {
        Context ctx = KeyboardUiUtil.getContext();
        ViewGroup.LayoutParams params =
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
        // The outer layout gets FrameLayout params for its parent, while the three children below
        // get RelativeLayout params and rules.
        FunContainerLayout funContainerLayout = new FunContainerLayout(ctx);
        funContainerLayout.setLayoutParams(params);

        // -- top view --
        FunTopView topView = (FunTopView) View.inflate(ctx, R.layout.keyboard_fun_top_view, null);
        RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        topParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        topView.setLayoutParams(topParams);
        // The ids set on the top and bottom views are what the middle view's BELOW and ABOVE rules
        // refer to.
        topView.setId(R.id.fun_top_view);
        funContainerLayout.addView(topView);

        // -- bottom view --
        bottomView = new FunBottomView(parent.getContext());
        bottomView.setId(R.id.bottom_view);
        // The bottom bar's height comes from a dimension resource in pixels, and the bar is
        // aligned to the parent's bottom edge.
        int bottomHeight = parent.getResources().getDimensionPixelOffset(R.dimen.keyboard_fun_container_bottom_height);
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                bottomHeight);
        bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        bottomView.setLayoutParams(bottomParams);
        bottomView.setFunModels(FunViewFactory.getFunModels(ctx));
        bottomView.setBackgroundColor(getBottomBgColor());
        funContainerLayout.addView(bottomView);

        // -- middle view --
        funContainer = new FunContainerView(parent.getContext());
        funContainer.setVisibility(View.VISIBLE);
        funContainer.setId(R.id.container_view);
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // MATCH_PARENT combined with ABOVE and BELOW makes the middle view fill only the space
        // between the bottom bar and the top view.
        containerParams.addRule(RelativeLayout.ABOVE, R.id.bottom_view);
        containerParams.addRule(RelativeLayout.BELOW, R.id.fun_top_view);
        funContainer.setLayoutParams(containerParams);
        funContainer.setOnFunTypeChangedListener(this);
        funContainerLayout.addView(funContainer);
        funContainer.initViews();

        contentPresenter = new BackgroundPresenter();
        containerPresenter = new PresenterManager(funContainerLayout);
        // Unlike the keyboard module, updateAll is given null rather than this module.
        containerPresenter.attachPresenter(contentPresenter)
                .updateAll(null);

        return funContainerLayout;
    }

    @Override
    public void applyIntent(Intent intent) {
        PerformanceTracker.getInstance().trackFunOpen();
        EmojiEgg.markEntered();
    }

    @Override
    public void onFunTypeChanged(FunModel.FunType oldType, FunModel.FunType newType) {
        // Every type change is stored in FunTriggerManager. The switch tip shows only when the new
        // type is emoji and the boolean preference is true, and the preference is then written
        // false, so later emoji selections skip the tip until something sets it again.
        FunTriggerManager.getInstance().setFunType(newType);
        if (newType == FunModel.FunType.FUN_TYPE_EMOJI && PrefUtils.getBoolean(AppContext.getContext(), "984984841564", false)) {
            KeyboardUiUtil.showModuleDefault(ModuleType.POPUP_HD_EMOJI_SWITCH_TIP);
            PrefUtils.putBoolean(AppContext.getContext(), "984984841564", false);
        }
    }

    @Override
    public boolean isShown() {
        // View.isShown also requires every ancestor to be visible, so this is false before
        // createView and whenever the panel or one of its parents is hidden.
        return funContainer != null && funContainer.isShown();
    }

    @Override
    public LaunchMode getLaunchMode() {
        return LaunchMode.SINGLEINSTANCE;
    }

    @Override
    public void onShow() {
        // contentPresenter is created in createView, so onShow depends on createView having run
        // first.
        contentPresenter.refreshBackground();
        if(funContainer != null) {
            funContainer.onModuleShow();
        }
        // The chain runs prepareEmojiView on a background executor and hands its integer result to
        // showPromotion on the main executor.
        taskId = TaskChain.getInstance().begin(Void.class)
                .then(ExecutorProvider.background(), new TaskChain.ChainStep() {
                    public Integer prepareEmojiView(Class<Void> lastProduct) {
                        String customEmoji;
                        KeyboardSettings keyboardSettings = (KeyboardSettings) ServiceManager.getService(ServiceType.SERVICE_SETTING);
                        String defaultEmojiApp = keyboardSettings.getEmojiStyle();
                        // A style is kept if it is empty, names an installed package, or equals
                        // "default" or "system" ignoring case. Any other style is reset and emojis
                        // are reloaded with true; for example, a style naming a package that has
                        // since been uninstalled is reset here.
                        customEmoji = TextUtils.isEmpty(defaultEmojiApp) ? "" : defaultEmojiApp;
                        if (TextUtils.isEmpty(customEmoji)
                                || PackageUtil.isPackageInstalled(AppContext.getContext(), customEmoji)
                                || "default".equalsIgnoreCase(customEmoji)
                                || "system".equalsIgnoreCase(customEmoji)) {
                            // the selected emoji style is still usable
                        } else {
                            keyboardSettings.resetEmojiStyle();
                            ((EmojiLoader) ServiceManager.getService(ServiceType.SERVICE_EMOJI)).reloadEmojis(true);
                        }

                        KeyboardStats keyboardStats = KeyboardStats.getInstance();
                        // When the top entry is shown, a close-search event is posted before the
                        // two emoji-view events.
                        if (keyboardStats.isTopEntryShown()) {
                            EventBus.getDefault().post(new KeyboardEvent(KeyboardEvent.EventType.FUNCTION_CLOSE_SEARCH));
                        }

                        EventBus.getDefault().post(new KeyboardEvent(KeyboardEvent.EventType.FUN_EMOJI_VIEW_SHOW));
                        EventBus.getDefault().post(new KeyboardEvent(KeyboardEvent.EventType.FUN_REFRESH_EMOJI_THEME_RECOMMEND));
                        KeyboardSessionState.getInstance();
                        // The result picks the promotion branch: 2 when preferBoostPromotion
                        // holds, otherwise 1.
                        return PromotionUtil.preferBoostPromotion() ? 2 : 1;
                    }

                    @Override
                    public Object work(Object o) {
                        return prepareEmojiView((Class) o);
                    }
                })
                .finish(ExecutorProvider.main(), new TaskChain.ChainCallback() {
                    // At most one branch runs. Result 1 needs the app promotion check and the
                    // remote value "emoji_one_dialog_show" equal to "1" (default "0", so off when
                    // unset). Result 2 needs the package promotion check. Otherwise the tip dialog
                    // needs the emoji flag, portrait orientation, isForceUpgrade, and
                    // isDateRecorded(1) false.
                    public void showPromotion(Integer result) {
                        KeyboardSessionState sessionState = KeyboardSessionState.getInstance();
                        Handler handler;
                        if (result == 1
                                && PromotionUtil.shouldPromoteApp(sessionState.getOrientation(), AppContext.getContext(), "com.ikeyboard.emoji.emojione", EventTracker.productId)
                                && "1".equals(RemoteConfig.getInstance().getString("emoji_one_dialog_show", "0"))) {
                            // Each dialog goes through a Handler on the calling thread's looper
                            // with a 1000 ms delay. The dialog is skipped if the module is no
                            // longer shown by then, so hiding the panel within that second drops
                            // it.
                            handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!FunModule.this.isShown()) {
                                        return;
                                    }
                                    EmojiData.showEmojiOneDialog(KeyboardUiUtil.getKeyboardContainer());
                                }
                            }, 1000);
                        } else if(result == 2
                                && PromotionUtil.shouldPromotePackage(sessionState.getOrientation(), AppContext.getContext(), "com.popemoji.happy.boost")) {
                            handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!FunModule.this.isShown()) {
                                        return;
                                    }
                                    EmojiData.showBoostDialog(KeyboardUiUtil.getKeyboardContainer());
                                }
                            }, 1000);
                        } else if (FeatureFlags.emojiEnabled && sessionState.getOrientation() == Configuration.ORIENTATION_PORTRAIT
                                && DailyStateHelper.isForceUpgrade(AppContext.getContext())
                                && !DailyStateHelper.isDateRecorded(1)) {
                            handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!FunModule.this.isShown()) {
                                        return;
                                    }
                                    EmojiData.showEmojiTipDialog(KeyboardUiUtil.getKeyboardContainer());
                                }
                            }, 1000);
                        }
                    }

                    @Override
                    public void done(Object o) {
                        showPromotion((Integer) o);
                    }
                });
    }

    @Override
    public void onHide() {
        // Notifies the container and posts the emoji-view-hide event, the counterpart of the show
        // event posted from onShow's chain.
        if(funContainer != null) {
            funContainer.onModuleHide();
        }

        EventBus.getDefault().post(new KeyboardEvent(KeyboardEvent.EventType.FUN_EMOJI_VIEW_HIDE));
    }

    @Override
    public void onDestroy() {
        if (funContainer != null) {
            funContainer.onModuleDestroy();
        }
        // The container is notified, the presenter manager refreshed, and then any pending chain
        // cancelled by its id.
        containerPresenter.refresh();
        TaskChain.getInstance().cancel(taskId);
    }

    public void selectEmojiTab() {
        // Switches the middle view to the emoji type and posts a bottom check-select event
        // carrying that same type.
        funContainer.switchToFunType(FunModel.FunType.FUN_TYPE_EMOJI);
        EventBus.getDefault().post(new KeyboardEvent(KeyboardEvent.EventType.FUN_BOTTOM_CHECK_SELECT, FunModel.FunType.FUN_TYPE_EMOJI));
    }
}
