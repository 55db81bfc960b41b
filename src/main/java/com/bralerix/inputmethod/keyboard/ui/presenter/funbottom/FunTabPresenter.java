/*
 * Drives one fun-bar tab button tied to a fixed FunType. A click selects that type in the
 * container view, posts FUN_BOTTOM_CHECK_SELECT and clears the tab's red dot. Each instance
 * registers with the default EventBus in bind and unregisters in onRefresh. On a select event it
 * marks its button selected only when the event's type equals its own and makes the button
 * visible. Red-dot visibility comes from PushMessageUtils state plus two preference flags for the
 * GIF and emotion tabs, and it is recomputed on FUN_BOTTOM_CHECK_RD.
 */
package com.bralerix.inputmethod.keyboard.ui.presenter.funbottom;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.application.AppContext;
import com.bralerix.analytics.EventTracker;
import com.bralerix.inputmethod.keyboard.ui.event.model.KeyboardEvent;
import com.bralerix.inputmethod.keyboard.ui.model.fun.FunModel;
import com.bralerix.inputmethod.keyboard.ui.view.fun.FunContainerView;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.pushmsg.PushMessageUtils;
import com.bralerix.request.RequestConfig;
import com.bralerix.util2.PrefUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FunTabPresenter extends FunBottomPresenter {

    private final FunModel.FunType funType;
    private FunContainerView containerView;
    private ImageButton button;

    private PushMessageUtils.PushMessage redDotsType;
    private ImageView redDot;

    public FunTabPresenter(FunModel.FunType funType) {
        this.funType = funType;
    }

    /**
     * Looked up lazily from the root view and cached; if the lookup yields null, it is retried on
     * the next call.
     */
    private FunContainerView getContainerView() {
        if (containerView == null) {
            containerView = (FunContainerView) viewHelper.getView().getRootView().findViewById(R.id.container_view);
        }
        return containerView;
    }

    private void updateRedDot() {
        if (redDot != null && redDotsType != null) {
            // State 1 shows the dot and any other state hides it, but the two checks below can
            // force it visible again.
            if (1 == PushMessageUtils.getRedDotState(redDotsType)) {
                redDot.setVisibility(View.VISIBLE);
            } else {
                redDot.setVisibility(View.GONE);
            }
            // The GIF tab keeps its dot while its preference flag is still "0" (also the default
            // when unset) and the GIF source is not KIKA, whatever the push state.
            if (PushMessageUtils.PushMessage.RD_KB_GIF == redDotsType
                    && "0".equals(PrefUtils.getString(AppContext.getContext(), "emoji_gif_tab_red", "0"))
                    && RequestConfig.getInstance().getGifSource() != RequestConfig.GifSource.KIKA) {
                redDot.setVisibility(View.VISIBLE);
            }
            // The emotion tab, with its flag still "0", shows the dot and also swaps in the
            // menu_img_update image.
            if (PushMessageUtils.PushMessage.RD_KB_EMOTION == redDotsType
                    && "0".equals(PrefUtils.getString(AppContext.getContext(), "emoji_emotion_tab_red1", "0"))) {
                redDot.setVisibility(View.VISIBLE);
                redDot.setImageResource(R.drawable.menu_img_update);
            }
        }
    }

    @Override
    public void bind(FunModel model) {
        super.bind(model);
        redDot = viewHelper.select(R.id.fun_bottom_red_dot).asImageView();
        button = viewHelper.select(R.id.fun_bottom_image).asImageButton();
        button.setOnClickListener(this);
        redDotsType = model.getRedDotsType();
        updateRedDot();
        // Registration here is undone in onRefresh, so events reach this tab only between bind and
        // refresh.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        FunContainerView containerView = getContainerView();
        if (containerView != null) {
            containerView.selectFunType(funType);
        }
        EventBus.getDefault().post(new KeyboardEvent(
                KeyboardEvent.EventType.FUN_BOTTOM_CHECK_SELECT, funType));
        // Selected right away; the event posted above also comes back to this instance on the main
        // thread and sets the same state.
        button.setSelected(true);
        if (redDot != null && redDot.getVisibility() == View.VISIBLE) {
            redDot.setVisibility(View.GONE);
            // State 2 stops getRedDotState from returning 1, and the flags set below to "1" turn
            // off the forced GIF and emotion dots in updateRedDot.
            PushMessageUtils.setRedDotState(redDotsType, 2);
            if (PushMessageUtils.PushMessage.RD_KB_GIF == redDotsType
                    && "0".equals(PrefUtils.getString(AppContext.getContext(), "emoji_gif_tab_red", "0"))) {
                // Mirrors the GIF source condition in updateRedDot, so the flag is only consumed
                // when that dot could have been forced on.
                if (RequestConfig.getInstance().getGifSource() != RequestConfig.GifSource.KIKA) {
                    PrefUtils.putString(AppContext.getContext(), "emoji_gif_tab_red", "1");
                }
            }
            if (PushMessageUtils.PushMessage.RD_KB_EMOTION == redDotsType
                    && "0".equals(PrefUtils.getString(AppContext.getContext(), "emoji_emotion_tab_red1", "0"))) {
                PrefUtils.putString(AppContext.getContext(), "emoji_emotion_tab_red1", "1");
            }
        }

        if (funType == FunModel.FunType.FUN_TYPE_STICKER) {
            EventTracker.EventExtras extras = EventTracker.newExtra();
            // Reads the sticker red-dot state after the clearing step above has run.
            extras.put("push", 1 == PushMessageUtils.getRedDotState(PushMessageUtils.PushMessage.RD_KB_STICKER) ? "1" : "0");
            TraceLogger.logEvent(v.getContext(), "keyboard_sticker", "click", "item", extras);
        }
    }

    /**
     * MAIN thread mode keeps the view changes on the UI thread, whichever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(KeyboardEvent event) {
        if (event.type == KeyboardEvent.EventType.FUN_BOTTOM_CHECK_SELECT) {
            // Enum identity comparison: the one tab whose funType equals event.data is selected,
            // and all others are deselected.
            button.setSelected(event.data == funType);
            if (button.getVisibility() != View.VISIBLE) {
                button.setVisibility(View.VISIBLE);
            }
        } else if (event.type == KeyboardEvent.EventType.FUN_BOTTOM_CHECK_RD) {
            updateRedDot();
        }
    }
}
