/*
 * Lets a background archive worker thread drive the host activity's UI and ask the user questions.
 * Display updates are posted to the UI thread through runOnUiThread, and a question dialog is
 * started with startActivityForResult. The worker then blocks on a queue until onActivityResult or
 * quitWaitMessage posts a result string, where "C" means cancel. While the host activity is
 * detached the worker polls until it returns. During both kinds of waiting, any held partial wake
 * lock is released and then taken again, so the device is not held awake while idle.
 */
package com.ralnevex.rar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;

import static com.ralnevex.rar.MixF.toPercent;
import static com.ralnevex.rar.PathF.pointToName;
import static com.ralnevex.rar.StrF.spaceFormat;
import static com.ralnevex.rar.StrF.st;

public class BackgroundAPI
{
  /**
   * Set by askReplace from the answers "AR" and "C". Once set, later askReplace calls return at
   * once without a dialog, and nothing shown here clears them.
   */
  private boolean cancelAll,autorenameAll;
  /**
   * Name of the archive whose header line was last added to the message list, so each archive's
   * name is printed once before its messages.
   */
  private String lastMsgArcName="";
  /**
   * Number of archive headers added so far; it is used to put a blank separator line before every
   * header except the first.
   */
  private int msgArcNameCount;
  /**
   * Subtitle or window title saved at a start event, so the matching end event can put it back.
   */
  private String savedTitle;
  /**
   * Password characters from the last password dialog result; clean() overwrites them with zeros.
   */
  private char[] pswResult;
  BackgroundFragment host;
  PowerManager.WakeLock wakeLock;
  /**
   * Hands answers from the UI thread to the blocked worker thread; put blocks once 20 results are
   * waiting.
   */
  final ArrayBlockingQueue<String> queue=new ArrayBlockingQueue<>(20);
  String curArcName,firstExtracted;
  /**
   * When groupTotalArcSize is nonzero, totalProgress measures against the whole group: the group
   * offset is added to the processed size and the group total replaces the total.
   */
  long groupTotalArcSize,groupProcessedArcSize;
  int totalArcNumber,totalArcProcessed,currentCommand;

  BackgroundAPI(BackgroundFragment h) {host=h;}

  /**
   * Returns "C" at once if the command is cancelled; otherwise it waits for an attached activity,
   * launches the dialog on the UI thread and blocks for the answer. The request codes 9 to 12 used
   * here must match the cases in onActivityResult, or the worker would never be released.
   */
  private String intentToString(final Intent intent,final int requestCode)
  {
    if (host.isCancelled())
      return "C";
    // The posting below dereferences host.hostActivity, so it must be non-null before
    // runOnUiThread is called.
    waitIfInBackground();
    host.hostActivity.runOnUiThread(new Runnable() {public void run() {
      host.startActivityForResult(intent,requestCode);
    }});
    return queueTake();
  }

  public void addMessage(final int code,final String msg,final boolean incErrCount)
  {
    if (host.isCancelled())
      return;
    waitIfInBackground();
    // Captured on the worker thread because curArcName may already name the next archive by the
    // time the runnable runs.
    final String arcName=curArcName;
    host.hostActivity.runOnUiThread(new Runnable() {public void run() {
      if (host.hostActivity==null)
        return;
      // When processing several archives, put the archive name before its messages.
      if (totalArcNumber>1 && arcName!=null && !lastMsgArcName.equals(arcName))
      {
        lastMsgArcName=arcName;
        // The first header is added with no separator because the count is 0; the second archive
        // gets a blank line, then its name.
        if (msgArcNameCount++>0)
          host.hostActivity.addMessage(-1,host.msgList,host.msgCodes,"",false);
        host.hostActivity.addMessage(-1,host.msgList,host.msgCodes,arcName,false);
      }
      host.hostActivity.addMessage(code,host.msgList,host.msgCodes,msg,incErrCount);
    }});
  }

  public String askCreateVolume(String arcName,long nextVolSize)
  {
    Intent intent=new Intent(App.ctx(),AskCreateVolume.class);
    intent.putExtra("arcname",arcName);
    intent.putExtra("volsize",nextVolSize);
    return intentToString(intent,11);
  }

