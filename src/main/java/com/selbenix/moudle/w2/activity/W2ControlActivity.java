/*
 * Drives a control screen for one alarm device, which arrives as the "GizWifiDevice" intent extra.
 * Each resume subscribes to the device and queues status polls and a timeout on the handler. The
 * data callback copies the latest values into the cache and posts RECEIVED. On that message the
 * handler stops the pending polls, checks the device password and redraws the arm, disarm and stay
 * icons. Clicks either send an Arm_Disarm command or open a sub-screen with the same device.
 * onDestroy cancels every queued message and unsubscribes.
 */
package com.selbenix.moudle.w2.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.f.net.DialogCallback;
import com.f.net.DialogHelper;
import com.f.net.StringUtil;
import com.f.net.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.anim.AnimationFactory;
import com.selbenix.common.GizWifiManager;
import com.selbenix.gplay.w2.R;

import java.util.concurrent.ConcurrentHashMap;

public class W2ControlActivity extends BaseActivity implements View.OnClickListener {

    private ImageView menuButton, armButton, disarmButton, stayButton;
    private TextView titleView;
    private TextView outletView, timingView, detailView, alarmNumView, zoneNameView;
    private ScaleAnimation clickAnimation;
    private Dialog pwdDialog;
    private ProgressDialog progressDialog;
    /**
     * Forwarded unchanged to every sub-screen; its did is also the filter for incoming data
     * callbacks.
     */
    private GizWifiDevice device;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_control_w2);
        clickAnimation = AnimationFactory.createPulseAnimation();
        device = getIntent().getParcelableExtra("GizWifiDevice");

        // Must run before setClickListeners and before the progress dialog is shown, because both
        // use the fields it assigns.
        initViews();
        setClickListeners();

        //是否需要显示等待框
        DialogHelper.showDialogIfNeeded(this, progressDialog);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from a sub-screen requests fresh status again.
        refresh();
    }

    /**
     * 获取设备最新的数据
     */
    private void refresh() {
        // The listener is attached before the first request is queued, so a fast reply still
        // reaches onDeviceDataReceived.
        device.setSubscribe(true);
        device.setListener(deviceListener);
        // Polls run at 0, 3, 6 and 8 seconds, with a timeout at 10 seconds. The first non-empty
        // RECEIVED removes whatever is still pending, so a reply at 4 s cancels the 6 s, 8 s and
        // 10 s messages.
        handler.sendEmptyMessage(handler_key.GET_STATUE.ordinal());
        handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 3000);
        handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 6000);
        handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 8000);
        // By 10 s every poll has already fired, so the timeout only dismisses the progress dialog
        // and shows a toast.
        handler.sendEmptyMessageDelayed(handler_key.GET_STATUE_TIMEOUT.ordinal(), 10000);

        // The title uses the remark when it is non-empty and otherwise falls back to the product
        // name.
        if (device != null) {
            String remark = device.getRemark();
            if (StringUtil.isEmpty(remark)) {
                titleView.setText(device.getProductName());
            } else {
                titleView.setText(remark);
            }
        }
    }

    private void initViews() {
        menuButton = (ImageView) findViewById(R.id.ivMenu);
        titleView = (TextView) findViewById(R.id.tvTitle_main);
        armButton = (ImageView) findViewById(R.id.main_bufang);
        disarmButton = (ImageView) findViewById(R.id.main_cefang);
        stayButton = (ImageView) findViewById(R.id.main_liushou);
        outletView = (TextView) findViewById(R.id.outlet);
        timingView = (TextView) findViewById(R.id.timing);
        detailView = (TextView) findViewById(R.id.detail);
        alarmNumView = (TextView) findViewById(R.id.alarm_nun);
        zoneNameView = (TextView) findViewById(R.id.zone_name);

        // Dismissed by the first RECEIVED or by the timeout, whichever comes first.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loging));

    }

    private void setClickListeners() {
        menuButton.setOnClickListener(this);
        outletView.setOnClickListener(this);
        timingView.setOnClickListener(this);
        detailView.setOnClickListener(this);
        alarmNumView.setOnClickListener(this);
        zoneNameView.setOnClickListener(this);
        armButton.setOnClickListener(this);
        disarmButton.setOnClickListener(this);
        stayButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // Navigation cases pass the device under the "GizWifiDevice" key; the detail and zone
        // screens also receive deviceType "W2".
        switch (v.getId()) {
            case R.id.ivMenu: {
                finish();
                break;
            }
            case R.id.outlet:
                intent = new Intent(W2ControlActivity.this, SocketActivity.class);
                intent.putExtra("GizWifiDevice", device);
                startActivity(intent);
                break;

            case R.id.timing:
                intent = new Intent(W2ControlActivity.this, TimingActivity.class);
                intent.putExtra("GizWifiDevice", device);
                startActivity(intent);
                break;

            case R.id.detail:
                intent = new Intent(W2ControlActivity.this, DeviceManageDetailActivity.class);
                intent.putExtra("deviceType", "W2");
                intent.putExtra("GizWifiDevice", device);
                startActivity(intent);
                break;

            case R.id.alarm_nun:
                intent = new Intent(W2ControlActivity.this, AlarmNumActivity.class);
                intent.putExtra("GizWifiDevice", device);
                startActivity(intent);
                break;

            case R.id.zone_name:
                intent = new Intent(W2ControlActivity.this, FangquActivity.class);
                intent.putExtra("GizWifiDevice", device);
                intent.putExtra("deviceType", "W2");
                startActivity(intent);
                break;
            case R.id.main_bufang:// 布防
                // Codes are sent as strings: "0" arm, "1" disarm, "2" stay, the same values
                // updateArmState reads back. The pulse keeps running until the next data redraw
                // clears it.
                gizManager.sendCommand(device, "Arm_Disarm", "0");
                armButton.startAnimation(clickAnimation);
                break;

            case R.id.main_cefang:// 撤防
                gizManager.sendCommand(device, "Arm_Disarm", "1");
                disarmButton.startAnimation(clickAnimation);
                break;

            case R.id.main_liushou: // 留守
                gizManager.sendCommand(device, "Arm_Disarm", "2");
                stayButton.startAnimation(clickAnimation);
                break;

        }
    }

    /**
     * 根据布防状态更新按钮图标
     */
    private void updateArmState(String state) {
        //0，1，2：布防、撤防、留守
        if ("0".equals(state)) {
            // Exactly one button gets its checked icon. Any other value, including "null", leaves
            // the icons as they are.
            armButton.setImageResource(R.drawable.arm_w2);
            disarmButton.setImageResource(R.drawable.disarm_uncheck_w2);
            stayButton.setImageResource(R.drawable.stay_uncheck_w2);
        } else if ("1".equals(state)) {
            armButton.setImageResource(R.drawable.arm_uncheck_w2);
            disarmButton.setImageResource(R.drawable.disarm_w2);
            stayButton.setImageResource(R.drawable.stay_uncheck_w2);

        } else if ("2".equals(state)) {
            armButton.setImageResource(R.drawable.arm_uncheck_w2);
            disarmButton.setImageResource(R.drawable.disarm_uncheck_w2);
            stayButton.setImageResource(R.drawable.stay_w2);

        }

        // Clearing runs for every state, so any fresh data ends the click pulse even when the
        // state is unrecognised.
        try {
            stayButton.clearAnimation();
            armButton.clearAnimation();
            disarmButton.clearAnimation();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The no-argument Handler binds to the thread that builds the activity. Posting to it
     * therefore moves the data callback's view updates onto that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what is always an ordinal posted by this class, so values()[what] maps it back
            // to the same key.
            handler_key key = handler_key.values()[msg.what];
            switch (key) {
                case RECEIVED:
                    DialogHelper.dismissDialogs(progressDialog);
                    try {
                        // Polling and the timeout are cancelled only when the cache holds data, so
                        // an empty cache leaves them running.
                        if (cache != null && cache.size() > 0) {

                            handler.removeMessages(handler_key.GET_STATUE_TIMEOUT.ordinal());
                            handler.removeMessages(handler_key.GET_STATUE.ordinal());

                            //密码验证
                            String pwd = GizWifiManager.bytesToHexString((byte[]) cache.get("Password"));
                            // Password is read as a byte array and hex-encoded. If this step
                            // throws, the catch below also skips the arm-state update.
                            verifyPassword(pwd);

                            //布防状态
                            String armState = cache.get("Arm_Disarm") + "";
                            // Appending "" accepts a number or a string alike; a missing key
                            // becomes "null", which matches no state.
                            updateArmState(armState);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case GET_STATUE_TIMEOUT:
                    DialogHelper.dismissDialogs(progressDialog);
                    ToastUtil.showShort(W2ControlActivity.this, R.string.no_data_response);
                    break;

                case GET_STATUE: //请求设备的最新数据
                    if (device != null) {
                        gizManager.requestDeviceStatus(device);
                    }
                    break;
            }

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing all messages keeps a queued poll or timeout from firing after destroy. The
        // device is then unsubscribed and its listener cleared.
        DialogHelper.dismissDialogs(progressDialog, pwdDialog);
        handler.removeCallbacksAndMessages(null);
        if (device != null) {
            device.setSubscribe(false);
            device.setListener(null);
        }
    }

    /**
     * Ordinals serve as Message.what values, and both sending and receiving use them.
     */
    private enum handler_key {

        RECEIVED,

        // 获取设备状态
        GET_STATUE,

        // 获取信息超时
        GET_STATUE_TIMEOUT
    }

    @Override
    public void onDeviceDataReceived(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
        // Empty maps are dropped so they cannot wipe the last good cache.
        if (dataMap.isEmpty()) {
            return;
        }
        // Callbacks whose did differs, compared ignoring case, from this screen's device are
        // ignored.
        if (!device.getDid().equalsIgnoreCase(this.device.getDid())) {
            return;
        }

        // The cache is replaced rather than merged, so keys missing from the new map disappear.
        // The UI work is then handed to the handler.
        cache.clear();
        cache.putAll(dataMap);

        handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
    }

    /**
     * cloudCode is the hex string read from the device. A dialog appears only when it is neither
     * "123456" nor the password stored locally for this did, and no password dialog is already
     * showing. Example: the device reports "654321" and the local store holds "111111", so the
     * dialog opens.
     */
    protected void verifyPassword(String cloudCode) {
        if (StringUtil.isEmpty(cloudCode)) {
            return;
        }

        final String did = device.getDid();

        final String localCode = cloudConfig.getDevicePassword(did);

        //密码不对并且不是初始密码,则显示
        if (!cloudCode.equals("123456") && !cloudCode.equals(localCode) && (pwdDialog == null || !pwdDialog.isShowing())) {

            // The reference is kept so repeated RECEIVED messages don't stack dialogs and
            // onDestroy can dismiss it. On confirm the entered code is saved under the captured
            // did, so the next check compares against it.
            pwdDialog = DialogHelper.showNewPasswordDialog(this, cloudCode, new DialogCallback() {

                @Override
                public void onConfirm(String code, DialogInterface di) {
                    cloudConfig.setDevicePassword(did, code);
                }
            }, 6);

            DialogHelper.showDialogIfNeeded(this, pwdDialog);
        }
    }
}
