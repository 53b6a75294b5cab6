package com.ralnevex.rar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * Runs an archive command on a worker thread. It is retained, so the command and its messages
 * survive the screen being rebuilt; hostActivity is null while no screen is attached.
 */
public class BackgroundFragment extends Fragment
{
  volatile BackgroundCommand hostActivity;   // Read by the worker while the UI thread sets it.
  RarJni.LibCmdData cmdData;
  final ArrayList<String> msgList=new ArrayList<>();
  final ArrayList<Integer> msgCodes=new ArrayList<>();
  long startTime;
  int errCount,progress;
  volatile boolean done;
  BckThread bckThread;
  BackgroundAPI api;
  private volatile boolean cancelled;

  class BckThread implements Runnable
  {
    void totalProgress(int progress) {BackgroundFragment.this.progress=progress;}

    @Override
    public void run()
    {
      // The worker keeps the device awake while the engine runs.
      api.wakeLockAcquire();
      try
      {
        new RarJni().libCommand(cmdData,api);
      }
      finally
      {
        api.wakeLockRelease();
        api.clean();
      }
      // Done is set on the UI thread after the messages that the command posted, and a screen
      // attached later sees it in its onCreate.
      api.waitIfInBackground();
      hostActivity.runOnUiThread(new Runnable() {public void run() {
        done=true;
        if (hostActivity!=null)
          hostActivity.commandDone();
      }});
    }
  }

  boolean isCancelled() {return cancelled;}

  void cancel()
  {
    cancelled=true;
    // Wakes a worker that waits for an answer.
    api.postResult("C");
  }

  @Override
  public void onAttach(Context context)
  {
    super.onAttach(context);
    hostActivity=(BackgroundCommand)context;
  }

  @Override
  public void onDetach()
  {
    super.onDetach();
    hostActivity=null;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setRetainInstance(true);
    cmdData=(RarJni.LibCmdData)getArguments().getSerializable("cmddata");
    api=new BackgroundAPI(this);
    startTime=System.currentTimeMillis();
    bckThread=new BckThread();
    new Thread(bckThread).start();
  }

  @Override
  public void onActivityResult(int requestCode,int resultCode,Intent data)
  {
    super.onActivityResult(requestCode,resultCode,data);
    api.onActivityResult(requestCode,resultCode,data);
  }
}
