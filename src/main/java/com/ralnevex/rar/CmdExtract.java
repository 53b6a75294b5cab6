package com.ralnevex.rar;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Extraction commands of the main list.
 */
public class CmdExtract
{
  static final int REQUEST_OPTIONS=21;
  // The extraction that waits for the options screen.
  private static String optArcName,optArcDir;
  private static String[] optNames;

  static class DestPathInfo
  {
    String path;                // Where to extract.
    String defPath;             // The default extraction folder, when it applies.
  }

  /**
   * The default folder applies when the default mode is "Always", or when the archive's folder
   * can't be written and the mode isn't "Never". With toFolder the archive's name without its
   * extension is appended.
   */
  static DestPathInfo proposeDestPath(Activity activity,String arcName,String destPath,boolean noDefPath,boolean toFolder)
  {
    SharedPreferences sp=SystemF.getSharedPref();
    String mode=sp.getString("prefs_def_extr_mode","");
    DestPathInfo info=new DestPathInfo();
    String arcFolder=PathF.removeNameFromPath(arcName);
    if (mode.equals("Always") || !mode.equals("Never") && !ExternalCard.isPathWritable(arcFolder))
      info.defPath=sp.getString("prefs_def_extr_folder",SettingsActivity.getInitExtrFolder());
    info.path=info.defPath!=null ? info.defPath : arcFolder;
    if (toFolder)
      info.path=PathF.addEndSlash(info.path)+PathF.setExt(PathF.pointToName(arcName),null);
    return info;
  }

  /**
   * names are entries under arcDir of arcName; {"*"} is the whole archive.
   */
  static void doContextExtract(Activity activity,String arcName,String arcDir,String[] names,String destPath)
  {
    RarJni.LibCmdData cmdData=new RarJni.LibCmdData();
    GetExtrOptActivity.readSavedSettings(cmdData);
    cmdData.command='X';
    cmdData.arcName=arcName;
    cmdData.arcDir=arcDir;
    cmdData.names=names;
    cmdData.destPath=destPath;
    BackgroundCommand.start(activity,cmdData);
  }

  /**
   * Asks for the options of an extraction of entries of arcName, or with a null arcName of the
   * archives in names.
   */
  static void getExtrOpt(Activity activity,String arcName,String[] names)
  {
    optArcName=arcName;
    optNames=names;
    optArcDir=arcName!=null && names.length>0 ? PathF.removeNameFromPath(names[0]) : "";
    String firstArc=arcName!=null ? arcName : names[0];
    Intent intent=new Intent(activity,GetExtrOptActivity.class);
    intent.putExtra("destpath",proposeDestPath(activity,firstArc,null,false,arcName!=null || names.length==1).path);
    intent.putExtra("curdir",PathF.removeNameFromPath(firstArc));
    intent.putExtra("appendname",PathF.setExt(PathF.pointToName(firstArc),null));
    intent.putExtra("arcname",firstArc);
    intent.putExtra("singlearc",arcName!=null || names.length==1);
    activity.startActivityForResult(intent,REQUEST_OPTIONS);
  }

  static void onExtrOptResult(Activity activity,int resultCode,Intent data)
  {
    if (resultCode!=Activity.RESULT_OK || optNames==null)
      return;
    RarJni.LibCmdData cmdData=new RarJni.LibCmdData();
    cmdData.command='X';
    if (optArcName!=null)
    {
      cmdData.arcName=optArcName;
      cmdData.arcDir=optArcDir;
    }
    cmdData.names=optNames;
    cmdData.destPath=data.getStringExtra("destpath");
    cmdData.overwriteMode=data.getByteExtra("ovrmode",(byte)'?');
    cmdData.keepBroken=data.getBooleanExtra("keepbrk",false);
    cmdData.noPath=data.getBooleanExtra("nopath",false);
    cmdData.arcToSubfolders=data.getBooleanExtra("arctosubf",false);
    cmdData.displayExtracted=data.getBooleanExtra("dispextr",false);
    optNames=null;
    BackgroundCommand.start(activity,cmdData);
  }
}
