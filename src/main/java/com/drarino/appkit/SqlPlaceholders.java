/*
 * Builds the text of parenthesized ? placeholder groups for SQL statements; counts below 1 throw
 * IllegalArgumentException.
 */
package com.drarino.appkit;

/**
 * A class for quickly building placeholders for a SQL statement.
 */
class SqlPlaceholders {
  /**
   * For example, count 3 gives "(?,?,?)".
   */
  static String makePlaceholders(int count) {
    if (count < 1) {
      throw new IllegalArgumentException("No placeholders");
    }
    StringBuilder builder = new StringBuilder(count * 2 - 1);
    builder.append("(?");
    for (int i = 1; i < count; i++) {
      builder.append(",?");
    }
    builder.append(")");
    return builder.toString();
  }

  /**
   * Each group holds rowCount marks and there are columnCount groups: rowCount 2 and columnCount 3
   * give "(?,?),(?,?),(?,?)".
   */
  static String makeBatchPlaceholders(int rowCount, int columnCount) {
    if (rowCount < 1 || columnCount < 1) {
      throw new IllegalArgumentException("No placeholders");
    }
    StringBuilder builder = new StringBuilder(
        2 * columnCount
            + ((2 * rowCount - 1) * columnCount + (2 * columnCount - 1))
            + rowCount * columnCount);
    builder.append("(?");
    for (int i = 1; i < rowCount; i++) {
      builder.append(",?");
    }
    builder.append(")");
    for (int i = 1; i < columnCount; i++) {
      builder.append(",(?");
      for (int j = 1; j < rowCount; j++) {
        builder.append(",?");
      }
      builder.append(")");
    }
    return builder.toString();
  }
}
