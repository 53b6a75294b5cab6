package com.ralnevex.rar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.DateFormat;

/**
 * Asks what to do with a file that exists. Each button's tag is its answer in "resstr": "Y"
 * replace, "N" skip, "AY" replace all, "AN" skip all, "AR" rename all, "C" cancel.
 */
public class AskReplace extends AppCompatActivity
{
  public void btn_clicked(View v)
  {
    Intent intent=new Intent();
    intent.putExtra("resstr",(String)v.getTag());
    setResult(RESULT_OK,intent);
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    SystemF.setTheme(this,2);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_ask_replace);
    setTitle(R.string.replace_title);
    setFinishOnTouchOutside(false);
    Intent intent=getIntent();
    String mtime=DateFormat.getDateTimeInstance().format(intent.getLongExtra("fmtime",0));
    ((TextView)findViewById(R.id.askreplace_file)).setText(String.format(StrF.st(R.string.replace_file),
      intent.getStringExtra("fname"),StrF.spaceFormat(intent.getLongExtra("fsize",0)),mtime));
    if (intent.getBooleanExtra("fnoren",false))
      findViewById(R.id.askreplace_renall).setVisibility(View.GONE);
  }
}
