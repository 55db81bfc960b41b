/*
 * Builds the window screens, giving each a new id from the guid generator and the shared view
 * factory. The content list screen also gets a new search interactor from WindowModule, and it and
 * the topic list screen get the Android main-thread scheduler. The topic list screen also gets the
 * topic sync agent from SyncModule.
 */
package com.drarino.appkit;

import io.reactivex.android.schedulers.AndroidSchedulers;

public final class WindowScreenFactory {

    private final WindowScreenViewFactory viewFactory;
    private final EmGuid.Generator guidGenerator;

    public WindowScreenFactory(WindowScreenViewFactory screenViewFactory, EmGuid.Generator guidGenerator) {
        this.viewFactory = screenViewFactory;
        this.guidGenerator = guidGenerator;
    }

    private String generateScreenId() {
        return guidGenerator.generateGuid(10);
    }

    public final WindowScreen contentListScreen(String query, EmPlasetTopic topic) {
        return new ContentListScreen(generateScreenId(), query, topic,
                WindowModule.INSTANCE.searchInteractor(), AndroidSchedulers.mainThread(), viewFactory);
    }

    public final WindowScreen contextualResultsScreen(ContextualViewModel viewModel) {
        return new ContextualResultsScreen(generateScreenId(), viewFactory, viewModel);
    }

    public final TopicListScreen topicListScreen() {
        return new TopicListScreen(
                generateScreenId(),
                SyncModule.INSTANCE.getTopicSyncAgent(),
                viewFactory,
                AndroidSchedulers.mainThread());
    }

}
