/*
 * Shows a device's remote and sensor switch states in a list and lets the user add remote codes
 * obtained from a scan. On resume it polls the device status a few times, with a timeout. Data
 * reports for this device are copied into the cache and handed to the handler. The handler turns
 * the PushSwitch, SensorSwitch and SensorFlag byte arrays into binary-text strings. It writes
 * these into three StringBuilders that the list adapter shares. Scan results come back through
 * onActivityResult and are sent as a QCodeAdd command.
 */
package com.selbenix.moudle.wp6.activity.device;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.f.net.DialogHelper;
import com.f.net.HexUtil;
import com.f.net.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.wp6.adapter.SensorAdapter;

import java.util.concurrent.ConcurrentHashMap;

public class RemoteActivity extends BaseActivity {
    private SensorAdapter remoteAdapter;
    private ListView deviceList;
    private ProgressDialog progressDialog;
    private GizWifiDevice device;
    /**
     * All-zero bit strings that the adapter shows until the first status arrives; afterwards their
     * contents are replaced in place, never the builder objects themselves.
     */
    private StringBuilder pushSwitchBits = new StringBuilder("000000000000000000000000");
    private StringBuilder sensorSwitchBits = new StringBuilder("0000000000000000");
    private StringBuilder sensorFlagBits = new StringBuilder("0000000000000000");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sensor_wp6);

        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.remote));

        ((ImageView) findViewById(R.id.ivBack))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        Intent intent = getIntent();
        if (null == intent)
            return;

        device = intent.getParcelableExtra("currentDevice");
        device.setListener(deviceListener);

        deviceList = (ListView) findViewById(R.id.lv_list);

        // The adapter receives these same three builder instances, so rewriting them in the
        // handler and calling updateBits is enough to refresh the list.
        remoteAdapter = new SensorAdapter(this, gizManager, device, sensorSwitchBits, pushSwitchBits, sensorFlagBits, device.getMacAddress());
        deviceList.setAdapter(remoteAdapter);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loging));
    }

    @Override
    public void onResume() {
        super.onResume();
        progressDialog.show();

        // Polls at 0 s, 2 s and 4 s, with a TIMEOUT at 7 s; the first non-empty RECEIVE_DATA
        // cancels whichever of these are still queued.
        handler.sendEmptyMessage(Handler_key.GET_STATUS.ordinal());
        handler.sendEmptyMessageDelayed(Handler_key.GET_STATUS.ordinal(), 2000);
        handler.sendEmptyMessageDelayed(Handler_key.GET_STATUS.ordinal(), 4000);
        handler.sendEmptyMessageDelayed(Handler_key.TIMEOUT.ordinal(), 7000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogHelper.dismissDialogs(progressDialog);
        // 取消消息发送
        handler.removeCallbacksAndMessages(null);
    }



    @Override
    public void onDeviceDataReceived(GizWifiDevice device, ConcurrentHashMap<String, Object> data) {
        // Ignores empty reports and reports from any other device, comparing DIDs
        // case-insensitively; parsing is deferred to the handler rather than done in this
        // callback.
        if (data.isEmpty() || !device.getDid()
                .equalsIgnoreCase(this.device.getDid()))
            return;
        cache.clear();
        cache.putAll(data);
        handler.sendEmptyMessage(Handler_key.RECEIVE_DATA.ordinal());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // 扫码结果
            Bundle bundle = data.getExtras();
            String result = bundle.getString("result");
            // A valid scan result is exactly six hex characters; anything else shows an error
            // toast and sends nothing.
            if (result == null || "".equals(result) || result.length() != 6 || !HexUtil.isHexString(result)) {
                Toast.makeText(RemoteActivity.this, getResources().getString(R.string.operator_error), Toast.LENGTH_SHORT).show();
                return;
            }
            // request codes 100..107 map to types 4..11, 200..203 to types 0..3
            String type = "";
            // The type is a decimal number padded to two characters and prepended to the code. For
            // example, requestCode 103 gives 103-100+4=7, so "07" plus the six-character result.
            // requestCode 107 gives "11", and requestCode 202 gives "02".
            if (requestCode >= 100 && requestCode < 108) {
                type = (requestCode - 100 + 4) + "";
            } else if (requestCode >= 200 && requestCode < 204) {
                type = (requestCode - 200) + "";
            }
            if (type.length() < 2) {
                type = "0" + type;
            }
            gizManager.sendCommand(device, "QCodeAdd", HexUtil.hexToBytes(type + result));
        }
    }

    private enum Handler_key {
        GET_STATUS,
        RECEIVE_DATA,
        TIMEOUT
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Message what values are the enum ordinals posted in onResume and
            // onDeviceDataReceived, so values()[what] maps them back.
            Handler_key key = Handler_key.values()[msg.what];
            switch (key) {
                case GET_STATUS:
                    if (null != device) {
                        gizManager.requestDeviceStatus(device);
                    }
                    break;
                case RECEIVE_DATA:
                    DialogHelper.dismissDialogs(progressDialog);
                    try {
                        if (null != cache && cache.size() > 0) {
                            // A successful report stops further polling and suppresses the
                            // no-response toast.
                            handler.removeMessages(Handler_key.GET_STATUS.ordinal());
                            handler.removeMessages(Handler_key.TIMEOUT.ordinal());

                            // Each field is turned into space-separated hex tokens, and each token
                            // is appended as binary text. A missing field makes the cast or
                            // conversion throw, which the catch below swallows, leaving the
                            // builders partly rewritten.
                            String temp[] = HexUtil.bytesToHex((byte[]) cache.get("PushSwitch")).split(" ");
                            pushSwitchBits.delete(0, pushSwitchBits.length());
                            for (int i = 0; i < temp.length; i++) {
                                pushSwitchBits.append(HexUtil.hexToBinaryText(temp[i]));
                            }

                            temp = HexUtil.bytesToHex((byte[]) cache.get("SensorSwitch")).split(" ");
                            sensorSwitchBits.delete(0, sensorSwitchBits.length());
                            for (int i = 0; i < temp.length; i++) {
                                sensorSwitchBits.append(HexUtil.hexToBinaryText(temp[i]));
                            }
                            temp = HexUtil.bytesToHex((byte[]) cache.get("SensorFlag")).split(" ");
                            sensorFlagBits.delete(0, sensorFlagBits.length());
                            for (int i = 0; i < temp.length; i++) {
                                sensorFlagBits.append(HexUtil.hexToBinaryText(temp[i]));
                            }
                            remoteAdapter.updateBits(sensorSwitchBits, pushSwitchBits, sensorFlagBits);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Reached only if no report cleared it within 7 s; it hides the dialog and tells
                // the user the device did not answer.
                case TIMEOUT:
                    DialogHelper.dismissDialogs(progressDialog);
                    ToastUtil.showShort(RemoteActivity.this, R.string.no_data_response);
                    break;
                default:
                    break;
            }
        }
    };
}
