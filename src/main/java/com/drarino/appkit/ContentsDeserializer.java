/*
 * Parses the compact content map into a ContentsModel. Each entry is a JSON array whose column
 * positions are looked up by name in the shared headers list, not fixed. An entry with at least
 * one asset becomes a Content, keyed by the entry key, which is also used as the content id.
 */
package com.drarino.appkit;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import kotlin.collections.CollectionsKt;

public final class ContentsDeserializer extends CompactMapDeserializer<ContentsModel, Content> {
  @Override
  public ContentsModel createCollection() {
    return new ContentsModel();
  }

  @Override
  public void deserializeItem(List<String> headers, String entryKey, JsonArray entryArray, ContentsModel collection, JsonDeserializationContext context) {
    Iterable<JsonElement> rawAssetIds = entryArray.get(headers.indexOf("ras")).getAsJsonArray();
    // The capacity hint is the iterable's size if it is a Collection, and 10 otherwise.
    List<String> assetIds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(rawAssetIds, 10));
    for (JsonElement assetId : rawAssetIds) {
      assetIds.add(assetId.getAsString());
    }
    // Entries without assets are skipped.
    if (!assetIds.isEmpty()) {
      JsonElement descriptionElement = HelpersKt.getOrNull(entryArray, headers.indexOf("cd"));
      String description = descriptionElement != null ? descriptionElement.getAsString() : null;
      // Title and asset ids are read directly, so they are required: a missing "ct" or "ras"
      // header gives index -1, and the read throws. The other columns go through getOrNull and
      // become null when it returns null.
      String title = entryArray.get(headers.indexOf("ct")).getAsString();
      JsonElement linkElement = HelpersKt.getOrNull(entryArray, headers.indexOf("cl"));
      String link = linkElement != null ? linkElement.getAsString() : null;
      JsonElement snowGlobeElement = HelpersKt.getOrNull(entryArray, headers.indexOf("sg"));
      String snowGlobeTopicId = snowGlobeElement != null ? snowGlobeElement.getAsString() : null;
      JsonElement categoryElement = HelpersKt.getOrNull(entryArray, headers.indexOf("cg"));
      String category = categoryElement != null ? categoryElement.getAsString() : null;
      JsonElement additionalContentElement = HelpersKt.getOrNull(entryArray, headers.indexOf("xco"));
      String additionalContent = additionalContentElement != null ? additionalContentElement.getAsString() : null;
      JsonElement sourceElement = HelpersKt.getOrNull(entryArray, headers.indexOf("src"));
      String source = sourceElement != null ? sourceElement.getAsString() : null;
      // put replaces an earlier entry with the same key, so for a repeated key only the last
      // Content is kept.
      collection.put(entryKey, new Content(entryKey, description, title, link, snowGlobeTopicId, category, additionalContent, source, assetIds));
    }
  }
}
