/*
 * Turns the text being typed into a contextual view model and hands each result to the view
 * coordinator. Text, config, plaset and global-data changes rerun the pipeline from the latest
 * text, while cursor moves and keyword taps rebuild the stored view model around one keyword
 * occurrence index. At most one pipeline is tracked: each request disposes the previous one first.
 * Results are computed on the subscribe scheduler, stored in contextualViewModel there, and
 * delivered on the observe scheduler. A failure delivers an empty view model in place of the stale
 * one.
 */
package com.drarino.appkit;

import android.text.Editable;
import android.widget.EditText;

import java.util.List;
import java.util.concurrent.TimeUnit;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class TrayPresenter {

    /**
     * Starts true. While false, new text and index requests stop right after cancelling pending
     * work.
     */
    private boolean contextualMatchingEnabled;

    /**
     * Latest view model from a successful pipeline, written on the subscribe scheduler before
     * delivery. It is passed back as the previous model when a new one is built and is read to map
     * cursor positions to occurrence indexes. It is null until the first result and again after
     * onEditTextReset.
     */
    private ContextualViewModel contextualViewModel;

    /**
     * Handle of the one pending pipeline; each request disposes it before storing a new one.
     */
    private Disposable disposable;

    private final ContextualModelComputer modelComputer;
    private final ContextualViewModelComputer viewModelComputer;
    private final ContextualTextWatcher viewCoordinator;
    private final ViewsHolder viewsHolder;
    private final ConfigRepository configRepository;
    private final EventQueue eventQueue;
    private final TimeProvider timeProvider;
    private final Scheduler subscribeOnScheduler;
    private final Scheduler observeOnScheduler;

    public TrayPresenter(ContextualModelComputer modelComputer, ContextualViewModelComputer viewModelComputer, ContextualTextWatcher viewCoordinator, ViewsHolder viewsHolder, ConfigRepository configRepository, EventQueue eventQueue, TimeProvider timeProvider, Scheduler subscribeOnScheduler, Scheduler observeOnScheduler) {

        Intrinsics.checkParameterIsNotNull(modelComputer, "modelComputer");
        Intrinsics.checkParameterIsNotNull(viewModelComputer, "viewModelComputer");
        Intrinsics.checkParameterIsNotNull(viewCoordinator, "viewCoordinator");
        Intrinsics.checkParameterIsNotNull(viewsHolder, "viewsHolder");
        Intrinsics.checkParameterIsNotNull(configRepository, "configRepository");
        Intrinsics.checkParameterIsNotNull(eventQueue, "eventQueue");
        Intrinsics.checkParameterIsNotNull(timeProvider, "timeProvider");
        Intrinsics.checkParameterIsNotNull(subscribeOnScheduler, "subscribeOnScheduler");
        Intrinsics.checkParameterIsNotNull(observeOnScheduler, "observeOnScheduler");

        this.modelComputer = modelComputer;
        this.viewModelComputer = viewModelComputer;
        this.viewCoordinator = viewCoordinator;
        this.viewsHolder = viewsHolder;
        this.configRepository = configRepository;
        this.eventQueue = eventQueue;
        this.timeProvider = timeProvider;
        this.subscribeOnScheduler = subscribeOnScheduler;
        this.observeOnScheduler = observeOnScheduler;
        this.contextualMatchingEnabled = true;
    }
    /**
     * Enqueues a MATCH event for the first main content of a fresh model, stamped with the time
     * taken at entry. No event is sent when there is no main content or when the coordinator will
     * auto-open the tray.
     */
    private final void enqueueMatchEvent(ContextualViewModel model) {
        long nowMs = this.timeProvider.getNowMs();
        EmContent it = CollectionsKt.firstOrNull(model.getMainContents());
        if (it != null) {
            if (this.viewCoordinator.shouldAutoOpenTray()) {
                it = null;
            }
            if (it != null) {
                EventQueue eventQueue = this.eventQueue;
                EventPools.Type type = EventPools.Type.MATCH;
                ContentEventData eventData = it.getEventData();
                Intrinsics.checkExpressionValueIsNotNull(eventData, "it.eventData");
                eventQueue.enqueueEvent(new ContentEvent(type, eventData, nowMs));
            }
        }
    }

    /**
     * Rebuilds the stored view model around an occurrence index. Callers pass -1 when no
     * occurrence lies under the cursor and null when no index could be looked up. Any error
     * delivers an empty model.
     */
    private final void updateViewModelAtIndex(Integer index) {
        if (cancelPendingAndIsDisabled()) {
            return;
        }
        // doOnSuccess runs before observeOn, so the field already holds the new model, on the
        // subscribe thread, before the coordinator receives it.
        this.disposable = this.viewModelComputer.createViewModelFromExisting(this.contextualViewModel, index).subscribeOn(this.subscribeOnScheduler).doOnSuccess(new Consumer<ContextualViewModel>() {
            @Override
            public final void accept(ContextualViewModel it) {
                TrayPresenter.this.contextualViewModel = it;
            }
        }).observeOn(this.observeOnScheduler).subscribe(new Consumer<ContextualViewModel>() {
            @Override
            public final void accept(ContextualViewModel it) {
                TrayPresenter.this.viewCoordinator.onModelChanged(it);
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable it) {
                TrayPresenter.this.viewCoordinator.onModelChanged(ContextualViewModel.Companion.empty());
            }
        });
    }

    /**
     * Disposes pending work even when matching is disabled, so results already in flight stop too.
     * Returns true when the caller must not start new work.
     */
    private final boolean cancelPendingAndIsDisabled() {
        disposePending();
        return !this.contextualMatchingEnabled;
    }

    private final void disposePending() {
        Disposable disposable = this.disposable;
        if (disposable != null) {
            disposable.dispose();
        }
    }

    /**
     * Cancels work and pushes an empty model synchronously on the calling thread;
     * contextualViewModel itself is left as it was.
     */
    private final void resetToEmpty() {
        disposePending();
        this.viewCoordinator.onModelChanged(ContextualViewModel.Companion.empty());
    }

    /**
     * Reruns matching on the current text, taken from the active IME session's last text when
     * present and otherwise from the held EditText. With neither available, nothing runs and the
     * shown model stays.
     */
    private final void refreshFromEditText() {
        String lastText;
        EmImeSession emImeSession = EmImeSession.current;
        if (emImeSession == null || (lastText = emImeSession.lastText) == null) {
            EditText editText = this.viewsHolder.getEditText();
            Editable text = editText != null ? editText.getText() : null;
            lastText = text != null ? text.toString() : null;
        }
        if (lastText != null) {
            onTextChanged(lastText);
        }
    }

    public final boolean isContextualMatchingEnabled() {
        return this.contextualMatchingEnabled;
    }

    /**
     * Banned words go into the model computer's filter before the rerun, so the recomputed model
     * already uses the new list.
     */
    public final void onConfigRefresh() {
        this.modelComputer.getBannedWordsFilter().setBannedWords(this.configRepository.getBannedWords());
        refreshFromEditText();
    }

    /**
     * Drops the stored view model so the next text result is built with no previous model. Pending
     * work is cancelled, but nothing is pushed to the coordinator.
     */
    public final void onEditTextReset() {
        disposePending();
        this.contextualViewModel = null;
    }

    public final void onGlobalEventDataChanged() {
        refreshFromEditText();
    }

    /**
     * Matcher and plaset event data are set before the rerun so it uses them. This entry point is
     * serialized with the other synchronized ones that start pipelines.
     */
    public final synchronized void onPlasetChanged(TextMatcher matcher, PlasetEventData plasetEventData) {
        Intrinsics.checkParameterIsNotNull(matcher, "matcher");
        Intrinsics.checkParameterIsNotNull(plasetEventData, "plasetEventData");
        this.modelComputer.setMatcher(matcher);
        this.viewModelComputer.setPlasetEventData(plasetEventData);
        refreshFromEditText();
    }

    /**
     * Debounces typing: each call disposes the previous pipeline and the model is held back by the
     * configured delay in milliseconds. With a 300 ms delay and calls at 0 and 100 ms, only the
     * second text is delivered, at 400 ms or later. Null text only cancels pending work.
     */
    public final synchronized void onTextChanged(String text) {
        if (!cancelPendingAndIsDisabled()) {
            if (text != null) {
                // The new view model is built from the computed model plus the view model stored
                // from the previous result.
                this.disposable = this.modelComputer.computeModelOnTextChanged(text).delay(this.configRepository.getContextualMatchDelay(), TimeUnit.MILLISECONDS).subscribeOn(this.subscribeOnScheduler).map(new Function() {
                    public final ContextualViewModel a(ContextualModel model) {
                        Intrinsics.checkParameterIsNotNull(model, "model");
                        return TrayPresenter.this.viewModelComputer.createNewViewModel(model, TrayPresenter.this.contextualViewModel);
                    }

                    @Override
                    public Object apply(Object model) {
                        return a((ContextualModel) model);
                    }
                }).doOnSuccess(new Consumer<ContextualViewModel>() {
                    @Override
                    public final void accept(ContextualViewModel model) {
                        // Recording the model and its match event happens on the subscribe side,
                        // ahead of the hop that updates the coordinator.
                        TrayPresenter.this.contextualViewModel = model;
                        TrayPresenter trayPresenter = TrayPresenter.this;
                        Intrinsics.checkExpressionValueIsNotNull(model, "it");
                        trayPresenter.enqueueMatchEvent(model);
                    }
                }).observeOn(this.observeOnScheduler).subscribe(new Consumer<ContextualViewModel>() {
                    @Override
                    public final void accept(ContextualViewModel it) {
                        TrayPresenter.this.viewCoordinator.onModelChanged(it);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public final void accept(Throwable it) {
                        TrayPresenter.this.viewCoordinator.onModelChanged(ContextualViewModel.Companion.empty());
                    }
                });
            }
        }
    }

    /**
     * Picks the first occurrence, in the model's order, whose span contains the cursor with both
     * ends included. For example, keyword "cat" at offset 5 spans 5..8, so cursor positions 5
     * through 8 select its index. With no stored model or no match, -1 is passed on.
     */
    public final void onUserMovedCursor(int cursorPosition) {
        synchronized (this) {
            // index of the keyword occurrence under the cursor, -1 if none
            int index = -1;
            ContextualViewModel contextualViewModel2 = this.contextualViewModel;
            ContextualModel model = contextualViewModel2 != null ? contextualViewModel2.getModel() : null;
            List<KeywordOccurrence> occurrences = model != null ? model.getOrderedKeywordOccurrences() : null;
            if (occurrences != null) {
                int position = 0;
                for (KeywordOccurrence occurrence : occurrences) {
                    EmRecognizedKeyword component1 = occurrence.component1();
                    int component2 = occurrence.component2();
                    int end = component1.getKeywordString().length() + component2;
                    if (component2 <= cursorPosition && end >= cursorPosition) {
                        index = position;
                        break;
                    }
                    position++;
                }
            }
            updateViewModelAtIndex(Integer.valueOf(index));
        }
    }

    /**
     * Finds the tapped keyword's first occurrence in the stored model's ordered list by equality;
     * indexOf gives -1 when it is absent. Null is passed when the keyword has no occurrences or no
     * model is stored.
     */
    public final synchronized void onUserSelectedKeyword(Pair<String, ? extends List<KeywordOccurrence>> keyword) {
        Integer num;
        Intrinsics.checkParameterIsNotNull(keyword, "keyword");
        KeywordOccurrence keywordOccurrence = CollectionsKt.getOrNull(keyword.getSecond(), 0);
        ContextualViewModel contextualViewModel2;
        ContextualModel model;
        List<KeywordOccurrence> occurrences;
        if (keywordOccurrence != null && (contextualViewModel2 = this.contextualViewModel) != null
                && (model = contextualViewModel2.getModel()) != null
                && (occurrences = model.getOrderedKeywordOccurrences()) != null) {
            num = occurrences.indexOf(keywordOccurrence);
        } else {
            num = null;
        }
        updateViewModelAtIndex(num);
    }

    /**
     * Only a change from enabled to disabled clears the shown model. Re-enabling does not
     * recompute, so results resume with the next text or refresh.
     */
    public final void setContextualMatchingEnabled(boolean enabled) {
        if (!enabled && this.contextualMatchingEnabled) {
            resetToEmpty();
        }
        this.contextualMatchingEnabled = enabled;
    }
}
