package com.bralerix.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/** The server's answer to a patch check; patch is null when there is none. */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class TinkerPatchInfo {

    @JsonField(name = "tinker_patch")
    public TinkerPatch patch;
}
