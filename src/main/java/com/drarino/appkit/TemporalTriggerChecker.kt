/*
 * Decides whether a trigger expression holds at a given instant, read in the default time zone.
 * The expression splits into alternatives, and any one of them may match. Each alternative is a
 * comma-separated list of segments that must all match: 't' starts an inclusive 'start:end' hour
 * range and 'w' starts a list of zero-indexed weekdays. Any parse failure counts as no match.
 */
package com.drarino.appkit

import java.util.Calendar

/**
 * Simple temporal trigger checker. We check if placements are eligible based on some
 * combination of day of week and hour of day. All code is defensive.
 */
internal class TemporalTriggerChecker {

  /**
   * A range whose start is above its end never matches, and a malformed range gives false.
   */
  private fun matchesHourRange(hourRange: String, hourToCheck: Int): Boolean = runCatching {
    val rangeArray = hourRange.split(colonSeparator)
    val start = rangeArray[0].toInt()
    val end = rangeArray[1].toInt()
    start <= hourToCheck && end >= hourToCheck
  }.getOrDefault(false)

  private fun matchesAllSegments(trigger: String, hourToCheck: Int, dayToCheck: Int): Boolean {
    for (segment in trigger.split(commaSeparator)) {
      val key = segment[0]
      val group = segment.substring(1)
      val hit = when (key) {
        't' -> matchesHourRange(group, hourToCheck)
        'w' -> matchesAnyValue(group, dayToCheck)
        else -> false
      }
      if (!hit) return false
    }
    return true
  }

  private fun matchesAnyValue(days: String, dayToCheck: Int): Boolean {
    val dayArray = days.split(pipeSeparator)
    for (day in dayArray) {
      val dayInt = runCatching { day.toInt() }.getOrNull() ?: continue
      if (dayInt == dayToCheck)
        return true
    }
    return false
  }

  fun isTemporalTriggerMet(temporalTriggerExpression: String, nowMs: Long): Boolean {
    calendar.timeInMillis = nowMs
    val hourToCheck = calendar[Calendar.HOUR_OF_DAY]
    // Calendar.SUNDAY is 1, so Sunday becomes 0 and Monday 1. At Monday 10:00, 't9:17,w1' matches
    // because 10 lies in 9..17 and the day is 1.
    val dayToCheck = calendar[Calendar.DAY_OF_WEEK] - 1 // Need to make it zero indexed
    return runCatching {
      val orSet = temporalTriggerExpression.split(EmPlasetTrigger.PART_SPLITTER_SECONDARY)
      orSet.any { triggerSequence ->
        matchesAllSegments(triggerSequence, hourToCheck, dayToCheck)
      }
    }.getOrDefault(false)
  }

  companion object {
    private val commaSeparator = ",".toRegex()
    private val colonSeparator = ":".toRegex()
    private val pipeSeparator = "|".toRegex()
    /**
     * One lazily created Calendar is shared by all instances and is reset from nowMs on each call
     * before its fields are read.
     */
    private val calendar: Calendar by lazy { Calendar.getInstance() }
  }
}
