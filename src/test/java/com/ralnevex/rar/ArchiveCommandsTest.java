/*
 * Robolectric tests that run archive commands through the BackgroundCommand screen using the
 * Commands helpers. They answer its password and next-volume questions, edit a zip comment from
 * the main menu and run the benchmark. Files go under root, inherited from Device, and are copied
 * from the shared test data folder.
 */
package com.ralnevex.rar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipFile;

public class ArchiveCommandsTest extends Device
{
  @Test
  public void passwordIsAskedCachedRememberedAndCancelled() throws Exception
  {
    File locked=new File(root,"locked.rar");
    Files.copy(Paths.get("../shared/testdata/locked.rar"),locked.toPath());
    RarJni.LibCmdData cmd=Commands.cmd('X',locked.getPath());
    cmd.destPath=root+"/out";
    BackgroundCommand screen=Commands.start(cmd).get();
    // Extracting the locked archive stops to ask for a password, and the archive is named in
    // "arcname".
    ShadowActivity.IntentForResult asked=Commands.next(screen);
    assertEquals(locked.getPath(),asked.intent.getStringExtra("arcname"));
    Commands.answer(screen,asked,GetPassword.class,psw -> {
      ((EditText)psw.findViewById(R.id.getpsw_password)).setText("wrong");
      psw.btnok_clicked(null);
    });
    // After a wrong password the command ends without asking again. It reports the entry as a
    // checksum error and leaves no extracted file.
    assertEquals(null,Commands.next(screen));
    assertEquals("secret.txt: checksum error or wrong password",Commands.messages(screen).get(0));
    assertFalse(new File(root,"out/secret.txt").exists());

    // With keepBroken the damaged output is kept. The password typed earlier comes from the cache,
    // so no question appears and only the same single message is shown.
    cmd.keepBroken=true;
    screen=Commands.run(cmd);
    assertEquals("the archive's password is cached",1,Commands.messages(screen).size());
    assertTrue(new File(root,"out/secret.txt").exists());
    // The cache holds the password under the archive path.
    assertArrayEquals("wrong".toCharArray(),PasswordCache.getInstance().getPassword(locked.getPath()));

    // A copy under another name has no cached entry, so the question comes back.
    cmd.arcName=root+"/other.rar";
    Files.copy(locked.toPath(),new File(cmd.arcName).toPath());
    screen=Commands.start(cmd).get();
    Commands.answer(screen,Commands.next(screen),GetPassword.class,psw -> psw.btncancel_clicked(null));
    assertEquals(null,Commands.next(screen));
    assertEquals("Cancel stops with no message",0,Commands.messages(screen).size());
    screen=Commands.start(cmd).get();
    Commands.answer(screen,Commands.next(screen),GetPassword.class,psw -> {
      ((EditText)psw.findViewById(R.id.getpsw_password)).setText("kept");
      ((CheckBox)psw.findViewById(R.id.getpsw_remember)).setChecked(true);
      psw.btnok_clicked(null);
    });
    // This runs the command to its end, so the answer is handled before the cache is read.
    Commands.next(screen);
    assertArrayEquals("remembered for any archive","kept".toCharArray(),PasswordCache.getInstance().getPassword("/any.rar"));
  }

