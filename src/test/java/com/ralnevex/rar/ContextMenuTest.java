/*
 * Robolectric tests of the main file list's long-click menu, covering copy, cut, paste, rename and
 * delete on disk and inside archives. They also add to an archive with the default profile or
 * chosen options, extract, check refusals, and use a folder without write access. Each test opens
 * MainActivity over root, which holds photos/, notes.txt, pack.zip, docs.rar and a zip copy named
 * data.bin. Steps that change an archive start a BackgroundCommand, which runStarted runs and
 * reports back.
 */
package com.ralnevex.rar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

public class ContextMenuTest extends Device
{
  MainActivity main;
  ListView list;

  @Before
  public void setUp() throws Exception
  {
    new File(root,"photos").mkdir();
    Files.write(new File(root,"notes.txt").toPath(),"hello".getBytes());
    MainActivityTest.zip(new File(root,"pack.zip"),"a/one.txt","1","top.txt","top");
    // data.bin is a zip under a name that does not mark it as an archive.
    Files.copy(new File(root,"pack.zip").toPath(),new File(root,"data.bin").toPath());
    Files.copy(Paths.get("../shared/testdata/docs.rar"),new File(root,"docs.rar").toPath());
    main=Robolectric.buildActivity(MainActivity.class).setup().get();
    list=main.findViewById(R.id.main_list);
  }

  PopupMenu menu(String name)
  {
    // Returns the popup that the long press opened last.
    Lists.longClick(list,name);
    return ShadowPopupMenu.getLatestPopupMenu();
  }

  void choose(String name,int id)
  {
    PopupMenu popup=menu(name);
    shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
  }

  /**
   * Runs the command that the main list started, and returns its result to the list.
   */
  BackgroundCommand runStarted() throws Exception
  {
    Intent intent=shadowOf(main).getNextStartedActivityForResult().intent;
    BackgroundCommand screen=Commands.run((RarJni.LibCmdData)intent.getSerializableExtra("cmddata"));
    // Always reports RESULT_OK with the command screen's intent, so the main screen handles it as
    // a finished command.
    shadowOf(main).receiveResult(intent,Activity.RESULT_OK,shadowOf(screen).getResultIntent());
    return screen;
  }

