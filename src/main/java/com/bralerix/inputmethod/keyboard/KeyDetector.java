package com.bralerix.inputmethod.keyboard;

/**
 * Finds the key under a touch point. Touch coordinates are view coordinates; the correction
 * (the keyboard's offset inside the view, usually its negated padding) turns them into keyboard
 * coordinates.
 */
public class KeyDetector {
    private Keyboard keyboard;
    private int correctionX;
    private int correctionY;

    public void setKeyboard(Keyboard keyboard, int correctionX, int correctionY) {
        this.keyboard = keyboard;
        this.correctionX = correctionX;
        this.correctionY = correctionY;
    }

    public Keyboard getKeyboard() {
        return keyboard;
    }

    public int correctX(int x) {
        return x + correctionX;
    }

    public int correctY(int y) {
        return y + correctionY;
    }

    /**
     * The key whose hit box holds the corrected point; when none does, the nearest key within
     * half a common key width. Null without a keyboard.
     */
    public Key detectHitKey(int x, int y) {
        if (keyboard == null) {
            return null;
        }
        int touchX = correctX(x);
        int touchY = correctY(y);
        Key nearest = null;
        int nearestDistance = Integer.MAX_VALUE;
        for (Key key : keyboard.getKeys()) {
            if (key.isSpacer()) {
                continue;
            }
            if (key.isOnKey(touchX, touchY)) {
                return key;
            }
            int distance = key.squaredDistanceToEdge(touchX, touchY);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = key;
            }
        }
        int threshold = keyboard.mostCommonKeyWidth / 2;
        return nearestDistance <= threshold * threshold ? nearest : null;
    }
}
