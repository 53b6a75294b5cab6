/*
 * Fills the size field with suggestions and the spinner with B, KB, MB and GB, turns the field and
 * unit into bytes, and turns bytes back into a field value and unit. The spinner position is the
 * index into MULTIPLIERS.
 */
package com.ralnevex.rar;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;

/**
 * A volume size is a number in the edit field times the unit chosen in the spinner.
 */
public class VolumeSize
{
  private static final String[] UNITS={"B","KB","MB","GB"};
  /**
   * Each entry is 1024 times the one before; the last one, 2^30, still fits in int arithmetic.
   */
  private static final long[] MULTIPLIERS={1,1024,1024*1024,1024*1024*1024};
  private static final String[] SUGGESTIONS={"10","100","650","700","1000","4095"};

  public static void fillVolSizeList(Context ctx,AutoCompleteTextView edit,Spinner unitSpinner)
  {
    edit.setAdapter(new ArrayAdapter<>(ctx,android.R.layout.simple_dropdown_item_1line,SUGGESTIONS));
  }

  public static void fillVolItemList(Context ctx,Spinner unitSpinner)
  {
    ArrayAdapter<String> adapter=new ArrayAdapter<>(ctx,android.R.layout.simple_spinner_item,UNITS);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    unitSpinner.setAdapter(adapter);
    unitSpinner.setSelection(2);
  }

  public static long getVolSize(EditText edit,Spinner unitSpinner)
  {
    try
    {
      double size=Double.parseDouble(edit.getText().toString().trim());
      // Fractions are allowed and are truncated after scaling, so 1.5 with MB gives 1572864 bytes.
      return (long)(size*MULTIPLIERS[unitSpinner.getSelectedItemPosition()]);
    }
    catch (NumberFormatException e)
    {
      // Empty or non-numeric text gives 0.
      return 0;
    }
  }

  /**
   * Shows bytes in the largest unit that divides them, so 5242880 gives 5 MB; 0 leaves the field
   * empty.
   */
  public static void setVolSizeValue(EditText edit,Spinner unitSpinner,long bytes)
  {
    if (bytes==0)
    {
      edit.setText("");
      return;
    }
    int unit=MULTIPLIERS.length-1;
    // The search stops at B, which divides everything. 3072 is not a multiple of a GB or an MB,
    // but 3072%1024 is 0, so it shows as 3 KB.
    while (unit>0 && bytes%MULTIPLIERS[unit]!=0)
      unit--;
    edit.setText(String.valueOf(bytes/MULTIPLIERS[unit]));
    unitSpinner.setSelection(unit);
  }
}
