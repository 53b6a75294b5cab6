/*
 * Proposes a name from the "arcname" extra and a format from the default profile. The chosen name
 * is made full and given the format's extension before going back. Browse lets the user pick the
 * place, and its answer replaces the typed name.
 */
package com.ralnevex.rar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Asks for the name and format of a new archive. The name, with the format's extension, goes back
 * in "arcname".
 */
public class GetArcNameActivity extends AppCompatActivity
{
  public static class ArchivingOptions
  {
    /**
     * Saved and loaded through ProfilesAdd as the default format.
     */
    int arcFormat;              // 0 RAR, other values ZIP.
  }

  private ArchivingOptions getOptions()
  {
    ArchivingOptions ao=new ArchivingOptions();
    // Any choice other than the RAR button counts as ZIP, value 1.
    ao.arcFormat=((RadioGroup)findViewById(R.id.getarcname_format)).getCheckedRadioButtonId()==R.id.getarcname_rar ? 0 : 1;
    return ao;
  }

  private String getArcName()
  {
    String name=((EditText)findViewById(R.id.getarcname_name)).getText().toString().trim();
    // A name without a folder goes to the folder of the proposed one.
    if (!PathF.isFullPath(name))
      name=PathF.addEndSlash(PathF.removeNameFromPath(getIntent().getStringExtra("arcname")))+name;
    // The format picks what is passed to PathF.setExt, rar for 0 and zip otherwise, so the
    // extension always follows the buttons and not the typed text.
    return PathF.setExt(name,getOptions().arcFormat==0 ? "rar" : "zip");
  }

  public void btnbrowse_clicked(View v)
  {
    String name=getArcName();
    Intent intent=new Intent(this,Browse.class);
    intent.putExtra("browsesavefile",true);
    intent.putExtra("browsetitle",R.string.save_file);
    intent.putExtra("browsesrc",PathF.removeNameFromPath(name));
    intent.putExtra("fname",PathF.pointToName(name));
    // Request 3 is matched in onActivityResult, which puts the chosen file back in the name field.
    startActivityForResult(intent,3);
  }

  public void btncancel_clicked(View v)
  {
    setResult(RESULT_CANCELED);
    finish();
  }

  public void btnok_clicked(View v)
  {
    setResult(RESULT_OK,new Intent().putExtra("arcname",getArcName()));
    finish();
  }

  public void btnsavedef_clicked(View v)
  {
    ProfilesAdd.saveDefaultProfile(getOptions());
    Toast.makeText(this,R.string.saved_as_default,Toast.LENGTH_SHORT).show();
  }

  @Override
  public void onActivityResult(int requestCode,int resultCode,Intent data)
  {
    super.onActivityResult(requestCode,resultCode,data);
    // A cancelled browse keeps the typed name.
    if (requestCode==3 && resultCode==RESULT_OK)
      ((EditText)findViewById(R.id.getarcname_name)).setText(data.getStringExtra("browseres"));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    SystemF.setTheme(this,2);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_getarcname);
    setTitle(R.string.menu_mainctx_add_options);
    ArchivingOptions ao=new ArchivingOptions();
    // The saved default sets the buttons on each create.
    ProfilesAdd.loadDefaultProfile(ao);
    ((RadioGroup)findViewById(R.id.getarcname_format)).check(ao.arcFormat==0 ? R.id.getarcname_rar : R.id.getarcname_zip);
    // The proposed name is filled in only on the first create, so text typed before a rotation
    // isn't overwritten.
    if (savedInstanceState==null)
      ((EditText)findViewById(R.id.getarcname_name)).setText(getIntent().getStringExtra("arcname"));
  }
}
