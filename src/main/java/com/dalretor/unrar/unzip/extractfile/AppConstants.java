/*
 * Pairs each shared preference key (camelCase field) with its default value (upper-case field),
 * covering the interstitial timestamp, the update flag, the latest version string and forced
 * updates.
 */
package com.dalretor.unrar.unzip.extractfile;

public class AppConstants {

    public static final String lastInterstitialAdShowTime = "last_interstitial_ad_show_time";
    public static final long LAST_INTERSTITIAL_AD_SHOW_TIME = 0L;

    public static final String isUpdateAvailable = "is_update_available";
    public static final boolean IS_UPDATE_AVAILABLE = false;

    public static final String latestVersion = "latest_version";
    public static final String LATEST_VERSION = "version";

    public static final String isForceUpdate = "is_force_update";
    public static final boolean IS_FORCE_UPDATE = false;



}
