/*
 * Match count holder; EMPTY is a zero-count instance exposed to Java as a static field.
 */
package com.drarino.appkit

data class EmContextualMatchInfo(val matchCount: Int) {
  companion object {
    @JvmField
    val EMPTY = EmContextualMatchInfo(matchCount = 0)
  }
}
