/*
 * Screen that shows the topic list. load fetches the topic stream through the sync agent, moves
 * delivery onto the given scheduler and turns each TopicStream into a view with
 * WindowScreenViewFactory.topicListView. The TOPIC_WINDOW experience for the account and the
 * TOPIC_LIST window state are fixed at construction. clearNavBarTitle can change between calls and
 * affects only getGlobalWindowState.
 */
package com.drarino.appkit;

import android.content.Context;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.functions.Function;

public final class TopicListScreen extends WindowScreen {

    private final Experience experience;
    private final Scheduler observeOnScheduler;
    private final StreamSyncAgent<TopicStream> topicSyncAgent;
    private final WindowScreenViewFactory factory;

    private final EmOnWindowViewStateChangeListener.State windowViewState =
            EmOnWindowViewStateChangeListener.State.TOPIC_LIST;

    private String screenTitle;
    private boolean clearNavBarTitle = true;

    public TopicListScreen(String accountGuid,
                           StreamSyncAgent<TopicStream> topicSyncAgent,
                           WindowScreenViewFactory factory,
                           Scheduler observeOnScheduler) {
        super(factory);

        this.topicSyncAgent = topicSyncAgent;
        this.factory = factory;
        this.observeOnScheduler = observeOnScheduler;

        experience = new Experience(accountGuid, ExperienceType.TOPIC_WINDOW);
    }

    public final boolean getClearNavBarTitle() {
        return clearNavBarTitle;
    }

    public final void setClearNavBarTitle(boolean clearNavBarTitle) {
        this.clearNavBarTitle = clearNavBarTitle;
    }

    @Override
    public Experience getExperience() {
        return experience;
    }

    @Override
    public String getScreenTitle() {
        return screenTitle;
    }

    @Override
    public EmOnWindowViewStateChangeListener.State getWindowViewState() {
        return windowViewState;
    }

    @Override
    public GlobalWindowState getGlobalWindowState(ConfigRepository configRepository) {
        // The background color is read from the repository on each call. The navigation title
        // argument is an empty string when clearNavBarTitle is true and null otherwise.
        return new GlobalWindowState(configRepository.getHomeScreenBackgroundColor(),
                clearNavBarTitle ? "" : null,
                true,
                false,
                false);
    }

    @Override
    public Observable<WindowScreenView> load(final Context context) {
        // The view is built inside map, after observeOn, so factory.topicListView runs on
        // observeOnScheduler with the context captured from this call.
        Observable<WindowScreenView> observable =
                topicSyncAgent.get()
                .toObservable()
                .observeOn(observeOnScheduler)
                .map(new Function<TopicStream, WindowScreenView>() {
                    @Override
                    public WindowScreenView apply(TopicStream it) {
                        return factory.topicListView(context, it);
                    }
                });
        return observable;
    }
}
