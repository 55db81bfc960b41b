/*
 * Narrows recognized keywords to the placements whose temporal trigger holds at the current time.
 * It uses the injected time source and trigger checker, and create() wires in the system clock.
 */
package com.drarino.appkit

internal class TemporalFilter internal constructor(
    private val timeProvider: TimeProvider,
    private val temporalTriggerChecker: TemporalTriggerChecker
) {

  companion object {
    @JvmStatic
    fun create() = TemporalFilter(SystemTimeProvider, TemporalTriggerChecker())
  }

  fun filter(
    keywords: LinkedHashSet<EmRecognizedKeyword>
  ): LinkedHashSet<EmRecognizedKeyword> {
    val matches = linkedSetOf<EmRecognizedKeyword>()
    // Read once, so every placement is judged against the same instant.
    val now = timeProvider.nowMs
    keywords.forEach { keyword ->
      val matchedPlacements = ArrayList<MatchedPlacement>(keyword.placements.size)
      keyword.placements.forEach { placement ->
        val temporalTrigger = placement.temporalTrigger
        if (temporalTrigger == null ||
                temporalTriggerChecker.isTemporalTriggerMet(temporalTrigger, now)) {
          matchedPlacements.add(placement)
        }
      }
      // Keywords left with no placements are dropped, and the ones kept are copies holding only
      // their matched placements.
      if (matchedPlacements.isNotEmpty()) {
        matches.add(keyword.copy(placements = matchedPlacements))
      }
    }
    return matches
  }
}
