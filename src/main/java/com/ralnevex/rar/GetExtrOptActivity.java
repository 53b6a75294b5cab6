/*
 * Shows the extraction options screen: destination path, overwrite mode and four switches, then
 * returns them to the calling activity as Intent extras. onCreate fills the fields from the
 * caller's extras and from defaults saved in shared preferences, and btnsave_clicked writes the
 * current choices back under the same keys that readSavedSettings reads. The destination field
 * gets folder suggestions from the file system, a Browse screen (request 3) and a proposed-paths
 * PopupList (request 39), whose results come back through onActivityResult. When an interstitial
 * ad has loaded, OK shows it first and the result is delivered only after the activity resumes.
 */
package com.ralnevex.rar;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.awesome.mediation.admob.AdMobInterstitialAd;
import com.awesome.mediation.library.AwesomeMediation;
import com.awesome.mediation.library.MediationAdNetwork;
import com.awesome.mediation.library.MediationAdType;
import com.awesome.mediation.library.base.MediationAdCallback;
import com.awesome.mediation.library.base.MediationInterstitialAd;
import com.awesome.mediation.library.base.MediationNetworkLoader;
import com.awesome.mediation.unity.UnityInterstitialAd;
import com.dalretor.unrar.unzip.extractfile.SharePref;
import com.dalretor.unrar.unzip.extractfile.remoteconfig.AppRetriever;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class GetExtrOptActivity extends AppCompatActivity{

  /**
   * Created only when loadInterAds runs, so it stays null when ads are skipped; onDestroy checks
   * for that.
   */
  private AwesomeMediation awesomeMediation;
  /**
   * Set by the load callback, so it stays null until an ad has actually loaded; btnok_clicked
   * treats null as "no ad".
   */
  private MediationInterstitialAd<Activity> networkLoader;
  /**
   * Marks that the ad came from pressing OK, so onResume finishes the dialog only in that case and
   * only once.
   */
  private boolean isShowAdsOnClickBtn;

  private int pathType;

  /**
   * Preference keys shared by readSavedSettings and btnsave_clicked.
   */
  static final String KEY_OVR_MODE="extrovrmode";
  static final String KEY_KEEP_BROKEN="extrkeepbroken";
  static final String KEY_NO_PATH="extrnopath";
  static final String KEY_SUBFOLDERS="extrsubfolders";
  static final String KEY_DISPEXT="extrdispextr";

  /**
   * Builds the result Intent from the current widget states, so it can run either directly from OK
   * or later from onResume after an ad.
   */
  private void actionBtnOk()
  {
    Intent i = new Intent();
    String destpath = ((EditText) findViewById(R.id.getextr_destpath)).getText().toString();
    // A relative entry is prefixed with the archive's folder from the curdir extra, so the caller
    // always receives a full path.
    if (!PathF.isFullPath(destpath))
    {
      String arcDir = PathF.addEndSlash(getIntent().getStringExtra("curdir"));
      destpath = arcDir + destpath;
    }
    i.putExtra("destpath", destpath);

    // The resolved full path is what goes into the history, which the proposed-paths list shows
    // first; the last argument caps that list.
    if (SystemF.getSharedPref().getBoolean("prefs_extr_folder_history", true))
      SystemF.prefStringsAppend("ExtrPathHistory", destpath, 3);

    // The modes '?', 'Y' and 'N' also appear in btnsave_clicked, readSavedSettings and
    // restoreSavedSettings, so all four places must stay in step.
    byte overwritemode = '?';
    if (((RadioButton) findViewById(R.id.getextr_overwrite_all)).isChecked())
      overwritemode = 'Y';

    if (((RadioButton) findViewById(R.id.getextr_overwrite_skip)).isChecked())
      overwritemode = 'N';
    i.putExtra("ovrmode", overwritemode);

    boolean keepbroken = ((Switch) findViewById(R.id.getextr_keepbroken)).isChecked();
    i.putExtra("keepbrk", keepbroken);

    boolean nopath = ((Switch) findViewById(R.id.getextr_nopath)).isChecked();
    i.putExtra("nopath", nopath);

    boolean arctosub = ((Switch) findViewById(R.id.getextr_arctosubfolders)).isChecked();
    i.putExtra("arctosubf", arctosub);

    boolean dispextr = ((Switch) findViewById(R.id.getextr_displextracted)).isChecked();
    i.putExtra("dispextr", dispextr);

    // finish() must follow setResult, otherwise the caller receives no extras.
    setResult(RESULT_OK, i);
    finish();
  }

  /**
   * Ads load when none of the three disable checks is on and enough time has passed since the last
   * interstitial.
   */
  private void initInterAds() {

    long passedLastTime = System.currentTimeMillis() - SharePref.getLastInterstitialAdShowTime(this);
    // The configured interval is in minutes; for example 3 becomes 180000 ms, and the elapsed time
    // must be strictly greater.
    long adsShowDurationMs = AppRetriever.getInstance().getSetTheTimeToShowTheNextInterAds(this) * 60000;

    // Load ads only if enough time has passed since the last interstitial was shown.
    if(!SharePref.getPurchaseStatus(this) && !AppRetriever.getInstance().getDisableAllAds(this)
        &&!AppRetriever.getInstance().getDisableInterExtractAds(this) && (passedLastTime > adsShowDurationMs)) {
      loadInterAds();
    }
  }

  /**
   * Registers one loader per ad network in a map keyed by network, and the configured priority
   * decides which network is tried first.
   */
  private void loadInterAds() {
    AwesomeMediation.Config config = new AwesomeMediation.Config(this);
    HashMap<MediationAdNetwork, MediationNetworkLoader> mediationNetworkConfigMap = new HashMap<>();

    AdMobInterstitialAd adMobNetworkLoader = new AdMobInterstitialAd();

    adMobNetworkLoader.setAdUnitId(getResources().getString(
        com.dalretor.unrar.unzip.extractfile.R.string.admob_inter_extract));

    adMobNetworkLoader.setAdPositionName("it_admob_extract");

    mediationNetworkConfigMap.put(MediationAdNetwork.ADMOB, adMobNetworkLoader);

    UnityInterstitialAd unityNetworkLoader = new UnityInterstitialAd();


    unityNetworkLoader.setAdUnitId(getResources().getString(
        com.dalretor.unrar.unzip.extractfile.R.string.unity_inter_extract));

    unityNetworkLoader.setAdPositionName("it_unity_extract");
    mediationNetworkConfigMap.put(MediationAdNetwork.UNITY, unityNetworkLoader);


    config.setMediationNetworkConfigMap(mediationNetworkConfigMap)
        .setPriority(AppRetriever.getInstance().getConfigPriorityInterExtractAds(this));

    awesomeMediation = new AwesomeMediation().setConfig(config);

    // Only the loaded instance is kept, so OK can show it later.
    awesomeMediation.setMediationAdCallback(new MediationAdCallback<MediationInterstitialAd<Activity>>() {
      @Override
      public void onAdLoaded(String adPositionName, MediationAdNetwork network, MediationAdType adType,
                             MediationInterstitialAd<Activity> networkLoader) {

        super.onAdLoaded(adPositionName, network, adType, networkLoader);
        // Stores the loaded ad in the activity field, not in the callback parameter of the same
        // name.
        GetExtrOptActivity.this.networkLoader = networkLoader;
      }
    });

    awesomeMediation.load();
  }

  /**
   * Static so callers can read the saved defaults without opening this screen. With nothing saved,
   * the mode is '?', display-extracted is on and the other flags are off.
   */
  public static void readSavedSettings(RarJni.LibCmdData libCmdData)
  {
    SharedPreferences sp = SystemF.getSharedPref();
    libCmdData.overwriteMode=sp.getInt(KEY_OVR_MODE, '?');
    libCmdData.keepBroken=sp.getBoolean(KEY_KEEP_BROKEN, false);
    libCmdData.noPath=sp.getBoolean(KEY_NO_PATH, false);
    libCmdData.arcToSubfolders=sp.getBoolean(KEY_SUBFOLDERS, false);
    libCmdData.displayExtracted=sp.getBoolean(KEY_DISPEXT, true);
  }

  /**
   * Pushes the saved defaults into the widgets.
   */
  private void restoreSavedSettings()
  {
    RarJni.LibCmdData libCmdData = new RarJni.LibCmdData();
    readSavedSettings(libCmdData);
    RadioGroup rg=findViewById(R.id.getextr_overwrite_group);
    // Any mode other than 'Y' or 'N' leaves the radio group at its layout default.
    if (libCmdData.overwriteMode == 'Y')
      rg.check(R.id.getextr_overwrite_all);
    if (libCmdData.overwriteMode == 'N')
      rg.check(R.id.getextr_overwrite_skip);
    ((Switch) findViewById(R.id.getextr_keepbroken)).setChecked(libCmdData.keepBroken);
    ((Switch) findViewById(R.id.getextr_nopath)).setChecked(libCmdData.noPath);
    ((Switch) findViewById(R.id.getextr_arctosubfolders)).setChecked(libCmdData.arcToSubfolders);
    ((Switch) findViewById(R.id.getextr_displextracted)).setChecked(libCmdData.displayExtracted);
  }

  /**
   * Suggests subfolders of the folder part of the typed path. If that folder cannot be listed, it
   * retries one level higher, and "/" is used whenever a parent comes out empty.
   */
  private void setDestPathAutocomplete()
  {
    String destpath = ((AutoCompleteTextView) findViewById(R.id.getextr_destpath)).getText().toString();
    String parent = PathF.removeNameFromPath(destpath);
    if (parent.isEmpty())
      parent = "/";

    ArrayList<String> subdirs = new ArrayList<>();

    File[] children = new File(parent).listFiles();
    if (children == null)
    {
      parent = PathF.removeNameFromPath(parent);
      if (parent.isEmpty())
        parent = "/";
      children = new File(parent).listFiles();
    }
    if (children != null)
    {
      for (File child : children)
        if (child.isDirectory())
        {
          subdirs.add(PathF.addEndSlash(parent) + child.getName());
          // The check runs after adding, so at most 17 folders are offered. Sorting happens
          // afterwards, so which 17 appear depends on the listing order.
          if (subdirs.size() > 16) // Limit the number of suggested subfolders.
            break;
        }
    }

    Collections.sort(subdirs);
    ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
        android.R.layout.simple_dropdown_item_1line, subdirs);
    AutoCompleteTextView view = findViewById(R.id.getextr_destpath);
    view.setAdapter(adapter);
  }

  /**
   * Opens Browse at the deepest existing folder of the typed path, trimming one name at a time; it
   * stops at length 1 so "/" is never trimmed further.
   */
  public void btnbrowse_clicked(View view)
  {
    Intent i = new Intent(this, Browse.class);
    i.putExtra("browseflonly", true);
    i.putExtra("browsetitle", R.string.browse_for_folder);
    String curpath=((EditText) findViewById(R.id.getextr_destpath)).getText().toString();
    while (curpath.length()>1 && !new ExFile(curpath).exists())
      curpath=PathF.removeNameFromPath(curpath);
    i.putExtra("browsesrc",curpath);
    startActivityForResult(i, 3);
  }

  public void btncancel_clicked(View view)
  {
    setResult(RESULT_CANCELED);
    finish();
  }

  /**
   * Builds the proposed-paths popup. A LinkedHashMap keeps the insertion order and drops
   * duplicates: a path added twice keeps its first position but takes the icon of the later put.
   */
  public void btndestpath_clicked(View view)
  {
    final int itemDrawableEntry = R.drawable.ic_small_history;
    final int itemDrawableDefPath = R.drawable.ic_small_defpath;
    final int itemDrawableInternal = R.drawable.ic_small_folder_open;
    final int itemDrawableSdcard = R.drawable.ic_small_sdcard;
    final int itemDrawableUsb = R.drawable.ic_small_usb;
    SharedPreferences sp = SystemF.getSharedPref();
    Intent sourceIntent = getIntent();
    String appendName = sourceIntent.getStringExtra("appendname");
    String curDirOfArcDir = sourceIntent.getStringExtra("curdir");

    String initExtrFolder = sp.getString("prefs_def_extr_folder", SettingsActivity.getInitExtrFolder());
    ArrayList<String> prefPathHistory = SystemF.prefStringsRead(sp, "ExtrPathHistory");

    //Create ordered map
    Map<String, Integer> dstFldMap = new LinkedHashMap<>();

    // Positioned at first is prefPathHistory
    for (String s : prefPathHistory)
      dstFldMap.put(s, itemDrawableEntry);

    // Second is the default extraction folder from the preferences.
    // We should not put a default path if the default extraction mode is "Never".
    if (!initExtrFolder.isEmpty() &&
        !sp.getString("prefs_def_extr_mode", "").equals("Never"))
    {
      // Both the folder plus the appendname extra and the bare folder are offered, here and for
      // the current and external folders below.
      dstFldMap.put(PathF.addEndSlash(initExtrFolder) + appendName, itemDrawableDefPath);
      dstFldMap.put(initExtrFolder, itemDrawableDefPath);
    }

    //Third is the current folder
    dstFldMap.put(PathF.addEndSlash(curDirOfArcDir) + appendName, itemDrawableInternal);
    dstFldMap.put(curDirOfArcDir, itemDrawableInternal);

    //Fourth is a sdcard or usb.
    ArrayList<ExternalCard.ExDirItem> dirList = ExternalCard.getDirList();
    for (ExternalCard.ExDirItem curDir : dirList)
    {
      String dir = null;
      // Only non-internal volumes with both directories known are offered.
      if (!curDir.intCard && curDir.rootDir!=null && curDir.fileDir!=null)
      {
        // On a card that is not fully writable, only the app's own directory is offered; USB
        // volumes always use the root.
        if (!ExternalCard.isEntireCardWritable() && !curDir.usb)
          dir = curDir.fileDir;
        else
          dir = curDir.rootDir;
      }
      if (dir!=null)
      {
        int ico = curDir.usb?itemDrawableUsb:itemDrawableSdcard;
        dstFldMap.put(PathF.addEndSlash(dir) + appendName, ico);
        dstFldMap.put(dir, ico);
      }
    }

    // The path already in the field is not proposed again.
    dstFldMap.remove(((EditText) findViewById(R.id.getextr_destpath)).getText().toString());

    ArrayList<String> dstPathNames = new ArrayList<>(dstFldMap.keySet());
    // The icon list is built in the same map order, so names and icons line up index by index for
    // PopupList.
    ArrayList<Integer> dstPathIcons = new ArrayList<>(dstFldMap.values());
    Intent i = new Intent(this, PopupList.class);
    i.putStringArrayListExtra("strlist", dstPathNames);
    i.putIntegerArrayListExtra("intlist", dstPathIcons);
    i.putExtra("popuptitle", StrF.st(R.string.proposed_paths));
    i.putExtra("helptopic", "extract_proposed_paths.html");
    startActivityForResult(i, 39);
  }

  public void btnhelp_clicked(View view)
  {
    Intent i = new Intent(this, Help.class);
    i.putExtra("helptopic", "extract_options.html");
    startActivity(i);
  }

  /**
   * When an ad is ready, it is shown and the result is postponed to onResume. The show time is
   * recorded at once, which resets the interval checked in initInterAds.
   */
  public void btnok_clicked(View view) {

    if (networkLoader != null && networkLoader.isAdLoaded()){
      isShowAdsOnClickBtn = true;
      networkLoader.showAd(this);
      SharePref.updateLastInterstitialAdShowTime(this);
    }else{
      actionBtnOk();
    }
  }

  /**
   * Mirrors actionBtnOk's reading of the widgets but writes the preferences instead of an Intent.
   */
  public void btnsave_clicked(View view)
  {
    SharedPreferences.Editor edit = SystemF.getSharedPref().edit();

    int newOverwriteMode='?';
    if (((RadioButton) findViewById(R.id.getextr_overwrite_all)).isChecked())
      newOverwriteMode='Y';
    if (((RadioButton) findViewById(R.id.getextr_overwrite_skip)).isChecked())
      newOverwriteMode='N';
    edit.putInt(KEY_OVR_MODE,newOverwriteMode);

    boolean keepbroken = ((Switch) findViewById(R.id.getextr_keepbroken)).isChecked();
    edit.putBoolean(KEY_KEEP_BROKEN, keepbroken);

    boolean nopath = ((Switch) findViewById(R.id.getextr_nopath)).isChecked();
    edit.putBoolean(KEY_NO_PATH, nopath);

    Switch arctosub = findViewById(R.id.getextr_arctosubfolders);
    // The switch is disabled for a single archive, and then the saved default is left untouched.
    if (arctosub.isEnabled())
    {
      boolean arcsub = arctosub.isChecked();
      edit.putBoolean(KEY_SUBFOLDERS, arcsub);
    }

    boolean dispextr = ((Switch) findViewById(R.id.getextr_displextracted)).isChecked();
    edit.putBoolean(KEY_DISPEXT, dispextr);
    edit.apply();

    Toast toast= Toast.makeText(this, R.string.saved_as_default,Toast.LENGTH_SHORT);
    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
    toast.show();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode,resultCode,data);
    switch(requestCode)
    {
      case 3:
        if (resultCode== Activity.RESULT_OK)
        {
          String res=data.getStringExtra("browseres");
          AutoCompleteTextView dpath=findViewById(R.id.getextr_destpath);
          // Detaching the adapter keeps setText from filtering against the old suggestion list;
          // setDestPathAutocomplete then builds a new list for the chosen folder.
          dpath.setAdapter(null);
          dpath.setText(res);
          dpath.setSelection(dpath.getText().length());
          setDestPathAutocomplete();
        }
        break;

      case 39:
        if (resultCode==RESULT_OK)
        {
          EditText destpath = findViewById(R.id.getextr_destpath);
          String dirName = data.getStringExtra("resstr");
          // The chosen proposed path replaces the text rather than being added to it.
          destpath.setText("");
          destpath.append(dirName);
        }
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    SystemF.setTheme(this, 1);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_getextropt);
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar!=null)
    {
      actionBar.setHomeButtonEnabled(true);
      actionBar.setDisplayHomeAsUpEnabled(true);
    }

    // Ads start loading before the view is filled, so an ad may be ready by the time OK is
    // pressed.
    initInterAds();

    if (savedInstanceState!=null)
    {
      pathType = savedInstanceState.getInt("pathType");
    }
    // A destpath extra that is missing or empty leaves the field at its layout default.
    if (getIntent().getStringExtra("destpath")!=null &&
        getIntent().getStringExtra("destpath").length()!=0) {
      EditText destpath = findViewById(R.id.getextr_destpath);
      destpath.append(getIntent().getStringExtra("destpath"));
    }

    // With a single archive the subfolder option does not apply, so its switch is disabled.
    if (getIntent().getBooleanExtra("singlearc",false))
    {
      Switch arctosub = findViewById(R.id.getextr_arctosubfolders);
      arctosub.setEnabled(false);
    }

    // Suggestions are built from the incoming path before the saved switch states are applied.
    setDestPathAutocomplete();
    restoreSavedSettings();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(com.dalretor.unrar.unzip.extractfile.R.menu.extr_opt, menu);
    return true;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    if (awesomeMediation != null) {
      awesomeMediation.destroy();
    }
  }

  /**
   * Always returns true; the home arrow cancels like the cancel button.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    super.onOptionsItemSelected(item);
    int id = item.getItemId();
    if (id == R.id.btnhelp)
      btnhelp_clicked(null);
    else if (id == R.id.btnsave)
      btnsave_clicked(null);
    else if (id == android.R.id.home)
    {
      setResult(RESULT_CANCELED);
      finish();
    }
    return true;
  }

  @Override
  protected void onResume() {
    super.onResume();

    // The ad must report it was shown and OK must have triggered it; the flag is cleared first so
    // a later resume cannot deliver the result twice.
    if (networkLoader!=null && networkLoader.isAdShowed() && isShowAdsOnClickBtn){
      isShowAdsOnClickBtn = false;
      actionBtnOk();
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    // pathType is only kept across recreation here and restored in onCreate.
    outState.putInt("pathType", pathType);
  }
}
