/*
 * Builds a dialog-themed chooser titled by "popuptitle". Each row is a string from the list
 * adapter with an icon drawn on its left. The help button opens Help for the topic passed in
 * "helptopic".
 */
package com.ralnevex.rar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * A list of strings with icons ("strlist", "intlist"). A tap returns the chosen string in "resstr".
 */
public class PopupList extends AppCompatActivity
{
  public void btnhelp_clicked(View v)
  {
    Intent intent=new Intent(this,Help.class);
    intent.putExtra("helptopic",getIntent().getStringExtra("helptopic"));
    startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    SystemF.setTheme(this,2);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_popup_list);
    Intent intent=getIntent();
    setTitle(intent.getStringExtra("popuptitle"));
    final ArrayList<String> strList=intent.getStringArrayListExtra("strlist");
    final ArrayList<Integer> intList=intent.getIntegerArrayListExtra("intlist");
    ListView list=findViewById(R.id.popuplist_list);
    list.setAdapter(new ArrayAdapter<String>(this,R.layout.listview_profile,strList)
    {
      @Override
      public View getView(int pos,View convertView,ViewGroup parent)
      {
        TextView tv=(TextView)super.getView(pos,convertView,parent);
        // The icon id at the same position goes on the left, so intList needs at least as many
        // entries as strList. The row view may be recycled, so the drawable is set again on every
        // call.
        tv.setCompoundDrawablesWithIntrinsicBounds(intList.get(pos),0,0,0);
        tv.setCompoundDrawablePadding(12);
        return tv;
      }
    });
    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent,View view,int pos,long id)
      {
        Intent res=new Intent();
        // The result is the tapped string itself, not its position.
        res.putExtra("resstr",strList.get(pos));
        setResult(RESULT_OK,res);
        finish();
      }
    });
  }
}
