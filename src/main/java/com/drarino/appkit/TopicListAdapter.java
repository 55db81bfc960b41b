/*
 * RecyclerView adapter that lays out a featured section and a regular section of topics, each with
 * a title row. Subclasses supply the size and view type of the featured section, and the position
 * helpers derive every row's place from those. View types map rows to holders: 30 title, 40
 * featured group, 11 featured item, and anything else a regular topic. The selected index, section
 * state and selection listener are pushed in from outside and applied at bind time.
 */
package com.drarino.appkit;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

abstract class TopicListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private final String featuredTitle, regularTitle;
  final List<EmPlasetTopic> featuredTopics;
  private final List<EmPlasetTopic> regularTopics;
  private final TopicViewHolderFactory viewHolderFactory;
  private final ImageSizeSpec imageSizeSpec;
  /**
   * Read when rows are bound. Changing it notifies nothing, so rows already shown keep the old
   * value until they are rebound.
   */
  private int selectedIndex = 0;
  private OnTopicSelectedInternalListener onTopicSelectedListener;
  private int sectionState = 0;

  TopicListAdapter(String featuredTitle,
                   List<EmPlasetTopic> featuredTopics,
                   String regularTitle,
                   List<EmPlasetTopic> regularTopics,
                   TopicViewHolderFactory viewHolderFactory,
                   ImageSizeSpec imageSizeSpec) {
    super();
    this.featuredTitle = featuredTitle;
    this.featuredTopics = featuredTopics;
    this.regularTitle = regularTitle;
    this.regularTopics = regularTopics;
    this.viewHolderFactory = viewHolderFactory;
    this.imageSizeSpec = imageSizeSpec;
  }

  private int getTitlePosition() {
    return 0;
  }

  private int getFeaturedStartPosition() {
    return getTitlePosition() + 1;
  }

  /**
   * The number of rows the featured section takes, which may differ from the number of featured
   * topics.
   */
  abstract int getFeaturedTopicSectionSize();

  private int getRegularTitlePosition() {
    return getFeaturedStartPosition() + getFeaturedTopicSectionSize();
  }

  /**
   * With no featured topics, both title rows are dropped and regular topics start at position 0.
   */
  private int getRegularStartPosition() {
    return !featuredTopics.isEmpty() ? getRegularTitlePosition() + 1 : 0;
  };

  /**
   * Example: a featured section of 3 rows and 5 regular topics give a regular title at position 4,
   * regular topics at 5 to 9, and a count of 10.
   */
  @Override public int getItemCount() {
    return getRegularStartPosition() + regularTopics.size();
  }

  @Override public int getItemViewType(int position) {
    // Without featured topics every row is a regular topic, including position 0.
    if (featuredTopics.isEmpty()) {
      return 10;
    } else if (position == getTitlePosition() || position == getRegularTitlePosition()) {
      return 30;
    } else if (position >= getFeaturedStartPosition() && position < getRegularTitlePosition()) {
      return getFeaturedTopicItemViewType();
    } else {
      return 10;
    }
  }

  abstract int getFeaturedTopicItemViewType();

  /**
   * Title rows and the featured group take the full span passed in. Featured items take 3 and all
   * other rows take 4.
   */
  int getSpanSize(int position, int spanSize) {
    switch (getItemViewType(position)) {
      case 40:
        return spanSize;
      case 30:
        return spanSize;
      case 11:
        return 3;
      default:
        return 4;
    }
  }

  void setSelectedIndex(int selectedIndex) {
    this.selectedIndex = selectedIndex;
  }

  /**
   * With notify set, only the two title rows are redrawn, since they are the rows bound with
   * sectionState.
   */
  void setSectionState(int state, boolean notify) {
    sectionState = state;
    if (notify) {
      notifyItemChanged(getTitlePosition());
      notifyItemChanged(getRegularTitlePosition());
    }
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    switch (holder.getItemViewType()) {
      case 30:
        // The first title shows the featured heading, and the other title row shows the regular
        // heading with the extra flag set to true.
        if (position == getTitlePosition()) {
          ((TopicSectionTitleViewHolder) holder).bind(featuredTitle, sectionState);
        } else {
          ((TopicSectionTitleViewHolder) holder).bind(regularTitle, sectionState, true);
        }
        break;
      case 40:
        ((FeaturedTopicsGroupViewHolder) holder).bind(
            featuredTopics, selectedIndex, viewHolderFactory, imageSizeSpec, onTopicSelectedListener);
        break;
      case 11:
        // Featured items are indexed from the row after the first title.
        bindTopic(featuredTopics.get(position - getFeaturedStartPosition()), holder);
        break;
      default:
        bindTopic(regularTopics.get(position - getRegularStartPosition()), holder);
        break;
    }
  }

  /**
   * The selected index is captured when the row is bound, but the wrapper reads the listener field
   * at click time. A listener set later therefore also applies to rows already bound.
   */
  private void bindTopic(EmPlasetTopic topic, RecyclerView.ViewHolder holder) {
    int index = selectedIndex;
    OnTopicSelectedInternalListener listener = new OnTopicSelectedInternalListener() {
      @Override public void onTopicSelected(EmPlasetTopic topic, TopicViewHolder holder) {
        if (onTopicSelectedListener != null) {
          onTopicSelectedListener.onTopicSelected(topic, holder);
        }
      }
    };
    ((TopicViewHolder) holder).bind(topic, index, listener);
  }

  void setOnTopicSelectedListener(OnTopicSelectedInternalListener onTopicSelectedListener) {
    this.onTopicSelectedListener = onTopicSelectedListener;
  }

  /**
   * Must return holders matching the casts in onBindViewHolder for the same view type.
   */
  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    switch (viewType) {
      case 30:
        return TopicSectionTitleViewHolder.create(parent);
      case 40:
        return FeaturedTopicsGroupViewHolder.create(parent);
      case 11:
        return viewHolderFactory.createFeatured(parent, imageSizeSpec);
      default:
        return viewHolderFactory.createRegular(parent, imageSizeSpec);
    }
  }
}
