/*
 * A File whose listing returns ExFile children, plus static helpers for shared storage under
 * scoped access. pathToUri maps a path to a document URI by searching the persisted tree grants,
 * which onActivityResult stores for request 35. The stream helpers use the ContentResolver when a
 * grant covers the path and plain file streams otherwise. isScoped decides whether grants are
 * consulted at all.
 */
package com.ralnevex.rar;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A File that reaches shared storage through a persisted document tree grant when the app has no
 * all-files access.
 */
public class ExFile extends File
{
  public ExFile(String path) {super(path);}

  @Override
  public ExFile[] listFiles()
  {
    // list() is null for a non-folder or an unreadable folder, and the null is passed on.
    String[] names=list();
    if (names==null)
      return null;
    ExFile[] files=new ExFile[names.length];
    for (int i=0;i<names.length;i++)
      files[i]=new ExFile(PathF.addEndSlash(getPath())+names[i]);
    return files;
  }

  public static boolean isScoped()
  {
    // Always false below API 30. From 30 on, true only without all-files access.
    return Build.VERSION.SDK_INT>=30 && !Environment.isExternalStorageManager(Environment.getExternalStorageDirectory());
  }

  /**
   * "primary:Download" is the Download folder of the internal memory, "1234-5678:x" the folder x
   * of that card.
   */
  private static String treeToPath(Uri treeUri)
  {
    // Splits at the first colon only, so colons inside the folder part stay.
    String[] id=DocumentsContract.getTreeDocumentId(treeUri).split(":",2);
    String root=id[0].equals("primary") ? Environment.getExternalStorageDirectory().getPath() : "/storage/"+id[0];
    // With no folder part, such as "primary:", the path is the volume root.
    return id.length<2 || id[1].isEmpty() ? root : root+"/"+id[1];
  }

  public static Uri pathToUri(String path)
  {
    for (UriPermission perm : App.ctx().getContentResolver().getPersistedUriPermissions())
    {
      Uri tree=perm.getUri();
      String treePath=treeToPath(tree);
      // The end slash keeps a tree ".../Download" from matching ".../Download2/x".
      if (path.equals(treePath) || path.startsWith(PathF.addEndSlash(treePath)))
      {
        // The path remainder is appended to the tree's id. For example, tree id "primary:Download"
        // and remainder "/a/b.zip" give "primary:Download/a/b.zip". The first grant that matches
        // wins.
        String docId=DocumentsContract.getTreeDocumentId(tree)+path.substring(treePath.length());
        return DocumentsContract.buildDocumentUriUsingTree(tree,docId);
      }
    }
    // Null when no grant covers the path.
    return null;
  }

  public static String getScopedStartDir()
  {
    // The folder of the first persisted grant, or null with no grants.
    for (UriPermission perm : App.ctx().getContentResolver().getPersistedUriPermissions())
      return treeToPath(perm.getUri());
    return null;
  }

  public static InputStream getInputStream(File file) throws FileNotFoundException
  {
    // A path that no grant covers falls back to a FileInputStream even when scoped.
    Uri uri=isScoped() ? pathToUri(file.getPath()) : null;
    if (uri!=null)
      return App.ctx().getContentResolver().openInputStream(uri);
    return new FileInputStream(file);
  }

  public static OutputStream getOutputStream(ExFile file) throws FileNotFoundException
  {
    // The parent folder is looked up, because a file that does not exist yet has no document of
    // its own.
    Uri uri=isScoped() ? pathToUri(file.getParent()) : null;
    if (uri!=null)
    {
      ContentResolver cr=App.ctx().getContentResolver();
      Uri fileUri=pathToUri(file.getPath());
      // createDocument can return null, which becomes the FileNotFoundException below.
      if (!file.exists())
        fileUri=DocumentsContract.createDocument(cr,uri,"application/octet-stream",file.getName());
      if (fileUri==null)
        throw new FileNotFoundException(file.getPath());
      // "wt" truncates an existing document before writing.
      return cr.openOutputStream(fileUri,"wt");
    }
    return new FileOutputStream(file);
  }

  /**
   * Request 35 returns a document tree that the user granted; the grant is kept across restarts.
   */
  public static void onActivityResult(Activity activity,int requestCode,int resultCode,Intent data)
  {
    // Without the persistable grant, the tree would be lost on restart and pathToUri could not
    // find it.
    if (requestCode==35 && resultCode==Activity.RESULT_OK && data!=null && data.getData()!=null)
      activity.getContentResolver().takePersistableUriPermission(data.getData(),
        Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
  }
}
