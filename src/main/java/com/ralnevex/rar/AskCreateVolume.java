/*
 * Dialog activity that asks where to create a new volume and how large it should be. It starts
 * from the "arcname" and "volsize" extras and returns its answer in the "resstr" extra: "C" for
 * cancel, or "Y" or "A" followed by the size, a "|" and the name. The browse button opens Browse
 * with request code 3 to pick a folder, and onActivityResult moves the current name into that
 * folder.
 */
package com.ralnevex.rar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

public class AskCreateVolume extends AppCompatActivity {
  private void done(String resstr)
  {
    Intent intent = new Intent();
    intent.putExtra("resstr", resstr);
    setResult(RESULT_OK, intent);
    finish();
  }
  private void btnsuccess_clicked(boolean flallarcs)
  {
    EditText nameedit = findViewById(R.id.askcreatevol_name);
    String name = nameedit.getText().toString();
    AutoCompleteTextView volsizeedit = findViewById(R.id.askcreatevol_volsize);
    Spinner volsizeitem = findViewById(R.id.askcreatevol_volsizeitem);
    long volsize = VolumeSize.getVolSize(volsizeedit, volsizeitem);
    // The prefix comes from which button was pressed: "create all" with size 1000 and name
    // "/x/a.rar" gives "A1000|/x/a.rar". The "|" lets the caller split the size from a name that
    // may contain digits.
    done((flallarcs?"A":"Y")+String.valueOf(volsize)+"|"+name);
  }
  public void btnbrowse_clicked(View view)
  {
    Intent intent = new Intent(this, Browse.class);
    intent.putExtra("browseflonly",true);
    // The title is passed as a string resource id, not as text.
    intent.putExtra("browsetitle",R.string.browse_for_folder);
    EditText nameedit = findViewById(R.id.askcreatevol_name);
    String src = PathF.removeNameFromPath(nameedit.getText().toString());
    intent.putExtra("browsesrc", src);
    startActivityForResult(intent, 3);

  }
  public void btncancel_clicked(View view)
  {
    done("C");
  }
  public void btncreate_clicked(View view)
  {
    btnsuccess_clicked(false);
  }

  public void btncreateall_clicked(View view)
  {
    btnsuccess_clicked(true);
  }
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent retintent)
  {
    super.onActivityResult(requestCode, resultCode, retintent);

    // Results for other request codes, and cancelled browses, leave the name unchanged.
    if (requestCode != 3 || resultCode != RESULT_OK)
      return;

    String res = retintent.getStringExtra("browseres");
    res = PathF.addEndSlash(res);
    EditText nameedit = findViewById(R.id.askcreatevol_name);
    String currname = nameedit.getText().toString();
    // Joins the chosen folder, given an end slash, with PathF.pointToName of the current text.
    String newname = PathF.addEndSlash(res) + PathF.pointToName(currname);
    nameedit.setText(newname);
    nameedit.setSelection(nameedit.getText().length());
  }
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    // The theme is set before super.onCreate so that it applies when the layout is inflated.
    SystemF.setTheme(this, 2);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_ask_create_volume);
    Intent intent = getIntent();
    String arcname = intent.getStringExtra("arcname");
    EditText nameedit = findViewById(R.id.askcreatevol_name);
    nameedit.append(arcname);

    AutoCompleteTextView volsizeedit = findViewById(R.id.askcreatevol_volsize);
    Spinner volsizeitem = findViewById(R.id.askcreatevol_volsizeitem);
    VolumeSize.fillVolSizeList(this, volsizeedit, volsizeitem);
    VolumeSize.fillVolItemList(this, volsizeitem);
    // A missing "volsize" extra reads as 0.
    VolumeSize.setVolSizeValue(volsizeedit, volsizeitem, intent.getLongExtra("volsize",0));
  }
}
