/*
 * Lets the user apply, configure and rename four scenes, numbered 1 to 4, for one device. Each
 * scene's name and config string are kept in cloudConfig under the device MAC. The first character
 * of the config marks whether the scene is set up. Tapping a scene image either sends a
 * SensorSwitch command built from the last received status and the scene config, or offers to open
 * SceneSetActivity. The handler polls for status, parses SensorSwitch into sensorSwitchBits,
 * confirms sends with a toast and replays a scene tapped before any status arrived. Tapping a
 * scene label opens SceneSetActivity directly, and long-pressing one renames it.
 */
package com.selbenix.moudle.wp6.activity.device;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.f.net.DialogCallback;
import com.f.net.DialogHelper;
import com.f.net.HexUtil;
import com.f.net.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.gplay.w2.R;

import java.util.concurrent.ConcurrentHashMap;

public class SceneActivity extends BaseActivity implements View.OnClickListener {
    private ProgressDialog progressDialog;
    private Dialog tipDialog;
    private TextView homeText, outText, getupText, sleepText;
    private StringBuilder sensorSwitchBits = new StringBuilder("0000000000000000");
    private GizWifiDevice device;
    /**
     * Scene last tapped on an image; the tip dialog's confirm button reads it to know which scene
     * to open in SceneSetActivity.
     */
    private int sceneNum;
    /**
     * Set after a SensorSwitch command is sent. The next data report from the device, whatever it
     * contains, shows the success toast and clears it.
     */
    private boolean waitingSetResult;
    /**
     * Becomes true only once a SensorSwitch field has been parsed without error. Until then
     * sensorSwitchBits still holds the all-zero default, so applying a scene is deferred.
     */
    private boolean statusReceived;
    /**
     * Scene waiting for a first status, or 0 when none is waiting; 0 is free because scenes are
     * numbered 1 to 4.
     */
    private int pendingScene;
    private SceneActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_wp6);
        activity = this;
        ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
        ImageView homeImage = (ImageView) findViewById(R.id.iv_home);
        ImageView outImage = (ImageView) findViewById(R.id.iv_out);
        ImageView getupImage = (ImageView) findViewById(R.id.iv_getup);
        ImageView sleepImage = (ImageView) findViewById(R.id.iv_sleep);
        homeText = (TextView) findViewById(R.id.tv_scene_home);
        outText = (TextView) findViewById(R.id.tv_scene_out);
        getupText = (TextView) findViewById(R.id.tv_scene_getup);
        sleepText = (TextView) findViewById(R.id.tv_scene_sleep);
        Intent intent = getIntent();
        if (intent == null)
            return;
        device = intent.getParcelableExtra("currentDevice");

        ivBack.setOnClickListener(this);
        homeImage.setOnClickListener(this);
        outImage.setOnClickListener(this);
        getupImage.setOnClickListener(this);
        sleepImage.setOnClickListener(this);
        homeText.setOnClickListener(this);
        outText.setOnClickListener(this);
        getupText.setOnClickListener(this);
        sleepText.setOnClickListener(this);
        device.setListener(deviceListener);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources()
                .getString(R.string.loging));
        progressDialog.setCanceledOnTouchOutside(false);
        // One shared confirm dialog for every unconfigured scene. Its target scene is not fixed
        // here but read from sceneNum at click time.
        tipDialog = DialogHelper.showConfirmDialog(SceneActivity.this, null,
                getString(R.string.scene_tip),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (device == null)
                            return;
                        Intent intent = new Intent(SceneActivity.this,
                                SceneSetActivity.class);
                        intent.putExtra("SceneNum", sceneNum);
                        intent.putExtra("currentDevice", device);
                        startActivity(intent);
                    }
                });

        // Each long-press handler edits one label and stores the new name under the device MAC and
        // that label's scene index, 1 to 4 in layout order.
        homeText.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                DialogHelper.showTextInputDialog(activity, activity.getString(R.string.ple_scene_name), activity.getString(R.string.scene_name), homeText.getText().toString(), new DialogCallback() {
                    @Override
                    public void onConfirm(String text, DialogInterface dialog) {
                        homeText.setText(text);
                        cloudConfig.setWp6SceneName(device.getMacAddress(), 1, text);
                    }
                }).show();
                return true;
            }
        });
        outText.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                DialogHelper.showTextInputDialog(activity, activity.getString(R.string.ple_scene_name), activity.getString(R.string.scene_name), outText.getText().toString(), new DialogCallback() {
                    @Override
                    public void onConfirm(String text, DialogInterface dialog) {
                        outText.setText(text);
                        cloudConfig.setWp6SceneName(device.getMacAddress(), 2, text);
                    }
                }).show();
                return true;
            }
        });
        getupText.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                DialogHelper.showTextInputDialog(activity, activity.getString(R.string.ple_scene_name), activity.getString(R.string.scene_name), getupText.getText().toString(), new DialogCallback() {
                    @Override
                    public void onConfirm(String text, DialogInterface dialog) {
                        getupText.setText(text);
                        cloudConfig.setWp6SceneName(device.getMacAddress(), 3, text);
                    }
                }).show();
                return true;
            }
        });
        sleepText.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                DialogHelper.showTextInputDialog(activity, activity.getString(R.string.ple_scene_name), activity.getString(R.string.scene_name), sleepText.getText().toString(), new DialogCallback() {
                    @Override
                    public void onConfirm(String text, DialogInterface dialog) {
                        sleepText.setText(text);
                        cloudConfig.setWp6SceneName(device.getMacAddress(), 4, text);
                    }
                }).show();
                return true;
            }
        });
        // Status polls at 0 s, 2 s and 7 s; the first parsed report removes the ones still queued.
        handler.sendEmptyMessage(Handler_key.GET_STATUS.ordinal());
        handler.sendEmptyMessageDelayed(Handler_key.GET_STATUS.ordinal(), 2000);
        handler.sendEmptyMessageDelayed(Handler_key.GET_STATUS.ordinal(), 7000);
    }

    @Override
    public void onResume() {
        super.onResume();
        // SceneSetActivity took the device listener; take it back for the scene results
        device.setListener(deviceListener);
        // Names and enabled states may have changed in SceneSetActivity, so every label is rebuilt
        // from cloudConfig on each resume.
        refreshSceneText(homeText, 1);
        refreshSceneText(outText, 2);
        refreshSceneText(getupText, 3);
        refreshSceneText(sleepText, 4);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogHelper.dismissDialogs(tipDialog, progressDialog);
    }


    /**
     * The label shows the stored name. If the scene config starts with '1', it gets white text on
     * that scene's own colour; otherwise it gets a transparent background and black text.
     */
    private void refreshSceneText(TextView textView, int sceneNum) {
        textView.setText(cloudConfig.getWp6SceneName(device.getMacAddress(),
                sceneNum));
        if (cloudConfig.getWp6Scene(device.getMacAddress(),
                sceneNum).charAt(0) == '1') {
            textView.setTextColor(Color.WHITE);
            if (sceneNum == 1) {
                textView.setBackgroundColor(getResources().getColor(
                        R.color.scene_home));
            } else if (sceneNum == 2) {
                textView.setBackgroundColor(getResources().getColor(
                        R.color.scene_out));
            } else if (sceneNum == 3) {
                textView.setBackgroundColor(getResources().getColor(
                        R.color.scene_getup));
            } else {
                textView.setBackgroundColor(getResources().getColor(
                        R.color.scene_sleep));
            }
        } else {
            textView.setBackgroundColor(getResources().getColor(R.color.alpha));
            textView.setTextColor(Color.BLACK);
        }
    }

    private void applySceneSwitch(int sceneNum) {
        // Must be stored before the tip dialog can appear, since its confirm button opens the
        // scene held in this field.
        this.sceneNum = sceneNum;
        String sceneData = cloudConfig.getWp6Scene(device.getMacAddress(),
                sceneNum);
        // An unconfigured scene sends nothing and only offers the route to SceneSetActivity.
        if (sceneData.charAt(0) == '0')
            DialogHelper.showDialogIfNeeded(activity, tipDialog);
        else {
            // Characters 1 to 9 of the scene config replace bits 3 to 11 of the sensor switch
            // bits, while bits 0 to 2 and 12 onward keep the last received state. Until a status
            // has arrived the scene waits for it, and is sent when the status comes.
            if (!statusReceived) {
                pendingScene = sceneNum;
                gizManager.requestDeviceStatus(device);
                return;
            }
            // The config string must have at least 10 characters. For example, bits
            // "1110000000000001" with config "1101010101" take "101010101" into indices 3-11. This
            // yields "1111010101010001", still 16 characters, before conversion to hex.
            sensorSwitchBits.replace(3, 12, sceneData.substring(1, 10));
            String data = HexUtil.binaryToHex(sensorSwitchBits.toString());
            gizManager.sendCommand(device, "SensorSwitch", HexUtil.hexToBytes(data));
            // The send is confirmed only by the next data report, which the handler turns into the
            // scene_set_ok toast.
            waitingSetResult = true;
        }
    }

    /**
     * Images apply a scene, labels open its settings, and the back arrow closes the screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.iv_home:
                applySceneSwitch(1);
                break;
            case R.id.iv_out:
                applySceneSwitch(2);
                break;
            case R.id.iv_getup:
                applySceneSwitch(3);
                break;
            case R.id.iv_sleep:
                applySceneSwitch(4);
                break;
            // Unlike the image taps, label taps open the settings whatever the scene's config
            // says.
            case R.id.tv_scene_home:
                if (device == null)
                    return;
                Intent intent1 = new Intent(this, SceneSetActivity.class);
                intent1.putExtra("SceneNum", 1);
                intent1.putExtra("currentDevice", device);
                startActivity(intent1);
                break;
            case R.id.tv_scene_out:
                if (device == null)
                    return;
                Intent intent2 = new Intent(this, SceneSetActivity.class);
                intent2.putExtra("SceneNum", 2);
                intent2.putExtra("currentDevice", device);
                startActivity(intent2);
                break;
            case R.id.tv_scene_getup:
                if (device == null)
                    return;
                Intent intent3 = new Intent(this, SceneSetActivity.class);
                intent3.putExtra("SceneNum", 3);
                intent3.putExtra("currentDevice", device);
                startActivity(intent3);
                break;
            case R.id.tv_scene_sleep:
                if (device == null)
                    return;
                Intent intent4 = new Intent(this, SceneSetActivity.class);
                intent4.putExtra("SceneNum", 4);
                intent4.putExtra("currentDevice", device);
                startActivity(intent4);
                break;
        }
    }

    @Override
    public void onDeviceDataReceived(GizWifiDevice device, ConcurrentHashMap<String, Object> data) {
        // Only non-empty reports from this activity's device, matched by DID ignoring case, are
        // copied into the cache and passed to the handler.
        if (data.isEmpty() || !device.getDid().equalsIgnoreCase(this.device.getDid()))
            return;
        cache.clear();
        cache.putAll(data);
        handler.sendEmptyMessage(Handler_key.RECEIVE_DATA.ordinal());
    }

    private enum Handler_key {
        GET_STATUS, RECEIVE_DATA, TIMEOUT
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // what holds an enum ordinal, so values()[what] recovers the key that was posted.
            Handler_key key = Handler_key.values()[msg.what];
            switch (key) {
                case GET_STATUS:
                    if (device != null) {
                        gizManager.requestDeviceStatus(device);
                    }
                    break;
                case RECEIVE_DATA:
                    DialogHelper.dismissDialogs(progressDialog);
                    try {
                        if (cache != null && cache.size() > 0) {
                            // Once any data arrives, the remaining queued polls are dropped.
                            handler.removeMessages(Handler_key.TIMEOUT.ordinal());
                            handler.removeMessages(Handler_key.GET_STATUS.ordinal());
                            String temp[] = HexUtil.bytesToHex((byte[]) cache.get("SensorSwitch")).split(" ");
                            sensorSwitchBits.delete(0, sensorSwitchBits.length());
                            for (int i = 0; i < temp.length; i++) {
                                sensorSwitchBits.append(HexUtil.hexToBinaryText(temp[i]));
                            }
                            // Skipped if SensorSwitch is missing or fails to convert, because the
                            // exception jumps to the catch first.
                            statusReceived = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs after the parse whether or not it succeeded, so any report following a
                    // send counts as its confirmation.
                    if (waitingSetResult) {
                        ToastUtil.showShort(SceneActivity.this, R.string.scene_set_ok);
                        waitingSetResult = false;
                    }
                    // Replays a scene tapped before the first status. pendingScene is cleared
                    // first, so applySceneSwitch now takes the send path and does not queue the
                    // scene again.
                    if (statusReceived && pendingScene != 0) {
                        int scene = pendingScene;
                        pendingScene = 0;
                        applySceneSwitch(scene);
                    }
                    break;
                // Only hides the progress dialog; no toast is shown here.
                case TIMEOUT:
                    DialogHelper.dismissDialogs(progressDialog);
                    break;
                default:
                    break;
            }
        }
    };
}
