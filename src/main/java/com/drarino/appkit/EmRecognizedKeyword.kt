/*
 * Holds one recognized keyword with its type, placements and start positions.
 */
package com.drarino.appkit

data class EmRecognizedKeyword(
    val keywordString: String,
    val keywordType: String,
    val placements: Collection<MatchedPlacement>,
    val startPositions: List<Int>
)
