/*
 * Value object for a version result: one constructor pairs a version name with a download URL, the
 * other pairs it with a version code, which stays -1 under the URL constructor.
 */
package com.dalretor.unrar.unzip.extractfile.appupdater.objects;

import java.net.URL;

public class Update {

  private String version;
  private int versionCode = -1;
  private URL apk;

  public Update(String version, URL apk) {
    this.version = version;
    this.apk = apk;
  }

  public Update(String version, int versionCode) {
    this.version = version;
    this.versionCode = versionCode;
  }

  public String getLatestVersion() {
    return version;
  }

  public int getLatestVersionCode(){
    return versionCode;
  }

  public URL getUrlToDownload() {
    return apk;
  }

  
}
