/*
 * A scored placement match; its Placement is attached after construction.
 */
package com.drarino.appkit

data class MatchedPlacement(
        val placementId: String,
        val score: Double,
        val triggerId: String,
        val transactionId: String?,
        val temporalTrigger: String?
) {
    var placement :Placement? = null
    /**
     * Stays false until a placement with an ad ID is set.
     */
    fun isBranded(): Boolean = placement?.adId != null
}
