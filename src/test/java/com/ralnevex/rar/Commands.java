/*
 * Test helpers that launch BackgroundCommand with a command in "cmddata" and pump the main looper
 * until the command finishes or opens a question screen. The user's answer is fed back as an
 * activity result. The fragment's done flag marks the end, and messages reads the rows the screen
 * listed.
 */
package com.ralnevex.rar;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

/**
 * Runs archive commands through the command screen and answers its questions.
 */
class Commands
{
  static ActivityController<BackgroundCommand> start(RarJni.LibCmdData cmdData)
  {
    Intent intent=new Intent(RuntimeEnvironment.getApplication(),BackgroundCommand.class).putExtra("cmddata",cmdData);
    return Robolectric.buildActivity(BackgroundCommand.class,intent).setup();
  }

  /**
   * The command is a character code such as 'X' or 'B', stored as an int. The names field keeps
   * its default when no names are given.
   */
  static RarJni.LibCmdData cmd(int command,String arcName,String... names)
  {
    RarJni.LibCmdData cmdData=new RarJni.LibCmdData();
    cmdData.command=command;
    cmdData.arcName=arcName;
    if (names.length>0)
      cmdData.names=names;
    return cmdData;
  }

  /**
   * Runs the UI thread until the command ends or asks a question; returns the question or null.
   */
  static ShadowActivity.IntentForResult next(BackgroundCommand screen) throws InterruptedException
  {
    // Runs at most 1000 rounds of 10 ms, about ten seconds, before failing.
    for (int i=0;i<1000;i++)
    {
      shadowOf(Looper.getMainLooper()).idle();
      ShadowActivity.IntentForResult asked=shadowOf(screen).getNextStartedActivityForResult();
      if (asked!=null)
        return asked;
      // One more idle after the end lets results posted by the finishing command reach the UI.
      if (screen.fragment.done)
      {
        shadowOf(Looper.getMainLooper()).idle();
        return null;
      }
      Thread.sleep(10);
    }
    throw new AssertionError("the command neither ended nor asked");
  }

  static BackgroundCommand run(RarJni.LibCmdData cmdData) throws InterruptedException
  {
    BackgroundCommand screen=start(cmdData).get();
    assertTrue(next(screen)==null);
    return screen;
  }

  /**
   * Opens the asking screen, lets the user act on it, and hands its result to the command.
   */
  static <T extends Activity> void answer(BackgroundCommand screen,ShadowActivity.IntentForResult asked,Class<T> type,java.util.function.Consumer<T> user)
  {
    T activity=Robolectric.buildActivity(type,asked.intent).setup().get();
    user.accept(activity);
    // Passes the answering screen's own result code and intent, so a cancel reaches the command as
    // a cancel.
    shadowOf(screen).receiveResult(asked.intent,shadowOf(activity).getResultCode(),shadowOf(activity).getResultIntent());
  }

  static ArrayList<String> messages(BackgroundCommand screen)
  {
    ListView list=screen.findViewById(R.id.bckcmd_msglist);
    ArrayList<String> msgs=new ArrayList<>();
    // Reads rows through the adapter, so rows that are not laid out on screen are included too.
    for (int i=0;i<list.getAdapter().getCount();i++)
      msgs.add((String)list.getAdapter().getItem(i));
    return msgs;
  }
}
