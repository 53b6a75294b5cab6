/*
 * Runs a background version check and saves the outcome in preferences. start builds a
 * LatestAppVersion task whose listener always stores the update-available flag, and stores the
 * latest version string only when an update exists. stop cancels that task if it was started and
 * isn't already cancelled.
 */
package com.dalretor.unrar.unzip.extractfile.appupdater;

import android.content.Context;

import com.dalretor.unrar.unzip.extractfile.appupdater.objects.Update;

public class AppUpdater {

  /* Listener */
  public interface UpdateListener {
    void onSuccess(Update update,boolean isUpdateAvailable);
    void onFailed();
  }

  private UpdaterAsync.LatestAppVersion latestAppVersion;
  private Context context;

  public AppUpdater(Context context) {
    this.context = context;
  }

  public void start() {
    latestAppVersion = new UpdaterAsync.LatestAppVersion(context, new UpdateListener() {
      @Override
      public void onSuccess(Update update,boolean isUpdateAvailable) {
        UpdaterPref.updateIsUpdateAvailable(context, isUpdateAvailable);
        if(isUpdateAvailable){
          UpdaterPref.updateLatestVersion(context, update.getLatestVersion());
        }

      }

      // A failed check leaves the stored flag and version unchanged.
      @Override
      public void onFailed() {

      }
    });
    latestAppVersion.execute();
  }

  public void stop(){
    if(latestAppVersion != null && !latestAppVersion.isCancelled()){
      latestAppVersion.cancel(true);
    }
  }
}
