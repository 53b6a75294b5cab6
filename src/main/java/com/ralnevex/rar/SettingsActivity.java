package com.ralnevex.rar;

import android.os.Environment;

/**
 * Holds the settings defaults that other screens read.
 */
public class SettingsActivity
{
  public static String getInitExtrFolder()
  {
    return Environment.getExternalStorageDirectory().getAbsolutePath();
  }
}
