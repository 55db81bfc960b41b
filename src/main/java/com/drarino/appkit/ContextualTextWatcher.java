/*
 * Passes every edit of the attached EditText to the contextual manager, and applies each model
 * passed to onModelChanged to the UI. For each model it notifies the match listener, updates match
 * info, highlights the text and updates the preview. It then lets the window view take the model,
 * or else falls back to the tray logic. Tray opens and closes can be delayed through two runnables
 * posted on a main-looper Handler, and trayOpen and currentModel hold the state that these paths
 * share. setKit must be called before attachTo, reset or onModelChanged, because each of them
 * reaches kit.
 */
package com.drarino.appkit;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Watches the edit text and keeps the text highlighting, the tray, the window
 * and the preview in line with the contextual model.
 */
class ContextualTextWatcher implements TextWatcher, View.OnClickListener {

    /**
     * Bound to the main looper so the delayed tray runnables run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private final TextHighlighter textHighlighter;
    private ContextualViewModel currentModel = ContextualViewModel.empty();
    private EmKit kit;

    private final ConfigRepository config;

    private Runnable trayOpenRunnable = new Runnable() {
        @Override
        public void run() {
            // This is delayed, so current model may not be the model when it was scheduled.
            showTray(currentModel, ExperienceChangeCause.TYPING);
        }
    };

    private Runnable trayCloseRunnable = new Runnable() {
        @Override
        public void run() {
            hideTray(ExperienceChangeCause.TYPING);
        }
    };

    private final ViewsHolder viewsHolder;
    /**
     * Reflects only what this class has done: it is set when updateTray shows content and cleared
     * by hideTray or clearState.
     */
    private boolean trayOpen = false;
    private final ClickTouchListener touchListener = new ClickTouchListener(this);

    private void showTray(ContextualViewModel newModel, ExperienceChangeCause cause) {
        updateTray(newModel, cause, true);
    }

    /**
     * A pending open is always cancelled. A pending close is cancelled only when opening, so a
     * close scheduled by routeModelChange still fires after an update that refreshes the tray
     * without opening it. With no contents or no tray view, nothing is shown and trayOpen is left
     * as it was.
     */
    private void updateTray(ContextualViewModel newModel, ExperienceChangeCause cause, boolean openTray) {
        cancelOpenTray();
        if (openTray) {
            cancelCloseTray();
        }
        List<EmContent> contents = newModel != null ? newModel.getMainContents() : Collections.<EmContent>emptyList();
        EmTrayView trayView = viewsHolder.getTray();
        if (!contents.isEmpty() && trayView != null) {
            trayOpen = true;
            ExperienceManager.getInstance().onTrayOpen(cause);
            trayView.setContent(contents);
        }
    }

    /**
     * The preview shows the first main content, or null when there is none, and ExperienceManager
     * is told whether the preview opened or closed. Without a preview view, nothing happens.
     */
    private void updatePreview(ContextualViewModel newModel, boolean animate) {
        EmContent mainContent = null;
        if (!newModel.getMainContents().isEmpty()) {
            mainContent = newModel.getMainContents().get(0);
        }

        EmPreviewView previewView = viewsHolder.getPreview();
        if (previewView != null) {
            if (mainContent != null) {
                ExperienceManager.getInstance().onContentPreviewOpen();
            } else {
                ExperienceManager.getInstance().onContentPreviewClose();
            }
            previewView.showContent(mainContent, animate);
        }
    }

    /**
     * Both pending tray changes are cancelled first, so a delayed open cannot bring the tray back
     * after this hide.
     */
    private void hideTray(ExperienceChangeCause cause) {
        cancelPendingTrays();
        EmTrayView trayView = viewsHolder.getTray();
        if (trayView != null) {
            trayOpen = false;
            ExperienceManager.getInstance().onTrayClose(cause);
            trayView.animateHide();
        }
    }

    private void notifyContextualMatch(ContextualViewModel updatedModel) {
        final EmOnContextualMatchListener listener = kit.getContextualMatchListener();
        // Only keywords that are new since the last pass are reported, so the listener is not
        // called for an empty set.
        Set<String> readableKeywordOccurrenceText = updatedModel.getNewKeywordsSinceLastPass();
        if (listener != null && readableKeywordOccurrenceText.size() > 0) {
            listener.onContextualMatch(readableKeywordOccurrenceText);
        }
    }

