package com.ralnevex.rar;

import android.app.Activity;
import android.content.Intent;

/**
 * Adding files to an archive from the main list.
 */
public class CmdAdd
{
  static final int REQUEST_ARCNAME=23;
  // The files that wait for the archive name screen.
  private static String[] pendingNames;

  static void doContextAdd(Activity activity,String arcPath,String[] names)
  {
    RarJni.LibCmdData cmdData=new RarJni.LibCmdData();
    cmdData.command='A';
    cmdData.arcName=arcPath;
    cmdData.names=names;
    BackgroundCommand.start(activity,cmdData);
  }

  /**
   * Asks for the archive's name and format; the archive is proposed in dir, named after the only
   * file or after dir.
   */
  static void getArcName(Activity activity,String[] names,String dir)
  {
    pendingNames=names;
    Intent intent=new Intent(activity,GetArcNameActivity.class);
    String name=PathF.pointToName(names.length==1 ? names[0] : dir);
    intent.putExtra("arcname",PathF.addEndSlash(dir)+(name.isEmpty() ? "archive" : name));
    activity.startActivityForResult(intent,REQUEST_ARCNAME);
  }

  static void onArcNameResult(Activity activity,int resultCode,Intent data)
  {
    if (resultCode==Activity.RESULT_OK && pendingNames!=null)
      doContextAdd(activity,data.getStringExtra("arcname"),pendingNames);
    pendingNames=null;
  }
}
