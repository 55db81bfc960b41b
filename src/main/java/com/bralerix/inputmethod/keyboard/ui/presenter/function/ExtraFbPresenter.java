/*
 * Drives a toolbar entry that toggles the EXTRA_FB keyboard module and logs how the module is
 * shown and hidden. The static userHidden flag holds the user's last toggle and is shared by every
 * instance, so bind, the click listener and incoming KeyboardEvents all reapply that choice
 * through updateModuleState. bind registers the presenter on the default EventBus and onRefresh
 * unregisters it, so events reach it only between those calls. setPendingShow and onMessageEvent
 * share the static pendingShow flag so that one show_keyboard event is logged after the keyboard
 * is shown.
 */
package com.bralerix.inputmethod.keyboard.ui.presenter.function;

import android.os.Handler;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.bralerix.application.AppContext;
import com.bralerix.analytics.EventTracker;
import com.bralerix.inputmethod.keyboard.input.KeyboardActionListener;
import com.bralerix.inputmethod.keyboard.input.NoOpActionListener;
import com.bralerix.inputmethod.keyboard.ui.util.TextHelper;
import com.bralerix.inputmethod.keyboard.ui.event.model.KeyboardEvent;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.model.EntryModel;
import com.bralerix.inputmethod.keyboard.ui.model.SearchInfo;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;
import com.bralerix.inputmethod.keyboard.ui.module.extra.GifSearchModule;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.util2.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ExtraFbPresenter extends FunctionEntryPresenter {

    public static boolean userHidden = false;
    public static boolean pendingShow = false;

    private String pendingText;
    private Handler mainHandler = new Handler();
    List<SearchInfo> searchInfos = new ArrayList<>();

    /**
     * Module changes are posted to the main handler, so they run after the current call returns
     * rather than inside it. When the module is not user-hidden, the entry is made visible, and
     * the module is shown only if neither the emoji board nor the module itself is already
     * showing.
     */
    private void updateModuleState() {
        if (userHidden) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    KeyboardUiUtil.dismissModule(ModuleType.EXTRA_FB);
                }
            });
        } else {
            viewHelper.setVisibility(View.VISIBLE);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!KeyboardUiUtil.isModuleShowing(ModuleType.BOARD_EMOJI) &&
                            !KeyboardUiUtil.isModuleShowing(ModuleType.EXTRA_FB)) {
                        KeyboardUiUtil.showModuleDefault(ModuleType.EXTRA_FB);
                    }
                }
            });
        }
    }

    @Override
    public void bind(EntryModel data) {
        updateModuleState();

        viewHelper.setOnClick(fbClickListener);
        // The isRegistered check stops repeated bind calls from registering twice, which EventBus
        // rejects.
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

    private View.OnClickListener fbClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String action;
            // Hiding sets userHidden, so later events keep the module closed. Showing clears the
            // flag and also posts FUNCTION_CLEAN_NOTICE.
            if (KeyboardUiUtil.isFbExtraShown()) {
                userHidden = true;
                KeyboardUiUtil.dismissModule(ModuleType.EXTRA_FB);
                action = "hide_module";
            } else {
                userHidden = false;
                KeyboardUiUtil.showModuleDefault(ModuleType.EXTRA_FB);
                EventBus.getDefault().post(new KeyboardEvent(KeyboardEvent.EventType.FUNCTION_CLEAN_NOTICE));
                action = "show_module";
            }
            trackAction(action);
        }
    };

    /**
     * Logs the action with the current word. When the EXTRA_FB module exists, its first visible
     * position is added; that module is cast to GifSearchModule, so it must be of that type.
     */
    public static void trackAction(String action) {
        EventTracker.EventExtras extras = EventTracker.newExtra();
        extras.put("text", TextHelper.getCurrentWord());
        GifSearchModule module = (GifSearchModule) KeyboardUiUtil.getModule(ModuleType.EXTRA_FB);
        if (module != null) {
            extras.put("pos", String.valueOf(module.getFirstVisiblePosition()));
        }
        TraceLogger.logModuleEvent(AppContext.get(), "extra_fb_module", action, "item", extras);
    }

    private KeyboardActionListener inputListener = new NoOpActionListener() {
        @Override
        public void onStartInputView(EditorInfo editorInfo, String packageChanged) {
            if (!userHidden) {
                return;
            }
            pendingText = packageChanged;
        }
    };

    /**
     * Setting the flag to false logs hide_keyboard, but only when the user has not hidden the
     * module and the feature is enabled. Setting it to true defers a show_keyboard log until the
     * next event.
     */
    public static void setPendingShow(boolean show) {
        pendingShow = show;
        if (!pendingShow) {
            if (!userHidden && DeviceUtils.isExtraFbEnabled()) {
                trackAction("hide_keyboard");
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(KeyboardEvent event) {
        // KEYBOARD_WINDOW_HIDE is ignored, while a null event falls through and is handled like
        // any other.
        if (event != null && event.type == KeyboardEvent.EventType.KEYBOARD_WINDOW_HIDE) {
            return;
        }
        if (DeviceUtils.isExtraFbEnabled()) {
            // pendingShow is cleared before logging, so each setPendingShow(true) yields at most
            // one show_keyboard record.
            if (pendingShow) {
                pendingShow = false;
                if (!userHidden) {
                    EventTracker.EventExtras extras = EventTracker.newExtra();
                    extras.put("text", TextHelper.getCurrentWord());
                    TraceLogger.logModuleEvent(AppContext.get(), "extra_fb_module", "show_keyboard", "item", extras);
                }
            }
            updateModuleState();
        }else {
            // With the feature off, the module is dismissed directly, without checking userHidden
            // or posting.
            KeyboardUiUtil.dismissModule(ModuleType.EXTRA_FB);
        }
    }
}
