package com.bralerix.inputmethod.keyboard.ui.view.fun;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bralerix.inputmethod.keyboard.ui.helper.FunViewFactory;
import com.bralerix.inputmethod.keyboard.ui.model.fun.FunContentModel;
import com.bralerix.inputmethod.keyboard.ui.model.fun.FunModel;
import com.bralerix.inputmethod.keyboard.ui.presenter.base.PresenterManager;
import com.bralerix.inputmethod.keyboard.ui.presenter.fun.FunContentPresenter;
import com.bralerix.inputmethod.keyboard.ui.view.fun.content.FunContentView;

import java.util.EnumMap;
import java.util.Map;

/**
 * Middle area of the fun panel. It shows the content of one fun type at a time; the content view of
 * each type is built on first selection (from the type's content model in FunViewFactory) and kept
 * until the module is destroyed.
 */
public class FunContainerView extends FrameLayout {

    public interface OnFunTypeChangedListener {
        void onFunTypeChanged(FunModel.FunType oldType, FunModel.FunType newType);
    }

    /**
     * Told when the content it presents is shown again or hidden.
     */
    public interface FunContainerListener {
        void onResume();

        void onHide();
    }

    private static class Page {
        final View view;
        final PresenterManager presenterManager;
        final FunContainerListener listener;

        Page(View view, PresenterManager presenterManager, FunContainerListener listener) {
            this.view = view;
            this.presenterManager = presenterManager;
            this.listener = listener;
        }
    }

    private final Map<FunModel.FunType, Page> pages = new EnumMap<>(FunModel.FunType.class);
    private FunModel.FunType currentType;
    // The page on screen; a type with no content model leaves it shown.
    private Page shownPage;
    private OnFunTypeChangedListener onFunTypeChangedListener;

    public FunContainerView(Context context) {
        super(context);
    }

    public FunContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnFunTypeChangedListener(OnFunTypeChangedListener listener) {
        onFunTypeChangedListener = listener;
    }

    /**
     * Shows the emoji type, the panel's first tab. Call once the view is in its layout.
     */
    public void initViews() {
        switchToFunType(FunModel.FunType.FUN_TYPE_EMOJI);
    }

    /**
     * Switches to the type unless it is already shown.
     */
    public void selectFunType(FunModel.FunType type) {
        if (type != currentType) {
            switchToFunType(type);
        }
    }

    /**
     * Shows the content of the type and tells the listener about the change. Types without a
     * content model (the alphabet and delete buttons) only change the current type.
     */
    public void switchToFunType(FunModel.FunType type) {
        if (type == null) {
            return;
        }
        FunModel.FunType oldType = currentType;
        Page oldPage = shownPage;
        Page page = pages.get(type);
        if (page == null) {
            page = createPage(type);
        }
        if (page != null && oldPage != null && oldPage != page) {
            oldPage.view.setVisibility(View.GONE);
            oldPage.listener.onHide();
        }
        currentType = type;
        if (page != null) {
            shownPage = page;
            page.view.setVisibility(View.VISIBLE);
            // The first type (initViews, before the module shows) is resumed by onModuleShow.
            if (oldType != null) {
                page.listener.onResume();
            }
        }
        if (oldType != type && onFunTypeChangedListener != null) {
            onFunTypeChangedListener.onFunTypeChanged(oldType, type);
        }
    }

    private Page createPage(FunModel.FunType type) {
        FunContentModel model = FunViewFactory.getFunContentModels().get(type);
        if (model == null) {
            return null;
        }
        FunContentView contentView = new FunContentView(getContext());
        addView(contentView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        FunContentPresenter presenter = new FunContentPresenter();
        PresenterManager presenterManager = new PresenterManager(contentView);
        presenterManager.attachPresenter(presenter).updateAll(model);
        Page page = new Page(contentView, presenterManager, presenter);
        pages.put(type, page);
        return page;
    }

    public void onModuleShow() {
        Page page = shownPage;
        if (page != null) {
            page.listener.onResume();
        }
    }

    public void onModuleHide() {
        Page page = shownPage;
        if (page != null) {
            page.listener.onHide();
        }
    }

    /**
     * Releases every content view and its presenters.
     */
    public void onModuleDestroy() {
        for (Page page : pages.values()) {
            page.presenterManager.refresh();
        }
        pages.clear();
        removeAllViews();
        currentType = null;
        shownPage = null;
    }
}
