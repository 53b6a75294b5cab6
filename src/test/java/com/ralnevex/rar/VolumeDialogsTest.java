/*
 * Checks two volume dialogs, AskCreateVolume and AskNextVolume. Each is started by Robolectric
 * from intent extras, its button handlers are called directly, its browse request is answered with
 * a made-up result, and the string it returns under "resstr" is read. As the expected values show,
 * the answer's first letter is the choice and the rest carries the data.
 */
package com.ralnevex.rar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class VolumeDialogsTest
{
  /**
   * Fails unless the activity finished with RESULT_OK, then returns the answer string.
   */
  static String resstr(Activity activity)
  {
    assertEquals(Activity.RESULT_OK,shadowOf(activity).getResultCode());
    return shadowOf(activity).getResultIntent().getStringExtra("resstr");
  }

  /**
   * Builds the result a browse activity would send back, with the chosen path under "browseres".
   */
  static Intent browseResult(String path)
  {
    return new Intent().putExtra("browseres",path);
  }

  @Test
  public void askCreateVolumeBuildsItsAnswer()
  {
    Intent intent=new Intent(RuntimeEnvironment.getApplication(),AskCreateVolume.class)
      .putExtra("arcname","/x/arc.part2.rar").putExtra("volsize",5L*1024*1024);
    AskCreateVolume ask=Robolectric.buildActivity(AskCreateVolume.class,intent).setup().visible().get();
    assertTrue("a dialog is wide enough for its words",ask.getWindow().getDecorView().getWidth()>=300);
    AutoCompleteTextView size=ask.findViewById(R.id.askcreatevol_volsize);
    Spinner unit=ask.findViewById(R.id.askcreatevol_volsizeitem);
    assertEquals("5",size.getText().toString());
    assertEquals("MB",unit.getSelectedItem());

    ask.btnbrowse_clicked(null);
    ShadowActivity.IntentForResult browse=shadowOf(ask).getNextStartedActivityForResult();
    // The browse starts in the folder of arcname, /x, and asks for folders only.
    assertEquals("/x",browse.intent.getStringExtra("browsesrc"));
    assertEquals(true,browse.intent.getBooleanExtra("browseflonly",false));
    shadowOf(ask).receiveResult(browse.intent,Activity.RESULT_OK,browseResult("/y"));
    // Only the folder changes; the archive's file name arc.part2.rar is kept.
    assertEquals("/y/arc.part2.rar",((EditText)ask.findViewById(R.id.askcreatevol_name)).getText().toString());

    size.setText("2");
    // A2048 is 2 times 1024, so spinner position 1 stands for KB and the answer carries bytes, as
    // 5242880 does for 5 MB below.
    unit.setSelection(1);
    ask.btncreateall_clicked(null);
    assertEquals("A2048|/y/arc.part2.rar",resstr(ask));

    // A fresh activity from the same intent, so the browse and edits above don't carry over and
    // the name is /x again.
    ask=Robolectric.buildActivity(AskCreateVolume.class,intent).setup().get();
    ask.btncreate_clicked(null);
    assertEquals("Y5242880|/x/arc.part2.rar",resstr(ask));
    ask=Robolectric.buildActivity(AskCreateVolume.class,intent).setup().get();
    ask.btncancel_clicked(null);
    // Cancel returns just C with no data, still under RESULT_OK.
    assertEquals("C",resstr(ask));
  }

  @Test
  public void askNextVolumeBrowsesForTheFile()
  {
    Intent intent=new Intent(RuntimeEnvironment.getApplication(),AskNextVolume.class).putExtra("arcname","long.part2.rar");
    AskNextVolume ask=Robolectric.buildActivity(AskNextVolume.class,intent).setup().get();
    ask.btnbrowse_clicked(null);
    ShadowActivity.IntentForResult browse=shadowOf(ask).getNextStartedActivityForResult();
    // With no folder in arcname the browse starts at the root, offering only .rar files.
    assertEquals("/",browse.intent.getStringExtra("browsesrc"));
    assertArrayEquals(new String[] {".rar"},browse.intent.getStringArrayExtra("browseflt"));
    shadowOf(ask).receiveResult(browse.intent,Activity.RESULT_OK,browseResult("/z/long.part2.rar"));
    ask.btnok_clicked(null);
    // The chosen full path replaces the bare name from the intent.
    assertEquals("Y/z/long.part2.rar",resstr(ask));
  }
}
