package com.ralnevex.rar;

public class StrF
{
  public static String st(int id)
  {
    return App.ctx().getString(id);
  }

  /**
   * Groups digits by three with spaces, so 1048576 gives "1 048 576".
   */
  public static String spaceFormat(long n)
  {
    StringBuilder sb=new StringBuilder(Long.toString(n));
    for (int i=sb.length()-3;i>(n<0 ? 1:0);i-=3)
      sb.insert(i,' ');
    return sb.toString();
  }

  /**
   * Keeps at most maxFolders trailing folders of a long path, so "/a/b/c/d/" with 2 gives
   * ".../c/d/".
   */
  public static String truncate(String path,int maxFolders)
  {
    int pos=path.endsWith("/") ? path.length()-1 : path.length();
    for (int i=0;i<maxFolders;i++)
    {
      pos=path.lastIndexOf('/',pos-1);
      if (pos<=0)
        return path;
    }
    return "..."+path.substring(pos);
  }

  public static String bytesToHex(byte[] bytes)
  {
    StringBuilder sb=new StringBuilder();
    for (byte b : bytes)
      sb.append(String.format("%02x",b));
    return sb.toString();
  }
}
