// Stand-in for GIPHY Core SDK's MediaType.
package com.giphy.sdk.core.models.enums;

/** Kinds of GIPHY media a request can ask for. */
public enum MediaType {
    gif,
    sticker
}