    private void notifyMatchInfo(ContextualViewModel updatedModel) {
        // The match info carries only the number of keyword occurrences in the model.
        EmContextualMatchInfo matchInfo = new EmContextualMatchInfo(updatedModel.getModel().getOrderedKeywordOccurrences().size());
        kit.updateContextualMatchInfo(matchInfo);
    }

    private void updateHighlighting(final ContextualViewModel updatedModel) {
        EditText editText = viewsHolder.getEditText();
        if (editText == null) {
            return;
        }
        Editable text = editText.getText();
        if (text == null) {
            return;
        }
        textHighlighter.updateHighlighting(text, updatedModel);
    }

    private void handleWindowUpdate(ContextualViewModel updatedModel) {
        EmBaseWindowView windowView = viewsHolder.getWindow();
        // The window view gets the model first; the tray logic runs only when there is no window
        // or applyContextualModel returns false.
        if (windowView == null || !windowView.applyContextualModel(updatedModel)) {
            routeModelChange(updatedModel);
        }
    }

    /**
     * An empty model hides the tray. Typing with the tray open refreshes it, and if the cursor has
     * left the main keyword the tray also gets a delayed close. Typing with the tray closed
     * schedules a delayed open, but only when the cursor is on the main keyword and auto-open is
     * allowed. A keyword tap toggles or shows the tray at once.
     */
    private void routeModelChange(ContextualViewModel updatedModel) {
        if (updatedModel.getMainContents().isEmpty()) {
            hideTray(ExperienceChangeCause.TYPING);
        } else {
            EditText editText = ViewsHolder.getInstance().getEditText();
            // -1 stands for no cursor when there is no EditText and is passed on to
            // isCursorOnMainKeyword.
            final int selectionIndex = editText != null ? editText.getSelectionStart() : -1;
            if (updatedModel.getGenerationCause() != ViewModelGenerationCause.USER_CLICKED_KEYWORD) {
                if (trayOpen) {
                    boolean onMainKeyword = updatedModel.isCursorOnMainKeyword(selectionIndex);
                    updateTray(updatedModel, ExperienceChangeCause.TYPING, onMainKeyword);
                    if (!onMainKeyword) {
                        scheduleTrayClose();
                    }
                } else {
                    if (updatedModel.isCursorOnMainKeyword(selectionIndex)) {
                        if (shouldAutoOpenTray()){
                            scheduleTrayOpen();
                        }
                    }
                }
            } else {
                if (shouldCloseTrayOnSecondClick(updatedModel)) {
                    hideTray(ExperienceChangeCause.TAP_KEYWORD);
                } else {
                    showTray(updatedModel, ExperienceChangeCause.TAP_KEYWORD);
                }
            }
        }
    }

    private boolean shouldCloseTrayOnSecondClick(ContextualViewModel updatedModel) {
        // currentModel still holds the previous model here, because onModelChanged assigns it
        // last. A tap on the same keyword occurrence while the tray is open is therefore a second
        // click, and the tray closes only if the config enables that.
        boolean secondClickOnSameKeyword = trayOpen
                && currentModel.getMainKeywordOccurrenceIndex() == updatedModel.getMainKeywordOccurrenceIndex();
        return secondClickOnSameKeyword && config.getCloseTrayOnSecondClick();
    }

    /**
     * The empty model clears highlighting and the preview and hides the tray through the normal
     * path. trayOpen is then forced false, because hideTray leaves it unchanged when there is no
     * tray view, and a window view can take the model without the tray path running.
     */
    private void clearState() {
        cancelPendingTrays();
        onModelChanged(ContextualViewModel.empty());
        trayOpen = false;
    }

    private void cancelPendingTrays() {
        cancelOpenTray();
        cancelCloseTray();
    }

    private void cancelOpenTray() {
        handler.removeCallbacks(trayOpenRunnable);
    }

