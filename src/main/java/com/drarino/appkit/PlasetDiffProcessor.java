/*
 * Applies one diff of the plaset to the local database and returns a new stream built from the
 * stored result. For each section (contents, assets, ads, placements, triggers), processDiff
 * gathers the ids to remove and parses the added and updated entries through the matching parser.
 * The placement and trigger parsers also fill side lists: placement keys, placement-to-content
 * associations and trigger ids. Triggers are then expanded into two token indexes, one for text
 * terms and one for entity terms, each mapping a token to the placements it matches. Everything
 * goes to DatabaseHolder in one executeDiff call, and the plaset is then read back from the
 * database.
 */
package com.drarino.appkit;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function3;

public final class PlasetDiffProcessor
{
    /**
     * Receives the whole diff in one call and is the source of the plaset read back afterwards.
     */
    private final DatabaseHolder databaseHolder;

    public PlasetDiffProcessor(DatabaseHolder dbHolder)
    {
        databaseHolder = dbHolder;
    }

    /**
     * Copies the association's placement id, score and transaction id, and the trigger's name and
     * key, into one MatchedPlacement. A new object is built for every token, so no instance is
     * shared between token lists.
     */
    private final MatchedPlacement createMatchedPlacement(TriggerToPlacementAssoc triggerToPlacementAssoc,
                                                          TriggerExpression trigger)
    {
        String placementId = triggerToPlacementAssoc.getPlacementId();
        double score = triggerToPlacementAssoc.getScore();
        String triggerId = trigger.triggerName;
        String transactionId = triggerToPlacementAssoc.getTransactionId();
        String triggerKey = trigger.triggerKey;

        return new MatchedPlacement(placementId, score, triggerId, transactionId, triggerKey);
    }

    // Parses the added and updated entries of one diff section with the given entry parser
    private final <T> Collection<T> parseDiffEntries(ObjectDiffModel objectDiffModel,
                                                 Function3<? super List<String>, ? super String, ? super JsonArray, ? extends T> parseEntry)
    {
        // A missing section yields an empty list, so callers never receive null.
        if (objectDiffModel == null)
        {
            return CollectionsKt.emptyList();
        }

        Set<Map.Entry<String, JsonElement>> addEntries;
        JsonObject add = objectDiffModel.getAdd();

        if (add != null)
        {
            addEntries = add.entrySet();
        }
        else
        {
            addEntries = null;
        }
        // A null add or update object counts as empty, so a section with only updates, or only
        // adds, still parses.
        if (addEntries == null)
        {
            addEntries = SetsKt.emptySet();
        }

        Set<Map.Entry<String, JsonElement>> updateEntries;
        JsonObject update = objectDiffModel.getUpdate();

        if (update != null)
        {
            updateEntries = update.entrySet();
        }
        else
        {
            updateEntries = null;
        }
        if (updateEntries == null)
        {
            updateEntries = SetsKt.emptySet();
        }

        // SetsKt.plus builds an insertion-ordered set, so add entries are parsed before update
        // entries.
        Iterable entries = SetsKt.plus(addEntries, updateEntries);
        List<String> headers = objectDiffModel.getHeaders();

        Collection<T> entry;

        // Without headers no column can be located, so the section parses to an empty list even
        // when it has entries.
        if (headers != null)
        {
            // entries is a Set, so its size presizes the list; 10 is only the fallback for
            // iterables that are not collections.
            entry = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(entries, 10));
            Iterator it = entries.iterator();

            while (it.hasNext())
            {
                Map.Entry jsonElement = (Map.Entry) it.next();
                Object key = jsonElement.getKey();

                Object value = jsonElement.getValue();

                // Every value must be a JSON array of column values; Gson's getAsJsonArray throws
                // IllegalStateException otherwise.
                JsonArray jsonArray = ((JsonElement) value).getAsJsonArray();

                // The parser receives the shared header list, the entry key and the row, and the
                // results keep entry order.
                entry.add((T) ((Function3) parseEntry).invoke(headers, key, jsonArray));
            }
        }
        else
        {
            entry = CollectionsKt.emptyList();
        }

