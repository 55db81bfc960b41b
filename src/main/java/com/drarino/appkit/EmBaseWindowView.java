/*
 * Base FrameLayout that runs one window session at a time. Subclasses supply the WindowFlow, back
 * handling, animation, failure and teardown. showWindow checks overlay permission and then creates
 * a flow. setCurrentScreen starts a screen's Rx stream and installs each emitted WindowScreenView
 * as the bottom child. hideWindow disposes that stream, stops the screen and tells the flow it is
 * disappearing. These steps share four fields: windowScreen, disposable, windowScreenView and
 * windowFlow. setVisibility drives the show and hide cycle.
 */
package com.drarino.appkit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * This view provides logic on top of several {@link WindowScreen} and combines this logic into whole window application
 * flow. It also indicates and controls screen changes.
 */
public abstract class EmBaseWindowView extends FrameLayout {
    /**
     * Fetched once per view at construction; it supplies the generic error text and the values
     * used to style screens.
     */
    final ConfigRepository configRepository = ConfigModule.getConfigRepository();

    /**
     * Still points at the stopped screen after hideWindow, so applyGlobalWindowState keeps using
     * it until setCurrentScreen replaces it.
     */
    private WindowScreen windowScreen;
    WindowFlow windowFlow;
    WindowScreenView windowScreenView;
    /**
     * Subscription to the current screen's view stream. It is disposed on every screen change and
     * on hide, so a late emission from an old screen cannot swap in its view.
     */
    private Disposable disposable;

    private EmOnContentSelectedListener contentSelectedListener;
    private EmOnWindowViewStateChangeListener windowViewStateListener = null;

    public EmBaseWindowView(@NonNull Context context) {
        this(context, null);
    }

    public EmBaseWindowView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmBaseWindowView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void notifyWindowViewStateChanged(@NonNull WindowScreen windowScreen) {
        EmOnWindowViewStateChangeListener windowViewStateListener = this.windowViewStateListener;
        if (windowViewStateListener != null) {
            windowViewStateListener.onWindowViewStateChange(windowScreen.getWindowViewState(), windowScreen.getScreenTitle());
        }
    }

    /**
     * Drops the view from the layout and clears the reference, so refreshConfigurableUI becomes a
     * no-op until a new view arrives.
     */
    private void removeScreenView() {
        if (windowScreenView != null) {
            removeView(windowScreenView);
            windowScreenView = null;
        }
    }

