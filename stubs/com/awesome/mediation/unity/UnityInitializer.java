/* Stand-in for the ad mediation library: no ad network is reachable here, so no ad loads. */
package com.awesome.mediation.unity;

import android.content.Context;

import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;

public class UnityInitializer {
    private static UnityInitializer instance;

    public static UnityInitializer getInstance() {
        if (instance == null)
            instance = new UnityInitializer();
        return instance;
    }

    /* The ad service can't be reached, so initialization reports a failure. */
    public void initializeUnityAds(Context context, String appId, IUnityAdsInitializationListener listener) {
        listener.onInitializationFailed(UnityAds.UnityAdsInitializationError.INTERNAL_ERROR, "no ad network reachable");
    }
}