        return entry;
    }

    /**
     * cacheTimestamp, nextPullDateMs and platformExtraData go straight into the returned stream;
     * existingStream supplies only its id.
     */
    public final PlasetStream processDiff(PlasetObjectsDiffModel plasetDiff,
                                          Long cacheTimestamp,
                                          long nextPullDateMs,
                                          String platformExtraData,
                                          PlasetStream existingStream)
    {
        List<String> triggerRemove = null;

        ObjectDiffModel contentDiff = plasetDiff.getContents();
        List<String> contentRemove;

        // A section's remove list falls back to an empty list when the section or its remove field
        // is null. The same pattern repeats below for assets, ads, placements and triggers.
        if (contentDiff != null)
        {
            contentRemove = contentDiff.getRemove();
        }
        else
        {
            contentRemove = null;
        }

        List removeContentIds;
        if (contentRemove == null)
        {
            removeContentIds = CollectionsKt.emptyList();
        }
        else
        {
            removeContentIds = contentRemove;
        }

        ObjectDiffModel assetDiff = plasetDiff.getAssets();
        List<String> assetRemove;
        if (assetDiff != null)
        {
            assetRemove = assetDiff.getRemove();
        }
        else
        {
            assetRemove = null;
        }
        List removeAssetIds;
        if (assetRemove == null)
        {
            removeAssetIds = CollectionsKt.emptyList();
        }
        else
        {
            removeAssetIds = assetRemove;
        }

        ObjectDiffModel adDiff = plasetDiff.getAds();
        List<String> adRemove;
        if (adDiff != null)
        {
            adRemove = adDiff.getRemove();
        }
        else
        {
            adRemove = null;
        }
        List removeAdIds;
        if (adRemove == null)
        {
            removeAdIds = CollectionsKt.emptyList();
        }
        else
        {
            removeAdIds = adRemove;
        }

        ObjectDiffModel placementDiff = plasetDiff.getPlacements();
        List<String> placementRemove;
        if (placementDiff != null)
        {
            placementRemove = placementDiff.getRemove();
        }
        else
        {
            placementRemove = null;
        }
        List removePlacementIds;
        if (placementRemove == null)
        {
            removePlacementIds = CollectionsKt.emptyList();
        }
        else
        {
            removePlacementIds = placementRemove;
        }

        ObjectDiffModel triggerDiff = plasetDiff.getTriggers();
        if (triggerDiff != null)
        {
            triggerRemove = triggerDiff.getRemove();
        }
        Collection triggerIdsToRemove;
        if (triggerRemove == null)
        {
            triggerIdsToRemove = CollectionsKt.emptyList();
        }
        else
        {
            triggerIdsToRemove = triggerRemove;
        }
        // Copied into a mutable list because TriggerParser appends every parsed trigger key to it.
        // The diff's own list is left as is, and added and updated triggers end up in the removal
        // list passed to executeDiff.
        List removeTriggerIds = CollectionsKt.toMutableList(triggerIdsToRemove);

        // Contents, assets and ads use shared parser instances that keep no state; their results
        // go straight to executeDiff.
        Collection diffEntries = parseDiffEntries(plasetDiff.getContents(), ContentParser.instance);
        Collection assetEntries = parseDiffEntries(plasetDiff.getAssets(), AssetParser.instance);
        Collection adEntries = parseDiffEntries(plasetDiff.getAds(), AdvertisementParser.instance);

        ArrayList<String> placementIds = new ArrayList<>();
        ArrayList<PlacementToContentAssoc> placementToContentAssocs = new ArrayList<>();

        // Placement and trigger parsers are built per call around fresh lists, which they fill
        // while parseDiffEntries runs. These calls must come before executeDiff, which reads those
        // lists.
        Collection placementEntries = parseDiffEntries(plasetDiff.getPlacements(), new PlacementParser(placementIds, placementToContentAssocs));
        Collection triggerEntries = parseDiffEntries(plasetDiff.getTriggers(), new TriggerParser(removeTriggerIds));

        // LinkedHashMap keeps tokens in first-seen order; each value is a list of
        // MatchedPlacement.
        Map textTokensMap = new LinkedHashMap();
        Map emojiTokensMap = new LinkedHashMap();

        // Every trigger is crossed with each of its placement associations and each of its terms.
        // Example: a trigger with 2 placements and 3 text terms adds 6 MatchedPlacements, two
        // under each of the 3 text tokens.
        Iterator triggerIterator = triggerEntries.iterator();
        while (triggerIterator.hasNext())
        {
            Object triggerEntry = triggerIterator.next();
            TriggerExpression trigger = (TriggerExpression) triggerEntry;
            Iterator placementIterator = trigger.placements.iterator();
            while (placementIterator.hasNext())
            {
                Object placementEntry = placementIterator.next();

                TriggerToPlacementAssoc triggerToPlacementAssoc = (TriggerToPlacementAssoc) placementEntry;
                Iterator textTermIterator = trigger.textTerms.iterator();

                while (textTermIterator.hasNext())
                {
                    Object textTerm = textTermIterator.next();
                    String textToken = (String) textTerm;
                    MatchedPlacement matchedPlacement = createMatchedPlacement(triggerToPlacementAssoc, trigger);
                    Object matchedPlacements = textTokensMap.get(textToken);
                    // A token's list is created on first use, so a token shared by several
                    // triggers collects matches from all of them.
                    if (matchedPlacements == null)
                    {
                        matchedPlacements = new ArrayList();
                        textTokensMap.put(textToken, matchedPlacements);
                    }
                    ((Collection) matchedPlacements).add(matchedPlacement);
                }

                // Entity terms go through the same expansion, but into emojiTokensMap.
                Iterator entityTermIterator = trigger.entityTerms.iterator();
                while (entityTermIterator.hasNext())
                {
                    Object entityTerm = entityTermIterator.next();

                    String emojiToken = (String) entityTerm;
                    MatchedPlacement matchedPlacement = createMatchedPlacement(triggerToPlacementAssoc, trigger);
                    Object matchedPlacements = emojiTokensMap.get(emojiToken);
                    if (matchedPlacements == null)
                    {
                        matchedPlacements = new ArrayList();
                        emojiTokensMap.put(emojiToken, matchedPlacements);
                    }
                    ((Collection) matchedPlacements).add(matchedPlacement);
                }
            }
        }

        // All removals, parsed rows and derived lists reach the database in this one call. Nothing
        // above writes to the database, so a parse failure leaves it untouched.
        databaseHolder.executeDiff(removeContentIds, diffEntries, removeAssetIds, assetEntries,
                removeAdIds, adEntries, removePlacementIds, placementEntries, placementIds,
                placementToContentAssocs, removeTriggerIds, textTokensMap, emojiTokensMap);

        // The plaset is read back rather than built from the diff, so the stream reflects what the
        // database holds after executeDiff.
        Plaset plaset = databaseHolder.readPlaset();

        // A null read is treated as fatal and surfaces as NullPointerException.
        if (plaset == null)
        {
            throw new NullPointerException();
        }
        // The new stream keeps the existing stream's id and takes the new pull date, timestamp and
        // extra data.
        return new PlasetStream(existingStream.getId(), nextPullDateMs, cacheTimestamp, plaset,
                platformExtraData);
    }
}
