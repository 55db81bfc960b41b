package com.bralerix.inputmethod.keyboard.ui.view.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bralerix.inputmethod.keyboard.service.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.helper.SuggestionStyler;

/**
 * Root of the input window. It holds the four module containers, bottom to top: the keyboard
 * container at the bottom (suggestion strip plus keys), the extra container right above it, the
 * float container over the keyboard container, and the pop container over the whole window.
 */
public class InputRootView extends RelativeLayout {

    private RelativeLayout keyboardContainer;
    private RelativeLayout extraContainer;
    private RelativeLayout floatContainer;
    private RelativeLayout popContainer;

    public InputRootView(Context context) {
        super(context);
        init(context);
    }

    public InputRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        keyboardContainer = new RelativeLayout(context);
        keyboardContainer.setId(generateViewId());
        LayoutParams keyboardParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        keyboardParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(keyboardContainer, keyboardParams);

        extraContainer = new RelativeLayout(context);
        LayoutParams extraParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        extraParams.addRule(ABOVE, keyboardContainer.getId());
        addView(extraContainer, extraParams);

        floatContainer = new RelativeLayout(context);
        LayoutParams floatParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        floatParams.addRule(ALIGN_TOP, keyboardContainer.getId());
        floatParams.addRule(ALIGN_BOTTOM, keyboardContainer.getId());
        addView(floatContainer, floatParams);

        popContainer = new RelativeLayout(context);
        addView(popContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public RelativeLayout getKeyboardContainer() {
        return keyboardContainer;
    }

    public RelativeLayout getExtraContainer() {
        return extraContainer;
    }

    public RelativeLayout getFloatContainer() {
        return floatContainer;
    }

    public RelativeLayout getPopContainer() {
        return popContainer;
    }

    /**
     * A new input starts: the view is shown with the keyboard container sized for the current
     * settings.
     */
    public void onStartInput() {
        setVisibility(VISIBLE);
        refreshView();
    }

    /**
     * A module is about to be shown in one of the containers.
     */
    public void onLaunchPanel() {
        setVisibility(VISIBLE);
    }

    /**
     * The panels are being reset: the extra height above the keyboard (such as a top strip) is
     * dropped.
     */
    public void onReset() {
        KeyboardUiUtil.resizeKeyboardContainer(0);
    }

    /**
     * Sizes the keyboard container again (strip, keys and extra height) and redraws.
     */
    public void refreshView() {
        Context context = getContext();
        LayoutParams params = (LayoutParams) keyboardContainer.getLayoutParams();
        params.height = SuggestionStyler.getSuggestionStripHeight(context)
                + KeyboardSettings.getKeyboardHeight(context) + KeyboardUiUtil.extraHeight;
        keyboardContainer.setLayoutParams(params);
        invalidate();
    }
}
