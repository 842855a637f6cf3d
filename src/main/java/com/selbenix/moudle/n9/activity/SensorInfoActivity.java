/*
 * Edits one alarm zone, received as a SensorEntity together with its device: zone name, interval,
 * remind count, tone, and the alarm, push and sound switches. Each edit except the name sends the
 * whole Zone%dAttr value, built from a clone of the entity with one field changed and converted
 * from bits to hex to bytes. Names go as raw bytes to ZoneName%d. The screen changes only when a
 * report arrives: onResume polls with a timeout, onDeviceDataReceived fills the shared cache, and
 * UPDATE_UI decodes this zone into sensorEntity and calls refreshViews.
 */
package com.selbenix.moudle.n9.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.f.net.DialogCallback;
import com.f.net.DialogHelper;
import com.f.net.HexUtil;
import com.f.net.StringUtil;
import com.f.net.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.common.GizWifiManager;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.n9.entity.SensorEntity;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class SensorInfoActivity extends BaseActivity implements View.OnClickListener {

    private GizWifiDevice device;
    /**
     * Holds the last decoded state of the zone; its sensorPos selects this zone's cache keys,
     * command keys and battery characters.
     */
    private SensorEntity sensorEntity;

    /**
     * intervalOptions serves both the interval and remind-count pickers, since both fields decode
     * to 1–4.
     */
    private String[] intervalOptions, musicOptions, zoneOptions;
    private ProgressDialog progressDialog;
    /**
     * Kept as fields so onDestroy can dismiss whichever are still open.
     */
    private Dialog nameDialog, optionDialog, noticeDialog;

    private TextView zoneNameView, intervalView, remindView, musicView;
    private ToggleButton alarmToggle, pushToggle, soundToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sensor_info_n9);

        device = getIntent().getParcelableExtra("GizWifiDevice");
        sensorEntity = (SensorEntity) getIntent().getSerializableExtra("SensorEntity");
        intervalOptions = new String[]{"1", "2", "3", "4"};
        musicOptions = getResources().getStringArray(R.array.music_list_n9);
        zoneOptions = getResources().getStringArray(R.array.zone_list_n9);

        initView();
    }

    private void initView() {
        ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle_name);
        tvTitle.setText(String.format(Locale.CHINA,
                getString(R.string.zone_settings_format), sensorEntity.getSensorPos()));

        RelativeLayout rlZoneName = (RelativeLayout) findViewById(R.id.rl_device_name);
        zoneNameView = (TextView) findViewById(R.id.tv_zoneName);
        alarmToggle = (ToggleButton) findViewById(R.id.tb_alarm_test);
        pushToggle = (ToggleButton) findViewById(R.id.tb_push_test);
        soundToggle = (ToggleButton) findViewById(R.id.tb_sound);
        RelativeLayout rlInterval = (RelativeLayout) findViewById(R.id.rl_interval);
        RelativeLayout rl_remindTime = (RelativeLayout) findViewById(R.id.rl_remind);
        RelativeLayout rlMusic = (RelativeLayout) findViewById(R.id.rl_music);
        intervalView = (TextView) findViewById(R.id.tv_interval);
        remindView = (TextView) findViewById(R.id.tv_remmind);
        musicView = (TextView) findViewById(R.id.tv_music);

        ivBack.setOnClickListener(this);
        rlZoneName.setOnClickListener(this);
        rlInterval.setOnClickListener(this);
        rl_remindTime.setOnClickListener(this);
        rlMusic.setOnClickListener(this);
        alarmToggle.setOnClickListener(this);
        pushToggle.setOnClickListener(this);
        soundToggle.setOnClickListener(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loging));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_device_name:
                optionDialog = DialogHelper.showPickerDialog(SensorInfoActivity.this,
                        getString(R.string.zone_name), zoneOptions, 0, new DialogHelper.PickerListener() {
                            @Override
                            public void onValueSelected(String v) {
                            }

                            @Override
                            public void onPicked(int i, String v) {
                                // the last entry lets the user type a custom name
                                if (i == 7) {
                                    DialogHelper.dismissDialogs(nameDialog);
                                    nameDialog = DialogHelper.showTextInputDialog(
                                            SensorInfoActivity.this, getString(R.string.ple_device_name),
                                            getString(R.string.ple_zone_name), zoneNameView.getText().toString(),
                                            new DialogCallback() {
                                                @Override
                                                public void onConfirm(String content, DialogInterface dialog) {
                                                    // Names longer than 15 bytes, as counted by
                                                    // StringUtil.getByteLength, get a toast and nothing
                                                    // is sent.
                                                    if (StringUtil.getByteLength(content) > 15) {
                                                        ToastUtil.showShort(SensorInfoActivity.this,
                                                                getString(R.string.zone_attr_tip4_w20));
                                                        return;
                                                    }
                                                    // getBytes() with no argument encodes with the
                                                    // platform default charset. Decoding in UPDATE_UI
                                                    // uses new String(byte[]), which also relies on that
                                                    // charset.
                                                    gizManager.sendCommand(device,
                                                            String.format(Locale.CHINA, "ZoneName%d", sensorEntity.getSensorPos()),
                                                            content.getBytes());
                                                }
                                            });
                                    nameDialog.show();
                                } else {
                                    gizManager.sendCommand(device, String.format(Locale.CHINA, "ZoneName%d", sensorEntity.getSensorPos()), v.getBytes());
                                }
                            }
                        }
                );
                // The picker opens at index 0, not at the current name, because the name may not
                // match any list entry.
                optionDialog.show();
                break;

            case R.id.rl_interval:
                optionDialog = DialogHelper.showPickerDialog(SensorInfoActivity.this, getString(R.string.interval_time_n9), intervalOptions,
                        sensorEntity.getIntervalTime() - 1, new DialogHelper.PickerListener() {
                            @Override
                            public void onValueSelected(String v) {
                                // Only the clone gets the new value, so the field keeps the last
                                // reported state until the device's next report is decoded.
                                // toCMDString on the clone supplies the full bit string for the
                                // attribute.
                                SensorEntity sensorEntity = SensorInfoActivity.this.sensorEntity.clone();
                                sensorEntity.setIntervalTime(Integer.parseInt(v));
                                gizManager.sendCommand(device, String.format(Locale.CHINA, "Zone%dAttr", sensorEntity.getSensorPos()),
                                        HexUtil.hexToBytes(HexUtil.binaryToHex(sensorEntity.toCMDString())));
                            }
                        }
                );
                optionDialog.show();
                break;

            case R.id.rl_music:
                optionDialog = DialogHelper.showPickerDialog(SensorInfoActivity.this, getString(R.string.music_list), musicOptions,
                        sensorEntity.getMusicIdx() - 1, new DialogHelper.PickerListener() {
                            @Override
                            public void onValueSelected(String v) {
                                SensorEntity sensorEntity = SensorInfoActivity.this.sensorEntity.clone();
                                // A name not found in musicOptions gives index 0, so tone 1 is
                                // sent.
                                sensorEntity.setMusicIdx(indexOfMusic(v) + 1);
                                gizManager.sendCommand(device, String.format(Locale.CHINA, "Zone%dAttr", sensorEntity.getSensorPos()),
                                        HexUtil.hexToBytes(HexUtil.binaryToHex(sensorEntity.toCMDString())));
                            }
                        }
                );
                optionDialog.show();
                break;

            case R.id.rl_remind:
                optionDialog = DialogHelper.showPickerDialog(SensorInfoActivity.this, getString(R.string.remind_times_n9), intervalOptions,
                        sensorEntity.getRemindTimes() - 1, new DialogHelper.PickerListener() {
                            @Override
                            public void onValueSelected(String v) {
                                SensorEntity sensorEntity = SensorInfoActivity.this.sensorEntity.clone();
                                // The remind count reuses the "1"–"4" options, so parseInt always
                                // succeeds here.
                                sensorEntity.setRemindTimes(Integer.parseInt(v));
                                gizManager.sendCommand(device, String.format(Locale.CHINA, "Zone%dAttr", sensorEntity.getSensorPos()),
                                        HexUtil.hexToBytes(HexUtil.binaryToHex(sensorEntity.toCMDString())));
                            }
                        }
                );
                optionDialog.show();
                break;
            case R.id.tb_alarm_test: {
                // A ToggleButton has already flipped when onClick runs, so isChecked is the
                // requested new state.
                SensorEntity sensorEntity = this.sensorEntity.clone();
                sensorEntity.setAlarmSwitch(alarmToggle.isChecked());
                gizManager.sendCommand(device, String.format(Locale.CHINA, "Zone%dAttr", sensorEntity.getSensorPos()),
                        HexUtil.hexToBytes(HexUtil.binaryToHex(sensorEntity.toCMDString())));
                break;
            }

            case R.id.tb_push_test: {
                SensorEntity sensorEntity = this.sensorEntity.clone();
                sensorEntity.setPushSwitch(pushToggle.isChecked());
                gizManager.sendCommand(device, String.format(Locale.CHINA, "Zone%dAttr", sensorEntity.getSensorPos()),
                        HexUtil.hexToBytes(HexUtil.binaryToHex(sensorEntity.toCMDString())));
                break;
            }

            case R.id.tb_sound: {
                // A stored tone of 35 or above gets a notice dialog instead of a command.
                if (this.sensorEntity.getMusicIdx() >= 35) {
                    noticeDialog = DialogHelper.showContextConfirmDialog(this, "", getString(R.string.no_meaning_set),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();

                                }
                            });
                    noticeDialog.show();
                    return;
                }
                SensorEntity sensorEntity = this.sensorEntity.clone();
                sensorEntity.setSound(soundToggle.isChecked());
                gizManager.sendCommand(device, String.format(Locale.CHINA, "Zone%dAttr", sensorEntity.getSensorPos()),
                        HexUtil.hexToBytes(HexUtil.binaryToHex(sensorEntity.toCMDString())));
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (device != null) {
            device.setListener(deviceListener);
            DialogHelper.showDialogIfNeeded(this, progressDialog);
            // Polls at 0, 2, 4 and 7 seconds with a timeout at 10 seconds. A decoded, non-empty
            // report in UPDATE_UI cancels whichever are still queued.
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
        // Also closes any picker, name or notice dialog left open by onClick.
        DialogHelper.dismissDialogs(progressDialog, nameDialog, optionDialog, noticeDialog);
        // Removes queued polls and the timeout so none run after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDeviceDataReceived(GizWifiDevice mDevice, ConcurrentHashMap<String, Object> dataMap) {
        // Only non-empty reports for this activity's device, compared by did without regard to
        // case, are cached.
        if (dataMap.isEmpty() || !mDevice.getDid().equalsIgnoreCase(device.getDid())) return;
        cache.clear();
        cache.putAll(dataMap);
        handler.sendEmptyMessage(Handler_key.UPDATE_UI.ordinal());
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.what is a Handler_key ordinal, mapped back through values().
            switch (Handler_key.values()[msg.what]) {
                case GET_STATUE:
                    if (device != null)
                        gizManager.requestDeviceStatus(device);
                    break;

                case UPDATE_UI:
                    DialogHelper.dismissDialogs(progressDialog);
                    // An empty cache returns before the queued polls and timeout are removed, so
                    // polling continues.
                    if (cache == null || cache.size() <= 0) return;
                    handler.removeMessages(Handler_key.GET_STATUE_TIMEOUT.ordinal());
                    handler.removeMessages(Handler_key.GET_STATUE.ordinal());
                    try {
                        String statue;
                        // two hex bytes per zone: battery of sensor 1 and sensor 2
                        String battery = GizWifiManager.bytesToHexString((byte[]) cache.get("SensorBatt"));
                        // Only this zone's keys are read, using sensorPos; for zone 2 these are
                        // Zone2Attr and ZoneName2.
                        statue = GizWifiManager.bytesToHexString((byte[]) cache.get(String.format(Locale.US, "Zone%dAttr", sensorEntity.getSensorPos())));
                        String name;
                        name = new String((byte[]) cache.get(String.format(Locale.US, "ZoneName%d", sensorEntity.getSensorPos())));

                        // zone attributes as a bit string, read field by field
                        statue = HexUtil.hexToBinaryText(statue);
                        // Fields are written straight into the entity shown on screen, not into a
                        // copy.
                        sensorEntity.setAlarmSwitch(statue.charAt(17) == '1');
                        sensorEntity.setPushSwitch(statue.charAt(16) == '1');
                        sensorEntity.setIntervalTime(Integer.parseInt(statue.substring(14, 16), 2) + 1);
                        sensorEntity.setAdded1(statue.charAt(13) == '1');
                        sensorEntity.setOnline1(statue.charAt(12) == '1');
                        sensorEntity.setAdded2(statue.charAt(11) == '1');
                        sensorEntity.setOnline2(statue.charAt(10) == '1');
                        sensorEntity.setRemindTimes(Integer.parseInt(statue.substring(8, 10), 2) + 1);
                        sensorEntity.setIscomein1(statue.charAt(7) == '0');
                        sensorEntity.setIscomein2(statue.charAt(6) == '0');
                        // For example, a tone value of 40 is stored as 35 with sound on, and 9
                        // stays 9 with sound on.
                        int musicIdx = Integer.parseInt(statue.substring(18, 24), 2);
                        sensorEntity.setSound(musicIdx <= 17 || musicIdx >= 35);
                        sensorEntity.setMusicIdx(musicIdx >= 35 ? 35 : (musicIdx > 17 ? musicIdx - 17 : musicIdx));
                        sensorEntity.setZoneName(StringUtil.isEmpty(name) ? String.format(Locale.CHINA,
                                getString(R.string.zone_format), sensorEntity.getSensorPos()) : name);
                        // For sensorPos 6 the battery characters are 20–21 and 22–23, so the hex
                        // string needs at least 24 characters or substring throws.
                        sensorEntity.setSensorBatt1(Integer.parseInt(battery.substring(sensorEntity.getSensorPos() * 4 - 4,
                                sensorEntity.getSensorPos() * 4 - 2), 16));
                        sensorEntity.setSensorBatt2(Integer.parseInt(battery.substring(sensorEntity.getSensorPos() * 4 - 2,
                                sensorEntity.getSensorPos() * 4), 16));
                        // Runs only after every field has decoded; an exception skips it and the
                        // previous display stays.
                        refreshViews();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case GET_STATUE_TIMEOUT:
                    DialogHelper.dismissDialogs(progressDialog);
                    // The timeout is removed by a decoded report, so this toast appears only when
                    // no usable report came within 10 seconds.
                    ToastUtil.showShort(SensorInfoActivity.this, R.string.no_data_response);
                    break;
            }
        }
    };

    /**
     * Exact-match linear search over musicOptions that returns 0 when nothing matches.
     */
    private int indexOfMusic(String music) {
        for (int i = 0; i < musicOptions.length; i++) {
            if (music.equals(musicOptions[i]))
                return i;
        }
        return 0;
    }

    private void refreshViews() {
        zoneNameView.setText(sensorEntity.getZoneName());
        // The interval is shown with an "s" suffix, so 3 is displayed as "3s".
        intervalView.setText(String.format(Locale.CHINA, "%ds", sensorEntity.getIntervalTime()));
        remindView.setText(String.format(Locale.CHINA, getString(R.string.format_unit_times), sensorEntity.getRemindTimes()));
        // Stored 35 shows entry 17, and 1–17 show entries 0–16, so musicOptions must hold at least
        // 18 entries.
        musicView.setText(musicOptions[sensorEntity.getMusicIdx() == 35 ? 17 : sensorEntity.getMusicIdx() - 1]);
        alarmToggle.setChecked(sensorEntity.isAlarmSwitch());
        pushToggle.setChecked(sensorEntity.isPushSwitch());
        soundToggle.setChecked(sensorEntity.isSound());
    }

    /**
     * Message codes sent as ordinals; the handler maps them back with values().
     */
    private enum Handler_key {UPDATE_UI, GET_STATUE, GET_STATUE_TIMEOUT}

}
