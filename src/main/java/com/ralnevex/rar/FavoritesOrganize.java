/*
 * Shows the saved favorites as rows of name, location and checkbox, loaded through
 * FavoritesAdd.getFavStrings. The user marks rows by tapping them or their checkbox, and the
 * Select all, Delete and Edit buttons act on those marks. Deletes and edits change only the
 * in-memory favorites list, which the adapter shares, so calling notifyDataSetChanged redraws the
 * rows. OK writes the list back with saveFavStrings, while Cancel closes without saving.
 */
package com.ralnevex.rar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FavoritesOrganize extends AppCompatActivity
{
  ArrayList<FavItem> favorites;
  FavListAdapter adapter;

  /**
   * Wraps the same list object as favorites, so adding, removing or changing items there shows up
   * after notifyDataSetChanged without rebuilding the adapter.
   */
  class FavListAdapter extends ArrayAdapter<FavItem> {
    private Context context;
    private List<FavItem> objects;

    public FavListAdapter(Context context, List<FavItem> objects) {
      super(context, R.layout.listview_profile, objects);
      this.context = context;
      this.objects = objects;
    }

    /**
     * Inflates a fresh row on every call and ignores convertView, so the new checkbox has no
     * listener yet when it is set below.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // Create inflater
      LayoutInflater inflater = (LayoutInflater) context
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

      // Get rowView from inflater
      final View rowView = inflater.inflate(R.layout.listview_favorite, parent, false);

      // Get name, location & checkbox views from the rowView
      TextView txtNameView = rowView.findViewById(R.id.favlist_name);
      TextView txtLocationView = rowView.findViewById(R.id.favlist_location);
      CheckBox checkBox = rowView.findViewById(R.id.favlist_checkbox);

      FavoritesOrganize.FavItem item = objects.get(position);

      // Set the text for textView
      txtNameView.setText(item.name);
      txtLocationView.setText(item.location);

      // Set selection checkbox to the item selection state
      checkBox.setTag(item);
      checkBox.setChecked(item.selected);

      // Checkbox click listener
      checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
          // on checkbox checked change, modify item
          FavoritesOrganize.FavItem item = (FavoritesOrganize.FavItem)buttonView.getTag();
          item.selected = buttonView.isChecked();
        }
      });


      return rowView;
    }
  }

  class FavItem
  {
    String name, location;
    boolean selected;
  }

  private void displayFavorites()
  {
    ArrayList<String> favNames=new ArrayList<String>();
    ArrayList<String> favLocations=new ArrayList<String>();
    FavoritesAdd.getFavStrings(favNames, favLocations, null, false);

    // Rebuilt on every call, so any earlier selection marks are dropped.
    favorites = new ArrayList<>();

    // If the two lists differ in length, the extra entries of the longer one are skipped, and OK
    // does not save them back.
    int nelt = Math.min(favNames.size(),favLocations.size());
    for (int i=0; i<nelt; i++) {
      FavItem fav = new FavItem();
      fav.name = favNames.get(i);
      fav.location = favLocations.get(i);
      fav.selected=false;
      favorites.add(fav);
    }

    ListView listView=findViewById(R.id.favorg_list);
    adapter = new FavListAdapter(this, favorites);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Flips the mark, then redraws so the row's checkbox matches.
        favorites.get(position).selected ^= true;
        adapter.notifyDataSetChanged();
      }
    });
  }

  public void btncancel_clicked(View view) {
    setResult(RESULT_CANCELED);
    finish();
  }

  public void btndelete_clicked(View view) {
    // Iterator.remove lets items be deleted during the loop without a
    // ConcurrentModificationException.
    for (Iterator<FavItem> it = favorites.iterator(); it.hasNext(); ) {
      FavItem fav = it.next();
      if (fav.selected)
        it.remove();
    }
    adapter.notifyDataSetChanged();
  }

  /**
   * Only the first marked item is edited. Its index goes out as favpos so that onActivityResult
   * can update the same entry.
   */
  public void btnedit_clicked(View view) {
    for (int i=0; i<favorites.size(); i++) {
      FavItem fav = favorites.get(i);
      if (!fav.selected) continue;
      Intent intent = new Intent(this, FavoritesAdd.class);
      intent.putExtra("favname", fav.name);
      intent.putExtra("favloc", fav.location);
      intent.putExtra("favpos", i);
      intent.putExtra("favreplace", true);
      startActivityForResult(intent, 14);
      break;
    }
    adapter.notifyDataSetChanged();
  }

  public void btnhelp_clicked(View view) {
    Intent intent = new Intent(this, Help.class);
    intent.putExtra("helptopic", "favorites_organize.html");
    startActivity(intent);
  }

  /**
   * Saves the favorites in their current order, including any deletes and edits made on this
   * screen.
   */
  public void btnok_clicked(View view) {
    ArrayList<String> favNames=new ArrayList<String>();
    ArrayList<String> favLocations=new ArrayList<String>();
    for (FavItem fav: favorites) {
      favNames.add(fav.name);
      favLocations.add(fav.location);
    }
    FavoritesAdd.saveFavStrings(favNames, favLocations);
    setResult(RESULT_OK);
    finish();
  }

  /**
   * Marks everything if at least one item is unmarked, and clears everything otherwise. For
   * example, with 2 of 3 marked all 3 become marked, and with 3 of 3 marked none stay marked. An
   * empty list leaves doSelect false, so nothing changes.
   */
  public void btnselectall_clicked(View view) {
    boolean doSelect = false;
    for (FavItem fav: favorites)
      if (!fav.selected) {
        doSelect = true;
        break;
      }
    for (FavItem fav: favorites)
      fav.selected = doSelect;
    adapter.notifyDataSetChanged();
  }
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // Expects the result intent to return favpos, favname and favloc. A missing favpos falls back
    // to index 0.
    if (requestCode==14)
      if (resultCode==RESULT_OK)
      {
        FavItem fav=favorites.get(data.getIntExtra("favpos",0));
        fav.name=data.getStringExtra("favname");
        fav.location=data.getStringExtra("favloc");
        adapter.notifyDataSetChanged();
      }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    // The theme is applied before super.onCreate and setContentView so that the inflated views use
    // it.
    SystemF.setTheme(this, 2);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_favorites_organize);
    displayFavorites();
  }
}
