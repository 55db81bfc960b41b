/*
 * Feeds a RecyclerView grid with the contents of a ContextualViewModel, optionally headed by one
 * row showing the keyword labels. The constructor groups the model's occurrences by keyword string
 * and remembers the main keyword. labelsGroupOffset then shifts every content position by one when
 * the labels row is present; item count, view type, span size, binding and view reporting all
 * compare against it or subtract it. Clicks on content items and views of them are reported to two
 * optional listeners that are set after construction.
 */
package com.drarino.appkit;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ContextualResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  public static final Companion Companion = new Companion(null);

  public static final int VIEW_TYPE_LABELS_GROUP = 1;
  public static final int VIEW_TYPE_CONTENT = 2;

  /**
   * Each keyword string is paired with its occurrences, in first-appearance order, and the whole
   * list is handed to the labels row.
   */
  private final List<Pair<String, List<KeywordOccurrence>>> keywordGroups;
  // The labels row takes the first position only when there is more than one keyword
  private final int labelsGroupOffset;
  private final List<EmContent> mainContents;
  private final String selectedKeyword;
  private EmOnContentSelectedListener onContentSelectedListener;
  private ContentListener onExperienceInteractionListener;

  public ContextualResultsAdapter(ContextualViewModel viewModel) {
    this.mainContents = viewModel.getMainContents();
    Iterable<KeywordOccurrence> orderedKeywordOccurrences = viewModel.getModel().getOrderedKeywordOccurrences();
    // Group the occurrences by keyword string, keeping the order of first appearance
    Map<String, List<KeywordOccurrence>> keywordOccurrencesByKeywordString = new LinkedHashMap<>();
    for (KeywordOccurrence occurrence : orderedKeywordOccurrences) {
      String keywordString = occurrence.getKeyword().getKeywordString();
      List<KeywordOccurrence> list = keywordOccurrencesByKeywordString.get(keywordString);
      if (list == null) {
        list = new ArrayList<>();
        keywordOccurrencesByKeywordString.put(keywordString, list);
      }
      list.add(occurrence);
    }
    this.keywordGroups = CollectionsKt.toList(MapsKt.toList(keywordOccurrencesByKeywordString));
    KeywordOccurrence mainKeywordOccurrence = viewModel.getMainKeywordOccurrence();
    EmRecognizedKeyword keyword;
    // selectedKeyword stays null when the view model has no main occurrence.
    if (mainKeywordOccurrence != null && (keyword = mainKeywordOccurrence.getKeyword()) != null) {
      this.selectedKeyword = keyword.getKeywordString();
    } else {
      this.selectedKeyword = null;
    }
    // With zero groups the offset is also 1. Example: 2 groups and 6 contents give 7 items, where
    // position 0 is the labels row and position 3 shows mainContents[2].
    this.labelsGroupOffset = this.keywordGroups.size() == 1 ? 0 : 1;
  }

  @Override
  public int getItemCount() {
    return this.mainContents.size() + this.labelsGroupOffset;
  }

  @Override
  public int getItemViewType(int position) {
    return position < this.labelsGroupOffset ? VIEW_TYPE_LABELS_GROUP : VIEW_TYPE_CONTENT;
  }

  public final EmOnContentSelectedListener getOnContentSelectedListener() {
    return this.onContentSelectedListener;
  }

  public final ContentListener getOnExperienceInteractionListener() {
    return this.onExperienceInteractionListener;
  }

  /**
   * The labels row spans all spanCount columns, while each content item takes one column.
   */
  public final int getSpanSize(int position, int spanCount) {
    if (position >= this.labelsGroupOffset) {
      spanCount = 1;
    }
    return spanCount;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    if (viewHolder instanceof ContextualResultsLabelsGroupViewHolder) {
      ((ContextualResultsLabelsGroupViewHolder) viewHolder).bind(this.keywordGroups, this.selectedKeyword);
      return;
    }
    if (viewHolder instanceof SearchResultsAdapter.ImageViewHolder) {
      // The content index is the adapter position minus the offset, so the labels row never
      // reaches this lookup.
      final EmContent content = this.mainContents.get(position - this.labelsGroupOffset);
      ((SearchResultsAdapter.ImageViewHolder) viewHolder).bind(content, ImageLoaderHolder.Companion.getInstance().getImageLoader(), new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
          // The selected listener is notified before the interaction listener. Either one may be
          // null and is then skipped.
          EmOnContentSelectedListener emOnContentSelectedListener = ContextualResultsAdapter.this.getOnContentSelectedListener();
          if (emOnContentSelectedListener != null) {
            emOnContentSelectedListener.onContentSelected(content);
          }
          ContentListener contentListener = ContextualResultsAdapter.this.getOnExperienceInteractionListener();
          if (contentListener != null) {
            contentListener.onContentClicked(content);
          }
        }
      });
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    // Any view type other than VIEW_TYPE_LABELS_GROUP gets an image holder. The labels case leaves
    // the switch and inflates the labels row layout.
    switch (viewType) {
      default: {
        return SearchResultsAdapter.ImageViewHolder.create(viewGroup.getContext(), ImageLoaderHolder.Companion.getInstance().getImageLoader());
      }
      case VIEW_TYPE_LABELS_GROUP:
    }
    View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.em_item_contextual_results_group, viewGroup, false);
    return new ContextualResultsLabelsGroupViewHolder(view);
  }

  @Override
  public void onViewAttachedToWindow(RecyclerView.ViewHolder viewHolder) {
    super.onViewAttachedToWindow(viewHolder);
    // getOrNull returns null for the labels row, whose index is -1, and for an unknown adapter
    // position, so only content items report a view.
    EmContent emContent = CollectionsKt.getOrNull(this.mainContents, viewHolder.getAdapterPosition() - this.labelsGroupOffset);
    if (emContent != null) {
      ContentListener contentListener = this.onExperienceInteractionListener;
      if (contentListener != null) {
        contentListener.onContentViewed(emContent);
      }
    }
  }

  public final void setOnContentSelectedListener(EmOnContentSelectedListener emOnContentSelectedListener) {
    this.onContentSelectedListener = emOnContentSelectedListener;
  }

  public final void setOnExperienceInteractionListener(ContentListener contentListener) {
    this.onExperienceInteractionListener = contentListener;
  }

  public static final class Companion {
    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }

}
