/*
 * Shows the file count, folder count and total byte size for a set of selected paths, and on
 * request computes a CRC32, MD5, SHA-1 or SHA-256 value for each file found. The activity's
 * onCreate adds a retained, view-less TaskFragment that owns all the work and state, so both
 * survive recreation. The fragment's onCreate starts an InfoThread, which walks the selection,
 * fills the shared hashItems list and then enables the hash buttons on the UI thread. A hash
 * button starts a HashThread, which reads each listed file, stores its hash in that list and posts
 * progress; save and copy are enabled when it ends without being cancelled. Closing goes through
 * TaskFragment.cancel, which stops running work first, while doClose returns the name of any saved
 * list.
 */
package com.ralnevex.rar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

public class InfoFiles extends AppCompatActivity
{
  /**
   * Found by the tag "InfoFragment" or created in onCreate; it outlives activity recreation
   * because it calls setRetainInstance(true).
   */
  TaskFragment retainedFragment;
  /**
   * Counts close and back presses: the first asks the fragment to cancel, and the second finishes
   * the activity even if the threads have not yet stopped.
   */
  int cancelCount;
  /**
   * Path of the last checksum list written. It is kept across recreation by onSaveInstanceState
   * and returned by doClose as the "fname" extra.
   */
  private String savedName;

  /**
   * With an empty selection only a toast is shown; otherwise the activity starts for a result with
   * request code 25.
   */
  public static void showInfo(AppCompatActivity parentActivity, String[] selNames)
  {
    if (selNames.length==0)
    {
      Toast.makeText(parentActivity, R.string.no_files_selected, Toast.LENGTH_SHORT).show();
      return;
    }
    Intent intent = new Intent(parentActivity, InfoFiles.class);
    // The paths travel as the "selnames" extra, which is read both by onCreate and by
    // btn_copy_names_clicked.
    intent.putExtra("selnames", selNames);
    parentActivity.startActivityForResult(intent, 25);
  }

  /**
   * Holds the counters, the HashItem list and the thread handles. The counters are written on a
   * worker thread and shown through runOnUiThread.
   */
  public static class TaskFragment extends Fragment implements View.OnClickListener
  {
    InfoFiles hostActivity;
    long fileCount;
    long folderCount;
    /**
     * Also the denominator for HashThread's overall progress percentage.
     */
    long totalSize;
    private String[] selNames;
    private InfoThread infoThread;
    private HashThread hashThread;
    /**
     * One entry per file found, in walk order; InfoThread adds the entries, HashThread fills in
     * their hashes and HashListAdapter shows them.
     */
    ArrayList<HashItem> hashItems;
    HashListAdapter listAdapter;
    /**
     * View id of the last pressed hash button; it picks the algorithm in HashThread.run and the
     * suffix of the suggested file name.
     */
    private int hashButton;

    /**
     * name is a full path; a null hash marks a file not yet hashed or one that could not be read.
     */
    class HashItem
    {
      String name;
      String hash;
    }

    class HashListAdapter extends ArrayAdapter<HashItem>
    {
      private int curDirLength;
      private Context context;
      private List<HashItem> objects;

      public HashListAdapter(Context context, List<HashItem> objects, String curDir)
      {
        super(context, R.layout.listview_checksums, objects);
        this.context = context;
        this.objects = objects;
        // The +1 also drops the separator: for curDir "/sd/a" (length 5) the value is 6, so
        // "/sd/a/x.txt" is shown as "x.txt"; the Math.min in getView guards names shorter than
        // that.
        this.curDirLength = curDir.length()+1;
      }

      @Override
      public View getView(int pos, View convertView, ViewGroup parent)
      {
        HashItem item = objects.get(pos);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.listview_checksums, parent, false);

        TextView tvname = rowView.findViewById(R.id.checksums_name);
        tvname.setText(item.name.substring(Math.min(item.name.length(),curDirLength)));

        TextView tvhash = rowView.findViewById(R.id.checksums_value);
        // Files without a hash yet get an empty value column.
        tvhash.setText(item.hash != null ? item.hash : "");

