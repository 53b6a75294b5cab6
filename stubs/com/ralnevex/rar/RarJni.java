package com.ralnevex.rar;

import com.github.junrar.Archive;
import com.github.junrar.rarfile.FileHeader;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Stand-in for the native archive library: RAR is read through junrar, ZIP through java.util.zip.
 */
public class RarJni
{
  /**
   * libArcOpen results from 0 to this value are error codes, larger ones are handles.
   */
  public static final long LIBARCOPEN_MAXERROR=100;
  static final long ARCOPEN_NOTFOUND=1,ARCOPEN_BADARCHIVE=2;

  private static final HashMap<Long,Closeable> openArchives=new HashMap<>();
  private static long lastHandle=LIBARCOPEN_MAXERROR;

  public static class LibCmdData
  {
    String arcName;
    int overwriteMode='?';
    boolean keepBroken,noPath,arcToSubfolders,displayExtracted;
    // Set by libArcOpen: 0 RAR, 1 ZIP.
    int arcFormat;
  }

  public long libArcOpen(LibCmdData cmdData)
  {
    File file=new File(cmdData.arcName);
    if (!file.isFile())
      return ARCOPEN_NOTFOUND;
    Closeable arc;
    try
    {
      arc=new ZipFile(file);
      cmdData.arcFormat=1;
    }
    catch (IOException zipError)
    {
      try
      {
        arc=new Archive(file);
        cmdData.arcFormat=0;
      }
      catch (Exception rarError)
      {
        return ARCOPEN_BADARCHIVE;
      }
    }
    synchronized (openArchives)
    {
      openArchives.put(++lastHandle,arc);
      return lastHandle;
    }
  }

  /**
   * The third parameter is not used here; callers pass null.
   */
  public void libArcClose(LibCmdData cmdData,long handle,Object unused)
  {
    Closeable arc;
    synchronized (openArchives)
    {
      arc=openArchives.remove(handle);
    }
    try
    {
      if (arc!=null)
        arc.close();
    }
    catch (IOException ignored)
    {
    }
  }

  /**
   * The entries of an open archive with their full paths inside it, '/' separated. Folders that
   * the archive holds only as parts of paths are listed too.
   */
  public ArrayList<ListItem> libArcList(long handle)
  {
    Closeable arc;
    synchronized (openArchives)
    {
      arc=openArchives.get(handle);
    }
    HashMap<String,ListItem> items=new HashMap<>();
    if (arc instanceof ZipFile)
      for (Enumeration<? extends ZipEntry> e=((ZipFile)arc).entries();e.hasMoreElements();)
      {
        ZipEntry entry=e.nextElement();
        addEntry(items,entry.getName(),entry.isDirectory(),entry.getSize(),entry.getTime());
      }
    else
      for (FileHeader fh : ((Archive)arc).getFileHeaders())
        addEntry(items,fh.getFileName().replace('\\','/'),fh.isDirectory(),fh.getFullUnpackSize(),
          fh.getMTime()!=null ? fh.getMTime().getTime() : 0);
    return new ArrayList<>(items.values());
  }

  private static void addEntry(HashMap<String,ListItem> items,String name,boolean dir,long size,long mtime)
  {
    if (name.endsWith("/"))
    {
      name=name.substring(0,name.length()-1);
      dir=true;
    }
    ListItem item=new ListItem();
    item.name=name;
    item.dir=dir;
    item.size=size;
    item.mtime=mtime;
    items.put(name,item);
    // Parent folders that have no entry of their own.
    for (String parent=PathF.removeNameFromPath(name);!parent.isEmpty() && !items.containsKey(parent);parent=PathF.removeNameFromPath(parent))
    {
      ListItem folder=new ListItem();
      folder.name=parent;
      folder.dir=true;
      items.put(parent,folder);
    }
  }
}
