package com.ralnevex.rar;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The main file list. A click opens a folder or an archive, and inside an archive a folder.
 */
public class FileListViewer extends FileListBase
{
  FileListViewer(AppCompatActivity host) {super(host,R.id.main_list,true);}

  @Override
  public void changeDir(final String dir,final boolean clearStack)
  {
    if (arcMode)
    {
      // ".." in the root of the archive leaves it, back to the archive's row.
      if (dir.equals("..") && arcDir.isEmpty())
      {
        String arcName=getArcName();
        closeArchive();
        readFiles();
        goTo(arcName);
      }
      else
      {
        String prev=arcDir;
        arcDir=super.changeDir(arcDir,dir);
        readFiles();
        goTo(prev);
      }
      return;
    }
    historyAdd();
    String prev=curDir;
    curDir=super.changeDir(curDir,dir);
    readFiles();
    goTo(prev);
  }

  /**
   * Back leaves a folder of an archive, then the archive, then returns to earlier folders.
   * Returns false when there is nothing left to go back to.
   */
  boolean goBack()
  {
    if (arcMode)
    {
      changeDir("..",false);
      return true;
    }
    String dir=historyGet();
    if (dir==null)
      return false;
    historyLock=true;
    changeDir(dir,false);
    historyLock=false;
    return true;
  }

  @Override
  protected void processClick(final ListItem item)
  {
    if (item.dir)
      changeDir(item.name,false);
    else
      if (!arcMode && PathF.isArcName(item.name))
        openArchive(PathF.addEndSlash(curDir)+item.name,"");
  }

  @Override
  protected void processLongClick(final View v,final int index)
  {
    new ContextMenu(hostActivity,this).processLongClick(v,index);
  }

  @Override
  public void readFiles()
  {
    ((TextView)hostActivity.findViewById(R.id.main_path)).setText(arcMode ? PathF.addEndSlash(getArcName())+arcDir : curDir);
    readFiles(null,false);
  }
}
