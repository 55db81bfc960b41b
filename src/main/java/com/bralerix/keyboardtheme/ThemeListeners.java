package com.bralerix.keyboardtheme;

import java.util.ArrayList;
import java.util.List;

/**
 * Listener lists of ThemeManager. Null listeners are ignored, and a listener is kept once.
 */
public class ThemeListeners {

    public interface ThemeListener {
        void onThemeChanged();

        void onThemeApplied(BaseKeyboardTheme theme);
    }

    public interface ChangeListener {
        void onChanged();
    }

    private final List<ThemeListener> themeListeners = new ArrayList<>();
    private final List<ChangeListener> fontListeners = new ArrayList<>();
    private final List<ChangeListener> animationListeners = new ArrayList<>();
    private final List<ChangeListener> stateListeners = new ArrayList<>();

    public synchronized void addThemeListener(ThemeListener listener) {
        if (listener != null && !themeListeners.contains(listener)) {
            themeListeners.add(listener);
        }
    }

    public synchronized void removeThemeListener(ThemeListener listener) {
        themeListeners.remove(listener);
    }

    public void addFontListener(ChangeListener listener) {
        add(fontListeners, listener);
    }

    public synchronized void removeFontListener(ChangeListener listener) {
        fontListeners.remove(listener);
    }

    public void addAnimationListener(ChangeListener listener) {
        add(animationListeners, listener);
    }

    public void addStateListener(ChangeListener listener) {
        add(stateListeners, listener);
    }

    private synchronized void add(List<ChangeListener> list, ChangeListener listener) {
        if (listener != null && !list.contains(listener)) {
            list.add(listener);
        }
    }

    public synchronized boolean isListenerActive() {
        return !themeListeners.isEmpty() || !fontListeners.isEmpty()
                || !animationListeners.isEmpty() || !stateListeners.isEmpty();
    }

    /**
     * Tells theme listeners and state listeners that the set of themes changed.
     */
    public void notifyThemeChanged() {
        for (ThemeListener listener : copyThemeListeners()) {
            listener.onThemeChanged();
        }
        notifyChangeListeners(stateListeners);
    }

    public void notifyThemeApplied(BaseKeyboardTheme theme) {
        for (ThemeListener listener : copyThemeListeners()) {
            listener.onThemeApplied(theme);
        }
    }

    public void notifyFontChanged() {
        notifyChangeListeners(fontListeners);
    }

    public void notifyPreviewChanged() {
        notifyChangeListeners(animationListeners);
    }

    /**
     * Listeners are called on a copy, so they may remove themselves while being notified.
     */
    private void notifyChangeListeners(List<ChangeListener> list) {
        List<ChangeListener> copy;
        synchronized (this) {
            copy = new ArrayList<>(list);
        }
        for (ChangeListener listener : copy) {
            listener.onChanged();
        }
    }

    private synchronized List<ThemeListener> copyThemeListeners() {
        return new ArrayList<>(themeListeners);
    }
}
