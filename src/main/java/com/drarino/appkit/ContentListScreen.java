/*
 * Describes the content-list window screen for one query and an optional topic. load runs the
 * search through ContentSearchInteractor, switches to the observe scheduler and turns the list
 * into a content view, or into the no-results view on any error. The screen title is the query
 * itself. The experience built from the guid is passed to every search, so the returned contents
 * are built with it.
 */
package com.drarino.appkit;

import android.content.Context;

import io.reactivex.Observable;

import java.util.List;
import io.reactivex.Scheduler;
import io.reactivex.functions.Function;

public final class ContentListScreen extends WindowScreen {
  private final Experience experience;
  private final EmOnWindowViewStateChangeListener.State windowViewState;
  private final String screenTitle;
  private final String query;
  private final EmPlasetTopic topic;
  private final ContentSearchInteractor searchInteractor;
  private final Scheduler observeOnScheduler;

  @Override
  public Experience getExperience() {
    return experience;
  }

  @Override
  public EmOnWindowViewStateChangeListener.State getWindowViewState() {
    return windowViewState;
  }

  @Override
  public String getScreenTitle() {
    return screenTitle;
  }

  @Override
  public GlobalWindowState getGlobalWindowState(final ConfigRepository configRepository) {
    return new GlobalWindowState(
        -1,
        query,
        hasNoTopic() || !configRepository.getUseLabelForTopicResults(),
        true,
        false
    );
  }

  public final String getQuery() {
    return query;
  }

  public final EmPlasetTopic getTopic() {
    return topic;
  }

  private final WindowScreenViewFactory factory;
  private final boolean hasNoTopic() {
    return this.topic == null;
  }

  @Override
  public Observable<WindowScreenView> load(final Context context) {
    // Shows the search results, or the "no results" view when the search fails.
    Observable result = this.searchInteractor.search(this.query, this.topic, getExperience()).toObservable().observeOn(this.observeOnScheduler).map(new Function() {
      @Override
      public Object apply(Object o) {
        return this.a((List) o);
      }

      public final WindowScreenView a(List it) {
        return ContentListScreen.this.factory.contentListView(context, it);
      }
    }).onErrorReturn(new Function<Throwable, WindowScreenView>() {
      // This sits after map, so an exception thrown while building the list view is also replaced
      // by the no-results view, not just NoSearchResultsException from the interactor.
      @Override
      public final WindowScreenView apply(Throwable it) {
        return ContentListScreen.this.factory.noSearchResultsView(context);
      }
    });
    return result;
  }

  public ContentListScreen(final String guid, final String query, final EmPlasetTopic topic, final ContentSearchInteractor searchInteractor, final Scheduler observeOnScheduler, final WindowScreenViewFactory factory) {
    super(factory);
    this.query = query;
    this.topic = topic;
    this.searchInteractor = searchInteractor;
    this.observeOnScheduler = observeOnScheduler;
    this.factory = factory;
    // Each screen gets its own experience of type CONTENT_WINDOW, built from the guid passed to
    // the constructor.
    this.experience = new Experience(guid, ExperienceType.CONTENT_WINDOW);
    this.windowViewState = EmOnWindowViewStateChangeListener.State.CONTENT_LIST;
    this.screenTitle = this.query;
  }
}