  static void confirm(String text)
  {
    AlertDialog dialog=ShadowAlertDialog.getLatestAlertDialog();
    // The text goes into the dialog's view, which serves as the edit field for rename; null just
    // confirms.
    if (text!=null)
      ((EditText)shadowOf(dialog).getView()).setText(text);
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void copyCutPasteDeleteRenameFiles() throws Exception
  {
    // Copy then paste on disk runs at once, with no command screen, and leaves the source in
    // place.
    choose("notes.txt",R.id.menu_mainctx_copy);
    Lists.click(list,"photos/");
    main.onOptionsItemSelected(new RoboMenuItem(R.id.main_paste));
    assertTrue(new File(root,"notes.txt").exists() && new File(root,"photos/notes.txt").exists());

    // Renaming inside photos needs no command either, and the list shows only the new name.
    choose("notes.txt",R.id.menu_mainctx_rename);
    confirm("memo.txt");
    assertEquals(Arrays.asList("../","memo.txt"),Lists.rows(list));
    choose("memo.txt",R.id.menu_mainctx_cut);
    // Back leaves photos for root, and pasting the cut file there moves it out of photos.
    main.onBackPressed();
    main.onOptionsItemSelected(new RoboMenuItem(R.id.main_paste));
    assertTrue(new File(root,"memo.txt").exists() && !new File(root,"photos/memo.txt").exists());
    // Delete asks for confirmation first and then runs as a command, even on disk.
    choose("notes.txt",R.id.menu_mainctx_delete);
    confirm(null);
    runStarted();
    assertFalse(new File(root,"notes.txt").exists());

    choose("memo.txt",R.id.menu_mainctx_cut);
    // Opening pack.zip and its folder a/ turns the paste into an add to the archive, which runs as
    // a command.
    Lists.click(list,"pack.zip");
    Lists.click(list,"a/");
    main.onOptionsItemSelected(new RoboMenuItem(R.id.main_paste));
    runStarted();
    assertEquals(Arrays.asList("../","memo.txt","one.txt"),Lists.rows(list));
    assertFalse("a cut moves into the archive",new File(root,"memo.txt").exists());

    // Deleting and renaming archive entries also go through commands.
    choose("one.txt",R.id.menu_mainctx_delete);
    confirm(null);
    runStarted();
    assertEquals(Arrays.asList("../","memo.txt"),Lists.rows(list));
    choose("memo.txt",R.id.menu_mainctx_rename);
    confirm("note.txt");
    runStarted();
    assertEquals(Arrays.asList("../","note.txt"),Lists.rows(list));
  }

  @Test
  public void refusalsChangeNothingAndCancelReleasesTheSelection() throws Exception
  {
    choose("notes.txt",R.id.menu_mainctx_rename);
    // Renaming onto an existing file shows an error and keeps both files, with data.bin keeping
    // its larger size.
    confirm("data.bin");
    assertEquals("Cannot rename "+root+"/notes.txt",shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    assertTrue(new File(root,"notes.txt").exists() && new File(root,"data.bin").length()>5);

    choose("notes.txt",R.id.menu_mainctx_delete);
    // Declining the delete leaves nothing selected.
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(0,main.listViewer.getSelectedCount());

    choose("photos/",R.id.menu_mainctx_copy);
    Lists.click(list,"photos/");
    // Pasting a folder into itself is refused before anything is copied.
    main.onOptionsItemSelected(new RoboMenuItem(R.id.main_paste));
    assertEquals("Cannot copy "+root+"/photos into itself",shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    assertEquals(Arrays.asList("../"),Lists.rows(list));
  }

  @Test
  public void addToArchiveWithTheDefaultProfileAndWithOptions() throws Exception
  {
    // The plain add item names the archive after the item with the rar extension. Run with RAR as
    // the format, the command only reports that it cannot write it.
    assertEquals("Add to \"photos.rar\"",menu("photos/").getMenu().findItem(R.id.menu_mainctx_add_archive).getTitle().toString());
    choose("photos/",R.id.menu_mainctx_add_archive);
    assertEquals("photos.rar: writing RAR archives is not available",Commands.messages(runStarted()).get(0));

    choose("notes.txt",R.id.menu_mainctx_add_options);
    Intent ask=shadowOf(main).getNextStartedActivityForResult().intent;
    GetArcNameActivity name=Robolectric.buildActivity(GetArcNameActivity.class,ask).setup().get();
    ((EditText)name.findViewById(R.id.getarcname_name)).setText("sent");
    name.findViewById(R.id.getarcname_zip).performClick();
    // Choosing ZIP and saving it as the default before OK changes what the plain add item uses
    // later.
    name.btnsavedef_clicked(null);
    name.btnok_clicked(null);
    shadowOf(main).receiveResult(ask,Activity.RESULT_OK,shadowOf(name).getResultIntent());
    runStarted();
    assertTrue(Lists.rows(list).contains("sent.zip"));

    choose("photos/",R.id.menu_mainctx_add_archive);
    runStarted();
    assertTrue("the saved ZIP default is used",Lists.rows(list).contains("photos.zip"));
  }

  @Test
  public void archiveFileItems() throws Exception
  {
    PopupMenu popup=menu("docs.rar");
    // An archive shows extract items, and Open archive is hidden for a name that already marks an
    // archive.
    assertEquals("Extract to \"docs/\"",popup.getMenu().findItem(R.id.menu_mainctx_extr_folder).getTitle().toString());
    assertFalse(popup.getMenu().findItem(R.id.menu_mainctx_open_archive).isVisible());
    popup.dismiss();
    assertEquals("dismissing restores the selection",0,main.listViewer.getSelectedCount());
    choose("docs.rar",R.id.menu_mainctx_extr_folder);
    runStarted();
    // Extracting to a folder creates docs/ from the archive name, and the entry keeps its own
    // docs/ path inside it.
    assertTrue(new File(root,"docs/docs/readme.txt").exists());
    // The extraction left the list inside the new folder, so it goes up before the next item.
    main.listViewer.changeDir("..",false);
    choose("docs.rar",R.id.menu_mainctx_extr_here);
    runStarted();
    // Extracting here puts the archive's top-level files straight into root.
    assertTrue(new File(root,"top.txt").exists());
    choose("pack.zip",R.id.menu_mainctx_extr_options);
    assertEquals(GetExtrOptActivity.class.getName(),shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());

    // data.bin, whose name does not mark an archive, offers Open archive, which lists it as the
    // zip it is.
    assertTrue(menu("data.bin").getMenu().findItem(R.id.menu_mainctx_open_archive).isVisible());
    choose("data.bin",R.id.menu_mainctx_open_archive);
    assertEquals(Arrays.asList("../","a/","top.txt"),Lists.rows(list));
  }

  @Test
  public void entriesOfAnArchive() throws Exception
  {
    Lists.click(list,"docs.rar");
    Lists.click(list,"docs/");
    assertTrue(menu("readme.txt").getMenu().findItem(R.id.menu_mainctx_rename).isVisible());
    choose("readme.txt",R.id.menu_mainctx_copy);
    main.listViewer.navigationEvent(1,0,"");
    // Pasting an archive entry onto disk extracts it through a command.
    main.onOptionsItemSelected(new RoboMenuItem(R.id.main_paste));
    runStarted();
    assertTrue(new File(root,"readme.txt").exists());

    Lists.click(list,"pack.zip");
    // Extract to folder on a folder inside an archive names the target after the archive, here
    // pack/, and keeps the entry's path.
    choose("a/",R.id.menu_mainctx_extr_folder);
    runStarted();
    assertTrue(new File(root,"pack/a/one.txt").exists());
  }

  @Test
  public void folderThatIsNotWritableUsesTheHomeFolder() throws Exception
  {
    // Denying all-files access makes root count as not writable.
    main.getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
      Process.myUid(),main.getPackageName(),AppOpsManager.MODE_IGNORED);
    choose("notes.txt",R.id.menu_mainctx_add_archive);
    assertEquals("The home folder is used instead",ShadowToast.getTextOfLatestToast());
    RarJni.LibCmdData cmd=(RarJni.LibCmdData)shadowOf(main).getNextStartedActivityForResult().intent.getSerializableExtra("cmddata");
    // The new archive goes to the app's external files folder instead, named after the file.
    assertEquals(main.getExternalFilesDir(null)+"/notes.rar",cmd.arcName);
    choose("notes.txt",R.id.menu_mainctx_delete);
    // For delete, the toast names the folder that is not writable instead.
    assertEquals("The folder "+root+" is not writable",ShadowToast.getTextOfLatestToast());
  }
}
