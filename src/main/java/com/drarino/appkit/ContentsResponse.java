/*
 * Gson-mapped body of a search or topic response that turns its raw entries into displayable
 * EmContent. buildContents filters the entries and attaches to each one a MatchEventData built on
 * one ModelEventData shared by the whole call. The caller sets the search text and topic info
 * first so that they reach every match record.
 */
package com.drarino.appkit;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

class ContentsResponse {
  @SerializedName("cs") String contentSource;
  /**
   * Starts empty, so a response with no "contents" key still iterates safely.
   */
  @SerializedName("contents") List<ContentData> contents = new ArrayList<ContentData>();
  private String searchText;
  private String topicId;
  private String topicTag;

  /**
   * Keeps only Drarino-sourced entries with a type, a title, matched text and at least one fully
   * populated asset. All results from one call share a single model guid.
   */
  List<EmContent> buildContents(GlobalEventData globalEventData, Experience experience) {
    // Both plaset values are null because search results do not come from a local plaset.
    PlasetEventData plasetEventData = new PlasetEventData(null, null);
    String modelGuid = EmGuid.newGuid();
    ModelEventData modelEventData = new ModelEventData(
        globalEventData, experience, plasetEventData, modelGuid,contentSource,
        0, 0);

    List<EmContent> contents = new ArrayList<>();

    // The index starts at -1 and is incremented after the four entry checks but before the asset
    // checks. An entry dropped for having no usable assets still uses up an index. Example: if
    // entry A passes the checks but has no valid asset and entry B is fully valid, B gets index 1.
    int i = -1;
    for (ContentData contentData : this.contents) {
      if (contentData.source != EmSource.Drarino) continue;
      if (contentData.contentType == null) continue;
      final String xco = contentData.title;
      if (xco == null) continue;
      if (contentData.matchedText == null) continue;

      i++;
      List<Asset> assets = new ArrayList<>();
      List<String> resourceIds = new ArrayList<>();
      if (contentData.assets == null) continue;
      // An asset missing any of its six fields is skipped on its own, and its resource id is left
      // out of resourceIds.
      for (AssetData ara : contentData.assets) {
        String id = ara.resourceId;
        if (id == null) continue;
        if (ara.width == null) continue;
        if (ara.height == null) continue;
        if (ara.assetType == null) continue;
        if (ara.assetFormat == null) continue;
        if (ara.url == null) continue;
        resourceIds.add(id);
        // The entry's title is given to every asset as its second argument.
        Asset asset = new Asset(ara.resourceId, xco, ara.width, ara.height, ara.assetType.getValue(), ara.assetFormat.getValue(), ara.url);
        assets.add(asset);
      }
      // An entry is dropped when none of its assets are complete.
      if (assets.isEmpty()) continue;
      Content content = new Content(xco, null, contentData.contentType.getValue(),
          null, null,
          null,
          contentData.title,
          contentData.source.getValue(),
          resourceIds);
      content.setAssets(assets);

      // Every match shares this call's modelEventData. searchText stays null unless setSearchText
      // was called before this method.
      MatchEventData matchEventData = new MatchEventData(
          modelEventData, contentData.matchedText, null, contentData.score,
          null, null,
          null, searchText,
          contentData.source.getValue(), topicId, topicTag, contentData.extraData,
          null,
          null, null, null,
          null);
      contents.add(new EmContent(content, matchEventData, i));
    }
    return contents;
  }

  void setSearchText(String searchText) {
    this.searchText = searchText;
  }

  void setTopicInfo(String topicId, String topicTag) {
    this.topicId = topicId;
    this.topicTag = topicTag;
  }

  static class ContentData {
    @SerializedName("ma") String matchedText;
    /**
     * A primitive float, so an absent "sc" deserializes as 0.
     */
    @SerializedName("sc") float score;
    @SerializedName("src") EmSource source;
    @SerializedName("xco") String title;
    @SerializedName("ct") EmContentType contentType;
    @SerializedName("xd") String extraData;
    @SerializedName("assets") List<AssetData> assets;
  }

  static class AssetData {
    @SerializedName("ra") String resourceId;
    @SerializedName("rw") Integer width;
    @SerializedName("rh") Integer height;
    @SerializedName("re") EmAssetType assetType;
    @SerializedName("rf") EmAssetFormat assetFormat;
    @SerializedName("url") String url;
  }
}
