/*
 * Window flow with a single contextual results screen, built once from the view model when the
 * flow is created. Going back from any screen returns that same initial screen. The cancel, search
 * focus and query-change callbacks do nothing.
 */
package com.drarino.appkit;

public final class ContextualWindowFlow
  extends WindowFlow {
  private final WindowScreen initialScreen;

  public ContextualWindowFlow(EmBaseWindowView emBaseWindowView, ExperienceManager experienceManager, WindowScreenFactory windowScreenFactory, ContextualViewModel contextualViewModel) {
    super(emBaseWindowView, experienceManager, windowScreenFactory);
    this.initialScreen = windowScreenFactory.contextualResultsScreen(contextualViewModel);
  }

  @Override
  public WindowScreen getInitialScreen() {
    return this.initialScreen;
  }

  @Override
  public WindowScreen getPreviousScreen(WindowScreen windowScreen) {
    return this.getInitialScreen();
  }

  @Override
  public void onCancelClicked() {
  }

  @Override
  public void onSearchBarGainedFocusAndIsEmpty() {
  }

  @Override
  public void onSearchQueryChanged() {
  }
}
