/*
 * Robolectric tests of the Browse picker. They cover choosing a folder, a filtered file and a save
 * name, and walking back through visited folders. They also switch storage from a popup, open
 * help, and make a folder from a row's long-click menu. Each test starts with a folder photos/2024
 * and two empty files under root.
 */
package com.ralnevex.rar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.util.Arrays;

public class BrowseTest extends Device
{
  @Before
  public void setUp() throws Exception
  {
    new File(root,"photos/2024").mkdirs();
    new File(root,"notes.txt").createNewFile();
    new File(root,"pack.zip").createNewFile();
  }

  /**
   * Takes the activity through create, start and resume with the given extras.
   */
  static Browse start(Intent intent)
  {
    return Robolectric.buildActivity(Browse.class,intent).setup().get();
  }

  Intent browse(String src)
  {
    return new Intent(RuntimeEnvironment.getApplication(),Browse.class).putExtra("browsesrc",src);
  }

  static String result(Activity activity)
  {
    // Fails unless the picker ended with RESULT_OK, then returns its "browseres" path.
    ShadowActivity shadow=shadowOf(activity);
    assertEquals(Activity.RESULT_OK,shadow.getResultCode());
    return shadow.getResultIntent().getStringExtra("browseres");
  }

  static String shown(Browse browse)
  {
    return ((TextView)browse.findViewById(R.id.browse_selectedname)).getText().toString();
  }

  @Test
  public void picksFolderFileAndSaveName()
  {
    // With "browseflonly" only folders are listed, after the parent row.
    Browse folder=start(browse(root.getPath()).putExtra("browseflonly",true));
    ListView list=folder.findViewById(R.id.browse_list);
    assertEquals(Arrays.asList("../","photos/"),Lists.rows(list));
    Lists.click(list,"photos/");
    // OK after entering photos returns that folder without a trailing slash.
    folder.btnok_clicked(null);
    assertEquals(root+"/photos",result(folder));

    // The ".zip" filter hides notes.txt but keeps folders. A tap on a file returns it at once,
    // with no OK needed.
    Browse file=start(browse(root+"/").putExtra("browseflt",new String[] {".zip"}));
    list=file.findViewById(R.id.browse_list);
    assertEquals(Arrays.asList("../","photos/","pack.zip"),Lists.rows(list));
    Lists.click(list,"pack.zip");
    assertEquals(root+"/pack.zip",result(file));

    Browse save=start(browse(root.getPath()).putExtra("browsesavefile",true).putExtra("fname","list.txt"));
    EditText name=save.findViewById(R.id.browse_savename);
    assertEquals("list.txt",name.getText().toString());
    // In save mode a tap on a file copies its name into the name field instead of returning.
    Lists.click(save.findViewById(R.id.browse_list),"notes.txt");
    assertEquals("notes.txt",name.getText().toString());
    save.btnok_clicked(null);
    assertEquals(root+"/notes.txt",result(save));
  }

  @Test
  public void backWalksHistoryAndStoragePopupNavigates()
  {
    Browse browse=start(browse(root.getPath()));
    ListView list=browse.findViewById(R.id.browse_list);
    Lists.click(list,"photos/");
    Lists.click(list,"2024/");
    // Back returns to the folder shown before instead of closing the picker.
    browse.onBackPressed();
    assertEquals(root+"/photos",shown(browse));

    browse.btn_swap_storage_click(browse.findViewById(R.id.tv_swap_storage));
    PopupMenu popup=ShadowPopupMenu.getLatestPopupMenu();
    assertEquals("Internal memory",popup.getMenu().getItem(0).getTitle().toString());
    // Choosing the first storage entry jumps to root and pushes it onto the history, so the next
    // back goes to photos again.
    shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
    assertEquals(root.getPath(),shown(browse));

    browse.onBackPressed();
    assertEquals(root+"/photos",shown(browse));
    browse.onBackPressed();
    // The first of these returns to root, and the second finds no history left and closes the
    // screen.
    browse.onBackPressed();
    assertTrue(browse.isFinishing());
  }

  @Test
  public void helpShowsItsPage()
  {
    Browse browse=start(browse(root.getPath()).putExtra("browseflonly",true));
    browse.btnhelp_clicked(null);
    Help help=Robolectric.buildActivity(Help.class,shadowOf(browse).getNextStartedActivity()).setup().get();
    // The help page is the first child of the view placed in the content frame, which is treated
    // as a scroll container.
    ViewGroup scroll=(ViewGroup)((ViewGroup)help.findViewById(android.R.id.content)).getChildAt(0);
    String page=((TextView)scroll.getChildAt(0)).getText().toString();
    assertTrue(page,page.startsWith("Select folder"));
  }

  @Test
  public void newFolderFromLongClickMenu()
  {
    Browse browse=start(browse(root.getPath()));
    ListView list=browse.findViewById(R.id.browse_list);
    Lists.longClick(list,"notes.txt");
    PopupMenu popup=ShadowPopupMenu.getLatestPopupMenu();
    // New folder is offered even from a file's menu, and the request goes to NewFolder for a
    // result.
    shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_mainctx_new_folder));

    Intent ask=shadowOf(browse).getNextStartedActivityForResult().intent;
    NewFolder newFolder=Robolectric.buildActivity(NewFolder.class,ask).setup().get();
    ((EditText)newFolder.findViewById(R.id.newfolder_name)).setText("music");
    newFolder.btnok_clicked(null);
    // Feeding NewFolder's result back makes Browse create the folder and relist, with folders
    // first and names sorted.
    shadowOf(browse).receiveResult(ask,Activity.RESULT_OK,shadowOf(newFolder).getResultIntent());

    assertTrue(new File(root,"music").isDirectory());
    assertEquals(Arrays.asList("../","music/","photos/","notes.txt","pack.zip"),Lists.rows(list));
  }
}
