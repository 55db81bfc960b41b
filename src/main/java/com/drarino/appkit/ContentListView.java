/*
 * Shows a list of contents in a three-column vertical staggered grid. The constructor inflates the
 * layout and configures the RecyclerView. setData installs a new SearchResultsAdapter for each
 * list. setup adds the scroll listener and forwards content selection to the parent window view.
 * Detaching from the window clears the image loader's memory cache.
 */
package com.drarino.appkit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.List;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ContentListView extends WindowScreenView {
  private final RecyclerView recyclerView;
  private SearchResultsAdapter searchAdapter;

  @Override
  public void updateConfigurableUI(ConfigRepository configRepository) {
    // Nothing on this screen depends on the configuration.
  }

  @Override
  public void setup(EmBaseWindowView parent) {
    super.setup(parent);
    this.attachScrollListener(this.recyclerView);
    // setData must have run before setup; otherwise searchAdapter is still null here.
    SearchResultsAdapter adapter = this.searchAdapter;
    adapter.setOnContentSelectedListener(new ContentSelectionForwarder(parent));
  }

  public final void setData(List<? extends EmContent> data) {
    // A new adapter is built for every list rather than updating the old one. It uses the global
    // image loader and reports to the contextual manager.
    SearchResultsAdapter adapter = new SearchResultsAdapter((List) data, ImageLoaderHolder.Companion.getInstance().getImageLoader());
    EmKit instance = EmKit.getInstance();
    adapter.setContentListener(instance.getContextualManager());
    recyclerView.setAdapter(adapter);
    this.searchAdapter = adapter;
  }

  @Override
  public void scrollToTop() {
    this.recyclerView.scrollToPosition(0);
  }

  @Override
  public void onDetachedFromWindow() {
    EmImageLoader imageLoader = ImageLoaderHolder.Companion.getInstance().getImageLoader();
    Context context = this.getContext();
    imageLoader.clearMemoryCache(context.getApplicationContext());
    super.onDetachedFromWindow();
  }

  public ContentListView(Context context) {
    this(context, null, 0, 6, null);
  }

  public ContentListView(Context context, AttributeSet attrs) {
    this(context, attrs, 0, 4, null);
  }

  public ContentListView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    View.inflate(context, R.layout.em_window_view_screen_recycler, this);

    View view = this.findViewById(R.id.em_recycler_view);
    RecyclerView recycler = (RecyclerView) view;
    this.recyclerView = recycler;
    recycler.setHasFixedSize(true);
    // This means 3 spans in orientation 1, StaggeredGridLayoutManager.VERTICAL. Gap strategy 2 is
    // GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS, which lets items move between columns to close gaps.
    StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, 1);
    layoutManager.setGapStrategy(2);
    recycler.setLayoutManager(layoutManager);
  }

  public ContentListView(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
    // The mask bits choose defaults: bit 2 sets attrs to null and bit 4 sets defStyleAttr to 0.
    // The one-argument constructor passes 6, so both defaults apply; the two-argument one passes
    // 4, which keeps attrs and zeroes only defStyleAttr.
    this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
  }
}
