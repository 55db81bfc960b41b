// Stand-in for GIPHY Core SDK's Images: the renditions of one GIPHY media.
package com.giphy.sdk.core.models;

import com.google.gson.annotations.SerializedName;

/** The renditions of a media that the app uses, by GIPHY's JSON names. */
public class Images {
    @SerializedName("fixed_height_downsampled")
    private Image fixedHeightDownsampled;
    @SerializedName("fixed_width")
    private Image fixedWidth;

    public Image getFixedHeightDownsampled() {
        return fixedHeightDownsampled;
    }

    public Image getFixedWidth() {
        return fixedWidth;
    }
}
