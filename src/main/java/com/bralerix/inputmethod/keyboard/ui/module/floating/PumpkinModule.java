/*
 * Plays a falling-pumpkin collision animation over the keyboard. It starts on show, and its view
 * is released on hide. When the animation ends, the module dismisses itself through
 * KeyboardUiUtil.
 */
package com.bralerix.inputmethod.keyboard.ui.module.floating;

import android.view.View;
import android.view.ViewGroup;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;
import com.bralerix.inputmethod.keyboard.ui.module.base.Module;
import com.bralerix.widget.pumpkin.CollisionView;

public class PumpkinModule  extends Module {
    private View containerView;
    private CollisionView collisionView;

    @Override
    public View createView(ViewGroup parent) {
        // Because parent is passed as the root, the layout is attached to parent and parent is
        // returned, so containerView is the parent group.
        containerView = View.inflate(parent.getContext(), R.layout.layout_float_pumpkin_fall, parent);
        collisionView = containerView.findViewById(R.id.collision_view);

        containerView.setClickable(false);
        collisionView.setEndListener(new CollisionView.EndListener() {
            @Override
            public void onAnimationEnd() {
                // Dismissal leads to onHide, which releases the collision view.
                KeyboardUiUtil.dismissModule(ModuleType.FLOAT_PUMPKIN_FALL);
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
        collisionView.start();
    }

    @Override
    public void onHide() {
        // Calls release rather than a stop, so the view's resources are let go each time the
        // module hides.
        collisionView.release();
    }
}
