/*
 * A RecyclerView screen that lays topics out on a 12-column grid and animates a selection before
 * reporting it. setTopics only stores the list. The adapter is rebuilt in updateConfigurableUI,
 * which reads the scroll flag and colors from ConfigRepository and asks TopicListAdapterFactory
 * for a fresh adapter, so topics must be set before that call. When a cell is tapped, it bounces
 * and the other visible topic cells bounce less. The parent view is told of the topic only when
 * the main bounce ends.
 */
package com.drarino.appkit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Objects;

public final class TopicListView extends WindowScreenView
        implements OnTopicSelectedInternalListener {

    public static final Companion Companion = new Companion();

    /**
     * All cells share both animations. The listener on bounceAnimation is replaced at each
     * selection, so only the latest selected topic is reported.
     */
    private final Animation bounceAnimation;
    private final Animation bounceLessAnimation;

    private TopicViewHolderFactory topicViewHolderFactory;
    private TopicListAdapterFactory adapterFactory;
    private TopicListAdapter topicsAdapter;
    private RecyclerView recyclerView;

    public List<EmPlasetTopic> topics;
    private boolean horizontalScrollEnabled = true;
    private int textColor;
    private int primaryColor;

    /**
     * Each row has 12 spans, and the adapter decides how many of them each position takes.
     */
    private static final int GRID_COLUMNS = 12;

    public TopicListView(Context context) {
        this(context, null);
    }

    public TopicListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopicListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);


        bounceAnimation = AnimationUtils.loadAnimation(context, R.anim.em_bounce);
        bounceLessAnimation = AnimationUtils.loadAnimation(context, R.anim.em_bounce_less);

        topicViewHolderFactory = new TopicViewHolderFactory(ImageLoaderHolder.Companion.getInstance().getImageLoader());
        // Passing this view makes the factory read its dimensions from this view's resources
        // during construction.
        adapterFactory = TopicListAdapterFactory.Companion.create(topicViewHolderFactory, this);

        inflate(context, R.layout.em_window_view_screen_recycler, this);
        recyclerView = findViewById(R.id.em_recycler_view);
        recyclerView.setHasFixedSize(true);

        GridLayoutManager layoutManager = new GridLayoutManager(recyclerView.getContext(),
                GRID_COLUMNS);

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                // Reads the field on each call so the lookup follows the latest adapter. Before
                // any adapter exists, every item takes 1 span.
                TopicListAdapter topicsAdapter = TopicListView.this.topicsAdapter;
                return topicsAdapter != null
                        ? topicsAdapter.getSpanSize(position, GRID_COLUMNS)
                        : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        // Uses the same regular spacing resource that the factory uses for grid image sizes, so
        // gaps and cell sizes come from one value.
        int space = recyclerView.getResources().getDimensionPixelSize(
                TopicListAdapterFactory.Companion.getREGULAR_TOPIC_INNER_SPACING_RES());
        recyclerView.addItemDecoration(
                new InnerGridSpacingDecoration(space,
                    10,
                    11));
    }

    public List<EmPlasetTopic> getTopics() {
        return topics;
    }

    public void setTopics(List<EmPlasetTopic> topics) {
        this.topics = topics;
    }

    /**
     * Each call replaces the old adapter with a new one. The new adapter is registered with this
     * view as its selection listener so taps reach onTopicSelected.
     */
    private void updateAdapter() {

        TopicListAdapter adapter = adapterFactory.create(topics, horizontalScrollEnabled);
        adapter.setSelectedIndex(textColor);
        adapter.setSectionState(primaryColor, false);
        adapter.setOnTopicSelectedListener(this);
        recyclerView.setAdapter(adapter);
        topicsAdapter = adapter;
    }

    @Override
    public void setup(EmBaseWindowView parent) {
        super.setup(parent);
        attachScrollListener(recyclerView);
    }

    @Override
    public void onDetachedFromWindow() {
        // Clears the shared image loader's memory cache, using the application context, each time
        // this view leaves the window.
        EmImageLoader imageLoader = ImageLoaderHolder.Companion.getInstance().getImageLoader();
        imageLoader.clearMemoryCache(getContext().getApplicationContext());
        super.onDetachedFromWindow();
    }

    @Override
    public void updateConfigurableUI(ConfigRepository configRepository) {
        horizontalScrollEnabled = configRepository.getEditorialSectionHorizontalScrollEnabled();
        textColor = configRepository.getTextColor();
        primaryColor = configRepository.getPrimaryColor();
        updateAdapter();
    }

    @Override
    public void scrollToTop() {
        recyclerView.scrollToPosition(0);
    }

    @Override
    public void onTopicSelected(final EmPlasetTopic topic, final TopicViewHolder selectedViewHolder) {

        /**
         * Add Listener to have proper animation time before closing
         */
        bounceAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                getParentView().selectTopic(topic);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The listener is set before the animations start so its end callback carries this topic.
        animateTopicSelection(recyclerView, selectedViewHolder);
    }

    private void animateTopicSelection(RecyclerView recyclerView, TopicViewHolder selectedViewHolder) {

        // Only attached children are visited, so cells scrolled off screen are not animated.
        int childrenCount = recyclerView.getChildCount();

        for (int i = 0; i < childrenCount; ++i) {
            View view = recyclerView.getChildAt(i);
            RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(view);
            View viewToAnimate = null;
            Animation animationToUse = null;
            // The selected holder is tested first, so it gets the full bounce even though it is
            // also a TopicViewHolder.
            if (Objects.equals(viewHolder, selectedViewHolder)) {
                viewToAnimate = viewHolder.itemView;
                animationToUse = bounceAnimation;
            } else if (viewHolder instanceof TopicViewHolder) {
                viewToAnimate = viewHolder.itemView;
                animationToUse = bounceLessAnimation;
            } else if (viewHolder instanceof FeaturedTopicsGroupViewHolder) {
                RecyclerView innerRecyclerView = ((FeaturedTopicsGroupViewHolder)viewHolder).getRecyclerView();
                animateTopicSelection(innerRecyclerView, selectedViewHolder);
            }

            if (viewToAnimate != null && animationToUse != null) {
                viewToAnimate.startAnimation(animationToUse);
            }
        }
    }

    public static final class Companion {

        private Companion() {
        }
    }
}
