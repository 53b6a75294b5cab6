/*
 * Reads the asset help/<topic> as UTF-8, turns its HTML into text with MixF.fromHtml and shows it
 * in a padded TextView inside a ScrollView.
 */
package com.ralnevex.rar;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Shows the page named by the "helptopic" extra from assets/help.
 */
public class Help extends AppCompatActivity
{
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    String page;
    try (InputStream is=getAssets().open("help/"+getIntent().getStringExtra("helptopic")))
    {
      page=new String(is.readAllBytes(),StandardCharsets.UTF_8);
    }
    catch (IOException e)
    {
      // A page that can't be read shows the exception's text instead.
      page=e.toString();
    }
    TextView text=new TextView(this);
    text.setPadding(24,24,24,24);
    text.setText(MixF.fromHtml(page));
    ScrollView scroll=new ScrollView(this);
    scroll.addView(text);
    setContentView(scroll);
  }
}