  public String askNextVolume(String arcName)
  {
    Intent intent=new Intent(App.ctx(),AskNextVolume.class);
    intent.putExtra("arcname",arcName);
    return intentToString(intent,12);
  }

  public String askReplace(final String name,final long size,final long datetime,final boolean noren)
  {
    if (autorenameAll)
      return "AR";
    if (cancelAll)
      return "C";
    Intent intent=new Intent(App.ctx(),AskReplace.class);
    intent.putExtra("fname",name);
    intent.putExtra("fsize",size);
    intent.putExtra("fmtime",datetime);
    intent.putExtra("fnoren",noren);
    String result=intentToString(intent,9);
    // "AY" and "AN" switch the command's overwrite mode to Y or N.
    if (result.equals("AY"))
      host.cmdData.overwriteMode='Y';
    if (result.equals("AN"))
      host.cmdData.overwriteMode='N';
    if (result.equals("AR"))
      autorenameAll=true;
    if (result.equals("C"))
      cancelAll=true;
    return result;
  }

  public void benchmarkProgress(final long all,final long speed,final long average,final boolean hasErrors)
  {
    // Checked again inside the runnable because the activity may detach between posting and
    // running.
    if (host.hostActivity==null)
      return;
    host.hostActivity.runOnUiThread(new Runnable() {public void run() {
      if (host.hostActivity==null)
        return;
      if (hasErrors)
      {
        TextView tv=host.hostActivity.findViewById(R.id.bckcmd_errors);
        tv.setTypeface(null,Typeface.BOLD);
        tv.setText(st(R.string.yes));
      }
      else
      {
        if (speed>0)
        {
          ((TextView)host.hostActivity.findViewById(R.id.bckcmd_curspeed)).setText(spaceFormat(speed));
          if (average>0)
          {
            TextView tv=host.hostActivity.findViewById(R.id.bckcmd_resspeed);
            tv.setTypeface(null,Typeface.BOLD);
            tv.setText(spaceFormat(average));
            // The screen is allowed to turn off once an average speed is available.
            host.hostActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
          }
        }
        ((TextView)host.hostActivity.findViewById(R.id.bckcmd_elapsedtime)).setText(getElapsedTime());
        ((TextView)host.hostActivity.findViewById(R.id.bckcmd_processed)).setText(spaceFormat(all/1_048_576));
        host.hostActivity.notifyUpdate();
      }
    }});
  }

  public void clean()
  {
    if (pswResult!=null)
      Arrays.fill(pswResult,(char)0);
  }

  public void eventMessage(final int code,final String msg)
  {
    if (host.isCancelled())
      return;
    waitIfInBackground();
    host.hostActivity.runOnUiThread(new Runnable() {public void run() {
      // The code is mapped to a Messages constant so it can be compared with the UIEVENT values
      // below.
      Messages msgCode=Messages.getInstance().getItem(code);
      if (host.hostActivity==null)
        return;
      TextView subTitle=host.hostActivity.findViewById(R.id.bckcmd_subtitle);
      if (msgCode==Messages.UIEVENT_FILESUMSTART || msgCode==Messages.UIEVENT_PROTECTSTART ||
          msgCode==Messages.UIEVENT_RRTESTINGSTART)
        savedTitle=subTitle.getText().toString();
      switch(msgCode)
      {
        case UIEVENT_SEARCHDUPFILESSTART:
        case UIEVENT_DELADDEDSTART:
        case UIEVENT_FILESFOUND:
        case UIEVENT_FILESUMPROGRESS:
        case UIEVENT_PROTECTSTART:
        case UIEVENT_RRTESTINGSTART:
          subTitle.setText(msg);
          break;
        case UIEVENT_DELADDEDFILE:
          ((TextView)host.hostActivity.findViewById(R.id.bckcmd_filename)).setText(msg);
          break;
        case UIEVENT_FILESUMEND:
        case UIEVENT_PROTECTEND:
        case UIEVENT_RRTESTINGEND:
          if (savedTitle!=null)
            subTitle.setText(savedTitle);
        // The window title is saved here so that TESTADDEDEND can restore it.
        case UIEVENT_TESTADDEDSTART:
          savedTitle=host.hostActivity.getTitle().toString();
          break;
        case UIEVENT_TESTADDEDEND:
          host.hostActivity.setTitle(savedTitle);
          break;
      }
    }});
  }

