/*
 * Checks the archive comment editor: saving returns the text only when it changed, and loading a
 * file picked in the browser fills the editor from UTF-8 or UTF-16 bytes.
 */
package com.ralnevex.rar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class InfoCommentTest extends Device
{
  static InfoComment open(String comment)
  {
    Intent intent=new Intent(RuntimeEnvironment.getApplication(),InfoComment.class).putExtra("arccmt",comment);
    return Robolectric.buildActivity(InfoComment.class,intent).setup().get();
  }

  @Test
  public void saveReturnsOnlyAChangedText()
  {
    InfoComment same=open("old");
    same.btnsave_clicked(null);
    // Unchanged text yields RESULT_CANCELED with no comment extra, so the caller has nothing to
    // write.
    assertEquals(Activity.RESULT_CANCELED,shadowOf(same).getResultCode());

    InfoComment changed=open("old");
    ((EditText)changed.findViewById(R.id.info_comment_text)).setText("new");
    changed.btnsave_clicked(null);
    assertEquals(Activity.RESULT_OK,shadowOf(changed).getResultCode());
    assertEquals("new",shadowOf(changed).getResultIntent().getStringExtra("arccmt"));
  }

  @Test
  public void loadsUtf8AndUtf16Files() throws Exception
  {
    File utf8=tmp.newFile("utf8.txt"),utf16=tmp.newFile("utf16.txt");
    Files.write(utf8.toPath(),"Grüße".getBytes(StandardCharsets.UTF_8));
    // UTF_16LE writes no byte order mark, so this file passes only if loading recognises the
    // encoding from the bytes themselves.
    Files.write(utf16.toPath(),"Ωmega".getBytes(StandardCharsets.UTF_16LE));
    for (File file : new File[] {utf8,utf16})
    {
      InfoComment info=open("");
      info.btnload_clicked(null);
      Intent browse=shadowOf(info).getNextStartedActivityForResult().intent;
      // Browsing starts at the storage root that Device set, here the temporary folder.
      assertEquals(tmp.getRoot().getPath(),browse.getStringExtra("browsesrc"));
      shadowOf(info).receiveResult(browse,Activity.RESULT_OK,new Intent().putExtra("browseres",file.getPath()));
      assertEquals(file==utf8 ? "Grüße" : "Ωmega",((EditText)info.findViewById(R.id.info_comment_text)).getText().toString());
    }
  }
}