  @Test
  public void missingVolumeIsAskedForAndCancelStops() throws Exception
  {
    File part1=new File(root,"long.part1.rar");
    Files.copy(Paths.get("../shared/testdata/long.part1.rar"),part1.toPath());
    RarJni.LibCmdData cmd=Commands.cmd('X',part1.getPath());
    cmd.destPath=root+"/out";
    BackgroundCommand screen=Commands.start(cmd).get();
    // Extraction reaches the end of part one and asks for the next volume, offering a name beside
    // the first part.
    ShadowActivity.IntentForResult asked=Commands.next(screen);
    assertEquals(root+"/long.part2.rar",asked.intent.getStringExtra("arcname"));
    String part2=new File("../shared/testdata/long.part2.rar").getCanonicalPath();
    // The answer points at part two in the test data folder instead of a copy beside part one.
    Commands.answer(screen,asked,AskNextVolume.class,ask -> {
      ((EditText)ask.findViewById(R.id.asknextvol_name)).setText(part2);
      ask.btnok_clicked(null);
    });
    assertEquals(null,Commands.next(screen));
    String text=new String(Files.readAllBytes(new File(root,"out/long.txt").toPath()));
    // The joined text runs from the first line in part one to the last line in part two.
    assertTrue(text.startsWith("line 000 ") && text.endsWith("line 039 of a file split across two volumes\n"));

    new File(root,"out/long.txt").delete();
    // With displayExtracted set, a cancelled run must still return no "destpath" to show.
    cmd.displayExtracted=true;
    screen=Commands.start(cmd).get();
    Commands.answer(screen,Commands.next(screen),AskNextVolume.class,ask -> ask.btncancel_clicked(null));
    assertEquals(null,Commands.next(screen));
    assertEquals(0,Commands.messages(screen).size());
    assertFalse(new File(root,"out/long.txt").exists());
    assertEquals("nothing to display",null,shadowOf(screen).getResultIntent().getStringExtra("destpath"));
  }

  @Test
  public void commentFromTheMainMenu() throws Exception
  {
    MainActivityTest.zip(new File(root,"c.zip"),"a.txt","a");
    MainActivity main=Robolectric.buildActivity(MainActivity.class).setup().get();
    main.listViewer.openArchive(root+"/c.zip","");
    RoboMenu menu=new RoboMenu(main);
    main.onCreateOptionsMenu(menu);
    main.onPrepareOptionsMenu(menu);
    assertFalse("Information reads files on disk only",menu.findItem(R.id.main_info).isVisible());
    // The comment item asks InfoComment for the text. Its saved result goes back to the main
    // screen, which then starts a command carrying the text in "cmddata".
    main.onOptionsItemSelected(new RoboMenuItem(R.id.main_comment));
    ShadowActivity.IntentForResult asked=shadowOf(main).getNextStartedActivityForResult();
    InfoComment info=Robolectric.buildActivity(InfoComment.class,asked.intent).setup().get();
    ((EditText)info.findViewById(R.id.info_comment_text)).setText("new comment");
    info.btnsave_clicked(null);
    shadowOf(main).receiveResult(asked.intent,Activity.RESULT_OK,shadowOf(info).getResultIntent());
    Intent cmdIntent=shadowOf(main).getNextStartedActivityForResult().intent;
    // Running that command writes the comment into the zip, which is read back with java.util.zip.
    Commands.run((RarJni.LibCmdData)cmdIntent.getSerializableExtra("cmddata"));
    try (ZipFile zf=new ZipFile(new File(root,"c.zip")))
    {
      assertEquals("new comment",zf.getComment());
    }
  }

  @Test
  public void benchmarkShowsSpeedsUntilCancelledAndHoldsTheWakeLock() throws Exception
  {
    // Command 'B' with no archive name runs the benchmark.
    ActivityController<BackgroundCommand> controller=Commands.start(Commands.cmd('B',""));
    BackgroundCommand screen=controller.get();
    assertEquals("Benchmark",screen.getTitle().toString());
    TextView average=screen.findViewById(R.id.bckcmd_resspeed);
    // Polls up to 800 times, roughly eight seconds, until the average speed first appears.
    for (int i=0;i<800 && average.getText().length()==0;i++)
    {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    // The current speed is shown with digit groups separated by spaces, which are removed before
    // parsing.
    assertTrue(Long.parseLong(((TextView)screen.findViewById(R.id.bckcmd_curspeed)).getText().toString().replace(" ",""))>0);
    assertTrue(((TextView)screen.findViewById(R.id.bckcmd_processed)).getText().length()>0);

    // The retained command survives the screen being rebuilt.
    BackgroundCommand rebuilt=controller.recreate().get();
    assertTrue(!rebuilt.fragment.done);
    // Cancelling on the rebuilt screen stops the retained command and releases the wake lock.
    rebuilt.btncancel_clicked(null);
    assertEquals(null,Commands.next(rebuilt));
    assertTrue(rebuilt.isFinishing());
    PowerManager.WakeLock lock=ShadowPowerManager.getLatestWakeLock();
    assertFalse(lock.isHeld());
  }
}
