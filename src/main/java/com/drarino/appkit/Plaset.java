/*
 * Holds a placement set's ids, its extra ICP data, and a TextMatcher over placements indexed by
 * token. The model-based constructor links the model's loose object maps: each content gets its
 * assets, and each placement gets its advertisement and contents. Then every trigger's text terms
 * and entity terms are indexed to MatchedPlacement entries that point at those placements. Each
 * object map in the model is cleared once nothing further reads it, so after construction the
 * Plaset reaches those objects only through the links and the matcher.
 */
package com.drarino.appkit;

import kotlin.collections.MapsKt;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A `Plaset` represents a set of placements.
 *
 * This object also indexes the placements by text and emoji tokens so that the
 * matching placements can be determined from the entered text.
 */
public final class Plaset {
  /** Unique identifier of the Plaset. */
  private final String plasetId;

  /** Globally unique identifier for the Plaset. */
  private final String globalPlasetId;
  /** Index of the placements by text and emoji tokens. */
  private final TextMatcher textMatcher;
  /** Extra ICP data for this Plaset. */
  private final JsonElement icpExtra;

  public Plaset() {
    // Produces a Plaset with null ids and null extra data, and a matcher over two empty token
    // maps.
    this(null, null, null, MapsKt.emptyMap(), MapsKt.emptyMap());
  }

  public Plaset(String plasetId, String globalPlasetId, JsonElement icpExtra,
                Map<String, ? extends Collection<MatchedPlacement>> plainTextPlacements,
                Map<String, ? extends Collection<MatchedPlacement>> emojiPlacements) {
    this.plasetId = plasetId;
    this.globalPlasetId = globalPlasetId;
    this.icpExtra = icpExtra;
    this.textMatcher = new TextMatcher(plainTextPlacements, emojiPlacements);
  }

