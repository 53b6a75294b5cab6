/*
 * Stores two values in the app's default shared preferences: when an interstitial ad was last
 * shown, and whether a purchase was made. Each method opens those preferences from the given
 * context itself, so the class holds no state. Writes use apply(), which updates memory at once
 * and saves to disk later.
 */
package com.dalretor.unrar.unzip.extractfile;

import static com.dalretor.unrar.unzip.extractfile.AppConstants.LAST_INTERSTITIAL_AD_SHOW_TIME;
import static com.dalretor.unrar.unzip.extractfile.AppConstants.lastInterstitialAdShowTime;

import android.content.Context;

import androidx.preference.PreferenceManager;

public class SharePref {

    /**
     * Preference key of the purchase flag.
     */
    private static final String purchaseStatus = "purchase_status";

    /**
     * Returns milliseconds since the epoch, or the AppConstants default when no time has been
     * stored.
     */
    public static long getLastInterstitialAdShowTime(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(lastInterstitialAdShowTime, LAST_INTERSTITIAL_AD_SHOW_TIME);
    }

    /**
     * Records the current clock time as the last showing.
     */
    public static void updateLastInterstitialAdShowTime(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong(lastInterstitialAdShowTime, System.currentTimeMillis()).apply();
    }

    /**
     * False until updatePurchaseStatus has stored a value.
     */
    public static boolean getPurchaseStatus(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(purchaseStatus, false);
    }

    public static void updatePurchaseStatus(Context context, boolean isPurchased) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(purchaseStatus, isPurchased).apply();
    }
}
