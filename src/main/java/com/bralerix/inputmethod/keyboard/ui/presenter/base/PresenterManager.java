package com.bralerix.inputmethod.keyboard.ui.presenter.base;

import android.util.SparseArray;
import android.view.View;

import com.bralerix.inputmethod.keyboard.ui.util.ViewFinder;

/**
 * The manager of All Presenter Components under same root view
 */
public class PresenterManager {

    protected ViewFinder viewHelper;
    protected SparseArray<PresenterGroup> presenters;
    protected View rootView;

    public PresenterManager(View view) {
        rootView = view;
        viewHelper = new ViewFinder(rootView);
        presenters = new SparseArray<>();
    }

    /**
     * Attach the Presenter to handle the {@param resId} View
     * The View will merge all behaviors in same view, while order is depend on
     * the add action sequence
     *
     * @param resId     target view id
     * @param presenter handle the view
     * @return container
     */
    public PresenterManager attachPresenter(int resId, Presenter presenter) {
        return attachPresenter(resId, presenter, false);
    }

    /**
     * Attach the Presenter to handle the {@param resId} View
     *
     * @param resId     target view id, 0 for the root view
     * @param presenter handle the view
     * @param replace   whether to replace the presenters previously attached to the view
     * @return container
     */
    public PresenterManager attachPresenter(int resId, Presenter presenter, boolean replace) {
        if (presenter == null) {
            return this;
        }
        // Binding happens before the presenter is stored, so the presenter is bound even when
        // replace drops earlier ones. Id 0 binds to the root view instead of looking it up by id.
        presenter.bind(resId == 0 ? viewHelper.getRootView() : viewHelper.findInRoot(resId).getView(), this);
        PresenterGroup list = presenters.get(resId);
        // With replace, the whole previous group for this id is discarded. Otherwise the presenter
        // joins the existing group and runs after those added before it.
        if (replace || list == null) {
            presenters.put(resId, new PresenterGroup(presenter));
        } else {
            list.add(presenter);
        }
        return this;
    }

    /**
     * Attach the Presenter
     *
     * @param presenter handle the hierarchy
     * @return container
     */
    public PresenterManager attachPresenter(Presenter presenter) {
        return attachPresenter(0, presenter);
    }

    /**
     * Refresh hierarchy by order.
     * All Presenters' onRefresh method will be called.
     */
    public void refresh() {
        // SparseArray iterates in ascending key order, so groups are visited by view id, not by
        // attach order. Attach order holds only within one id's group.
        for (int i = 0; i < presenters.size(); i++) {
            presenters.valueAt(i).refresh();
        }
    }

    /**
     * Send data to all presenters
     *
     * @param data push data
     */
    public void updateAll(Object data) {
        // Same ordering as refresh: ascending view id, then add order within each group.
        for (int i = 0; i < presenters.size(); i++) {
            presenters.valueAt(i).onUpdate(data);
        }
    }

    public View getRootView() {
        return rootView;
    }
}
