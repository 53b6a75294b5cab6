package com.ralnevex.rar;

import java.util.Locale;

public class PathF
{
  public static String pointToName(String path)
  {
    return path.substring(path.lastIndexOf('/')+1);
  }

  /**
   * The folder part with no ending slash, so "/x/a.rar" gives "/x", and "/a.rar" or "a.rar" give "".
   */
  public static String removeNameFromPath(String path)
  {
    int pos=path.lastIndexOf('/');
    return pos<0 ? "" : path.substring(0,pos);
  }

  public static String addEndSlash(String path)
  {
    return path.endsWith("/") ? path : path+"/";
  }

  public static String getExt(String name)
  {
    String fileName=pointToName(name);
    int pos=fileName.lastIndexOf('.');
    return pos<0 ? "" : fileName.substring(pos+1);
  }

  /**
   * Replaces the extension; a null ext removes it. "a.tar.gz" with "zip" gives "a.tar.zip".
   */
  public static String setExt(String name,String ext)
  {
    int extLength=getExt(name).length();
    if (extLength>0 || name.endsWith("."))
      name=name.substring(0,name.length()-extLength-1);
    return ext==null ? name : name+"."+ext;
  }

  public static boolean isArcName(String name)
  {
    String ext=getExt(name).toLowerCase(Locale.ROOT);
    return ext.equals("rar") || ext.equals("zip");
  }

  public static boolean isFullPath(String path)
  {
    return path.startsWith("/");
  }
}
