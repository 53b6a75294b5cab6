package com.ralnevex.rar;

import com.github.junrar.Archive;
import com.github.junrar.rarfile.FileHeader;
import com.github.junrar.volume.FileVolume;
import com.github.junrar.volume.FileVolumeManager;
import com.github.junrar.volume.Volume;
import com.github.junrar.volume.VolumeHelper;
import com.github.junrar.volume.VolumeManager;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the native archive library: RAR is read through junrar, ZIP read and written
 * through java.util.zip. Writing RAR is not available: such commands tell the user so.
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

  public static class LibCmdData implements Serializable
  {
    int command;                // 'X' extract, 'A' add, 'D' delete, 'U' update, 'B' benchmark.
    String arcName="";          // For 'X' with none, names are the archives; for 'D' the files.
    String arcDir="";           // Folder in the archive that names are in, or that 'A' adds to.
    String[] names={"*"};       // Entries ("*" all), or files on disk for 'A' and 'D'.
    String destPath;            // Extraction folder.
    String newName;             // 'U': the new path of entry names[0].
    String comment;             // Read by libArcOpen; 'U' with no newName sets it.
    int overwriteMode='?';
    boolean keepBroken,noPath,arcToSubfolders,displayExtracted;
    boolean moveFiles;          // 'A' deletes the files once they are added.
    int arcFormat;              // Set by libArcOpen: 0 RAR, 1 ZIP.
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
      cmdData.comment=((ZipFile)arc).getComment();
    }
    catch (IOException zipError)
    {
      try
      {
        arc=openRar(new FileVolumeManager(file));
        cmdData.arcFormat=0;
        cmdData.comment=null;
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
   * junrar opens a file too short for a RAR header without an error, but with no main header.
   */
  private static Archive openRar(VolumeManager volumes) throws Exception
  {
    Archive arc=new Archive(volumes,null,null);
    if (arc.getMainHeader()==null)
    {
      arc.close();
      throw new IOException("not a RAR archive");
    }
    return arc;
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
    for (Entry entry : entries(arc))
    {
      items.put(entry.name,entry);
      // Parent folders that have no entry of their own.
      for (String parent=PathF.removeNameFromPath(entry.name);!parent.isEmpty() && !items.containsKey(parent);parent=PathF.removeNameFromPath(parent))
      {
        ListItem folder=new ListItem();
        folder.name=parent;
        folder.dir=true;
        items.put(parent,folder);
      }
    }
    return new ArrayList<>(items.values());
  }

  private static class Entry extends ListItem
  {
    Object header;              // ZipEntry or FileHeader.
  }

  private static ArrayList<Entry> entries(Closeable arc)
  {
    ArrayList<Entry> list=new ArrayList<>();
    if (arc instanceof ZipFile)
      for (ZipEntry ze : Collections.list(((ZipFile)arc).entries()))
        list.add(entry(ze,ze.getName(),ze.isDirectory(),ze.getSize(),ze.getTime()));
    else
      for (FileHeader fh : ((Archive)arc).getFileHeaders())
        list.add(entry(fh,fh.getFileName().replace('\\','/'),fh.isDirectory(),fh.getFullUnpackSize(),
          fh.getMTime()!=null ? fh.getMTime().getTime() : 0));
    return list;
  }

  private static Entry entry(Object header,String name,boolean dir,long size,long mtime)
  {
    Entry entry=new Entry();
    entry.header=header;
    entry.dir=dir || name.endsWith("/");
    entry.name=name.endsWith("/") ? name.substring(0,name.length()-1) : name;
    entry.size=size;
    entry.mtime=mtime;
    return entry;
  }

  // The command engine.

  private LibCmdData cmd;
  private BackgroundAPI api;
  private boolean stopped;      // The user cancelled a question: the command ends with no message.

  /**
   * Runs cmdData's command: 'X' extract, 'A' add, 'D' delete, 'U' update (rename an entry or set
   * the comment), 'B' benchmark.
   */
  public void libCommand(LibCmdData cmdData,BackgroundAPI api)
  {
    cmd=cmdData;
    this.api=api;
    if (cmd.command=='X' && !cmd.arcName.isEmpty())
      extract(cmd.arcName,cmd.names,cmd.destPath);
    else if (cmd.command=='X')
    {
      api.totalArcNumber=cmd.names.length;
      for (String arcName : cmd.names)
        if (!extract(arcName,new String[] {"*"},cmd.arcToSubfolders ?
            PathF.addEndSlash(cmd.destPath)+PathF.setExt(PathF.pointToName(arcName),null) : cmd.destPath))
          break;
    }
    else if (cmd.command=='D' && cmd.arcName.isEmpty())
    {
      api.startArchiveTitle('D',"");
      deleteFiles();
    }
    else if (cmd.command=='B')
      benchmark();
    else
      updateArchive();
  }

  private void error(int id,String arg)
  {
    api.addMessage(1,String.format(StrF.st(id),arg),true);
  }

  /**
   * A name is selected by itself or by one of its folders; "*" selects all.
   */
  private static boolean selected(String name,String[] names)
  {
    for (String n : names)
      if (n.equals("*") || name.equals(n) || name.startsWith(n+"/"))
        return true;
    return false;
  }

  /**
   * Returns false when the user cancelled.
   */
  private boolean extract(String arcName,String[] names,String dest)
  {
    api.curArcName=arcName;
    api.startArchiveTitle('X',arcName);
    Closeable arc;
    File arcFile=new File(arcName);
    try
    {
      arc=new ZipFile(arcFile);
    }
    catch (IOException notZip)
    {
      try
      {
        arc=openRar(new AskingVolumeManager(arcFile));
      }
      catch (Exception e)
      {
        error(R.string.error_arc_open,arcName);
        return true;
      }
    }
    try
    {
      ArrayList<Entry> list=new ArrayList<>();
      long total=0,done=0;
      boolean encrypted=false;
      for (Entry entry : entries(arc))
        if (selected(entry.name,names))
        {
          list.add(entry);
          total+=entry.size;
          encrypted|=entry.header instanceof FileHeader && ((FileHeader)entry.header).isEncrypted();
        }
      if (encrypted)
      {
        char[] psw=new char[128];
        if (!api.getPassword(Def.UIPASSWORD_TYPE.UIPASSWORD_ARCHIVE,arcName,psw))
          return false;
        int length=0;
        while (length<psw.length && psw[length]!=0)
          length++;
        ((Archive)arc).setPassword(new String(psw,0,length));
        Arrays.fill(psw,(char)0);
      }
      for (Entry entry : list)
      {
        // Paths are kept from the folder that the names were selected in.
        String name=cmd.arcDir.isEmpty() || !entry.name.startsWith(cmd.arcDir+"/") ? entry.name : entry.name.substring(cmd.arcDir.length()+1);
        if (cmd.noPath)
          name=PathF.pointToName(name);
        File target=new File(dest,name);
        if (entry.dir)
        {
          if (!cmd.noPath)
            target.mkdirs();
          continue;
        }
        if (target.exists())
        {
          String answer=cmd.overwriteMode=='Y' ? "Y" : cmd.overwriteMode=='N' ? "N" :
            api.askReplace(target.getPath(),entry.size,entry.mtime,false);
          if (answer.equals("C"))
            return false;
          if (answer.endsWith("N"))
          {
            // A skipped file counts as done.
            api.totalProgress('X',done+=entry.size,total);
            continue;
          }
          if (answer.equals("AR"))
            target=freeName(target);
        }
        // Shown, and kept as the first extracted file, relative to the folder that the user chose.
        if (!api.startFileProcess(new File(cmd.destPath).toPath().relativize(target.toPath()).toString(),R.string.extracting))
          return false;
        target.getParentFile().mkdirs();
        boolean broken=false;
        try (OutputStream os=new FileOutputStream(target))
        {
          if (entry.header instanceof ZipEntry)
            copy(((ZipFile)arc).getInputStream((ZipEntry)entry.header),os);
          else
            ((Archive)arc).extractFile((FileHeader)entry.header,os);
        }
        catch (FileNotFoundException e)
        {
          error(R.string.error_file_create,target.getPath());
          continue;
        }
        catch (Exception e)
        {
          if (stopped)
          {
            target.delete();
            return false;
          }
          error(R.string.error_crc,name);
          broken=true;
        }
        if (broken && !cmd.keepBroken)
          target.delete();
        else
          target.setLastModified(entry.mtime);
        done+=entry.size;
        api.totalProgress('X',done,total);
      }
      return true;
    }
    finally
    {
      try
      {
        arc.close();
      }
      catch (IOException ignored)
      {
      }
    }
  }

  /**
   * "a.txt" becomes "a(1).txt", or the first such name that is free.
   */
  private static File freeName(File file)
  {
    String name=file.getName(),ext=PathF.getExt(name);
    for (int i=1;;i++)
    {
      File free=new File(file.getParentFile(),PathF.setExt(name,null)+"("+i+")"+(ext.isEmpty() ? "" : "."+ext));
      if (!free.exists())
        return free;
    }
  }

  private static void copy(InputStream is,OutputStream os) throws IOException
  {
    try (InputStream in=is)
    {
      in.transferTo(os);
    }
  }

  /**
   * Asks for a volume that is not beside the previous one; a cancel stops the command.
   */
  private class AskingVolumeManager implements VolumeManager
  {
    private final File first;

    AskingVolumeManager(File first) {this.first=first;}

    @Override
    public Volume nextVolume(Archive archive,Volume last) throws IOException
    {
      if (last==null)
        return new FileVolume(archive,first);
      String next=VolumeHelper.nextVolumeName(((FileVolume)last).getFile().getPath(),!archive.getMainHeader().isNewNumbering());
      while (!new File(next).exists())
      {
        String answer=api.askNextVolume(next);
        if (!answer.startsWith("Y"))
        {
          stopped=true;
          throw new FileNotFoundException(next);
        }
        next=answer.substring(1);
      }
      return new FileVolume(archive,new File(next));
    }
  }

  private void deleteFiles()
  {
    for (String name : cmd.names)
      if (!deleteFile(new File(name)))
        break;
  }

  private boolean deleteFile(File file)
  {
    if (!api.startFileProcess(file.getPath(),R.string.deleting))
      return false;
    File[] list=file.isDirectory() && !SystemF.isSymlink(file) ? file.listFiles() : null;
    if (list!=null)
      for (File child : list)
        if (!deleteFile(child))
          return false;
    if (!file.delete())
      error(R.string.error_delete,file.getPath());
    return true;
  }

  private static long collect(File file,String name,LinkedHashMap<String,File> added)
  {
    if (!file.isDirectory())
    {
      added.put(name,file);
      return file.length();
    }
    added.put(name+"/",file);
    long size=0;
    String[] children=file.list();
    if (children!=null)
      for (String child : children)
        size+=collect(new File(file,child),name+"/"+child,added);
    return size;
  }

  /**
   * 'A', 'D' and 'U' on an archive. A ZIP is written anew beside the old one, which it then
   * replaces; RAR can't be written.
   */
  private void updateArchive()
  {
    File arcFile=new File(cmd.arcName);
    api.curArcName=cmd.arcName;
    api.startArchiveTitle(cmd.command,cmd.arcName);
    LibCmdData info=new LibCmdData();
    info.arcName=cmd.arcName;
    if (arcFile.exists())
    {
      long arcData=libArcOpen(info);
      if (arcData<=LIBARCOPEN_MAXERROR)
      {
        error(R.string.error_arc_open,cmd.arcName);
        return;
      }
      libArcClose(info,arcData,null);
    }
    if (arcFile.exists() ? info.arcFormat==0 : PathF.getExt(cmd.arcName).equalsIgnoreCase("rar"))
    {
      error(R.string.error_rar_write,PathF.pointToName(cmd.arcName));
      return;
    }
    LinkedHashMap<String,File> added=new LinkedHashMap<>();
    long total=0,done=0;
    if (cmd.command=='A')
    {
      api.eventMessage(Messages.UIEVENT_FILESUMSTART.ordinal(),"");
      for (String name : cmd.names)
        total+=collect(new File(name),cmd.arcDir.isEmpty() ? PathF.pointToName(name) : cmd.arcDir+"/"+PathF.pointToName(name),added);
      api.eventMessage(Messages.UIEVENT_FILESUMEND.ordinal(),"");
    }
    File tmp=new File(cmd.arcName+".tmp");
    try (ZipOutputStream zos=new ZipOutputStream(new FileOutputStream(tmp)))
    {
      String comment=null;
      if (arcFile.exists())
        try (ZipFile zip=new ZipFile(arcFile))
        {
          comment=zip.getComment();
          for (ZipEntry old : Collections.list(zip.entries()))
          {
            String name=old.getName();
            String plainName=name.endsWith("/") ? name.substring(0,name.length()-1) : name;
            if (added.containsKey(name) || cmd.command=='D' && selected(plainName,cmd.names))
              continue;
            if (cmd.command=='U' && cmd.newName!=null && selected(plainName,new String[] {cmd.names[0]}))
              name=cmd.newName+name.substring(cmd.names[0].length());
            ZipEntry entry=new ZipEntry(name);
            entry.setTime(old.getTime());
            zos.putNextEntry(entry);
            copy(zip.getInputStream(old),zos);
          }
        }
      for (Map.Entry<String,File> add : added.entrySet())
      {
        if (!api.startFileProcess(add.getKey(),R.string.adding))
        {
          stopped=true;
          break;
        }
        ZipEntry entry=new ZipEntry(add.getKey());
        entry.setTime(add.getValue().lastModified());
        zos.putNextEntry(entry);
        if (!add.getKey().endsWith("/"))
        {
          copy(new FileInputStream(add.getValue()),zos);
          done+=add.getValue().length();
          api.totalProgress('A',done,total);
        }
      }
      zos.setComment(cmd.command=='U' && cmd.newName==null ? cmd.comment : comment);
    }
    catch (IOException e)
    {
      error(R.string.error_file_create,cmd.arcName);
      stopped=true;
    }
    if (stopped || !tmp.renameTo(arcFile))
      tmp.delete();
    else if (cmd.moveFiles)
      deleteFiles();
  }

  /**
   * Compresses generated data in memory until cancelled, reporting the speeds in KB/s; the
   * average is reported once it has run for 5 seconds.
   */
  private void benchmark()
  {
    byte[] data=new byte[1<<20],out=new byte[1<<16];
    Random random=new Random(1);
    for (int i=0;i<data.length;i++)
      data[i]=(byte)('a'+random.nextInt(16));
    Deflater deflater=new Deflater();
    long all=0,lastAll=0,start=System.currentTimeMillis(),last=start;
    while (!api.host.isCancelled())
    {
      deflater.reset();
      deflater.setInput(data);
      deflater.finish();
      while (!deflater.finished())
        deflater.deflate(out);
      all+=data.length;
      long now=System.currentTimeMillis();
      if (now-last>=500)
      {
        api.benchmarkProgress(all,(all-lastAll)*1000/1024/(now-last),now-start>=5000 ? all*1000/1024/(now-start) : 0,false);
        last=now;
        lastAll=all;
      }
    }
    deflater.end();
  }
}
