package com.ralnevex.rar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The path, string and preference rules that the screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest
{
  @Test
  public void pathRules()
  {
    assertEquals("a.rar",PathF.pointToName("/x/a.rar"));
    assertEquals("/x",PathF.removeNameFromPath("/x/a.rar"));
    assertEquals("",PathF.removeNameFromPath("/a.rar"));
    assertEquals("",PathF.removeNameFromPath("a.rar"));
    assertEquals("",PathF.getExt("/x.d/name"));
    assertEquals("gz",PathF.getExt("a.tar.gz"));
    assertEquals("a.tar.zip",PathF.setExt("a.tar.gz","zip"));
    assertEquals("photos.rar",PathF.setExt("photos","rar"));
    assertEquals("/x/a",PathF.setExt("/x/a.txt",null));
    assertTrue(PathF.isArcName("/x/A.ZIP"));
    assertFalse(PathF.isArcName("/x/a.txt"));
  }

  @Test
  public void stringRules()
  {
    assertEquals("1 048 576",StrF.spaceFormat(1048576));
    assertEquals("999",StrF.spaceFormat(999));
    assertEquals("-1 000",StrF.spaceFormat(-1000));
    assertEquals(".../c/d/",StrF.truncate("/a/b/c/d/",2));
    assertEquals("/a/b/",StrF.truncate("/a/b/",2));
    assertEquals("00ff10",StrF.bytesToHex(new byte[] {0,-1,16}));
    assertEquals(0,MixF.toPercent(5,0));
    assertEquals(25,MixF.toPercent(5,20));
  }

  @Test
  public void prefStringsKeepTheNewestDistinctValues()
  {
    for (String s : new String[] {"/a","/b","/a","/c","/d"})
      SystemF.prefStringsAppend("History",s,3);
    assertEquals(Arrays.asList("/d","/c","/a"),SystemF.prefStringsRead(SystemF.getSharedPref(),"History"));
  }
}
