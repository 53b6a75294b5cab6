/*
 * askNewFolder opens a dialog-themed name prompt for a result with request code 19, passing the
 * starting folder in "folder". OK with a blank or spaces-only name does nothing, and Cancel ends
 * with RESULT_CANCELED. createFileFolder is the separate step that makes the folder, showing an
 * error box and returning false when it cannot.
 */
package com.ralnevex.rar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Asks for a folder name and returns the full path of the new folder in "foldername". The caller
 * creates it with createFileFolder.
 */
public class NewFolder extends AppCompatActivity
{
  public static void askNewFolder(Activity activity,String folder)
  {
    Intent intent=new Intent(activity,NewFolder.class);
    intent.putExtra("folder",folder);
    activity.startActivityForResult(intent,19);
  }

  public static boolean createFileFolder(Activity activity,String path)
  {
    ExFile folder=new ExFile(path);
    // An existing folder counts as success, so mkdirs runs only when the path is not already a
    // directory.
    if (folder.isDirectory() || folder.mkdirs())
      return true;
    MessageBox.show(activity,0,StrF.st(R.string.error_title),String.format(StrF.st(R.string.error_folder_create),path),0);
    return false;
  }

  public void btncancel_clicked(View v)
  {
    setResult(RESULT_CANCELED);
    finish();
  }

  public void btnok_clicked(View v)
  {
    String name=((EditText)findViewById(R.id.newfolder_name)).getText().toString().trim();
    if (name.isEmpty())
      return;
    Intent intent=new Intent();
    // A name starting with a slash is kept as it is; any other name is joined to the starting
    // folder, so "music" under "/x" gives "/x/music".
    intent.putExtra("foldername",PathF.isFullPath(name) ? name : PathF.addEndSlash(getIntent().getStringExtra("folder"))+name);
    setResult(RESULT_OK,intent);
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    SystemF.setTheme(this,2);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_new_folder);
    setTitle(R.string.new_folder);
  }
}
