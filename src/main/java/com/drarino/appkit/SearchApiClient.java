/*
 * HTTP client that posts a search or topic request and returns the parsed ContentsResponse. It
 * builds the JSON body from the current identity and the kit descriptor, and picks the topic URL
 * when a topic id is given and the search URL otherwise. It unwraps the "data" object of the
 * reply. Any failure yields an empty response instead of an exception.
 */
package com.drarino.appkit;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

class SearchApiClient extends HttpPoster {
  private static final Gson gson = ApiModule.defaultGson();
  private final IdentityHolder identityHolder = IdentityHolder.getInstance();
  private final LegacyApiUrlMaker apiUrlMaker = LegacyApiUrlMaker.create();

  SearchApiClient() {
    super();
  }

  public ContentsResponse fetchSearchResults(String searchText, String topicId, String topicTag) {
    // Kept as the fallback, so callers never receive null: it has an empty contents list and a
    // null content source.
    ContentsResponse contentsFromResponse = new ContentsResponse();
    try {
      SearchRequest req = new SearchRequest(identityHolder.getIdentity(),
          new SearchRequest.SearchParams(searchText, topicId));
      final String json = gson.toJson(req);
      // A null topicId selects the text-search URL, and any non-null topicId selects the topic
      // URL.
      String result = postJson(topicId == null ? apiUrlMaker.searchUrl() : apiUrlMaker.topicUrl(),
          json);
      final JsonObject jsonObject = gson.fromJson(result, JsonObject.class);
      JsonElement data = jsonObject.get("data");
      // Gson returns null for a null element. In that case the empty response is returned.
      ContentsResponse parsed = gson.fromJson(data, ContentsResponse.class);
      if (parsed == null) return contentsFromResponse;
      contentsFromResponse = parsed;
    } catch (Throwable ex) {
      return contentsFromResponse;
    }
    try {
      // Topic info is recorded even when null. Search text is kept only for plain searches, so
      // topic results carry no search text in their match events.
      contentsFromResponse.setTopicInfo(topicId, topicTag);
      if (topicId == null) contentsFromResponse.setSearchText(searchText);
    } catch (Throwable ex) {
      // no-op
    }
    return contentsFromResponse;
  }

  /**
   * Serialized as the request body under the keys "identity", "search" and "kit", with the kit
   * descriptor created when the request is built.
   */
  static class SearchRequest {
    @SerializedName("identity") Identity identity;
    @SerializedName("search") SearchParams search;
    @SerializedName("kit") KitDescriptor kit;

    SearchRequest(Identity identity, SearchParams search) {
      this.identity = identity;
      this.search = search;
      this.kit = KitDescriptor.create();
    }

    static class SearchParams {
      @SerializedName("text") String text;
      @SerializedName("topic_id") String topicId;

      SearchParams(String text, String topicId) {
        this.text = text;
        this.topicId = topicId;
      }
    }
  }

}
