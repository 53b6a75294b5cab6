/*
 * Shows one folder as a list of ListItem rows, either a folder on disk or one folder inside an
 * open archive, and tracks which rows are ticked. readFiles rebuilds items from disk or from the
 * archive's full entry list, puts "..", then folders, then files in name order, and can keep the
 * ticks across a re-read. A stack of earlier folders and the open archive can be saved to a Bundle
 * and restored. While the host is resumed, a FileObserver on the listed disk folder re-reads the
 * list on each change. Subclasses supply the move to another folder and the click and long-click
 * actions.
 */
package com.ralnevex.rar;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.FileObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Locale;

/**
 * A list of the files in curDir, or of the entries in arcDir of an open archive. Subclasses decide
 * what a click and a long click do.
 */
public abstract class FileListBase
{
  /**
   * Set by readFiles from the open call, so it describes the archive listed last.
   */
  static class ArcInfo
  {
    int arcFormat;              // 0 RAR, 1 ZIP.
  }

  AppCompatActivity hostActivity;
  /**
   * Inside an archive this holds the folder that contains the archive, so closing it lands there.
   */
  String curDir="/";
  /**
   * The folder inside the archive, relative, with "" as the archive's root; it is matched against
   * each entry's parent path.
   */
  String arcDir="";
  /**
   * historyLock stops historyAdd() from pushing, preservePosition keeps ticks and scroll during a
   * re-read, and autoSelected marks ticks that a long click made.
   */
  boolean historyLock,preservePosition,arcMode,autoSelected;
  ArcInfo arcInfo=new ArcInfo();
  private String arcName;
  private final boolean selectable;
  private final ListView listView;
  private final ArrayList<ListItem> items=new ArrayList<>();
  private final ArrayList<String> history=new ArrayList<>();
  private final ArrayAdapter<ListItem> adapter;
  private FileObserver observer;
  /**
   * True between activityResumed and pause; only then does readFiles re-arm the observer.
   */
  private boolean watching;

