/*
 * Runs extraction commands end to end against a zip built on the fly and a copied RAR archive,
 * then checks the progress screen, the questions it asks, and the files it writes. Each test
 * builds command data with Commands, runs or starts the BackgroundCommand screen, and reads its
 * views and result intent. Questions from the worker side appear either as dialogs or as
 * activities started for result, and the tests answer them by pumping the main looper and handing
 * replies back. Tests that call the background API from their own threads idle the looper between
 * steps so that posted updates get delivered.
 */
package com.ralnevex.rar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

public class ExtractTest extends Device
{
  File dest;

  @Before
  public void setUp() throws Exception
  {
    dest=new File(root,"out");
    // pack.zip holds three entries, one of them two folders deep, so path handling and per-file
    // questions both have something to act on.
    MainActivityTest.zip(new File(root,"pack.zip"),"a/b/deep.txt","deep","a/one.txt","1","top.txt","top");
    Files.copy(Paths.get("../shared/testdata/docs.rar"),new File(root,"docs.rar").toPath());
  }

  static String read(File file) throws Exception
  {
    return new String(Files.readAllBytes(file.toPath()));
  }

  @Test
  public void screenShowsTheCommandAndWaitsForTheUser() throws Exception
  {
    // displayExtracted makes the result intent carry the name of the first extracted file, checked
    // below as firstextracted.
    RarJni.LibCmdData cmd=Commands.cmd('X',root+"/docs.rar");
    cmd.destPath=dest.getPath();
    cmd.displayExtracted=true;
    BackgroundCommand screen=Commands.run(cmd);
    assertEquals("Extracting from docs.rar",screen.getTitle().toString());
    // With no errors the screen finishes itself when the run ends; in errorsStayOnTheScreen it
    // stays open instead.
    assertTrue(screen.isFinishing());
    assertEquals("top.txt",((TextView)screen.findViewById(R.id.bckcmd_filename)).getText().toString());
    // Elapsed time is shown as hours, minutes and seconds, and only the seconds may vary with
    // machine speed.
    assertTrue(((TextView)screen.findViewById(R.id.bckcmd_elapsedtime)).getText().toString().matches("00:00:\\d\\d"));
    assertEquals(100,((ProgressBar)screen.findViewById(R.id.bckcmd_progress)).getProgress());
    assertEquals("docs/readme.txt",shadowOf(screen).getResultIntent().getStringExtra("firstextracted"));
    BackgroundAPI api=screen.fragment.api;
    // waitMessage blocks its caller until the box is closed, so it runs on its own thread while
    // the test polls the main looper up to 500 times at 10 ms for the dialog to appear.
    Thread worker=new Thread(() -> api.waitMessage("Insert the disk"));
    worker.start();
    for (int i=0;i<500 && ShadowAlertDialog.getLatestAlertDialog()==null;i++)
    {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // The join is bounded, so a wait that never ends fails the assertion below instead of hanging
    // the run.
    worker.join(2000);
    assertFalse("a wait message ends when its box is closed",worker.isAlive());

    // A benchmark update posted before the screen goes away is dropped, with no crash.
    Thread bench=new Thread(() -> api.benchmarkProgress(1,1,1,false));
    bench.start();
    bench.join();
    // Clearing hostActivity acts as the screen being gone; the idle then runs the bench update
    // queued above, which must be dropped.
    screen.fragment.hostActivity=null;
    shadowOf(Looper.getMainLooper()).idle();
    // One of four gives the stored progress of 25, that is 1 × 100 / 4, even with no screen to
    // show it.
    api.totalProgress('P',1,4);
    assertEquals("progress is kept while the screen is away",25,screen.fragment.progress);
    // The question thread blocks; the 600 ms sleep gives it time to act, and no activity may be
    // started while hostActivity is null.
    new Thread(() -> api.askNextVolume(root+"/docs.part2.rar")).start();
    Thread.sleep(600);
    assertEquals("a question waits while the screen is away",null,shadowOf(screen).getNextStartedActivityForResult());
    // Restoring the host lets the held question go out; the loop polls up to 200 times for the
    // AskNextVolume request.
    screen.fragment.hostActivity=screen;
    ShadowActivity.IntentForResult asked=null;
    for (int i=0;i<200 && (asked=shadowOf(screen).getNextStartedActivityForResult())==null;i++)
    {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    assertEquals(AskNextVolume.class.getName(),asked.intent.getComponent().getClassName());
    // Replies to the held question through the same API object.
    api.postResult("C");
  }

  @Test
  public void errorsStayOnTheScreen() throws Exception
  {
    Files.write(new File(root,"broken.zip").toPath(),"junk".getBytes());
    RarJni.LibCmdData cmd=Commands.cmd('X',"",root+"/broken.zip",root+"/missing.rar",root+"/pack.zip");
    // The destination is an existing file, so the entries of pack.zip cannot be created beneath
    // it.
    cmd.destPath=root+"/docs.rar";
    BackgroundCommand screen=Commands.run(cmd);
    ArrayList<String> msgs=Commands.messages(screen);
    // Each archive's messages begin with its name; an archive that fails to open adds its error
    // and an empty line before the next name.
    assertEquals(Arrays.asList(root+"/broken.zip","Cannot open "+root+"/broken.zip","",root+"/missing.rar",
      "Cannot open "+root+"/missing.rar","",root+"/pack.zip"),msgs.subList(0,7));
    assertEquals("Cannot create file "+root+"/docs.rar/a/b/deep.txt",msgs.get(7));
    assertFalse(screen.isFinishing());
    assertEquals("Close",((TextView)screen.findViewById(R.id.bckcmd_cancel)).getText().toString());
    // Five fits the two archives that fail to open plus the three pack.zip entries that cannot be
    // created.
    assertEquals("5",((TextView)screen.findViewById(R.id.bckcmd_errors)).getText().toString());
    // With errors the cancel button reads Close, and only pressing it ends the screen.
    screen.btncancel_clicked(null);
    assertTrue(screen.isFinishing());
  }

  /**
   * Presses an AskReplace button by id through its click handler, the same path a tap takes.
   */
  static void press(AskReplace ask,int id) {ask.btn_clicked(ask.findViewById(id));}

  /**
   * Answers the current question with the given button and returns the next question the screen
   * asks, or null once none follows.
   */
  ShadowActivity.IntentForResult answerReplace(BackgroundCommand screen,ShadowActivity.IntentForResult asked,int button) throws Exception
  {
    Commands.answer(screen,asked,AskReplace.class,ask -> press(ask,button));
    return Commands.next(screen);
  }

  @Test
  public void askReplaceAnswersAreHonoured() throws Exception
  {
    RarJni.LibCmdData cmd=Commands.cmd('X',root+"/pack.zip");
    cmd.destPath=dest.getPath();
    // The first run fills dest; each file is then overwritten with "old" so the second run finds
    // all three present.
    Commands.run(cmd);
    for (String name : new String[] {"a/b/deep.txt","a/one.txt","top.txt"})
      Files.write(new File(dest,name).toPath(),"old".getBytes());

    BackgroundCommand screen=Commands.start(cmd).get();
    // Questions follow the entry order: deep.txt, then one.txt, then top.txt.
    ShadowActivity.IntentForResult asked=Commands.next(screen);
    assertEquals(dest+"/a/b/deep.txt",asked.intent.getStringExtra("fname"));
    // No keeps deep.txt as "old", Yes replaces one.txt with "1", and rename-all writes top.txt's
    // content to top(1).txt with no question after it.
    asked=answerReplace(screen,asked,R.id.askreplace_no);
    asked=answerReplace(screen,asked,R.id.askreplace_yes);
    assertEquals(null,answerReplace(screen,asked,R.id.askreplace_renall));
    assertEquals("old",read(new File(dest,"a/b/deep.txt")));
    assertEquals("1",read(new File(dest,"a/one.txt")));
    assertEquals("top",read(new File(dest,"top(1).txt")));

    // Each all-files answer is given at the first question and must cover the rest: only
    // yes-to-all brings back "top", while no-to-all and cancel leave "old".
    for (int button : new int[] {R.id.askreplace_yesall,R.id.askreplace_noall,R.id.askreplace_cancel})
    {
      Files.write(new File(dest,"a/b/deep.txt").toPath(),"old".getBytes());
      Files.write(new File(dest,"top.txt").toPath(),"old".getBytes());
      // A fresh command, as the intent that carries it is copied on a device.
      cmd=Commands.cmd('X',root+"/pack.zip");
      cmd.destPath=dest.getPath();
      screen=Commands.start(cmd).get();
      assertEquals("one question for all files",null,answerReplace(screen,Commands.next(screen),button));
      assertEquals(button==R.id.askreplace_yesall ? "top" : "old",read(new File(dest,"top.txt")));
      if (button==R.id.askreplace_noall)
        assertEquals("skipped files count as done",100,((ProgressBar)screen.findViewById(R.id.bckcmd_progress)).getProgress());
    }
  }

  @Test
  public void optionsScreenDrivesSeveralArchivesAndDisplaysTheResult() throws Exception
  {
    MainActivity main=Robolectric.buildActivity(MainActivity.class).setup().get();
    // Two archives at once go through the options screen before any command is built.
    CmdExtract.getExtrOpt(main,null,new String[] {root+"/docs.rar",root+"/pack.zip"});
    ShadowActivity.IntentForResult optAsked=shadowOf(main).getNextStartedActivityForResult();
    GetExtrOptActivity opt=Robolectric.buildActivity(GetExtrOptActivity.class,optAsked.intent).setup().get();
    ((TextView)opt.findViewById(R.id.getextr_destpath)).setText(dest.getPath());
    ((Switch)opt.findViewById(R.id.getextr_arctosubfolders)).setChecked(true);
    ((Switch)opt.findViewById(R.id.getextr_nopath)).setChecked(true);
    opt.btnok_clicked(null);
    // The options result goes back to main, which then starts the command screen with the command
    // data in its intent under "cmddata".
    shadowOf(main).receiveResult(optAsked.intent,Activity.RESULT_OK,shadowOf(opt).getResultIntent());

    Intent cmdIntent=shadowOf(main).getNextStartedActivityForResult().intent;
    BackgroundCommand screen=Commands.run((RarJni.LibCmdData)cmdIntent.getSerializableExtra("cmddata"));
    // Archive-to-subfolders puts each archive under a folder named after it, and no-path drops a/b
    // from deep.txt.
    assertTrue(new File(dest,"docs/readme.txt").exists());
    assertTrue(new File(dest,"pack/deep.txt").exists());
    // After the result, main shows dest and selects docs/, the folder of the first extracted name
    // docs/readme.txt.
    shadowOf(main).receiveResult(cmdIntent,Activity.RESULT_OK,shadowOf(screen).getResultIntent());
    assertEquals(dest.getPath(),main.listViewer.curDir);
    ListView list=main.findViewById(R.id.main_list);
    assertEquals(Lists.indexOf(list,"docs/"),list.getSelectedItemPosition());
  }
}
