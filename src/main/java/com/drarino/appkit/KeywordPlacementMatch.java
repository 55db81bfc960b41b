/*
 * Builds the event data and content list for one keyword placement match. Each match gets a new
 * GUID. Placement, ad, advertiser and campaign fields are read null-safely, so a missing placement
 * or advertisement leaves those fields null. The contents list falls back to an empty list, so
 * callers never get null.
 */
package com.drarino.appkit;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class KeywordPlacementMatch {
    private final String matchId;
    private final MatchEventData matchEventData;
    private final List<Content> contents;

    public final List<Content> getContents() {
        return this.contents;
    }

    public final MatchEventData getMatchEventData() {
        return this.matchEventData;
    }

    /**
     * In this form the keyword string becomes the term, no content id is set, and the int position
     * is boxed.
     */
    public KeywordPlacementMatch(String keywordString, MatchedPlacement keywordPlacement, int position, ModelEventData modelEventData) {
        this(keywordString, (String) null, keywordPlacement, position, modelEventData);
        Intrinsics.checkParameterIsNotNull(keywordString, "keywordString");
        Intrinsics.checkParameterIsNotNull(keywordPlacement, "keywordPlacement");
        Intrinsics.checkParameterIsNotNull(modelEventData, "modelEventData");
    }

    /**
     * Term, contentId and position may all be null, and each is passed on to MatchEventData as it
     * is.
     */
    public KeywordPlacementMatch(String term, String contentId, MatchedPlacement keywordPlacement, Integer position, ModelEventData modelEventData) {
        Intrinsics.checkParameterIsNotNull(keywordPlacement, "keywordPlacement");
        Intrinsics.checkParameterIsNotNull(modelEventData, "modelEventData");
        // A new id is made on each construction, so two matches built from the same placement
        // still get different match ids.
        String guid = EmGuid.newGuid();
        Intrinsics.checkExpressionValueIsNotNull(guid, "EmGuid.generateGuid()");
        this.matchId = guid;
        String matchId = this.matchId;
        String placementId = keywordPlacement.getPlacementId();
        double score = keywordPlacement.getScore();
        String triggerId = keywordPlacement.getTriggerId();
        String searchSource = EmSource.Drarino.getValue();
        Placement dataPlacement = keywordPlacement.getPlacement();
        // Each field tied to the placement reads the placement again and checks it for null. With
        // no placement, placementData, dataClass, adId, advertiserId and campaignId are all null.
        String placementData = dataPlacement != null ? dataPlacement.getPlacementData() : null;
        Placement classPlacement = keywordPlacement.getPlacement();
        String dataClass = classPlacement != null ? classPlacement.getDataClass() : null;
        String transactionId = keywordPlacement.getTransactionId();
        Placement adPlacement = keywordPlacement.getPlacement();
        // Ad, advertiser and campaign ids need both a placement and an advertisement. If either is
        // missing, the id is null.
        Advertisement advertisement = adPlacement != null ? adPlacement.getAdvertisement() : null;
        String adId = advertisement != null ? advertisement.getAdId() : null;
        Placement advertiserPlacement = keywordPlacement.getPlacement();
        Advertisement advertiserAdvertisement = advertiserPlacement != null ? advertiserPlacement.getAdvertisement() : null;
        String advertiserId = advertiserAdvertisement != null ? advertiserAdvertisement.getAdvertiserId() : null;
        Placement campaignPlacement = keywordPlacement.getPlacement();
        Advertisement campaignAdvertisement = campaignPlacement != null ? campaignPlacement.getAdvertisement() : null;
        String campaignId = campaignAdvertisement != null ? campaignAdvertisement.getCampaignId() : null;
        // The search source here is always the Drarino source value.
        this.matchEventData = new MatchEventData(modelEventData, matchId, placementId, score, triggerId, position, term, (String)null, searchSource, contentId, (String)null, placementData, dataClass, transactionId, adId, advertiserId, campaignId);
        Placement contentPlacement = keywordPlacement.getPlacement();
        List<Content> placementContents = contentPlacement != null ? contentPlacement.getContents() : null;
        // A missing placement or a null content list both become an empty list, so getContents
        // never returns null.
        if (placementContents == null) {
            placementContents = CollectionsKt.emptyList();
        }

        this.contents = placementContents;
    }

    /**
     * Mask bit 1 replaces term with null and bit 2 replaces contentId with null. For example, mask
     * 3 passes both as null, whatever was given.
     */
    public KeywordPlacementMatch(String term, String contentId, MatchedPlacement keywordPlacement, Integer position, ModelEventData modelEventData, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : term, (mask & 2) != 0 ? null : contentId, keywordPlacement, position, modelEventData);
    }

}
