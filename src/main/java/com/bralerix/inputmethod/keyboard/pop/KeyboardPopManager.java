/*
 * A singleton that keeps at most one keyboard pop current. Showing a pop dismisses the current
 * one, and dismissing keeps the instance weakly so the next show of the same class can reuse it.
 * Pops are created by class through their no-argument constructor and attached to the pop
 * container or the float container depending on isOverlay. Show and dismiss lock on the class
 * object, and listeners hear each show and dismissal by pop class. FlashPop-specific helpers read
 * index 0 of the current data as a FlashPopSuggest.
 */
package com.bralerix.inputmethod.keyboard.pop;

import android.content.res.Configuration;
import android.os.Bundle;

import com.bralerix.inputmethod.keyboard.pop.flash.FlashPop;
import com.bralerix.inputmethod.keyboard.pop.flash.model.FlashPopSuggest;
import com.bralerix.inputmethod.keyboard.pop.flash.model.MultiRecommendGroup;
import com.bralerix.inputmethod.keyboard.pop.flash.model.MultiRecommendPopup;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.util2.LogUtil;

import java.lang.ref.WeakReference;
import java.util.List;

public class KeyboardPopManager {

    private static KeyboardPopManager instance;

    private KeyboardPop currentPop;

    private PopData currentData;

    /**
     * The last dismissed pop, held weakly so it is reused while it is still alive and can
     * otherwise be collected.
     */
    private WeakReference<KeyboardPop> popRef;

    private List<PopListener> listeners;

    /**
     * Locks the class object, the same monitor that dismiss and showPop use.
     */
    public synchronized static KeyboardPopManager getInstance() {
        if (instance == null) {
            instance = new KeyboardPopManager();
        }
        return instance;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (currentPop == null) {
            return;
        }

        currentPop.onConfigurationChanged(newConfig);

        // The pop hears the new configuration first and is then closed, so no pop stays current
        // across a configuration change.
        dismissAll();
    }

    public void dismiss(final Bundle bundle) {
        synchronized (KeyboardPopManager.class) {
            if (currentPop == null) {
                return;
            }
            LogUtil.log("kbpop","KeyboardPopManager dismiss()");

            // The pop may still be animating out, but the manager forgets it right after this
            // call, so isAnyPopShowing turns false at once.
            currentPop.dismiss(bundle);

            popRef = new WeakReference<>(currentPop);

            if (listeners != null && !listeners.isEmpty()) {
                for (PopListener listener : listeners) {
                    if (listener != null) {
                        // Listeners get the pop's runtime class, and they are told before
                        // currentPop is cleared.
                        listener.onPopDismissed(currentPop.getClass());
                    }
                }
            }

            currentPop = null;
            currentData = null;
        }
    }

    public void showPop(Class popupClass, PopData popData) {
        synchronized (KeyboardPopManager.class) {
            LogUtil.log("kbpop","KeyboardPopManager showKeyboardPop()");

            // Dismissing first keeps a single pop current and also stores the outgoing pop in
            // popRef, so re-showing the same class reuses that instance.
            dismissAll();

            Object newPop;
            // Reuse needs an exact class match; a subclass of popupClass gets a new instance.
            if (popRef != null && popRef.get() != null && popRef.get().getClass() == popupClass) {
                newPop = popRef.get();
            } else {
                try {
                    // Class.newInstance needs an accessible no-argument constructor; any failure
                    // is logged and nothing is shown, which leaves no current pop.
                    newPop = popupClass.newInstance();
                } catch (Exception e) {
                    LogUtil.logError(e);
                    return;
                }
            }
            // A class that is not a KeyboardPop throws here, after the previous pop has already
            // been dismissed.
            if (!(newPop instanceof KeyboardPop)) {
                throw new RuntimeException("class must be KeyboardPop");
            }
            KeyboardPop pop = (KeyboardPop) newPop;
            currentPop = pop;
            currentData = popData;

            pop.show(pop.isOverlay() ? KeyboardUiUtil.getPopContainer() : KeyboardUiUtil.getFloatContainer(), popData);

            if (listeners != null && !listeners.isEmpty()) {
                for (PopListener listener : listeners) {
                    if (listener != null) {
                        listener.onPopShown(popupClass);
                    }
                }
            }
        }
    }

    /**
     * True only when the current pop is a FlashPop and both its suggest data and the given group
     * lead with sticker popups that share the same non-null key; any missing piece gives false.
     */
    public boolean isSameStickerAsCurrent(MultiRecommendGroup multiRecommendGroup) {
        if (currentPop == null || currentData == null || !(currentPop instanceof FlashPop)
                || multiRecommendGroup == null || multiRecommendGroup.popupList == null
                || multiRecommendGroup.popupList.size() == 0) {
            return false;
        }
        FlashPopSuggest currPopSuggest = (FlashPopSuggest) currentData.get(0);
        if (currPopSuggest == null || currPopSuggest.getMultiGroupList().size() == 0) {
            return false;
        }

        MultiRecommendPopup popup = multiRecommendGroup.popupList.get(0);
        MultiRecommendPopup suggestPopup = currPopSuggest
                .getMultiGroupList().get(0);

        return (popup.isSticker() && suggestPopup.isSticker()) && (popup.sticker.key != null
                && popup.sticker.key.equals(suggestPopup.sticker.key));
    }

    public boolean isPopShowing(Class popupClass) {
        synchronized (KeyboardPopManager.class) {
            // Needs a visible pop and an exact class match, whereas isCurrentPop ignores the
            // showing flag.
            return isAnyPopShowing() && popupClass == currentPop.getClass();
        }
    }

    public boolean isAnyPopShowing() {
        return currentPop != null && currentPop.isShowing();
    }

    public boolean isCurrentPop(Class popupClass) {
        synchronized (KeyboardPopManager.class) {
            return currentPop != null && currentPop.getClass() == popupClass;
        }
    }

    public void dismissAll() {
        dismiss(null);
    }

    public void refreshPop() {
        if (currentPop == null) {
            return;
        }
        currentPop.onRefresh();
    }

    public boolean isCancelable() {
        return currentPop != null && currentPop.isCancelable();
    }

    public boolean isModal() {
        return currentPop != null && currentPop.isModal();
    }

    public boolean isInteractive() {
        return currentPop != null && currentPop.isInteractive();
    }

    public void applyLightingSearch() {
        if (currentPop == null || currentData == null) {
            return;
        }
        if (currentPop instanceof FlashPop) {
            FlashPop flashPop = (FlashPop) currentPop;
            FlashPopSuggest flashPopSuggest = (FlashPopSuggest) currentData.get(0);
            // Changes the shared PopData in place, then sends the same object back through
            // updateData.
            flashPopSuggest.showGifSearchDirectly = "lighting";
            flashPop.updateData(currentData);
        }
    }

    public boolean isFlashPopActive() {
        if (currentPop == null || currentData == null) {
            return false;
        }
        if (currentPop instanceof FlashPop) {
            FlashPop flashPop = (FlashPop) currentPop;
            return flashPop.isGifSearchOpen();
        }
        return false;
    }

    public void updateFlashPop() {
        if (currentPop == null || currentData == null) {
            return;
        }
        if (currentPop instanceof FlashPop) {
            FlashPop flashPop = (FlashPop) currentPop;
            flashPop.updateArrowMargin();
        }
    }

    /**
     * Forgets the last dismissed pop so the next show creates a new instance.
     */
    public void clearLastPop() {
        popRef = null;
    }

    public interface PopListener {
        void onPopShown(Class popClz);

        void onPopDismissed(Class popClz);
    }

}
