/*
 * Holds one screen view factory and one screen factory for the whole process and builds the window
 * flows and search interactor from them. Each call returns a new object, and all of them share the
 * ExperienceManager singleton and the same screen factory.
 */
package com.drarino.appkit;

import io.reactivex.schedulers.Schedulers;

/**
 * Creates the windowing objects and wires them to the services they use.
 */
public final class WindowModule {

    public static final WindowModule INSTANCE = new WindowModule();

    private static final WindowScreenViewFactory viewFactory = new WindowScreenViewFactory();
    /**
     * Screens made here get their views from the shared view factory and their ids from
     * EmGuid.generator.
     */
    private static final WindowScreenFactory screenFactory =
            new WindowScreenFactory(viewFactory, EmGuid.generator);

    private WindowModule() { }

    public static final ContextualWindowFlow contextualWindowFlow(EmBaseWindowView view, ContextualViewModel viewModel) {
        return new ContextualWindowFlow(view, ExperienceManager.getInstance(), screenFactory, viewModel);
    }

    public static final NewWindowFlow newWindowFlow(EmBaseWindowView view) {
        return new NewWindowFlow(view, ExperienceManager.getInstance(), screenFactory);
    }

    /**
     * A new interactor is made on each call and does its work on the RxJava io scheduler.
     */
    public final ContentSearchInteractor searchInteractor() {
        return new ContentSearchInteractor(
                Schedulers.io(), new SearchApiClient(), EventDataHolder.Companion.getInstance());
    }

}
