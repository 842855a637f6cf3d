/*
 * Drives the screen that sends Wi-Fi credentials to a new device and waits for it to report back.
 * onCreate reads the position, SSID, password, encryption type and send flag from the launching
 * intent, fills the ViewFlipper with that position's images and tip, then waits for the check box.
 * Positions 6 to 8 take the local path: startLocalConfig broadcasts the credentials through the
 * native library up to three times, listens on UDP for the device's reply and counts down from
 * 110. All other positions hand the credentials to gizManager and count down from 60. Timer
 * threads only post handler_key ordinals to messageHandler, which owns the countdowns, the send
 * count and the success and failure screens.
 */
package com.selbenix.onboarding;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.f.net.Logger;
import com.f.net.StringUtil;
import com.f.net.ToastUtil;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.landalia.activity.AddContactNextActivity;
import com.landalia.util.UdpListener;
import com.landalia.data.Contact;
import com.landalia.global.NpcCommon;
import com.landalia.global.DeviceManager;
import com.mediatek.elian.ElianNative;
import com.selbenix.activity.BaseActivity;
import com.selbenix.anim.AnimationFactory;
import com.selbenix.gplay.w2.R;

import java.util.Timer;
import java.util.TimerTask;

public class SmartLinkActivity extends BaseActivity {
    /**
     * Created in startLocalConfig and stopped either when the device replies or in onDestroy; it
     * stays null on the non-local path.
     */
    private UdpListener udpListener;
    private CheckBox configCheckBox;
    private ImageView ringImage;
    private ViewFlipper iconFlipper;
    private AnimationSet ringAnimation;
    private String wifiSsid, wifiPassword;
    private int devicePosition;
    /**
     * configTimer drives the once-a-second countdown on both paths; sendWifiTimer exists only on
     * the local path when needSendWifi is true.
     */
    private Timer configTimer, sendWifiTimer;
    private Context context;
    /**
     * Records whether configTimer may still be running. Every place that cancels configTimer
     * clears it, so CONFIG_SUCCESS, CONFIG_FAILED and onDestroy skip the cancel when it is false.
     */
    private boolean timerActive = true;
    private int remainingSeconds = 60;// 设备配置倒计时
    private byte wifiEncryptType;// wifi加密类型
    private long countdownN62;// n62倒计时
    /**
     * Acquired in startLocalConfig and released in onPause, but only while isConfiguring is true.
     */
    private WifiManager.MulticastLock multicastLock;
    private Button retryButton;
    private TextView errorTipView;
    /**
     * Created lazily by the first sendSmartConnection call and reused by later sends and by
     * onPause.
     */
    ElianNative elianNative;
    /**
     * Incremented only on the main thread in SEND_WIFI_N62, and read from the sendWifiTimer thread
     * to decide whether to send again or stop.
     */
    private int sendCount;
    /**
     * Set by startLocalConfig and cleared by onPause, so the multicast lock is released at most
     * once per acquisition.
     */
    private boolean isConfiguring;
    /**
     * Set when the UDP reply arrives, so a CONFIG_FAILED_N62 that is already queued cannot replace
     * the success screen with the failure screen.
     */
    private boolean configSucceeded = false;

    static {
        // 加载智能联接库
        System.loadLibrary("elianjni");
    }

    /**
     * messageHandler decodes msg.what with values()[msg.what], so every message sent to it must
     * carry one of these ordinals.
     */
    private enum handler_key {
        TICK_TIME_N62, // N62倒计时
        TICK_TIME,// 60秒倒计时
        CONFIG_SUCCESS, CONFIG_FAILED, CONFIG_FAILED_N62, SEND_WIFI_N62, CLEAR_TIMER_N62,// 配置N62时，清空发包定时
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //不锁屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // These flags let the screen wake and show above the keyguard, so the countdown stays
        // visible while the device is being configured.
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_config2);
        context = this;

