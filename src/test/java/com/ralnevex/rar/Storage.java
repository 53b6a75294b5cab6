package com.ralnevex.rar;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * Gives the app all-files access, as the user does in the settings, with the shared storage root
 * at the given folder.
 */
class Storage
{
  static void grant(File root)
  {
    Context ctx=RuntimeEnvironment.getApplication();
    shadowOf(ctx.getPackageManager()).setPackagesForUid(Process.myUid(),ctx.getPackageName());
    ctx.getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
      Process.myUid(),ctx.getPackageName(),AppOpsManager.MODE_ALLOWED);
    ShadowEnvironment.setExternalStorageDirectory(root.toPath().toAbsolutePath().normalize());
  }
}
