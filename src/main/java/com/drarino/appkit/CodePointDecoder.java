/*
 * Builds a string from hex code point strings, with or without a "U+" prefix; code points above
 * 0xFFFF become surrogate pairs.
 */
package com.drarino.appkit;

class CodePointDecoder {
  static String codePointsToString(String[] codePoints) {
    StringBuilder builder = new StringBuilder();
    for (String codePoint : codePoints) {
      char[] characters = Character.toChars(Integer.parseInt(codePoint.toLowerCase().replace("u+", ""), 16));
      builder.append(new String(characters));
    }
    return builder.toString();
  }
}
