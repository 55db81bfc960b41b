package com.bralerix.inputmethod.keyboard;

import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Tracks one pointer on the keyboard view: presses the key under it, slides between keys,
 * starts long press and key repeat through the timer listener, shows previews through the
 * preview listener, and on release sends the key's code to the action listener. While a
 * more-keys panel is open the pointer's touches go to the panel.
 */
public class KeyboardLayoutUtils {

    /**
     * Runs the tracker's delayed work: long press, key repeat and the held-key ticks.
     */
    public interface PointerTrackerListener {
        void onKeyPressed(Key key);

        void scheduleLongPressCheck(KeyboardLayoutUtils tracker);

        void scheduleKeyHandling(KeyboardLayoutUtils tracker, int delay);

        void scheduleRepeatMessage(KeyboardLayoutUtils tracker, int repeatCount, int delay);

        boolean hasPendingRepeat();

        void cancelKeyHandling();

        void cancelLongPress(KeyboardLayoutUtils tracker);

        void cancelRepeats();

        void cancelLongPressChecks();
    }

    /**
     * Draws what the tracker shows: pressed keys, key previews and the gesture trail.
     */
    public interface PreviewListener {
        void hidePreviews(boolean removeForInvalidLayout);

        void dismissAll();

        void clearLayout();

        /**
         * The key's pressed state changed and it must be drawn again.
         */
        void onKeyPressed(Key key);

        void showKeyPreview(KeyboardLayoutUtils tracker);

        void scheduleDismiss(KeyboardLayoutUtils tracker);

        void scheduleShow(KeyboardLayoutUtils tracker);

        void onKeyReleased(KeyboardLayoutUtils tracker);

        void showIconPreview(KeyboardLayoutUtils tracker);

        void showFeedbackPreview(KeyboardLayoutUtils tracker);

        void onGesturePreview(KeyboardLayoutUtils tracker, boolean shouldDismiss);
    }

    private static final int REPEAT_START_DELAY = 400;
    private static final int REPEAT_INTERVAL = 50;
    /**
     * Points kept for the gesture trail.
     */
    private static final int TRAIL_LENGTH = 64;

    private static PointerTrackerListener timerListener;
    private static PreviewListener previewListener;
    private static boolean gestureInputEnabled;
    private static boolean gesturePreviewTrail;
    private static boolean mainDictionaryAvailable;

    public final int pointerId;

    private KeyDetector keyDetector;
    private InputActionListener actionListener = InputActionListener.EMPTY;
    private Key currentKey;
    private MoreKeysPanel moreKeysPanel;
    private boolean tracking;
    private boolean longPressHandled;
    private int lastX;
    private int lastY;
    private long lastShiftUpTime;
    private final int[] trailX = new int[TRAIL_LENGTH];
    private final int[] trailY = new int[TRAIL_LENGTH];
    private int trailStart;
    private int trailSize;

    public KeyboardLayoutUtils(int pointerId) {
        this.pointerId = pointerId;
    }

    /**
     * Sets the listeners all trackers share; either may be null.
     */
    public static void setListeners(PointerTrackerListener timer, PreviewListener preview) {
        timerListener = timer;
        previewListener = preview;
    }

    /**
     * Turns gesture input and its preview trail on or off for all trackers. Gesture input only
     * takes effect once the main dictionary is available.
     */
    public static void setGestureInput(boolean enabled, boolean previewTrail) {
        gestureInputEnabled = enabled;
        gesturePreviewTrail = enabled && previewTrail;
    }

    public static void onMainDictionaryAvailable(boolean available) {
        mainDictionaryAvailable = available;
    }

    private static boolean isGestureTrailOn() {
        return gestureInputEnabled && gesturePreviewTrail && mainDictionaryAvailable;
    }

    public void setKeyDetector(KeyDetector keyDetector) {
        this.keyDetector = keyDetector;
    }

    public void setActionListener(InputActionListener listener) {
        this.actionListener = listener != null ? listener : InputActionListener.EMPTY;
    }

    /**
     * The key under the pointer, or null.
     */
    public Key getKey() {
        return currentKey;
    }

