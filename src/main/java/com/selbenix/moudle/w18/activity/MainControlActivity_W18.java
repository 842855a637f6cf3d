/*
 * Shows one alarm host's arm state and how many alarm numbers, SMS numbers and timing entries are
 * set, and sends arm, disarm and stay commands. On every resume it attaches the device listener
 * and asks for status at once and again after 2 s, with a 10 s timeout. Replies arrive in
 * onDeviceDataReceived, are copied into cache and posted as RECEIVED to messageHandler, which runs
 * on the main thread. There it checks the password, updates the icons and counts, and cancels the
 * pending retry and timeout. Other taps open detail screens and pass the device as the
 * "GizWifiDevice" extra.
 */
package com.selbenix.moudle.w18.activity;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.f.net.DialogCallback;
import com.f.net.DialogHelper;
import com.f.net.HexUtil;
import com.f.net.StringUtil;
import com.f.net.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.anim.AnimationFactory;
import com.selbenix.common.GizWifiManager;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.w2.activity.DeviceManageDetailActivity;
import com.selbenix.moudle.w2.activity.FangquActivity;

import java.util.concurrent.ConcurrentHashMap;

public class MainControlActivity_W18 extends BaseActivity implements
        View.OnClickListener {
    /**
     * Each key's ordinal is sent as Message.what and turned back with values()[msg.what], so only
     * these ordinals may be posted to messageHandler.
     */
    private enum handler_key {

        // 已接收到数据
        RECEIVED,

        // 获取主机状态
        GET_STATUE,

        // 获取主机状态超时
        GET_STATUE_TIMEOUT,
    }

    private ImageView menuImage;
    private TextView titleText;
    private ImageView editImage;
    private ImageView armImage;
    private ImageView disarmImage;
    private ImageView stayImage;
    private LinearLayout alarmNumLayout;
    private LinearLayout alarmSmsLayout;
    private LinearLayout fangquLayout;
    private LinearLayout timingLayout;
    private TextView alarmNumCountText;
    private TextView smsNumCountText;
    private TextView timingCountText;

    /**
     * Shown while waiting for status; hidden on RECEIVED, on timeout or in onDestroy.
     */
    private ProgressDialog progressDialog;
    /**
     * Kept so verifyPassword can see a dialog that is already showing and not open a second one.
     */
    private Dialog passwordDialog;
    /**
     * One pulse animation shared by the three arm buttons: started on tap, cleared in
     * updateArmIcons when the next report arrives.
     */
    private ScaleAnimation clickAnimation;
    /**
     * Read from the "GizWifiDevice" extra; when it is null, loadDeviceState does nothing.
     */
    private GizWifiDevice device;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_w18);
        device = getIntent().getParcelableExtra("GizWifiDevice");

        bindViews();
        setClickListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from a settings screen asks for status again and
        // refreshes the counts.
        loadDeviceState();
    }

    private void loadDeviceState() {
        if (device == null)
            return;
        // The listener is set before the first request so that the reply reaches
        // onDeviceDataReceived.
        device.setListener(deviceListener);
        DialogHelper.showDialogIfNeeded(this, progressDialog);
        // One request now and one after 2000 ms; the first report handled removes the other
        // request and the 10 000 ms timeout, so the toast shows only if nothing arrives within 10
        // s.
        messageHandler.sendEmptyMessage(handler_key.GET_STATUE.ordinal());
        messageHandler.sendEmptyMessageDelayed(
                handler_key.GET_STATUE.ordinal(), 2000);
        messageHandler.sendEmptyMessageDelayed(
                handler_key.GET_STATUE_TIMEOUT.ordinal(), 10 * 1000);

        // 显示主机名称
        if (device != null) {
            // The title uses the remark when it is set and otherwise falls back to the product
            // name.
            if (StringUtil.isEmpty(device.getRemark())) {
                titleText.setText(device.getProductName());
            } else {
                titleText.setText(device.getRemark());
            }
        }
    }

    /**
     * 绑定控件
     */
    private void bindViews() {
        menuImage = (ImageView) findViewById(R.id.ivMenu);
        titleText = (TextView) findViewById(R.id.tvTitle_main);
        editImage = (ImageView) findViewById(R.id.tv_bianji);

        armImage = (ImageView) findViewById(R.id.main_bufang);
        disarmImage = (ImageView) findViewById(R.id.main_cefang);
        stayImage = (ImageView) findViewById(R.id.main_liushou);
        alarmNumLayout = (LinearLayout) findViewById(R.id.main_rl_01);
        alarmSmsLayout = (LinearLayout) findViewById(R.id.main_rl_02);
        fangquLayout = (LinearLayout) findViewById(R.id.main_rl_03);
        timingLayout = (LinearLayout) findViewById(R.id.main_rl_04);
        alarmNumCountText = (TextView) findViewById(R.id.iv_edit1);
        smsNumCountText = (TextView) findViewById(R.id.iv_edit2);
        timingCountText = (TextView) findViewById(R.id.iv_edit4);

        // Created here but shown only by loadDeviceState.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loging));
        clickAnimation = AnimationFactory.createPulseAnimation();
    }

    private void setClickListeners() {
        menuImage.setOnClickListener(this);
        editImage.setOnClickListener(this);
        armImage.setOnClickListener(this);
        disarmImage.setOnClickListener(this);
        stayImage.setOnClickListener(this);
        alarmNumLayout.setOnClickListener(this);
        alarmSmsLayout.setOnClickListener(this);
        fangquLayout.setOnClickListener(this);
        timingLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.ivMenu:
                finish();
                break;
            case R.id.main_cefang:
                // Each arm button sends its own Arm_Disarm value: "1" here, "0" for main_bufang,
                // "2" for main_liushou. The icons change only when the device reports the new
                // state, not on the tap.
                gizManager.sendCommand(device, "Arm_Disarm", "1");
                disarmImage.startAnimation(clickAnimation);
                break;
            case R.id.main_bufang:
                gizManager.sendCommand(device, "Arm_Disarm", "0");
                armImage.startAnimation(clickAnimation);
                break;
            case R.id.main_liushou:
                gizManager.sendCommand(device, "Arm_Disarm", "2");
                stayImage.startAnimation(clickAnimation);
                break;
            // Every detail screen gets the device under "GizWifiDevice"; the zone and edit screens
            // also get deviceType "W18".
            case R.id.main_rl_01:
                intent = new Intent(this, AlarmNumActivity.class);
                intent.putExtra("GizWifiDevice", device);
                startActivity(intent);
                break;
            case R.id.main_rl_02:
                intent = new Intent(this, AlarmSmsActivity.class);
                intent.putExtra("GizWifiDevice", device);
                startActivity(intent);
                break;
            case R.id.main_rl_03:
                intent = new Intent(this, FangquActivity.class);
                intent.putExtra("GizWifiDevice", device);
                intent.putExtra("deviceType", "W18");
                startActivity(intent);
                break;
            case R.id.main_rl_04:
                intent = new Intent(this, TimingArmDisarmActivity.class);
                intent.putExtra("GizWifiDevice", device);
                startActivity(intent);
                break;
            case R.id.tv_bianji:
                intent = new Intent(this, DeviceManageDetailActivity.class);
                intent.putExtra("deviceType", "W18");
                intent.putExtra("GizWifiDevice", device);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogHelper.dismissDialogs(progressDialog, passwordDialog);
        // Drops queued GET_STATUE and GET_STATUE_TIMEOUT messages so they can't fire after the
        // activity is gone.
        messageHandler.removeCallbacksAndMessages(null);
        // Skipped if the Intent carried no "GizWifiDevice", as in loadDeviceState.
        if (device != null) {
            device.setSubscribe(false);
            device.setListener(null);
        }
    }

    @Override
    public void onDeviceDataReceived(GizWifiDevice device,
                                     ConcurrentHashMap<String, Object> data) {
        // Ignores empty reports and reports whose did differs, ignoring case, from this screen's
        // device.
        if (data.isEmpty() || !device.getDid().equalsIgnoreCase(this.device.getDid()))
            return;
        // The cache is replaced as a whole so the handler reads only the latest report; the UI
        // work is passed to messageHandler.
        cache.clear();
        cache.putAll(data);
        messageHandler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
    }

    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handler_key key = handler_key.values()[msg.what];
            switch (key) {
                case RECEIVED:
                    // Progress is hidden before the empty check, so with an empty cache the retry
                    // and the timeout stay queued and the timeout toast can still appear.
                    DialogHelper.dismissDialogs(progressDialog);
                    try {
                        if (cache == null || !(cache.size() > 0))
                            break;
                        messageHandler
                                .removeMessages(handler_key.GET_STATUE_TIMEOUT.ordinal());
                        messageHandler
                                .removeMessages(handler_key.GET_STATUE.ordinal());
                        // Password
                        String code = GizWifiManager
                                .bytesToHexString((byte[]) cache
                                        .get("Password"));

                        // The password is checked before the UI is updated; verifyPassword returns
                        // at once for an empty code.
                        verifyPassword(code);

                        // Arm_Disarm（文本格式）
                        String armState = "" + cache.get("Arm_Disarm");
                        updateArmIcons(armState);

                        // AlarmNum1、AlarmNum2、AlarmNum3
                        int alarmNumCount = 0;
                        String[] num1 = HexUtil.bytesToHex(
                                (byte[]) cache.get("AlarmNum1")).split(" ");
                        String[] num2 = HexUtil.bytesToHex(
                                (byte[]) cache.get("AlarmNum2")).split(" ");
                        String[] num3 = HexUtil.bytesToHex(
                                (byte[]) cache.get("AlarmNum3")).split(" ");
                        if (num1[0].equals("00"))
                            alarmNumCount++;
                        if (num2[0].equals("00"))
                            alarmNumCount++;
                        if (num3[0].equals("00"))
                            alarmNumCount++;
                        // SMSNum1、SMSNum2、SMSNum3
                        int smsNumCount = 0;
                        String[] smsNum1 = HexUtil.bytesToHex(
                                (byte[]) cache.get("SMSNum1")).split(" ");
                        String[] smsNum2 = HexUtil.bytesToHex(
                                (byte[]) cache.get("SMSNum2")).split(" ");
                        String[] smsNum3 = HexUtil.bytesToHex(
                                (byte[]) cache.get("SMSNum3")).split(" ");
                        if (smsNum1[0].equals("00"))
                            smsNumCount++;
                        if (smsNum2[0].equals("00"))
                            smsNumCount++;
                        if (smsNum3[0].equals("00"))
                            smsNumCount++;

                        // AutoArm1、AutoArm2
                        int dingshiCount = 0;
                        // A timing entry counts as set unless its trimmed hex text equals "FF FF
                        // FF FF 00". Example: AutoArm1 equals it and AutoArm2 does not, so
                        // dingshiCount is 1.
                        String autoArm1 = HexUtil.bytesToHex(
                                (byte[]) cache.get("AutoArm1")).trim();
                        String autoArm2 = HexUtil.bytesToHex(
                                (byte[]) cache.get("AutoArm2")).trim();
                        if (!autoArm1.equals("FF FF FF FF 00"))
                            dingshiCount++;
                        if (!autoArm2.equals("FF FF FF FF 00"))
                            dingshiCount++;

                        // The alarm-number and SMS lines both use the string baojingdhsl.
                        alarmNumCountText.setText((3 - alarmNumCount) + " "
                                + getResources().getString(R.string.baojingdhsl));
                        smsNumCountText.setText((3 - smsNumCount) + " "
                                + getResources().getString(R.string.baojingdhsl));
                        timingCountText.setText((dingshiCount) + " "
                                + getResources().getString(R.string.dingshisl));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case GET_STATUE:
                    // The device is checked again because this message may run after a delay.
                    if (device != null)
                        gizManager.requestDeviceStatus(device);
                    break;
                case GET_STATUE_TIMEOUT:
                    DialogHelper.dismissDialogs(progressDialog);
                    ToastUtil.showShort(MainControlActivity_W18.this,
                            R.string.no_data_response);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Highlights one of the three icons for "0", "1" or "2" and leaves them alone for any other
     * value; the pulse animations are cleared in every case.
     */
    private void updateArmIcons(String armState) {
        if ("0".equals(armState)) {
            armImage.setImageResource(R.drawable.new_arm);
            disarmImage.setImageResource(R.drawable.new_disarm_unchecked);
            stayImage.setImageResource(R.drawable.new_stay_unchecked);
        } else if ("1".equals(armState)) {
            armImage.setImageResource(R.drawable.new_arm_unchecked);
            disarmImage.setImageResource(R.drawable.new_disarm);
            stayImage.setImageResource(R.drawable.new_stay_unchecked);
        } else if ("2".equals(armState)) {
            armImage.setImageResource(R.drawable.new_arm_unchecked);
            disarmImage.setImageResource(R.drawable.new_disarm_unchecked);
            stayImage.setImageResource(R.drawable.new_stay);
        }
        try {
            disarmImage.clearAnimation();
            armImage.clearAnimation();
            stayImage.clearAnimation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 如果密码不是1234且与已保存的密码前4位不同，弹出密码对话框
     *
     * @param password 主机当前密码
     */
    protected void verifyPassword(String password) {
        if (StringUtil.isEmpty(password))
            return;
        final String did = device.getDid();
        // Compares against the first four characters of the password stored for this did.
        String substring = cloudConfig.getDevicePassword(did).substring(0, 4);
        if (!password.equals("1234") && !password.equals(substring)) {
            // A dialog that is already open is not stacked again while repeated reports arrive.
            if (passwordDialog != null && passwordDialog.isShowing())
                return;
            passwordDialog = DialogHelper.showNewPasswordDialog(this, password,
                    new DialogCallback() {
                        @Override
                        public void onConfirm(String password,
                                              DialogInterface dialog) {
                            // The confirmed value is stored under the same did, so a later report
                            // with that password passes the check.
                            cloudConfig.setDevicePassword(did, password);
                        }
                    }, 4);
            DialogHelper.showDialogIfNeeded(this, passwordDialog);
        }
    }
}
