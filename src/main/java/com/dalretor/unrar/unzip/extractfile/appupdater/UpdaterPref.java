/*
 * Reads and writes the updater's two values in the default shared preferences, using the key and
 * default pairs from AppConstants.
 */
package com.dalretor.unrar.unzip.extractfile.appupdater;

import static com.dalretor.unrar.unzip.extractfile.AppConstants.IS_UPDATE_AVAILABLE;
import static com.dalretor.unrar.unzip.extractfile.AppConstants.LATEST_VERSION;
import static com.dalretor.unrar.unzip.extractfile.AppConstants.isUpdateAvailable;
import static com.dalretor.unrar.unzip.extractfile.AppConstants.latestVersion;

import android.content.Context;

import androidx.preference.PreferenceManager;

public class UpdaterPref {

  public static boolean getIsUpdateAvailable(Context context) {
    // Returns false until updateIsUpdateAvailable has stored a value.
    return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(isUpdateAvailable,IS_UPDATE_AVAILABLE);
  }

  public static String getLatestVersion(Context context) {
    // Returns the literal "version" when nothing has been stored yet.
    return PreferenceManager.getDefaultSharedPreferences(context).getString(latestVersion,LATEST_VERSION);
  }

  /**
   * apply updates the in-memory preferences at once and writes to disk asynchronously, so a read
   * that follows already sees the new value.
   */
  public static void updateIsUpdateAvailable(Context context,boolean isUpdate) {
     PreferenceManager.getDefaultSharedPreferences(context)
             .edit()
             .putBoolean(isUpdateAvailable, isUpdate).apply();
  }

  public static void updateLatestVersion(Context context,String version) {
    PreferenceManager.getDefaultSharedPreferences(context)
            .edit()
            .putString(latestVersion, version).apply();
  }




}
