/*
 * Holds the labels row of the results grid, whose item view is itself a horizontally scrolling
 * RecyclerView. When the keyword groups are unchanged, bind only updates the selection on the
 * adapter already attached. When they differ, it attaches a new ContextualResultsLabelsAdapter
 * coloured with the configured primary color and scrolls to the selected label.
 */
package com.drarino.appkit;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class ContextualResultsLabelsGroupViewHolder extends RecyclerView.ViewHolder {
  private final RecyclerView recyclerView;

  public ContextualResultsLabelsGroupViewHolder(View view) {
    super(view);
    // The root of the inflated layout must be a RecyclerView, or this cast throws.
    this.recyclerView = (RecyclerView) view;
    this.recyclerView.setNestedScrollingEnabled(false);
    // Orientation 0 is horizontal, and the layout is not reversed.
    this.recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext(), 0, false));
    this.recyclerView.addItemDecoration(new LinearSpacingDecoration(view.getResources().getDimensionPixelSize(R.dimen.em_contextual_label_spacing), 0));
  }

  public final void bind(List<? extends Pair<String, ? extends List<KeywordOccurrence>>> keywords, String selectedKeyword) {
    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
    ContextualResultsLabelsAdapter contextualResultsLabelsAdapter = adapter instanceof ContextualResultsLabelsAdapter
        ? (ContextualResultsLabelsAdapter) adapter : null;
    // Reuse the adapter when the keywords are unchanged, otherwise start a new one
    if (contextualResultsLabelsAdapter != null && Intrinsics.areEqual(contextualResultsLabelsAdapter.getKeywords(), keywords)) {
      contextualResultsLabelsAdapter.setSelectedKeyword(selectedKeyword);
    } else {
      contextualResultsLabelsAdapter = new ContextualResultsLabelsAdapter(keywords, selectedKeyword, ConfigModule.getConfigRepository().getPrimaryColor());
      this.recyclerView.setAdapter(contextualResultsLabelsAdapter);
      this.recyclerView.smoothScrollToPosition(contextualResultsLabelsAdapter.getSelectedKeywordPosition());
    }
    this.recyclerView.setVisibility(View.VISIBLE);
  }
}
