/*
 * Decides which saved login can be reused from stored preferences, returning 0 when none applies.
 * Overseas builds and a stored flag of 0 depend only on a saved username and password. Otherwise
 * the device language must be Chinese and the stored QQ or WeChat token must not have expired.
 */
package com.f.net;

import android.content.Context;

import com.selbenix.MyApplication;
import com.selbenix.common.AppPreferences;

/**
 * LoginTypeResolver 对登录进行处理，返回登录类型
 *
 */
public class LoginTypeResolver {



    /** 0. 无（未登录）；1.giz登录；2.qq登录；3. 微信登录；
     * @param context
     * @return 登录类型
     */
    public static int getLoginType(Context context) {
        int loginType = 0;
        AppPreferences appPreferences = new AppPreferences(context);
        // Stored flags and returned codes differ: stored 1 leads to 2 (QQ) and stored 2 leads to 3
        // (WeChat).
        int lastLoginTypeFlag = appPreferences.getLoginType();
        if(MyApplication.isOverseasVersion() || lastLoginTypeFlag == 0) {
            // Both username and password must be non-empty; either one missing gives 0.
            if(!StringUtil.isEmpty(appPreferences.getUsername()) && !StringUtil.isEmpty(appPreferences.getPassword())){
                loginType = 1;
                Logger.info("SDKUtils","GIZ登录");
            } else {
                Logger.info("SDKUtils", "username or password is empty，返回0");
            }
        } else {
            // 当前语言是否是中文
            String language = context.getResources().getConfiguration().locale.getLanguage();
            // Only the language code is checked, so any Chinese region passes.
            if(!language.endsWith("zh")) {
                Logger.info("SDKUtils", "QQ微信登录，国内版但当前语言不是中文，返回0");
            } else { // QQ微信登录，国内版且是中文才有用
                if(lastLoginTypeFlag == 1) {
                    long tokenExpiresTime = appPreferences.getQqTokenExpiryTime();
                    // Strictly greater, so a QQ token still counts in the exact millisecond of its
                    // expiry, whereas the WeChat check below uses >=.
                    if(System.currentTimeMillis() > tokenExpiresTime) {
                        Logger.info("SDKUtils", "QQ账户token失效，返回0");
                    } else {
                        loginType = 2;
                        Logger.info("SDKUtils", "QQ登录");
                    }
                } else if(lastLoginTypeFlag == 2) {
                    long expiresTime = appPreferences.getWxRefreshTokenExpiryTime();
                    if(System.currentTimeMillis() >= expiresTime) {
                        Logger.info("SDKUtils", "微信账户token失效，返回0");
                    } else {
                        loginType = 3;
                        Logger.info("SDKUtils", "WECHAT 登录");

                    }
                } else {
                    Logger.info("SDKUtils", "未知登录类型，返回0");
                }
            }
        }
        return loginType;
    }
}
