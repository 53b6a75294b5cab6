package com.ralnevex.rar;

import android.os.SystemClock;

import java.util.HashMap;

/**
 * Passwords entered for archives, kept for a while. A remembered password serves every archive.
 */
public class PasswordCache
{
  private static class Entry
  {
    char[] password;
    long expires;
  }

  private static final PasswordCache instance=new PasswordCache();
  private final HashMap<String,Entry> cache=new HashMap<>();
  private Entry remembered;

  public static PasswordCache getInstance() {return instance;}

  private static Entry entry(char[] psw,long ms)
  {
    Entry e=new Entry();
    e.password=psw.clone();
    e.expires=SystemClock.elapsedRealtime()+ms;
    return e;
  }

  /**
   * A copy of the password cached for name, else of the remembered one, while not expired.
   */
  public synchronized char[] getPassword(String name)
  {
    for (Entry e : new Entry[] {cache.get(name),remembered})
      if (e!=null && SystemClock.elapsedRealtime()<e.expires)
        return e.password.clone();
    return null;
  }

  public synchronized void addPassword(String name,char[] psw,long ms)
  {
    cache.put(name,entry(psw,ms));
  }

  public synchronized void remember(char[] psw,int seconds)
  {
    remembered=entry(psw,seconds*1000L);
  }
}
