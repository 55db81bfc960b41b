// Stand-in for android-scalablevideoview's ScalableType: how a video is scaled into its view.
package com.yqritc.scalablevideoview;

/** Scaling modes of a video view; the app uses only FIT_XY (stretch to fill the view). */
public enum ScalableType {
    FIT_XY
}
