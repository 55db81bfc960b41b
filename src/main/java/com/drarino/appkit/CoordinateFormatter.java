/*
 * Formats a latitude and longitude pair as "lat,lng", optionally limited to a fixed number of
 * decimal places.
 */
package com.drarino.appkit;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

class CoordinateFormatter {
  private DecimalFormat decimalFormat;
  private int decimalPlaces;

  CoordinateFormatter() {
    this(-1);
  }

  CoordinateFormatter(int decimalPlaces) {
    this.decimalPlaces = decimalPlaces;
    // The pattern is "#." plus one # per place. US symbols keep the separator a dot, and CEILING
    // rounds toward positive infinity: with 2 places, 1.231 gives 1.24 and -1.239 gives -1.23.
    StringBuilder patternBuilder = new StringBuilder("#.");
    for (int i = 0; i < decimalPlaces; i++) {
      patternBuilder.append("#");
    }
    decimalFormat = new DecimalFormat(patternBuilder.toString(), DecimalFormatSymbols.getInstance(Locale.US));
    decimalFormat.setRoundingMode(RoundingMode.CEILING);
  }

  String formatPair(double lat, double lng) {
    // A negative place count, the default, bypasses the formatter and prints Java's full double
    // text.
    return (decimalPlaces >= 0)
        ? new StringBuilder().append(decimalFormat.format(lat)).append(",").append(decimalFormat.format(lng)).toString()
        : new StringBuilder().append(lat).append(",").append(lng).toString();
  }
}
