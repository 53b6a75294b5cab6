/* Stand-in for the ad mediation library: no ad network is reachable here, so no ad loads. */
package com.awesome.mediation.unity;

import android.app.Activity;

import com.awesome.mediation.library.base.MediationInterstitialAd;

public class UnityInterstitialAd extends MediationInterstitialAd<Activity> {
}
