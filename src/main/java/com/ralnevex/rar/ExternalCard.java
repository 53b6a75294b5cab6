package com.ralnevex.rar;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

/**
 * The storages of the device: internal memory, cards and USB drives.
 */
public class ExternalCard
{
  public static class ExDirItem
  {
    boolean intCard,usb;
    String rootDir,fileDir;
  }

  /**
   * A path that does not exist yet is writable when its nearest existing folder is. Without
   * all-files access only the app's own folders and granted trees are.
   */
  public static boolean isPathWritable(String path)
  {
    if (path==null)
      return false;
    File appDir=App.ctx().getExternalFilesDir(null);
    if (ExFile.isScoped() && ExFile.pathToUri(path)==null && (appDir==null || !path.startsWith(appDir.getParent())))
      return false;
    File f=new File(path);
    while (f!=null && !f.exists())
      f=f.getParentFile();
    return f!=null && f.canWrite();
  }

  public static boolean isPathWritableInfo(Activity activity,String path)
  {
    if (isPathWritable(path))
      return true;
    Toast.makeText(activity,String.format(StrF.st(R.string.folder_not_writable),path),Toast.LENGTH_LONG).show();
    return false;
  }

  /**
   * The home folder for files that can't be written where the user is: the shared storage root,
   * else the app's own folder there.
   */
  public static String getExtCardPath(boolean writable)
  {
    File[] dirs={Environment.getExternalStorageDirectory(),App.ctx().getExternalFilesDir(null)};
    for (File dir : dirs)
      if (dir!=null && isPathWritable(dir.getPath()))
        return dir.getPath();
    return null;
  }

  public static void homeUsedInfo(Activity activity)
  {
    Toast.makeText(activity,R.string.home_used,Toast.LENGTH_LONG).show();
  }

  public static ArrayList<ExDirItem> getDirList()
  {
    ArrayList<ExDirItem> list=new ArrayList<>();
    Context ctx=App.ctx();
    StorageManager sm=(StorageManager)ctx.getSystemService(Context.STORAGE_SERVICE);
    File[] fileDirs=ctx.getExternalFilesDirs(null);
    for (StorageVolume volume : sm.getStorageVolumes())
    {
      File root=Build.VERSION.SDK_INT>=30 ? volume.getDirectory() : null;
      if (root==null)
        continue;
      ExDirItem item=new ExDirItem();
      item.intCard=volume.isPrimary() && !volume.isRemovable();
      String desc=volume.getDescription(ctx);
      item.usb=desc!=null && desc.toUpperCase().contains("USB");
      item.rootDir=root.getPath();
      for (File fileDir : fileDirs)
        if (fileDir!=null && fileDir.getPath().startsWith(PathF.addEndSlash(item.rootDir)))
          item.fileDir=fileDir.getPath();
      list.add(item);
    }
    return list;
  }

  /**
   * Cards can be written outside the app's own folder only with all-files access.
   */
  public static boolean isEntireCardWritable()
  {
    return Build.VERSION.SDK_INT>=30 && !ExFile.isScoped();
  }
}
