/*
 * Pairs a ContextualModel with its chosen main keyword occurrence, that occurrence's contents, the
 * cause of generation and newly seen keywords.
 */
package com.drarino.appkit

 public data class ContextualViewModel(
    public val model: ContextualModel,
    public val mainKeywordOccurrence: KeywordOccurrence?,
    public val mainContents: List<EmContent>,
    public val mainKeywordOccurrenceIndex: Int,
    public val generationCause: ViewModelGenerationCause,
    public val newKeywordsSinceLastPass: Set<String>) {
  public companion object {
    @JvmStatic
    public fun empty(): ContextualViewModel {
      // Index -1 marks that no main occurrence is chosen.
      return ContextualViewModel(
          model = ContextualModel.empty(),
          mainKeywordOccurrence = null,
          mainContents = emptyList(),
          mainKeywordOccurrenceIndex = -1,
          generationCause = ViewModelGenerationCause.UNKNOWN,
          newKeywordsSinceLastPass = emptySet()
      )
    }
  }

  /**
   * The cursor must be after start and at most end: for start 4 and end 9, cursors 5 through 9
   * match and 4 does not; a null occurrence gives false.
   */
  public fun isCursorOnMainKeyword(cursorIndex: Int): Boolean {
    return mainKeywordOccurrence?.let {
      (it.start + 1) <= cursorIndex && it.end >= cursorIndex
    } ?: false
  }

  public fun isEmpty(): Boolean = model.isEmpty()
}
