/*
 * Shows and controls the one device passed in the starting intent: arm and disarm, music track,
 * left and right buttons, play, mute and volume, plus links to the settings and sensor screens.
 * onResume attaches the inherited device listener and queues status requests on the handler.
 * onDeviceDataReceived copies each report for this device into the shared cache and posts
 * UPDATE_UI, which cancels the remaining polls and the timeout and redraws from the cache.
 * Commands go straight out through gizManager, and arm, disarm and music state on screen change
 * only when a report arrives. The handler and the cache are the state shared between the SDK
 * callback and the views.
 */
package com.selbenix.moudle.n9.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.f.net.DialogCallback;
import com.f.net.DialogHelper;
import com.f.net.HexUtil;
import com.f.net.StringUtil;
import com.f.net.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.common.GizWifiManager;
import com.selbenix.gplay.w2.R;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MainControlActivity_n9 extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private GizWifiDevice device;
    private Dialog passwordDialog;
    private ProgressDialog loadingDialog;
    private CheckBox armCheckBox;
    /**
     * Holds exactly 17 names; index i is music number i+1 on the device, as used by UPDATE_UI and
     * the picker.
     */
    private String[] musicNames = new String[17];
    private Dialog musicDialog;
    private ImageView armIcon, disarmIcon, wifiIcon;
    private TextView musicText, hostTimeText, remarkText;
    private SeekBar volumeSeekBar;
    /**
     * Zero-based track position last reported by the device; the picker opens on this row.
     */
    private int musicIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_control_n9);
        device = (GizWifiDevice) getIntent().getParcelableExtra("GizWifiDevice");
        // Copies the first 17 entries of the resource array; a shorter array makes arraycopy throw
        // here, and extra entries are ignored.
        System.arraycopy(getResources().getStringArray(R.array.music_list_n9), 0, musicNames, 0, musicNames.length);
        initViews();
    }

    private void initViews() {
        ImageView back = (ImageView) findViewById(R.id.iv_back);
        remarkText = (TextView) findViewById(R.id.tv_remark);
        ImageView settings = (ImageView) findViewById(R.id.iv_settings);
        LinearLayout arm = (LinearLayout) findViewById(R.id.ll_arm);
        LinearLayout light = (LinearLayout) findViewById(R.id.ll_sensor);
        LinearLayout disarm = (LinearLayout) findViewById(R.id.ll_disarm);
        RelativeLayout music = (RelativeLayout) findViewById(R.id.rl_music);
        wifiIcon = (ImageView) findViewById(R.id.iv_wifi);
        armIcon = (ImageView) findViewById(R.id.iv_arm);
        disarmIcon = (ImageView) findViewById(R.id.iv_disarm);
        musicText = (TextView) findViewById(R.id.tv_music);
        hostTimeText = (TextView) findViewById(R.id.tv_hostTime);
        volumeSeekBar = (SeekBar) findViewById(R.id.seekbar_musicVolume);
        armCheckBox = (CheckBox) findViewById(R.id.iv_mute);
        ImageButton left = (ImageButton) findViewById(R.id.ib_left);
        ImageButton right = (ImageButton) findViewById(R.id.ib_right);
        ImageView mode = (ImageView) findViewById(R.id.iv_mode);

        back.setOnClickListener(this);
        settings.setOnClickListener(this);
        arm.setOnClickListener(this);
        light.setOnClickListener(this);
        disarm.setOnClickListener(this);
        music.setOnClickListener(this);
        mode.setOnClickListener(this);
        armCheckBox.setOnClickListener(this);
        left.setOnClickListener(this);
        right.setOnClickListener(this);
        volumeSeekBar.setOnSeekBarChangeListener(this);

        // Created once and reused: onResume shows it on each return, and the handler dismisses it
        // on data or on timeout.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getResources().getString(R.string.loging));

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_settings:
                Intent intent = new Intent(this, SettingsActivity.class);
                intent.putExtra("GizWifiDevice", device);
                startActivity(intent);
                break;
            // Arming sends Status false, which UPDATE_UI draws as armed. The pet name goes out as
            // raw bytes in the platform default charset.
            case R.id.ll_arm:
                try {
                    JSONObject json = new JSONObject();
                    json.put("Status", false);
                    json.put("APPPetName", cloudConfig.getAppPetName().getBytes());
                    gizManager.sendRawJsonCommand(device, json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.ll_sensor:
                intent = new Intent(this, SensorActivity.class);
                intent.putExtra("GizWifiDevice", device);
                startActivity(intent);
                break;
            // Mirror of the arm case with Status true, drawn as disarmed.
            case R.id.ll_disarm:
                try {
                    JSONObject json = new JSONObject();
                    json.put("Status", true);
                    json.put("APPPetName", cloudConfig.getAppPetName().getBytes());
                    gizManager.sendRawJsonCommand(device, json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.rl_music:
                // Each change in the picker sends the one-based number of the chosen name: the
                // third name (index 2) sends 3 as hex bytes. A name not found in musicNames falls
                // back to index 0 and sends 1.
                musicDialog = DialogHelper.showMusicPicker(this, getString(
                                R.string.music_list), musicNames, musicIndex,
                        new DialogHelper.PickerListener() {
                            @Override
                            public void onValueSelected(String newVal) {
                            }

                            @Override
                            public void onValueChanged(String displayValue) {
                                gizManager.sendCommand(device, "MusicIdx", HexUtil.hexToBytes(HexUtil.intToHex(indexOfMusic
                                        (displayValue) + 1)));
                            }
                        });
                musicDialog.show();
                break;
            case R.id.ib_left:
                // The left button sends PreNext false and the right button sends PreNext true; the
                // track name updates only after the next status report.
                gizManager.sendCommand(device, "PreNext", false);
                break;
            case R.id.ib_right:
                gizManager.sendCommand(device, "PreNext", true);
                break;
            case R.id.iv_mode:
                gizManager.sendCommand(device, "Play", true);
                break;
            case R.id.iv_mute:
                // The box has already flipped when onClick runs, so a checked box sends volume 4
                // and an unchecked one sends 0. UPDATE_UI later sets it again from the reported
                // volume.
                if(armCheckBox.isChecked()) {
                    gizManager.sendCommand(device, "Volume", 4);
                }else {
                    gizManager.sendCommand(device, "Volume", 0);
                }
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Volume is sent once on release rather than on every progress step; the next report
        // resets the bar in UPDATE_UI.
        gizManager.sendCommand(device, "Volume", seekBar.getProgress());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Polls right away and again at 2, 4 and 7 seconds, with a timeout toast at 10 seconds;
        // the first UPDATE_UI with data cancels whatever is still queued. Each resume queues a
        // fresh set.
        if (device != null) {
            device.setListener(deviceListener);
            DialogHelper.showDialogIfNeeded(this, loadingDialog);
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
        DialogHelper.dismissDialogs(loadingDialog, passwordDialog, musicDialog);
        // Drops queued polls and timeouts so no handler step runs against dismissed dialogs or
        // views after destruction.
        handler.removeCallbacksAndMessages(null);
        // Skipped if the activity started without a device, as in onResume.
        if (this.device != null) {
            this.device.setSubscribe(false);
            this.device.setListener(null);
        }
    }

    /**
     * Receives the device's Password field as hex text from UPDATE_UI; empty text skips the check.
     */
    protected void checkPassword(String password) {
        if (StringUtil.isEmpty(password)) {
            return;
        }
        final String did = this.device.getDid();
        // Only the first four characters of the stored password are compared, so the stored value
        // must have at least four.
        final String devicePassword = cloudConfig.getDevicePassword(did).substring(0, 4);
        // A match with either value means no prompt. Otherwise a four-character password dialog
        // opens, at most one at a time; only the device's password closes it and is saved for
        // this device id.
        if (password.equals("1234") || password.equals(devicePassword)) {
        } else {
            if (this.passwordDialog == null || !this.passwordDialog.isShowing()) {
                this.passwordDialog = DialogHelper.showNewPasswordDialog(this, password, new DialogCallback() {
                    @Override
                    public void onConfirm(String str, DialogInterface dialog) {
                        cloudConfig.setDevicePassword(did, str);
                    }
                }, 4);
                DialogHelper.showDialogIfNeeded(this, passwordDialog);
            }
        }
    }

    /**
     * Built on the thread that created the activity, so data posted from the SDK callback is
     * applied to views here. msg.what is a Handler_key ordinal; any other value would index past
     * values().
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Handler_key what = Handler_key.values()[msg.what];
            switch (what) {
                case GET_STATUE_TIMEOUT:
                    DialogHelper.dismissDialogs(loadingDialog);
                    ToastUtil.showShort(MainControlActivity_n9.this, R.string.no_data_response);
                    break;
                case UPDATE_UI:
                    DialogHelper.dismissDialogs(loadingDialog);
                    // An empty cache still dismisses the loading dialog but leaves the polls and
                    // the timeout queued.
                    if (cache == null || cache.size() <= 0) {
                        return;
                    }
                    handler.removeMessages(Handler_key.GET_STATUE_TIMEOUT.ordinal());
                    handler.removeMessages(Handler_key.GET_STATUE.ordinal());
                    try {
                        // Every field read below sits in one try, so a missing or mistyped field
                        // stops the rest of the redraw at that point.
                        String passwordHex = GizWifiManager.bytesToHexString((byte[]) cache.get("Password"));
                        checkPassword(passwordHex);
                        if (StringUtil.isEmpty(device.getRemark())) {
                            remarkText.setText(device.getProductName());
                        } else {
                            remarkText.setText(device.getRemark());
                        }
                        // Status true means disarmed: the disarm icon is highlighted and the arm
                        // icon greyed.
                        if ((boolean) cache.get("Status")) {
                            armIcon.setImageResource(R.drawable.new_arm_unchecked);
                            disarmIcon.setImageResource(R.drawable.new_disarm);
                        } else {
                            armIcon.setImageResource(R.drawable.new_arm);
                            disarmIcon.setImageResource(R.drawable.new_disarm_unchecked);
                        }
                        wifiIcon.setImageLevel(R.drawable.wifi_signal_wm7);
                        wifiIcon.setImageLevel((int) cache.get("WiFiSignal"));
                        // MusicIdx is one-based and hex: bytes shown as 0A parse to 10, giving
                        // index 9. A value of 0 gives -1, the lookup below throws, and the redraw
                        // ends there.
                        musicIndex = Integer.parseInt(GizWifiManager.bytesToHexString((byte[]) cache.get("MusicIdx")),16) - 1;
                        musicText.setText(musicNames[musicIndex]);
                        // Realtime needs at least five bytes: year within the century, month, day,
                        // hour and minute. Each is converted from hex to decimal text and joined
                        // as 20yy-m-d h:m.
                        String[] realtime = HexUtil.bytesToHex((byte[]) cache.get("Realtime")).split(" ");
                        String time = "20"+HexUtil.hexToDecimalText(realtime[0])+"-"+HexUtil.hexToDecimalText(realtime[1])+"-"+HexUtil.hexToDecimalText(realtime[2]);
                        time +=" "+HexUtil.hexToDecimalText(realtime[3]) + ":"+HexUtil.hexToDecimalText(realtime[4]);
                        hostTimeText.setText(time);
                        // Volume is parsed through its string form, so a boxed integer or numeric
                        // text both work.
                        int musicVolume = Integer.parseInt(""+cache.get("Volume"));
                        volumeSeekBar.setProgress(musicVolume);
                        // The mute box shows checked for any nonzero volume.
                        armCheckBox.setChecked(musicVolume!=0?true:false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case GET_STATUE:
                    // Retry poll; the null check keeps it from calling the SDK when no device was
                    // passed in.
                    if (device != null) {
                        gizManager.requestDeviceStatus(device);
                    }
                    break;
            }
        }
    };

    @Override
    public void onDeviceDataReceived(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
        // Ignores empty maps and reports from other devices. The whole cache is replaced, not
        // merged, before UPDATE_UI runs on the handler.
        if (!dataMap.isEmpty() && device.getDid().equalsIgnoreCase(this.device.getDid())) {
            cache.clear();
            cache.putAll(dataMap);
            handler.sendEmptyMessage(Handler_key.UPDATE_UI.ordinal());
        }
    }

    /**
     * Used only through ordinal() as Message.what; sends and handleMessage both go through this
     * enum, so reordering it keeps them matched.
     */
    private enum Handler_key {
        UPDATE_UI, GET_STATUE, GET_STATUE_TIMEOUT
    }

    /**
     * Linear search by exact name; returns 0 when nothing matches, the same as the first entry.
     */
    private int indexOfMusic(String name) {
        for (int i = 0; i < musicNames.length; i++) {
            if (name.equals(musicNames[i])) {
                return i;
            }
        }
        return 0;
    }
}
