package com.bralerix.share.models;

import com.bluelinelabs.logansquare.annotation.JsonObject;

/** The metadata sent with a Messenger share: the kind of the shared image, "gif" or "sticker". */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class MSMeta {

    String image;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
