/*
 * Wraps a full-size LanguageView as a module that does no work on show, hide or destroy; touch
 * events supplied from outside reach the view through dispatchTouch. isShown always reports true,
 * whatever state the view is in.
 */
package com.bralerix.inputmethod.keyboard.ui.module.drarino;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.module.base.Module;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.LanguageView;

public class LanguageModule extends Module {
    private RelativeLayout languageView;

    @Override
    public View createView(ViewGroup parent) {
        Context ctx = KeyboardUiUtil.getContext();
        languageView = new LanguageView(ctx, null);
        languageView.setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        return languageView;
    }

    @Override
    public void applyIntent(Intent intent) {
        super.applyIntent(intent);
    }

    @Override
    public boolean isShown() {
        return true;
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void onDestroy() {

    }

    public void dispatchTouch(MotionEvent motionEvent) {
        // Calls onTouchEvent directly instead of going through normal dispatch, so createView must
        // have run first; the returned boolean is dropped.
        languageView.onTouchEvent(motionEvent);
    }
}
