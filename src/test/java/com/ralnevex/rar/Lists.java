/*
 * Helpers that read row names and click rows of a ListView through its adapter and listeners, the
 * same route a tap takes. Each call builds rows fresh with getView, so names come from the
 * adapter's current data rather than from laid-out views.
 */
package com.ralnevex.rar;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Reads and taps the rows of a file list as a user sees them.
 */
class Lists
{
  static ArrayList<String> rows(ListView list)
  {
    ArrayList<String> names=new ArrayList<>();
    for (int i=0;i<list.getAdapter().getCount();i++)
      names.add(((TextView)row(list,i).findViewById(R.id.filelist_name)).getText().toString());
    return names;
  }

  static View row(ListView list,int pos)
  {
    return list.getAdapter().getView(pos,null,list);
  }

  static int indexOf(ListView list,String name)
  {
    int pos=rows(list).indexOf(name);
    // A missing name fails the test and lists the rows present.
    if (pos<0)
      throw new AssertionError(name+" not in "+rows(list));
    return pos;
  }

  static void click(ListView list,String name)
  {
    int pos=indexOf(list,name);
    list.performItemClick(row(list,pos),pos,pos);
  }

  static void longClick(ListView list,String name)
  {
    int pos=indexOf(list,name);
    list.getOnItemLongClickListener().onItemLongClick(list,row(list,pos),pos,pos);
  }
}
