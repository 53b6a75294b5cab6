/*
 * Application subclass that stores itself for static access through ctx(), then starts the
 * mediation ad manager and Unity Ads. Unity Ads uses the app id from a string resource, and both
 * of its callbacks are empty, so success or failure of initialization is ignored.
 */
package com.ralnevex.rar;

import android.app.Application;

import com.awesome.mediation.library.config.MediationAdManager;
import com.awesome.mediation.unity.UnityInitializer;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;

public class App extends Application {

  private static App appContext;

  /**
   * Returns null if called before onCreate has run.
   */
  public static App ctx()
  {
    return appContext;
  }

  public boolean libLoadError;

  ArrayList<ListItem> arcList;
  ArrayList<ListItem> arcListResult;
  ArrayList<ListItem> fileList;

  @Override
  public void onCreate() {
    super.onCreate();
    // Assigned before the ad SDKs start, so code they call back into can already use ctx().
    appContext = this;

    initMediationAds();
    initUnityAds();
  }

  private void initUnityAds() {
    UnityInitializer.getInstance().initializeUnityAds(this, getResources().getString(com.dalretor.unrar.unzip.extractfile.R.string.unity_ads_app_id), new IUnityAdsInitializationListener() {
      @Override
      public void onInitializationComplete() {

      }

      @Override
      public void onInitializationFailed(UnityAds.UnityAdsInitializationError unityAdsInitializationError, String s) {

      }
    });
  }

  private void initMediationAds() {
    MediationAdManager.init(this, false);
  }


}
