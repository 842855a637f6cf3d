package com.selbenix.gplay.w2.wxapi;

/**
 * WeChat answers only &lt;package&gt;.wxapi.WXEntryActivity: this is where it calls the app's
 * WeChat entry.
 */
public class WXEntryActivity extends com.selbenix.k5.wxapi.WXEntryActivity {
}