        return rowView;
      }
    }

    /**
     * Builds one "hash  name" line (two spaces) per hashed file, with names relative to the folder
     * of the first selection; entries whose hash is null add no line. Both copy and save use this
     * text.
     */
    private String getChecksumList()
    {
      StringBuilder strBuilder = new StringBuilder();
      String curDir = PathF.removeNameFromPath(selNames[0]);
      int curDirLen=curDir.length()+1;
      for (HashItem item : hashItems) {
        if (item.hash != null) {
          String fileName = item.name.substring(Math.min(item.name.length(),curDirLen));
          strBuilder.append(item.hash+"  "+fileName+"\n");
        }
      }
      return strBuilder.toString();
    }

    /**
     * Writes the list as UTF-8 to the chosen path and records it in the host's savedName so that
     * doClose can return it. On IOException an error box is shown with id 46; the stream is closed
     * in finally and close errors are ignored.
     */
    private void saveChecksumListComplete(String fileName)
    {
      OutputStream ostream=null;

      ExFile exFile = new ExFile(fileName);

      try
      {
        ostream = ExFile.getOutputStream(exFile);
        String text = getChecksumList();
        ostream.write(text.getBytes(Charset.forName("UTF-8"))); // To store Unicode.
        // The host is null while detached, and then the name is not recorded.
        if (hostActivity!=null)
          hostActivity.savedName=fileName;
      }
      catch (IOException e)
      {
        String errMsg = String.format(StrF.st(R.string.error_file_create),fileName);
        MessageBox.show(hostActivity, 0, StrF.st(R.string.error_title), errMsg, 46);
      }
      finally
      {
        try
        {
          if (ostream!=null)
            ostream.close();
        }
        catch (IOException e)
        {
        }
      }
    }

    /**
     * Opens Browse in save mode at the folder of the first selection with a suggested name; the
     * chosen path comes back in onActivityResult under request code 3.
     */
    private void saveChecksumListStart()
    {
      Intent intent = new Intent(hostActivity, Browse.class);
      intent.putExtra("browsesavefile", true);
      intent.putExtra("browsetitle", R.string.save_file);
      intent.putExtra("browsesrc", PathF.removeNameFromPath(selNames[0]));
      // Several selections give a "checksum_" prefix, so SHA-256 there suggests
      // "checksum_sha256.txt".
      String listName = selNames.length==1 ? PathF.setExt(PathF.pointToName(selNames[0]),null)+"_" : "checksum_";
      switch (hashButton)
      {
        case R.id.info_crc32:
          listName+="crc32";
          break;
        case R.id.info_md5:
          listName+="md5";
          break;
        case R.id.info_sha1:
          listName+="sha1";
          break;
        case R.id.info_sha256:
          listName+="sha256";
          break;
      }
      intent.putExtra("fname", listName+".txt");
      startActivityForResult(intent, 3);
    }

    /**
     * If either thread is running, it is only signalled, and HashThread is told to close the host
     * when it stops; InfoThread closes the host on its own once cancelled. If nothing is running,
     * the activity closes at once.
     */
    void cancel()
    {
      if (infoThread!=null && infoThread.isRunning() || hashThread!=null && hashThread.isRunning())
      {
        if (infoThread!=null)
          infoThread.cancel();
        if (hashThread!=null)
          hashThread.cancel(true);
      }
      else
      {
        hostActivity.doClose();
      }
    }

    class InfoThread implements Runnable
    {
      /**
       * Volatile because cancel is called from the UI thread while run polls it.
       */
      private volatile boolean cancelled = false;
      /**
       * True only while run executes; cancel uses it to choose between stopping work and closing.
       */
      private boolean running = false;

      void cancel() { cancelled=true; }

      public boolean isRunning()
      {
        return running;
      }

