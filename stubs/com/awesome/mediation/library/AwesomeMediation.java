/* Stand-in for the ad mediation library: no ad network is reachable here, so no ad loads. */
package com.awesome.mediation.library;

import android.app.Activity;
import android.content.Context;

import com.awesome.mediation.library.base.MediationAdCallback;
import com.awesome.mediation.library.base.MediationInterstitialAd;
import com.awesome.mediation.library.base.MediationNetworkLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AwesomeMediation {

    public static class Config {
        final Context context;
        HashMap<MediationAdNetwork, MediationNetworkLoader> networks = new HashMap<>();
        int priority;

        public Config(Context context) {
            this.context = context;
        }

        public Config setMediationNetworkConfigMap(HashMap<MediationAdNetwork, MediationNetworkLoader> networks) {
            this.networks = networks;
            return this;
        }

        /* 1 tries AdMob first, 2 tries Unity first. */
        public Config setPriority(int priority) {
            this.priority = priority;
            return this;
        }
    }

    private Config config;
    private MediationAdCallback<MediationInterstitialAd<Activity>> callback;

    public AwesomeMediation setConfig(Config config) {
        this.config = config;
        return this;
    }

    public void setMediationAdCallback(MediationAdCallback<MediationInterstitialAd<Activity>> callback) {
        this.callback = callback;
    }

    /* Tries the networks in priority order and reports the first one that fills. */
    @SuppressWarnings("unchecked")
    public void load() {
        List<MediationAdNetwork> order = new ArrayList<>();
        order.add(config.priority == 1 ? MediationAdNetwork.ADMOB : MediationAdNetwork.UNITY);
        order.add(config.priority == 1 ? MediationAdNetwork.UNITY : MediationAdNetwork.ADMOB);
        for (MediationAdNetwork network : order) {
            MediationNetworkLoader loader = config.networks.get(network);
            if (loader != null && loader.load()) {
                if (callback != null)
                    callback.onAdLoaded(loader.getAdPositionName(), network, MediationAdType.INTERSTITIAL,
                            (MediationInterstitialAd<Activity>) loader);
                return;
            }
        }
    }

    public void destroy() {
        callback = null;
    }
}
