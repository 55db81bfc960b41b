/*
 * Tells a tap from a scroll by comparing where a touch went down and where it came up, and reports
 * taps to a click listener. The down coordinates are kept in fields between ACTION_DOWN and
 * ACTION_UP, so one instance tracks one gesture at a time.
 */
package com.drarino.appkit;

import android.view.MotionEvent;
import android.view.View;

/**
 * touch listener that allows to differentiate between click and scroll.
 */
class ClickTouchListener implements View.OnTouchListener {
  private boolean consumed;
  private float downX;
  private float downY;

  private View.OnClickListener clickListener;

  ClickTouchListener(View.OnClickListener clickListenerParam) {
    clickListener = clickListenerParam;
  }

  /**
   * Movement of exactly 200 px on an axis still counts as a tap: down (0,0) and up (200,150) is a
   * tap, but up (201,0) is not.
   */
  private boolean isTap(float eventDownX, float eventUpX, float eventDownY, float eventUpY ) {
    float deltaX = Math.abs(eventDownX - eventUpX);
    float deltaY = Math.abs(eventDownY - eventUpY);
    return !(deltaX > 200) && !(deltaY > 200);
  }


  @Override public boolean onTouch(final View v, MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        downX = event.getX();
        downY = event.getY();
        break;
      case MotionEvent.ACTION_UP: {
        float finalX = event.getX();
        float finalY = event.getY();
        if (isTap(downX, finalX, downY, finalY)) {
          // The click runs 200 ms later through the view's message queue, not inside the touch
          // callback.
          v.postDelayed(new Runnable() {
            @Override
            public void run() {
              clickListener.onClick(v);
            }
          }, 200);
        }
        break;

      }
    }

    return consumed;
  }
}
