/*
 * Saves and restores only the archive format of the options, under the shared preference
 * "DefProfileArcFormat", giving 0 when nothing was saved.
 */
package com.ralnevex.rar;

/**
 * The saved default archiving profile.
 */
public class ProfilesAdd
{
  public static void loadDefaultProfile(GetArcNameActivity.ArchivingOptions ao)
  {
    ao.arcFormat=SystemF.getSharedPref().getInt("DefProfileArcFormat",0);
  }

  public static void saveDefaultProfile(GetArcNameActivity.ArchivingOptions ao)
  {
    SystemF.getSharedPref().edit().putInt("DefProfileArcFormat",ao.arcFormat).apply();
  }
}
