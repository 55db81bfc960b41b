/*
 * Routes touch events from the keyboard view to whatever should handle them. onUpdate installs the
 * listener and, on devices without distinct multitouch, creates a LegacyTouchTracker that then
 * receives every event. Otherwise, events go to the language board while it is shown, or else to
 * the view's pointer tracker for the event's pointer id. A first-finger down while an interactive
 * popup is showing only dismisses the popups. Directions posted as KEYBOARD_MOVE_TASK are stored
 * in a GestureTracker and cleared when a gesture ends.
 */
package com.bralerix.inputmethod.keyboard.ui.presenter.input;

import android.content.pm.PackageManager;
import android.view.MotionEvent;
import android.view.View;

import com.bralerix.util2.LogUtil;
import com.bralerix.inputmethod.keyboard.GestureTracker;
import com.bralerix.inputmethod.keyboard.KeyboardLayoutUtils;
import com.bralerix.inputmethod.keyboard.internal.LegacyTouchTracker;
import com.bralerix.inputmethod.keyboard.pop.KeyboardPopManager;
import com.bralerix.inputmethod.keyboard.ui.event.model.KeyboardEvent;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;
import com.bralerix.inputmethod.keyboard.ui.module.drarino.LanguageModule;
import com.bralerix.inputmethod.keyboard.ui.presenter.base.Presenter;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.KeyboardView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TouchPresenter extends Presenter {

    private LegacyTouchTracker legacyTouchTracker;
    private KeyboardView keyboardView;
    private GestureTracker gestureTracker = new GestureTracker();
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // getAction is compared unmasked, so only the first pointer's down matches, not
            // ACTION_POINTER_DOWN. An interactive popup consumes that down after dismissAll, and
            // the keyboard never sees it.
            if (KeyboardPopManager.getInstance().isAnyPopShowing() &&
                    event.getAction() == MotionEvent.ACTION_DOWN) {
                KeyboardPopManager.getInstance().refreshPop();
                if (KeyboardPopManager.getInstance().isInteractive()) {
                    KeyboardPopManager.getInstance().dismissAll();
                    return true;
                }
            }
            if (legacyTouchTracker != null) {
                // KeyRepeatPresenter reacts to KEYBOARD_RM_REPEAT_KEY by removing pending key
                // repeats, so a second finger stops repetition.
                if (event.getPointerCount() > 1) {
                    // in multi touch state
                    EventBus.getDefault().post(new KeyboardEvent(KeyboardEvent.EventType.KEYBOARD_RM_REPEAT_KEY));
                }
                legacyTouchTracker.onTouchEvent(event);
                return true;
            } else {
                // Handle gesture track
                final int action = event.getActionMasked();
                final int index = event.getActionIndex();
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    gestureTracker.setDirection(null);
                }
                if (KeyboardUiUtil.isLanguageBoardShown()) {
                    // 语言面板 在触摸后需要将触摸事件分发给内部的控件
                    LanguageModule languageModule = (LanguageModule) KeyboardUiUtil.getModule(ModuleType.BOARD_LANGUAGE);
                    if (languageModule != null) {
                        languageModule.dispatchTouch(event);
                    }
                } else {
                    // The action index is turned into a pointer id, which stays stable across the
                    // gesture, to look up that pointer's tracker.
                    final int id = event.getPointerId(index);
                    KeyboardLayoutUtils pt = keyboardView.getPointerTracker(id);
                    pt.processMotionEvent(event);
                }
            }
            // Returning true consumes every event, so the view keeps receiving the rest of each
            // gesture.
            return true;
        }
    };

    @Override
    protected void onUpdate(Object o) {
        LogUtil.log("xthkb", "InputTouchPresenter bind()");
        keyboardView = (KeyboardView) view;
        if (!view.getContext().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT)) {
            // Created only when distinct multitouch is missing; otherwise it stays null and the
            // per-pointer path is used.
            legacyTouchTracker = new LegacyTouchTracker();
        }
        view.setOnTouchListener(touchListener);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onRefresh() {
        // Pairs with the registration in onUpdate.
        EventBus.getDefault().unregister(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(KeyboardEvent event) {
        if (event.type == KeyboardEvent.EventType.KEYBOARD_MOVE_TASK) {
            // event.data carries the direction that KeyRepeatPresenter posts for codes -21 to -24.
            gestureTracker.setDirection((GestureTracker.Direction) event.data);
        }
    }

}
