/*
 * Drives the real MainActivity under Robolectric with native graphics, so layout and drawing give
 * real pixels. It prepares the storage folder, builds the activity through its lifecycle and, if
 * -Dopen is set, opens an archive. It then drains the main looper so queued work finishes. Only
 * after that does it read the title, path and adapter rows and render the decor view.
 */
package com.ralnevex.rar;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts MainActivity on the folder in -Dfolder (the shared storage root), prints the rows of its
 * list and saves a screenshot to target/screen.png. Not a test: run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
  @Test
  public void start() throws Exception
  {
    // When -Dfolder is not set, the working folder is used.
    Device.prepare(new File(System.getProperty("folder",".")));
    MainActivity activity=Robolectric.buildActivity(MainActivity.class).setup().get();
    String open=System.getProperty("open");
    // The path is made absolute and normalized, so a relative -Dopen is taken from the working
    // folder; the second argument is passed as an empty string.
    if (open!=null)
      activity.listViewer.openArchive(new File(open).toPath().toAbsolutePath().normalize().toString(),"");
    // Runs the main-thread tasks posted so far, such as work queued by setup or by the open,
    // before the title and rows are read.
    shadowOf(Looper.getMainLooper()).idle();
    System.out.println("== "+activity.getTitle()+": "+((TextView)activity.findViewById(R.id.main_path)).getText());
    ListView list=activity.findViewById(R.id.main_list);
    for (int i=0;i<list.getAdapter().getCount();i++)
    {
      // Each row is built from the adapter with no recycled view, so every row is printed, not
      // only those that fit on screen.
      View row=list.getAdapter().getView(i,null,list);
      System.out.println("  "+((TextView)row.findViewById(R.id.filelist_name)).getText()+"  "+
        ((TextView)row.findViewById(R.id.filelist_info)).getText());
    }
    View root=activity.getWindow().getDecorView();
    // The bitmap takes the decor view's laid-out size; a zero width or height would make
    // createBitmap throw.
    Bitmap bitmap=Bitmap.createBitmap(root.getWidth(),root.getHeight(),Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    try (FileOutputStream out=new FileOutputStream("target/screen.png"))
    {
      // PNG is lossless, so the quality value has no effect; the target folder must already exist,
      // or the stream above throws.
      bitmap.compress(Bitmap.CompressFormat.PNG,100,out);
    }
    System.out.println("== screenshot: target/screen.png");
  }
}
