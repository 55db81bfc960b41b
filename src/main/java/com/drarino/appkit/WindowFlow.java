/*
 * Base navigation flow for a window. Subclasses name the initial screen and each screen's
 * predecessor and handle cancel and search-bar actions, while this class moves between screens.
 * Screen changes made by the handlers go through showScreen, which updates the stored screen, the
 * view and the experience manager with a change cause.
 */
package com.drarino.appkit;

import kotlin.jvm.internal.Intrinsics;

public abstract class WindowFlow {
    private WindowScreen currentScreen;
    private final ExperienceManager experienceManager;
    private final WindowScreenFactory screenFactory;
    private final EmBaseWindowView view;

    public abstract WindowScreen getInitialScreen();

    public abstract WindowScreen getPreviousScreen(WindowScreen windowScreen);

    public WindowFlow(EmBaseWindowView view, ExperienceManager experienceManager, WindowScreenFactory factory) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        Intrinsics.checkParameterIsNotNull(experienceManager, "experienceManager");
        Intrinsics.checkParameterIsNotNull(factory, "factory");
        this.view = view;
        this.experienceManager = experienceManager;
        this.screenFactory = factory;
    }

    public final WindowScreen getCurrentScreen() {
        return this.currentScreen;
    }

    /**
     * Sets the field only: unlike showScreen, neither the view nor the experience manager is told.
     */
    public final void setCurrentScreen(WindowScreen currentScreen2) {
        this.currentScreen = currentScreen2;
    }

    /**
     * The field is set first, so getCurrentScreen already returns the new screen when the view and
     * experience manager are notified. A null screen is passed through to both.
     */
    protected final void showScreen(WindowScreen screen, ExperienceChangeCause cause) {
        Intrinsics.checkParameterIsNotNull(cause, "cause");
        this.currentScreen = screen;
        this.view.setCurrentScreen(screen);
        this.experienceManager.onWindowScreenChanged(screen, cause);
    }

    public final boolean onBackPressed(ExperienceChangeCause cause) {
        Intrinsics.checkParameterIsNotNull(cause, "cause");
        WindowScreen windowScreen = this.currentScreen;
        // With no current screen, or one that Intrinsics.areEqual matches to getInitialScreen(), the view
        // handles back. Otherwise the previous screen is shown and back is consumed.
        if (windowScreen == null || Intrinsics.areEqual(windowScreen, getInitialScreen())) {
            return this.view.handleBackPressed(cause);
        }
        showScreen(getPreviousScreen(windowScreen), cause);
        return true;
    }

    public abstract void onCancelClicked();

    public abstract void onSearchBarGainedFocusAndIsEmpty();

    public abstract void onSearchQueryChanged();

    public final void onTopicSelected(EmPlasetTopic topic) {
        Intrinsics.checkParameterIsNotNull(topic, "topic");
        showScreen(this.screenFactory.contentListScreen(topic.getName(), topic), ExperienceChangeCause.TAP_TOPIC);
    }

    /**
     * The view is torn down before the initial screen is shown, and the change is reported with
     * the DEVELOPER cause.
     */
    public final void onWindowAppearing() {
        this.view.onTeardown();
        showScreen(getInitialScreen(), ExperienceChangeCause.DEVELOPER);
    }

    public final void onWindowDisappearing(ExperienceChangeCause cause) {
        Intrinsics.checkParameterIsNotNull(cause, "cause");
        showScreen(null, cause);
    }

    /**
     * Not final, unlike the other handlers. The query becomes the content list title and no topic
     * is passed.
     */
    public void performSearch(String query) {
        Intrinsics.checkParameterIsNotNull(query, "query");
        showScreen(this.screenFactory.contentListScreen(query, null), ExperienceChangeCause.SEARCH_QUERY);
    }
}
