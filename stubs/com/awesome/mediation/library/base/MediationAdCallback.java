/* Stand-in for the ad mediation library: no ad network is reachable here, so no ad loads. */
package com.awesome.mediation.library.base;

import com.awesome.mediation.library.MediationAdNetwork;
import com.awesome.mediation.library.MediationAdType;

public abstract class MediationAdCallback<T> {
    public void onAdLoaded(String adPositionName, MediationAdNetwork network, MediationAdType adType, T networkLoader) {
    }
}
