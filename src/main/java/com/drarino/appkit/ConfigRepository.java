/*
 * Application settings resolved from layered configuration. Each setting is a property field
 * carrying a map key, a default and an overridable flag, and each public getter asks that field
 * for its value with this repository as the holder. As a result, the developer and server maps and
 * the superOverride flag inherited from ConfigOverridable decide every answer. Nothing is cached
 * in this class, so replacing a layer through setDeveloper or setServer changes what the getters
 * return on their next call. Numeric results, colors included, are unboxed through Number.
 */
package com.drarino.appkit;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import java.util.List;

public final class ConfigRepository extends ConfigOverridable {
    /**
     * KProperty references for the thirty getters, held in the order the getters index them:
     * position 0 is editorialSectionHorizontalScrollEnabled and 29 is eventBatchSizeLimit. Adding
     * a setting means appending a reference here and using its new index in the getter.
     * ConfigProperty.getValue receives the reference but does not read it.
     */
    static final KProperty[] propertyDelegates = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ConfigRepository.class), "editorialSectionHorizontalScrollEnabled", "getEditorialSectionHorizontalScrollEnabled()Z")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ConfigRepository.class), "useLabelForTopicResults", "getUseLabelForTopicResults()Z")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ConfigRepository.class), "assumeClearingAMessageMeansSent", "getAssumeClearingAMessageMeansSent()Z")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ConfigRepository.class), "trayWillAutoAppear", "getTrayWillAutoAppear()Z")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ConfigRepository.class), "previewDisappearsWhenEmpty", "getPreviewDisappearsWhenEmpty()Z")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ConfigRepository.class), "trayOpenDelay", "getTrayOpenDelay()I")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ConfigRepository.class), "trayCloseDelay", "getTrayCloseDelay()I")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ConfigRepository.class), "closeTrayOnSecondClick", "getCloseTrayOnSecondClick()Z")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ConfigRepository.class), "contextualMatchDelay", "getContextualMatchDelay()I")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ConfigRepository.class), "disabledEvents", "getDisabledEvents()Ljava/util/List;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ConfigRepository.class), "topicSectionTitleEditorial", "getTopicSectionTitleEditorial()Ljava/lang/String;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ConfigRepository.class), "topicSectionTitleAlgorithmic", "getTopicSectionTitleAlgorithmic()Ljava/lang/String;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ConfigRepository.class), "failedSearchTitle", "getFailedSearchTitle()Ljava/lang/String;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ConfigRepository.class), "failedSearchTextFormat", "getFailedSearchTextFormat()Ljava/lang/String;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ConfigRepository.class), "genericErrorMessage", "getGenericErrorMessage()Ljava/lang/String;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ConfigRepository.class), "searchPlaceholderText", "getSearchPlaceholderText()Ljava/lang/String;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ConfigRepository.class), "homeScreenBackgroundColor", "getHomeScreenBackgroundColor()I")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ConfigRepository.class), "primaryColor", "getPrimaryColor()I")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ConfigRepository.class), "textColor", "getTextColor()I")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ConfigRepository.class), "trayBarColor", "getTrayBarColor()I")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ConfigRepository.class), "windowBarColor", "getWindowBarColor()I")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ConfigRepository.class), "textHighlightColor", "getTextHighlightColor()I")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ConfigRepository.class), "highlightTriggerWords", "getHighlightTriggerWords()Z")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ConfigRepository.class), "devOptionForceTestGroups", "getDevOptionForceTestGroups()Ljava/lang/String;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ConfigRepository.class), "devOptionMagicFeaturedTopicsSplit", "getDevOptionMagicFeaturedTopicsSplit()I")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ConfigRepository.class), "editorialSectionNumShowingCells", "getEditorialSectionNumShowingCells()F")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ConfigRepository.class), "editorialSectionNumShowingCellsSmallScreen", "getEditorialSectionNumShowingCellsSmallScreen()F")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ConfigRepository.class), "bannedWords", "getBannedWords()Ljava/util/List;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ConfigRepository.class), "baseCdnUrl", "getBaseCdnUrl()Ljava/lang/String;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ConfigRepository.class), "eventBatchSizeLimit", "getEventBatchSizeLimit()I"))};
    /**
     * The first argument is the key looked up in the developer and server maps, the second the
     * default returned when neither map yields an accepted value, and the third the overridable
     * flag. With false here, a developer value is used only while superOverride is on.
     */
    private final BooleanProperty assumeClearingAMessageMeansSent = new BooleanProperty("assumeClearingAMessageMeansSent", false, false);
    /**
     * Both string lists default to an empty list rather than null, so when no layer sets them,
     * getBannedWords and getDisabledEvents return that empty list.
     */
    private final StringListProperty bannedWords = new StringListProperty("bannedWords", CollectionsKt.emptyList(), false);
    private final StringProperty baseCdnUrl = new StringProperty("baseCdnUrl", "https://cdn.moodkit.example/cxp4/", false);
    private final BooleanProperty closeTrayOnSecondClick = new BooleanProperty("closeTrayOnSecondClick", false, false);
    /**
     * Shares the default 300 with trayOpenDelay but is not overridable, so a developer map cannot
     * change it unless superOverride is on.
     */
    private final IntProperty contextualMatchDelay = new IntProperty("contextualMatchDelay", 300, false);
    /**
     * The key is "forceTestGroups", not the getter's name, so a map entry named
     * devOptionForceTestGroups is never looked up. The default is an empty string.
     */
    private final StringProperty devOptionForceTestGroups = new StringProperty("forceTestGroups", "", false);
    /**
     * Likewise read from "magicFeaturedTopicsSplit", defaulting to 0.
     */
    private final IntProperty devOptionMagicFeaturedTopicsSplit = new IntProperty("magicFeaturedTopicsSplit", 0, false);
    /**
     * This key uses an underscore, "disabled_events", unlike the camel-case keys around it.
     */
    private final StringListProperty disabledEvents = new StringListProperty("disabled_events", CollectionsKt.emptyList(), false);
    /**
     * Defaults to true, one of three booleans here whose default is on, along with
     * useLabelForTopicResults and highlightTriggerWords.
     */
    private final BooleanProperty editorialSectionHorizontalScrollEnabled = new BooleanProperty("editorialSectionHorizontalScrollEnabled", true, false);
    /**
     * Float defaults, 4.5 normally and 3.6 for the small-screen variant, come back through
     * Number.floatValue in their getters.
     */
    private final FloatProperty editorialSectionNumShowingCells = new FloatProperty("editorialSectionNumShowingCells", 4.5f, false);
    private final FloatProperty editorialSectionNumShowingCellsSmallScreen = new FloatProperty("editorialSectionNumShowingCellsSmallScreen", 3.6f, false);
    /**
     * Default batch limit of 500, which only the server map or superOverride can change.
     */
    private final IntProperty eventBatchSizeLimit = new IntProperty("eventBatchSizeLimit", 500, false);
    /**
     * The default holds an embedded newline, so it spans two lines unless a layer replaces it.
     */
    private final StringProperty failedSearchTextFormat = new StringProperty("failedSearchTextFormat", "We couldn’t find your search.\nTry again?", false);
    private final StringProperty failedSearchTitle = new StringProperty("failedSearchTitle", "Ooops!", false);
    private final StringProperty genericErrorMessage = new StringProperty("genericErrorMessage", "Moodkit is unavailable, please try again later", false);
    /**
     * Built with true as its flag, like the color, tray-delay, tray-visibility and preview fields.
     * For each of these, a developer value that validates is returned before the server's.
     */
    private final BooleanProperty highlightTriggerWords = new BooleanProperty("highlightTriggerWords", true, true);
    /**
     * Colors are given as hex strings, but the color getters expect a Number back and return its
     * intValue.
     */
    private final ColorProperty homeScreenBackgroundColor = new ColorProperty("homeScreenBackgroundColor", "#F7F7F8", true);
    private final BooleanProperty previewDisappearsWhenEmpty = new BooleanProperty("previewDisappearsWhenEmpty", false, true);
    private final ColorProperty primaryColor = new ColorProperty("primaryColor", "#2745FF", true);
    private final StringProperty searchPlaceholderText = new StringProperty("searchPlaceholderText", "Search Moodkit", false);
    private final ColorProperty textColor = new ColorProperty("textColor", "#212A36", true);
    private final ColorProperty textHighlightColor = new ColorProperty("textHighlightColor", "#2745FF", true);
    private final StringProperty topicSectionTitleAlgorithmic = new StringProperty("topicSectionTitleAlgorithmic", "For You", false);
    private final StringProperty topicSectionTitleEditorial = new StringProperty("topicSectionTitleEditorial", "Featured", false);
    private final ColorProperty trayBarColor = new ColorProperty("trayBarColor", "#00000000", true);
    /**
     * Worked case for the overridable group, assuming both values validate. With developer
     * trayCloseDelay 2000 and server 8000 the getter returns 2000. Without the developer entry it
     * returns 8000, and without both it returns 5000.
     */
    private final IntProperty trayCloseDelay = new IntProperty("trayCloseDelay", 5000, true);
    private final IntProperty trayOpenDelay = new IntProperty("trayOpenDelay", 300, true);
    private final BooleanProperty trayWillAutoAppear = new BooleanProperty("trayWillAutoAppear", false, true);
    /**
     * Not overridable although it sits among overridable fields, so only the server map sets it
     * unless superOverride is on.
     */
    private final BooleanProperty useLabelForTopicResults = new BooleanProperty("useLabelForTopicResults", true, false);
    private final ColorProperty windowBarColor = new ColorProperty("windowBarColor", "#00000000", true);

    public final boolean getEditorialSectionHorizontalScrollEnabled() {
        // Index 0 in propertyDelegates; booleanValue unboxes the Boolean the field returns.
        return this.editorialSectionHorizontalScrollEnabled.getValue(this, propertyDelegates[0]).booleanValue();
    }

    public final boolean getUseLabelForTopicResults() {
        // Non-overridable boolean, so a developer value is consulted only while getSuperOverride
        // returns true.
        return this.useLabelForTopicResults.getValue(this, propertyDelegates[1]).booleanValue();
    }

    public final boolean getAssumeClearingAMessageMeansSent() {
        return this.assumeClearingAMessageMeansSent.getValue(this, propertyDelegates[2]).booleanValue();
    }

    public final boolean getTrayWillAutoAppear() {
        // Overridable, so a developer map entry "trayWillAutoAppear" that validates is returned
        // before the server's.
        return this.trayWillAutoAppear.getValue(this, propertyDelegates[3]).booleanValue();
    }

    public final boolean getPreviewDisappearsWhenEmpty() {
        return this.previewDisappearsWhenEmpty.getValue(this, propertyDelegates[4]).booleanValue();
    }

    public final int getTrayOpenDelay() {
        // If the field yields a non-integer Number, intValue truncates it, so 300.9 would become
        // 300.
        return ((Number) this.trayOpenDelay.getValue(this, propertyDelegates[5])).intValue();
    }

    public final int getTrayCloseDelay() {
        return ((Number) this.trayCloseDelay.getValue(this, propertyDelegates[6])).intValue();
    }

    public final boolean getCloseTrayOnSecondClick() {
        return this.closeTrayOnSecondClick.getValue(this, propertyDelegates[7]).booleanValue();
    }

    public final int getContextualMatchDelay() {
        return ((Number) this.contextualMatchDelay.getValue(this, propertyDelegates[8])).intValue();
    }

    public final List<String> getDisabledEvents() {
        // The raw List cast adds no runtime check on element types; callers receive whatever list
        // the field resolved, the empty default included.
        return (List) this.disabledEvents.getValue(this, propertyDelegates[9]);
    }

    public final String getTopicSectionTitleEditorial() {
        return this.topicSectionTitleEditorial.getValue(this, propertyDelegates[10]);
    }

    public final String getTopicSectionTitleAlgorithmic() {
        return this.topicSectionTitleAlgorithmic.getValue(this, propertyDelegates[11]);
    }

    public final String getFailedSearchTitle() {
        return this.failedSearchTitle.getValue(this, propertyDelegates[12]);
    }

    public final String getFailedSearchTextFormat() {
        return this.failedSearchTextFormat.getValue(this, propertyDelegates[13]);
    }

    public final String getGenericErrorMessage() {
        return this.genericErrorMessage.getValue(this, propertyDelegates[14]);
    }

    public final String getSearchPlaceholderText() {
        return this.searchPlaceholderText.getValue(this, propertyDelegates[15]);
    }

    public final int getHomeScreenBackgroundColor() {
        // All color getters follow this shape: the resolved value is taken as a Number and
        // narrowed with intValue.
        return ((Number) this.homeScreenBackgroundColor.getValue(this, propertyDelegates[16])).intValue();
    }

    public final int getPrimaryColor() {
        return ((Number) this.primaryColor.getValue(this, propertyDelegates[17])).intValue();
    }

    public final int getTextColor() {
        return ((Number) this.textColor.getValue(this, propertyDelegates[18])).intValue();
    }

    public final int getTrayBarColor() {
        return ((Number) this.trayBarColor.getValue(this, propertyDelegates[19])).intValue();
    }

    public final int getWindowBarColor() {
        return ((Number) this.windowBarColor.getValue(this, propertyDelegates[20])).intValue();
    }

    public final int getTextHighlightColor() {
        return ((Number) this.textHighlightColor.getValue(this, propertyDelegates[21])).intValue();
    }

    public final boolean getHighlightTriggerWords() {
        return this.highlightTriggerWords.getValue(this, propertyDelegates[22]).booleanValue();
    }

    public final String getDevOptionForceTestGroups() {
        return this.devOptionForceTestGroups.getValue(this, propertyDelegates[23]);
    }

    public final int getDevOptionMagicFeaturedTopicsSplit() {
        return ((Number) this.devOptionMagicFeaturedTopicsSplit.getValue(this, propertyDelegates[24])).intValue();
    }

    public final float getEditorialSectionNumShowingCells() {
        // floatValue keeps fractional counts such as 4.5, which intValue would cut to 4.
        return ((Number) this.editorialSectionNumShowingCells.getValue(this, propertyDelegates[25])).floatValue();
    }

    public final float getEditorialSectionNumShowingCellsSmallScreen() {
        return ((Number) this.editorialSectionNumShowingCellsSmallScreen.getValue(this, propertyDelegates[26])).floatValue();
    }

    public final List<String> getBannedWords() {
        // Index 27; like disabledEvents, this resolves to the empty list when neither map supplies
        // an accepted value.
        return (List) this.bannedWords.getValue(this, propertyDelegates[27]);
    }

    public final String getBaseCdnUrl() {
        // Index 28; the default base address is returned when neither map provides an accepted
        // string.
        return this.baseCdnUrl.getValue(this, propertyDelegates[28]);
    }

    public final int getEventBatchSizeLimit() {
        // Last entry, at index 29, so a setting added after it needs index 30 and a matching
        // reference appended to propertyDelegates.
        return ((Number) this.eventBatchSizeLimit.getValue(this, propertyDelegates[29])).intValue();
    }
}
