/*
 * Holds the three password kinds: global, file and archive.
 */
package com.ralnevex.rar;

public class Def
{
  public enum UIPASSWORD_TYPE {UIPASSWORD_GLOBAL,UIPASSWORD_FILE,UIPASSWORD_ARCHIVE}
}
