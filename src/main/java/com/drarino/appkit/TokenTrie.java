package com.drarino.appkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps token sequences to values and finds non-overlapping runs of them in a token list.
 */
class TokenTrie<Token, T> {

  private TrieNode<Token, T> root;

  /**
   * A key that is a prefix of a longer key stores its value on an inner node. An empty key sets
   * the root's value, which match never reports.
   */
  TokenTrie(Map<Collection<Token>, T> records) {
    root = new TrieNode<>();

    for (Map.Entry<Collection<Token>, T> pair : records.entrySet()) {
      TrieNode<Token, T> tokenNode = root;
      for (Token token : pair.getKey()) {
        if (!tokenNode.hasChild(token)) {
          tokenNode.addChild(token);
        }
        tokenNode = tokenNode.getChild(token);
      }
      // A null value leaves the node counted as no match.
      tokenNode.setValue(pair.getValue());
    }
  }

  static class TrieMatch<Token, T> {
    List<Token> tokens;
    T value;
    int startIndex;

    TrieMatch(List<Token> tokens, T value, int startIndex) {
      this.tokens = tokens;
      this.value = value;
      this.startIndex = startIndex;
    }
  }

  private static class TrieNode<Token, T> {
    private T value;
    private Map<Token, TrieNode<Token, T>> children;

    private TrieNode() {
      children = new HashMap<>();
    }

    private void setValue(T nodeValue) {
      this.value = nodeValue;
    }

    private boolean hasChild(Token token) {
      return children.containsKey(token);
    }

    private void addChild(Token token) {
      children.put(token, new TrieNode<Token, T>());
    }

    private TrieNode<Token, T> getChild(Token token) {
      return children.get(token);
    }
  }

  /**
   * Produces one entry per UTF-16 char, so a surrogate pair becomes two tokens.
   */
  static List<Character> toCharList(String string) {
    List<Character> charList = new ArrayList<>();
    for (char character : string.toCharArray()) {
      charList.add(character);
    }
    return charList;
  }


  /**
   * Follows the trie while tokens continue a path and remembers the longest key seen. A token that
   * breaks the path records that match and is tried again as a start. For example, keys "ab" and
   * "abcd" with input "abce" yield only "ab".
   */
  List<TrieMatch<Token, T>> match(List<Token> tokens) {
    List<TrieMatch<Token, T>> matches = new ArrayList<>();
    TrieNode<Token, T> currentTrieNode = root;
    T currentValue;

    TrieMatch<Token, T> currentMatch = null;

    if (tokens.size() == 0) {
      return matches;
    }
    int tokenStartIndex = 0;

    for (int i = 0, tokensSize = tokens.size(); i < tokensSize; i++) {
      Token token = tokens.get(i);
      if (currentTrieNode.hasChild(token)) {
        currentTrieNode = currentTrieNode.getChild(token);
        currentValue = currentTrieNode.value;

        if (currentValue != null) {
          // subList is a view of the caller's list, so the match reflects later changes to it.
          currentMatch = new TrieMatch<>(tokens.subList(tokenStartIndex, i + 1), currentValue,
              tokenStartIndex);
        }
      } else {
        if (currentMatch != null) {
          matches.add(currentMatch);
          currentMatch = null;
        }
        // A token that broke a started path may itself begin the next key, so it is tried again
        // from the root.
        if (currentTrieNode != root) {
          i--;
        }
        currentTrieNode = root;
        tokenStartIndex = i + 1;
      }
    }

    if (currentMatch != null) {
      matches.add(currentMatch);
    }

    return matches;
  }
}
