/*
 * Creates the views that window screens show; each call builds a new view and loads its starting
 * data before returning it.
 */
package com.drarino.appkit;

import android.content.Context;

import java.util.List;

public final class WindowScreenViewFactory {

    public final WindowScreenView contentListView(Context context, List<? extends EmContent> contents) {
        ContentListView listView = new ContentListView(context);
        // The given list goes straight to the view as its data.
        listView.setData(contents);
        return listView;
    }

    public final WindowScreenView contextualResultsView(Context context, ContextualViewModel initialViewModel) {
        ContextualResultsView resultsView = new ContextualResultsView(context);
        // The view starts from the given model, which later model updates can replace.
        resultsView.setCurrentViewModel(initialViewModel);
        return resultsView;
    }

    public final WindowScreenView loadingScreenView(Context context) {
        return new LoadingScreenView(context);
    }

    public final WindowScreenView noSearchResultsView(Context context) {
        return new NoSearchResultsView(context);
    }

    public final WindowScreenView topicListView(Context context, TopicStream topicStream) {
        TopicListView topicsView = new TopicListView(context);
        // Only the stream's topic list is passed to the view.
        topicsView.setTopics(topicStream.getTopics());
        return topicsView;
    }

}
