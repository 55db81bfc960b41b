/*
 * Holds ordered keyword occurrences with word and character counts.
 */
package com.drarino.appkit

public data class ContextualModel(
    public val modelId: String?,
    public val orderedKeywordOccurrences: List<KeywordOccurrence>,
    public val wordCount: Int,
    public val characterCount: Int) {
  /**
   * A null index becomes -1, so null or any out-of-range index returns null instead of throwing.
   */
  public fun findOccurrence(index: Int?): KeywordOccurrence? =  orderedKeywordOccurrences.getOrNull(index ?: -1)

  public companion object {
    public fun empty(): ContextualModel {
      return ContextualModel(
          modelId = null,
          orderedKeywordOccurrences = emptyList(),
          wordCount = 0,
          characterCount = 0
      )
    }
  }

  /**
   * True when there are no occurrences, whatever the counts say.
   */
  public fun isEmpty() = orderedKeywordOccurrences.isEmpty()
}
