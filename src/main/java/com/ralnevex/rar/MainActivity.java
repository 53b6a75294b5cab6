/*
 * The file list screen. It starts at the external storage root, or restores the folder, history
 * and archive after a recreation. It asks for all-files access where storage is scoped, starts
 * remote configuration and the update check, and, unless disabled, a billing helper that records
 * whether premium is paid and reveals the premium item once its details arrive. Results of
 * launched screens and commands come back to onActivityResult, which picks the action by request
 * code. Pause and resume switch the list's folder watching, and Back walks the list's history.
 */
package com.ralnevex.rar;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.dalretor.unrar.unzip.extractfile.SharePref;
import com.dalretor.unrar.unzip.extractfile.appupdater.AppUpdater;
import com.dalretor.unrar.unzip.extractfile.appupdater.UpdaterDisplay;
import com.dalretor.unrar.unzip.extractfile.appupdater.UpdaterPref;
import com.dalretor.unrar.unzip.extractfile.iapcontroller.IAPConstants;
import com.dalretor.unrar.unzip.extractfile.iapcontroller.IAPHelper;
import com.dalretor.unrar.unzip.extractfile.remoteconfig.AppRetriever;

import java.util.HashMap;
import java.util.List;

/**
 * The launcher: the file list with its options menu.
 */
public class MainActivity extends AppCompatActivity
{
  FileListViewer listViewer;
  IAPHelper iapHelper;
  SkuDetails premiumDetails;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    SystemF.setTheme(this,1);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    Toolbar toolbar=findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    listViewer=new FileListViewer(this);
    // A first start opens the external storage root.
    if (savedInstanceState==null)
      listViewer.curDir=Environment.getExternalStorageDirectory().getAbsolutePath();
    else
    {
      // curDir is restored here because saveState doesn't hold it; setState then adds history and
      // archive.
      listViewer.curDir=savedInstanceState.getString("CurDir");
      listViewer.setState(savedInstanceState);
    }
    // Read only once curDir and the archive state are set.
    listViewer.readFiles();