    /**
     * Writes the last x and y seen, in view coordinates, into out[0] and out[1].
     */
    public void getLastCoordinates(int[] out) {
        out[0] = lastX;
        out[1] = lastY;
    }

    /**
     * Handles the event's action for this tracker's pointer. Events of other pointers are
     * ignored.
     */
    public void processMotionEvent(MotionEvent event) {
        int action = event.getActionMasked();
        int index = event.findPointerIndex(pointerId);
        if (index < 0) {
            return;
        }
        if ((action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP)
                && event.getActionIndex() != index) {
            return;
        }
        int x = (int) event.getX(index);
        int y = (int) event.getY(index);
        long time = event.getEventTime();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                onDown(x, y, time);
                break;
            case MotionEvent.ACTION_MOVE:
                onMove(x, y, time);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                onUp(x, y, time);
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelTracking();
                break;
            default:
                break;
        }
    }

    private Key detectKey(int x, int y) {
        return keyDetector == null ? null : keyDetector.detectHitKey(x, y);
    }

    private void onDown(int x, int y, long time) {
        lastX = x;
        lastY = y;
        if (moreKeysPanel != null) {
            moreKeysPanel.onDownEvent(moreKeysPanel.translateX(x), moreKeysPanel.translateY(y),
                    pointerId, time);
            return;
        }
        tracking = true;
        longPressHandled = false;
        clearTrail();
        addTrailPoint(x, y);
        Key key = detectKey(x, y);
        currentKey = key;
        if (key != null) {
            pressKey(key, x, y);
        }
    }

    private void onMove(int x, int y, long time) {
        lastX = x;
        lastY = y;
        if (moreKeysPanel != null) {
            moreKeysPanel.onMoveEvent(moreKeysPanel.translateX(x), moreKeysPanel.translateY(y),
                    pointerId, time);
            return;
        }
        if (!tracking || longPressHandled) {
            return;
        }
        addTrailPoint(x, y);
        Key key = detectKey(x, y);
        if (key == currentKey) {
            return;
        }
        // sliding to another key: the old key is let go without input
        Key old = currentKey;
        cancelTimers();
        if (old != null) {
            releaseKeyVisual(old);
        }
        currentKey = key;
        if (key != null) {
            pressKey(key, x, y);
        }
    }

    private void onUp(int x, int y, long time) {
        lastX = x;
        lastY = y;
        cancelTimers();
        if (moreKeysPanel != null) {
            MoreKeysPanel panel = moreKeysPanel;
            moreKeysPanel = null;
            panel.onUpEvent(panel.translateX(x), panel.translateY(y), pointerId, time);
            tracking = false;
            currentKey = null;
            return;
        }
        endTrail();
        Key key = currentKey;
        if (!tracking || key == null) {
            tracking = false;
            return;
        }
        tracking = false;
        releaseKeyVisual(key);
        int code = key.getCode();
        if (!longPressHandled && !key.isRepeatable()) {
            if (code == Key.CODE_OUTPUT_TEXT && key.getOutputText() != null) {
                actionListener.sendText(key.getOutputText());
            } else {
                actionListener.sendCode(code, x, y, false);
            }
        }
        boolean doubleClick = false;
        if (code == Key.CODE_SHIFT) {
            doubleClick = time - lastShiftUpTime < ViewConfiguration.getDoubleTapTimeout();
            lastShiftUpTime = doubleClick ? 0 : time;
        }
        actionListener.onKeyRelease(code, doubleClick);
        if (previewListener != null) {
            previewListener.onKeyReleased(this);
            previewListener.scheduleShow(this);
        }
        currentKey = null;
    }

    private void pressKey(Key key, int x, int y) {
        key.onPressed();
        if (timerListener != null) {
            timerListener.onKeyPressed(key);
        }
        if (previewListener != null) {
            previewListener.onKeyPressed(key);
            previewListener.showKeyPreview(this);
            previewListener.showIconPreview(this);
            previewListener.showFeedbackPreview(this);
        }
        int code = key.getCode();
        actionListener.sendKey(code, key, 0, true);
        if (key.isRepeatable()) {
            // a repeating key inputs on the way down and then while held
            actionListener.sendCode(code, x, y, false);
        }
        if (timerListener == null) {
            return;
        }
        if (key.isRepeatable()) {
            timerListener.scheduleRepeatMessage(this, 1, REPEAT_START_DELAY);
        } else {
            timerListener.scheduleKeyHandling(this, ViewConfiguration.getLongPressTimeout());
            if (isGestureTrailOn() && Character.isLetter(code)) {
                timerListener.scheduleLongPressCheck(this);
            }
        }
    }

    private void releaseKeyVisual(Key key) {
        key.onReleased();
        if (previewListener != null) {
            previewListener.onKeyPressed(key);
            previewListener.scheduleDismiss(this);
        }
    }

    private void cancelTimers() {
        if (timerListener != null) {
            timerListener.cancelKeyHandling();
            timerListener.cancelRepeats();
            timerListener.cancelLongPress(this);
        }
    }

    /**
     * Stops tracking: the key is let go without input and pending long press and repeat are
     * dropped.
     */
    public void cancelTracking() {
        cancelTimers();
        endTrail();
        if (currentKey != null) {
            releaseKeyVisual(currentKey);
        }
        currentKey = null;
        moreKeysPanel = null;
        tracking = false;
    }

    private void clearTrail() {
        trailStart = 0;
        trailSize = 0;
    }

    private void addTrailPoint(int x, int y) {
        if (!isGestureTrailOn()) {
            return;
        }
        int slot = (trailStart + trailSize) % TRAIL_LENGTH;
        trailX[slot] = x;
        trailY[slot] = y;
        if (trailSize < TRAIL_LENGTH) {
            trailSize++;
        } else {
            trailStart = (trailStart + 1) % TRAIL_LENGTH;
        }
    }

    /**
     * Drops the trail and lets the preview remove it.
     */
    private void endTrail() {
        if (trailSize == 0) {
            return;
        }
        clearTrail();
        if (previewListener != null) {
            previewListener.onGesturePreview(this, true);
        }
    }

    /**
     * Copies the gesture trail, oldest point first, into xs and ys (view coordinates) and
     * returns the number of points copied, at most the arrays' length.
     */
    public int getTrail(int[] xs, int[] ys) {
        int count = Math.min(trailSize, Math.min(xs.length, ys.length));
        int first = trailSize - count;
        for (int i = 0; i < count; i++) {
            int slot = (trailStart + first + i) % TRAIL_LENGTH;
            xs[i] = trailX[slot];
            ys[i] = trailY[slot];
        }
        return count;
    }

    /**
     * A repeat of the held key is due: it is input again and the next repeat is scheduled.
     */
    public void onRepeatKey(int code, int repeatCount) {
        Key key = currentKey;
        if (!tracking || key == null || key.getCode() != code) {
            return;
        }
        actionListener.sendKey(code, key, repeatCount, true);
        actionListener.sendCode(code, lastX, lastY, false);
        if (timerListener != null) {
            timerListener.scheduleRepeatMessage(this, repeatCount + 1, REPEAT_INTERVAL);
        }
    }

    /**
     * A tick while a letter is held with the gesture trail on: the trail is drawn up to the
     * pointer's current position.
     */
    public void onTimerTick(long eventTime) {
        if (tracking && currentKey != null && previewListener != null && isGestureTrailOn()) {
            previewListener.onGesturePreview(this, false);
        }
    }

    /**
     * The long press consumed the key, so its release inputs nothing.
     */
    public void markLongPressHandled() {
        longPressHandled = true;
    }

    /**
     * The long press opened a panel: the key is let go and the pointer's touches go to the panel,
     * starting with the last position.
     */
    public void onShowMoreKeysPanel(MoreKeysPanel panel) {
        longPressHandled = true;
        cancelTimers();
        if (currentKey != null) {
            releaseKeyVisual(currentKey);
        }
        moreKeysPanel = panel;
        panel.onDownEvent(panel.translateX(lastX), panel.translateY(lastY), pointerId,
                android.os.SystemClock.uptimeMillis());
    }
}