  /**
   * With selectable the rows show check boxes that select them.
   */
  FileListBase(AppCompatActivity host,int listViewId,boolean selectable)
  {
    hostActivity=host;
    this.selectable=selectable;
    listView=host.findViewById(listViewId);
    // The adapter reads items directly, so every change to items is followed by
    // notifyDataSetChanged.
    adapter=new ArrayAdapter<ListItem>(host,R.layout.listview_file,items)
    {
      @Override
      public View getView(int pos,View convertView,ViewGroup parent)
      {
        View row=convertView!=null ? convertView : LayoutInflater.from(hostActivity).inflate(R.layout.listview_file,parent,false);
        final ListItem item=items.get(pos);
        CheckBox check=row.findViewById(R.id.filelist_check);
        // The recycled row still carries the listener of its previous item, and setChecked would
        // otherwise write this item's state into that item.
        check.setOnCheckedChangeListener(null);
        // ".." never gets a box, so it can't be ticked from the row.
        check.setVisibility(FileListBase.this.selectable && !item.name.equals("..") ? View.VISIBLE : View.GONE);
        check.setChecked(item.selected);
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton button,boolean checked) {item.selected=checked;}
        });
        ((TextView)row.findViewById(R.id.filelist_name)).setText(item.dir ? PathF.addEndSlash(item.name) : item.name);
        // Folders show no size, and an mtime of 0 is taken as unknown and left out.
        String info=item.dir ? "" : StrF.spaceFormat(item.size);
        if (item.mtime!=0)
          info+="  "+DateFormat.getDateTimeInstance(DateFormat.SHORT,DateFormat.SHORT).format(item.mtime);
        ((TextView)row.findViewById(R.id.filelist_info)).setText(info);
        return row;
      }
    };
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent,View view,int pos,long id) {processClick(items.get(pos));}
    });
    listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(AdapterView<?> parent,View view,int pos,long id)
      {
        processLongClick(view,pos);
        // Returning true consumes the long click, so no ordinary click follows it.
        return true;
      }
    });
  }

  /**
   * ".." is the parent of cur, a name is under cur, and a full path stays as it is.
   */
  String changeDir(String cur,String dir)
  {
    // For ".." an empty parent of a full path becomes "/", while an empty parent of a relative
    // archive path stays "", the archive's root.
    if (dir.equals(".."))
    {
      String parent=PathF.removeNameFromPath(cur);
      return parent.isEmpty() && PathF.isFullPath(cur) ? "/" : parent;
    }
    // An empty cur is the archive's root, so the name stands alone: "" and "docs" give "docs", not
    // "/docs".
    if (PathF.isFullPath(dir) || cur.isEmpty())
      return dir;
    // For example "/sdcard" and "Music" give "/sdcard/Music".
    return PathF.addEndSlash(cur)+dir;
  }

  public abstract void changeDir(String dir,boolean clearStack);

  protected abstract void processClick(ListItem item);

  protected abstract void processLongClick(View v,int index);

  /**
   * Re-reads with the ticks and scroll kept, for changes made under the list.
   */
  protected void dirContentsChanged() {preservePosition=true;readFiles();preservePosition=false;}

  public void readFiles() {readFiles(null,false);}

  /**
   * filter holds extensions such as ".rar", null for all files. Folders are always listed.
   */
  public void readFiles(String[] filter,boolean foldersOnly)
  {
    // Built apart from items so the old ticks can still be read before items is cleared.
    ArrayList<ListItem> list=new ArrayList<>();
    if (arcMode)
    {
      RarJni rarJni=new RarJni();
      RarJni.LibCmdData cmdData=new RarJni.LibCmdData();
      cmdData.arcName=arcName;
      // The archive is opened for each read and closed again; a result not above
      // LIBARCOPEN_MAXERROR is an error, and the list then holds only "..".
      long arcData=rarJni.libArcOpen(cmdData);
      if (arcData>RarJni.LIBARCOPEN_MAXERROR)
      {
        arcInfo.arcFormat=cmdData.arcFormat;
        // Entries come with full paths; only direct children of arcDir are kept, so with arcDir
        // "docs" the entry "docs/a.txt" shows as "a.txt" and "docs/sub/b.txt" is skipped.
        for (ListItem entry : rarJni.libArcList(arcData))
          if (PathF.removeNameFromPath(entry.name).equals(arcDir))
          {
            entry.name=PathF.pointToName(entry.name);
            list.add(entry);
          }
        rarJni.libArcClose(cmdData,arcData,null);
      }
    }
    else
    {
      ExFile[] files=new ExFile(curDir).listFiles();
      // A folder that can't be listed gives null and an empty list.
      if (files!=null)
        for (ExFile file : files)
        {
          ListItem item=new ListItem();
          item.name=file.getName();
          item.dir=file.isDirectory();
          item.size=item.dir ? 0 : file.length();
          item.mtime=file.lastModified();
          list.add(item);
        }
    }
    HashSet<String> selected=new HashSet<>();
    // Ticked names are gathered only when preserving, so a plain re-read clears every tick.
    if (preservePosition)
      for (ListItem item : items)
        if (item.selected)
          selected.add(item.name);
    items.clear();
    // ".." heads the list everywhere but the disk root; inside an archive it is always there,
    // since ".." at the archive's root leaves it.
    if (arcMode || !curDir.equals("/"))
    {
      ListItem up=new ListItem();
      up.name="..";
      up.dir=true;
      items.add(up);
    }
    // Folders first, then by name ignoring case.
    Collections.sort(list,new Comparator<ListItem>() {
      @Override
      public int compare(ListItem a,ListItem b) {return a.dir!=b.dir ? (a.dir ? -1 : 1) : a.name.compareToIgnoreCase(b.name);}
    });
    for (ListItem item : list)
      if (item.dir || !foldersOnly && matchFilter(item.name,filter))
      {
        // Ticks are restored by name, so each row with a ticked name is ticked again.
        item.selected=selected.contains(item.name);
        items.add(item);
      }
    adapter.notifyDataSetChanged();
    // A fresh folder starts at the top; a re-read of the same folder keeps the scroll.
    if (!preservePosition)
      listView.setSelection(0);
    // curDir may have changed, so the observer is moved to the folder now listed.
    if (watching)
      startWatching();
  }

  /**
   * Case is ignored with Locale.ROOT, so "A.RAR" matches ".rar" whatever the device language. A
   * null filter matches everything, an empty array nothing.
   */
  private static boolean matchFilter(String name,String[] filter)
  {
    if (filter==null)
      return true;
    for (String ext : filter)
      if (name.toLowerCase(Locale.ROOT).endsWith(ext.toLowerCase(Locale.ROOT)))
        return true;
    return false;
  }

  /**
   * Scrolls to the row of the name, or of the last name of a path.
   */
  public void goTo(String name)
  {
    // Only the last name is compared, so "/sdcard/x.rar" finds the row "x.rar"; the first match
    // wins, and no match leaves the scroll as it is.
    String fileName=PathF.pointToName(name);
    for (int i=0;i<items.size();i++)
      if (items.get(i).name.equals(fileName))
      {
        listView.setSelection(i);
        return;
      }
  }

  /**
   * historyLock is set while going back, so returning to a folder doesn't push it again.
   */
  public void historyAdd() {if (!historyLock) historyAdd(curDir);}

  void historyAdd(String dir)
  {
    // The same folder twice in a row is stored once.
    if (history.isEmpty() || !history.get(history.size()-1).equals(dir))
      history.add(dir);
  }

  /**
   * Pops the newest folder, null when there is none.
   */
  String historyGet()
  {
    // Removes the entry as it returns it, so each folder is returned once.
    return history.isEmpty() ? null : history.remove(history.size()-1);
  }

  /**
   * Event 1 goes to the location of entry "where" of the storages and favorites list.
   */
  public void navigationEvent(int event,int where,String title)
  {
    // Other events are ignored.
    if (event!=1)
      return;
    ArrayList<String> locations=new ArrayList<>();
    // Fills locations with the storages and favorites in the order the navigation list shows them;
    // a where past the end does nothing.
    FavoritesAdd.getFavStrings(null,locations,null,true);
    if (where<locations.size())
    {
      // The archive is closed first so that the subclass's changeDir moves on disk and not inside
      // arcDir.
      closeArchive();
      changeDir(locations.get(where),true);
    }
  }

  public void setState(Bundle state)
  {
    // curDir is not read here; the caller sets it. The saved history is added to what the stack
    // holds.
    ArrayList<String> savedHistory=state.getStringArrayList("History");
    if (savedHistory!=null)
      history.addAll(savedHistory);
    arcName=state.getString("ArcName");
    // Archive mode is restored exactly when a name was saved.
    arcMode=arcName!=null;
    arcDir=state.getString("ArcDir","");
  }

  public void saveState(Bundle state)
  {
    state.putStringArrayList("History",history);
    // Outside archive mode this saves null, so setState then leaves archive mode off.
    state.putString("ArcName",getArcName());
    state.putString("ArcDir",arcDir);
  }

  /**
   * Lists folderInside of the archive; an archive that can't be opened is reported and the list
   * stays as it is.
   */
  public void openArchive(String arcName,String folderInside)
  {
    RarJni rarJni=new RarJni();
    RarJni.LibCmdData cmdData=new RarJni.LibCmdData();
    cmdData.arcName=arcName;
    // The archive is opened only to check that it can be read, and closed again at once; readFiles
    // opens it anew.
    long arcData=rarJni.libArcOpen(cmdData);
    if (arcData>=0 && arcData<=RarJni.LIBARCOPEN_MAXERROR)
    {
      MessageBox.show(hostActivity,0,StrF.st(R.string.error_title),String.format(StrF.st(R.string.error_arc_open),arcName),0);
      return;
    }
    rarJni.libArcClose(cmdData,arcData,null);
    // Nothing on disk is watched while an archive is listed.
    stopWatching();
    this.arcName=arcName;
    arcMode=true;
    arcDir=folderInside;
    String arcFolder=PathF.removeNameFromPath(arcName);
    // For example "/sdcard/a.rar" sets curDir to "/sdcard"; an empty folder part gives "/".
    curDir=arcFolder.isEmpty() ? "/" : arcFolder;
    readFiles();
  }

  void closeArchive()
  {
    // Does not re-read; the caller must call readFiles.
    arcMode=false;
    arcName=null;
    arcDir="";
  }

  public String getArcName() {return arcMode ? arcName : null;}

  public String getDir() {return arcMode ? arcDir : curDir;}

  /**
   * Full paths of the selected items, or their paths in the open archive. With focusIfNone and
   * nothing selected, the focused item.
   */
  public String[] getSelected(boolean focusIfNone)
  {
    ArrayList<String> names=new ArrayList<>();
    for (ListItem item : items)
      if (item.selected)
        names.add(arcMode ? changeDir(arcDir,item.name) : PathF.addEndSlash(curDir)+item.name);
    if (names.isEmpty() && focusIfNone)
      return getFocusSelected();
    return names.toArray(new String[0]);
  }

  public String[] getFocusSelected()
  {
    // This is the focused row, not a ticked one; with none the position is negative and an empty
    // array comes back.
    int pos=listView.getSelectedItemPosition();
    if (pos<0 || pos>=items.size() || items.get(pos).name.equals(".."))
      return new String[0];
    String name=items.get(pos).name;
    return new String[] {arcMode ? changeDir(arcDir,name) : PathF.addEndSlash(curDir)+name};
  }

  public int getSelectedCount()
  {
    int count=0;
    for (ListItem item : items)
      if (item.selected)
        count++;
    return count;
  }

  /**
   * Selects only the row at pos and returns true, or returns false when it was selected already.
   */
  public boolean selectSingle(int pos)
  {
    // A second tap on an already selected row leaves every tick as it is.
    if (items.get(pos).selected)
      return false;
    selectAll(false);
    // At the ".." row this clears all ticks and ticks nothing, but still scrolls there.
    items.get(pos).selected=!items.get(pos).name.equals("..");
    listView.setSelection(pos);
    adapter.notifyDataSetChanged();
    return true;
  }

  /**
   * Ends the selection that a long click made for a command.
   */
  void releaseAutoSelected()
  {
    // Ticks that the user made are left alone; only a long click's ticks are cleared.
    if (autoSelected)
    {
      autoSelected=false;
      selectAll(false);
    }
  }

  /**
   * A dialog that closes with no command started (started[0] false) ends the selection that a long
   * click made, as the command's end would.
   */
  DialogInterface.OnDismissListener releaseOnDismiss(final boolean[] started)
  {
    // The flag is a one-element array so the code that starts the command can set it after this
    // listener is made.
    return new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog)
      {
        if (!started[0])
          releaseAutoSelected();
      }
    };
  }

  public void selectAll(boolean select)
  {
    // ".." is never ticked, even by select all.
    for (ListItem item : items)
      item.selected=select && !item.name.equals("..");
    adapter.notifyDataSetChanged();
  }

  public void activityResumed()
  {
    // Set before starting, so each later re-read re-arms the observer.
    watching=true;
    startWatching();
  }

  public void activityPaused() {stopFileWatching();}

  public void stopFileWatching()
  {
    watching=false;
    stopWatching();
  }

  private void stopWatching()
  {
    if (observer!=null)
      observer.stopWatching();
    // Cleared so a second stop does nothing.
    observer=null;
  }

  /**
   * Changes made in the listed folder by this app or others re-read the list.
   */
  private void startWatching()
  {
    // At most one observer exists, and it watches the folder listed last.
    stopWatching();
    if (arcMode)
      return;
    // Captured so that events still arriving for a folder the list has left are ignored.
    final String dir=curDir;
    // Files created, deleted, renamed in or out, or closed after writing.
    observer=new FileObserver(dir,FileObserver.CREATE|FileObserver.DELETE|FileObserver.MOVED_FROM|
      FileObserver.MOVED_TO|FileObserver.CLOSE_WRITE)
    {
      @Override
      public void onEvent(int event,String path)
      {
        // onEvent runs on the observer's own thread, and the list and adapter are touched only on
        // the UI thread.
        hostActivity.runOnUiThread(new Runnable() {public void run() {
          if (!arcMode && dir.equals(curDir))
            dirContentsChanged();
        }});
      }
    };
    observer.startWatching();
  }
}
