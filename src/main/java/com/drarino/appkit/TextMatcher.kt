/*
 * Finds keywords in text by two routes and collects them in insertion order, text matches before
 * emoji matches. Plain-text matching splits the text into word n-grams of up to five words. It
 * tries each n-gram with its leading and trailing punctuation peeled off in every combination,
 * then looks up the lowercased variant in plainTextPlacements. Emoji matching runs the lowercased
 * text, as characters, through a trie built once from emojiPlacements at construction.
 */
package com.drarino.appkit

internal class TextMatcher(
  val plainTextPlacements: Map<String, Collection<MatchedPlacement>>,
  val emojiPlacements: Map<String, Collection<MatchedPlacement>>
) {

  private val emojiTrie = UtilsKt.createEmojiTrie(emojiPlacements)

  private fun addTextKeywords(recognizedKeywords: LinkedHashSet<EmRecognizedKeyword>,
      text: String) {
    // n-grams of up to 5 words
    for (ngram in getNgramKeys(text, 5)) {
      val ngramVariants = getNgramVariants(ngram)
      for (ngramVariant in ngramVariants) {
        val lowerCaseNgram = ngramVariant.toLowerCase()
        // The lookup ignores case, yet the keyword keeps the variant's original case, and its
        // indices come from a case-sensitive search of the original text.
        val placementsForNgram = plainTextPlacements[lowerCaseNgram]
        if (placementsForNgram != null) {
          val indices = findWholeWordIndices(text, ngramVariant)
          val keyword = EmRecognizedKeyword(ngramVariant, "text",
              placementsForNgram, indices)
          recognizedKeywords.add(keyword)
        }
      }
    }
  }

  private fun addEmojiKeywords(recognizedKeywords: LinkedHashSet<EmRecognizedKeyword>,
      text: String) {
    val lowercaseText = text.toLowerCase()
    val recognizedSequences = emojiTrie.match(TokenTrie.toCharList(lowercaseText))
    for (recognizedSequence in recognizedSequences) {
      val key = recognizedSequence.tokens.joinToString("")
      val placementsForNgram = recognizedSequence.value
      // Only the start of each trie match is recorded, as a single index.
      val indices = listOf(recognizedSequence.startIndex)
      val keyword = EmRecognizedKeyword(key, "emoji", placementsForNgram,
          indices)
      recognizedKeywords.add(keyword)
    }
  }

  /**
   * Clears the map only when the instance passed in is mutable; otherwise nothing happens.
   */
  fun clearEmojiPlacements() {
    (emojiPlacements as? MutableMap<String, Collection<MatchedPlacement>>)?.clear()
  }

  fun recognizeKeywords(text: String?): LinkedHashSet<EmRecognizedKeyword> {
    val recognizedKeywords = linkedSetOf<EmRecognizedKeyword>()
    // A null text yields an empty set.
    text?.let {
      addTextKeywords(recognizedKeywords, it)
      addEmojiKeywords(recognizedKeywords, it)
    }

    return recognizedKeywords
  }

  companion object {

    val WORD_SEPARATOR = "\\s+".toRegex()

    private val PUNCTUATION =
        arrayOf('!', '\"', '#', '$', '%', '&', '\'', '(', ')', '*', '+', ',', '-', '.',
            '/', ':', ';', '<', '=', '>', '?', '@', '[', '\\', ']', '^', '_', '`', '{', '|',
            '}', '~')

    /**
     * Finds whole word matches in a given text. For example:
     * a)   Finding indices for "hello" in "hello there" should return 0
     * b)   Finding indices for "hello" in "hellothere" should return an empty list
     * c)   Finding indices for "hello" in "hello hello" should return a list containing 0 and 6
     * d)   Finding indices for "hello" in "thellot hello,tayhello" should return  a list with 8
     */
    private fun findWholeWordIndices(text: String, word: String): ArrayList<Int> {
      val result = arrayListOf<Int>()
      var foundIndex = text.indexOf(word)
      var currentIndex = foundIndex

      while (foundIndex >= 0) {
        val endIndex = currentIndex + word.length
        // A hit counts only when the character on each side is absent or is neither a letter nor a
        // digit.
        val beginChar = if (currentIndex == 0) null else text[currentIndex - 1]
        val beginningWholeWord = beginChar == null || !beginChar.isLetterOrDigit()
        val endChar = if (endIndex == text.length) null else text[endIndex]
        val endedWholeWord = endChar == null || !endChar.isLetterOrDigit()
        if (beginningWholeWord && endedWholeWord) {
          result.add(currentIndex)
        }
        // The search resumes after the hit. For 'hello hello', the hit at 0 ends at 5, ' hello'
        // finds the word 1 further on, so currentIndex becomes 6.
        val remainingText = text.substring(endIndex)
        foundIndex = remainingText.indexOf(word)
        currentIndex = endIndex + foundIndex
      }

      return result
    }

    private fun isPunctuation(value: Char) = value in PUNCTUATION

    internal fun getNgramKeys(str: String, maxNgramSize: Int): List<String> {
      val result = mutableListOf<String>()
      if (str.isEmpty()) return result
      // 'a b c' with a limit of 5 gives 'a', 'a b', 'a b c', 'b', 'b c', 'c'.
      val words = WORD_SEPARATOR.split(str.trim())
      for (i in words.indices) {
        var j = i + 1
        while (j <= words.size && j - i <= maxNgramSize) {
          result.add(words.subList(i, j).joinToString(" "))
          j++
        }
      }
      return result
    }

    internal fun getNgramVariants(ngram: String): List<String> {
      val result = mutableListOf<String>()

      var i = 0
      // i stops on the first character outside PUNCTUATION and j on the last. A string made only
      // of punctuation is returned as its only variant.
      while (i < ngram.length && isPunctuation(ngram[i])) i++
      if (i >= ngram.length) {
        result.add(ngram)
        return result
      }
      var j = ngram.length - 1
      while (j >= i && isPunctuation(ngram[j])) j--

      // Every start within the leading punctuation combined with every end within the
      // trailing punctuation.
      for (start in 0..i) {
        // For '(hi!)', i is 1 and j is 2, giving '(hi', '(hi!', '(hi!)', 'hi', 'hi!' and 'hi!)'.
        for (end in j + 1..ngram.length) {
          result.add(ngram.substring(start, end))
        }
      }
      return result
    }
  }
}
