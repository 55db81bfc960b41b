package com.bralerix.inputmethod.keyboard.ui.presenter.base;

import android.view.View;

import com.bralerix.inputmethod.keyboard.ui.util.ViewFinder;

/**
 * The view, container and viewHelper fields stay null until bind runs. Subclasses that use them
 * in onRefresh or onUpdate depend on binding happening first.
 */
public abstract class Presenter {

    protected ViewFinder viewHelper;
    protected View view;
    protected PresenterManager container;

    /**
     * Bind View Presenter to target view.
     *
     * @param target    The bind view
     * @param container The manager the presenter is attached to
     */
    public void bind(View target, PresenterManager container) {
        view = target;
        this.container = container;
        viewHelper = new ViewFinder(target);
    }

    protected abstract void onRefresh();

    protected abstract void onUpdate(Object data);

    /**
     * The keyboard was paused. Nothing to do by default.
     */
    public void onPause() {
    }
}
