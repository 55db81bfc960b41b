package com.android.inputmethod.latin.suggestions.expand;

import android.view.MotionEvent;
import android.view.View;

import com.android.inputmethod.core.engine.suggest.SuggestionInfo;
import com.android.inputmethod.latin.navigation.NavigationSuggestionsView;
import com.bralerix.model.app.ResultData;
import com.mittit.coolkeyboard.emoji.R;

/**
 * Opens and closes the expanded suggestion panel and reports its state.
 * <ul>
 * <li>close: panel hidden, nothing to expand;</li>
 * <li>unActive: panel hidden, but it can be expanded again;</li>
 * <li>expand: panel shown;</li>
 * <li>active: panel shown and being used (touched, or showing a result).</li>
 * </ul>
 */
public class ExpandController {
    private static final long ANIMATION_DURATION = 200L;

    public enum ExpandState {
        close, unActive, expand, active
    }

    /** Told about every state change, with the panel view. */
    public interface OnStateChangeListener {
        void onStateChanged(ExpandState state, View expandView);
    }

    private final TouchDownView expandView;
    private OnStateChangeListener stateListener;
    private ExpandState state = ExpandState.close;

    public ExpandController(TouchDownView expandView) {
        this.expandView = expandView;
        expandView.setOnTouchDownListener(new TouchDownView.OnTouchDownListener() {
            @Override
            public void onTouchDown(MotionEvent event) {
                if (state == ExpandState.expand) {
                    setState(ExpandState.active);
                }
            }
        });
    }

    public void setStateListener(OnStateChangeListener listener) {
        this.stateListener = listener;
    }

    /**
     * With null: whether the panel is shown at all; otherwise whether it is in that state.
     */
    public boolean isShowing(ExpandState expandState) {
        if (expandState == null) {
            return state == ExpandState.expand || state == ExpandState.active;
        }
        return state == expandState;
    }

    /**
     * Shows the panel, expanded but not yet in use.
     */
    public void showPanelWithoutView(boolean animate) {
        show(animate);
        setState(ExpandState.expand);
    }

    /**
     * Shows the panel in use for a result, the navigation suggestions that its
     * NavigationSuggestionsView lists. A null result or one carrying an error code is ignored.
     */
    public void showResult(ResultData<?> resultData) {
        if (resultData == null || resultData.errorCode != 0) {
            return;
        }
        ((NavigationSuggestionsView) expandView.findViewById(R.id.navigation_suggestions))
                .setSuggestions((SuggestionInfo) resultData.data);
        show(false);
        setState(ExpandState.active);
    }

    /**
     * Hides the panel. With keepExpandable it can be expanded again (unActive); otherwise it is
     * closed.
     */
    public void hidePanel(boolean animate, boolean keepExpandable) {
        hide(animate);
        if (keepExpandable) {
            setState(ExpandState.unActive);
        } else {
            setState(ExpandState.close);
        }
    }

    public void closePanel(boolean animate) {
        hidePanel(animate, false);
    }

    private void setState(ExpandState newState) {
        state = newState;
        if (stateListener != null) {
            stateListener.onStateChanged(newState, expandView);
        }
    }

    private void show(boolean animate) {
        expandView.animate().cancel();
        expandView.setVisibility(View.VISIBLE);
        if (animate) {
            expandView.setAlpha(0f);
            expandView.animate().alpha(1f).setDuration(ANIMATION_DURATION).start();
        } else {
            expandView.setAlpha(1f);
        }
    }

    private void hide(boolean animate) {
        expandView.animate().cancel();
        if (animate && expandView.getVisibility() == View.VISIBLE) {
            expandView.animate().alpha(0f).setDuration(ANIMATION_DURATION).withEndAction(
                    new Runnable() {
                        @Override
                        public void run() {
                            expandView.setVisibility(View.GONE);
                        }
                    }).start();
        } else {
            expandView.setVisibility(View.GONE);
        }
    }
}