        errorTipView = (TextView) findViewById(R.id.tv_errorTip);
        retryButton = (Button) findViewById(R.id.btn_retry);
        //点击重试，返回填写密码页面
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//重试
                //到wifi_pwd页面
                Intent intent = new Intent(SmartLinkActivity.this, WifiPwdActivity.class);
                intent.putExtra("position", devicePosition);
                SmartLinkActivity.this.startActivity(intent);
                finish();
            }
        });
        TextView tip2 = (TextView) findViewById(R.id.tv_tip2);

        iconFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        ImageView goBack = (ImageView) findViewById(R.id.ivBack);
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //到上一个页面wifi_pwd
                Intent intent = new Intent(SmartLinkActivity.this, WifiPwdActivity.class);
                intent.putExtra("position", devicePosition);
                SmartLinkActivity.this.startActivity(intent);
                finish();
            }
        });

        configCheckBox = (CheckBox) findViewById(R.id.cb_config);
        ringImage = (ImageView) findViewById(R.id.iv_ring);

        // 初始化设备参数
        devicePosition = 0;
        // Defaults when an extra is missing: position 0, encryption type -1, and needSendWifi
        // true.
        Intent intent = getIntent();
        if (intent != null) {
            devicePosition = intent.getIntExtra("position", 0);
            wifiSsid = intent.getStringExtra("ssid");
            wifiPassword = intent.getStringExtra("pwd");
            wifiEncryptType = getIntent().getByteExtra("type", (byte) -1);
            needSendWifi = getIntent().getBooleanExtra("isNeedSendWifi", true);
        }
        // Positions 1 to 5, 19 and 21 get three images that zoom in turn every 3000 ms; the other
        // listed positions get one static image. A position with no case, such as 15, leaves the
        // flipper empty and the tip text unchanged.
        switch (devicePosition) {
            case 0:
                iconFlipper.addView(createIconView(R.drawable.icon_config_w1));
                tip2.setText(this.getResources().getString(R.string.config_device_tip_w1));
                break;
            case 1:
                iconFlipper.addView(createIconView(R.drawable.icon_config_w2_1));
                iconFlipper.addView(createIconView(R.drawable.icon_config_w2_2));
                iconFlipper.addView(createIconView(R.drawable.icon_config_w2_3));
                iconFlipper.setInAnimation(this, R.anim.zoom_in);
                iconFlipper.setOutAnimation(this, R.anim.zoom_out);
                iconFlipper.setFlipInterval(3000);
                iconFlipper.startFlipping();
                tip2.setText(this.getResources().getString(R.string.config_device_tip_w2_w18_w19));
                break;
            case 2:
                iconFlipper.addView(createIconView(R.drawable.icon_config_w18_1));
                iconFlipper.addView(createIconView(R.drawable.icon_config_w18_2));
                iconFlipper.addView(createIconView(R.drawable.icon_config_w18_3));
                iconFlipper.setInAnimation(this, R.anim.zoom_in);
                iconFlipper.setOutAnimation(this, R.anim.zoom_out);
                iconFlipper.setFlipInterval(3000);
                iconFlipper.startFlipping();
                tip2.setText(this.getResources().getString(R.string.config_device_tip_w2_w18_w19));
                break;
            case 3:
                iconFlipper.addView(createIconView(R.drawable.icon_config_w19_1));
                iconFlipper.addView(createIconView(R.drawable.icon_config_w19_2));
                iconFlipper.addView(createIconView(R.drawable.icon_config_w19_3));
                iconFlipper.setInAnimation(this, R.anim.zoom_in);
                iconFlipper.setOutAnimation(this, R.anim.zoom_out);
                iconFlipper.setFlipInterval(3000);
                iconFlipper.startFlipping();
                tip2.setText(this.getResources().getString(R.string.config_device_tip_w2_w18_w19));
                break;
            case 4:
                iconFlipper.addView(createIconView(R.drawable.icon_config_k5_1));
                iconFlipper.addView(createIconView(R.drawable.icon_config_k5_2));
                iconFlipper.addView(createIconView(R.drawable.icon_config_k5_3));
                iconFlipper.setInAnimation(this, R.anim.zoom_in);
                iconFlipper.setOutAnimation(this, R.anim.zoom_out);
                iconFlipper.setFlipInterval(3000);
                iconFlipper.startFlipping();
                tip2.setText(this.getResources().getString(R.string.config_device_tip_k7));
                break;
            case 5:
                iconFlipper.addView(createIconView(R.drawable.icon_config_k7_1));
                iconFlipper.addView(createIconView(R.drawable.icon_config_k7_2));
                iconFlipper.addView(createIconView(R.drawable.icon_config_k7_3));
                iconFlipper.setInAnimation(this, R.anim.zoom_in);
                iconFlipper.setOutAnimation(this, R.anim.zoom_out);
                iconFlipper.setFlipInterval(3000);
                iconFlipper.startFlipping();
                tip2.setText(this.getResources().getString(R.string.config_device_tip_k7));
                break;
            case 6:
                iconFlipper.addView(createIconView(R.drawable.icon_config_n61));
                tip2.setText(this.getResources().getString(R.string.config_device_tip_n62));
                break;
            case 7:
                iconFlipper.addView(createIconView(R.drawable.icon_config_n62));
                tip2.setText(this.getResources().getString(R.string.config_device_tip_n62));
                break;
            case 8:
                iconFlipper.addView(createIconView(R.drawable.icon_config_n62));
                tip2.setText(this.getResources().getString(R.string.config_device_tip_n62));
                break;
            case 9:
                iconFlipper.addView(createIconView(R.drawable.icon_config_s72));
                tip2.setText(this.getResources().getString(R.string.config_device_tip_s72));
                break;
            case 10:
                iconFlipper.addView(createIconView(R.drawable.icon_config_gd13));
                tip2.setText(this.getResources().getString(R.string.config_device_tip_gd13));
                break;
            case 11:
                iconFlipper.addView(createIconView(R.drawable.icon_config_wp6));
                tip2.setText(this.getResources().getString(R.string.config_device_tip_wp6));
                break;
            case 12:
                iconFlipper.addView(createIconView(R.drawable.icon_config_wm7));
                tip2.setText(this.getResources().getString(R.string.config_device_tip_wm7_wm522));
                break;
            case 13:
                iconFlipper.addView(createIconView(R.drawable.icon_config_wm522));
                tip2.setText(this.getResources().getString(R.string.config_device_tip_wm7_wm522));
                break;
            case 14:
                iconFlipper.addView(createIconView(R.drawable.icon_config_wgd16));
                tip2.setText(this.getResources().getString(R.string.config_device_tip_gd13));
                break;
            case 18:
                iconFlipper.addView(createIconView(R.drawable.icon_config_cd18));
                tip2.setText(this.getResources().getString(R.string.config_device_tip_gd13));
                break;
            case 19:
                iconFlipper.addView(createIconView(R.drawable.icon_config_w20_1));
                iconFlipper.addView(createIconView(R.drawable.icon_config_w20_2));
                iconFlipper.addView(createIconView(R.drawable.icon_config_w20_3));
                iconFlipper.setInAnimation(this, R.anim.zoom_in);
                iconFlipper.setOutAnimation(this, R.anim.zoom_out);
                iconFlipper.setFlipInterval(3000);
                iconFlipper.startFlipping();
                tip2.setText(this.getResources().getString(R.string.config_device_tip_w2_w18_w19));
                break;
            case 20:
                iconFlipper.addView(createIconView(R.drawable.icon_config_n9));
                tip2.setText(this.getResources().getString(R.string.config_device_tip_wm7_wm522));
                break;
            case 21:
                iconFlipper.addView(createIconView(R.drawable.icon_config_w17_1));
                iconFlipper.addView(createIconView(R.drawable.icon_config_w17_2));
                iconFlipper.addView(createIconView(R.drawable.icon_config_w17_3));
                iconFlipper.setInAnimation(this, R.anim.zoom_in);
                iconFlipper.setOutAnimation(this, R.anim.zoom_out);
                iconFlipper.setFlipInterval(3000);
                iconFlipper.startFlipping();
                tip2.setText(this.getResources().getString(R.string.config_device_tip_w2_w18_w19));
                break;
        }

        // 点击开始配置，创建定时器，执行本地或联网配置
        ringAnimation = AnimationFactory.createFadeScaleAnimation();
        // Only a change to checked starts configuration; unchecking does nothing.
        configCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The SSID must be non-empty before configuration starts (WifiPwdActivity
                    // lets an open network through without a password); the box is unchecked
                    // again so a later tap can retry.
                    if (StringUtil.isEmpty(wifiSsid)) {
                        // The SSID must be non-empty before configuration starts.
                        ToastUtil.showShort(SmartLinkActivity.this, R.string.wifi_pwd_can_not_null);
                        configCheckBox.setChecked(false);
                        return;
                    }
                    // Making the box unclickable prevents a second tap from starting a second
                    // timer, listener or onboarding request.
                    configCheckBox.setClickable(false);

                    // 显示旋转动画
                    ringImage.setVisibility(View.VISIBLE);
                    ringImage.startAnimation(ringAnimation);
                    configTimer = new Timer();
                    // Positions 6, 7 and 8 use the local UDP path. The first tick arrives after
                    // 1000 ms and then every 1000 ms, so 110 ticks bring countdownN62 to zero
                    // after about 110 seconds.
                    if (devicePosition > 5 && devicePosition < 9) {// 本地配置
                        startLocalConfig();
                        // 每秒倒计时
                        configTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                messageHandler.sendEmptyMessage(handler_key.TICK_TIME_N62.ordinal());
                            }
                        }, 1000, 1000);
                    } else {
                        // On this path success or failure is signalled through onDeviceOnboarded,
                        // or by the 60-second countdown reaching zero.
                        gizManager.setAirLinkOnboarding(wifiSsid, wifiPassword);

                        // 60秒倒计时
                        configTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                messageHandler.sendEmptyMessage(handler_key.TICK_TIME.ordinal());
                            }
                        }, 1000, 1000);
                    }
                    timerActive = true;
                }
            }
        });
    }

    /**
     * Converts the onboarding result into a handler message, so the UI changes run on
     * messageHandler's thread. The still-running code is ignored so the attempt continues; any
     * other error shows the failure screen at once, without waiting for the countdown.
     */
    @Override
    protected void onDeviceOnboarded(GizWifiErrorCode result) {
        if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
            messageHandler.sendEmptyMessage(handler_key.CONFIG_SUCCESS.ordinal());
        } else {
            if (result == GizWifiErrorCode.GIZ_SDK_DEVICE_CONFIG_IS_RUNNING) {
                return;
            }
            messageHandler.sendEmptyMessage(handler_key.CONFIG_FAILED.ordinal());
        }
    }

    /**
     * Wraps a drawable in a new ImageView so it can be added to the flipper.
     */
    private ImageView createIconView(int sourceId) {
        ImageView imgView = new ImageView(this);
        imgView.setImageResource(sourceId);
        return imgView;
    }

    // N62设备本地WiFi配置
    private void startLocalConfig() {
        isConfiguring = true;
        // 110秒倒计时
        countdownN62 = 110;
        if (needSendWifi) {
            // 每30秒发包一次，最多3次
            sendWifiTimer = new Timer();
            sendWifiTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (sendCount < 3)//发送次数不超过3次
                        //发包操作，发送ssid+pwd
                        messageHandler.sendEmptyMessage(handler_key.SEND_WIFI_N62.ordinal());
                    else {
                        messageHandler.sendEmptyMessage(handler_key.CLEAR_TIMER_N62.ordinal());
                    }
                }
            }, 500, 30000);
            // Cleared so onDestroy knows sendWifiTimer still has to be cancelled.
            sendTimerCleared = false;
        }

        // Android filters multicast packets by default, and the lock lifts that filter while the
        // device's UDP reply is awaited.
        WifiManager mwifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        multicastLock = mwifi.createMulticastLock("localWifi");
        multicastLock.acquire();

        // 启动UDP监听，端口9988
        udpListener = new UdpListener(9988);//UDP的socket
        // This Handler is created on the main thread, so its callbacks can touch views. Any
        // message from the listener first cancels both timers, which stops the countdown and the
        // sending whether the port was busy or the device replied.
        udpListener.setHandler(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (configTimer != null) {
                    configTimer.cancel();
                    timerActive = false;
                }
                if (sendWifiTimer != null) {
                    sendWifiTimer.cancel();
                    sendTimerCleared = true;
                }
                switch (msg.what) {
                    case 1:// 端口被占用
                        Logger.error("TAG_N62WiFi", "N62配置，端口被占用");
                        messageHandler.sendEmptyMessage(handler_key.CONFIG_FAILED_N62.ordinal());
                        break;
                    case 2:// 收到回复，配置成功
                        // Success marks configSucceeded before finishing, which keeps a failure
                        // message already in the queue from showing the error views.
                        ringImage.setVisibility(View.GONE);
                        ringImage.clearAnimation();
                        configCheckBox.setText(getResources().getString(R.string.set_wifi_success));
                        configSucceeded = true;
                        Logger.error("TAG_N62WiFi", "N62配置，成功");
                        udpListener.stop();
                        // Reloads the contacts and searches the LAN so the new device is known
                        // before the next screen opens.
                        DeviceManager deviceManager = DeviceManager.getInstance();
                        deviceManager.reloadContacts();
                        deviceManager.searchLanDevices();

                        // The listener supplies the device id under "contactId", the
                        // password-state value under "frag" and "ipFlag". All three are forwarded
                        // to AddContactNextActivity.
                        Bundle b = msg.getData();
                        String contactId = b.getString("contactId");
                        String flag = b.getString("frag");
                        String ipFlag = b.getString("ipFlag");
                        // Only the device id and the current user are set on the contact passed
                        // on.
                        Contact contact = new Contact();
                        contact.contactId = contactId;
                        contact.activeUser = NpcCommon.userId;
                        Intent it = new Intent(context, AddContactNextActivity.class);
                        it.putExtra("contact", contact);
                        // flag is parsed without a guard, so a missing or non-numeric value from
                        // the listener throws here. A value of 0 opens the next screen in
                        // create-password mode.
                        if (Integer.parseInt(flag) == 0) {
                            it.putExtra("isCreatePassword", true);// 创建密码
                        } else {
                            it.putExtra("isCreatePassword", false);// 非创建密码
                        }
                        // The next screen is always told that the device comes from the factory.
                        it.putExtra("isfactory", true);
                        it.putExtra("ipFlag", ipFlag);
                        startActivity(it);
                        finish();
                        break;
                }
            }
        });
        // Started last, after its handler is set, so the handler is in place before the listener's
        // first message.
        udpListener.start();
    }

    /**
     * False while the native library is broadcasting. onPause calls StopSmartConnection only when
     * this is false.
     */
    private boolean smartConnectIdle = true;
    /**
     * Starts true so onDestroy skips sendWifiTimer when the local path never scheduled it.
     */
    private boolean sendTimerCleared = true;
    /**
     * Read from the "isNeedSendWifi" extra; false skips the credential broadcast, so the local
     * path only listens for the UDP reply.
     */
    private boolean needSendWifi = true;

    // 发送SSID和PASS给n61/n62
    private void sendSmartConnection() {
        if (elianNative == null) {
            elianNative = new ElianNative();
        }
        // An empty or null SSID skips the broadcast, but the delayed stop below is still posted.
        if (wifiSsid != null && !"".equals(wifiSsid)) {
            elianNative.InitSmartConnection(null, 1, 1);

            elianNative.StartSmartConnection(wifiSsid, wifiPassword, "", wifiEncryptType);
            Logger.error("n62_sendWifi", "ssid=" + wifiSsid + "--wifi加密type=" + wifiEncryptType);
            smartConnectIdle = false;
        }

        // 20秒后停止发送
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (elianNative != null) {
                    elianNative.StopSmartConnection();
                    smartConnectIdle = true;
                }
            }
        }, 20000);
    }

    // 处理倒计时计数器和动画图片播放
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Maps msg.what back to the constant it was sent as via ordinal().
            handler_key key = handler_key.values()[msg.what];
            switch (key) {
                // remainingSeconds starts at 60, so the first tick shows 59 and the sixtieth tick
                // reaches 0, cancels the timer and queues CONFIG_FAILED.
                case TICK_TIME:
                    remainingSeconds--;
                    if (remainingSeconds <= 0) {
                        configTimer.cancel();
                        timerActive = false;
                        sendEmptyMessage(handler_key.CONFIG_FAILED.ordinal());
                    } else {
                        configCheckBox.setText(String.valueOf(remainingSeconds));
                    }
                    break;
                // Success shows a toast and closes the screen; onDestroy does the rest of the
                // cleanup.
                case CONFIG_SUCCESS:
                    if (timerActive && configTimer != null) {
                        configTimer.cancel();
                        timerActive = false;
                    }
                    ToastUtil.showShort(SmartLinkActivity.this, R.string.config_success);
                    finish();
                    break;
                // Failure swaps the check box and ring for the error tip and the retry button; the
                // activity stays open until the user retries or goes back.
                case CONFIG_FAILED:
                    if (timerActive && configTimer != null) {
                        configTimer.cancel();
                        timerActive = false;
                    }
                    errorTipView.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.VISIBLE);
                    configCheckBox.setVisibility(View.GONE);
                    ringImage.setVisibility(View.GONE);
                    ringImage.clearAnimation();
                    break;
                case TICK_TIME_N62: // N62倒计时
                    // Counts down from 110, set in startLocalConfig.
                    countdownN62--;
                    if (countdownN62 <= 0) {
                        configTimer.cancel();
                        timerActive = false;
                        sendEmptyMessage(handler_key.CONFIG_FAILED_N62.ordinal());
                    } else {
                        configCheckBox.setText(String.valueOf(countdownN62));
                    }
                    break;
                case CONFIG_FAILED_N62:// N62本地配置失败
                    if(!configSucceeded) {//如果udp先监听到成功响应了，但是定时器还没有取消，这里需要判断一下；
                        configCheckBox.setVisibility(View.GONE);
                        errorTipView.setVisibility(View.VISIBLE);
                        retryButton.setVisibility(View.VISIBLE);
                        ringImage.setVisibility(View.GONE);
                        ringImage.clearAnimation();
                    }
                    break;
                // Counting happens here rather than in the timer task, so the task's next check
                // sees each completed send.
                case SEND_WIFI_N62:
                    // 发包，记录发送次数
                    sendCount++;
                    sendSmartConnection();
                    Logger.info("TAG_N62WiFi", "第"+sendCount+"次发包");
                    break;
                // Posted by the send task once sendCount reaches 3, so the periodic sending ends
                // after three rounds.
                case CLEAR_TIMER_N62:
                    if (sendWifiTimer != null) {
                        sendWifiTimer.cancel();
                        sendTimerCleared = true;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Leaving the screen stops any broadcast in progress and releases the multicast lock. Clearing
     * isConfiguring keeps a later onPause from releasing the lock again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (isConfiguring) {
            if(!smartConnectIdle && elianNative != null)
                elianNative.StopSmartConnection();
            multicastLock.release();
            isConfiguring = false;
        }
    }

    /**
     * removeCallbacksAndMessages(null) drops queued ticks and the pending 20-second stop runnable,
     * so none of them runs after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //清除所有消息队列
        messageHandler.removeCallbacksAndMessages(null);
        // 清除动画
        ringImage.clearAnimation();
        if (iconFlipper.isFlipping()) {
            iconFlipper.stopFlipping();
        }
        // The timerActive and sendTimerCleared checks skip timers that were never started or were
        // already cancelled.
        if (timerActive && configTimer != null) {
            configTimer.cancel();
        }
        if (!sendTimerCleared && sendWifiTimer != null) {
            sendWifiTimer.cancel();
        }
        // Closes the UDP listener if the device never replied; after a reply it was already
        // stopped.
        if (udpListener != null) {
            udpListener.stop();
        }
    }

    /**
     * Back returns to the password screen with the same position, just like the back arrow.
     */
    @Override
    public void onBackPressed() {
        //返回上一个页面
        Intent intent = new Intent(this, WifiPwdActivity.class);
        intent.putExtra("position", devicePosition);
        startActivity(intent);
        finish();
    }
}
