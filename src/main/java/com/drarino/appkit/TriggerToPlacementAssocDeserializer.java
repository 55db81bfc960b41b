/*
 * Gson deserializer that reads one association from a positional JSON array rather than an object.
 * Index 0 is the placement id string, index 1 the score as a double, and index 2 an optional
 * transaction id. Non-array input, or fewer than two elements, makes Gson throw.
 */
package com.drarino.appkit;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import kotlin.jvm.internal.Intrinsics;

public final class TriggerToPlacementAssocDeserializer implements JsonDeserializer<TriggerToPlacementAssoc> {

    @Override
    public TriggerToPlacementAssoc deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        Intrinsics.checkParameterIsNotNull(json, "json");
        Intrinsics.checkParameterIsNotNull(typeOfT, "typeOfT");
        Intrinsics.checkParameterIsNotNull(context, "context");
        JsonArray jsonArray = json.getAsJsonArray();
        JsonElement idElement = jsonArray.get(0);
        Intrinsics.checkExpressionValueIsNotNull(idElement, "jsonArray[0]");
        String placementId = idElement.getAsString();
        Intrinsics.checkExpressionValueIsNotNull(placementId, "jsonArray[0].asString");
        JsonElement scoreElement = jsonArray.get(1);
        Intrinsics.checkExpressionValueIsNotNull(scoreElement, "jsonArray[1]");
        double score = scoreElement.getAsDouble();
        Intrinsics.checkExpressionValueIsNotNull(jsonArray, "jsonArray");
        // When HelpersKt.getOrNull yields null for index 2, the association is built with a null
        // transaction id, so ["p1", 0.5] and ["p1", 0.5, "t9"] both parse.
        JsonElement transactionElement = HelpersKt.getOrNull(jsonArray, 2);
        String transactionId = transactionElement != null ? transactionElement.getAsString() : null;
        return new TriggerToPlacementAssoc(placementId, score, transactionId);
    }
}
