/*
 * Asks the user to confirm, then deletes the selected names with a 'D' command. In archive mode
 * the names are entries of the open archive; otherwise the archive name is empty. The one-element
 * array lets the OK handler record that the command started, where the dismiss listener from
 * releaseOnDismiss can see it.
 */
package com.ralnevex.rar;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Deletes the selected files, or entries of the open archive, after the user confirms.
 */
public class CmdDelete
{
  static void askDelete(final AppCompatActivity activity,final FileListViewer listViewer)
  {
    final String[] names=listViewer.getSelected(true);
    // With nothing selected, no dialog appears.
    if (names.length==0)
      return;
    // An array, because the anonymous listener can only capture final locals.
    final boolean[] started={false};
    new AlertDialog.Builder(activity)
      .setTitle(R.string.delete)
      .setMessage(String.format(StrF.st(R.string.delete_confirm),names.length==1 ? PathF.pointToName(names[0]) : String.valueOf(names.length)))
      .setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog,int which)
        {
          RarJni.LibCmdData cmdData=new RarJni.LibCmdData();
          cmdData.command='D';
          // Empty archive name when the names are plain files.
          cmdData.arcName=listViewer.arcMode ? listViewer.getArcName() : "";
          cmdData.names=names;
          BackgroundCommand.start(activity,cmdData);
          started[0]=true;
        }
      })
      .setNegativeButton(android.R.string.cancel,null)
      .setOnDismissListener(listViewer.releaseOnDismiss(started))
      .show();
  }
}
