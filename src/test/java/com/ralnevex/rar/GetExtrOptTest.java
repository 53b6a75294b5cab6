/*
 * Opens the extraction options screen as if for the single archive arcs/docs.rar and checks what
 * its buttons return: the options on OK, a popup of proposed destinations, a folder browser, and
 * settings saved as default. A relative destination is resolved against the current folder passed
 * in. A path accepted on OK is remembered and offered again in the popup of a later opening.
 */
package com.ralnevex.rar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Switch;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class GetExtrOptTest extends Device
{
  @Before
  public void setUp() throws Exception
  {
    // arcs exists on disk, while the destinations proposed inside it do not.
    new File(root,"arcs").mkdir();
  }

  GetExtrOptActivity open()
  {
    // Extras as an extract command passes them for one archive: a default destination named after
    // it, the folder it lies in, the name to append and the archive path.
    Intent intent=new Intent(RuntimeEnvironment.getApplication(),GetExtrOptActivity.class)
      .putExtra("destpath",root+"/arcs/docs").putExtra("curdir",root+"/arcs")
      .putExtra("appendname","docs").putExtra("arcname",root+"/arcs/docs.rar").putExtra("singlearc",true);
    return Robolectric.buildActivity(GetExtrOptActivity.class,intent).setup().get();
  }

  static EditText dest(Activity activity)
  {
    return activity.findViewById(R.id.getextr_destpath);
  }

  @Test
  public void okReturnsTheOptions()
  {
    GetExtrOptActivity opt=open();
    dest(opt).setText("out");
    ((RadioButton)opt.findViewById(R.id.getextr_overwrite_skip)).setChecked(true);
    ((Switch)opt.findViewById(R.id.getextr_nopath)).setChecked(true);
    opt.btnok_clicked(null);
    Intent res=shadowOf(opt).getResultIntent();
    assertEquals(Activity.RESULT_OK,shadowOf(opt).getResultCode());
    // "out" is relative, so it is joined to curdir, giving arcs/out under root.
    assertEquals(root+"/arcs/out",res.getStringExtra("destpath"));
    // The skip radio button comes back as this byte value in ovrmode.
    assertEquals(78,res.getByteExtra("ovrmode",(byte)0));
    assertTrue(res.getBooleanExtra("nopath",false));
    // Options the test does not touch keep their defaults: keep broken files off and display
    // extracted on.
    assertEquals(false,res.getBooleanExtra("keepbrk",true));
    assertTrue("display extracted is on by default",res.getBooleanExtra("dispextr",false));
  }

  @Test
  public void proposedPathsPopupAndBrowse()
  {
    GetExtrOptActivity opt=open();
    dest(opt).setText(root+"/used");
    // Pressing OK with this path adds it to the history that the popup shows on the next opening.
    opt.btnok_clicked(null);

    opt=open();
    opt.btndestpath_clicked(null);
    Intent popupIntent=shadowOf(opt).getNextStartedActivityForResult().intent;
    ArrayList<String> paths=popupIntent.getStringArrayListExtra("strlist");
    // The accepted path comes first and curdir last; the first row's icon is the history one.
    assertEquals(Arrays.asList(root+"/used",root+"/docs",root.getPath(),root+"/arcs"),paths);
    assertEquals(R.drawable.ic_small_history,(int)popupIntent.getIntegerArrayListExtra("intlist").get(0));

    PopupList popup=Robolectric.buildActivity(PopupList.class,popupIntent).setup().get();
    ListView list=popup.findViewById(R.id.popuplist_list);
    // Row 3 is curdir, which becomes the destination text once the popup's result is passed back.
    list.performItemClick(list.getAdapter().getView(3,null,list),3,3);
    shadowOf(opt).receiveResult(popupIntent,Activity.RESULT_OK,shadowOf(popup).getResultIntent());
    assertEquals(root+"/arcs",dest(opt).getText().toString());

    dest(opt).setText(root+"/arcs/not/yet");
    // Browsing from a path that does not exist yet starts at arcs, the closest existing folder
    // above it.
    opt.btnbrowse_clicked(null);
    Intent browse=shadowOf(opt).getNextStartedActivityForResult().intent;
    assertEquals(root+"/arcs",browse.getStringExtra("browsesrc"));
    // The folder returned under "browseres" replaces the destination text.
    shadowOf(opt).receiveResult(browse,Activity.RESULT_OK,new Intent().putExtra("browseres",root.getPath()));
    assertEquals(root.getPath(),dest(opt).getText().toString());
  }

  @Test
  public void saveAsDefaultIsRestored()
  {
    GetExtrOptActivity opt=open();
    ((RadioButton)opt.findViewById(R.id.getextr_overwrite_all)).setChecked(true);
    ((Switch)opt.findViewById(R.id.getextr_keepbroken)).setChecked(true);
    ((Switch)opt.findViewById(R.id.getextr_displextracted)).setChecked(false);
    // Save stores the current choices as default; cancel then closes the screen, and the reopened
    // one must still show them.
    opt.btnsave_clicked(null);
    opt.btncancel_clicked(null);

    opt=open();
    assertTrue(((RadioButton)opt.findViewById(R.id.getextr_overwrite_all)).isChecked());
    assertTrue(((Switch)opt.findViewById(R.id.getextr_keepbroken)).isChecked());
    assertEquals(false,((Switch)opt.findViewById(R.id.getextr_displextracted)).isChecked());
    RarJni.LibCmdData saved=new RarJni.LibCmdData();
    // readSavedSettings fills command data from the saved defaults, so overwrite-all is read back
    // as the overwriteMode character.
    GetExtrOptActivity.readSavedSettings(saved);
    assertEquals('Y',saved.overwriteMode);
  }
}
