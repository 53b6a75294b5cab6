package com.ralnevex.rar;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Names copied or cut in the main list: files, or entries of an archive.
 */
public class Clipboard
{
  private static final Clipboard instance=new Clipboard();
  boolean showToolbar;
  private String arcName,arcDir;
  private String[] names=new String[0];
  private boolean move;

  public static Clipboard getInstance() {return instance;}

  /**
   * arcName is the source archive of the names, null for files.
   */
  public void addNames(String arcName,String arcDir,String[] names,boolean move)
  {
    this.arcName=arcName;
    this.arcDir=arcDir;
    this.names=names;
    this.move=move;
  }

  public boolean isEmpty() {return names.length==0;}

  public boolean isArcSource() {return arcName!=null;}

  /**
   * Files to a folder are copied or moved; files to an archive are added under destDir; archive
   * entries to a folder are extracted relative to the source arcDir. Returns true when done.
   */
  public boolean paste(AppCompatActivity activity,String destArcName,String destDir)
  {
    if (isEmpty() || arcName!=null && destArcName!=null)
      return false;
    if (arcName!=null || destArcName!=null)
    {
      RarJni.LibCmdData cmdData=new RarJni.LibCmdData();
      GetExtrOptActivity.readSavedSettings(cmdData);
      cmdData.command=arcName!=null ? 'X' : 'A';
      cmdData.arcName=arcName!=null ? arcName : destArcName;
      cmdData.arcDir=arcName!=null ? arcDir : destDir;
      cmdData.names=names;
      cmdData.destPath=destDir;
      cmdData.displayExtracted=false;
      cmdData.moveFiles=move;
      BackgroundCommand.start(activity,cmdData);
    }
    else
    {
      // A folder copied into itself would be copied again and again.
      for (String name : names)
        if (PathF.addEndSlash(destDir).startsWith(PathF.addEndSlash(name)))
        {
          MessageBox.show(activity,0,StrF.st(R.string.error_title),String.format(StrF.st(R.string.error_copy_into_itself),name),0);
          return false;
        }
      for (String name : names)
      {
        File src=new File(name),dest=new File(destDir,src.getName());
        if (src.equals(dest))
          continue;
        try
        {
          if (!move || !src.renameTo(dest))
            copy(src,dest);
          if (move && src.exists())
            delete(src);
        }
        catch (IOException e)
        {
          MessageBox.show(activity,0,StrF.st(R.string.error_title),String.format(StrF.st(R.string.error_file_create),dest.getPath()),0);
          return false;
        }
      }
    }
    if (move)
      names=new String[0];
    return true;
  }

  /**
   * The contents of a folder, none of a file or a link; a folder that can't be read fails.
   */
  private static File[] contents(File file) throws IOException
  {
    if (!file.isDirectory() || SystemF.isSymlink(file))
      return new File[0];
    File[] files=file.listFiles();
    if (files==null)
      throw new IOException(file.getPath());
    return files;
  }

  private static void copy(File src,File dest) throws IOException
  {
    Files.copy(src.toPath(),dest.toPath());
    for (File file : contents(src))
      copy(file,new File(dest,file.getName()));
  }

  private static void delete(File src) throws IOException
  {
    for (File file : contents(src))
      delete(file);
    Files.delete(src.toPath());
  }
}
