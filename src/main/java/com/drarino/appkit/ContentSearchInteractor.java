/*
 * Runs one content search as a Single. On subscription it fetches results for the query and
 * optional topic, builds EmContent items from the global event data and the caller's experience,
 * and emits them. It fails with NoSearchResultsException when nothing comes back. The fetch is put
 * off until subscription and repeats for every subscriber, on the subscribe scheduler.
 */
package com.drarino.appkit;

import java.util.List;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.schedulers.Schedulers;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ContentSearchInteractor {
  private final Scheduler subscribeOnScheduler;
  private final SearchApiClient searchResultsProvider;
  private final EventDataHolder eventDataHolder;

  public final Single<List<EmContent>> search(final String query,
                                              final EmPlasetTopic topic,
                                              final Experience experience) {
    Single single = Single.create(new SingleOnSubscribe() {
      @Override
      public final void subscribe(SingleEmitter subscriber) {
        SearchApiClient provider = ContentSearchInteractor.this.searchResultsProvider;
        // Without a topic, both the topic id and the topic class are sent as null, so only the
        // query drives the search.
        ContentsResponse results = provider.fetchSearchResults(query, topic != null ? topic.getTopicId() : null, topic != null ? topic.getTopicClassStr() : null);
        // A null response, null contents and an empty list all count as no results.
        // ContentListScreen replaces this error with its no-results view.
        if (results != null && results.contents != null && !results.contents.isEmpty()) {
          List<EmContent> listSearch = results.buildContents(eventDataHolder.getGlobalEventData(), experience);
          subscriber.onSuccess(listSearch);
        } else {
          subscriber.onError(new NoSearchResultsException());
        }
      }
    });
    // Applies the injected scheduler; the five-argument constructor substitutes Schedulers.io()
    // when mask bit 1 is set.
    single = single.subscribeOn(subscribeOnScheduler);
    return single;
  }

  public ContentSearchInteractor(Scheduler subscribeOnScheduler, SearchApiClient searchResultsProvider, EventDataHolder eventDataHolder) {
    this.subscribeOnScheduler = subscribeOnScheduler;
    this.searchResultsProvider = searchResultsProvider;
    this.eventDataHolder = eventDataHolder;
  }

  public ContentSearchInteractor(Scheduler subscribeOnScheduler, SearchApiClient searchResultsProvider, EventDataHolder eventDataHolder, int mask, DefaultConstructorMarker marker) {
    this((mask & 1) != 0 ? Schedulers.io() : subscribeOnScheduler, searchResultsProvider, eventDataHolder);
  }
}
