/*
 * Drives the favorites screens as a user would: adding the main list's current folder, then
 * selecting, deleting and editing entries in the organize screen. The stored list is read back
 * through FavoritesAdd after each step as name=location pairs, which shows that organize changes
 * are saved only on OK and dropped on cancel.
 */
package com.ralnevex.rar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FavoritesTest extends Device
{
  /**
   * Names and locations come back as parallel lists, so each pair is joined at the same index.
   */
  static List<String> stored()
  {
    ArrayList<String> names=new ArrayList<>();
    ArrayList<String> locations=new ArrayList<>();
    FavoritesAdd.getFavStrings(names,locations,null,false);
    List<String> both=new ArrayList<>();
    for (int i=0;i<names.size();i++)
      both.add(names.get(i)+"="+locations.get(i));
    return both;
  }

  /**
   * Adds the current folder of the main list from its menu, as the user does.
   */
  static void addFromMainMenu(File folder)
  {
    // prepare moves the storage root to folder, so the main list opens there and that folder is
    // the one added; the check below expects its name to be the folder's name.
    Device.prepare(folder);
    MainActivity main=Robolectric.buildActivity(MainActivity.class).setup().get();
    main.onOptionsItemSelected(new RoboMenuItem(R.id.main_favorites_add));
    Intent intent=shadowOf(main).getNextStartedActivity();
    FavoritesAdd add=Robolectric.buildActivity(FavoritesAdd.class,intent).setup().get();
    add.btnok_clicked(null);
    assertEquals(Activity.RESULT_OK,shadowOf(add).getResultCode());
  }

  static FavoritesOrganize organize()
  {
    return Robolectric.buildActivity(FavoritesOrganize.class).setup().get();
  }

  /**
   * Clicks the row at pos through the list's item click path, using a fresh view from the adapter.
   */
  static void tap(FavoritesOrganize org,int pos)
  {
    ListView list=org.findViewById(R.id.favorg_list);
    list.performItemClick(list.getAdapter().getView(pos,null,list),pos,pos);
  }

  @Test
  public void addThenOrganize() throws Exception
  {
    File books=tmp.newFolder("books"),music=tmp.newFolder("music");
    FavoritesAdd.saveFavStrings(new ArrayList<>(Arrays.asList("books")),new ArrayList<>(Arrays.asList(books.getPath())));
    addFromMainMenu(music);
    assertEquals(Arrays.asList("books="+books,"music="+music),stored());

    FavoritesOrganize org=organize();
    // Selects music and marks it deleted, then cancels.
    tap(org,1);
    org.btndelete_clicked(null);
    org.btncancel_clicked(null);
    assertEquals("Cancel keeps the stored list",2,stored().size());

    org=organize();
    // Once books is deleted, row 0 is music, which the second tap selects for editing.
    tap(org,0);
    org.btndelete_clicked(null);
    tap(org,0);
    org.btnedit_clicked(null);
    Intent edit=shadowOf(org).getNextStartedActivityForResult().intent;
    FavoritesAdd add=Robolectric.buildActivity(FavoritesAdd.class,edit).setup().get();
    ((EditText)add.findViewById(R.id.favadd_name)).setText("songs");
    add.btnok_clicked(null);
    // The edited name reaches organize, yet the store keeps the old list until OK is pressed.
    shadowOf(org).receiveResult(edit,Activity.RESULT_OK,shadowOf(add).getResultIntent());
    assertEquals("an edit waits for OK",Arrays.asList("books="+books,"music="+music),stored());
    org.btnok_clicked(null);
    assertEquals(Arrays.asList("songs="+music),stored());

    org=organize();
    org.btnselectall_clicked(null);
    org.btndelete_clicked(null);
    org.btnok_clicked(null);
    assertEquals(0,stored().size());
  }
}
