package com.bralerix.inputmethod.keyboard;

/**
 * Remembers the direction of the last swipe-to-move key (up, down, left or right) until the
 * touch ends.
 */
public class GestureTracker {

    public enum Direction {
        top, bottom, left, right
    }

    private Direction direction;

    /**
     * Null clears the direction.
     */
    public void setDirection(Direction direction) {
        this.direction = direction;
    }
}