  String getElapsedTime()
  {
    // For example, 3725 elapsed seconds gives 3725/3600 = 1, 125/60 = 2 and 3725%60 = 5, which
    // formats as "01:02:05".
    long sec=(System.currentTimeMillis()-host.startTime)/1000L;
    return String.format(Locale.US,"%02d:%02d:%02d",sec/3600L,(sec%3600)/60,sec%60);
  }

  boolean getPassword(final Def.UIPASSWORD_TYPE type,final String fileName,final char[] password)
  {
    // A file-password request with an empty file name is looked up in the cache under the current
    // archive name instead.
    boolean useArcName=type==Def.UIPASSWORD_TYPE.UIPASSWORD_FILE && fileName.isEmpty() && curArcName!=null;
    if (type==Def.UIPASSWORD_TYPE.UIPASSWORD_ARCHIVE || type==Def.UIPASSWORD_TYPE.UIPASSWORD_FILE)
    {
      char[] pwd=PasswordCache.getInstance().getPassword(useArcName ? curArcName : fileName);
      if (pwd!=null)
      {
        // Copies only as many characters as both arrays hold; any extra characters in password are
        // left unchanged.
        System.arraycopy(pwd,0,password,0,Math.min(pwd.length,password.length));
        return true;
      }
    }

    Intent intent=new Intent(App.ctx(),GetPassword.class);
    intent.putExtra("cmdoptype",2);
    intent.putExtra("pswtype",type.ordinal());
    intent.putExtra("arcname",curArcName);
    intent.putExtra("fname",fileName);
    // A cancel answer leaves password untouched and reports failure.
    if (intentToString(intent,10).equals("C"))
      return false;
    // pswResult was set in onActivityResult before the answer was posted, so it is filled by the
    // time intentToString returns.
    System.arraycopy(pswResult,0,password,0,Math.min(pswResult.length,password.length));
    if (type==Def.UIPASSWORD_TYPE.UIPASSWORD_ARCHIVE && pswResult.length>0 && pswResult[0]!=0) // If not empty.
      PasswordCache.getInstance().addPassword(fileName,pswResult,60000L);
    return true;
  }

  public void onActivityResult(final int requestCode,final int resultCode,final Intent data)
  {
    switch(requestCode)
    {
      case 9:
      case 10:
      case 11:
      case 12:
        // Any result other than OK becomes "C", so a waiting worker is always released.
        if (resultCode==Activity.RESULT_OK)
        {
          if (requestCode==10)
            pswResult=data.getCharArrayExtra("respsw");
          String res=data.getStringExtra("resstr");
          int rememSec=data.getIntExtra("resrempsw",0);
          // A positive resrempsw value asks the cache to remember the password for that many
          // seconds.
          if (rememSec>0 && pswResult!=null)
            PasswordCache.getInstance().remember(pswResult,rememSec);
          postResult(res);
        }
        else
          postResult("C");
        break;
    }
  }

  void postResult(String s)
  {
    // If the put is interrupted, the result is dropped silently.
    try {queue.put(s);} catch (InterruptedException ignored) {}
  }

  String queueTake()
  {
    // The wake lock is released while the thread waits for the user, and reacquired afterwards
    // only if it was held before.
    boolean is_held=wakeLock!=null && wakeLock.isHeld();
    if (is_held)
      wakeLockRelease();
    String res="C";
    // If the wait is interrupted, the result stays "C".
    try {res=queue.take();} catch (InterruptedException ignored) {}
    // Discards any extra answers so they cannot answer the next question.
    queue.clear();
    if (is_held)
      wakeLockAcquire();
    return res;
  }

  /**
   * Releases a worker blocked in waitMessage.
   */
  public void quitWaitMessage() {postResult("Y");}

