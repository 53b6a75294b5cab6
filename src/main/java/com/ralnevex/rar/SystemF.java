/*
 * Shared helpers over the app context: theme choice, font scaling, default shared preferences,
 * symlink checks and clipboard copy. A newest-first string history is kept as a single
 * newline-joined preference, and prefStringsAppend reads, edits and writes it through the two
 * lower-level methods.
 */
package com.ralnevex.rar;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.dalretor.unrar.unzip.extractfile.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

public class SystemF
{
  /**
   * 0 is a dialog-styled window with no action bar, 1 a full window with no action bar, 2 a dialog.
   */
  public static void setTheme(Activity activity,int type)
  {
    activity.setTheme(type==0 ? R.style.AppTheme_DialogNoActionBar :
      type==1 ? R.style.AppTheme_NoActionBar : R.style.AppTheme_Dialog);
  }

  /**
   * Applies the font size preference, in percent of the layout size.
   */
  public static void scaleFont(Activity activity,TextView tv)
  {
    if (tv==null)
      return;
    int percent=getSharedPref().getInt("prefs_font_size",100);
    // Scales the view's current pixel size, so calling this twice on one view applies the percent
    // twice; 14px at 150 becomes 21px.
    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,tv.getTextSize()*percent/100);
  }

  public static SharedPreferences getSharedPref()
  {
    return PreferenceManager.getDefaultSharedPreferences(App.ctx());
  }

  /**
   * Keeps the last max distinct values, newest first.
   */
  public static void prefStringsAppend(String key,String value,int max)
  {
    ArrayList<String> list=prefStringsRead(getSharedPref(),key);
    // Removing the value first keeps the entries distinct. Appending "b" to [a,b,c] with max 2
    // gives [a,c], then [b,a,c], then [b,a].
    list.remove(value);
    list.add(0,value);
    while (list.size()>max)
      list.remove(list.size()-1);
    prefStringsWrite(key,list);
  }

  public static ArrayList<String> prefStringsRead(SharedPreferences sp,String key)
  {
    String s=sp.getString(key,"");
    // An empty string means no entries, since splitting "" would give one empty entry. Values must
    // not contain newlines, because newline is the separator.
    return s.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(s.split("\n")));
  }

  public static void prefStringsWrite(String key,ArrayList<String> list)
  {
    getSharedPref().edit().putString(key,String.join("\n",list)).apply();
  }

  public static boolean isSymlink(File file)
  {
    return Files.isSymbolicLink(file.toPath());
  }

  public static void copyToClipboard(String text)
  {
    ClipboardManager cm=(ClipboardManager)App.ctx().getSystemService(Context.CLIPBOARD_SERVICE);
    cm.setPrimaryClip(ClipData.newPlainText(null,text));
  }
}
