package com.ralnevex.rar;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;

import androidx.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * Sets up the device for a run: all-files access granted, as the user does in the settings, with
 * the shared storage root at the given folder, and the store page setting pointed at this machine.
 */
class Device
{
  static void prepare(File root)
  {
    Context ctx=RuntimeEnvironment.getApplication();
    PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("updater_store_url","http://127.0.0.1:9/%s").apply();
    shadowOf(ctx.getPackageManager()).setPackagesForUid(Process.myUid(),ctx.getPackageName());
    ctx.getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
      Process.myUid(),ctx.getPackageName(),AppOpsManager.MODE_ALLOWED);
    ShadowEnvironment.setExternalStorageDirectory(root.toPath().toAbsolutePath().normalize());
  }
}
