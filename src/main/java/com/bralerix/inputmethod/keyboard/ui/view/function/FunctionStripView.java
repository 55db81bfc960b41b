package com.bralerix.inputmethod.keyboard.ui.view.function;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bralerix.inputmethod.keyboard.ui.event.model.KeyboardEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The strip above the keys holding the function entries. The entries are rebuilt when the strip is
 * attached, on refresh and when an entry switch or keyboard refresh is posted. They are hidden
 * while an extra panel is shown or an expanded panel is active, and by hide until the next refresh.
 */
public class FunctionStripView extends RelativeLayout {

    private static final long FADE_DURATION = 200;

    private FunctionEntryView entryView;
    private boolean hidden;
    private boolean extraShown;
    private boolean expanded;
    private boolean expandActive;

    public FunctionStripView(Context context) {
        super(context);
        init(context);
    }

    public FunctionStripView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        entryView = new FunctionEntryView(context);
        addView(entryView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public FunctionEntryView getFunEntryView() {
        return entryView;
    }

    /**
     * Rebuilds the entries and shows them again after hide.
     */
    public void refresh() {
        hidden = false;
        entryView.refresh();
        updateEntryVisibility(false);
    }

    /**
     * Hides the entries until the next refresh.
     */
    public void hide() {
        hidden = true;
        updateEntryVisibility(false);
    }

    /**
     * Tells the strip whether an extra panel (such as the GIF search) is shown over it.
     */
    public void setExtraShown(boolean shown, boolean animated) {
        extraShown = shown;
        updateEntryVisibility(animated);
    }

    /**
     * Tells the strip the state of the expandable panel: closed, expanded, or expanded and active.
     */
    public void setExpandState(boolean expanded, boolean active) {
        this.expanded = expanded;
        this.expandActive = active;
        updateEntryVisibility(false);
    }

    /**
     * Whether an extra panel is shown over the strip.
     */
    public boolean isExtraShown() {
        return extraShown;
    }

    /**
     * Whether the expandable panel is open.
     */
    public boolean isExpanded() {
        return expanded;
    }

    private void updateEntryVisibility(boolean animated) {
        final boolean visible = !hidden && !extraShown && !(expanded && expandActive);
        entryView.animate().cancel();
        if (!animated) {
            entryView.setAlpha(1f);
            entryView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            return;
        }
        if (visible) {
            entryView.setAlpha(0f);
            entryView.setVisibility(View.VISIBLE);
            entryView.animate().alpha(1f).setDuration(FADE_DURATION).start();
        } else {
            entryView.animate().alpha(0f).setDuration(FADE_DURATION).withEndAction(new Runnable() {
                @Override
                public void run() {
                    entryView.setVisibility(View.INVISIBLE);
                    entryView.setAlpha(1f);
                }
            }).start();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        refresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        entryView.release();
        super.onDetachedFromWindow();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(KeyboardEvent event) {
        if (event.type == KeyboardEvent.EventType.FUNCTION_SWITCH_ENTRY
                || event.type == KeyboardEvent.EventType.KEYBOARD_REFRESH) {
            refresh();
        }
    }
}
