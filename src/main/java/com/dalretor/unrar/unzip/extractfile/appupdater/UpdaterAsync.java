/*
 * Fetches the store's latest app version on a background task and compares it with the installed
 * version. The context is held only weakly. The task cancels itself when the context or listener
 * is gone, when there is no network, or when the lookup throws. On completion, the listener gets
 * onSuccess with the comparison if UpdaterLibrary.isStringAVersion accepts the fetched version,
 * and onFailed otherwise.
 */
package com.dalretor.unrar.unzip.extractfile.appupdater;

import android.content.Context;
import android.os.AsyncTask;

import com.dalretor.unrar.unzip.extractfile.appupdater.objects.Update;

import java.lang.ref.WeakReference;

class UpdaterAsync {

  static class LatestAppVersion extends AsyncTask<Void, Void, Update> {

    private WeakReference<Context> contextRef;
    private AppUpdater.UpdateListener listener;

    LatestAppVersion(Context context, AppUpdater.UpdateListener listener) {
      contextRef = new WeakReference<>(context);
      this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      Context context = contextRef.get();
      if (context != null && listener != null) {
        if (!UpdaterLibrary.isNetworkAvailable(context)) {
          listener.onFailed();
          // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so onFailed is the
          // only callback in the no-network case.
          cancel(true);
        }
      } else {
        cancel(true);
      }
    }

    @Override
    protected Update doInBackground(Void... params) {
      try {
        Context context = contextRef.get();
        if (context != null) {
          return UpdaterLibrary.getLatestAppVersionStore(context);
        } else {
          cancel(true);
          return null;
        }
      }catch (Exception e){
        cancel(true);
        return null;
      }
    }

    @Override
    protected void onPostExecute(Update result) {
      super.onPostExecute(result);
      Context context = contextRef.get();
      if (context != null && listener != null) {
        Update appInstalledVersion = new Update(UpdaterLibrary.getAppInstalledVersion(context),
                UpdaterLibrary.getAppInstalledVersionCode(context));
        if (UpdaterLibrary.isStringAVersion(result.getLatestVersion())) {

          listener.onSuccess(result, UpdaterLibrary.isUpdateAvailable(appInstalledVersion,result));
        } else {
          listener.onFailed();
        }
      }
    }
  }
}
