/*
 * Pairs a placement id with a score and a nullable transaction id.
 */
package com.drarino.appkit

data class TriggerToPlacementAssoc(
        val placementId: String,
        val score: Double,
        val transactionId: String?
) {
}
