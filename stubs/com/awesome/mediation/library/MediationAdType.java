/* Stand-in for the ad mediation library: no ad network is reachable here, so no ad loads. */
package com.awesome.mediation.library;

public enum MediationAdType { INTERSTITIAL }
