/* Stand-in for the ad mediation library: no ad network is reachable here, so no ad loads. */
package com.awesome.mediation.library.config;

import android.content.Context;

public class MediationAdManager {
    /* There is no ad network to set up. */
    public static void init(Context context, boolean testMode) {
    }
}
