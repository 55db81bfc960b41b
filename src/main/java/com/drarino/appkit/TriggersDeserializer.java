/*
 * Fills a TriggersModel from compact entries whose values are arrays, locating fields through the
 * headers list. The "xps" position is parsed as a list of placement associations through
 * associatedPlacementsListType, and the "te" position is read as the expression string. Each
 * parsed entry becomes a TriggerExpression stored under its entry key.
 */
package com.drarino.appkit;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class TriggersDeserializer extends CompactMapDeserializer<TriggersModel, TriggerExpression> {
    private final Type associatedPlacementsListType = new AssociatedPlacementsListType().getType();

    @Override
    public TriggersModel createCollection() {
        return new TriggersModel();
    }

    @Override
    public void deserializeItem(List<String> headers, String entryKey, JsonArray entryArray, TriggersModel collection, JsonDeserializationContext context) {
        Intrinsics.checkParameterIsNotNull(headers, "headers");
        Intrinsics.checkParameterIsNotNull(entryKey, "entryKey");
        Intrinsics.checkParameterIsNotNull(entryArray, "entryArray");
        Intrinsics.checkParameterIsNotNull(collection, "collection");
        Intrinsics.checkParameterIsNotNull(context, "context");
        try {
            Object companion = TriggerExpression.tildeSplitter;
            // A header absent from headers gives index -1, so get throws and the catch below drops
            // just this entry while the others still load.
            List associatedPlacements = (List) context.deserialize(entryArray.get(headers.indexOf("xps")), this.associatedPlacementsListType);
            JsonElement expressionElement = entryArray.get(headers.indexOf("te"));
            Intrinsics.checkExpressionValueIsNotNull(expressionElement, "entryArray.get(headers.indexOf(\"te\"))");
            String expression = expressionElement.getAsString();
            collection.put(entryKey, new TriggerExpression(entryKey, associatedPlacements, expression));
        } catch (Throwable ignored) {
            // entries that fail to parse are skipped
        }
    }
}
