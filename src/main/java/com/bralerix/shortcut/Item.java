/*
 * Holds one theme entry filled from JSON by both LoganSquare and Gson; the paired annotations map
 * snake_case keys such as "pkg_name" to fields, while description, key, name and url keep their
 * own names.
 */
package com.bralerix.shortcut;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.google.gson.annotations.SerializedName;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class Item {
    public String description;
    @JsonField(name = "download_url")
    @SerializedName("download_url")
    public String downloadUrl;
    @JsonField(name = "img")
    @SerializedName("img")
    public String image;
    public String key;
    public String name;
    @JsonField(name = "pkg_name")
    @SerializedName("pkg_name")
    public String packageName;
    @JsonField(name = "preview")
    @SerializedName("preview")
    public String previewUrl;
    public String url;
}