    if (ExFile.isScoped())
      startActivity(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,Uri.parse("package:"+getPackageName())));

    AppRetriever.getInstance().initFirebaseConfig(this);
    if (UpdaterPref.getIsUpdateAvailable(this))
      UpdaterDisplay.showUpdateAvailableNotification(this);
    new AppUpdater(this).start();

    if (!AppRetriever.getInstance().getDisableIAPHelper(this))
      iapHelper=new IAPHelper(this,new IAPHelper.IAPHelperListener()
      {
        @Override
        public void onPurchaseCompleted(Purchase purchase)
        {
          SharePref.updatePurchaseStatus(MainActivity.this,true);
          invalidateOptionsMenu();
        }

        @Override
        public void onPurchaseHistoryResponse(List<Purchase> purchaseHistory)
        {
          // Paid only with a purchased premium subscription in the history; a null or empty
          // history stores false, overwriting the old status.
          boolean paid=false;
          if (purchaseHistory!=null)
            for (Purchase purchase : purchaseHistory)
              if (purchase.getSku().equals(IAPConstants.SUBSCRIPTION_PREMIUM_ONE_YEAR) &&
                  purchase.getPurchaseState()==Purchase.PurchaseState.PURCHASED)
                paid=true;
          SharePref.updatePurchaseStatus(MainActivity.this,paid);
        }

        @Override
        public void onSkuListResponse(HashMap<String,SkuDetails> skuDetailsList)
        {
          premiumDetails=skuDetailsList.get(IAPConstants.SUBSCRIPTION_PREMIUM_ONE_YEAR);
          // The menu is rebuilt on the UI thread so the premium item can appear now that its price
          // is known.
          runOnUiThread(new Runnable() {public void run() {invalidateOptionsMenu();}});
        }
      },IAPConstants.skuList);
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    // The helper is null when billing was disabled.
    if (iapHelper!=null)
      iapHelper.endConnection();
  }

  @Override
  public void onActivityResult(int requestCode,int resultCode,Intent data)
  {
    super.onActivityResult(requestCode,resultCode,data);
    // The selection that a long click made for a command ends with the command's screen.
    listViewer.releaseAutoSelected();
    switch (requestCode)
    {
      case CmdAdd.REQUEST_ARCNAME:
        CmdAdd.onArcNameResult(this,resultCode,data);
        break;
      // Request 19 answers with "foldername", which is created, listed and scrolled to.
      case 19:
        if (resultCode==RESULT_OK)
        {
          String newPath=data.getStringExtra("foldername");
          NewFolder.createFileFolder(this,newPath);
          listViewer.readFiles();
          listViewer.goTo(newPath);
        }
        break;
      case BackgroundCommand.REQUEST:
        // After an extraction with "display extracted" the list shows the destination.
        if (data!=null && data.getStringExtra("destpath")!=null)
        {
          listViewer.closeArchive();
          // clearStack is true, and the list then scrolls to the first part of the first extracted
          // path, so "docs/a.txt" finds the "docs" row.
          listViewer.changeDir(data.getStringExtra("destpath"),true);
          listViewer.goTo(data.getStringExtra("firstextracted").split("/")[0]);
        }
        else
          listViewer.dirContentsChanged();
        break;
      case CmdExtract.REQUEST_OPTIONS:
        CmdExtract.onExtrOptResult(this,resultCode,data);
        break;
      // Request 22 is the comment editor opened from the comment item; OK runs command 'U' with
      // the edited comment on the open archive.
      case 22:
        if (resultCode==RESULT_OK)
        {
          RarJni.LibCmdData cmdData=new RarJni.LibCmdData();
          cmdData.command='U';
          cmdData.arcName=listViewer.getArcName();
          cmdData.comment=data.getStringExtra("arccmt");
          BackgroundCommand.start(this,cmdData);
        }
        break;
      case 25:
        // InfoFiles returns the name of a saved checksum list.
        if (data!=null && data.getStringExtra("fname")!=null)
        {
          listViewer.readFiles();
          listViewer.goTo(data.getStringExtra("fname"));
        }
        break;
    }
  }

  @Override
  public void onBackPressed()
  {
    // The list handles Back until it has nothing left, and only then does the activity close.
    if (!listViewer.goBack())
      super.onBackPressed();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.main,menu);
    return true;
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    menu.findItem(R.id.main_paste).setVisible(Clipboard.getInstance().showToolbar);
    menu.findItem(R.id.main_comment).setVisible(listViewer.arcMode);
    // InfoFiles reads files on disk, not entries of an archive.
    menu.findItem(R.id.main_info).setVisible(!listViewer.arcMode);
    // Hidden once premium is bought, or until its details have come in.
    menu.findItem(R.id.main_premium).setVisible(!SharePref.getPurchaseStatus(this) && premiumDetails!=null);
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    int id=item.getItemId();
    if (id==R.id.main_paste)
    {
      ContextMenu.doPaste(this,listViewer);
      // Re-read so pasted files show at once.
      listViewer.readFiles();
    }
    else if (id==R.id.main_favorites_add)
    {
      Intent intent=new Intent(this,FavoritesAdd.class);
      intent.putExtra("favname",PathF.pointToName(listViewer.curDir));
      intent.putExtra("favloc",listViewer.curDir);
      startActivity(intent);
    }
    else if (id==R.id.main_favorites_organize)
      startActivity(new Intent(this,FavoritesOrganize.class));
    else if (id==R.id.main_info)
      InfoFiles.showInfo(this,listViewer.getSelected(true));
    else if (id==R.id.main_comment)
    {
      RarJni rarJni=new RarJni();
      RarJni.LibCmdData cmdData=new RarJni.LibCmdData();
      cmdData.arcName=listViewer.getArcName();
      long arcData=rarJni.libArcOpen(cmdData);
      // The comment is read by opening the archive; one that can't be opened does nothing.
      if (arcData>RarJni.LIBARCOPEN_MAXERROR)
      {
        rarJni.libArcClose(cmdData,arcData,null);
        Intent intent=new Intent(this,InfoComment.class);
        // A missing comment opens the editor empty.
        intent.putExtra("arccmt",cmdData.comment!=null ? cmdData.comment : "");
        startActivityForResult(intent,22);
      }
    }
    else if (id==R.id.main_benchmark)
    {
      RarJni.LibCmdData cmdData=new RarJni.LibCmdData();
      cmdData.command='B';
      BackgroundCommand.start(this,cmdData);
    }
    else if (id==R.id.main_premium)
      iapHelper.launchBillingFlow(premiumDetails);
    else
      return super.onOptionsItemSelected(item);
    return true;
  }

  /**
   * Pause stops folder watching and resume starts it again, so no observer runs while the screen
   * is hidden.
   */
  @Override public void onPause() {super.onPause();listViewer.activityPaused();}

  @Override public void onResume() {super.onResume();listViewer.activityResumed();}

  @Override
  protected void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    // Stored apart from saveState, which holds the history and the archive.
    outState.putString("CurDir",listViewer.curDir);
    listViewer.saveState(outState);
  }
}
