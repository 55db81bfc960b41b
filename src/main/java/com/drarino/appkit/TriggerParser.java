/*
 * Builds a TriggerExpression from one diff entry and records its key in a caller-owned list. The
 * xps column holds an array of association rows, each turned into a TriggerToPlacementAssoc. The
 * te column holds the text passed to the TriggerExpression constructor. processDiff passes in its
 * mutable trigger removal list, so every parsed trigger key joins the ids sent for removal.
 */
package com.drarino.appkit;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;

final class TriggerParser extends Lambda implements Function3 {
    /**
     * Caller-owned list; each parsed entry key is appended to it.
     */
    final List triggerIds;

    TriggerParser(List triggerIds) {
        super(3);
        this.triggerIds = triggerIds;
    }

    public final TriggerExpression parseTrigger(List<String> headers,
                                                String entryKey,
                                                JsonArray entryArray) {
        triggerIds.add(entryKey);
        JsonElement jsonElement = entryArray.get(headers.indexOf("xps"));
        Iterable associations = jsonElement.getAsJsonArray();

        Collection placementAssocs = new ArrayList(CollectionsKt.collectionSizeOrDefault(associations, 10));
        Iterator iterator = associations.iterator();

        while (iterator.hasNext()) {
            Object item = iterator.next();
            JsonElement element = (JsonElement) item;

            // Each row is positional: index 0 is the placement id, index 1 the score, and index 2
            // an optional transaction id. Example: ["p1", 0.5] gives score 0.5 and a null
            // transaction id, while a row with fewer than two items throws.
            JsonArray assoc = element.getAsJsonArray();
            JsonElement first = assoc.get(0);
            String placementId = first.getAsString();

            double score = assoc.get(1).getAsDouble();
            JsonElement transactionElement = HelpersKt.getOrNull(assoc, 2);

            String transactionId;
            if (transactionElement != null) {
                transactionId = transactionElement.getAsString();
            } else {
                transactionId = null;
            }

            TriggerToPlacementAssoc trigger = new TriggerToPlacementAssoc(placementId, score, transactionId);
            placementAssocs.add(trigger);
        }

        Object tildeSplitter = TriggerExpression.tildeSplitter;

        JsonElement teElement = entryArray.get(headers.indexOf("te"));

        String trigger = teElement.getAsString();
        // The placement associations keep the order of the xps rows.
        return new TriggerExpression(entryKey, (List) placementAssocs, trigger);
    }

    @Override
    public Object invoke(Object headers, Object entryKey, Object entryArray) {
        return parseTrigger((List) headers, (String) entryKey, (JsonArray) entryArray);
    }
}
