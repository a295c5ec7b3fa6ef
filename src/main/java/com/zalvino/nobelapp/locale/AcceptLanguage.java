/*
 * Builds an Accept-Language header value from the device's adjusted locale list, giving each
 * language a falling quality weight that never drops below 0.5.
 */
package com.zalvino.nobelapp.locale;

import androidx.core.os.LocaleListCompat;

import java.util.Locale;

public final class AcceptLanguage {
  public static String acceptLanguage() {
    LocaleListCompat deviceLocales = LocaleListCompat.getAdjustedDefault();
    StringBuilder builder = new StringBuilder();
    int count = deviceLocales.size();
    double q = 1.0;
    for (int i = 0; i < count; ++i) {
      Locale deviceLocale = deviceLocales.get(i);
      builder.append(deviceLocale.getLanguage());
      // q-value rounded to one decimal place
      builder.append(";q=").append(Math.round(q * 10) / 10.0);
      q -= 0.1;
      // Weights are clamped at 0.5, so every locale from the sixth onward is sent with q=0.5.
      if (q < 0.5) {
        q = 0.5;
      }
      if (i < count - 1) {
        builder.append(", ");
      }
    }

    return builder.toString();
  }
}
