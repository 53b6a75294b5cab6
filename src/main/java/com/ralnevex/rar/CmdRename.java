/*
 * Renames one selected item through a dialog with an edit box. Inside an archive it starts a 'U'
 * command with the full new entry path. For a plain file it renames on disk, then reloads the list
 * and moves to the new name. As in CmdDelete, started tells the dismiss listener whether a command
 * was launched.
 */
package com.ralnevex.rar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

/**
 * Renames the selected file in place, or the selected entry of the open archive through the
 * engine.
 */
public class CmdRename
{
  static void askRename(final AppCompatActivity activity,final FileListViewer listViewer)
  {
    final String[] names=listViewer.getSelected(true);
    // Only a single selection can be renamed.
    if (names.length!=1)
      return;
    final boolean[] started={false};
    final EditText edit=new EditText(activity);
    edit.setSingleLine();
    // Starts with the current name, so only the changed part needs typing.
    edit.setText(PathF.pointToName(names[0]));
    new AlertDialog.Builder(activity)
      .setTitle(R.string.menu_mainctx_rename)
      .setView(edit)
      .setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog,int which)
        {
          String newName=edit.getText().toString().trim();
          String folder=PathF.removeNameFromPath(names[0]);
          // An empty or unchanged name closes the dialog without doing anything, and started stays
          // false.
          if (newName.isEmpty() || newName.equals(PathF.pointToName(names[0])))
            return;
          if (listViewer.arcMode)
          {
            RarJni.LibCmdData cmdData=new RarJni.LibCmdData();
            cmdData.command='U';
            cmdData.arcName=listViewer.getArcName();
            cmdData.names=names;
            // The entry keeps its folder: a folder part of "docs" with "b.txt" gives "docs/b.txt",
            // and an entry at the top gives just "b.txt".
            cmdData.newName=folder.isEmpty() ? newName : folder+"/"+newName;
            BackgroundCommand.start(activity,cmdData);
            started[0]=true;
          }
          // renameTo would replace a file that has the new name.
          else if (!new File(folder,newName).exists() && new File(names[0]).renameTo(new File(folder,newName)))
          {
            // Reloads so the new name is listed before moving to it.
            listViewer.readFiles();
            listViewer.goTo(newName);
          }
          else
            MessageBox.show(activity,0,StrF.st(R.string.error_title),String.format(StrF.st(R.string.error_rename),names[0]),0);
        }
      })
      .setNegativeButton(android.R.string.cancel,null)
      .setOnDismissListener(listViewer.releaseOnDismiss(started))
      .show();
  }
}
