package com.ralnevex.rar;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;

import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * The device that the tests run on: all-files access granted, as the user does in the settings,
 * with the shared storage root at a new folder, and the store page setting pointed at this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Device
{
  @Rule public TemporaryFolder tmp=new TemporaryFolder();
  File root;

  @Before
  public void setUpDevice()
  {
    root=tmp.getRoot();
    prepare(root);
  }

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
