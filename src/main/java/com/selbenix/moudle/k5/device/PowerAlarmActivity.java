/*
 * Displays and edits the PowerAlarm setting, a single value whose bits choose the alert types for
 * four rows: AC off, AC on, sensor low and host low. onCreate reads the device from the launching
 * intent, and queryStatus requests its status, repeating on a timer until data arrives or ten
 * seconds pass. onDeviceDataReceived stores matching data in the inherited cache and posts
 * RECEIVED. The handler for RECEIVED splits the bits into one list of alert types per row. Each
 * row opens an alarm dialog with the current hex value and sends back the whole value that the
 * dialog returns.
 */
package com.selbenix.moudle.k5.device;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.f.net.DialogCallback;
import com.f.net.DialogHelper;
import com.f.net.HexUtil;
import com.f.net.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.common.GizWifiManager;
import com.selbenix.gplay.w2.R;

import java.util.concurrent.ConcurrentHashMap;

public class PowerAlarmActivity extends BaseActivity implements View.OnClickListener {

    private TextView acOffInfo, acOnInfo, hostLowInfo, sensorLowInfo;

    /**
     * Ordinals serve as Message.what and are mapped back through values(), so only these ordinals
     * should be posted to statusHandler.
     */
    private enum Handler_key {
        RECEIVED, //收到数据
        GET_STATU, //请求状态
        GET_STATU_FAILED //请求状态失败
    }

    private GizWifiDevice gizDevice;
    private ProgressDialog progressDialog;
    private Dialog acOnDialog, acOffDialog, hostLowDialog, sensorLowDialog;
    /**
     * Last PowerAlarm hex text from the device. It is empty until the first report and is handed
     * to every row's dialog as the starting value.
     */
    private String alarmValue = "";
    /**
     * Scratch buffer reused for each row's text. It is cleared before each row and only touched on
     * the handler's thread.
     */
    private StringBuilder alarmBuilder = new StringBuilder();