    private void cancelCloseTray() {
        handler.removeCallbacks(trayCloseRunnable);
    }

    private void scheduleTrayClose() {
        // Delays come from the config, which is read each time something is scheduled.
        handler.postDelayed(trayCloseRunnable, config.getTrayCloseDelay());
    }

    private void scheduleTrayOpen() {
        handler.postDelayed(trayOpenRunnable, config.getTrayOpenDelay());
    }

    /**
     * Cancels pending tray changes and resets the watcher to an empty model.
     */
    void reset() {
        clearState();
    }

    /**
     * Applies the watcher to a new EditText.
     */
    void attachTo(EditText editText) {
        clearState();
        editText.addTextChangedListener(this);
        editText.setOnTouchListener(touchListener);
    }

    ContextualTextWatcher(ViewsHolder viewsHolder, ConfigRepository config) {
        this.viewsHolder = viewsHolder;
        this.textHighlighter = new TextHighlighter(config.getTextHighlightColor(), config.getHighlightTriggerWords());
        this.config = config;
    }

    /**
     * The order matters: currentModel is replaced last, so the steps above can still compare
     * against the previous model.
     */
    void onModelChanged(ContextualViewModel updatedModel) {
        notifyContextualMatch(updatedModel);
        notifyMatchInfo(updatedModel);
        updateHighlighting(updatedModel);
        updatePreview(updatedModel, true);
        handleWindowUpdate(updatedModel);
        currentModel = updatedModel;
    }

    void setKit(EmKit autoKit) {
        this.kit = autoKit;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * With only a window, a tap expands the window; with a tray, a tap toggles it using the
     * current model; with neither, nothing happens.
     */
    void onTrayTap() {
        EmBaseWindowView windowView = viewsHolder.getWindow();
        EmTrayView trayView = viewsHolder.getTray();
        if (trayView == null && windowView != null) {
            windowView.animateWindow(true);
        } else if (trayView != null) {
            if (!trayOpen) {
                showTray(currentModel, ExperienceChangeCause.TAP_CONTENT_PREVIEW);
            } else {
                hideTray(ExperienceChangeCause.TAP_CONTENT_PREVIEW);
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every edit sends the whole current text, not just the changed range; the before and
        // after callbacks do nothing.
        EmKit.getInstance().getContextualManager().setCurrentText(s.toString());
    }

    void hideWindow() {
        EmBaseWindowView window = viewsHolder.getWindow();
        if (window != null) {
            window.animateWindow(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    boolean shouldAutoOpenTray() {
        FrameLayout preview = viewsHolder.getPreview();
        // The tray may open by itself only while no preview is visible and the config allows it; a
        // visible preview blocks it even when the config allows it.
        return !(preview != null && preview.getVisibility() == View.VISIBLE) && config.getTrayWillAutoAppear();
    }

    boolean isTrayOpen() {
        return trayOpen;
    }

    void onDeveloperTrayOpen() {
        showTray(currentModel, ExperienceChangeCause.DEVELOPER);
    }

    void onDeveloperTrayClose() {
        hideTray(ExperienceChangeCause.DEVELOPER);
    }

    void cancelTrayClose() {
        cancelCloseTray();
    }

    /**
     * Re-reads the highlight color and the on/off flag and reapplies them to the current model, so
     * config changes show up without new text.
     */
    void refreshConfig() {
        textHighlighter.setTextHighlightColor(config.getTextHighlightColor());
        textHighlighter.setHighlightingEnabled(config.getHighlightTriggerWords());
        updateHighlighting(currentModel);
    }

    /**
     * Redraws the preview for the current model without animation.
     */
    void refreshPreview() {
        updatePreview(currentModel, false);
    }

    ContextualViewModel getCurrentModel() {
        return currentModel;
    }

    @Override
    public void onClick(View view) {
        EditText editText = viewsHolder.getEditText();
        if (null != editText) {
            // The selection start is sent to the tray presenter as the new cursor position.
            final int selectionIndex = editText.getSelectionStart();
            EmKit.getInstance()
                    .getContextualManager()
                    .getTrayPresenter()
                    .onUserMovedCursor(selectionIndex);
        }
    }

}
