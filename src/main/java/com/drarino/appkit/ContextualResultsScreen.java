/*
 * Window screen that shows contextual results for one view model. It records an Experience of type
 * CONTEXTUAL_SECTION under the given guid and always reports the CONTEXTUAL_RESULTS window state.
 * load asks the factory to build the results view from the view model given at construction.
 */
package com.drarino.appkit;

import android.content.Context;

import io.reactivex.Observable;

public final class ContextualResultsScreen extends WindowScreen {
  private final Experience experience;
  private String title;
  private final WindowScreenViewFactory factory;
  private final EmOnWindowViewStateChangeListener.State windowViewState;
  private final ContextualViewModel initialViewModel;

  public ContextualResultsScreen(String guid, WindowScreenViewFactory factory, ContextualViewModel initialViewModel) {
    super(factory);
    this.factory = factory;
    this.initialViewModel = initialViewModel;
    this.experience = new Experience(guid, ExperienceType.CONTEXTUAL_SECTION);
    this.windowViewState = EmOnWindowViewStateChangeListener.State.CONTEXTUAL_RESULTS;
  }

  @Override
  public Experience getExperience() {
    return this.experience;
  }

  @Override
  public GlobalWindowState getGlobalWindowState(ConfigRepository configRepository) {
    int n = configRepository.getHomeScreenBackgroundColor();
    // Only the background color comes from the configuration; every other argument is fixed.
    return new GlobalWindowState(n, "", false, false, false);
  }

  @Override
  public String getScreenTitle() {
    return this.title;
  }

  @Override
  public EmOnWindowViewStateChangeListener.State getWindowViewState() {
    return this.windowViewState;
  }

  @Override
  public Observable<WindowScreenView> load(Context context) {
    // Observable.just receives a value that is already built, so the view is created when load is
    // called, not when the observable is subscribed.
    Observable<WindowScreenView> observable = Observable.just(this.factory.contextualResultsView(context, this.initialViewModel));
    return observable;
  }
}
