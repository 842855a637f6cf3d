/*
 * Edits a device's 16-character PushSwitch bit field through eleven toggles, one per notification
 * type. onCreate reads the device from the intent and, if present, requests status and wires the
 * toggles. onDeviceDataReceived stores each report for this device in the shared cache and posts
 * RECEIVED. That step copies PushSwitch into pushState as binary text, sets each toggle from its
 * bit and marks the state loaded. Each later click rewrites one character of pushState and sends
 * all 16 back, so bits with no toggle are resent as last reported.
 */
package com.selbenix.moudle.n9.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.f.net.DialogHelper;
import com.f.net.HexUtil;
import com.f.net.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.common.GizWifiManager;
import com.selbenix.gplay.w2.R;

import java.util.concurrent.ConcurrentHashMap;

public class PushSetActivity extends BaseActivity implements View.OnClickListener {
    private ToggleButton alarmToggle,armToggle,disarmToggle,sensorToggle,acOffToggle,testToggle,acOnToggle,acLowToggle,fangchaiToggle,powerOnToggle,powerOffToggle;
    private GizWifiDevice device;
    private ProgressDialog loadingDialog;
    /**
     * Stays all zeros until the device reports. A click before that is undone and not sent.
     */
    private StringBuilder pushState = new StringBuilder("0000000000000000");
    /**
     * Set only after a report has been parsed in full; until then onClick refuses changes.
     */
    private boolean pushStateLoaded;
    /**
     * Counts retry polls for the log only; as a byte it wraps negative after 127.
     */
    private byte counter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_set_n9);
        ImageView back = (ImageView) findViewById(R.id.iv_back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        alarmToggle = (ToggleButton) findViewById(R.id.tb_push_alarm);
        acLowToggle = (ToggleButton) findViewById(R.id.tb_push_ac_low);
        fangchaiToggle = (ToggleButton) findViewById(R.id.tb_push_fangchai);
        acOffToggle = (ToggleButton) findViewById(R.id.tb_push_ac_off);
        acOnToggle = (ToggleButton) findViewById(R.id.tb_push_ac_on);
        powerOnToggle = (ToggleButton) findViewById(R.id.tb_push_power_on);
        powerOffToggle = (ToggleButton) findViewById(R.id.tb_push_power_off);
        testToggle = (ToggleButton) findViewById(R.id.tb_push_test);
        sensorToggle = (ToggleButton) findViewById(R.id.tb_push_sensor);
        disarmToggle = (ToggleButton) findViewById(R.id.tb_push_disarm);
        armToggle = (ToggleButton) findViewById(R.id.tb_push_arm);


        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getResources().getString(R.string.loging));

        // 获取device
        Intent intent = getIntent();
        if (intent != null) {
            device = (GizWifiDevice) intent.getParcelableExtra("GizWifiDevice");
        }
        // Without a device no status is requested and no toggle gets a listener, so the toggles
        // change only on screen.
        if (device == null) {
            return;
        }

        requestStatus();// 请求状态

        alarmToggle.setOnClickListener(this);
        armToggle.setOnClickListener(this);
        disarmToggle.setOnClickListener(this);
        testToggle.setOnClickListener(this);
        sensorToggle.setOnClickListener(this);
        acOffToggle.setOnClickListener(this);
        acOnToggle.setOnClickListener(this);
        acLowToggle.setOnClickListener(this);
        fangchaiToggle.setOnClickListener(this);
        powerOnToggle.setOnClickListener(this);
        powerOffToggle.setOnClickListener(this);
    }

    private enum Handler_key {
        GET_STATU, GET_STATU_FAILED, RECEIVED
    }

    /**
     * Asks once now, retries at 2, 4 and 7 seconds and reports failure at 10 seconds; RECEIVED
     * with data cancels what remains. onClick also calls this to start over.
     */
    private void requestStatus() {
        if (device == null) {
            Toast.makeText(this, getResources().getString(R.string.xpgDevice_is_null), Toast.LENGTH_SHORT).show();
            return;
        }
        device.setListener(deviceListener);
        gizManager.requestDeviceStatus(device);
        handler.sendEmptyMessageDelayed(Handler_key.GET_STATU.ordinal(), 2000);
        handler.sendEmptyMessageDelayed(Handler_key.GET_STATU.ordinal(), 4000);
        handler.sendEmptyMessageDelayed(Handler_key.GET_STATU.ordinal(), 7000);
        handler.sendEmptyMessageDelayed(Handler_key.GET_STATU_FAILED.ordinal(), 10000);
        loadingDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogHelper.dismissDialogs(loadingDialog);
        // Clears every queued retry and the failure message so none runs after the screen is gone.
        handler.removeCallbacksAndMessages(null);
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Handler_key what = Handler_key.values()[msg.what];
            switch (what) {
                case RECEIVED:
                    DialogHelper.dismissDialogs(loadingDialog);
                    if (cache == null || cache.size() <= 0) {
                        return;
                    }
                    handler.removeMessages(Handler_key.GET_STATU_FAILED.ordinal());
                    handler.removeMessages(Handler_key.GET_STATU.ordinal());
                    try {
                        // As binary text, character 15 is the last bit and characters 5 to 15 map
                        // to the toggles below. Characters 0 to 4 are kept as received and sent
                        // back unchanged.
                        String value = GizWifiManager.bytesToHexString((byte[]) cache.get("PushSwitch")).trim();
                        String binaryText = HexUtil.hexToBinaryText(value);
                        // The buffer is replaced whole, so pushState mirrors the latest report
                        // rather than earlier local edits.
                        pushState.delete(0, pushState.length());
                        pushState.append(binaryText);
                        // Each charAt needs at least 16 characters; a shorter value throws into
                        // the catch before pushStateLoaded is set.
                        alarmToggle.setChecked(binaryText.charAt(15) == '1' ? true : false);
                        acLowToggle.setChecked(binaryText.charAt(14) == '1' ? true : false);
                        fangchaiToggle.setChecked(binaryText.charAt(13) == '1' ? true : false);
                        acOffToggle.setChecked(binaryText.charAt(12) == '1' ? true : false);
                        acOnToggle.setChecked(binaryText.charAt(11) == '1' ? true : false);
                        powerOnToggle.setChecked(binaryText.charAt(10) == '1' ? true : false);
                        powerOffToggle.setChecked(binaryText.charAt(9) == '1' ? true : false);
                        testToggle.setChecked(binaryText.charAt(8) == '1' ? true : false);
                        sensorToggle.setChecked(binaryText.charAt(7) == '1' ? true : false);
                        disarmToggle.setChecked(binaryText.charAt(6) == '1' ? true : false);
                        armToggle.setChecked(binaryText.charAt(5) == '1' ? true : false);
                        pushStateLoaded = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case GET_STATU_FAILED:
                    DialogHelper.dismissDialogs(loadingDialog);
                    ToastUtil.showShort(PushSetActivity.this, R.string.no_data_response);
                    break;
                case GET_STATU:
                    // Logs the running retry count, then asks again.
                    Log.i("TAG_PowerAlarmActivity", "\u5ef6\u65f6\u83b7\u53d6\u6570\u636e\u6b21\u6570" + (++counter));
                    gizManager.requestDeviceStatus(device);
                    break;
            }
        }
    };

    @Override
    public void onDeviceDataReceived(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
        // Ignores empty maps and other devices' reports; the cache is replaced whole before
        // RECEIVED is posted.
        if (!dataMap.isEmpty() && device.getDid().equalsIgnoreCase(this.device.getDid())) {
            cache.clear();
            cache.putAll(dataMap);
            handler.sendEmptyMessage(Handler_key.RECEIVED.ordinal());
        }
    }

    @Override
    public void onClick(View v) {
        // A ToggleButton flips itself before onClick, so setting the opposite state undoes the
        // click. All queued messages are cleared before requestStatus, so only one round of
        // retries and one failure timer run.
        if (!pushStateLoaded) {
            ((ToggleButton) v).setChecked(!((ToggleButton) v).isChecked());
            ToastUtil.showShort(PushSetActivity.this, R.string.no_data_response);
            handler.removeCallbacksAndMessages(null);
            requestStatus();
            return;
        }
        switch (v.getId()) {
            case R.id.tb_push_alarm:
                // Example: with pushState 0000000000000000, turning alarm on makes it
                // 0000000000000001.
                pushState.replace(15, 16, alarmToggle.isChecked() ? "1" : "0");
                break;
            case R.id.tb_push_ac_low:
                pushState.replace(14, 15, acLowToggle.isChecked() ? "1" : "0");
                break;
            case R.id.tb_push_fangchai:
                pushState.replace(13, 14, fangchaiToggle.isChecked() ? "1" : "0");
                break;
            case R.id.tb_push_ac_off:
                pushState.replace(12, 13, acOffToggle.isChecked() ? "1" : "0");
                break;
            case R.id.tb_push_ac_on:
                pushState.replace(11, 12, acOnToggle.isChecked() ? "1" : "0");
                break;
            case R.id.tb_push_power_on:
                pushState.replace(10, 11, powerOnToggle.isChecked() ? "1" : "0");
                break;
            case R.id.tb_push_power_off:
                pushState.replace(9, 10, powerOffToggle.isChecked() ? "1" : "0");
                break;
            case R.id.tb_push_test:
                pushState.replace(8, 9, testToggle.isChecked() ? "1" : "0");
                break;
            case R.id.tb_push_sensor:
                pushState.replace(7, 8, sensorToggle.isChecked() ? "1" : "0");
                break;
            case R.id.tb_push_disarm:
                pushState.replace(6, 7, disarmToggle.isChecked() ? "1" : "0");
                break;
            case R.id.tb_push_arm:
                // Character 5 is the highest position any toggle writes; positions 0 to 4 stay as
                // reported.
                pushState.replace(5, 6, armToggle.isChecked() ? "1" : "0");
                break;
            default:
                break;
        }
        // The full 16-character string, with only the clicked toggle's character changed, is
        // converted to hex bytes and sent as PushSwitch.
        gizManager.sendCommand(device, "PushSwitch", HexUtil.hexToBytes(HexUtil.binaryToHex(pushState.toString())));
    }
}
