package com.bralerix.inputmethod.keyboard.ui.presenter.base;

import java.util.ArrayList;
import java.util.List;

/**
 * The presenters attached to the same view, called in the order they were added
 */
class PresenterGroup {

    private List<Presenter> presenters;

    /**
     * A group is never empty. It starts with its first presenter, and nothing here removes
     * entries.
     */
    public PresenterGroup(Presenter listener) {
        presenters = new ArrayList<>();
        presenters.add(listener);
    }

    public void refresh() {
        for (Presenter presenter : presenters) {
            presenter.onRefresh();
        }
    }

    public void add(Presenter presenter) {
        presenters.add(presenter);
    }

    protected void onUpdate(Object data) {
        for (Presenter presenter : presenters) {
            presenter.onUpdate(data);
        }
    }

}
