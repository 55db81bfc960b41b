/*
 * Hosts the expandable suggestion panel, inflating a layout whose root must be a TouchDownView. A
 * FunctionStripPresenter is attached to that view through a PresenterManager and also listens to
 * the ExpandController's state changes. The controller is closed before the view is returned.
 * After that, expand, collapse and onHide drive the panel only through the controller.
 */
package com.bralerix.inputmethod.keyboard.ui.module.extra;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.inputmethod.latin.suggestions.expand.ExpandController;
import com.android.inputmethod.latin.suggestions.expand.TouchDownView;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.module.base.Module;
import com.bralerix.inputmethod.keyboard.ui.presenter.base.PresenterManager;
import com.bralerix.inputmethod.keyboard.ui.presenter.content.FunctionStripPresenter;

public class ExpandViewModule extends Module {

    private ExpandController expandController;
    private PresenterManager presenter;

    @Override
    public View createView(ViewGroup parent) {
        Context context = KeyboardUiUtil.getContext();
        FunctionStripPresenter functionStripPresenter = new FunctionStripPresenter();
        // With a null root the inflated view is not attached to anything, and its root layout
        // attributes are not applied from a parent.
        View expandView = LayoutInflater.from(context).inflate(R.layout.kika_expand_view, null);
        presenter = new PresenterManager(expandView);
        presenter.attachPresenter(functionStripPresenter).updateAll(null);
        // The cast throws if the layout's root view is not a TouchDownView.
        expandController = new ExpandController((TouchDownView) expandView);
        // The same presenter instance that the PresenterManager holds is told about panel state
        // changes.
        expandController.setStateListener(functionStripPresenter);
        expandController.closePanel(false);
        return expandView;
    }

    @Override
    public boolean isShown() {
        return expandController.isShowing(null);
    }

    @Override
    public LaunchMode getLaunchMode() {
        return LaunchMode.SINGLEINSTANCE;
    }

    @Override
    public void onHide() {
        expandController.hidePanel(false, false);
    }

    @Override
    public void onDestroy() {
        presenter.refresh();
    }

    public ExpandController getExpandController() {
        return expandController;
    }

    public void expand() {
        expandController.showPanelWithoutView(true);
    }

    public void collapse() {
        expandController.hidePanel(true, true);
    }
}
