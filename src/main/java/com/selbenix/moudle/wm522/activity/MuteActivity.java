package com.selbenix.moudle.wm522.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.f.net.DialogHelper;
import com.f.net.HexUtil;
import com.f.net.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gyf.barlibrary.ImmersionBar;
import com.selbenix.activity.BaseActivity;
import com.selbenix.common.GizWifiManager;
import com.selbenix.gplay.w2.R;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Shows the device's mute schedule ("Mutetime": start HHmm, end HHmm, week byte with Sun..Mon in
 * bits 6..0) and opens SetMuteActivity to change it. Opened from the WM522 settings and, with
 * "APPType" "N9", from the N9 settings, whose screens keep the system status bar.
 */
public class MuteActivity extends BaseActivity implements View.OnClickListener {
    private static final int[] DAYS = {R.string.monday, R.string.tuesday, R.string.wednesday, R.string.thirsday,
            R.string.friday, R.string.saturday, R.string.sunday};
    private GizWifiDevice device;
    private ProgressDialog progressDialog;
    private TextView muteTimeView, muteWeekView;
    private String muteTime;

    private enum HandlerKey {
        UPDATE_UI, GET_STATUE, GET_STATUE_TIMEOUT
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (HandlerKey.values()[msg.what]) {
                case UPDATE_UI:
                    DialogHelper.dismissDialogs(progressDialog);
                    if (cache == null || cache.size() <= 0) {
                        return;
                    }
                    handler.removeMessages(HandlerKey.GET_STATUE_TIMEOUT.ordinal());
                    handler.removeMessages(HandlerKey.GET_STATUE.ordinal());
                    try {
                        muteTime = GizWifiManager.bytesToHexString((byte[]) cache.get("Mutetime"));
                        muteTimeView.setText(muteTime.substring(0, 2) + ":" + muteTime.substring(2, 4) + " - "
                                + muteTime.substring(4, 6) + ":" + muteTime.substring(6, 8));
                        String week = HexUtil.hexStringToBits(muteTime.substring(8, 10));
                        StringBuilder days = new StringBuilder();
                        for (int i = 0; i < DAYS.length; i++) {
                            if (week.charAt(7 - i) == '1') {
                                days.append(getString(DAYS[i])).append(' ');
                            }
                        }
                        muteWeekView.setText(days.toString().trim());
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
                    ToastUtil.showShort(MuteActivity.this, R.string.no_data_response);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mute_wm522);
        if (!"N9".equals(getIntent().getStringExtra("APPType"))) {
            ImmersionBar.with(this).statusBarColor(R.color.bg_wm522).fitsSystemWindows(true).init();
        }
        device = getIntent().getParcelableExtra("GizWifiDevice");
        ImageView back = (ImageView) findViewById(R.id.iv_back);
        RelativeLayout muteLayout = (RelativeLayout) findViewById(R.id.rl_mute_settings);
        muteTimeView = (TextView) findViewById(R.id.tv_mute_time);
        muteWeekView = (TextView) findViewById(R.id.tv_mute_week);
        back.setOnClickListener(this);
        muteLayout.setOnClickListener(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loging));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_mute_settings:
                // SetMuteActivity reads the ten hex digits of the last report
                if (muteTime == null) {
                    return;
                }
                Intent intent = new Intent(this, SetMuteActivity.class);
                intent.putExtra("muteTime", muteTime);
                intent.putExtra("currentDevice", device);
                startActivity(intent);
                break;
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
        DialogHelper.dismissDialogs(progressDialog);
        handler.removeCallbacksAndMessages(null);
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
