package com.ralnevex.rar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Asks for the password of an archive or a file. OK returns it in "respsw" with "resstr" "Y", and
 * in "resrempsw" the seconds to remember it for when the box is ticked.
 */
public class GetPassword extends AppCompatActivity
{
  static final int REMEMBER_SECONDS=3600;

  public void btncancel_clicked(View v)
  {
    setResult(RESULT_OK,new Intent().putExtra("resstr","C"));
    finish();
  }

  public void btnok_clicked(View v)
  {
    EditText edit=findViewById(R.id.getpsw_password);
    char[] psw=new char[edit.length()];
    edit.getText().getChars(0,psw.length,psw,0);
    Intent intent=new Intent();
    intent.putExtra("respsw",psw);
    intent.putExtra("resstr","Y");
    if (((CheckBox)findViewById(R.id.getpsw_remember)).isChecked())
      intent.putExtra("resrempsw",REMEMBER_SECONDS);
    setResult(RESULT_OK,intent);
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    SystemF.setTheme(this,2);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_get_password);
    setTitle(R.string.password_title);
    setFinishOnTouchOutside(false);
    String fileName=getIntent().getStringExtra("fname");
    if (fileName==null || fileName.isEmpty())
      fileName=getIntent().getStringExtra("arcname");
    ((TextView)findViewById(R.id.getpsw_prompt)).setText(String.format(StrF.st(R.string.password_for),PathF.pointToName(fileName)));
  }
}