  public void startArchiveTitle(int command,final String arcName)
  {
    currentCommand=command;
    // Only calls with a non-empty archive name count toward the processed total.
    if (!arcName.isEmpty())
      totalArcProcessed++;
    if (host.hostActivity==null)
      return;
    // For 'D', an empty name selects the plain "deleting" text; an unrecognised command leaves the
    // prefix empty.
    final String title=command=='A' ? st(R.string.creating) :
      command=='D' ? st(arcName.isEmpty() ? R.string.deleting : R.string.deleting_from) :
      command=='X' ? st(R.string.extracting_from) :
      command=='U' ? st(R.string.updating) :
      command=='T' ? st(R.string.testing) : "";
    host.hostActivity.runOnUiThread(new Runnable() {public void run() {
      Activity ac=host.hostActivity;
      if (ac!=null)
        ac.setTitle(title+" "+pointToName(arcName));
    }});
  }

  public boolean startFileProcess(final String fileName,final int stringId)
  {
    // Records the first file shown with the extracting string.
    if (firstExtracted==null && stringId==R.string.extracting)
      firstExtracted=fileName;
    if (host.hostActivity==null)
      return true;
    host.hostActivity.runOnUiThread(new Runnable() {public void run() {
      if (host.hostActivity==null)
        return;
      ((TextView)host.hostActivity.findViewById(R.id.bckcmd_subtitle)).setText(stringId);
      ((TextView)host.hostActivity.findViewById(R.id.bckcmd_filename)).setText(fileName);
      host.hostActivity.notifyUpdate();
    }});
    // A false return tells the caller the command was cancelled; with no activity attached, the
    // method returns true before this check.
    return !host.isCancelled();
  }

  public void totalProgress(int command,long processedSize,long totalSize)
  {
    // '!' updates are ignored once a command letter has been recorded by startArchiveTitle.
    if (command=='!' && currentCommand!=0)
      return;
    if (command!='P')
      if (groupTotalArcSize!=0)
      {
        processedSize+=groupProcessedArcSize;
        totalSize=groupTotalArcSize;
      }
    // Caps the processed size so it never exceeds the total.
    if (processedSize>totalSize)
      processedSize=totalSize;
    // Scale both sizes down, keeping their ratio, before the percent calculation.
    while (processedSize>0x10000000 || totalSize>0x10000000)
    {
      processedSize/=4096;
      totalSize/=4096;
    }
    int progress=toPercent(processedSize,totalSize);
    host.bckThread.totalProgress(progress);
    BackgroundCommand ac=host.hostActivity;
    if (ac!=null)
      ac.notifyProgress(progress);
  }

  public void waitIfInBackground()
  {
    if (host.hostActivity==null)
    {
      boolean is_held=wakeLock!=null && wakeLock.isHeld();
      if (is_held)
        wakeLockRelease();
      // Polls every 500 ms until an activity attaches again, with no timeout.
      while(host.hostActivity==null)
        SystemClock.sleep(500);
      if (is_held)
        wakeLockAcquire();
    }
  }

  public void waitMessage(final String msg)
  {
    if (host.isCancelled())
      return;
    waitIfInBackground();
    host.hostActivity.runOnUiThread(new Runnable() {public void run() {
      // Blocks in queueTake below until an answer is posted, for example "Y" from quitWaitMessage.
      MessageBox.show(host.hostActivity,0,"",msg,48);
    }});
    queueTake();
  }

  public void wakeLockAcquire()
  {
    // Any previous lock is released first, so at most one lock object is kept in wakeLock.
    wakeLockRelease();
    PowerManager pm=(PowerManager)App.ctx().getSystemService(Context.POWER_SERVICE);
    wakeLock=pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"wake:com.ralnevex.rar/BackgroundAPI");
    // Not reference counted, so the single release in wakeLockRelease frees the lock however often
    // acquire was called.
    wakeLock.setReferenceCounted(false);
    wakeLock.acquire();
  }

  public void wakeLockRelease() {if (wakeLock!=null) {wakeLock.release();wakeLock=null;}}
}
