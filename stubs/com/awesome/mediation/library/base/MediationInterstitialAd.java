/* Stand-in for the ad mediation library: no ad network is reachable here, so no ad loads. */
package com.awesome.mediation.library.base;

public abstract class MediationInterstitialAd<T> extends MediationNetworkLoader {
    public boolean isAdLoaded() {
        return false;
    }

    public void showAd(T host) {
    }

    public boolean isAdShowed() {
        return false;
    }
}
