/*
 * Links one placement id to one content id with a score.
 */
package com.drarino.appkit

internal data class PlacementToContentAssoc(
  val placementId: String,
  val contentId: String,
  val score: Double)
