/*
 * An activity that shows a command run by a retained BackgroundFragment. The fragment is found by
 * the tag "bckcmd", or is created once with the command data from the launching intent. The
 * fragment owns the message lists, error count, progress and done flag. The activity only binds
 * views to them, so a rebuilt screen picks up where the old one left off. The fragment's worker
 * reports back through commandDone, and the caller started by start gets its result under REQUEST.
 */
package com.ralnevex.rar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import java.io.File;
import java.util.ArrayList;

/**
 * The screen of a running archive command: progress, the file being processed and the messages.
 * It closes by itself when the command ends without messages.
 */
public class BackgroundCommand extends AppCompatActivity
{
  /**
   * Request code under which the caller receives the close result.
   */
  static final int REQUEST=20;
  BackgroundFragment fragment;
  ArrayAdapter<String> msgAdapter;

  static void start(Activity activity,RarJni.LibCmdData cmdData)
  {
    Intent intent=new Intent(activity,BackgroundCommand.class);
    intent.putExtra("cmddata",cmdData);
    activity.startActivityForResult(intent,REQUEST);
  }

  /**
   * msgList and msgCodes grow together, so an index in one matches the other. The adapter is bound
   * to the fragment's msgList, so it must be told about each addition.
   */
  public void addMessage(int code,ArrayList<String> msgList,ArrayList<Integer> msgCodes,String msg,boolean incErrCount)
  {
    msgList.add(msg);
    msgCodes.add(code);
    if (incErrCount)
      fragment.errCount++;
    msgAdapter.notifyDataSetChanged();
    notifyUpdate();
  }

  /**
   * The error count field stays unchanged until the first counted error.
   */
  public void notifyUpdate()
  {
    ((TextView)findViewById(R.id.bckcmd_elapsedtime)).setText(fragment.api.getElapsedTime());
    if (fragment.errCount>0)
      ((TextView)findViewById(R.id.bckcmd_errors)).setText(String.valueOf(fragment.errCount));
  }

  public void notifyProgress(int progress)
  {
    ((ProgressBar)findViewById(R.id.bckcmd_progress)).setProgress(progress);
  }

  /**
   * With no messages the screen closes on its own. Otherwise the cancel button becomes Close, so
   * the user can read the list first.
   */
  void commandDone()
  {
    notifyUpdate();
    if (fragment.msgList.isEmpty())
      close();
    else
      ((Button)findViewById(R.id.bckcmd_cancel)).setText(R.string.close);
  }

  /**
   * The result tells the caller where an extraction went, so that it can show it.
   */
  private void close()
  {
    Intent intent=new Intent();
    RarJni.LibCmdData cmd=fragment.cmdData;
    // A cancelled extraction may have kept the name of a file that it did not write.
    if (cmd.command=='X' && cmd.displayExtracted && fragment.api.firstExtracted!=null &&
        new File(cmd.destPath,fragment.api.firstExtracted).exists())
    {
      intent.putExtra("destpath",cmd.destPath);
      intent.putExtra("firstextracted",fragment.api.firstExtracted);
    }
    setResult(RESULT_OK,intent);
    finish();
  }

  /**
   * Before the command is done, this only asks the fragment to cancel. The screen stays open until
   * the worker ends and commandDone runs.
   */
  public void btncancel_clicked(View v)
  {
    if (fragment.done)
      close();
    else
      fragment.cancel();
  }

  /**
   * Back acts like the cancel button, so it never leaves a running command without cancelling it.
   */
  @Override
  public void onBackPressed() {btncancel_clicked(null);}

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    SystemF.setTheme(this,2);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_bckcmd);
    setFinishOnTouchOutside(false);
    // Kept on only while this screen is shown.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    FragmentManager fm=getSupportFragmentManager();
    // After a rebuild such as a rotation, the retained fragment is found here, so the command is
    // not started again.
    fragment=(BackgroundFragment)fm.findFragmentByTag("bckcmd");
    if (fragment==null)
    {
      fragment=new BackgroundFragment();
      Bundle args=new Bundle();
      args.putSerializable("cmddata",getIntent().getSerializableExtra("cmddata"));
      fragment.setArguments(args);
      // commitNow runs the fragment's onCreate at once, so fragment.cmdData is set before the
      // check below.
      fm.beginTransaction().add(fragment,"bckcmd").commitNow();
      // The benchmark has no archive to name in the title.
      if (fragment.cmdData.command=='B')
        setTitle(R.string.benchmark);
    }
    else
      setTitle(savedInstanceState.getCharSequence("title"));
    // Binding to the fragment's list brings back messages that arrived before a rebuild.
    msgAdapter=new ArrayAdapter<>(this,R.layout.listview_profile,fragment.msgList);
    ((ListView)findViewById(R.id.bckcmd_msglist)).setAdapter(msgAdapter);
    notifyProgress(fragment.progress);
    // The command may have ended while no screen was attached, so its end state is applied here.
    if (fragment.done)
      commandDone();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    // The restoring branch of onCreate reads this back, because a rebuilt screen does not set the
    // benchmark title itself.
    outState.putCharSequence("title",getTitle());
  }
}
