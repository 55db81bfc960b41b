// Stand-in for GIPHY Analytics' ActionType: what a user did with a GIPHY media.
package com.giphy.sdk.analytics.models.enums;

/** Actions reported in GIPHY pingbacks. */
public enum ActionType {
    SEEN,
    CLICK,
    SENT
}
