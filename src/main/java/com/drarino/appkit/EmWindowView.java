/*
 * A bottom-sheet window with a navigation search bar and a top border, built on EmBaseWindowView.
 * The sheet's state drives the window: the callback installed on attach calls hideWindow when the
 * sheet becomes hidden and show when it leaves hidden, and it forwards each event to an optional
 * outside callback. A back press first collapses an expanded sheet if that is enabled, otherwise
 * closes the sheet and records the cause, which currentExperienceChangeCause hands out once. Peek
 * height and initial state are stored and applied when the view is attached.
 */
package com.drarino.appkit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class EmWindowView extends EmBaseWindowView implements IEmWindowView {

  final NavigationSearchBar searchBar;
  final View topBorder;

  /**
   * Applied in onAttachedToWindow, so setInitialBottomSheetState must be called before attach to
   * take effect.
   */
  private int initialState = BottomSheetBehavior.STATE_HIDDEN;
  /**
   * The last state seen by the sheet callback; it is used to detect a change out of STATE_HIDDEN.
   */
  private int lastState;
  /**
   * Null means the behavior's own peek height is left unchanged on attach.
   */
  private Integer peekHeight;
  private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback;
  /**
   * Set by handleBackPressed just before closing, then read and cleared by
   * currentExperienceChangeCause.
   */
  private ExperienceChangeCause pendingCause = null;
  private boolean backPressShouldCollapse = false;
  private boolean backPressShouldClose = true;

  public EmWindowView(Context context) {
    this(context, null);
  }

  public EmWindowView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public EmWindowView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    inflate(getContext(), R.layout.em_window_view, this);

    searchBar = (NavigationSearchBar) findViewById(R.id.em_navigation_bar);
    searchBar.setListener(this);

    topBorder = findViewById(R.id.em_window_top_border);

    resetState();

    // Being focusable in touch mode lets this view receive the hardware back key through the key
    // listener below.
    setFocusableInTouchMode(true);
    requestFocus();
    setOnKeyListener(new OnKeyListener() {
      @Override public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Only key-up is acted on, so one press dispatches once; key-down passes through
        // unhandled.
        if (keyEvent.getAction() != KeyEvent.ACTION_UP) {
          return false;
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
          return dispatchBackPressed(ExperienceChangeCause.TAP_BACK_BUTTON_DEVICE);
        }

        return false;
      }
    });
  }

  @Override void selectContent(EmContent content) {
    // Each of these three actions first moves focus off the search bar onto this view, then hands
    // over to the base class.
    searchBar.yieldFocus(this);
    super.selectContent(content);
  }

  @Override void selectTopic(EmPlasetTopic topic) {
    searchBar.yieldFocus(this);
    super.selectTopic(topic);
  }

  @Override void search(String query) {
    searchBar.yieldFocus(this);
    super.search(query);
  }

  @Override boolean dispatchBackPressed(ExperienceChangeCause cause) {
    BottomSheetBehavior sheetBehavior = BottomSheetBehavior.from(this);
    // If a flow exists but the sheet is already hidden, the window is torn down and false is
    // returned, so the back press is not consumed.
    if (windowFlow != null && sheetBehavior != null
        && sheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
      hideWindow();
      return false;
    }
    return super.dispatchBackPressed(cause);
  }

  @Override WindowFlow createFlow(boolean isContextual) {
    ContextualViewModel contextual = EmKit.getInstance().getCoordinator()
        .getCurrentModel();
    // The contextual flow is used only when it is requested and the current model has data; in
    // every other case a new flow runs with the search bar visible.
    if (isContextual && !contextual.isEmpty()) {
      searchBar.setVisibility(GONE);
      return WindowModule.contextualWindowFlow(this, contextual);
    } else {
      searchBar.setVisibility(VISIBLE);
      return WindowModule.newWindowFlow(this);
    }
  }

  @Override boolean handleBackPressed(ExperienceChangeCause cause) {
    BottomSheetBehavior sheetBehavior = BottomSheetBehavior.from(this);
    // Collapsing wins only for an expanded sheet with collapse enabled. Otherwise the sheet is
    // closed if closing is enabled; with both options off, the press is left unhandled.
    if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED && backPressShouldCollapse) {
      sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
      return true;
    } else if (backPressShouldClose) {
      // The cause is stored before hiding, so a following currentExperienceChangeCause call
      // reports it instead of DEVELOPER.
      pendingCause = cause;
      onFailure();
      return true;
    } else {
      return false;
    }
  }

  @Override void animateWindow(boolean contextual) {
    // A window that is visible and not hidden is closed. Otherwise the sheet is set to collapsed,
    // and a contextual request restarts the window with hideWindow followed by showWindow(true).
    if (getVisibility() == VISIBLE && BottomSheetBehavior.from(this).getState()
        != BottomSheetBehavior.STATE_HIDDEN) {
      onFailure();
    } else {
      BottomSheetBehavior.from(this).setState(BottomSheetBehavior.STATE_COLLAPSED);
      if (contextual) {
        hideWindow();
        showWindow(true);
      }
    }
  }

  @Override void resetState() {
    // The hint, colors and border color are read from the config again before the base reset; this
    // also runs once during construction.
    searchBar.setSearchHint(configRepository.getSearchPlaceholderText());
    searchBar.setSearchTextColor(configRepository.getTextColor());
    searchBar.setPrimaryColor(configRepository.getPrimaryColor());
    topBorder.setBackgroundColor(configRepository.getWindowBarColor());
    super.resetState();
  }

  /**
   * A null state from the base leaves the search bar unchanged. The title is replaced only when it
   * is non-null, so a missing title keeps the current text.
   */
  @Override @Nullable GlobalWindowState applyGlobalWindowState() {
    GlobalWindowState state = super.applyGlobalWindowState();
    if (state == null) {
      return null;
    } else {
      searchBar.setBackgroundColor(state.getBackgroundColor());
      searchBar.setBackButtonVisible(state.getBackButtonVisible());
      searchBar.setSearchable(state.getSearchable());
      searchBar.setCancelButtonVisible(state.getCancelButtonVisible());
      String title = state.getTitle();
      if (title != null) {
        searchBar.setText(title);
      }
      return state;
    }
  }

  @NonNull @Override ExperienceChangeCause currentExperienceChangeCause() {
    // Example: after a back-button close, the first call returns TAP_BACK_BUTTON_DEVICE and the
    // next call returns DEVELOPER.
    if (pendingCause != null) {
      ExperienceChangeCause cause = pendingCause;
      pendingCause = null;
      return cause;
    } else {
      return ExperienceChangeCause.DEVELOPER;
    }
  }

  @Override void onTeardown() {
    searchBar.yieldFocus(this);
  }

  @Override public boolean getBackPressShouldClose() {
    return backPressShouldClose;
  }

  @Override public boolean getBackPressShouldCollapse() {
    return backPressShouldCollapse;
  }

  @Override void onFailure() {
    BottomSheetBehavior sheetBehavior = BottomSheetBehavior.from(this);
    if (sheetBehavior != null) {
      // A hideable sheet is moved to STATE_HIDDEN, which reaches hideWindow through the state
      // callback; a sheet that cannot hide is simply set to GONE.
      if (sheetBehavior.isHideable()) {
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
      } else {
        setVisibility(GONE);
      }
    }
  }

  @Override @CallSuper
  public void onAttachedToWindow() {
    super.onAttachedToWindow();

    BottomSheetBehavior behavior = BottomSheetBehavior.from(this);
    // Setting this callback replaces any callback the behavior already had, so the outside
    // callback is kept in a field and forwarded from here.
    behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
      @Override public void onSlide(@NonNull View view, float v) {
        if (bottomSheetCallback != null) {
          bottomSheetCallback.onSlide(view, v);
        }
      }

      @Override public void onStateChanged(@NonNull View view, int i) {
        if (i == BottomSheetBehavior.STATE_HIDDEN) {
          hideWindow();
        } else if (lastState == BottomSheetBehavior.STATE_HIDDEN) {
          show();
        }
        lastState = i;

        if (bottomSheetCallback != null) {
          bottomSheetCallback.onStateChanged(view, i);
        }
      }
    });
    if (peekHeight != null) {
      behavior.setPeekHeight(peekHeight);
    }
    // lastState is synced to the applied state so the callback's hidden check starts from it, and
    // a start that is not hidden shows the window directly.
    behavior.setState(initialState);
    lastState = initialState;
    if (initialState != BottomSheetBehavior.STATE_HIDDEN) {
      show();
    }
  }

  @Override public void setBackPressShouldClose(boolean shouldClose) {
    backPressShouldClose = shouldClose;
  }

  @Override public void setBackPressShouldCollapse(boolean shouldCollapse) {
    backPressShouldCollapse = shouldCollapse;
  }

  @Override public void setBottomSheetCallback(@Nullable BottomSheetBehavior.BottomSheetCallback callback) {
    bottomSheetCallback = callback;
  }

  @Override public void setCancelTextColor(@ColorInt Integer color) {
    // Intentionally does nothing.
  }

  @Override public void setInitialBottomSheetState(int state) {
    initialState = state;
  }

  /**
   * Applied immediately when the behavior is available and also kept for the next
   * onAttachedToWindow.
   */
  @Override public void setPeekHeight(int height) {
    peekHeight = height;
    BottomSheetBehavior sheetBehavior;
    // BottomSheetBehavior.from throws IllegalArgumentException when the view has no bottom-sheet
    // behavior yet; the height is then only kept for the next attach.
    try {
      sheetBehavior = BottomSheetBehavior.from(this);
    } catch (IllegalArgumentException e) {
      sheetBehavior = null;
    }
    if (sheetBehavior != null) {
      sheetBehavior.setPeekHeight(height);
    }
  }

  @Override public void setSearchBarBackgroundColor(@Nullable @ColorInt Integer color) {
    // Intentionally does nothing.
  }

  @Override public void setTextColor(@Nullable @ColorInt Integer color) {
    // Stored in the kit config under "textColor" rather than applied to the search bar directly.
    EmKit.getInstance().putConfigValue("textColor", color);
  }

  void removeScreenView() {
    if (windowFlow != null) {
      // Hands the cancel to the current flow; without a flow this does nothing.
      windowFlow.onCancelClicked();
    }
  }

  void stopCurrentScreen() {
    // The sheet is expanded first, then the flow is told that the search bar gained focus while
    // empty.
    BottomSheetBehavior.from(this).setState(BottomSheetBehavior.STATE_EXPANDED);
    if (windowFlow != null) {
      windowFlow.onSearchBarGainedFocusAndIsEmpty();
    }
  }

  void refreshConfigurableUI() {
    if (windowFlow != null) {
      windowFlow.onSearchQueryChanged();
    }
  }

  void scrollToTop() {
    if (windowScreenView != null) {
      windowScreenView.scrollToTop();
    }
  }
}
