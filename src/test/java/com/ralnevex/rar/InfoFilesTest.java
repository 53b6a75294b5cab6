/*
 * Opens the file information screen from the main list with a folder and a file selected, then
 * checks counts, total size, checksum text, saving the checksums to a file and the main list's
 * refresh after closing. Counting and hashing run on worker threads, so the test polls views while
 * idling the main looper. Hash results are read by pressing copy and reading the system clipboard.
 */
package com.ralnevex.rar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class InfoFilesTest extends Device
{
  MainActivity main;

  @Before
  public void setUp() throws Exception
  {
    // other.txt is empty and stays unselected, so it must not show up in any count.
    new File(root,"photos").mkdir();
    Files.write(new File(root,"photos/a.txt").toPath(),"abc".getBytes());
    Files.write(new File(root,"notes.txt").toPath(),"hello".getBytes());
    new File(root,"other.txt").createNewFile();
    main=Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  /**
   * Runs the UI thread until the view shows text, while the worker threads compute.
   */
  static void waitFor(Activity activity,int id) throws InterruptedException
  {
    // Keeps going while the view is disabled or its text is empty, for at most 500 rounds of 10
    // ms, then returns without failing, leaving a timeout to the assertions that follow.
    for (int i=0;i<500 && !activity.findViewById(id).isEnabled() | ((TextView)activity.findViewById(id)).getText().length()==0;i++)
    {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
  }

  String hash(InfoFiles info,int button) throws InterruptedException
  {
    info.findViewById(button).performClick();
    // Gives the run a moment to start before waiting on the save button; the test treats an
    // enabled save button as the end of the run.
    Thread.sleep(50);
    waitFor(info,R.id.info_save);
    info.findViewById(R.id.info_copy).performClick();
    // Copy puts the whole hash text on the clipboard, one line per file.
    ClipboardManager cm=(ClipboardManager)info.getSystemService(Context.CLIPBOARD_SERVICE);
    return cm.getPrimaryClip().getItemAt(0).getText().toString();
  }

  @Test
  public void countsHashesSavesAndCopies() throws Exception
  {
    ListView list=main.findViewById(R.id.main_list);
    for (String name : new String[] {"photos/","notes.txt"})
      ((CheckBox)Lists.row(list,Lists.indexOf(list,name)).findViewById(R.id.filelist_check)).setChecked(true);
    main.onOptionsItemSelected(new RoboMenuItem(R.id.main_info));
    Intent intent=shadowOf(main).getNextStartedActivityForResult().intent;
    InfoFiles info=Robolectric.buildActivity(InfoFiles.class,intent).setup().get();
    waitFor(info,R.id.info_file_count);
    // The files are a.txt inside photos and notes.txt; the folder count is 1 for photos, and 8
    // bytes is 3 for "abc" plus 5 for "hello".
    assertEquals("2",((TextView)info.findViewById(R.id.info_file_count)).getText().toString());
    assertEquals("1",((TextView)info.findViewById(R.id.info_folder_count)).getText().toString());
    assertEquals("8",((TextView)info.findViewById(R.id.info_total_size)).getText().toString());

    // Each line holds the hash, two spaces and the path relative to the listed folder; the values
    // are those of "abc" and "hello".
    assertEquals("352441c2  photos/a.txt\n3610a686  notes.txt\n",hash(info,R.id.info_crc32));
    String sha256=hash(info,R.id.info_sha256);
    assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad  photos/a.txt\n"+
      "2cf24dba5fb0a30e26e83b2ac5b9e29e1b161e5c1fa7425e73043362938b9824  notes.txt\n",sha256);

    info.findViewById(R.id.info_save).performClick();
    Intent saveIntent=shadowOf(info).getNextStartedActivityForResult().intent;
    // After a SHA-256 run the proposed file name names that algorithm.
    assertEquals("checksum_sha256.txt",saveIntent.getStringExtra("fname"));
    Browse browse=Robolectric.buildActivity(Browse.class,saveIntent).setup().get();
    ((EditText)browse.findViewById(R.id.browse_savename)).setText("sums.txt");
    browse.btnok_clicked(null);
    shadowOf(info).receiveResult(saveIntent,Activity.RESULT_OK,shadowOf(browse).getResultIntent());
    // The saved file holds exactly the text that copy produced.
    assertEquals(sha256,new String(Files.readAllBytes(new File(root,"sums.txt").toPath())));

    info.btnclose_clicked(null);
    Intent closed=shadowOf(info).getResultIntent();
    // Closing returns the saved file's path, and main refreshes its list so sums.txt shows up.
    assertEquals(root+"/sums.txt",closed.getStringExtra("fname"));
    shadowOf(main).receiveResult(intent,Activity.RESULT_OK,closed);
    assertEquals(true,Lists.rows(list).contains("sums.txt"));

    // Updates that a hash run posted before its screen went away are dropped, with no crash.
    info.findViewById(R.id.info_md5).performClick();
    // Waits, without running the looper, until the MD5 of the second item, notes.txt, is stored in
    // the retained fragment, so its view updates are still queued.
    for (int i=0;i<500 && info.retainedFragment.hashItems.get(1).hash==null;i++)
      Thread.sleep(10);
    // With hostActivity cleared, the idle runs those queued updates, which must then leave the
    // screen alone.
    info.retainedFragment.hostActivity=null;
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void emptySelectionShowsItsMessage()
  {
    main.onOptionsItemSelected(new RoboMenuItem(R.id.main_info));
    // An empty selection shows the toast and starts no activity.
    assertEquals("No files selected",ShadowToast.getTextOfLatestToast());
    assertEquals(null,shadowOf(main).getNextStartedActivityForResult());
  }
}
