/*
 * Removes branded placements from recognized keywords when the given text contains a banned word.
 * filter lowercases and splits the text. For each banned word it finds, it takes the first keyword
 * whose string matches that word case-insensitively and uses that keyword's branded placement ids
 * as an allow list. filterPlacements then drops every other branded placement across all keywords,
 * and drops any keyword left with no placements.
 */
package com.drarino.appkit

class BannedWordsFilter {

  companion object {
    @JvmStatic
    fun create(): BannedWordsFilter {
      return BannedWordsFilter()
    }
  }

  var bannedWords: List<String> = emptyList()

  fun filter(
      text: String,
      keywords: LinkedHashSet<EmRecognizedKeyword>): LinkedHashSet<EmRecognizedKeyword> {
    if (bannedWords.isEmpty()) {
      return keywords
    }
    var filteredKeywords = keywords
    val words = text.toLowerCase().split(TextMatcher.WORD_SEPARATOR)
    for (word in words) {
      if (bannedWords.contains(word)) {
        // The lookup uses the unfiltered set, and with no matching keyword the allow list is
        // empty. Passes are cumulative, so a branded placement survives only if every banned word
        // in the text allows it.
        val brandedPlacementIds = findBrandedPlacementIds(word, keywords) ?: emptyList()
        filteredKeywords = filterPlacements(filteredKeywords, brandedPlacementIds)
      }
    }

    return filteredKeywords
  }

  private fun filterPlacements(
      keywords: LinkedHashSet<EmRecognizedKeyword>,
      placementAllowList: List<String>): LinkedHashSet<EmRecognizedKeyword> {
    val filteredKeywords = LinkedHashSet<EmRecognizedKeyword>()
    for (recognizedKeyword in keywords) {
      val filteredPlacements = recognizedKeyword.placements
          .filter { it.isBranded().not() || placementAllowList.contains(it.placementId) }
      if (filteredPlacements.isNotEmpty()) {
        val filteredKeyword = recognizedKeyword.copy(placements = filteredPlacements)
        filteredKeywords.add(filteredKeyword)
      }
    }
    return filteredKeywords
  }

  private fun findBrandedPlacementIds(
      word: String,
      keywords: LinkedHashSet<EmRecognizedKeyword>): List<String>? {
    for (recognizedKeyword in keywords) {
      val str = recognizedKeyword.keywordString
      if (str.toLowerCase() == word) {
        return recognizedKeyword.placements
            .filter { it.isBranded() }
            .map { it.placementId }
      }
    }
    return null
  }
}
