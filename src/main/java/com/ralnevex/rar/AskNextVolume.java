/*
 * Dialog activity that asks for the next volume of an archive, starting from the "arcname" extra.
 * It returns "C" for cancel or "Y" followed directly by the edited name in the "resstr" extra. The
 * browse button opens Browse with request code 3 to pick a file, filtered by the current name's
 * extension.
 */
package com.ralnevex.rar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

public class AskNextVolume extends AppCompatActivity {
  private void done(String resstr)
  {
    Intent intent = new Intent();
    intent.putExtra("resstr", resstr);
    setResult(RESULT_OK, intent);
    finish();
  }
  public void btnbrowse_clicked(View view)
  {
    Intent intent = new Intent(this, Browse.class);
    intent.putExtra("browseflonly",false);
    intent.putExtra("browsetitle",R.string.browse_for_archive);
    EditText nameedit = findViewById(R.id.asknextvol_name);
    String name = nameedit.getText().toString();
    String src = PathF.removeNameFromPath(name);
    // A name with no folder part starts browsing at the root.
    intent.putExtra("browsesrc", src.isEmpty() ? "/" : src);
    // The filter is the current name's extension with a dot added in front, so the listing shows
    // files of the same type.
    String ext = "." + PathF.getExt(name);
    intent.putExtra("browseflt", new String[] { ext });
    startActivityForResult(intent, 3);

  }
  public void btncancel_clicked(View view)
  {
    done("C");
  }
  public void btnok_clicked(View view)
  {
    EditText nameedit = findViewById(R.id.asknextvol_name);
    String name = nameedit.getText().toString();
    // There is no separator, so the name is everything after the first character.
    done("Y"+name);
  }
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent retintent)
  {
    super.onActivityResult(requestCode, resultCode, retintent);

    if (requestCode != 3 || resultCode != RESULT_OK)
      return;

    String res = retintent.getStringExtra("browseres");
    EditText nameedit = findViewById(R.id.asknextvol_name);
    // The picked path replaces the whole text, and the cursor moves to its end.
    nameedit.setText(res);
    nameedit.setSelection(nameedit.getText().length());
  }
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    SystemF.setTheme(this, 2);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_ask_next_volume);
    Intent intent = getIntent();
    String arcname = intent.getStringExtra("arcname");
    EditText nameedit = findViewById(R.id.asknextvol_name);
    nameedit.append(arcname);
  }
}