      /**
       * Recursive walk. Directories that are not symlinks are counted as folders and descended
       * into; anything else, including a symlinked directory, is counted as a file with its length
       * and gets a HashItem. Missing items are skipped, and so is everything after a cancel.
       */
      private void calcItemSize(ExFile item)
      {
        if (cancelled || !item.exists())
          return;
        if (item.isDirectory() && !SystemF.isSymlink(item))
        {
          ++folderCount;
          ExFile[] list = item.listFiles();
          // A folder whose listing returns null is still counted, but nothing inside it is.
          if (list!=null)
            for (ExFile dirItem : list)
              calcItemSize(dirItem);
        }
        else
        {
          ++fileCount;
          totalSize += item.length();
          HashItem hi = new HashItem();
          hi.name=item.getAbsolutePath();
          hashItems.add(hi);
        }
      }

      /**
       * Same walk over a DocumentFile tree. Child names are built by joining the parent path with
       * the document name, so HashItem names keep the same path form the adapter trims.
       */
      private void calcScopedItemSize(String name, DocumentFile scopedItem)
      {
        if (cancelled || !scopedItem.exists())
          return;
        if (scopedItem.isDirectory())
        {
          ++folderCount;
          DocumentFile[] list = scopedItem.listFiles();
          if (list!=null) {
            for (DocumentFile dirItem : list) {
              String dirItemName = PathF.addEndSlash(name)+dirItem.getName();
              calcScopedItemSize(dirItemName, dirItem);
            }
          }
        }
        else
        {
          ++fileCount;
          totalSize += scopedItem.length();
          HashItem hi = new HashItem();
          hi.name=name;
          hashItems.add(hi);
        }
      }

      @Override
      public void run()
      {
        running=true;
        final String[] selNames = TaskFragment.this.selNames;
        for (String selName : selNames)
        {
          if (cancelled)
            break;
          if (ExFile.isScoped())
          {
            // Scoped storage paths are accessed through DocumentFile.
            Uri folderUri = ExFile.pathToUri(selName);
            // A path with no matching Uri is skipped and adds nothing to the counts.
            if (folderUri!=null)
            {
              DocumentFile folderDoc = DocumentFile.fromTreeUri(App.ctx(), folderUri);
              calcScopedItemSize(selName, folderDoc);
            }
          }
          else
          {
            ExFile selNameFile = new ExFile(selName);
            calcItemSize(selNameFile);
          }
        }
        // Captured before posting; the runnable checks the field again because the host may detach
        // in between.
        final Activity tempHostActivity = hostActivity;
        if (tempHostActivity!=null)
          tempHostActivity.runOnUiThread(new Runnable()
          {
            @Override
            public void run()
            {
              if (hostActivity==null)
                return;
              // A cancelled walk ends a close request by closing the activity.
              if (cancelled)
                hostActivity.doClose();
              else
              {
                NumberFormat numberFormat = NumberFormat.getIntegerInstance();
                ((TextView)hostActivity.findViewById(R.id.info_file_count)).setText(numberFormat.format(fileCount));
                ((TextView)hostActivity.findViewById(R.id.info_folder_count)).setText(numberFormat.format(folderCount));
                ((TextView)hostActivity.findViewById(R.id.info_total_size)).setText(numberFormat.format(totalSize));

                // The hash buttons stay disabled when no file was found, for example when only
                // empty folders were selected.
                if (fileCount > 0)
                {
                  int[] ids = {R.id.info_md5, R.id.info_sha1, R.id.info_sha256, R.id.info_crc32};
                  for (int id : ids)
                  {
                    TextView tv = hostActivity.findViewById(id);
                    tv.setEnabled(true);
                  }
                }
              }
            }
          });
        // Cleared once the UI update has been posted, which may be before it has run.
        running=false;
      }
    }

    class HashThread implements Runnable
    {
      private volatile boolean cancelled = false;
      private boolean running = false;
      private boolean closeHostActivity = false;

