/*
 * Window screen view that lays contextual results out in a three-column grid. setCurrentViewModel
 * builds a fresh ContextualResultsAdapter for each view model, routing content selection to the
 * parent window view and interaction events to the contextual manager. The grid's span lookup asks
 * that adapter, so the labels row spans all three columns. setup attaches the base scroll
 * listener, and detaching clears the image loader's memory cache.
 */
package com.drarino.appkit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ContextualResultsView extends WindowScreenView {
  private ContextualResultsAdapter adapter;
  private final RecyclerView recyclerView;

  public ContextualResultsView(Context context) {
    // Mask 6 marks both the attribute set and the style argument as defaulted, giving null and 0.
    this(context, null, 0, 6, null);
  }

  public ContextualResultsView(Context context, AttributeSet attributeSet) {
    // Mask 4 defaults only the style argument, giving 0.
    this(context, attributeSet, 0, 4, null);
  }

  public ContextualResultsView(Context context, AttributeSet attributeSet, int n) {
    super(context, attributeSet, n);
    ContextualResultsView.inflate(context, R.layout.em_window_view_screen_recycler, this);
    View view = this.findViewById(R.id.em_recycler_view);
    this.recyclerView = (RecyclerView) view;
    this.recyclerView.setHasFixedSize(true);
    GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

        @Override
        public int getSpanSize(int position) {
            // Reads the adapter field, so setCurrentViewModel must run before the grid lays out
            // items; the 3 must match the grid's span count.
            return ContextualResultsView.this.adapter.getSpanSize(position, 3);
        }
    });
    this.recyclerView.setLayoutManager(gridLayoutManager);
  }

  // Replaces the arguments flagged in mask with their defaults
  public ContextualResultsView(Context context, AttributeSet attributeSet, int n, int mask, DefaultConstructorMarker marker) {
    // Bit 2 selects a null attribute set and bit 4 a zero style.
    this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : n);
  }

  @Override
  public int getScreenTopPadding() {
    return 0;
  }

  @Override
  public void onDetachedFromWindow() {
    // Uses the application context, and runs before the superclass handles the detach.
    ImageLoaderHolder.Companion.getInstance().getImageLoader().clearMemoryCache(this.getContext().getApplicationContext());
    super.onDetachedFromWindow();
  }

  @Override
  public void scrollToTop() {
    this.recyclerView.scrollToPosition(0);
  }

  public final void setCurrentViewModel(ContextualViewModel contextualViewModel) {
    // Each call replaces the previous adapter, and the field is updated as well so that span
    // lookups consult the adapter now shown.
    ContextualResultsAdapter contextualResultsAdapter = new ContextualResultsAdapter(contextualViewModel);
    contextualResultsAdapter.setOnContentSelectedListener(new EmOnContentSelectedListener() {

        @Override
        public final void onContentSelected(EmContent emContent) {
            ContextualResultsView.this.getParentView().selectContent(emContent);
        }
    });
    EmKit instance = EmKit.getInstance();
    contextualResultsAdapter.setOnExperienceInteractionListener(instance.getContextualManager());
    this.recyclerView.setAdapter(contextualResultsAdapter);
    this.adapter = contextualResultsAdapter;
  }

  @Override
  public void setup(EmBaseWindowView emBaseWindowView) {
    super.setup(emBaseWindowView);
    this.attachScrollListener(this.recyclerView);
  }

  @Override
  public void updateConfigurableUI(ConfigRepository configRepository) {
  }

}
