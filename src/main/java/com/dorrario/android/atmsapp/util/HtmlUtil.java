/*
 * Converts HTML to plain text, collapsing each run of spaces, tabs and line breaks into one space.
 */
package com.dorrario.android.atmsapp.util;

import android.text.Html;

/**
 * Some HTML helpers
 *
 */
public class HtmlUtil {
 
  private HtmlUtil() {
  }
 
  public static String plainTextFromHtml(String html) {
    if (html == null) {
      return "";
    }
    return Html.fromHtml(html).toString().trim().replaceAll("[ \r\n\t]+", " ");
  }
}
