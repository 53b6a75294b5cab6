/* Stand-in for the ad mediation library: no ad network is reachable here, so no ad loads. */
package com.awesome.mediation.library.base;

public abstract class MediationNetworkLoader {
    protected String adUnitId;
    protected String adPositionName;

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdPositionName(String adPositionName) {
        this.adPositionName = adPositionName;
    }

    public String getAdPositionName() {
        return adPositionName;
    }

    /* Asks the network for an ad; returns false when none is filled. */
    public boolean load() {
        return false;
    }
}
