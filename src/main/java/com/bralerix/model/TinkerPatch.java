package com.bralerix.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/** A hot-fix patch file offered by the server, with the md5 it must have. */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class TinkerPatch {

    @JsonField(name = "check_value")
    public String checkValue;
    @JsonField(name = "download_url")
    public String downloadUrl;
}
