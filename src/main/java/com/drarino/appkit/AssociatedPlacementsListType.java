/*
 * Gson type token for the generic list of trigger-to-placement associations.
 */
package com.drarino.appkit;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class AssociatedPlacementsListType extends TypeToken<List<? extends TriggerToPlacementAssoc>> {
    AssociatedPlacementsListType() {
    }
}
