package com.d.launcher;

import android.content.Context;

public class LaunchConfig
{
  public Context context;
  public Boolean historyEnabled = Boolean.valueOf(true);
  public String host = "mipc";
  public String mode = "pc";
  public String password;
  public String scheme = "mining.mipc";
  public String serialNumber;
  public String shopDownloadAddress = "http://server.example/download/shop/shop.apk";
  public String shopPackageName = "com.hctforkf.kf";
  public String shopStartActivity = "com.hctforkf.kf.ui.M_Activity";
  public String shopTel;
  public Boolean videoEnabled = Boolean.valueOf(true);
  public String username = "";

  public Boolean otherSettingCamEnabled = Boolean.valueOf(true);
  public Boolean otherSettingEnabled = Boolean.valueOf(true);
  public Boolean microphoneEnabled = Boolean.valueOf(true);
  public Boolean videoRecordEnabled = Boolean.valueOf(true);
  public Boolean snapshotEnabled = Boolean.valueOf(true);
  public Boolean voiceEnabled = Boolean.valueOf(true);
  public Boolean saveEnabled = Boolean.valueOf(true);
  public Boolean allSettingsEnabled = Boolean.valueOf(true);
  public Boolean pwdEnabled = Boolean.valueOf(true);
  public Boolean updateEnabled = Boolean.valueOf(true);
  public Boolean resetEnabled = Boolean.valueOf(true);
  public Boolean nickEnabled = Boolean.valueOf(true);
  public Boolean networkEnabled = Boolean.valueOf(true);
  public Boolean settingsEnabled = Boolean.valueOf(false);
  public Boolean rebootEnabled = Boolean.valueOf(true);
  public String path;
  public String query;
  public String fragment;
}