      /**
       * Runs on the UI thread from onClick, before the thread starts. It clears earlier hashes so
       * a new algorithm starts fresh, disables save and copy, and puts a new adapter over the same
       * list.
       */
      HashThread()
      {
        for (int i=0;i<hashItems.size();i++)
        {
          HashItem item = hashItems.get(i);
          item.hash=null;
          hashItems.set(i,item);
        }
        hostActivity.findViewById(R.id.info_save).setEnabled(false);
        hostActivity.findViewById(R.id.info_copy).setEnabled(false);
        final ListView list = hostActivity.findViewById(R.id.info_checksum_list);
        String curDir = PathF.removeNameFromPath(selNames[0]);
        listAdapter = new HashListAdapter(hostActivity, hashItems, curDir);
        list.setAdapter(listAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
          public void onItemClick(AdapterView<?> parent, View view, int position, long id)
          {
            // Tapping a row copies its hash, but only once that hash exists.
            HashItem curItem = (HashItem) list.getItemAtPosition(position);
            if (curItem.hash != null)
            {
              Toast.makeText(hostActivity, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
              SystemF.copyToClipboard(curItem.hash);
            }
          }
        });
        ProgressBar progressBar=hostActivity.findViewById(R.id.info_progress);
        progressBar.setProgress(0);
      }

      /**
       * Scales a percentage to the bar's maximum: with a maximum of 1000, 37 percent gives 370. It
       * also refreshes the list so newly finished hashes appear.
       */
      private void onProgressUpdate(final int progress)
      {
        final Activity tempHostActivity = hostActivity;
        if (tempHostActivity!=null)
          tempHostActivity.runOnUiThread(new Runnable()
          {
            @Override
            public void run()
            {
              if (hostActivity==null)
                return;
              ProgressBar progressBar=hostActivity.findViewById(R.id.info_progress);
              int max=progressBar.getMax();
              progressBar.setProgress(progress*max/100);
              listAdapter.notifyDataSetChanged();
            }
          });
      }

      /**
       * onClick passes false when a new hash button replaces a running hash, so the activity stays
       * open; TaskFragment.cancel passes true.
       */
      void cancel(boolean closeHostActivity)
      {
        cancelled=true;
        this.closeHostActivity=closeHostActivity;
      }

      public boolean isRunning()
      {
        return running;
      }
  
      @Override
      public void run()
      {
        running=true;
        // doneSize counts bytes read across all files, so progress reflects the whole selection.
        byte[] buf = new byte[32768];
        long doneSize = 0;
        for (int i=0;i<hashItems.size() && !cancelled;i++)
        {
          HashItem curItem = hashItems.get(i);
          InputStream fis=null;
          try
          {
            // A file that cannot be opened is skipped and keeps a null hash.
            fis=ExFile.getInputStream(new File(curItem.name));
          }
          catch (Exception e)
          {
            continue;
          }
          // Read errors also leave the hash null and move on to the next file; the stream is
          // closed in finally in every case.
          try
          {
            int datasize;
            MessageDigest hash = null;
            Checksum crcHash = null;
            try
            {
              switch (hashButton)
              {
                case R.id.info_crc32:
                  crcHash=new CRC32();
                  break;
                case R.id.info_md5:
                  hash=MessageDigest.getInstance("MD5");
                  break;
                case R.id.info_sha256:
                  hash=MessageDigest.getInstance("SHA-256");
                  break;
                case R.id.info_sha1:
                  hash=MessageDigest.getInstance("SHA-1");
                  break;
              }
            }
            catch (NoSuchAlgorithmException e)
            {
            }
            // An unknown button id or a missing algorithm leaves both null, so the file is
            // skipped.
            if (hash==null && crcHash==null)
              continue;

            int readCount=0;
            while ((datasize=fis.read(buf)) > 0)
            {
              if (crcHash!=null)
                crcHash.update(buf, 0, datasize);
              else
                hash.update(buf, 0, datasize);
              doneSize+=datasize;
              if (cancelled)
                break;
              // Posts every 16th buffer, about every 512 KB; 10 MB read out of 40 MB gives 25.
              if ((++readCount & 15)==0) // Not too often.
              {
                onProgressUpdate((int) ((float)doneSize/(float)totalSize*100f));
              }
            }
            // A file cut short by a cancel gets no hash.
            if (cancelled)
              break;
            // CRC32 is written as 8 zero-padded hex digits, so 0x1a2b becomes "00001a2b".
            if (crcHash!=null)
              curItem.hash = String.format("%08x", crcHash.getValue());
            else
              curItem.hash = StrF.bytesToHex(hash.digest());
            hashItems.set(i,curItem);
            onProgressUpdate((int)((float)doneSize/(float)totalSize*100f));
          }
          catch (IOException e)
          {
          }
          catch (Exception e)
          {
          }
          finally
          {
            try
            {
              if (fis!=null)
                fis.close();
            }
            catch (Exception e)
            {
            }
          }
        }
        // A cancelled run closes the host only when asked to; a finished run enables save and
        // copy.
        final Activity tempHostActivity = hostActivity;
        if (tempHostActivity!=null)
          tempHostActivity.runOnUiThread(new Runnable()
          {
            @Override
            public void run()
            {
              if (hostActivity==null)
                return;
              if (cancelled)
              {
                if (closeHostActivity)
                  hostActivity.doClose();
              }
              else
              {
                hostActivity.findViewById(R.id.info_save).setEnabled(true);
                hostActivity.findViewById(R.id.info_copy).setEnabled(true);
              }
            }
          });
        running=false;
      }
    }

