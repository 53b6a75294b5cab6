/*
 * Checks browsing in the main list: folders and archives are listed at the storage root, opened by
 * tapping and left with Back or "../", and an unreadable archive shows an error without moving.
 * The fixtures are a nested folder, a text file, a zip built by zip(), the shared RAR test archive
 * and a junk file named as a zip.
 */
package com.ralnevex.rar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class MainActivityTest extends Device
{
  /**
   * Arguments alternate entry name and text, so their count must be even; an odd count throws
   * ArrayIndexOutOfBoundsException at the last name. Text is written in the platform default
   * charset.
   */
  static void zip(File zipFile,String... namesAndTexts) throws Exception
  {
    try (ZipOutputStream zos=new ZipOutputStream(new FileOutputStream(zipFile)))
    {
      for (int i=0;i<namesAndTexts.length;i+=2)
      {
        zos.putNextEntry(new ZipEntry(namesAndTexts[i]));
        zos.write(namesAndTexts[i+1].getBytes());
      }
    }
  }

  @Before
  public void setUp() throws Exception
  {
    new File(root,"photos/2024").mkdirs();
    Files.write(new File(root,"notes.txt").toPath(),"hello".getBytes());
    zip(new File(root,"pack.zip"),"a/b/deep.txt","deep","top.txt","top");
    Files.copy(Paths.get("../shared/testdata/docs.rar"),new File(root,"docs.rar").toPath());
    Files.write(new File(root,"broken.zip").toPath(),"not an archive".getBytes());
  }

  @Test
  public void startListsFoldersAndArchivesAndBackReturns()
  {
    assertNotNull("App started its ad SDKs' stand-ins",App.ctx());
    MainActivity activity=Robolectric.buildActivity(MainActivity.class).setup().get();
    ListView list=activity.findViewById(R.id.main_list);
    TextView path=activity.findViewById(R.id.main_path);
    // The parent entry comes first, then folders, then files in name order.
    assertEquals(Arrays.asList("../","photos/","broken.zip","docs.rar","notes.txt","pack.zip"),Lists.rows(list));
    assertEquals(root.getPath(),path.getText().toString());

    Lists.click(list,"photos/");
    assertEquals(Arrays.asList("../","2024/"),Lists.rows(list));
    // Back from a subfolder returns to the folder it was opened from.
    activity.onBackPressed();
    assertEquals(root.getPath(),activity.listViewer.curDir);

    Lists.click(list,"pack.zip");
    assertEquals(Arrays.asList("../","a/","top.txt"),Lists.rows(list));
    Lists.click(list,"a/");
    Lists.click(list,"b/");
    assertEquals(Arrays.asList("../","deep.txt"),Lists.rows(list));
    assertEquals(root+"/pack.zip/a/b",path.getText().toString());
    // Three Backs go from a/b to a, then to the archive root, then out of the archive.
    activity.onBackPressed();
    activity.onBackPressed();
    activity.onBackPressed();
    assertEquals(null,activity.listViewer.getArcName());

    Lists.click(list,"docs.rar");
    // docs.rar is read with arcFormat 0; its top level holds a folder and a file.
    assertEquals(0,activity.listViewer.arcInfo.arcFormat);
    assertEquals(Arrays.asList("../","docs/","top.txt"),Lists.rows(list));
    Lists.click(list,"docs/");
    assertEquals(Arrays.asList("../","notes/","readme.txt"),Lists.rows(list));
    // Two "../" taps climb from docs/ to the archive root and then out to the storage root.
    Lists.click(list,"../");
    Lists.click(list,"../");
    assertEquals(root.getPath(),path.getText().toString());

    Lists.click(list,"broken.zip");
    // The failed open shows a dialog and leaves the path unchanged.
    assertEquals("Cannot open "+root+"/broken.zip",shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    assertEquals(root.getPath(),path.getText().toString());

    // With no folder left to go back to, Back finishes the activity.
    activity.onBackPressed();
    assertTrue("Back leaves the app when nothing is left",activity.isFinishing());
  }
}
