/*
 * Builds a Placement from one diff entry and also appends to two lists owned by the caller. The
 * entry key goes into placementIds, and each content id in the cos column becomes a
 * PlacementToContentAssoc in contentAssocs. processDiff makes a new instance with fresh lists on
 * each call and hands those lists to executeDiff afterwards.
 */
package com.drarino.appkit;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IndexedValue;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;

final class PlacementParser extends Lambda implements Function3 {
    /**
     * Caller-owned list that receives each parsed placement key.
     */
    final List placementIds;
    /**
     * Caller-owned list that receives one association per content id listed in cos, tagged with
     * the placement key.
     */
    final List contentAssocs;

    PlacementParser(List placementIds, List contentAssocs) {
        super(3);
        this.placementIds = placementIds;
        this.contentAssocs = contentAssocs;
    }

    public final Placement parsePlacement(List<String> headers,
                                          String entryKey,
                                          JsonArray entryArray) {
        placementIds.add(entryKey);
        JsonElement jsonElement = entryArray.get(headers.indexOf("cos"));

        JsonArray asJsonArray = jsonElement.getAsJsonArray();

        // the position of a content id in the array is used as its score
        for (IndexedValue<JsonElement> contentEntry : CollectionsKt.withIndex(asJsonArray)) {
            List assocs = contentAssocs;
            String contentId = contentEntry.getValue().getAsString();
            // Example: a cos value of ["a", "b", "c"] yields scores 0.0, 1.0 and 2.0, so earlier
            // ids get lower scores.
            double score = contentEntry.getIndex();

            assocs.add(new PlacementToContentAssoc(entryKey, contentId, score));
        }


        // The Placement itself carries an empty contents list; the content ids and their order
        // reach the caller only through contentAssocs.
        List<String> contents = CollectionsKt.emptyList();

        JsonElement element1 = HelpersKt.getOrNull(entryArray, headers.indexOf("xd"));

        String xd;
        if (element1 != null) {
            xd = element1.getAsString();
        } else {
            xd = null;
        }

        JsonElement element2 = HelpersKt.getOrNull(entryArray, headers.indexOf("sg"));

        String sg;
        if (element2 != null) {
            sg = element2.getAsString();
        } else {
            sg = null;
        }

        // Apart from cos, dc is the only required column; xd, sg, cg and ad become null when
        // absent.
        JsonElement element3 = entryArray.get(headers.indexOf("dc"));

        String dc = element3.getAsString();

        JsonElement element4 = HelpersKt.getOrNull(entryArray, headers.indexOf("cg"));

        String cg;
        if (element4 != null) {
            cg = element4.getAsString();
        } else {
            cg = null;
        }

        JsonElement element5 = HelpersKt.getOrNull(entryArray, headers.indexOf("ad"));

        String ad;
        if (element5 != null) {
            ad = element5.getAsString();
        } else {
            ad = null;
        }

        return new Placement(entryKey, contents, xd, sg, dc, cg, ad);
    }

    @Override
    public Object invoke(Object headers, Object entryKey, Object entryArray) {
        return parsePlacement((List) headers, (String) entryKey, (JsonArray) entryArray);
    }
}
