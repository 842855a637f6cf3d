/*
 * Android screen that shows and changes one GizWifiDevice, read from the Intent under the key
 * "GizWifiDevice". onResume attaches the device listener, shows a progress dialog and queues
 * status requests on the main-thread handler. onDeviceDataReceived copies each non-empty report
 * for this device into the inherited cache and posts UPDATE_UI; that message checks the password,
 * redraws the arm mode, siren and battery, and cancels the remaining polls and the timeout. Taps
 * either send Arm_Disarm or Siren commands through gizManager or open sub-screens with the same
 * device. onDestroy drops pending messages and detaches the listener.
 */
package com.selbenix.moudle.w1.activity.control;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.f.net.DialogCallback;
import com.f.net.DialogHelper;
import com.f.net.Logger;
import com.f.net.StringUtil;
import com.f.net.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.common.GizWifiManager;
import com.selbenix.gplay.w2.R;

import java.util.concurrent.ConcurrentHashMap;

public class MainControlActivity_W1 extends BaseActivity implements View.OnClickListener {

    private TextView remarkText;
    private RadioButton armRadio, disarmRadio, stayRadio;
    private CheckBox sirenCheck;
    private ProgressDialog progressDialog;
    private ImageView batteryIcon;
    private GizWifiDevice device;
    private AlertDialog alertDialog;
    /**
     * Created without a Looper argument while the activity is being built, so it runs on the main
     * thread. Posting here is how device data reaches the views, and msg.what always carries a
     * Handler_key ordinal.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Maps msg.what back through the enum's ordinals; any what value outside 0 to 2 would
            // throw ArrayIndexOutOfBoundsException.
            Handler_key key = Handler_key.values()[msg.what];
            switch (key) {
                case UPDATE_UI:
                    DialogHelper.dismissDialogs(progressDialog);
                    // The progress dialog closes either way, but with an empty cache the polls and
                    // the timeout stay queued, so a later report or the timeout still ends the
                    // wait.
                    if (cache == null || cache.size() <= 0) break;
                    // A report has arrived, so the retries still queued at 2, 4 and 7 seconds and
                    // the 10-second timeout from onResume are cancelled.
                    handler.removeMessages(Handler_key.GET_STATUE_TIMEOUT.ordinal());
                    handler.removeMessages(Handler_key.GET_STATUE.ordinal());
                    try{
                        // The password arrives as raw bytes and is compared in hex-string form.
                        // Any exception here or below lands in the catch and skips the later
                        // updates; for example, a missing Siren value fails the boolean cast and
                        // leaves the battery icon unchanged.
                        checkPassword(GizWifiManager.bytesToHexString((byte[]) cache.get("Password")));

                        if ("W2".contains("PUMP")) {
                            remarkText.setText(getString(R.string.device_list));
                        } else {
                            // Falls back to the product name when the user-set remark is empty.
                            if (StringUtil.isEmpty(device.getRemark())) {
                                remarkText.setText(device.getProductName());
                            } else {
                                remarkText.setText(device.getRemark());
                            }
                        }
                        // Concatenating with "" turns any value, even null, into text. "0" checks
                        // arm, "1" checks disarm, and every other value, including "null", checks
                        // stay.
                        String arm_disarm = "" + cache.get("Arm_Disarm");
                        if ("0".equals(arm_disarm)) {
                            armRadio.setChecked(true);
                        } else if ("1".equals(arm_disarm)) {
                            disarmRadio.setChecked(true);
                        } else {
                            stayRadio.setChecked(true);
                        }
                        boolean siren = (boolean) cache.get("Siren");
                        sirenCheck.setChecked(siren);

                        String power = cache.get("Power") + "";

                        // The resource is set first so that the level calls below apply to this
                        // drawable.
                        batteryIcon.setImageResource(R.drawable.battery_signal);
                        // Power picks a battery_signal level: 128 gives 11, 0 to 19 gives 1, and
                        // otherwise the first digit decides, so "45" gives 4. "100" (leading 1) or
                        // a negative value falls through to 10. A non-numeric value throws in
                        // Integer.valueOf and is caught below.
                        if (power.equals("128")) {
                            batteryIcon.setImageLevel(11);
                        } else if (Integer.valueOf(power) >= 0 && Integer.valueOf(power) < 20) {
                            batteryIcon.setImageLevel(1);
                        } else if (power.startsWith("2")) {
                            batteryIcon.setImageLevel(2);
                        } else if (power.startsWith("3")) {
                            batteryIcon.setImageLevel(3);
                        } else if (power.startsWith("4")) {
                            batteryIcon.setImageLevel(4);
                        } else if (power.startsWith("5")) {
                            batteryIcon.setImageLevel(5);
                        } else if (power.startsWith("6")) {
                            batteryIcon.setImageLevel(6);
                        } else if (power.startsWith("7")) {
                            batteryIcon.setImageLevel(7);
                        } else if (power.startsWith("8")) {
                            batteryIcon.setImageLevel(8);
                        } else if (power.startsWith("9")) {
                            batteryIcon.setImageLevel(9);
                        } else {
                            batteryIcon.setImageLevel(10);
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }


                    break;
                case GET_STATUE:
                    // Only sends the request; the answer comes back through onDeviceDataReceived,
                    // not through this handler.
                    if (device != null) gizManager.requestDeviceStatus(device);
                    break;
                case GET_STATUE_TIMEOUT:
                    // Fires 10 seconds after onResume unless an UPDATE_UI with cached data has
                    // cancelled it.
                    DialogHelper.dismissDialogs(progressDialog);
                    ToastUtil.showShort(MainControlActivity_W1.this, R.string.no_data_response);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_control_w1);
        // Null if the Intent lacks the extra; onResume and onDestroy check for that case.
        device = (GizWifiDevice) getIntent().getParcelableExtra("GizWifiDevice");
        initViews();
    }

    private void initViews() {
        remarkText = (TextView) findViewById(R.id.tv_remark);
        RadioButton remote = (RadioButton) findViewById(R.id.rb_remote);
        RadioButton sensor = (RadioButton) findViewById(R.id.rb_sensor);
        sirenCheck = (CheckBox) findViewById(R.id.cb_siren);
        RadioButton socket = (RadioButton) findViewById(R.id.rb_socket);
        RadioButton phone = (RadioButton) findViewById(R.id.rb_phone);
        RadioButton settings = (RadioButton) findViewById(R.id.rb_settings);
        armRadio = (RadioButton) findViewById(R.id.rb_arm);
        disarmRadio = (RadioButton) findViewById(R.id.rb_disarm);
        stayRadio = (RadioButton) findViewById(R.id.rb_stay);
        batteryIcon = (ImageView) findViewById(R.id.iv_battery);

        RelativeLayout rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);

        remote.setOnClickListener(this);
        sensor.setOnClickListener(this);
        sirenCheck.setOnClickListener(this);
        socket.setOnClickListener(this);
        phone.setOnClickListener(this);
        settings.setOnClickListener(this);
        armRadio.setOnClickListener(this);
        disarmRadio.setOnClickListener(this);
        stayRadio.setOnClickListener(this);
        rl_back.setOnClickListener(this);
        iv_back.setOnClickListener(this);

        // Created once here and shown again on each onResume through DialogHelper.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loging));
    }

    @Override
    public void onClick(View v) {
        // The navigation cases pass the device under the same "GizWifiDevice" key that onCreate
        // reads.
        switch (v.getId()) {
            case R.id.iv_back:
            case R.id.rl_back:
                finish();
                break;
            case R.id.rb_remote:
                Intent rIntent = new Intent(this, RemoteActivity.class);
                rIntent.putExtra("GizWifiDevice", device);
                startActivity(rIntent);
                break;
            case R.id.rb_sensor:
                Intent zIntent = new Intent(this, ZoneActivity.class);
                zIntent.putExtra("GizWifiDevice", device);
                startActivity(zIntent);
                break;
            case R.id.rb_socket:
                Intent sIntent = new Intent(this, SocketActivity.class);
                sIntent.putExtra("GizWifiDevice", device);
                startActivity(sIntent);
                break;
            case R.id.rb_phone:
                Intent pIntent = new Intent(this, PhoneActivity.class);
                pIntent.putExtra("GizWifiDevice", device);
                startActivity(pIntent);
                break;
            case R.id.rb_settings:
                Intent setIntent = new Intent(this, SettingsActivity.class);
                setIntent.putExtra("GizWifiDevice", device);
                startActivity(setIntent);
                break;
            case R.id.rb_arm:
                // Command values mirror the mapping read in UPDATE_UI: "0" is arm, "1" is disarm
                // and "2" is stay. The radio button checks at once, and the next report for this
                // device redraws it from the device's own value.
                gizManager.sendCommand(device, "Arm_Disarm", "0");
                break;
            case R.id.rb_disarm:
                gizManager.sendCommand(device, "Arm_Disarm", "1");
                break;
            case R.id.rb_stay:
                gizManager.sendCommand(device, "Arm_Disarm", "2");
                break;
            case R.id.cb_siren:
                // A CheckBox toggles before its click listener runs, so isChecked() here is the
                // new state the user chose.
                gizManager.sendCommand(device, "Siren", sirenCheck.isChecked());
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (device != null) {
            // The listener is attached before the first request is queued, so a reply cannot
            // arrive with no listener set.
            device.setListener(deviceListener);
            DialogHelper.showDialogIfNeeded(this, progressDialog);
            // Sends one request now and retries at 2, 4 and 7 seconds; the timeout at 10 seconds
            // shows the no-data toast if none of them produced a report.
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
        DialogHelper.dismissDialogs(progressDialog, alertDialog);
        // A null token removes every pending message, so no poll or timeout fires after the views
        // are gone.
        handler.removeCallbacksAndMessages(null);
        // Skipped if the activity started without a device.
        if (device != null) {
            device.setSubscribe(false);
            device.setListener(null);
        }
    }

    /**
     * 设备密码既不是默认的123456，也与保存的密码不同时，弹出密码输入对话框
     */
    protected void checkPassword(String device_password) {
        // Empty hex text means there is nothing to check, so no dialog is shown.
        if (StringUtil.isEmpty(device_password)) return;
        final String did = device.getDid();
        String password = cloudConfig.getDevicePassword(did);
        Logger.info("jdoe", "checkPwd");

        // The dialog appears only when the device password is neither 123456 nor the value stored
        // for this did. It is not opened while an earlier one is still showing, so repeated
        // reports do not stack dialogs.
        if (!device_password.equals("123456") && !device_password.equals(password)) {
            if (alertDialog == null || !alertDialog.isShowing()) {
                alertDialog = DialogHelper.showNewPasswordDialog(MainControlActivity_W1.this, device_password, new DialogCallback() {
                    @Override
                    public void onConfirm(String pwd, DialogInterface dialog) {
                        // Stores the entered pwd under this did through cloudConfig; later checks
                        // compare against that stored value, so once it matches the device
                        // password no dialog appears.
                        cloudConfig.setDevicePassword(did, pwd);
                    }
                },6);//主机密码长度限制6位
                DialogHelper.showDialogIfNeeded(MainControlActivity_W1.this, alertDialog);
            }
        }
    }

    @Override
    public void onDeviceDataReceived(GizWifiDevice device, ConcurrentHashMap<String, Object> data) {
        // Reports that are empty, or that come from another device (did matched ignoring case),
        // are dropped, so they neither wipe the cache nor trigger a redraw.
        if (data.isEmpty() || !device.getDid().equalsIgnoreCase(this.device.getDid())) return;
        // Clearing before putAll keeps keys missing from this report from holding stale values.
        cache.clear();
        cache.putAll(data);
        // View updates are left to the handler, which runs them on the main thread.
        handler.sendEmptyMessage(Handler_key.UPDATE_UI.ordinal());
    }

    /**
     * Ordinals serve as msg.what values. Senders and handleMessage both go through ordinal() and
     * values(), so reordering stays consistent, but any other what value fails.
     */
    private enum Handler_key {
        UPDATE_UI, GET_STATUE, GET_STATUE_TIMEOUT
    }
}
