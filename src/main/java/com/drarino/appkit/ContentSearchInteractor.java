package com.drarino.appkit;

import java.util.List;

public final class ContentSearchInteractor {
  private final io.b.l subscribeOnScheduler;
  private final SearchApiClient searchResultsProvider;
  private final EventDataHolder eventDataHolder;

  public final io.b.m<List<EmContent>> search(final String query,
                                              final EmPlasetTopic topic,
                                              final Experience experience) {
    io.b.m single = io.b.m.a(new io.b.p() {
      @Override
      public final void a(io.b.n subscriber) {
        SearchApiClient provider = ContentSearchInteractor.this.searchResultsProvider;
        // Topic id and topic class are both null when there is no topic.
        ContentsResponse results = provider.fetchSearchResults(query, topic != null ? topic.getTopicId() : null, topic != null ? topic.getTopicClassStr() : null);
        // A null response, null contents or an empty list all end as NoSearchResultsException,
        // which the screen turns into its no-results view.
        if (results != null && results.contents != null && !results.contents.isEmpty()) {
          List<EmContent> listSearch = results.buildContents(eventDataHolder.getGlobalEventData(), experience);
          subscriber.a(listSearch);
        } else {
          subscriber.a(new NoSearchResultsException());
        }
      }
    });
    // Applies the injected scheduler; the five-argument constructor substitutes io.b.h.a_2.b()
    // when mask bit 1 is set.
    single = single.b(subscribeOnScheduler);
    return single;
  }

  public ContentSearchInteractor(io.b.l subscribeOnScheduler, SearchApiClient searchResultsProvider, EventDataHolder eventDataHolder) {
    this.subscribeOnScheduler = subscribeOnScheduler;
    this.searchResultsProvider = searchResultsProvider;
    this.eventDataHolder = eventDataHolder;
  }

  public ContentSearchInteractor(io.b.l subscribeOnScheduler, SearchApiClient searchResultsProvider, EventDataHolder eventDataHolder, int mask, b.f.b.e_2 marker) {
    this((mask & 1) != 0 ? io.b.h.a_2.b() : subscribeOnScheduler, searchResultsProvider, eventDataHolder);
  }
}
