/*
 * A vertical strip with a thin colored bar above a horizontal list of content, which stays GONE
 * until content arrives. setContent fills the adapter and starts the slide-up animation. The start
 * of the slide-up makes the view visible and attaches the adapter; the end of the slide-down hides
 * the view and empties the list. Open and close requests and touches are passed to the
 * ContextualTextWatcher given in setController. Picking an item notifies the registered listener
 * and then asks that controller to close the tray.
 */
package com.drarino.appkit;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Tray view that slides in to show a horizontal row of content.
 */
public class EmTrayView extends LinearLayout implements IEmTrayView {

  private final View trayBar;
  private ContentAdapter adapter;
  private EmOnContentSelectedListener contentSelectedListener;
  private RecyclerView recyclerView;

  private Animation slideUpAnimation;
  private Animation slideDownAnimation;
  /**
   * Resolved tray height in pixels, or MATCH_PARENT. It is never WRAP_CONTENT, and a pixel value
   * is never below the 100dp default.
   */
  private int trayHeight;
  /**
   * Null until setController runs. While it is null, showTray, hideTray and the touch hook do
   * nothing, and isTrayActive returns false.
   */
  private ContextualTextWatcher trayController;

  public EmTrayView(Context context) {
    this(context, null);
  }

  public EmTrayView(Context context, AttributeSet attrs) {
    super(context, attrs);
    final int defaultHeight = ViewExtensionsKt.dpToPx(context, 100);

    setVisibility(GONE);
    setBackgroundColor(Color.TRANSPARENT);
    setOrientation(VERTICAL);

    int trayHeight;
    if (attrs != null) {
      TypedArray typedArray =
          context.obtainStyledAttributes(attrs, new int[]{android.R.attr.layout_height});
      try {
        // match_parent / wrap_content are stored as plain integers:
        trayHeight = typedArray.getInt(0, ViewGroup.LayoutParams.MATCH_PARENT);
      } catch (Throwable t) {
        t.printStackTrace();
        // Otherwise the height is a dimension:
        trayHeight = typedArray.getDimensionPixelSize(0, defaultHeight);
      }
      typedArray.recycle();
    } else {
      trayHeight = defaultHeight; // Fallback value
    }

    // "wrap_content" sentinel value is -2 == LayoutParams.WRAP_CONTENT:
    this.trayHeight = trayHeight != ViewGroup.LayoutParams.WRAP_CONTENT &&
                      (trayHeight == ViewGroup.LayoutParams.MATCH_PARENT ||
                      trayHeight >= defaultHeight) ? trayHeight : defaultHeight;

    int barHeight = ViewExtensionsKt.dpToPx(context, 1);
    trayBar = new View(context);
    trayBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, barHeight));
    updateBarColor();
    addView(trayBar);

    recyclerView = new RecyclerView(context);
    recyclerView.setLayoutManager(new LinearLayoutManager(context, HORIZONTAL, false));
    // The list gets the tray height minus the bar, so bar and list together fill trayHeight; for
    // example, a 200px tray with a 2px bar gives a 198px list. When the height is MATCH_PARENT,
    // the list also matches its parent.
    recyclerView.setLayoutParams(new LayoutParams(
        LayoutParams.MATCH_PARENT, this.trayHeight == ViewGroup.LayoutParams.MATCH_PARENT
            ? LayoutParams.MATCH_PARENT : this.trayHeight - barHeight));
    recyclerView.setBackgroundColor(Color.WHITE);
    addView(recyclerView);

    slideUpAnimation = AnimationUtils.loadAnimation(context, R.anim.em_tray_slide_up);
    slideUpAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
    slideUpAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override public void onAnimationStart(Animation animation) {
        setVisibility(VISIBLE);
        // The adapter is attached only when the slide-up starts and is detached again after the
        // slide-down, so the list binds items only while the tray is shown.
        recyclerView.setAdapter(adapter);
      }
      @Override public void onAnimationEnd(Animation animation) {}
      @Override public void onAnimationRepeat(Animation animation) {}
    });

    slideDownAnimation = AnimationUtils.loadAnimation(context, R.anim.em_tray_slide_down);
    slideDownAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
    slideDownAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override public void onAnimationStart(Animation animation) {}
      @Override public void onAnimationEnd(Animation animation) {
        setVisibility(GONE);
        resetContent();
      }
      @Override public void onAnimationRepeat(Animation animation) {}
    });

    EmImageLoader imageLoader = ImageLoaderHolder.getInstance().getImageLoader();
    adapter = new ContentAdapter(imageLoader);
    // The resolved height is passed as the item width cap; this is -1 when the height is
    // MATCH_PARENT.
    adapter.setMaxWidth(this.trayHeight);
    adapter.setSelectionListener(new EmOnContentSelectedListener() {
      @Override public void onContentSelected(EmContent content) {
        if (contentSelectedListener != null) {
          contentSelectedListener.onContentSelected(content);
        }
        // After the selection is forwarded, closing is requested through the controller rather
        // than by starting the animation here.
        hideTray();
      }
    });

    // Inside the layout editor the tray is made visible; at runtime it stays GONE until setContent
    // animates it in.
    if (isInEditMode()) {
      setVisibility(VISIBLE);
    }
  }

  /**
   * The adapter is detached before its list is emptied, so the list view holds no adapter while
   * the contents are swapped.
   */
  private void resetContent() {
    recyclerView.setAdapter(null);
    adapter.setContents(new ArrayList<EmContent>());
  }

  private void updateBarColor() {
    ConfigRepository repo = ConfigModule.getConfigRepository();
    trayBar.setBackgroundColor(repo.getTrayBarColor());
  }

  /**
   * If the tray is already hidden, there is nothing to animate, so the content is cleared at once;
   * otherwise the slide-down's end listener hides and clears it.
   */
  void animateHide() {
    if (this.getVisibility() != VISIBLE) {
      resetContent();
    } else {
      this.startAnimation(slideDownAnimation);
    }
  }

  void setController(ContentListener kit, ContextualTextWatcher controller) {
    this.trayController = controller;
    adapter.setImpressionListener(kit);
  }

  /**
   * The list is replaced even while the tray is visible. The slide-up runs only from a state that
   * is not visible, so it is not replayed.
   */
  void setContent(List<EmContent> contentList) {
    adapter.setContents(contentList);
    if (this.getVisibility() != VISIBLE) {
      this.startAnimation(slideUpAnimation);
    }
  }

  void refreshColors() {
    updateBarColor();
  }

  @Override
  public void hideTray() {
    if (trayController != null) {
      trayController.onDeveloperTrayClose();
    }
  }

  @Override
  public boolean isTrayActive() {
    return trayController != null && trayController.isTrayOpen();
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    // Any touch on the tray or its children first cancels a pending close in the controller. The
    // event is not consumed here and is dispatched normally.
    if (trayController != null) {
      trayController.cancelTrayClose();
    }
    return super.onInterceptTouchEvent(event);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // A fixed height overrides whatever the parent measured; with MATCH_PARENT the height from the
    // normal layout pass is kept.
    int height = (trayHeight != ViewGroup.LayoutParams.MATCH_PARENT)
        ? trayHeight
        : getMeasuredHeight();
    this.setMeasuredDimension(getMeasuredWidth(), height);
  }

  @Override
  public void setOnContentSelectedListener(EmOnContentSelectedListener listener) {
    this.contentSelectedListener = listener;
  }

  @Override
  @Deprecated
  public void setSeparatorLineColor(int color) {
    // Writes the color to the kit config instead of painting the bar. The bar takes its color from
    // ConfigRepository only in updateBarColor, which runs at construction and in refreshColors.
    EmKit.getInstance().putConfigValue("trayBarColor", color);
  }

  @Override
  public void showTray() {
    if (trayController != null) {
      trayController.onDeveloperTrayOpen();
    }
  }
}
