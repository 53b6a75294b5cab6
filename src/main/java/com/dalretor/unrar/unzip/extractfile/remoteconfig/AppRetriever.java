/*
 * Keeps ad and update switches from Firebase Remote Config in the app's default SharedPreferences,
 * where the public getters read them. initFirebaseConfig runs on a background thread: it stops if
 * no FirebaseApp exists, then sets a six-hour minimum fetch interval and the defaults map, and
 * calls fetchAdUpdateInfo. When fetchAndActivate succeeds with a true result, parseIds copies
 * every key into preferences on another thread. The getters never touch Remote Config, so they
 * work before any fetch, falling back to the same values as the defaults map. The single instance
 * holds mRemoteConfig, which every update method needs to be set.
 */
package com.dalretor.unrar.unzip.extractfile.remoteconfig;

import android.app.Activity;
import android.content.Context;

import androidx.preference.PreferenceManager;

import com.dalretor.unrar.unzip.extractfile.adcontroller.AdsConstants;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class AppRetriever {

    private static final String IS_FORCE_UPDATE = "is_force_update";
    private static final String DISABLE_IAP_HELPER = "disable_iap_helper";
    private static final String DISABLE_ALL_ADS = "disable_all_ads";

    private static final String DISABLE_SPLASH_ADS = "disable_splash_ads";
    private static final String DISABLE_BANNER_MAIN_ADS = "disable_banner_main_ads";
    private static final String DISABLE_INTER_COMPRESS_ADS = "disable_inter_compress_ads";
    private static final String DISABLE_INTER_EXTRACT_ADS = "disable_inter_extract_ads";

    private static final String CONFIG_PRIORITY_SPLASH_ADS= "config_priority_splash_ads";
    private static final String CONFIG_PRIORITY_BANNER_MAIN_ADS = "config_priority_banner_main_ads";
    private static final String CONFIG_PRIORITY_INTER_COMPRESS_ADS = "config_priority_inter_compress_ads";
    private static final String CONFIG_PRIORITY_INTER_EXTRACT_ADS = "config_priority_inter_extract_ads";
    private static final String SET_THE_TIME_TO_SHOW_THE_NEXT_INTER_ADS = "set_the_time_to_show_the_next_inter_ads";



    private FirebaseRemoteConfig mRemoteConfig;

    /**
     * Measured in hours; getFetchInterval turns 6 into 21600 seconds for the Remote Config
     * settings.
     */
    private static final int INTERVAL = 6;

    /**
     * Created on the first getInstance call and reused afterwards, so mRemoteConfig set by one
     * caller is seen by all.
     */
    private static AppRetriever appRetriever;

    private AppRetriever() {
    }

    public static AppRetriever getInstance() {
        if (appRetriever == null) {
            appRetriever = new AppRetriever();
        }
        return appRetriever;
    }


    /**
     * Booleans default to false, and the priority and timing keys default to the AdsConstants
     * values. These are the same fallbacks the getters use, so a key gives the same value whether
     * it was never fetched or fetched unchanged.
     */
    public static HashMap<String, Object> getRemoteConfigDefault() {
        HashMap<String, Object> params = new HashMap<>();
        params.put(IS_FORCE_UPDATE, false);
        params.put(DISABLE_IAP_HELPER, false);
        params.put(DISABLE_ALL_ADS, false);
        params.put(DISABLE_SPLASH_ADS, false);
        params.put(DISABLE_BANNER_MAIN_ADS, false);
        params.put(DISABLE_INTER_COMPRESS_ADS, false);
        params.put(DISABLE_INTER_EXTRACT_ADS, false);
        params.put(CONFIG_PRIORITY_SPLASH_ADS, AdsConstants.CONFIG_PRIORITY_SPLASH_ADS);
        params.put(CONFIG_PRIORITY_BANNER_MAIN_ADS, AdsConstants.CONFIG_PRIORITY_BANNER_MAIN_ADS);
        params.put(CONFIG_PRIORITY_INTER_COMPRESS_ADS, AdsConstants.CONFIG_PRIORITY_INTER_COMPRESS_ADS);
        params.put(CONFIG_PRIORITY_INTER_EXTRACT_ADS, AdsConstants.CONFIG_PRIORITY_INTER_EXTRACT_ADS);
        params.put(SET_THE_TIME_TO_SHOW_THE_NEXT_INTER_ADS, AdsConstants.SET_THE_TIME_TO_SHOW_THE_NEXT_INTER_ADS);

        return params;
    }

    public void initFirebaseConfig(final Activity activity) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Without an initialized FirebaseApp the method returns here, mRemoteConfig stays
                // null and nothing is fetched; the getters then keep returning their fallbacks.
                if (FirebaseApp.getApps(activity).isEmpty()) return;
                mRemoteConfig = FirebaseRemoteConfig.getInstance();
                FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(getFetchInterval()).build();
                // Both setters are asynchronous and their tasks are not awaited before the fetch
                // starts.
                mRemoteConfig.setConfigSettingsAsync(configSettings);
                mRemoteConfig.setDefaultsAsync(getRemoteConfigDefault());
                fetchAdUpdateInfo(activity);
            }
        }).start();

    }

    private void fetchAdUpdateInfo(final Activity activity) {
        // Coming from initFirebaseConfig the field is already set, so the fetch branch runs; the
        // null branch starts initialization instead.
        if (mRemoteConfig == null) {
            initFirebaseConfig(activity);
        } else mRemoteConfig.fetchAndActivate().addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                try {
                    // Preferences are rewritten only when the task succeeded and reported true,
                    // which means newly fetched values were activated.
                    if (task.isSuccessful() && task.getResult()) {
                        parseIds(activity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private long getFetchInterval() {
        return TimeUnit.HOURS.toSeconds(INTERVAL);
    }

    /**
     * Runs off the calling thread. Each key is read and written on its own, so a reader may see
     * some keys updated and others not yet.
     */
    private void parseIds(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                updateIsForceUpdate(context);
                updateDisableIAPHelper(context);
                updateDisableAllAds(context);
                updateDisableSplashAds(context);
                updateDisableBannerMainAds(context);
                updateDisableInterCompressAds(context);
                updateDisableInterExtractAds(context);
                updateConfigPrioritySplashAds(context);
                updateConfigPriorityBannerMainAds(context);
                updateConfigPriorityInterCompressAds(context);
                updateConfigPriorityInterExtractAds(context);
                updateSetTheTimeToShowTheNextInterAds(context);
            }
        }).start();
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background; the
     * other three helpers follow the same pattern.
     */
    private void updateBoolInPref(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    private void updateIntInPref(Context context, String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }

    private void updateLongInPref(Context context, String key, long value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, value).apply();
    }

    private void updateStringInPref(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * Public, but mRemoteConfig must already be set by initFirebaseConfig before this is called.
     */
    public void updateIsForceUpdate(Context context) {
        updateBoolInPref(context, IS_FORCE_UPDATE, mRemoteConfig.getBoolean(IS_FORCE_UPDATE));
    }

    public void updateDisableIAPHelper(Context context) {
        updateBoolInPref(context, DISABLE_IAP_HELPER, mRemoteConfig.getBoolean(DISABLE_IAP_HELPER));
    }

    private void updateDisableAllAds(Context context) {
        updateBoolInPref(context, DISABLE_ALL_ADS, mRemoteConfig.getBoolean(DISABLE_ALL_ADS));
    }

    private void updateDisableSplashAds(Context context) {
        updateBoolInPref(context, DISABLE_SPLASH_ADS, mRemoteConfig.getBoolean(DISABLE_SPLASH_ADS));
    }

    private void updateDisableBannerMainAds(Context context) {
        updateBoolInPref(context, DISABLE_BANNER_MAIN_ADS, mRemoteConfig.getBoolean(DISABLE_BANNER_MAIN_ADS));
    }

    private void updateDisableInterCompressAds(Context context) {
        updateBoolInPref(context, DISABLE_INTER_COMPRESS_ADS, mRemoteConfig.getBoolean(DISABLE_INTER_COMPRESS_ADS));
    }
    private void updateDisableInterExtractAds(Context context) {
        updateBoolInPref(context, DISABLE_INTER_EXTRACT_ADS, mRemoteConfig.getBoolean(DISABLE_INTER_EXTRACT_ADS));
    }

    private void updateConfigPrioritySplashAds(Context context) {
        // Remote Config holds numbers as long, and the cast keeps only the low 32 bits: 5 stays 5,
        // but 4294967297 would be stored as 1.
        updateIntInPref(context, CONFIG_PRIORITY_SPLASH_ADS, (int) mRemoteConfig.getLong(CONFIG_PRIORITY_SPLASH_ADS));
    }

    private void updateConfigPriorityBannerMainAds(Context context) {
        updateIntInPref(context, CONFIG_PRIORITY_BANNER_MAIN_ADS, (int) mRemoteConfig.getLong(CONFIG_PRIORITY_BANNER_MAIN_ADS));
    }

    private void updateConfigPriorityInterCompressAds(Context context) {
        updateIntInPref(context, CONFIG_PRIORITY_INTER_COMPRESS_ADS, (int) mRemoteConfig.getLong(CONFIG_PRIORITY_INTER_COMPRESS_ADS));
    }

    private void updateConfigPriorityInterExtractAds(Context context) {
        updateIntInPref(context, CONFIG_PRIORITY_INTER_EXTRACT_ADS, (int) mRemoteConfig.getLong(CONFIG_PRIORITY_INTER_EXTRACT_ADS));
    }

    private void updateSetTheTimeToShowTheNextInterAds(Context context) {
        // Stored with putInt, so getSetTheTimeToShowTheNextInterAds must read it with getInt under
        // the same key.
        updateIntInPref(context, SET_THE_TIME_TO_SHOW_THE_NEXT_INTER_ADS, (int) mRemoteConfig.getLong(SET_THE_TIME_TO_SHOW_THE_NEXT_INTER_ADS));
    }


    /**
     * Reads only preferences, returning false until a successful fetch has stored a value.
     */
    public boolean getIsForceUpdate(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(IS_FORCE_UPDATE, false);
    }

    public boolean getDisableIAPHelper(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(DISABLE_IAP_HELPER, false);
    }

    public boolean getDisableAllAds(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(DISABLE_ALL_ADS, false);
    }

    public boolean getDisableSplashAds(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(DISABLE_SPLASH_ADS, false);
    }

    public boolean getDisableBannerMainAds(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(DISABLE_BANNER_MAIN_ADS, false);
    }

    public boolean getDisableInterCompressAds(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(DISABLE_INTER_COMPRESS_ADS, false);
    }

    public boolean getDisableInterExtractAds(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(DISABLE_INTER_EXTRACT_ADS, false);
    }

    /**
     * Falls back to the AdsConstants value, which matches the entry in getRemoteConfigDefault.
     */
    public int getConfigPrioritySplashAds(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(CONFIG_PRIORITY_SPLASH_ADS, AdsConstants.CONFIG_PRIORITY_SPLASH_ADS);
    }

    public int getConfigPriorityBannerMainAds(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(CONFIG_PRIORITY_BANNER_MAIN_ADS, AdsConstants.CONFIG_PRIORITY_BANNER_MAIN_ADS);
    }

    public int getConfigPriorityInterCompressAds(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(CONFIG_PRIORITY_INTER_COMPRESS_ADS, AdsConstants.CONFIG_PRIORITY_INTER_COMPRESS_ADS);
    }

    public int getConfigPriorityInterExtractAds(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(CONFIG_PRIORITY_INTER_EXTRACT_ADS, AdsConstants.CONFIG_PRIORITY_INTER_EXTRACT_ADS);
    }

    public int getSetTheTimeToShowTheNextInterAds(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(SET_THE_TIME_TO_SHOW_THE_NEXT_INTER_ADS, AdsConstants.SET_THE_TIME_TO_SHOW_THE_NEXT_INTER_ADS);
    }
}
