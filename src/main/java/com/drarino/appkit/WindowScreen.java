/*
 * A subclass supplies load; start publishes the resulting views through a BehaviorSubject, so each
 * subscriber gets the latest view at once. A loading view is published first if nothing has been
 * shown yet. Once load completes, later starts replay the last view instead of loading again. stop
 * cancels a running load, and start calls it first.
 */
package com.drarino.appkit;

import android.content.Context;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.BehaviorSubject;

/**
 * A window screen that loads its view and publishes it, showing a loading view until the
 * loaded view arrives.
 */
public abstract class WindowScreen {

    private final WindowScreenViewFactory viewFactory;
    private final BehaviorSubject<WindowScreenView> screenViews = BehaviorSubject.create();

    private Disposable subscription;
    private boolean completed;

    public WindowScreen(WindowScreenViewFactory factory) {
        this.viewFactory = factory;
    }

    public abstract String getScreenTitle();

    public abstract Experience getExperience();

    public abstract EmOnWindowViewStateChangeListener.State getWindowViewState();

    public abstract GlobalWindowState getGlobalWindowState(ConfigRepository configRepository);

    public final Observable<WindowScreenView> start(Context context) {
        // Disposing first keeps a restart from leaving two loads publishing into the same subject.
        stop();
        // The loading view goes out only while the subject has no value, so a restart replays the
        // last view instead.
        if (!screenViews.hasValue()) {
            screenViews.onNext(viewFactory.loadingScreenView(context));
        }
        // completed is set only by load's completion, so a load stopped before it finished runs
        // again on the next start.
        if (!completed) {
            subscription = load(context).subscribe(new Consumer<WindowScreenView>() {
                @Override
                public void accept(WindowScreenView windowScreenView) throws Exception {
                    screenViews.onNext(windowScreenView);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // A load error is passed to every subscriber of the returned observable and
                    // ends the subject.
                    screenViews.onError(throwable);
                }
            }, new Action() {
                @Override
                public void run() throws Exception {
                    completed = true;
                }
            });
        }
        return screenViews;
    }

    /**
     * Can be called any number of times; after it, views from the stopped load no longer reach the
     * subject.
     */
    public final void stop() {
        if (subscription != null) {
            subscription.dispose();
        }
        subscription = null;
    }

    public abstract Observable<WindowScreenView> load(Context context);

}
