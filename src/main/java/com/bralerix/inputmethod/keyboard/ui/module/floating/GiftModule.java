/*
 * Plays a floating gift animation over the keyboard. The animation starts on show and stops on
 * hide, and when it finishes the module dismisses itself through KeyboardUiUtil.
 */
package com.bralerix.inputmethod.keyboard.ui.module.floating;

import android.view.View;
import android.view.ViewGroup;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;
import com.bralerix.inputmethod.keyboard.ui.module.base.Module;
import com.bralerix.widget.christmas.GiftView;

public class GiftModule extends Module {

    private View containerView;
    private GiftView giftView;

    @Override
    public View createView(ViewGroup parent) {
        // With a non-null root, View.inflate adds the layout to parent and returns parent itself,
        // so containerView and isShown refer to the parent group.
        containerView = View.inflate(parent.getContext(), R.layout.layout_float_gift, parent);
        giftView = containerView.findViewById(R.id.gift_view);

        // Not clickable, so the container does not take taps for itself.
        containerView.setClickable(false);
        giftView.setEndListener(new GiftView.EndListener() {
            @Override
            public void onFinished() {
                // Dismissing the module leads to onHide, which stops the view.
                KeyboardUiUtil.dismissModule(ModuleType.FLOAT_GIFT);
            }
        });

        return containerView;
    }

    @Override
    public boolean isShown() {
        return containerView.isShown();
    }

    @Override
    public void onShow() {
        giftView.start();
    }

    @Override
    public void onHide() {
        giftView.stop();
    }
}