    /**
     * The framework needs a public no-argument constructor to create the fragment.
     */
    public TaskFragment()
    {
      super();
    }

    @Override
    public void onAttach(Context activity)
    {
      super.onAttach(activity);
      // Set on each new host; onDetach clears it, so the worker threads skip UI updates while no
      // activity is attached.
      if (activity instanceof Activity)
        hostActivity = (InfoFiles)activity;
    }

    @Override
    public void onDetach()
    {
      super.onDetach();
      hostActivity = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
      super.onCreate(savedInstanceState);
      // Because the instance is retained, this runs once per task, not after each rotation.
      setRetainInstance(true);
      Bundle args = getArguments();
      selNames = args.getStringArray("selnames");

      // The buttons stay disabled until InfoThread reports; this needs the host's content view to
      // be set already, which InfoFiles.onCreate does before it commits the fragment.
      int[] ids = {R.id.info_md5, R.id.info_sha1, R.id.info_sha256, R.id.info_crc32, R.id.info_save, R.id.info_copy};
      for (int id : ids)
      {
        TextView tv=hostActivity.findViewById(id);
        tv.setEnabled(false);
      }
      hashItems = new ArrayList<>();

      infoThread=new InfoThread();
      new Thread(infoThread).start();
    }

    @Override
    public View onCreateView(LayoutInflater li, ViewGroup vg, Bundle bundle)
    {
      // Runs again for each new host, so click listeners are bound again and any existing adapter
      // is reattached to the new ListView; it returns null, so the fragment has no view of its
      // own.
      int[] ids = {R.id.info_md5, R.id.info_sha1, R.id.info_sha256, R.id.info_crc32, R.id.info_save, R.id.info_copy};
      for (int id : ids)
      {
        TextView tv=hostActivity.findViewById(id);
        tv.setOnClickListener(this);
      }
      if (listAdapter!=null)
      {
        final ListView list = hostActivity.findViewById(R.id.info_checksum_list);
        list.setAdapter(listAdapter);
      }
      return null;
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data)
    {
      super.onActivityResult(requestCode, resultCode, data);
      // Request code 3 matches saveChecksumListStart, and "browseres" holds the chosen path.
      if (requestCode==3 && resultCode==Activity.RESULT_OK)
      {
        String saveFileName = data.getStringExtra("browseres");
        saveChecksumListComplete(saveFileName);
      }
    }