    /**
     * Stops the screen but leaves the windowScreen field set; callers that switch screens
     * overwrite it afterwards.
     */
    private void stopCurrentScreen() {
        if (windowScreen != null) {
            windowScreen.stop();
        }

        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    private void refreshConfigurableUI() {
        if (windowScreenView != null) {
            windowScreenView.updateConfigurableUI(configRepository);
        }
    }

    /**
     * The old view is always removed first. A new view is set up with this parent and styled
     * before it is added, so it never appears unstyled. Null just leaves the layout empty.
     */
    private void setCurrentScreenView(@Nullable WindowScreenView screenView) {
        removeScreenView();

        if (screenView != null) {
            windowScreenView = screenView;
            windowScreenView.setup(this);

            refreshConfigurableUI();

            // Index 0 places the screen view beneath any other children of this FrameLayout.
            addView(windowScreenView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Toggles the preview registered in the ViewsHolder singleton; does nothing if none is
     * registered.
     */
    private void setPreviewViewActivated(boolean activated) {
        EmPreviewView previewView = ViewsHolder.getInstance().getPreview();
        if (previewView != null) {
            previewView.setActivated(activated);
        }
    }

    void show() {
        showWindow(false);
    }

    /**
     * Returns null when no screen is set, so callers must handle null.
     */
    GlobalWindowState applyGlobalWindowState() {
        if (windowScreen != null) {
            GlobalWindowState globalWindowState = windowScreen.getGlobalWindowState(configRepository);
            setBackgroundColor(globalWindowState.getBackgroundColor());
            return globalWindowState;
        }
        return null;
    }

    abstract void animateWindow(boolean changePressed);

    void resetState() {
        applyGlobalWindowState();
        refreshConfigurableUI();
    }

    abstract ExperienceChangeCause currentExperienceChangeCause();

    abstract WindowFlow createFlow(boolean forced);

    abstract boolean handleBackPressed(ExperienceChangeCause cause);

    abstract void onFailure();

    abstract void onTeardown();

    void refresh() {
        resetState();
    }

    /**
     * When overlays are not allowed, the toast is shown at once. onFailure is posted so it runs
     * after this call returns. The preview stays inactive and windowFlow is left untouched.
     */
    void showWindow(final boolean forced) {
        boolean canShowOverlay = EmKit.getInstance().getContextualManager().canShowOverlay();
        if (!canShowOverlay) {
            post(new Runnable() {
                @Override
                public void run() {
                    onFailure();
                }
            });

            Toast.makeText(getContext(), configRepository.getGenericErrorMessage(), Toast.LENGTH_SHORT).show();
            return;
        }

        setPreviewViewActivated(true);

        // Any previous flow is overwritten without onWindowDisappearing; setVisibility and
        // applyContextualModel call hideWindow before this to close it.
        windowFlow = createFlow(forced);
        windowFlow.onWindowAppearing();
    }

    void hideWindow() {
        // The preview is turned off first, then the screen is stopped and its subscription
        // disposed, and only then is the flow told why it is closing. Clearing windowFlow
        // afterwards makes back, topic and search calls no-ops.
        setPreviewViewActivated(false);
        stopCurrentScreen();

        if (windowFlow != null) {
            windowFlow.onWindowDisappearing(currentExperienceChangeCause());
        }

        windowFlow = null;
    }

    /**
     * Returns true whenever the current view is a ContextualResultsView, whether the model was
     * applied in place or the window was restarted; otherwise returns false and changes nothing.
     */
    boolean applyContextualModel(@NonNull ContextualViewModel contextualResultsViewModel) {
        if (windowScreenView instanceof ContextualResultsView) {
            if (!contextualResultsViewModel.isEmpty()) {
                ((ContextualResultsView) windowScreenView).setCurrentViewModel(contextualResultsViewModel);
            } else {
                // No results left: reopen the window from scratch
                hideWindow();
                // Restarting goes through the overlay check again and builds a new flow with
                // forced set to false.
                showWindow(false);
            }

            return true;
        }
        return false;
    }

    /**
     * Returns false when no flow is active, reporting the back press as unhandled.
     */
    boolean dispatchBackPressed(@NonNull ExperienceChangeCause cause) {
        if (windowFlow != null) {
            return windowFlow.onBackPressed(cause);
        } else {
            return false;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    /**
     * The previous screen is stopped before the new one is stored. The state listener and
     * background are updated before the view stream starts, so listeners hear of the change before
     * the view exists. Passing the same screen again stops and restarts it.
     */
    void setCurrentScreen(@Nullable WindowScreen windowScreen) {
        stopCurrentScreen();

        this.windowScreen = windowScreen;

        if (windowScreen != null) {
            notifyWindowViewStateChanged(windowScreen);
            applyGlobalWindowState();

            // Each emitted view replaces the one before it. An error shows the generic toast and
            // calls onFailure, and the stale view stays in place.
            disposable = windowScreen.start(getContext()).subscribe(new Consumer<WindowScreenView>() {
                @Override
                public void accept(WindowScreenView screenView) {
                    setCurrentScreenView(screenView);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) {
                    Toast.makeText(getContext(), configRepository.getGenericErrorMessage(), Toast.LENGTH_SHORT).show();

                    onFailure();
                }
            });
        } else {
            setCurrentScreenView(null);
        }
    }

    public void setOnContentSelectedListener(EmOnContentSelectedListener listener) {
        contentSelectedListener = listener;
    }

    public void setOnWindowViewChangeListener(EmOnWindowViewStateChangeListener windowViewStateListener) {
        this.windowViewStateListener = windowViewStateListener;
    }

    /**
     * VISIBLE always restarts the window, even if it is already showing, by hiding and then
     * showing; INVISIBLE or GONE only hides.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        if (visibility == VISIBLE) {
            hideWindow();
            show();
        } else {
            hideWindow();
        }
    }

    /**
     * Selections are silently ignored when no listener is set.
     */
    void selectContent(@NonNull EmContent emContent) {
        if (contentSelectedListener != null) {
            contentSelectedListener.onContentSelected(emContent);
        }
    }

    /**
     * Ignored when no window is showing, because windowFlow is null then.
     */
    void selectTopic(@NonNull EmPlasetTopic topic) {
        if (windowFlow != null) {
            windowFlow.onTopicSelected(topic);
        }
    }

    void search(@NonNull String query) {
        if (windowFlow != null) {
            windowFlow.performSearch(query);
        }
    }
}
