/*
 * Runs WeChat sign-in and sharing through one shared instance. login compares the stored expiry
 * times with the clock and then does one of three things: reports a valid token, refreshes it
 * through refreshAccessToken, or asks the WeChat app for authorization. requestAccessToken turns
 * an authorization code into tokens. Both token paths save tokens and expiry times in
 * AppPreferences, send ACTION_GET_TOKEN_OK, then call fetchUserInfo to store the nickname and
 * avatar URL. Network calls go through Volley's shared queue on MyApplication, so results arrive
 * in listeners rather than as return values.
 */
package com.selbenix.wechat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.f.net.Logger;
import com.selbenix.MyApplication;
import com.selbenix.common.AppPreferences;
import com.selbenix.gplay.w2.R;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatAuth {


    private final String tag = "TAG_jdoe";
    private Context context;
    /**
     * Holds the tokens, their expiry times and the user info between runs; login decides its path
     * only from what is stored here.
     */
    private AppPreferences tokenStore;
    private static WeChatAuth instance;

    private WeChatAuth(Context context) {
        this.context = context;
        tokenStore = new AppPreferences(context);
    }

    /**
     * The first call creates the instance with its Context; later calls return that instance and
     * ignore their own argument.
     */
    public static WeChatAuth getInstance(Context context) {
        if (instance == null) {
            instance = new WeChatAuth(context);
        }
        return instance;
    }

    /**
     * 用户授权之后，请求token
     */
    public void requestAccessToken(String code) {

        // The answer is handled in the listener below; this method only queues the request and
        // returns.
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=&secret=&code=" + code + "&grant_type=authorization_code";
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        parseTokenResponse(response);
                    }

                    // Any missing field, as in an error answer, throws JSONException: nothing is
                    // stored and ACTION_GET_TOKEN_FAILED is sent.
                    public void parseTokenResponse(JSONObject response) {
                        try {
                            String refreshToken = response.getString("refresh_token").toString().trim();
                            String accessToken = response.getString("access_token").toString().trim();
                            String openid = response.getString("openid").toString().trim();
                            int expires_in = response.getInt("expires_in");
                            long startTime = System.currentTimeMillis();
                            tokenStore.setWxToken(accessToken, openid);
                            tokenStore.setWxRefreshToken(refreshToken);
                            // Expiry is set five minutes before the server's limit, so expires_in
                            // 7200 gives now + 6 900 000 ms; the 1000L keeps the product in long
                            // arithmetic.
                            tokenStore.setWxTokenExpiryTime(startTime + (expires_in - 5 * 60) * 1000L);
                            // 29 days in ms is 2 505 600 000, above the int maximum, so the 29l
                            // literal keeps the sum from overflowing; the deadline falls one day
                            // before the 30 days noted.
                            tokenStore.setWxRefreshTokenExpiryTime(startTime + 29l * 24 * 3600 * 1000);//refresh_token 有效期 30天

                            Intent intent = new Intent("com.selbenix.gplay.w2.ACTION_GET_TOKEN_OK");
                            context.sendBroadcast(intent);
                            // The OK broadcast goes out before the user info request is even
                            // queued, so listeners may run before the nickname is stored.
                            fetchUserInfo(accessToken, openid);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            context.sendBroadcast(new Intent("com.selbenix.gplay.w2.ACTION_GET_TOKEN_FAILED"));
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP error ends here and is reported like a malformed answer: a
                // toast plus the failure broadcast.
                Logger.info(tag, "获取Token失败: " + error);
                Toast.makeText(context, "授权失败！", Toast.LENGTH_SHORT).show();
                context.sendBroadcast(new Intent("com.selbenix.gplay.w2.ACTION_GET_TOKEN_FAILED"));
            }
        });
        MyApplication.requestQueue.add(request);
    }

    /**
     * 刷新access_token
     */
    public void refreshAccessToken() {
        String refreshToken = tokenStore.getWxRefreshToken();
        // With no stored refresh token, no request is made and nothing is broadcast.
        if (TextUtils.isEmpty(refreshToken)) {
            return;
        }
        String url = "https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=&grant_type=refresh_token&refresh_token=" + refreshToken;
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        parseTokenResponse(response);
                    }

                    public void parseTokenResponse(JSONObject response) {
                        try {
                            String refreshToken = response.getString("refresh_token").toString().trim();
                            String accessToken = response.getString("access_token").toString().trim();
                            String openid = response.getString("openid").toString().trim();
                            int expires_in = response.getInt("expires_in");
                            tokenStore.setWxToken(accessToken, openid);
                            tokenStore.setWxRefreshToken(refreshToken);
                            // The refresh deadline is left as set at authorization, so refreshing
                            // never extends it.
                            tokenStore.setWxTokenExpiryTime(System.currentTimeMillis() + (expires_in - 5 * 60) * 1000L);
                            Intent intent = new Intent("com.selbenix.gplay.w2.ACTION_GET_TOKEN_OK");
                            context.sendBroadcast(intent);
                            fetchUserInfo(accessToken, openid);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // The refresh token is refused: authorize again.
                            tokenStore.setWxRefreshTokenExpiryTime(0);
                            // A zero deadline makes login's startTime < refreshEndTime check fail,
                            // so login goes straight to WeChat authorization instead of back into
                            // refresh.
                            login();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error here only logs and shows a toast: no broadcast is sent and login
                // is not called.
                Logger.info(tag, "refresh_token刷新失败: " + error);
                Toast.makeText(context, "超过30天，refresh_token失效，请重新授权！", Toast.LENGTH_SHORT).show();
            }
        });
        MyApplication.requestQueue.add(request);
    }

    /**
     * fetch用户信息
     */
    public void fetchUserInfo(String accessToken, String openid) {
        String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + accessToken + "&openid=" + openid;
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        parseUserInfo(response);
                    }

                    public void parseUserInfo(JSONObject response) {
                        try {
                            String nickname = response.getString("nickname").toString().trim();
                            // Each char becomes one byte through ISO-8859-1, and those bytes are
                            // decoded as UTF-8. A name whose UTF-8 bytes were read one per char is
                            // rebuilt this way; for example, "Ã©" becomes "é".
                            nickname = new String(nickname.getBytes("ISO-8859-1"), "UTF-8");
                            String headImgUrl = response.getString("headimgurl").toString().trim();
                            tokenStore.setWxUserInfo(nickname, headImgUrl);
                            Logger.info(tag, "nickname = " + nickname);
                            Logger.info(tag, "headimgurl = " + headImgUrl);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.info(tag, "用户信息获取失败: " + error);
                Toast.makeText(context, "用户信息获取失败！", Toast.LENGTH_SHORT).show();

            }
        });
        MyApplication.requestQueue.add(request);
    }

    /**
     * 用户登录
     */
    public void login() {

        // If the refresh deadline is ahead and the token expires in 30 minutes, now is past
        // endTime minus one hour, so the token is refreshed. If the token expires in 2 hours, the
        // OK broadcast is sent with no network call. Past the refresh deadline, WeChat
        // authorization starts.
        long endTime = tokenStore.getWxTokenExpiryTime();
        long refreshEndTime = tokenStore.getWxRefreshTokenExpiryTime();
        long startTime = System.currentTimeMillis();

        if (startTime < refreshEndTime) {
            if (startTime > (endTime - 1 * 60 * 60 * 1000)) { //提前1个小时刷新token
                refreshAccessToken();
            } else {
                Intent intent = new Intent("com.selbenix.gplay.w2.ACTION_GET_TOKEN_OK");
                context.sendBroadcast(intent);
            }
        } else {
            // Sends the authorization request to the WeChat app with the user-info scope; this
            // method does not wait for the answer.
            IWXAPI wxApi = WXAPIFactory.createWXAPI(context, "", true);
            wxApi.registerApp("");
            boolean installed = wxApi.isWXAppInstalled();
            if (installed) {
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "app_wechat";
                wxApi.sendReq(req);
            } else {
                String tips = context.getString(R.string.wx_tips);
                Toast.makeText(context, tips, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 分享功能
     */
    public void share(int type, String imagePath, int scene) {
        // type picks the image: 0 is the launcher icon, 1 a file at imagePath, 2 an image
        // downloaded from a fixed address, and any other value sends the message with no media.
        // Cases 0 and 1, and case 2 when its download succeeds, also attach a 150 by 150 PNG
        // thumbnail.
        IWXAPI wxApi = WXAPIFactory.createWXAPI(context, "", true);
        WXMediaMessage msg = new WXMediaMessage();
        Bitmap bitmap;
        switch (type) {
            case 0:
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
                WXImageObject imageObject = new WXImageObject(bitmap);
                msg.mediaObject = imageObject;
                Bitmap thump = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
                // The source bitmap is freed once the thumbnail has been scaled from it;
                // bitmapToBytes then frees the thumbnail.
                bitmap.recycle();
                msg.thumbData = bitmapToBytes(thump, true);
                break;
            case 1:
                File file = new File(imagePath);
                // When the file is missing, only a toast is shown and the request below is still
                // sent, with no image.
                if (!file.exists()) {
                    Toast.makeText(context, "图片路径不存在： " + "path = " + imagePath, Toast.LENGTH_LONG).show();
                } else {
                    WXImageObject imgObj = new WXImageObject();
                    imgObj.setImagePath(imagePath);
                    msg.mediaObject = imgObj;
                    Bitmap b = BitmapFactory.decodeFile(imagePath);
                    Bitmap thumb = Bitmap.createScaledBitmap(b, 150, 150, true);
                    b.recycle();
                    msg.thumbData = bitmapToBytes(thumb, true);
                }
                break;
            case 2:
                try {
                    WXImageObject imgObj = new WXImageObject();
                    imgObj.imagePath = "http://weixin.qq.com/zh_CN/htmledition/images/weixin/weixin_logo0d1938.png";
                    msg.mediaObject = imgObj;
                    // The download runs on the calling thread. Any failure is printed, and the
                    // message is sent with whatever was set before the failure.
                    Bitmap bmp = BitmapFactory.decodeStream(new URL("http://weixin.qq.com/zh_CN/htmledition/images/weixin/weixin_logo0d1938.png").openStream());
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
                    bmp.recycle();
                    msg.thumbData = bitmapToBytes(thumbBmp, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = createTransactionId("img");
        req.message = msg;
        // Scene 2 maps to Timeline and 3 to Favorite; 1 and every other value map to Session,
        // because the final else also catches 1.
        if (scene == 1) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }
        if (scene == 2) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else if (scene == 3) {
            req.scene = SendMessageToWX.Req.WXSceneFavorite;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }
        wxApi.sendReq(req);
    }

    private byte[] bitmapToBytes(Bitmap bitmap, boolean isNeedRecycle) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Compresses to PNG and returns the bytes. With isNeedRecycle the bitmap is freed after
        // compressing, so the caller must not draw or reuse it afterwards.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        if (isNeedRecycle)
            bitmap.recycle();
        byte[] result = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private String createTransactionId(String type) {
        // Appends the current milliseconds to type, as in "img" followed by the time; a null type
        // yields the milliseconds alone.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
