package com.ralnevex.rar;

/**
 * The engine's event codes; a code is the ordinal of its constant.
 */
public enum Messages
{
  UIEVENT_SEARCHDUPFILESSTART,UIEVENT_DELADDEDSTART,UIEVENT_DELADDEDFILE,UIEVENT_FILESFOUND,
  UIEVENT_FILESUMSTART,UIEVENT_FILESUMPROGRESS,UIEVENT_FILESUMEND,UIEVENT_PROTECTSTART,UIEVENT_PROTECTEND,
  UIEVENT_RRTESTINGSTART,UIEVENT_RRTESTINGEND,UIEVENT_TESTADDEDSTART,UIEVENT_TESTADDEDEND;

  public static Messages getInstance() {return values()[0];}

  public Messages getItem(int code) {return values()[code];}
}
