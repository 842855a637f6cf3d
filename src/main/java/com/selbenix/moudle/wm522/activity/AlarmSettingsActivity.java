/*
 * Shows and edits three alarm settings of one device: app push on or off, arm delay and alarm
 * delay. It also opens the timing and sensor screens for that device. onResume sets the inherited
 * deviceListener and queues status requests on the handler. onDeviceDataReceived copies matching
 * data into the inherited cache and posts UPDATE_UI, which fills the toggle and both delay labels.
 * User edits go straight to the device through gizManager.sendCommand without touching the
 * screen's fields, so the labels only follow what the device next reports.
 */
package com.selbenix.moudle.wm522.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.f.net.DialogHelper;
import com.f.net.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gyf.barlibrary.ImmersionBar;
import com.selbenix.activity.BaseActivity;
import com.selbenix.gplay.w2.R;

import java.util.concurrent.ConcurrentHashMap;

public class AlarmSettingsActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private GizWifiDevice device;
    private ProgressDialog progressDialog;
    private Dialog dialog;
    private ToggleButton tbAppPush;
    private TextView tvDelayArm;
    private TextView tvDelayAlarm;
    /**
     * Picker labels "0" to "255", built in onCreate, so a label's position equals its numeric
     * value and the current delay can be passed directly as the preselected index.
     */
    private String[] options;
    /**
     * Last delays the device reported; they preselect the pickers and stay 0 until the first
     * UPDATE_UI with data.
     */
    private int delayArmTime;
    private int delayAlarmTime;
    private enum HandlerKey{
        UPDATE_UI, GET_STATUE, GET_STATUE_TIMEOUT
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.what always carries an ordinal from this enum, and values() maps it back to the
            // constant.
            HandlerKey key = HandlerKey.values()[msg.what];
            switch (key) {
                case UPDATE_UI:
                    DialogHelper.dismissDialogs(progressDialog);
                    // With an empty cache the progress dialog closes, but the queued polls and
                    // timeout stay, so requests continue.
                    if (cache == null || cache.size() <= 0) {
                        return;
                    }
                    // Real data arrived, so pending polls and the 10-second timeout are cancelled
                    // and no "no data" toast follows.
                    handler.removeMessages(HandlerKey.GET_STATUE_TIMEOUT.ordinal());
                    handler.removeMessages(HandlerKey.GET_STATUE.ordinal());
                    try {
                        // A missing key or wrong type throws and is caught, leaving the later
                        // fields unchanged. The delays go through string concatenation so a number
                        // or a string both parse, e.g. Integer 30 becomes "30" and then 30.
                        tbAppPush.setChecked((boolean) cache.get("APPPush"));
                        delayArmTime=Integer.parseInt(""+(cache.get("DelayArm")));
                        delayAlarmTime=Integer.parseInt(""+(cache.get("AlarmDelay")));
                        tvDelayAlarm.setText(delayAlarmTime+"");
                        tvDelayArm.setText(delayArmTime+"");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case GET_STATUE:
                    if (device != null) {
                        gizManager.requestDeviceStatus(device);
                    }
                    break;
                case GET_STATUE_TIMEOUT:
                    DialogHelper.dismissDialogs(progressDialog);
                    ToastUtil.showShort(AlarmSettingsActivity.this,R.string.no_data_response);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_settings_wm522);
        ImmersionBar.with(this).statusBarColor(R.color.bg_wm522).fitsSystemWindows(true).init();
        device= getIntent().getParcelableExtra("GizWifiDevice");
        options=new String[256];
        for(int i=0;i<256;i++){
            options[i]=i+"";
        }
        initViews();
    }

    private void initViews() {
        ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
        RelativeLayout rlTimingSettings = (RelativeLayout) findViewById(R.id.rl_timing_settings);
        RelativeLayout rlSensorSettings = (RelativeLayout) findViewById(R.id.rl_sensor_settings);
        tbAppPush = (ToggleButton) findViewById(R.id.tb_app_push);
        RelativeLayout rlDelayArm = (RelativeLayout) findViewById(R.id.rl_delay_arm);
        RelativeLayout rlDelayAlarm = (RelativeLayout) findViewById(R.id.rl_delay_alarm);
        tvDelayArm = (TextView) findViewById(R.id.tv_delay_arm);
        tvDelayAlarm = (TextView) findViewById(R.id.tv_delay_alarm);
        ivBack.setOnClickListener(this);
        rlTimingSettings.setOnClickListener(this);
        rlSensorSettings.setOnClickListener(this);
        rlDelayArm.setOnClickListener(this);
        rlDelayAlarm.setOnClickListener(this);
        tbAppPush.setOnCheckedChangeListener(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loging));
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.rl_delay_alarm:
                dialog= DialogHelper.showPickerDialog(AlarmSettingsActivity.this,
                        getString(R.string.yanshi_baojing_time), options, delayAlarmTime, new DialogHelper.PickerListener() {
                            @Override
                            public void onValueSelected(String value) {
                                // The label is the number itself, e.g. choosing "45" sends
                                // AlarmDelay=45; the label text is not changed here.
                                gizManager.sendCommand(device,"AlarmDelay",Integer.parseInt(value));
                            }
                        });
                dialog.show();
                break;
            case R.id.rl_delay_arm:
                dialog= DialogHelper.showPickerDialog(AlarmSettingsActivity.this,
                        getString(R.string.yanshi_bufang_time), options, delayArmTime, new DialogHelper.PickerListener() {
                            @Override
                            public void onValueSelected(String value) {
                                gizManager.sendCommand(device,"DelayArm",Integer.parseInt(value));
                            }
                        });
                dialog.show();
                break;
            case R.id.rl_sensor_settings:
                intent = new Intent(AlarmSettingsActivity.this, SensorActivity.class);
                intent.putExtra("GizWifiDevice",device);
                startActivity(intent);
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_timing_settings:
                intent = new Intent(this, TimingActivity.class);
                intent.putExtra("currentDevice", device);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Only user taps pass. setChecked in UPDATE_UI also fires this listener, and without this
        // check it would send the reported value straight back to the device.
        if (!compoundButton.isPressed()) {
            return;
        }
        gizManager.sendCommand(device, "APPPush",isChecked);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (device != null) {
            device.setListener(deviceListener);
            DialogHelper.showDialogIfNeeded(this,progressDialog);
            // Polls at 0, 2, 4 and 7 seconds and gives up at 10. The first UPDATE_UI with data
            // cancels whatever is still queued.
            handler.sendEmptyMessage(HandlerKey.GET_STATUE.ordinal());
            handler.sendEmptyMessageDelayed(HandlerKey.GET_STATUE.ordinal(), 2000);
            handler.sendEmptyMessageDelayed(HandlerKey.GET_STATUE.ordinal(), 4000);
            handler.sendEmptyMessageDelayed(HandlerKey.GET_STATUE.ordinal(), 7000);
            handler.sendEmptyMessageDelayed(HandlerKey.GET_STATUE_TIMEOUT.ordinal(), 10000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogHelper.dismissDialogs(progressDialog,dialog);
        // Drops queued polls and the timeout so none run after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDeviceDataReceived(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
        // Ignores empty updates and reports from other devices by comparing DIDs
        // case-insensitively. The cache is replaced, not merged, and view work is handed to the
        // handler.
        if (dataMap.isEmpty() || !device.getDid().equalsIgnoreCase(this.device.getDid())) {
            return;
        }
        cache.clear();
        cache.putAll(dataMap);
        handler.sendEmptyMessage(HandlerKey.UPDATE_UI.ordinal());
    }
}
