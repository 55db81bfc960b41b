package com.drarino.appkit;

import android.content.Context;
import android.util.AttributeSet;

public class EmSimpleWindowView extends EmBaseWindowView implements IEmSimpleWindowView {

    public EmSimpleWindowView(Context context) {
        this(context, null);
    }

    public EmSimpleWindowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmSimpleWindowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    WindowFlow createFlow(boolean withScreenOpen) {
        // The contextual flow is used only when withScreenOpen is set and the current model is not
        // empty. Otherwise a fresh window flow is created.
        ContextualViewModel model = EmKit.getInstance().getCoordinator().getCurrentModel();
        if (withScreenOpen && !model.isEmpty()) {
            return WindowModule.contextualWindowFlow(this, model);
        }
        return WindowModule.newWindowFlow(this);
    }

    @Override
    boolean handleBackPressed(ExperienceChangeCause cause) {
        return false;
    }

    @Override
    void animateWindow(boolean closing) {
        // intentionally blank
    }

    @Override
    ExperienceChangeCause currentExperienceChangeCause() {
        // Every experience change from this view is attributed to the developer.
        return ExperienceChangeCause.DEVELOPER;
    }

    @Override
    void onTeardown() {
        // intentionally blank
    }

    @Override
    void onFailure() {
        // intentionally blank
    }

    @Override
    public boolean onBackPressed() {
        return this.dispatchBackPressed(ExperienceChangeCause.DEVELOPER);
    }

    @Override
    public void performSearch(String searchText) {
        this.search(searchText);
    }

    @Override
    public void showContextualResults() {
        // Hiding first makes the window reopen, here on the contextual screen. showHome does the
        // same with false.
        this.hideWindow();
        this.showWindow(true);
    }

    @Override
    public void showHome() {
        this.hideWindow();
        this.showWindow(false);
    }

}
