/* Stand-in for the ad mediation library: no ad network is reachable here, so no ad loads. */
package com.awesome.mediation.library.base;

public abstract class MediationNetworkLoader {
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdPositionName(String adPositionName) {
    }
}
