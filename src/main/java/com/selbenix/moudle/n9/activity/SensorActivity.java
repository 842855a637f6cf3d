/*
 * Shows the settings of six alarm zones of one device in a list and starts sensor-pairing
 * commands. onResume polls the device status several times and arms a timeout.
 * onDeviceDataReceived copies a matching report into the shared cache and posts UPDATE_UI.
 * UPDATE_UI decodes each zone's attribute bytes, name bytes and battery bytes into SensorEntity
 * objects for SensorAdapter, then cancels pending polls. The adapter can call sendCommand,
 * configSensor and startQrScan; a scan result returns through onActivityResult, which prepends the
 * codePrefix set by startQrScan.
 */
package com.selbenix.moudle.n9.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.f.net.DialogHelper;
import com.f.net.HexUtil;
import com.f.net.StringUtil;
import com.f.net.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.common.GizWifiManager;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.n9.a.SensorAdapter;
import com.selbenix.moudle.n9.entity.SensorEntity;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import zxing.activity.CaptureActivity;

public class SensorActivity extends BaseActivity {

    /**
     * Cleared and refilled on every decoded report, and the same list object is handed to
     * SensorAdapter in initView.
     */
    private ArrayList<SensorEntity> sensorList;
    private GizWifiDevice device;
    private SensorAdapter sensorAdapter;
    private ProgressDialog progressDialog;
    /**
     * Hex prefix placed before a scanned code when it is sent. It starts as "00" and is replaced
     * by each startQrScan call.
     */
    private String codePrefix;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sensor_wp6);
        codePrefix = "00";
        sensorList = new ArrayList<>();

        device = getIntent().getParcelableExtra("GizWifiDevice");
        // Without a device, no back button, views, listener or polling are set up.
        if (device == null) return;

        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });

        initView();
    }

    private void initView() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loging));
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.defense_zone_set));
        ListView lvList = (ListView) findViewById(R.id.lv_list);
        sensorAdapter = new SensorAdapter(SensorActivity.this, sensorList, device);
        lvList.setAdapter(sensorAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (device != null) {
            device.setListener(deviceListener);
            DialogHelper.showDialogIfNeeded(this, progressDialog);
            // Asks for status at 0, 2, 4 and 7 seconds and fires the timeout at 10 seconds; a
            // decoded, non-empty report in UPDATE_UI removes whichever of these are still queued.
            handler.sendEmptyMessage(Handler_key.GET_STATUE.ordinal());
            handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 2000);
            handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 4000);
            handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 7000);
            handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE_TIMEOUT.ordinal(), 10000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogHelper.dismissDialogs(progressDialog);
        // Drops queued polls and the timeout so they do not run after the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDeviceDataReceived(GizWifiDevice mDevice, ConcurrentHashMap<String, Object> dataMap) {
        // Ignores empty maps and reports from any other device, comparing dids without regard to
        // case.
        if (dataMap.isEmpty() || !mDevice.getDid().equalsIgnoreCase(device.getDid())) return;
        cache.clear();
        cache.putAll(dataMap);
        handler.sendEmptyMessage(Handler_key.UPDATE_UI.ordinal());
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.what carries a Handler_key ordinal, and every sender uses the same enum, so
            // values()[what] maps it back.
            switch (Handler_key.values()[msg.what]) {
                case GET_STATUE:
                    if (device != null)
                        gizManager.requestDeviceStatus(device);
                    break;

                case UPDATE_UI:
                    DialogHelper.dismissDialogs(progressDialog);
                    // With an empty cache the queued polls and timeout are left in place, so
                    // polling goes on.
                    if (cache == null || cache.size() <= 0) return;
                    handler.removeMessages(Handler_key.GET_STATUE_TIMEOUT.ordinal());
                    handler.removeMessages(Handler_key.GET_STATUE.ordinal());
                    try {
                        String statue;
                        sensorList.clear();
                        // two hex bytes per zone: battery of sensor 1 and sensor 2
                        String battery = GizWifiManager.bytesToHexString((byte[]) cache.get("SensorBatt"));
                        for (int i = 1; i <= 6; i++) {
                            SensorEntity entity = new SensorEntity();
                            statue = GizWifiManager.bytesToHexString((byte[]) cache.get(String.format(Locale.US, "Zone%dAttr", i)));
                            String name;
                            name = new String((byte[]) cache.get(String.format(Locale.US, "ZoneName%d", i)));
                            // zone attributes as a bit string, read field by field
                            statue = HexUtil.hexToBinaryText(statue);
                            // Character positions count from the left of the bit string. Positions
                            // 14–15 are a two-bit value stored plus one, so "10" gives interval 3;
                            // 8–9 give the remind count the same way. For positions 7 and 6, '0'
                            // sets the comein flags.
                            entity.setAlarmSwitch(statue.charAt(17) == '1');
                            entity.setPushSwitch(statue.charAt(16) == '1');
                            entity.setIntervalTime(Integer.parseInt(statue.substring(14, 16), 2) + 1);
                            entity.setAdded1(statue.charAt(13) == '1');
                            entity.setOnline1(statue.charAt(12) == '1');
                            entity.setAdded2(statue.charAt(11) == '1');
                            entity.setOnline2(statue.charAt(10) == '1');
                            entity.setRemindTimes(Integer.parseInt(statue.substring(8, 10), 2) + 1);
                            entity.setIscomein1(statue.charAt(7) == '0');
                            entity.setIscomein2(statue.charAt(6) == '0');
                            // Positions 18–23 hold a six-bit tone value. 0–17 keep sound on with
                            // that index, 18–34 turn sound off with the index minus 17, and 35 or
                            // more is stored as 35 with sound on; for example, 20 gives sound off
                            // with index 3.
                            int musicIdx = Integer.parseInt(statue.substring(18, 24), 2);
                            entity.setSound(musicIdx <= 17 || musicIdx >= 35);
                            entity.setMusicIdx(musicIdx >= 35 ? 35 : (musicIdx > 17 ? musicIdx - 17 : musicIdx));
                            entity.setSensorPos(i);
                            if (StringUtil.isEmpty(name)) {
                                // An empty name falls back to the numbered zone_format text.
                                name = String.format(Locale.CHINA, getString(R.string.zone_format), i);
                            }
                            entity.setZoneName(name);
                            // Each zone owns four hex characters of the battery string. For zone 3
                            // these are characters 8–9 for sensor 1 and 10–11 for sensor 2, each
                            // parsed as a hex byte.
                            entity.setSensorBatt1(Integer.parseInt(battery.substring(i * 4 - 4, i * 4 - 2), 16));
                            entity.setSensorBatt2(Integer.parseInt(battery.substring(i * 4 - 2, i * 4), 16));
                            sensorList.add(entity);
                        }
                        sensorAdapter.setSensors(sensorList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case GET_STATUE_TIMEOUT:
                    DialogHelper.dismissDialogs(progressDialog);
                    ToastUtil.showShort(SensorActivity.this, R.string.no_data_response);
                    break;
            }
        }
    };

    /**
     * Message codes whose ordinals are sent as msg.what.
     */
    private enum Handler_key {UPDATE_UI, GET_STATUE, GET_STATUE_TIMEOUT}

    public void sendCommand(String cmd, Object value) {
        gizManager.sendCommand(device, cmd, value);
    }

    /**
     * attr is a hex string turned into bytes for ConfigSensor. The add_sensor toast appears only
     * when isAdd is false.
     */
    public void configSensor(boolean isAdd, String attr) {
        gizManager.sendCommand(device, "ConfigSensor", HexUtil.hexToBytes(attr));
        if (!isAdd)
            Toast.makeText(SensorActivity.this, getString(R.string.add_sensor), Toast.LENGTH_SHORT).show();
    }

    public void startQrScan(String prefex) {
        this.codePrefix = prefex;
        // Request code 200 is the one onActivityResult checks.
        startActivityForResult(new Intent(this, CaptureActivity.class), 200);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 200) {
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("result");
            // Only a six-character hex code is accepted. For example, "00" plus "A1B2C3" becomes
            // the four bytes sent as QCodeAdd.
            if (scanResult.length() == 6 && HexUtil.isHexString(scanResult)) {
                byte[] command = HexUtil.hexToBytes(codePrefix + scanResult);
                gizManager.sendCommand(device, "QCodeAdd", command);
                Toast.makeText(SensorActivity.this, getResources().getString(R.string.code_success), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(SensorActivity.this, getResources().getString(R.string.code_error), Toast.LENGTH_LONG).show();
            }
        }
    }

}
