package com.d.launcher;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;

public class UrlLauncher
{
  private final String charset = "ISO-8859-1";
  private StringBuffer params = new StringBuffer();
  LaunchConfig config;

  public UrlLauncher(LaunchConfig config)
  {
    this.config = config;
    if (this.config.context == null)
    {
      Log.e("error", "the Context is null");
      return;
    }
    if ((!this.config.username.equals("")) && (!this.config.password.equals("")))
    {
      if ((!this.config.username.startsWith("1jfieg")) && (!this.config.username.startsWith("1JFIEG")))
        this.config.mode = "pc";
      else
        this.config.mode = "pv";
      if (this.config.saveEnabled.booleanValue())
        this.params.append("&save=1");
      if (!this.config.allSettingsEnabled.booleanValue())
        this.params.append("&settings.disableAll=1");
      if (!this.config.nickEnabled.booleanValue())
        this.params.append("&settings.nick=1");
      if (!this.config.pwdEnabled.booleanValue())
        this.params.append("&settings.pwd=1");
      if (!this.config.networkEnabled.booleanValue())
        this.params.append("&settings.network=1");
      if (!this.config.updateEnabled.booleanValue())
        this.params.append("&settings.update=1");
      if (!this.config.rebootEnabled.booleanValue())
        this.params.append("&settings.reboot=1");
      if (!this.config.resetEnabled.booleanValue())
        this.params.append("&settings.reset=1");
      if (!this.config.voiceEnabled.booleanValue())
        this.params.append("&settings.disableVoice=1");
      if (!this.config.microphoneEnabled.booleanValue())
        this.params.append("&settings.disableMicrophone=1");
      if (!this.config.snapshotEnabled.booleanValue())
        this.params.append("&settings.disableSnapshot=1");
      if (!this.config.videoRecordEnabled.booleanValue())
        this.params.append("&settings.disableVideoRecord=1");
      if (!this.config.otherSettingEnabled.booleanValue())
        this.params.append("&settings.disableOtherSetting=1");
      if (!this.config.otherSettingCamEnabled.booleanValue())
        this.params.append("&settings.disableOtherSettingCam=1");
      if (!this.config.videoEnabled.booleanValue())
        this.params.append("&settings.disableVideo=1");
      if (!this.config.historyEnabled.booleanValue())
        this.params.append("&settings.disableHistory=1");
      if (!this.config.settingsEnabled.booleanValue())
        this.params.append("&settings.disableSettings=1");
      this.config.shopPackageName = this.config.context.getPackageName();
      this.params.append("&settings.shopDownloadAddress=" + this.config.shopDownloadAddress);
      this.params.append("&settings.shopPackageName=" + this.config.shopPackageName);
      this.params.append("&settings.shopStartActivity=" + this.config.shopStartActivity);
      this.params.append("&settings.shopitel=" + this.config.shopTel);
      this.config.password = md5(this.config.password);
      String url = URLEncoder.encode(this.config.scheme) + "://" + this.config.host + "?m=" + this.config.mode + "&u=" + URLEncoder.encode(this.config.username) + "&sn=" + URLEncoder.encode(this.config.serialNumber) + "&pass=" + URLEncoder.encode(this.config.password) + this.params.toString();
      launchUrl(config.context, url);
      return;
    }
    Intent launchIntent = this.config.context.getPackageManager().getLaunchIntentForPackage("com.mining.app.mipca");
    if (launchIntent == null)
      System.out.println("APP not found!");
    try
    {
      this.config.context.startActivity(launchIntent);
    }
    catch (Exception e)
    {
      System.out.println("APP not found!");
    }
  }

  private void launchUrl(Context context, String url)
  {
    Intent intent = new Intent();
    intent.setAction("android.intent.action.VIEW");
    intent.setData(Uri.parse(url));
    try
    {
      context.startActivity(intent);
      return;
    }
    catch (Exception e)
    {
      Log.e("error", "the application is uninstalled or the url is error");
    }
  }

  private String md5(String text)
  {
    try
    {
      byte[] bytes = text.getBytes("ISO-8859-1");
      MessageDigest digest = MessageDigest.getInstance("MD5");
      digest.update(bytes);
      return toIsoString(digest.digest());
    }
    catch (Exception e)
    {
      return null;
    }
  }

  private String toIsoString(byte[] bytes)
  {
    try
    {
      return new String(bytes, "ISO-8859-1");
    }
    catch (UnsupportedEncodingException e)
    {
      e.printStackTrace();
    }
    return null;
  }
}
