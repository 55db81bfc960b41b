/*
 * Marks where a keyword sits in text; end is start plus its length.
 */
package com.drarino.appkit

data class KeywordOccurrence(val keyword: EmRecognizedKeyword, val start: Int) {
    val end = start + keyword.keywordString.length

}