    private Handler statusHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Handler_key key = Handler_key.values()[msg.what];
            switch (key) {
                case RECEIVED:
                    DialogHelper.dismissDialogs(progressDialog);

                    // An empty cache ends the update after the progress dialog is closed but
                    // before the timers are cancelled, so the retries and the failure toast still
                    // run.
                    if (null == cache || cache.size() <= 0) {
                        break;
                    }

                    statusHandler.removeMessages(Handler_key.GET_STATU_FAILED.ordinal());
                    statusHandler.removeMessages(Handler_key.GET_STATU.ordinal());

                    try {
                        // The whole value goes from hex text to a string of '0' and '1'
                        // characters, which the code below reads by index.
                        alarmValue = GizWifiManager.bytesToHexString((byte[]) cache.get("PowerAlarm")).trim();

                        String alarmString = HexUtil.hexToBinaryText(alarmValue.trim());

                        alarmBuilder.delete(0, alarmBuilder.length());
                        // Bits 0 to 3 belong to the AC off row, in the order tel, SMS, siren,
                        // voice. For example, a bit string starting 1010 lists tel and siren on
                        // two lines.
                        if (alarmString.charAt(0) == '1') {//电话
                            alarmBuilder.append(getString(R.string.alarm_type_tel)).append("\n");
                        }

                        if (alarmString.charAt(1) == '1') {//短信
                            alarmBuilder.append(getString(R.string.alarm_type_sms)).append("\n");
                        }

                        if (alarmString.charAt(2) == '1') {//警笛
                            alarmBuilder.append(getString(R.string.alarm_type_siren)).append("\n");
                        }

                        if (alarmString.charAt(3) == '1') {//语音
                            alarmBuilder.append(getString(R.string.alarm_type_voice)).append("\n");
                        }
                        // Every entry ends in a newline, so dropping the last character removes
                        // only the trailing one. An empty builder leaves the row blank.
                        if (alarmBuilder.length() > 1) {
                            alarmBuilder.delete(alarmBuilder.length() - 1, alarmBuilder.length());//删除换行符
                        }

                        acOffInfo.setText(alarmBuilder.toString());

                        alarmBuilder.delete(0, alarmBuilder.length());
                        // Bits 4 to 7 fill the AC on row, in the same order.
                        if (alarmString.charAt(4) == '1') {//电话
                            alarmBuilder.append(getString(R.string.alarm_type_tel)).append("\n");
                        }

                        if (alarmString.charAt(5) == '1') {//短信
                            alarmBuilder.append(getString(R.string.alarm_type_sms)).append("\n");
                        }

                        if (alarmString.charAt(6) == '1') {//警笛
                            alarmBuilder.append(getString(R.string.alarm_type_siren)).append("\n");
                        }

                        if (alarmString.charAt(7) == '1') {//语音
                            alarmBuilder.append(getString(R.string.alarm_type_voice)).append("\n");
                        }
                        if (alarmBuilder.length() > 1) {
                            alarmBuilder.delete(alarmBuilder.length() - 1, alarmBuilder.length());//删除换行符
                        }

                        acOnInfo.setText(alarmBuilder.toString());

                        alarmBuilder.delete(0, alarmBuilder.length());
                        // Bits 8 to 11 fill the sensor low row, in the same order.
                        if (alarmString.charAt(8) == '1') {//电话
                            alarmBuilder.append(getString(R.string.alarm_type_tel)).append("\n");
                        }

                        if (alarmString.charAt(9) == '1') {//短信
                            alarmBuilder.append(getString(R.string.alarm_type_sms)).append("\n");
                        }

                        if (alarmString.charAt(10) == '1') {//警笛
                            alarmBuilder.append(getString(R.string.alarm_type_siren)).append("\n");
                        }

                        if (alarmString.charAt(11) == '1') {//语音
                            alarmBuilder.append(getString(R.string.alarm_type_voice)).append("\n");
                        }
                        if (alarmBuilder.length() > 1) {
                            alarmBuilder.delete(alarmBuilder.length() - 1, alarmBuilder.length());//删除换行符
                        }

                        sensorLowInfo.setText(alarmBuilder.toString());

                        alarmBuilder.delete(0, alarmBuilder.length());
                        // Bits 12 to 15 fill the host low row. A bit string shorter than 16
                        // characters throws here or earlier and is caught below. Rows before the
                        // failing index keep their new text, and later rows keep their old text.
                        if (alarmString.charAt(12) == '1') {//电话
                            alarmBuilder.append(getString(R.string.alarm_type_tel)).append("\n");
                        }

                        if (alarmString.charAt(13) == '1') {//短信
                            alarmBuilder.append(getString(R.string.alarm_type_sms)).append("\n");
                        }

                        if (alarmString.charAt(14) == '1') {//警笛
                            alarmBuilder.append(getString(R.string.alarm_type_siren)).append("\n");
                        }

                        if (alarmString.charAt(15) == '1') {//语音
                            alarmBuilder.append(getString(R.string.alarm_type_voice)).append("\n");
                        }
                        if (alarmBuilder.length() > 1) {
                            alarmBuilder.delete(alarmBuilder.length() - 1, alarmBuilder.length());//删除换行符
                        }

                        hostLowInfo.setText(alarmBuilder.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Each retry simply repeats the request; its answer comes back through
                // onDeviceDataReceived.
                case GET_STATU:
                    if (null != gizDevice) {
                        gizManager.requestDeviceStatus(gizDevice);
                    }
                    break;
                case GET_STATU_FAILED:
                    DialogHelper.dismissDialogs(progressDialog);
                    ToastUtil.showShort(PowerAlarmActivity.this, R.string.no_data_response);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_power_alarm);

        ((ImageView) findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RelativeLayout acOffRl = (RelativeLayout) findViewById(R.id.rl_alarm_ac_off);
        RelativeLayout acOnRl = (RelativeLayout) findViewById(R.id.rl_alarm_ac_on);
        RelativeLayout hostLowRl = (RelativeLayout) findViewById(R.id.rl_alarm_host_low);
        RelativeLayout sensorLowRl = (RelativeLayout) findViewById(R.id.rl_alarm_sensor_low);

        acOffInfo = (TextView) findViewById(R.id.tv_ac_off_info);
        acOnInfo = (TextView) findViewById(R.id.tv_ac_on_info);
        hostLowInfo = (TextView) findViewById(R.id.tv_host_low_info);
        sensorLowInfo = (TextView) findViewById(R.id.tv_sensor_low_info);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loging));


        Intent intent = getIntent();
        if (null != intent) {
            gizDevice = intent.getParcelableExtra("currentDevice");
        }
        // Without a device a toast is shown, and the rows get no click listeners and no status
        // query.
        if (null == gizDevice) {
            Toast.makeText(this, getResources().getString(R.string.xpgDevice_is_null), Toast.LENGTH_SHORT).show();
            return;
        }

        // Status is queried before the row listeners are attached. The dialogs use alarmValue,
        // which stays empty until the first report.
        queryStatus();

        acOffRl.setOnClickListener(this);
        acOnRl.setOnClickListener(this);
        hostLowRl.setOnClickListener(this);
        sensorLowRl.setOnClickListener(this);

    }

