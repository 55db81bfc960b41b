// Stand-in for GIPHY Core SDK's RatingType.
package com.giphy.sdk.core.models.enums;

/** Content ratings a request can be limited to. */
public enum RatingType {
    y,
    g,
    pg,
    pg13,
    r
}
