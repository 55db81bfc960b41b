// Stand-in for GIPHY Core SDK's ListMediaResponse: a list of media with its status block.
package com.giphy.sdk.core.network.response;

import com.giphy.sdk.core.models.Media;
import com.giphy.sdk.core.models.Meta;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The answer to a search or trending request, by GIPHY's JSON names. */
public class ListMediaResponse {
    @SerializedName("data")
    private List<Media> data;
    @SerializedName("meta")
    private Meta meta;

    public List<Media> getData() {
        return data;
    }

    public Meta getMeta() {
        return meta;
    }
}
