package com.ralnevex.rar;

/**
 * One row of a file list: a file or folder on disk, or an entry of an open archive.
 */
public class ListItem
{
  String name;
  boolean dir;
  long size,mtime;
  boolean selected;
}