  public Plaset(JsonElement icpExtra, PlasetModel<PlasetObjectsResetModel> plasetModel) {
    this.plasetId = plasetModel.getId();
    this.globalPlasetId = plasetModel.getGlobalPlasetId();
    this.icpExtra = icpExtra;

    // Missing object maps are treated as empty
    PlasetObjectsResetModel objs = plasetModel.getObjs();
    Map contents;
    // A null objs or a null map falls back to an empty map, so the loops below simply run zero
    // times.
    if (objs == null || (contents = objs.getContents()) == null) {
      contents = MapsKt.emptyMap();
    }
    Map assets;
    if (objs == null || (assets = objs.getAssets()) == null) {
      assets = MapsKt.emptyMap();
    }
    Map ads;
    if (objs == null || (ads = objs.getAds()) == null) {
      ads = MapsKt.emptyMap();
    }
    Map placements;
    if (objs == null || (placements = objs.getPlacements()) == null) {
      placements = MapsKt.emptyMap();
    }
    Map triggers;
    if (objs == null || (triggers = objs.getTriggers()) == null) {
      triggers = MapsKt.emptyMap();
    }

    // Asset ids with no matching asset are skipped, so a content's asset list can be shorter than
    // its id list.
    for (Content content : (Collection<Content>) contents.values()) {
      ArrayList<Asset> contentAssets = new ArrayList<>();
      for (String assetId : (Iterable<String>) content.getAssetIds()) {
        Asset asset = (Asset) assets.get(assetId);
        if (asset != null) {
          contentAssets.add(asset);
        }
      }
      content.setAssets(contentAssets);
    }
    for (Placement placement : (Collection<Placement>) placements.values()) {
      String adId = placement.getAdId();
      if (adId != null) {
        // An ad id missing from the ads map sets a null advertisement.
        placement.setAdvertisement((Advertisement) ads.get(adId));
      }
      ArrayList<Content> placementContents = new ArrayList<>();
      // Content ids without a matching content are dropped in the same way.
      for (String contentId : (Iterable<String>) placement.getContentIds()) {
        Content content = (Content) contents.get(contentId);
        if (content != null) {
          placementContents.add(content);
        }
      }
      placement.setContents(placementContents);
    }

    PlasetObjectsResetModel objsReset = plasetModel.getObjs();
    if (objsReset != null) {
      // Contents, assets and ads are cleared only after every placement has been linked; the
      // objects themselves stay reachable through those links.
      LinkedHashMap staleContents = objsReset.getContents();
      if (staleContents != null) {
        staleContents.clear();
      }
      LinkedHashMap staleAssets = objsReset.getAssets();
      if (staleAssets != null) {
        staleAssets.clear();
      }
      LinkedHashMap staleAds = objsReset.getAds();
      if (staleAds != null) {
        staleAds.clear();
      }
    }
    // Each token maps to a list of matches, created the first time that token is seen.
    Map plainTextPlacements = new LinkedHashMap();
    Map emojiPlacements = new LinkedHashMap();
    for (TriggerExpression trigger : (Collection<TriggerExpression>) triggers.values()) {
      for (TriggerToPlacementAssoc triggerToPlacementAssoc : trigger.placements) {
        Placement placement = (Placement) placements.get(triggerToPlacementAssoc.getPlacementId());
        // An association naming an unknown placement id adds nothing.
        if (placement != null) {
          // A new MatchedPlacement is made per token. Example: a trigger with text terms a and b
          // and one known placement adds one entry under a and another under b.
          for (String token : trigger.textTerms) {
            MatchedPlacement matchedPlacement = toKeyHolder(placement, triggerToPlacementAssoc, trigger);
            Collection collection = (Collection) plainTextPlacements.get(token);
            if (collection == null) {
              collection = new ArrayList();
              plainTextPlacements.put(token, collection);
            }
            collection.add(matchedPlacement);
          }
          for (String token : trigger.entityTerms) {
            MatchedPlacement matchedPlacement = toKeyHolder(placement, triggerToPlacementAssoc, trigger);
            Collection collection = (Collection) emojiPlacements.get(token);
            if (collection == null) {
              collection = new ArrayList();
              emojiPlacements.put(token, collection);
            }
            collection.add(matchedPlacement);
          }
        }
      }
    }
    // Placements and triggers are cleared only here, after the indexing loop above has finished
    // reading both.
    objsReset = plasetModel.getObjs();
    if (objsReset != null) {
      LinkedHashMap stalePlacements = objsReset.getPlacements();
      if (stalePlacements != null) {
        stalePlacements.clear();
      }
    }
    objsReset = plasetModel.getObjs();
    if (objsReset != null) {
      LinkedHashMap staleTriggers = objsReset.getTriggers();
      if (staleTriggers != null) {
        staleTriggers.clear();
      }
    }
    // The matcher gets the newly built token maps rather than the model's maps, so the clearing
    // above leaves it intact.
    this.textMatcher = new TextMatcher(plainTextPlacements, emojiPlacements);
  }

  /**
   * Copies the placement id, the association's score and transaction id, and the trigger's name
   * and key into a match, then links the placement object itself.
   */
  private MatchedPlacement toKeyHolder(Placement tmpPlacement, TriggerToPlacementAssoc triggerToPlacementAssoc, TriggerExpression triggerExpression) {
    MatchedPlacement placement = new MatchedPlacement(
        tmpPlacement.getPlacementId(),
        triggerToPlacementAssoc.getScore(),
        triggerExpression.triggerName,
        triggerToPlacementAssoc.getTransactionId(),
        triggerExpression.triggerKey
        );
    placement.setPlacement(tmpPlacement);
    return placement;
  }

  public final PlasetEventData getEventData() {
    // A new event data object is built from the two ids on every call.
    return new PlasetEventData(plasetId, globalPlasetId);
  }

  public final String getGlobalPlasetId() {
    return globalPlasetId;
  }

  public final JsonElement getIcpExtra() {
    return icpExtra;
  }

  public final String getPlasetId() {
    return plasetId;
  }

  public final TextMatcher getTextMatcher() {
    return textMatcher;
  }
}
