/*
 * Chooses and builds the adapter for a topic list. create splits the topics into featured and
 * regular groups, either by a developer-option count or by topic class. When either group is empty
 * it falls back to one uniform adapter; otherwise the horizontal-scroll flag picks a featured
 * ribbon adapter or a featured grid adapter, each given section titles from ConfigRepository. Cell
 * image sizes come from ImageSizeCalculator using pixel values captured once at construction,
 * while titles, the split count and ribbon cell counts are read from the repository on every
 * create call.
 */
package com.drarino.appkit;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

public final class TopicListAdapterFactory {

    /**
     * Holds the View-based factory method and exposes the spacing resource ids, which
     * TopicListView reads so that its item decoration uses the same regular spacing as the grid
     * image sizing.
     */
    public static final Companion Companion = new Companion();

    private static final int FEATURED_TOPIC_INNER_SPACING_RES =
            R.dimen.em_topics_featured_spacing;

    private static final int REGULAR_TOPIC_INNER_SPACING_RES =
            R.dimen.em_topics_regular_spacing;

    private final ConfigRepository configRepository;
    private final TopicViewHolderFactory topicViewHolderFactory;
    private final ImageSizeCalculator imageSizeCalculator;
    /**
     * These pixel values and the large-phone flag are fixed when the factory is built, so a later
     * resize or configuration change only takes effect in a new factory.
     */
    private final int regularSpacing;
    private final int featuredSpacing;
    private final int listMargin;
    private final int screenWidth;
    private final boolean largePhone;

    public TopicListAdapterFactory(
            ConfigRepository configRepository,
            TopicViewHolderFactory topicViewHolderFactory,
            ImageSizeCalculator imageSizeCalculator,
            int regularSpacing,
            int featuredSpacing,
            int listMargin,
            int screenWidth,
            boolean largePhone) {
        this.configRepository = configRepository;
        this.topicViewHolderFactory = topicViewHolderFactory;
        this.imageSizeCalculator = imageSizeCalculator;
        this.regularSpacing = regularSpacing;
        this.featuredSpacing = featuredSpacing;
        this.listMargin = listMargin;
        this.screenWidth = screenWidth;
        this.largePhone = largePhone;
    }

    public final TopicListAdapter create(List<EmPlasetTopic> topics, boolean featuredSectionHorizontalScrollEnabled) {

        Pair<List<EmPlasetTopic>, List<EmPlasetTopic>> splitTopics = splitTopics(topics);
        List<EmPlasetTopic> featuredTopics = splitTopics.component1();
        List<EmPlasetTopic> regularTopics = splitTopics.component2();

        // With no dev split and every topic SMART, the featured list is empty, so the uniform
        // adapter gets the original list and all topics keep their incoming order.
        return (regularTopics.isEmpty() || featuredTopics.isEmpty())
                ? new UniformTopicListAdapter(topics, topicViewHolderFactory, createGridImageSize())
                : createWithFeaturedTopics(
                        featuredTopics,
                        regularTopics,
                        featuredSectionHorizontalScrollEnabled);
    }

    private TopicListAdapter createWithFeaturedTopics(
            List<EmPlasetTopic> featuredTopics,
            List<EmPlasetTopic> regularTopics,
            boolean featuredSectionHorizontalScrollEnabled) {

        // The editorial title heads the featured section and the algorithmic title heads the
        // regular one.
        String featuredTopicsSectionTitle = configRepository.getTopicSectionTitleEditorial();
        String regularTopicsSectionTitle = configRepository.getTopicSectionTitleAlgorithmic();
        return featuredSectionHorizontalScrollEnabled
                ? new TopicListWithFeaturedRibbonAdapter(
                        featuredTopicsSectionTitle,
                        featuredTopics,
                        regularTopicsSectionTitle,
                        regularTopics,
                        topicViewHolderFactory,
                        createRibbonImageSize())
                : new TopicListWithFeaturedGridAdapter(
                        featuredTopicsSectionTitle,
                        featuredTopics,
                        regularTopicsSectionTitle,
                        regularTopics,
                        topicViewHolderFactory,
                        createGridImageSize());
    }

    // A positive dev option split takes the first topics as featured; otherwise non-smart topics are featured.
    private Pair<List<EmPlasetTopic>, List<EmPlasetTopic>> splitTopics(List<EmPlasetTopic> list) {
        int split = configRepository.getDevOptionMagicFeaturedTopicsSplit();
        // With split 3 and five topics, the first three are featured and the last two regular.
        // With exactly three topics the size check fails and the class-based split below is used.
        // The sublists are views backed by the input list, not copies.
        if (split > 0 && list.size() > split) {
            return new Pair<>(list.subList(0, split), list.subList(split, list.size()));
        }
        List<EmPlasetTopic> featuredTopics = new ArrayList<>();
        List<EmPlasetTopic> regularTopics = new ArrayList<>();
        for (EmPlasetTopic topic : list) {
            // Every class other than SMART counts as featured, and both groups keep the input
            // order.
            if (topic.getTopicClass() != EmPlasetTopic.TopicClass.SMART) {
                featuredTopics.add(topic);
            } else {
                regularTopics.add(topic);
            }
        }
        return new Pair<>(featuredTopics, regularTopics);
    }

    private ImageSizeSpec createGridImageSize() {
        // Passes a fixed 4 where the ribbon passes a configured cell count, and uses the regular
        // spacing.
        return imageSizeCalculator.getImageSize(4, screenWidth, listMargin, regularSpacing);
    }

    private ImageSizeSpec createRibbonImageSize() {
        // The cell count comes from the large-phone or small-screen config value, and the featured
        // spacing replaces the regular one.
        return imageSizeCalculator.getImageSize(
                largePhone
                        ? configRepository.getEditorialSectionNumShowingCells()
                        : configRepository.getEditorialSectionNumShowingCellsSmallScreen(),
                screenWidth,
                listMargin,
                featuredSpacing);
    }

    public static final class Companion {

        private Companion() {
        }

        public final TopicListAdapterFactory create(
                TopicViewHolderFactory topicViewHolderFactory,
                View view) {

            // Reads the spacing and margin dimensions from the view's resources and takes the full
            // display width rather than the view's measured width. This is why it can be called
            // from TopicListView's constructor, before any layout.
            return new TopicListAdapterFactory(
                    ConfigModule.getConfigRepository(),
                    topicViewHolderFactory,
                    new ImageSizeCalculator(),
                    view.getResources().getDimensionPixelSize(REGULAR_TOPIC_INNER_SPACING_RES),
                    view.getResources().getDimensionPixelSize(FEATURED_TOPIC_INNER_SPACING_RES),
                    view.getResources().getDimensionPixelSize(R.dimen.em_topic_list_margin),
                    view.getResources().getDisplayMetrics().widthPixels,
                    ViewExtensionsKt.isLargePhone(view));
        }

        public final int getFEATURED_TOPIC_INNER_SPACING_RES() {
            return FEATURED_TOPIC_INNER_SPACING_RES;
        }

        public final int getREGULAR_TOPIC_INNER_SPACING_RES() {
            return REGULAR_TOPIC_INNER_SPACING_RES;
        }
    }
}
