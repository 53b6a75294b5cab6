/*
 * Static helpers for checking whether a newer release exists. The installed version comes from the
 * package manager. The latest one is found by downloading the store page for this package and
 * matching a version number in its text. isUpdateAvailable compares the two as dotted numbers, and
 * intentToUpdate opens the listing in the store app. The page is fetched on the calling thread,
 * and an IOException from the connection reaches the caller.
 */
package com.dalretor.unrar.unzip.extractfile.appupdater;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import androidx.preference.PreferenceManager;

import com.dalretor.unrar.unzip.extractfile.appupdater.objects.Update;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class UpdaterLibrary {

  /* The store page's address is a setting, so that it can point elsewhere. */
  static final String storeUrl = "updater_store_url";
  /**
   * Format template whose %s is replaced by the package name.
   */
  static final String STORE_URL = "https://play.google.com/store/apps/details?id=%s&hl=en";

  /**
   * False when there is no active network at all, as well as when one exists but is not connected.
   */
  static boolean isNetworkAvailable(Context context) {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = cm.getActiveNetworkInfo();
    return networkInfo != null && networkInfo.isConnected();
  }

  /* The version is the one that follows "Current Version" on the store page, past its markup only. */
  static Update getLatestAppVersionStore(Context context) throws IOException {
    // The preference holds a format template, so whatever is stored there is filled with the
    // package name the same way as the default.
    URL url = new URL(String.format(PreferenceManager.getDefaultSharedPreferences(context)
            .getString(storeUrl, STORE_URL), getAppPackageName(context)));
    String page;
    try (InputStream is = url.openStream()) {
      page = new String(is.readAllBytes(), StandardCharsets.UTF_8);
    }
    // Group 2 is the number after any spaces and tags, so "Current Version</div><span>2.4.1"
    // yields "2.4.1". At least one dot is required. With no match the version is empty, and
    // isStringAVersion rejects an empty string.
    Matcher matcher = Pattern.compile("Current Version(\\s|<[^>]*>)*(\\d+(\\.\\d+)+)").matcher(page);
    return new Update(matcher.find() ? matcher.group(2) : "", url);
  }

  static String getAppInstalledVersion(Context context) {
    return getPackageInfo(context).versionName;
  }

  static int getAppInstalledVersionCode(Context context) {
    return getPackageInfo(context).versionCode;
  }

  private static PackageInfo getPackageInfo(Context context) {
    try {
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
      // The app's own package name is always installed, so the checked exception is rethrown
      // unchecked.
      throw new IllegalStateException(e);
    }
  }

  static boolean isStringAVersion(String version) {
    // The whole string must match: "3" and "3.0.12" pass, while "", "3." and "3.0b" fail.
    return version != null && version.matches("\\d+(\\.\\d+)*");
  }

  /* Compares the versions number by number, so 1.1.10 is newer than 1.1.9. */
  static boolean isUpdateAvailable(Update installed, Update latest) {
    // Every part must be all digits, or Long.parseLong throws NumberFormatException.
    String[] installedParts = installed.getLatestVersion().split("\\.");
    String[] latestParts = latest.getLatestVersion().split("\\.");
    for (int i = 0; i < Math.max(installedParts.length, latestParts.length); i++) {
      long installedPart = i < installedParts.length ? Long.parseLong(installedParts[i]) : 0;
      // A missing part counts as 0, so 1.2 and 1.2.0 are equal, while 1.2 against 1.2.1 reports an
      // update.
      long latestPart = i < latestParts.length ? Long.parseLong(latestParts[i]) : 0;
      if (latestPart != installedPart)
        return latestPart > installedPart;
    }
    // All parts are equal, so no update.
    return false;
  }

  static String getAppPackageName(Context context) {
    return context.getPackageName();
  }

  static Intent intentToUpdate(Context context) {
    // The market: scheme is handled by the store app rather than a browser.
    return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getAppPackageName(context)));
  }

  static String getAppName(Context context) {
    return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
  }
}
