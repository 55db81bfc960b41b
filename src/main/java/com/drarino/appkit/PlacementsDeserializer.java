/*
 * Turns one compact placement entry, a JSON array whose positions are named by the shared header
 * list, into a Placement stored under the entry key. The content ids under "cos" decide whether
 * the entry is kept, and the other fields are found by looking up each header name's index.
 */
package com.drarino.appkit;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import kotlin.collections.CollectionsKt;

/**
 * Deserializes compact placement entries, where every entry is an array of values
 * ordered as in the headers. Entries without any content ids are skipped.
 */
public final class PlacementsDeserializer
    extends CompactMapDeserializer<PlacementsModel, Placement> {

  @Override
  public PlacementsModel createCollection() {
    return new PlacementsModel();
  }

  @Override
  public void deserializeItem(List<String> headers,
                              String entryKey,
                              JsonArray entryArray,
                              PlacementsModel collection,
                              JsonDeserializationContext context) {
    // cos and dc are read with plain get, so every entry must carry them; a header absent from the
    // list gives index -1 and the read throws.
    JsonArray cosArray = entryArray.get(headers.indexOf("cos")).getAsJsonArray();
    // The computed size only presizes the list and does not limit how many ids are added.
    List<String> cos = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(cosArray, 10));
    for (JsonElement it : cosArray) {
      cos.add(it.getAsString());
    }

    // An entry whose cos array is empty is dropped without reading its other fields.
    if (!cos.isEmpty()) {
      // Optional fields are read through HelpersKt.getOrNull and become null when it returns null.
      JsonElement _xd = HelpersKt.getOrNull(entryArray, headers.indexOf("xd"));
      String xd = _xd != null ? _xd.getAsString() : null;
      JsonElement _sg = HelpersKt.getOrNull(entryArray, headers.indexOf("sg"));
      String sg = _sg != null ? _sg.getAsString() : null;
      JsonElement dc_ = entryArray.get(headers.indexOf("dc"));
      String dc = dc_.getAsString();
      JsonElement _cg = HelpersKt.getOrNull(entryArray, headers.indexOf("cg"));
      String cg = _cg != null ? _cg.getAsString() : null;
      JsonElement _ad = HelpersKt.getOrNull(entryArray, headers.indexOf("ad"));
      String adId = _ad != null ? _ad.getAsString() : null;

      collection.put(entryKey,
          new Placement(entryKey, cos, xd, sg, dc, cg, adId));
    }
  }
}
