/*
 * Holds configuration key strings for ads, each paired with a default value. There is a global ad
 * switch, a priority number for each placement (splash, main banner, compress interstitial,
 * extract interstitial), a disable flag for each of those placements, and one setting for the next
 * interstitial.
 */
package com.dalretor.unrar.unzip.extractfile.adcontroller;

public class AdsConstants {


    public static final String disableAllAds = "disable_all_ads";
    public static final boolean DISABLE_ALL_ADS = false;



    /**
     * Priority defaults differ by placement: splash and both interstitials default to 2, while the
     * main banner defaults to 1.
     */
    public static final String configPrioritySplashAds = "config_priority_splash_ads";
    public static final int CONFIG_PRIORITY_SPLASH_ADS = 2;
    public static final String configPriorityBannerMainAds = "config_priority_banner_main_ads";
    public static final int CONFIG_PRIORITY_BANNER_MAIN_ADS = 1;
    public static final String configPriorityInterCompressAds = "config_priority_inter_compress_ads";
    public static final int CONFIG_PRIORITY_INTER_COMPRESS_ADS = 2;
    public static final String configPriorityInterExtractAds = "config_priority_inter_extract_ads";
    public static final int CONFIG_PRIORITY_INTER_EXTRACT_ADS = 2;



    /**
     * Every per-placement disable flag defaults to false, the same as the global switch above.
     */
    public static final String disableSplashAds = "disable_splash_ads";
    public static final boolean DISABLE_SPLASH_ADS = false;
    public static final String disableBannerMainAds = "disable_banner_main_ads";
    public static final boolean DISABLE_BANNER_MAIN_ADS = false;
    public static final String disableInterCompressAds = "disable_inter_compress_ads";
    public static final boolean DISABLE_INTER_COMPRESS_ADS = false;
    public static final String disableInterExtractAds = "disable_inter_extract_ads";
    public static final boolean DISABLE_INTER_EXTRACT_ADS = false;




    /**
     * Defaults to 3; no unit is attached to this value here.
     */
    public static final String setTheTimeToShowTheNextInterAds = "set_the_time_to_show_the_next_inter_ads";
    public static final int SET_THE_TIME_TO_SHOW_THE_NEXT_INTER_ADS = 3;


}
