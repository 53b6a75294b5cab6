/*
 * Two helpers: a whole percent of done over total, zero when total is zero, and legacy-mode HTML
 * parsing.
 */
package com.ralnevex.rar;

import android.text.Html;
import android.text.Spanned;

public class MixF
{
  public static int toPercent(long done,long total)
  {
    return total==0 ? 0 : (int)(done*100/total);
  }

  public static Spanned fromHtml(String html)
  {
    return Html.fromHtml(html,Html.FROM_HTML_MODE_LEGACY);
  }
}
