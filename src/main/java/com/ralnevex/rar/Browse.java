/*
 * Provides a file browser screen that returns a chosen file, a folder or a save path to its caller
 * in the "browseres" extra. onCreate reads the mode flags, file filter, start folder and title
 * from the launching intent and picks one of three layouts. The inner FileListViewer lists the
 * current folder and keeps a back history, which onBackPressed walks through. Item clicks, the OK
 * and folder buttons, and the storage popup end in either navigation or setResult followed by
 * finish.
 */
package com.ralnevex.rar;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ralnevex.rar.FavoritesAdd.FAV_TYPES;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import static com.ralnevex.rar.FavoritesAdd.getFavStrings;
import static com.ralnevex.rar.MixF.fromHtml;
import static com.ralnevex.rar.PathF.addEndSlash;

public class Browse extends AppCompatActivity
{
  FileListViewer listViewer;
  String[] filter;
  /**
   * browseForFolder lists folders only and selects the folder help page; saveFile adds an editable
   * name field.
   */
  boolean browseForFolder,saveFile;

  /**
   * Builds a popup from the favorite strings and maps each rendered title back to its position.
   * Positions 0, 1 and 2 also change the storage icon, and every choice is passed to the list as
   * navigation event 1 with that position.
   */
  @SuppressLint("NonConstantResourceId")
  public void btn_swap_storage_click(View v)
  {
      ArrayList<CharSequence> fav=new ArrayList<>();
      ArrayList<FAV_TYPES> types=new ArrayList<>();
      getFavStrings(fav,null,types,true);

      PopupMenu popup = new PopupMenu(this,v);
      Map<Spanned,Integer> itemMap = new HashMap<>();
      for (int i = 0; i < fav.size(); i++)
      {
          Spanned title = fromHtml(fav.get(i).toString());
          popup.getMenu().add(title);
          itemMap.put(title, i);
      }
      ImageView ivSwapStorage = findViewById(com.dalretor.unrar.unzip.extractfile.R.id.tv_swap_storage);

      popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
          @Override
          public boolean onMenuItemClick(MenuItem item) {
              // Looked up by the clicked item's title; if two favorites render to equal titles,
              // the later position wins in the map.
              int index = itemMap.get(item.getTitle());
              if(index == 0) {
                  ivSwapStorage.setImageResource(R.drawable.ic_small_internal_memory);
              } else if(index == 1) {
                  ivSwapStorage.setImageResource(R.drawable.ic_small_sdcard);
              } else if(index == 2)
              {
                  ivSwapStorage.setImageResource(R.drawable.ic_small_usb);
              }
              listViewer.navigationEvent(1,index,item.getTitle().toString());
              return true;
          }
      });

      popup.show();
  }

  public void btncancel_clicked(View v)
  {
    setResult(RESULT_CANCELED);
    finish();
  }

  public void btnfolderonly_clicked(View v)
  {
    Intent intent=new Intent();
    // Returns the current folder passed through addEndSlash.
    intent.putExtra("browseres",addEndSlash(listViewer.curDir));
    setResult(RESULT_OK,intent);
    finish();
  }

  public void btnhelp_clicked(View v)
  {
    Intent intent=new Intent(this,Help.class);
    intent.putExtra("helptopic",saveFile ? "save_file.html" : browseForFolder ? "browse_for_folder.html" : "browse_for_file.html");
    startActivity(intent);
  }

  public void btnok_clicked(View v)
  {
    Intent intent=new Intent();
    if (saveFile)
    {
      String arc=((EditText)findViewById(R.id.browse_savename)).getText().toString();
      // In save mode, the typed name is appended to the current folder after addEndSlash;
      // otherwise the bare current folder is returned.
      intent.putExtra("browseres",addEndSlash(listViewer.curDir)+arc);
    }
    else
      intent.putExtra("browseres",listViewer.curDir);
    setResult(RESULT_OK,intent);
    finish();
  }

  public void navigationEvent(final int event,final int where,final String path) {listViewer.navigationEvent(event,where,path);}

  @Override
  public void onActivityResult(final int requestCode,final int resultCode,final Intent data)
  {
    super.onActivityResult(requestCode,resultCode,data);
    switch(requestCode)
    {
      // 19: a new folder name came back; the folder is created, the list is reloaded and the new
      // entry is selected.
      case 19:
        if (resultCode==RESULT_OK)
        {
          String newPath=data.getStringExtra("foldername");
          NewFolder.createFileFolder(this,newPath);
          listViewer.readFiles();
          listViewer.goTo(newPath);
        }
        break;
      // 32: either opens the returned archive or moves to the returned folder.
      case 32:
        if (resultCode==RESULT_OK)
        {
          String arcName=data.getStringExtra("arcname");
          String currentFolder=data.getStringExtra("foldername");
          if (arcName!=null)
            listViewer.openArchive(arcName,currentFolder);
          else
            listViewer.changeDir(currentFolder,true);
        }
        break;
      case 35:
        ExFile.onActivityResult(this,requestCode,resultCode,data);
        break;
    }
  }

  @Override
  public void onBackPressed()
  {
    // The activity closes only when the history holds no folder that still exists.
    if (!listViewer.historyBack())
      super.onBackPressed();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    // The theme is applied before super.onCreate and setContentView so the layout is inflated with
    // it.
    SystemF.setTheme(this,1);
    super.onCreate(savedInstanceState);
    Intent intent=getIntent();
    browseForFolder=intent.getBooleanExtra("browseflonly",false);
    saveFile=intent.getBooleanExtra("browsesavefile",false);
    filter=intent.getStringArrayExtra("browseflt");
    int layoutId=saveFile ? R.layout.activity_browse_save : browseForFolder ?
      R.layout.activity_browse_folder : R.layout.activity_browse_file;
    setContentView(layoutId);
    SystemF.scaleFont(this,findViewById(R.id.browse_selectedname));
    SystemF.scaleFont(this,findViewById(R.id.browse_savename_title));
    SystemF.scaleFont(this,findViewById(R.id.browse_savename));
    Toolbar toolbar=findViewById(R.id.browse_toolbar);
    setSupportActionBar(toolbar);
    ActionBar actionBar=getSupportActionBar();
    if (actionBar!=null)
    {
      actionBar.setHomeButtonEnabled(true);
      actionBar.setDisplayHomeAsUpEnabled(true);
    }

    if (intent.getBooleanExtra("browsenofolderonly",false))
      findViewById(R.id.browse_folderonly).setVisibility(View.GONE);

    listViewer=new FileListViewer(this);
    String startFolder;
    // A fresh start uses the caller's start folder; a recreated activity uses the folder saved in
    // onSaveInstanceState, together with the list state.
    if (savedInstanceState==null)
    {
      startFolder=intent.getStringExtra("browsesrc");
      if (saveFile)
        ((EditText)findViewById(R.id.browse_savename)).setText(intent.getStringExtra("fname"));
    }
    else
    {
      startFolder=savedInstanceState.getString("CurDir");
      listViewer.setState(savedInstanceState);
    }

    // An empty start folder becomes "/", and one trailing slash is removed from any other path, so
    // "/sdcard/" becomes "/sdcard" while "/" stays as it is.
    if (startFolder.isEmpty())
      startFolder="/";
    else
      if (startFolder.endsWith("/") && startFolder.length()>1)
        startFolder=startFolder.substring(0,startFolder.length()-1);
    setTitle(intent.getIntExtra("browsetitle",R.string.browse_common));
    listViewer.curDir=startFolder;
    listViewer.readFiles();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(com.dalretor.unrar.unzip.extractfile.R.menu.nav_default,menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // Any item other than help, such as the home-as-up button, acts as the back key.
    super.onOptionsItemSelected(item);
    if (item.getItemId()==R.id.btnhelp)
      btnhelp_clicked(null);
    else
      onBackPressed();
    return true;
  }

  @Override public void onPause() {super.onPause();listViewer.activityPaused();}

  @Override public void onResume() {super.onResume();listViewer.activityResumed();}

  @Override
  protected void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    outState.putString("CurDir",listViewer.curDir);
    listViewer.saveState(outState);
  }

  /**
   * Binds the base list to the browse_list view and applies this activity's filter, history and
   * click rules.
   */
  private class FileListViewer extends FileListBase
  {
    FileListViewer(AppCompatActivity host) {super(host,R.id.browse_list,false);}
    @Override
    public void changeDir(final String dir,final boolean clearStack)
    {
      historyAdd();
      String prev=curDir;
      curDir=super.changeDir(curDir,dir);
      readFiles();
      goTo(prev);
    }

    /**
     * Reloads while keeping the scroll position, for changes made inside the folder shown.
     */
    @Override protected void dirContentsChanged() {preservePosition=true;readFiles();preservePosition=false;}

    @Override
    public void historyAdd()
    {
      // historyLock stops historyBack's own changeDir call from pushing the folder it is returning
      // to.
      if (!historyLock)
        super.historyAdd(curDir);
    }

    public boolean historyBack()
    {
      // Pops entries until one still exists as a directory, skipping deleted ones; an empty
      // history returns false.
      while(true)
      {
        String dir=historyGet();
        if (dir==null)
          break;
        ExFile f=new ExFile(dir);
        if (f.exists() && f.isDirectory())
        {
          historyLock=true;
          changeDir(dir,true);
          historyLock=false;
          return true;
        }
      }
      return false;
    }

    @Override
    protected void processClick(final ListItem item)
    {
      // A folder opens; a file fills the save name in save mode, or otherwise ends the activity
      // with its full path.
      if (item.dir)
        changeDir(item.name,true);
      else
        if (saveFile)
          ((EditText)Browse.this.findViewById(R.id.browse_savename)).setText(item.name);
        else
        {
          Intent intent=new Intent();
          intent.putExtra("browseres",addEndSlash(curDir)+item.name);
          Browse.this.setResult(RESULT_OK,intent);
          Browse.this.finish();
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    protected void processLongClick(final View v,final int index)
    {
      // The long-press menu offers only the new-folder action, which asks for a name inside the
      // current folder.
      PopupMenu popup=new PopupMenu(hostActivity,v);
      popup.getMenuInflater().inflate(R.menu.context_browse,popup.getMenu());
      popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
      {
        public boolean onMenuItemClick(MenuItem item)
        {
          if (item.getItemId()==R.id.menu_mainctx_new_folder)
            NewFolder.askNewFolder(hostActivity,curDir);
          return true;
        }
      });
      popup.show();
    }

    @Override
    public void readFiles()
    {
      ((TextView)hostActivity.findViewById(R.id.browse_selectedname)).setText(curDir);
      readFiles(filter,browseForFolder);
    }
  }
}
