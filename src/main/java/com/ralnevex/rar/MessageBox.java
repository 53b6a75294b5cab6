package com.ralnevex.rar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class MessageBox
{
  /**
   * An alert with the title (none when empty), the message and OK.
   */
  public static void show(final Activity activity,int id,String title,String msg,int flags)
  {
    AlertDialog.Builder builder=new AlertDialog.Builder(activity).setMessage(msg).setPositiveButton(android.R.string.ok,null);
    if (!title.isEmpty())
      builder.setTitle(title);
    // A command's worker that waits for this box goes on when the user closes it.
    if (activity instanceof BackgroundCommand)
      builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {((BackgroundCommand)activity).fragment.api.quitWaitMessage();}
      });
    builder.show();
  }
}
