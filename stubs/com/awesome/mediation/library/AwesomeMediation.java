/* Stand-in for the ad mediation library: no ad network is reachable here, so no ad loads. */
package com.awesome.mediation.library;

import android.app.Activity;
import android.content.Context;

import com.awesome.mediation.library.base.MediationAdCallback;
import com.awesome.mediation.library.base.MediationInterstitialAd;
import com.awesome.mediation.library.base.MediationNetworkLoader;

import java.util.HashMap;

public class AwesomeMediation {

    public static class Config {
        public Config(Context context) {
        }

        public Config setMediationNetworkConfigMap(HashMap<MediationAdNetwork, MediationNetworkLoader> networks) {
            return this;
        }

        public Config setPriority(int priority) {
            return this;
        }
    }

    public AwesomeMediation setConfig(Config config) {
        return this;
    }

    public void setMediationAdCallback(MediationAdCallback<MediationInterstitialAd<Activity>> callback) {
    }

    /* No network fills, so the callback is never called. */
    public void load() {
    }

    public void destroy() {
    }
}
