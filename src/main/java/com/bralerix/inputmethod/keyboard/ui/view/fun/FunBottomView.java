package com.bralerix.inputmethod.keyboard.ui.view.fun;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.bralerix.inputmethod.keyboard.ui.helper.FunViewFactory;
import com.bralerix.inputmethod.keyboard.ui.model.fun.FunModel;
import com.bralerix.inputmethod.keyboard.ui.presenter.base.PresenterManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom bar of the fun panel: one equally wide tab per FunModel, each bound to its presenter.
 */
public class FunBottomView extends LinearLayout {

    private final List<PresenterManager> presenterManagers = new ArrayList<>();

    public FunBottomView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public FunBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Replaces the tabs with one per model, in list order.
     */
    public void setFunModels(List<FunModel> models) {
        releasePresenters();
        removeAllViews();
        if (models == null) {
            return;
        }
        for (FunModel model : models) {
            View tab = FunViewFactory.createFunView(model, getContext());
            addView(tab);
            presenterManagers.add(FunViewFactory.bindFunPresenter(tab, model));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releasePresenters();
    }

    private void releasePresenters() {
        for (PresenterManager manager : presenterManagers) {
            manager.refresh();
        }
        presenterManagers.clear();
    }
}