    private void queryStatus() {
        gizDevice.setListener(deviceListener);
        gizManager.requestDeviceStatus(gizDevice);
        // Retries go out at 2, 4 and 7 seconds. The 10-second message ends the wait with a
        // no-response toast unless RECEIVED cancels it first.
        statusHandler.sendEmptyMessageDelayed(Handler_key.GET_STATU.ordinal(), 2000);
        statusHandler.sendEmptyMessageDelayed(Handler_key.GET_STATU.ordinal(), 4000);
        statusHandler.sendEmptyMessageDelayed(Handler_key.GET_STATU.ordinal(), 7000);
        statusHandler.sendEmptyMessageDelayed(Handler_key.GET_STATU_FAILED.ordinal(), 10000);
        progressDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogHelper.dismissDialogs(progressDialog, acOnDialog, acOffDialog, hostLowDialog, sensorLowDialog);
        // Clearing all pending messages keeps the retries and the failure toast from running after
        // destroy.
        statusHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDeviceDataReceived(GizWifiDevice device, ConcurrentHashMap<String, Object> data) {
        // Empty maps and data from a device with a different DID (compared ignoring case) are
        // ignored. gizDevice is set whenever this listener is installed.
        if (data.isEmpty() || !device.getDid().equalsIgnoreCase(gizDevice.getDid())) {
            return;
        } else {
            // The cache is replaced wholesale, so the handler decodes only the newest report.
            cache.clear();
            cache.putAll(data);
            statusHandler.sendEmptyMessage(Handler_key.RECEIVED.ordinal());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_alarm_ac_on:
                // The dialog is given a row index (1 for AC on, 2 for AC off, 3 for host low, 4
                // for sensor low) plus the full current hex value.
                acOnDialog = DialogHelper.showAlarmNotificationDialog(this, 1, alarmValue, new DialogCallback() {
                    @Override
                    public void onConfirm(String msg, DialogInterface dialog) {
                        // The returned hex text replaces the whole PowerAlarm value, so the other
                        // rows' bits are sent along with it.
                        gizManager.sendCommand(gizDevice, "PowerAlarm", HexUtil.hexToBytes(msg));
                    }
                });
                acOnDialog.show();
                break;
            case R.id.rl_alarm_ac_off:
                // Same flow as the AC on row, with row index 2.
                acOffDialog = DialogHelper.showAlarmNotificationDialog(this, 2, alarmValue, new DialogCallback() {
                    @Override
                    public void onConfirm(String msg, DialogInterface dialog) {
                        gizManager.sendCommand(gizDevice, "PowerAlarm", HexUtil.hexToBytes(msg));
                    }
                });
                acOffDialog.show();
                break;
            case R.id.rl_alarm_host_low:
                // Same flow, with row index 3.
                hostLowDialog = DialogHelper.showAlarmNotificationDialog(this, 3, alarmValue, new DialogCallback() {
                    @Override
                    public void onConfirm(String msg, DialogInterface dialog) {
                        gizManager.sendCommand(gizDevice, "PowerAlarm", HexUtil.hexToBytes(msg));
                    }
                });
                hostLowDialog.show();
                break;
            case R.id.rl_alarm_sensor_low:
                sensorLowDialog = DialogHelper.showAlarmNotificationDialog(this, 4, alarmValue, new DialogCallback() {
                    @Override
                    public void onConfirm(String msg, DialogInterface dialog) {
                        // As with the other rows, confirming sends the complete value, not just
                        // this row's four bits.
                        gizManager.sendCommand(gizDevice, "PowerAlarm", HexUtil.hexToBytes(msg));
                    }
                });
                sensorLowDialog.show();
                break;
        }
    }
}
