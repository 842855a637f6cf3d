/*
 * Shows four ringtone choices (alarm, arm, disarm and stay) that the device stores in two data
 * points, "AlarmArmSound" and "DisarmStaySound". Each data point is read as hex text, and its two
 * digits index `ringtoneNames`. `onResume` polls the device status at fixed delays. A report
 * passed through `onDeviceDataReceived` into `cache` is parsed under `RECEIVED`, which cancels
 * further polls. Tapping a row opens `RingtoneListActivity` with the data point, its current hex
 * code, and position 0 or 1 for the digit that row uses.
 */
package com.selbenix.moudle.w20.device;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.f.net.DialogHelper;
import com.f.net.HexUtil;
import com.f.net.Logger;
import com.f.net.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.gplay.w2.R;

import java.util.concurrent.ConcurrentHashMap;

public class RingtoneActivity extends BaseActivity implements View.OnClickListener {

    /**
     * As in the push-message screen, each constant's ordinal is the message `what`, decoded with
     * `values()[what]`.
     */
    private enum handler_key {
        RECEIVED,
        GET_STATUE,
        GET_STATUE_TIMEOUT, // 获取单前状态超时
    }
    private GizWifiDevice device;
    private TextView alarmRingtoneText;
    private TextView armRingtoneText;
    private TextView disarmRingtoneText;
    private TextView stayRingtoneText;
    private String[] ringtoneNames;
    private ProgressDialog progressDialog;
    /**
     * "00" is used until the first report arrives, so a row tapped earlier passes "00" to the list
     * screen.
     */
    private String alarmSoundCode = "00";
    private String disarmSoundCode = "00";

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            handler_key key = handler_key.values()[msg.what];
            switch (key) {
                case GET_STATUE:
                    if (device == null) {
                        break;
                    }
                    // Asks for the full device status rather than a single data point; the answer
                    // comes back through `onDeviceDataReceived`.
                    gizManager.requestDeviceStatus(device);
                    break;

                case GET_STATUE_TIMEOUT:
                    DialogHelper.dismissDialogs(progressDialog);
                    ToastUtil.showShort(RingtoneActivity.this, R.string.no_data_response);
                    break;

                case RECEIVED:
                    // The dialog closes on any `RECEIVED`, before the cache checks below.
                    DialogHelper.dismissDialogs(progressDialog);
                    if (cache == null) {
                        break;
                    }
                    if (cache.size() <= 0) {
                        return;
                    }

                    try {
                        // Remaining polls and the timeout are cancelled as soon as a non-empty
                        // report is handled.
                        handler.removeMessages(handler_key.GET_STATUE.ordinal());
                        handler.removeMessages(handler_key.GET_STATUE_TIMEOUT.ordinal());

                        // The hex text of each data point holds two settings; for example "35" in
                        // "AlarmArmSound" means alarm ringtone 3 and arm ringtone 5.
                        alarmSoundCode = HexUtil.bytesToHex((byte[]) cache.get("AlarmArmSound")).trim();
                        disarmSoundCode = HexUtil.bytesToHex((byte[]) cache.get("DisarmStaySound")).trim();
                        Logger.debug("jdoe_RingtoneActivity_handleMessage", "sound1 = " + alarmSoundCode + ",sound2 = "
                                + disarmSoundCode);
                        // Each hex digit is one index. A digit from a to f gives 10 to 15, past
                        // the ten names, and the exception is caught, so labels after that digit
                        // keep their old text.
                        int i = Integer.parseInt(alarmSoundCode.substring(0,1),16);
                        alarmRingtoneText.setText(ringtoneNames[i]);
                        i = Integer.parseInt(alarmSoundCode.substring(1,2),16);
                        armRingtoneText.setText(ringtoneNames[i]);
                        i = Integer.parseInt(disarmSoundCode.substring(0,1),16);
                        disarmRingtoneText.setText(ringtoneNames[i]);
                        i = Integer.parseInt(disarmSoundCode.substring(1,2),16);
                        stayRingtoneText.setText(ringtoneNames[i]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtone_w20);

        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        device = intent.getParcelableExtra("currentDevice");

        initViews();

        // Array position equals the digit value from the device, 0 to 9.
        ringtoneNames = new String[]{
                getString(R.string.alarm_ringtone0_w20),
                getString(R.string.alarm_ringtone1_w20),
                getString(R.string.alarm_ringtone2_w20),
                getString(R.string.alarm_ringtone3_w20),
                getString(R.string.alarm_ringtone4_w20),
                getString(R.string.alarm_ringtone5_w20),
                getString(R.string.alarm_ringtone6_w20),
                getString(R.string.alarm_ringtone7_w20),
                getString(R.string.alarm_ringtone8_w20),
                getString(R.string.alarm_ringtone9_w20)
        };
    }

    private void initViews() {
        LinearLayout alarmLayout = findViewById(R.id.rl_alarm_ringtone);
        LinearLayout armLayout = findViewById(R.id.rl_arm_ringtone);
        LinearLayout disarmLayout = findViewById(R.id.rl_disarm_ringtone);
        LinearLayout stayLayout = findViewById(R.id.rl_stay_ringtone);

        alarmRingtoneText = findViewById(R.id.tv_alarm_ringtone);
        armRingtoneText = findViewById(R.id.tv_arm_ringtone);
        disarmRingtoneText = findViewById(R.id.tv_disarm_ringtone);
        stayRingtoneText = findViewById(R.id.tv_stay_ringtone);

        alarmLayout.setOnClickListener(this);
        armLayout.setOnClickListener(this);
        disarmLayout.setOnClickListener(this);
        stayLayout.setOnClickListener(this);

        ImageView ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loging));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (handler == null) {
            return;
        }
        if (device == null) {
            return;
        }
        // Registers the listener and subscribes so status reports reach `onDeviceDataReceived`.
        if (deviceListener != null) {
            device.setListener(deviceListener);
            device.setSubscribe(true);
        }
        // Polls now and at 2, 4 and 7 seconds, with the timeout toast at 10 seconds unless a
        // report cancels it first.
        progressDialog.show();
        handler.sendEmptyMessage(handler_key.GET_STATUE.ordinal());
        handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 2000);
        handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 4000);
        handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 7000);
        handler.sendEmptyMessageDelayed(handler_key.GET_STATUE_TIMEOUT.ordinal(), 10000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            // Alarm and arm share "AlarmArmSound", and disarm and stay share "DisarmStaySound";
            // position 0 names the first hex digit and position 1 the second.
            case R.id.rl_alarm_ringtone: {
                Intent intent = new Intent(this, RingtoneListActivity.class);
                intent.putExtra("currentDevice", device);
                intent.putExtra("dataPoint", "AlarmArmSound");
                intent.putExtra("data", alarmSoundCode);
                intent.putExtra("position", 0);
                startActivity(intent);
            }
            break;
            case R.id.rl_arm_ringtone: {
                Intent intent = new Intent(this, RingtoneListActivity.class);
                intent.putExtra("currentDevice", device);
                intent.putExtra("dataPoint", "AlarmArmSound");
                intent.putExtra("data", alarmSoundCode);
                intent.putExtra("position", 1);
                startActivity(intent);
            }
            break;
            case R.id.rl_disarm_ringtone: {
                Intent intent = new Intent(this, RingtoneListActivity.class);
                intent.putExtra("currentDevice", device);
                intent.putExtra("dataPoint", "DisarmStaySound");
                intent.putExtra("data", disarmSoundCode);
                intent.putExtra("position", 0);
                startActivity(intent);
            }
            break;
            case R.id.rl_stay_ringtone: {
                Intent intent = new Intent(this, RingtoneListActivity.class);
                intent.putExtra("currentDevice", device);
                intent.putExtra("dataPoint", "DisarmStaySound");
                intent.putExtra("data", disarmSoundCode);
                intent.putExtra("position", 1);
                startActivity(intent);
            }
            break;
        }
    }

    @Override
    public void onDeviceDataReceived(GizWifiDevice device, ConcurrentHashMap<String, Object> map) {
        // The superclass is called with this screen's own device and the map before any filtering.
        super.onDeviceDataReceived(this.device, map);
        if (map.isEmpty()) {
            return;
        }

        // Only reports whose DID matches this screen's device, ignoring case, go on to replace the
        // cache.
        if (!this.device.getDid().equalsIgnoreCase(device.getDid())) {
            return;
        }

        // The cache is cleared first so only the latest report's data points are parsed.
        cache.clear();
        cache.putAll(map);
        handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
    }
}
