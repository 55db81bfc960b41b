/*
 * Adapter for the horizontal row of keyword labels, one item per keyword group, highlighting the
 * group whose keyword string equals selectedKeyword. The keyword list is fixed at construction,
 * while the selection can change through setSelectedKeyword. That method finds the old and new
 * positions with getSelectedKeywordPosition and redraws only those two items.
 */
package com.drarino.appkit;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class ContextualResultsLabelsAdapter
  extends RecyclerView.Adapter<KeywordLabelViewHolder> {
  private final List<Pair<String, List<KeywordOccurrence>>> keywords;
  private final int primaryColor;
  private String selectedKeyword;

  public ContextualResultsLabelsAdapter(List<? extends Pair<String, ? extends List<KeywordOccurrence>>> keywords, String selectedKeyword, int primaryColor) {
    this.keywords = (List<Pair<String, List<KeywordOccurrence>>>) (List) keywords;
    this.primaryColor = primaryColor;
    this.selectedKeyword = selectedKeyword;
    this.setHasStableIds(true);
  }

  @Override
  public int getItemCount() {
    return this.keywords.size();
  }

  @Override
  public long getItemId(int n) {
    // Stable ids come from the keyword string's hash, so a keyword keeps its id across rebinds.
    return this.keywords.get(n).getFirst().hashCode();
  }

  public final List<Pair<String, List<KeywordOccurrence>>> getKeywords() {
    return this.keywords;
  }

  public final String getSelectedKeyword() {
    return this.selectedKeyword;
  }

  public final int getSelectedKeywordPosition() {
    // Searches the groups in order by keyword string and returns -1 when none matches, which
    // includes a null selection.
    int position = 0;
    for (Pair<String, List<KeywordOccurrence>> keyword : this.keywords) {
      if (Intrinsics.areEqual((Object) keyword.getFirst(), (Object) this.selectedKeyword)) {
        return position;
      }
      ++position;
    }
    return -1;
  }

  @Override
  public void onBindViewHolder(KeywordLabelViewHolder keywordLabelViewHolder, int n) {
    keywordLabelViewHolder.bind(this.keywords.get(n), this.selectedKeyword, this.primaryColor);
  }

  @Override
  public KeywordLabelViewHolder onCreateViewHolder(ViewGroup viewGroup, int n) {
    return KeywordLabelViewHolder.Companion.create(viewGroup);
  }

  public final void setSelectedKeyword(String selectedKeyword) {
    // The old position must be read before the field changes; otherwise both notifications would
    // target the new item.
    int previousPosition = this.getSelectedKeywordPosition();
    this.selectedKeyword = selectedKeyword;
    int newPosition = this.getSelectedKeywordPosition();
    this.notifyItemChanged(previousPosition);
    this.notifyItemChanged(newPosition);
  }
}