    @Override
    public void onClick(View v)
    {
      switch (v.getId())
      {
        case R.id.info_save:
          saveChecksumListStart();
          break;
        case R.id.info_copy:
          Toast.makeText(hostActivity, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
          SystemF.copyToClipboard(getChecksumList());
          break;
        case R.id.info_md5:
        case R.id.info_sha1:
        case R.id.info_sha256:
        case R.id.info_crc32:
          // Any running hash is cancelled without closing before a new HashThread starts.
          hashButton=v.getId();
          if (hashThread!=null)
            hashThread.cancel(false);
          hashThread=new HashThread();
          new Thread(hashThread).start();
          break;
      }
    }
  }

  public void btnclose_clicked(View v)
  {
    // The first press cancels the work or closes; a second press finishes at once.
    retainedFragment.cancel();
    if (++cancelCount>1)
      finish();
  }

  public void btnhelp_clicked(View v)
  {
    Intent intent = new Intent(this, Help.class);
    intent.putExtra("helptopic", "info_files.html");
    startActivity(intent);
  }

  public void btn_copy_names_clicked(View v)
  {
    Intent intent=getIntent();
    String[] selNames=intent.getStringArrayExtra("selnames");
    // Joins the selected paths with newlines and no trailing newline.
    String copiedText="";
    for (String selName : selNames)
    {
      if (!copiedText.isEmpty())
        copiedText+="\n";
      copiedText += selName;
    }
    SystemF.copyToClipboard(copiedText);
    Toast.makeText(this, R.string.selected_names_copied, Toast.LENGTH_SHORT).show();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    // The theme is applied before super.onCreate.
    SystemF.setTheme(this, 0);

    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_info_files);
    Toolbar toolbar=findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null)
    {
      actionBar.setHomeButtonEnabled(true);
      actionBar.setDisplayHomeAsUpEnabled(true);
    }

    setFinishOnTouchOutside(false);

    if (savedInstanceState!=null)
    {
      savedName=savedInstanceState.getString("savedName");
    }
    Intent intent=getIntent();
    String[] selNames=intent.getStringArrayExtra("selnames");

    final EditText pathname=findViewById(R.id.info_file_pathname);
    // A single selection shows its name as the title and its full path in the field; with several,
    // the field is hidden.
    if (selNames.length==1)
    {
      setTitle(PathF.pointToName(selNames[0]));
      pathname.setText(selNames[0]);
    }
    else
      pathname.setVisibility(View.GONE);

    FragmentManager fm = getSupportFragmentManager();
    // find the retained fragment on activity restarts.
    retainedFragment = (TaskFragment)fm.findFragmentByTag("InfoFragment");
    if (retainedFragment == null)
    {
      // create the fragment and data the first time.
      retainedFragment=new TaskFragment();
      Bundle args = new Bundle();
      args.putStringArray("selnames", selNames);
      retainedFragment.setArguments(args);
      FragmentTransaction ft = fm.beginTransaction();
      ft.add(retainedFragment, "InfoFragment");
      ft.commit();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(com.dalretor.unrar.unzip.extractfile.R.menu.nav_default, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    super.onOptionsItemSelected(item);
    // Every item other than help, including Up, goes through onBackPressed and so follows the same
    // two-stage close.
    if (item.getItemId() == R.id.btnhelp) {
      btnhelp_clicked(null);
    } else {
      onBackPressed();
    }
    return true;
  }

  /**
   * Always reports RESULT_OK; the "fname" extra is present only if a list was saved.
   */
  void doClose()
  {
    Intent intent = new Intent();
    if (savedName!=null)
      intent.putExtra("fname", savedName);
    setResult(Activity.RESULT_OK, intent);
    finish();
  }

  @Override
  public void onBackPressed()
  {
    // Same two-stage behaviour as the close button.
    retainedFragment.cancel();
    if (++cancelCount>1)
      super.onBackPressed();
  }

  @Override
  protected void onSaveInstanceState(Bundle savedInstanceState)
  {
    super.onSaveInstanceState(savedInstanceState);
    savedInstanceState.putString("savedName", savedName);
  }
}
