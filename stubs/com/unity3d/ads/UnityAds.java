/* Stand-in for the Unity Ads SDK: only the error type of its initialization. */
package com.unity3d.ads;

public class UnityAds {
    public enum UnityAdsInitializationError { INTERNAL_ERROR }
}
