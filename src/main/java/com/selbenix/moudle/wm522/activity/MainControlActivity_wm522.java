package com.selbenix.moudle.wm522.activity;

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
import com.f.net.StringUtil;
import com.f.net.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gyf.barlibrary.ImmersionBar;
import com.selbenix.activity.BaseActivity;
import com.selbenix.common.GizWifiManager;
import com.selbenix.gplay.w2.R;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Main control screen of a WM522 host: the default doorbell tune (MusicIdx 0..51), the volume
 * with mute, the Wi-Fi signal and the device name; it opens the settings and the doorbell buttons.
 * The device password is checked on every report, as on the WM7 and N9 main screens.
 */
public class MainControlActivity_wm522 extends BaseActivity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {
    private static final int MUSIC_COUNT = 52;
    private GizWifiDevice device;
    private ProgressDialog progressDialog;
    private Dialog passwordDialog, musicDialog;
    private ImageView wifiImage;
    private TextView remarkText, musicText;
    private SeekBar volumeSeekBar;
    private CheckBox muteCheckBox;
    private String[] musicNames = new String[MUSIC_COUNT];
    private int musicIndex;

    private enum HandlerKey {
        UPDATE_UI, GET_STATUE, GET_STATUE_TIMEOUT
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (HandlerKey.values()[msg.what]) {
                case GET_STATUE:
                    if (device != null) {
                        gizManager.requestDeviceStatus(device);
                    }
                    break;
                case GET_STATUE_TIMEOUT:
                    DialogHelper.dismissDialogs(progressDialog);
                    ToastUtil.showShort(MainControlActivity_wm522.this, R.string.no_data_response);
                    break;
                case UPDATE_UI:
                    DialogHelper.dismissDialogs(progressDialog);
                    if (cache == null || cache.size() <= 0) {
                        break;
                    }
                    handler.removeMessages(HandlerKey.GET_STATUE_TIMEOUT.ordinal());
                    handler.removeMessages(HandlerKey.GET_STATUE.ordinal());
                    try {
                        checkPassword(GizWifiManager.bytesToHexString((byte[]) cache.get("Password")));
                        remarkText.setText(StringUtil.isEmpty(device.getRemark()) ? device.getProductName() : device.getRemark());
                        wifiImage.setImageLevel(Integer.parseInt(String.valueOf(cache.get("WiFiSignal"))));
                        musicIndex = Integer.parseInt(String.valueOf(cache.get("MusicIdx")));
                        musicText.setText(musicNames[musicIndex]);
                        int volume = Integer.parseInt(String.valueOf(cache.get("Volume")));
                        volumeSeekBar.setProgress(volume);
                        muteCheckBox.setChecked(volume != 0);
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
        setContentView(R.layout.activity_main_control_wm522);
        ImmersionBar.with(this).statusBarColor(R.color.bg_wm522).fitsSystemWindows(true).init();
        device = getIntent().getParcelableExtra("GizWifiDevice");
        System.arraycopy(getResources().getStringArray(R.array.music_list_wm522), 0, musicNames, 0, MUSIC_COUNT);
        ImageView back = (ImageView) findViewById(R.id.iv_back);
        ImageView settings = (ImageView) findViewById(R.id.iv_settings);
        LinearLayout bell = (LinearLayout) findViewById(R.id.ll_bell);
        RelativeLayout music = (RelativeLayout) findViewById(R.id.rl_music);
        ImageButton left = (ImageButton) findViewById(R.id.ib_left);
        ImageButton right = (ImageButton) findViewById(R.id.ib_right);
        remarkText = (TextView) findViewById(R.id.tv_remark);
        musicText = (TextView) findViewById(R.id.tv_music);
        wifiImage = (ImageView) findViewById(R.id.iv_wifi);
        volumeSeekBar = (SeekBar) findViewById(R.id.seekbar_musicVolume);
        muteCheckBox = (CheckBox) findViewById(R.id.iv_mute);
        back.setOnClickListener(this);
        settings.setOnClickListener(this);
        bell.setOnClickListener(this);
        music.setOnClickListener(this);
        left.setOnClickListener(this);
        right.setOnClickListener(this);
        muteCheckBox.setOnClickListener(this);
        volumeSeekBar.setOnSeekBarChangeListener(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loging));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_settings:
                startActivity(new Intent(this, SettingsActivity.class).putExtra("GizWifiDevice", device));
                break;
            case R.id.ll_bell:
                startActivity(new Intent(this, DoorBellActivity.class).putExtra("GizWifiDevice", device));
                break;
            case R.id.ib_left:
                gizManager.sendCommand(device, "MusicIdx", musicIndex == 0 ? MUSIC_COUNT - 1 : musicIndex - 1);
                break;
            case R.id.ib_right:
                gizManager.sendCommand(device, "MusicIdx", musicIndex == MUSIC_COUNT - 1 ? 0 : musicIndex + 1);
                break;
            case R.id.rl_music:
                musicDialog = DialogHelper.showPickerDialog(this, getString(R.string.music_list), musicNames, musicIndex,
                        new DialogHelper.PickerListener() {
                            @Override
                            public void onValueSelected(String value) {
                            }

                            @Override
                            public void onPicked(int index, String value) {
                                gizManager.sendCommand(device, "MusicIdx", index);
                            }
                        });
                musicDialog.show();
                break;
            case R.id.iv_mute:
                gizManager.sendCommand(device, "Volume", muteCheckBox.isChecked() ? 4 : 0);
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        gizManager.sendCommand(device, "Volume", seekBar.getProgress());
    }

    /**
     * A password other than the factory "1234" and the one kept for this device asks for it;
     * the entry that matches is kept.
     */
    private void checkPassword(String password) {
        if (StringUtil.isEmpty(password)) {
            return;
        }
        final String did = device.getDid();
        if (password.equals("1234") || password.equals(cloudConfig.getDevicePassword(did).substring(0, 4))) {
            return;
        }
        if (passwordDialog == null || !passwordDialog.isShowing()) {
            passwordDialog = DialogHelper.showNewPasswordDialog(this, password, new DialogCallback() {
                @Override
                public void onConfirm(String str, DialogInterface dialog) {
                    cloudConfig.setDevicePassword(did, str);
                }
            }, 4);
            DialogHelper.showDialogIfNeeded(this, passwordDialog);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (device != null) {
            device.setListener(deviceListener);
            DialogHelper.showDialogIfNeeded(this, progressDialog);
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
        DialogHelper.dismissDialogs(progressDialog, passwordDialog, musicDialog);
        handler.removeCallbacksAndMessages(null);
        if (device != null) {
            device.setSubscribe(false);
            device.setListener(null);
        }
    }

    @Override
    public void onDeviceDataReceived(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
        if (dataMap.isEmpty() || !device.getDid().equalsIgnoreCase(this.device.getDid())) {
            return;
        }
        cache.clear();
        cache.putAll(dataMap);
        handler.sendEmptyMessage(HandlerKey.UPDATE_UI.ordinal());
    }
}
