/*
 * Favorites are kept as two parallel string lists in preferences, "FavNames" and "FavLocations".
 * getFavStrings reads them, optionally after the device's storages, and saveFavStrings writes both
 * back. In add mode, OK appends the new entry to the stored lists. With "favreplace" it only
 * returns the edited values with their position, and the caller stores them. The same index in the
 * names, locations and types lists describes one entry.
 */
package com.ralnevex.rar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds a favorite folder. With "favreplace" it returns the edited name and location with "favpos"
 * instead, for the organizer to keep until its own OK.
 */
public class FavoritesAdd extends AppCompatActivity
{
  /**
   * Kind of each entry returned by getFavStrings.
   */
  public enum FAV_TYPES {FAV_INTERNAL,FAV_SDCARD,FAV_USB,FAV_FOLDER}

  /**
   * Any list may be null. With withStorages the storages come first: internal memory, then the
   * cards, then the favorites.
   */
  public static void getFavStrings(List<? super String> names,List<String> locations,List<FAV_TYPES> types,boolean withStorages)
  {
    ArrayList<String> favNames=SystemF.prefStringsRead(SystemF.getSharedPref(),"FavNames");
    ArrayList<String> favLocations=SystemF.prefStringsRead(SystemF.getSharedPref(),"FavLocations");
    if (withStorages)
    {
      // Internal memory always comes first, at the shared storage root.
      addFav(names,locations,types,StrF.st(R.string.internal_memory),Environment.getExternalStorageDirectory().getPath(),FAV_TYPES.FAV_INTERNAL);
      // The primary non-removable volume is skipped because it was just added as internal memory.
      for (ExternalCard.ExDirItem item : ExternalCard.getDirList())
        if (!item.intCard)
          addFav(names,locations,types,StrF.st(item.usb ? R.string.usb : R.string.sdcard),item.rootDir,
            item.usb ? FAV_TYPES.FAV_USB : FAV_TYPES.FAV_SDCARD);
    }
    // If the two stored lists differ in length, the extra entries of the longer one are ignored
    // instead of causing an exception.
    for (int i=0;i<Math.min(favNames.size(),favLocations.size());i++)
      addFav(names,locations,types,favNames.get(i),favLocations.get(i),FAV_TYPES.FAV_FOLDER);
  }

  /**
   * A null list is skipped, so callers fill only the lists they need.
   */
  private static void addFav(List<? super String> names,List<String> locations,List<FAV_TYPES> types,String name,String location,FAV_TYPES type)
  {
    if (names!=null)
      names.add(name);
    if (locations!=null)
      locations.add(location);
    if (types!=null)
      types.add(type);
  }

  /**
   * Both lists must keep the same order, since entries are paired by index.
   */
  public static void saveFavStrings(ArrayList<String> names,ArrayList<String> locations)
  {
    SystemF.prefStringsWrite("FavNames",names);
    SystemF.prefStringsWrite("FavLocations",locations);
  }

  public void btncancel_clicked(View v)
  {
    setResult(RESULT_CANCELED);
    finish();
  }

  public void btnok_clicked(View v)
  {
    String name=((EditText)findViewById(R.id.favadd_name)).getText().toString().trim();
    String location=((EditText)findViewById(R.id.favadd_location)).getText().toString().trim();
    // A location is required, so OK does nothing while it is empty.
    if (location.isEmpty())
      return;
    // An empty name defaults to the last part of the location.
    if (name.isEmpty())
      name=PathF.pointToName(location);
    Intent result=new Intent();
    if (getIntent().getBooleanExtra("favreplace",false))
    {
      result.putExtra("favname",name);
      result.putExtra("favloc",location);
      // -1 when the caller sent no position.
      result.putExtra("favpos",getIntent().getIntExtra("favpos",-1));
    }
    else
    {
      ArrayList<String> names=new ArrayList<>();
      ArrayList<String> locations=new ArrayList<>();
      // Read without storages, so only the stored favorites are written back.
      getFavStrings(names,locations,null,false);
      names.add(name);
      locations.add(location);
      saveFavStrings(names,locations);
    }
    // In add mode the result carries no extras.
    setResult(RESULT_OK,result);
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    SystemF.setTheme(this,2);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_favorites_add);
    setTitle(R.string.favorites_add);
    // Filled only on first creation, so text edited before a rotation is not replaced by the
    // intent's values.
    if (savedInstanceState==null)
    {
      ((EditText)findViewById(R.id.favadd_name)).setText(getIntent().getStringExtra("favname"));
      ((EditText)findViewById(R.id.favadd_location)).setText(getIntent().getStringExtra("favloc"));
    }
  }
}
