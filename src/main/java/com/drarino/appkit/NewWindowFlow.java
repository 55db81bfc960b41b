/*
 * Defines a window flow that takes a topic list screen from the factory once, at construction, and
 * uses that same instance both as its first screen and as the screen to go back to from any
 * screen, while the search and cancel callbacks do nothing.
 */
package com.drarino.appkit;

/**
 * A window flow that always starts on, and returns to, the topic list.
 */
public final class NewWindowFlow extends WindowFlow {

  private final TopicListScreen initialScreen;

  public NewWindowFlow(EmBaseWindowView view,
                       ExperienceManager experienceManager,
                       WindowScreenFactory factory) {
    super(view, experienceManager, factory);
    initialScreen = factory.topicListScreen();
  }

  @Override
  public TopicListScreen getInitialScreen() {
    return initialScreen;
  }

  @Override
  public TopicListScreen getPreviousScreen(WindowScreen currentScreen) {
    // The current screen is ignored, so going back from any depth lands directly on the single
    // topic list instance.
    return getInitialScreen();
  }

  @Override
  public void onSearchBarGainedFocusAndIsEmpty() {
  }

  @Override
  public void onSearchQueryChanged() {
  }

  @Override
  public void onCancelClicked() {
  }
}
