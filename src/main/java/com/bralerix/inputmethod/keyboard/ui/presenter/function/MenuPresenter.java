/*
 * Drives the toolbar menu entry. A tap, outside try mode, clears any flash pop, resets the board
 * while an install is pending, refreshes push messages for the current app and opens the board
 * menu. bind wires the click, caches the icon view and registers on EventBus, and onRefresh
 * unregisters, so FUNCTION_ANIM_OPTION events spin the icon only between a bind and the next
 * refresh. The rotation animation is built once and reused.
 */
package com.bralerix.inputmethod.keyboard.ui.presenter.function;

import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;

import com.analytics.core.Analytics;
import com.android.inputmethod.latin.LatinIME;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.application.IMEApplication;
import com.bralerix.inputmethod.keyboard.stats.KeyboardStats;
import com.bralerix.inputmethod.keyboard.ui.event.model.KeyboardEvent;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardAnalytics;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.model.EntryModel;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleStack;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;
import com.bralerix.inputmethod.keyboard.ui.module.base.Module;
import com.bralerix.manager.FlashPopManager;
import com.bralerix.manager.MauiManager;
import com.bralerix.manager.ThemePackageManager;
import com.bralerix.pushmsg.PushMessageScheduler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MenuPresenter extends FunctionEntryPresenter {

    /**
     * Cached in bind; rotateEntry uses it directly, so bind has to run before any rotation event.
     */
    private ImageView entryImage;
    private RotateAnimation rotateAnimation;

    private View.OnClickListener menuClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Test keyboard
            if (IMEApplication.isInTryActivity || ThemePackageManager.getInstance().isTryThemeActive()) {
                return;
            }

            // 1 is this entry's index for KeyboardStats; the sticker entry passes 2 and the voice
            // entry 6.
            KeyboardStats.getInstance().onTopEntryAction(1);

            // The menu opens right away after consuming a flash pop, unlike the sticker entry,
            // which waits 400 ms.
            FlashPopManager.getInstance().consumeIfShowing();
            // Reset the board to its root while an install is pending
            if (MauiManager.getInstance().needsInstall(viewHelper.getContext())) {
                ModuleStack boardStack = KeyboardUiUtil.getBoardModule(Module.Group.BOARD);
                if (boardStack != null) {
                    boardStack.clearToRoot();
                }
            }

            // Without a current editor the push-message refresh is skipped; otherwise it is keyed
            // on the target app's package name.
            EditorInfo ei = LatinIME.getInstance().getCurrentInputEditorInfo();
            if (ei != null) {
                PushMessageScheduler.getInstance().refreshForPackage(ei.packageName);
            }
            KeyboardUiUtil.showModuleDefault(ModuleType.BOARD_MENU);
            KeyboardAnalytics.logKeyboardMenuShown(v.getContext());
            EventBus.getDefault().post(new KeyboardEvent(KeyboardEvent.EventType.FUNCTION_CLEAN_NOTICE));
            viewHelper.select(R.id.entry_red_dot).setVisibility(View.INVISIBLE);

            Analytics.getInstance().track("click", "kb_menu");
        }
    };

    /**
     * clearAnimation cancels a run still in progress, so each event restarts the shared animation
     * from 45 degrees.
     */
    private void rotateEntry() {
        initRotateAnimation();
        entryImage.clearAnimation();
        entryImage.startAnimation(rotateAnimation);
    }

    private void initRotateAnimation() {
        if (rotateAnimation == null) {
            // Turns the icon from 45 degrees back to 0 around its own center, the 0.5 point of its
            // width and height, over 300 ms at constant speed; fillAfter keeps the final pose.
            rotateAnimation = new RotateAnimation(45F, 0F, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(300);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setFillAfter(true);
        }
    }

    @Override
    public void bind(EntryModel entryModel) {
        viewHelper.setOnClick(menuClickListener);
        entryImage = viewHelper.select(R.id.entry_image_button).asImageView();
        // The red dot starts hidden
        viewHelper.select(R.id.entry_red_dot).setVisibility(View.INVISIBLE);

        // The check lets bind run more than once, since EventBus rejects a second registration of
        // the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(KeyboardEvent event) {
        switch (event.type) {
            case FUNCTION_ANIM_OPTION:
                rotateEntry();
                break;
            default:
                break;
        }
    }
}
