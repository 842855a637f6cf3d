/*
 * Shows and controls one alarm panel of the K5 kind, reached through a GizWifiDevice handed in by
 * the starting Intent. The saved device password decides the mode. Zero in currentUser means the
 * admin view, and 1 to 8 means that user's view. onResume queues repeated status requests on the
 * handler. When onDeviceDataReceived copies a reply into the shared cache, the RECEIVED message
 * parses it into users, adminPassword, zoneState and the delays, and then calls verifyAccess.
 * verifyAccess can open the password dialog, whose confirm step switches the mode and redraws the
 * zone boxes. Clicks on radios, rows, pickers and zone boxes turn into gizManager.sendCommand
 * calls or start other screens.
 */
package com.selbenix.moudle.k5.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.f.net.ActivityUtil;
import com.f.net.DialogCallback;
import com.f.net.DialogHelper;
import com.f.net.DialogHelper.PickerListener;
import com.f.net.HexUtil;
import com.f.net.Logger;
import com.f.net.StringUtil;
import com.f.net.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.gplay.w2.R;
import com.selbenix.common.GizWifiManager;
import com.selbenix.moudle.k5.entity.UserEntity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Acts as both click listener and checked-change listener, so one onClick switch and one
 * onCheckedChanged switch serve every view wired up in bindViews and bindClickListeners.
 */
public class MainControlActivity_K5 extends BaseActivity implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private ImageView editImage;
    private ImageView changeModeImage;
    private TextView titleText;
    private TextView armDelayText;

    private TextView alarmDelayText;
    private TextView modeText;
    private RadioButton armRadio, disarmRadio, stayRadio;
    private CheckBox zone1Box, zone2Box, zone3Box, zone4Box, zone5Box,
            zone6Box, zone7Box, zone8Box, zone9Box, zone10Box;

    private ProgressDialog progressDialog;

    private LinearLayout statusLayout, alarmNumLayout, outletLayout,
            autoSwitchLayout, autoArmLayout, delayLayout, ringTimeLayout,
            alarmTimeLayout, delayAlarmLayout, adminLayout, userLayout;

    /**
     * Holds the strings "0" to "255" that both delay pickers offer, so a chosen delay always fits
     * in two hex digits.
     */
    private String[] pickerValues;
    private Dialog modeDialog;
    private Dialog delayDialog;
    private Dialog warnDialog;

    /**
     * Comes from the "GizWifiDevice" extra. Most handlers check it for null, but onCreate,
     * verifyAccess and the pickers use it directly.
     */
    private GizWifiDevice device;

    /**
     * Cached copies of the last parsed reply. The delays preselect the pickers, openZone triggers
     * the force-arm warning, and version controls whether the mode switch icon is visible.
     */
    private int armDelay, alarmDelay, openZone, version;


    /**
     * Sixteen '0' or '1' characters, one per zone bit, read from the right. Index 15 is zone 1 and
     * index 6 is zone 10. It starts as all zeros so refreshZoneViews can index it before any reply
     * arrives.
     */
    private StringBuilder zoneState = new StringBuilder("0000000000000000");
    /**
     * Zero selects admin mode, and 1 to 8 select a user slot. refreshZoneViews ignores any other
     * value.
     */
    private int currentUser = 0;

    private String adminPassword = "";
    /**
     * Refilled with exactly eight entries, User1 to User8, on every parsed reply. isPasswordValid
     * and refreshZoneViews index it by currentUser - 1.
     */
    private ArrayList<UserEntity> users = new ArrayList<UserEntity>(8);
    /**
     * Written by isPasswordValid and read right after by the dialog's confirm button to choose the
     * error toast. 0 means valid, and 1 to 4 name the reason for rejection.
     */
    private byte pwdErrorCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_k5);
        ActivityUtil.setupActivity(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        @SuppressWarnings("deprecation")
        Intent intent = getIntent();
        if (intent != null) {
            device = intent.getParcelableExtra("GizWifiDevice");
        }

        bindViews();
        bindClickListeners();

        // Indexes match values, so the picker's preselected index armDelay or alarmDelay is also
        // the shown number.
        pickerValues = new String[256];
        for (int i = 0; i < 256; i++) {
            pickerValues[i] = i + "";
        }


        //如果用户密码长度为5，要根据第一位显示对应的防区
        String user = cloudConfig.getDevicePassword(device.getDid());
        // The saved password selects the starting view. For "31234" the length is 5 and the first
        // digit 3 lies in 1..8, so user 3's view opens. A six-digit or any other saved value opens
        // the admin view. The first character is parsed before the length check, so it must be a
        // digit.
        int userNumber = Integer.parseInt(user.substring(0, 1));
        if (user.length() == 5 && userNumber >= 1 && userNumber <= 8) {//是普通用户密码 ，区分普通用户1~8

            currentUser = Integer.parseInt(user.substring(0, 1));
            showUserMode();
        } else {//不是普通用户密码，则是管理员密码
            currentUser = 0;
            showAdminMode();
        }
    }

    /**
     * Looks up every view and creates the progress dialog. It must run before bindClickListeners
     * and before any show*Mode call, which write to these fields.
     */
    private void bindViews() {
        ImageView menu = (ImageView) findViewById(R.id.ivMenu);
        editImage = (ImageView) findViewById(R.id.tv_bianji);
        menu.setOnClickListener(this);
        editImage.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.tvTitle_name);
        modeText = (TextView) findViewById(R.id.tv_mode);
        armDelayText = (TextView) findViewById(R.id.tv_delay);
        alarmDelayText = (TextView) findViewById(R.id.tv_delayAlarm);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(
                R.string.loging));
        armRadio = (RadioButton) findViewById(R.id.rb_arm);
        disarmRadio = (RadioButton) findViewById(R.id.rb_disarm);
        stayRadio = (RadioButton) findViewById(R.id.rb_stay);

        statusLayout = (LinearLayout) findViewById(R.id.ll_status);
        alarmNumLayout = (LinearLayout) findViewById(R.id.ll_alarmNum);
        outletLayout = (LinearLayout) findViewById(R.id.ll_outlet);
        autoSwitchLayout = (LinearLayout) findViewById(R.id.ll_autoSwitch);
        autoArmLayout = (LinearLayout) findViewById(R.id.ll_autoArm);
        delayLayout = (LinearLayout) findViewById(R.id.ll_delay);


        ringTimeLayout = (LinearLayout) findViewById(R.id.ll_ringTime);
        alarmTimeLayout = (LinearLayout) findViewById(R.id.ll_alarmTime);
        delayAlarmLayout = (LinearLayout) findViewById(R.id.ll_delayAlarm);
        changeModeImage = (ImageView) findViewById(R.id.iv_changeMode);

        adminLayout = (LinearLayout) findViewById(R.id.ll_00);
        userLayout = (LinearLayout) findViewById(R.id.ll_user);


        zone1Box = (CheckBox) findViewById(R.id.cb_zone1);
        zone2Box = (CheckBox) findViewById(R.id.cb_zone2);
        zone3Box = (CheckBox) findViewById(R.id.cb_zone3);
        zone4Box = (CheckBox) findViewById(R.id.cb_zone4);
        zone5Box = (CheckBox) findViewById(R.id.cb_zone5);
        zone6Box = (CheckBox) findViewById(R.id.cb_zone6);
        zone7Box = (CheckBox) findViewById(R.id.cb_zone7);
        zone8Box = (CheckBox) findViewById(R.id.cb_zone8);
        zone9Box = (CheckBox) findViewById(R.id.cb_zone9);
        zone10Box = (CheckBox) findViewById(R.id.cb_zone10);

        // All ten zone boxes start wired to this activity. refreshZoneViews later detaches the
        // listener from zones the current user does not control.
        zone1Box.setOnCheckedChangeListener(this);
        zone2Box.setOnCheckedChangeListener(this);
        zone3Box.setOnCheckedChangeListener(this);
        zone4Box.setOnCheckedChangeListener(this);
        zone5Box.setOnCheckedChangeListener(this);
        zone6Box.setOnCheckedChangeListener(this);
        zone7Box.setOnCheckedChangeListener(this);
        zone8Box.setOnCheckedChangeListener(this);
        zone9Box.setOnCheckedChangeListener(this);
        zone10Box.setOnCheckedChangeListener(this);


    }

    private void bindClickListeners() {

        changeModeImage.setOnClickListener(this);
        armRadio.setOnClickListener(this);
        disarmRadio.setOnClickListener(this);
        stayRadio.setOnClickListener(this);
        statusLayout.setOnClickListener(this);
        alarmNumLayout.setOnClickListener(this);
        outletLayout.setOnClickListener(this);
        autoSwitchLayout.setOnClickListener(this);
        autoArmLayout.setOnClickListener(this);
        delayLayout.setOnClickListener(this);
        ringTimeLayout.setOnClickListener(this);
        alarmTimeLayout.setOnClickListener(this);
        delayAlarmLayout.setOnClickListener(this);
    }

    /**
     * Every return to the foreground starts a new round of status polling, so data edited in the
     * child screens is read again.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshStatus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any dialog still open so it does not outlive the window. The device then stops
        // getting updates for this screen.
        DialogHelper.dismissDialogs(progressDialog, modeDialog, delayDialog, warnDialog);
        if (device != null) {
            device.setSubscribe(false);
            device.setListener(null);
        }
        // 移出所有消息
        handler.removeCallbacksAndMessages(null);
        // Later refreshStatus calls see the null and return early, so no polling restarts after
        // destroy.
        handler = null;
    }

    /**
     * Starts one polling round. One request goes out now and three more follow at 2, 4 and 7
     * seconds, and a timeout fires at 10 seconds. The first usable reply in RECEIVED removes
     * whatever is still queued. The title shows the device remark, or the product name when the
     * remark is empty.
     */
    private void refreshStatus() {
        if (handler == null) return;
        if (device == null) return;
        // The listener is set again here because onDestroy of this or another screen may have
        // cleared it on the same device object.
        if (deviceListener != null) {
            device.setListener(deviceListener);
        }
        DialogHelper.showDialogIfNeeded(this, progressDialog);
        handler.sendEmptyMessage(handler_key.GET_STATUE.ordinal());
        handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 2000);
        handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 4000);
        handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 7000);
        handler.sendEmptyMessageDelayed(handler_key.GET_STATUE_TIMEOUT.ordinal(), 10000);

        if (device != null) {
            if (StringUtil.isEmpty(device.getRemark())) {
                titleText.setText(device.getProductName());
            } else {
                titleText.setText(device.getRemark());
            }
        }
    }

    /**
     * Runs on the main thread. It turns polling ticks into device requests and turns a stored
     * reply into screen state.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what is always an ordinal of handler_key, so the enum order and these lookups
            // must stay in step.
            handler_key key = handler_key.values()[msg.what];
            switch (key) {
                // Reached only when no RECEIVED with data removed it within 10 seconds. It hides
                // the spinner and reports that nothing came back.
                case GET_STATUE_TIMEOUT:
                    DialogHelper.dismissDialogs(progressDialog);
                    ToastUtil.showShort(MainControlActivity_K5.this,R.string.no_data_response);
                    break;
                case GET_STATUE:
                    if (device != null) {
                        gizManager.requestDeviceStatus(device);
                    }
                    break;
                // Reads the snapshot that onDeviceDataReceived put into cache. The pending polls
                // and the timeout are removed only when the snapshot has entries.
                case RECEIVED:
                    DialogHelper.dismissDialogs(progressDialog);
                    if (cache != null && cache.size() > 0) {
                        handler.removeMessages(handler_key.GET_STATUE_TIMEOUT.ordinal());
                        handler.removeMessages(handler_key.GET_STATUE.ordinal());
                        try {
                            // Builds one UserEntity for each slot 1 to 8 from keys like
                            // "User1Password" and "User1CtrlZone". The password is kept as the hex
                            // text of its bytes, which is what isPasswordValid compares against.
                            users.clear();
                            for (int i = 0; i < 8; i++) {
                                String pwd_key = String.format(Locale.US, "User%dPassword", i + 1);
                                String zone_key = String.format(Locale.US, "User%dCtrlZone", i + 1);
                                String pwd_given = GizWifiManager.bytesToHexString((byte[]) cache.get(pwd_key));
                                // The zone mask is turned into a binary string. Later code reads
                                // character 0 as the enable flag and characters 15 down to 6 as
                                // zones 1 to 10, so the string needs at least 16 characters.
                                String zone_given = HexUtil.hexToBinaryText(GizWifiManager.bytesToHexString((byte[]) cache.get(zone_key)));

                                UserEntity userEntity = new UserEntity();
                                userEntity.setPwd(pwd_given);
                                userEntity.setPwd_key(pwd_key);
                                userEntity.setZone(zone_given);
                                userEntity.setZone_key(zone_key);
                                userEntity.setEnable(zone_given.charAt(0) == '1');

                                // Builds a readable zone list. Zone j+1 is read at index 15 - j,
                                // and zone 10 is written as "10-99". For "1000000000000101" the
                                // loop yields "1, 3, ", trim makes "1, 3,", and the trailing comma
                                // is cut to give "1, 3". With bits for zones 1 and 10 it gives "1,
                                // 10-99".
                                StringBuilder zone_sb = new StringBuilder();
                                for (int j = 0; j < 10; j++) {
                                    if (j == 9) {
                                        zone_sb.append(zone_given.charAt(15 - j) == '1' ? "10-99" : "");
                                    } else {
                                        zone_sb.append(zone_given.charAt(15 - j) == '1' ? (j + 1) + ", " : "");
                                    }
                                }
                                String zoneStr = zone_sb.toString().trim();
                                if (zoneStr.length() > 0 && zoneStr.charAt(zoneStr.length() - 1) == ',') {
                                    zoneStr = zoneStr.substring(0, zoneStr.length() - 1);
                                }
                                // An empty list shows the "no zone" text. Otherwise the list gets
                                // the zone label added to it.
                                if (StringUtil.isEmpty(zoneStr)) {
                                    userEntity.setZoneStr(getString(R.string.zone_null));
                                } else {
                                    userEntity.setZoneStr(zoneStr + " " + getString(R.string.zone));
                                }
                                users.add(userEntity);
                            }
                            adminPassword = GizWifiManager.bytesToHexString((byte[]) cache.get("Password"));

                            // Replaced in place, not reassigned, so the field keeps one
                            // StringBuilder that refreshZoneViews and onCheckedChanged both read.
                            String zoneArm = GizWifiManager.bytesToHexString((byte[]) cache.get("SingleZoneArm"));
                            zoneState.delete(0, zoneState.length());
                            zoneState.append(HexUtil.hexStringToBits(zoneArm));
                            // Runs after users and adminPassword are refilled, because its checks
                            // compare the saved password against this fresh data.
                            verifyAccess();

                            // Status 0 checks arm, 1 checks disarm and any other value checks
                            // stay. onClick sends the same numbers back.
                            int status = (Integer) cache.get("Status");
                            openZone = (Integer) cache.get("OpenZone");
                            if (status == 0) {
                                armRadio.setChecked(true);
                            } else if (status == 1) {
                                disarmRadio.setChecked(true);
                            } else {
                                stayRadio.setChecked(true);
                            }

                            // Each delay is one or more bytes read as a hex number. For the byte
                            // 0x1E the text is "1E", which parses to 30 and is shown as "30s".
                            armDelay = Integer.parseInt(HexUtil.bytesToHex((byte[]) cache.get("ArmDelay")).trim(), 16);
                            armDelayText.setText(armDelay + "s");

                            alarmDelay = Integer.parseInt(HexUtil.bytesToHex((byte[]) cache.get("AlarmDelay")).trim(), 16);
                            alarmDelayText.setText(alarmDelay + "s");

                            // Version is read as hex, and the mode switch icon is shown only when
                            // the value is at least 20.
                            version = Integer.parseInt(GizWifiManager.bytesToHexString((byte[]) cache.get("Version")).trim(), 16);
                            changeModeImage.setVisibility(version >= 20 ? View.VISIBLE : View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Message codes for the handler. The handler uses each one's ordinal as Message.what and
     * decodes it with values().
     */
    private enum handler_key {
        RECEIVED, GET_STATUE, GET_STATUE_TIMEOUT
    }


    /**
     * Handles the navigation rows, the two delay pickers, the mode switch and the three state
     * radios. Each row that opens another screen passes the device as "currentDevice" and does
     * nothing when the device is null.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_bianji:
                Intent intent_edit = new Intent(MainControlActivity_K5.this,DeviceInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("currentDevice", device);
                intent_edit.putExtras(bundle);
                startActivity(intent_edit);
                break;

            case R.id.ivMenu:
                finish();
                break;

            case R.id.ll_status:
                if(device==null) return;
                Intent intent1 = new Intent(MainControlActivity_K5.this,ZoneStatusActivity.class);
                intent1.putExtra("currentDevice", device);
                startActivity(intent1);
                break;
            case R.id.ll_alarmNum:
                if(device==null) return;
                Intent intent2 = new Intent(MainControlActivity_K5.this,AlarmNumActivity.class);
                intent2.putExtra("currentDevice", device);
                startActivity(intent2);
                break;
            case R.id.ll_outlet:
                if(device==null) return;
                Intent intent4 = new Intent(MainControlActivity_K5.this,RelayActivity.class);
                intent4.putExtra("currentDevice", device);
                startActivity(intent4);
                break;
            case R.id.ll_autoSwitch:
                if(device==null) return;
                Intent intent_s = new Intent(MainControlActivity_K5.this,TimingSwitchActivity.class);
                intent_s.putExtra("currentDevice", device);
                // Both timing screens get a "timingType" extra. This row passes 0 and the auto-arm
                // row passes 2.
                intent_s.putExtra("timingType",0);
                startActivity(intent_s);
                break;
            case R.id.ll_autoArm:
                if(device==null) return;
                Intent intent_a = new Intent(MainControlActivity_K5.this,TimingBCFActivity.class);
                intent_a.putExtra("currentDevice", device);
                intent_a.putExtra("timingType", 2);
                startActivity(intent_a);
                break;
            case R.id.ll_delay:
                // Picker results are sent as a single byte. For "30" the hex is "1e", and for "5"
                // it is "5", which the loop pads to "05". The largest choice, 255, gives "ff".
                delayDialog = DialogHelper.showPickerDialog(this, this.getString(R.string.yanshi_bufang_time), pickerValues, armDelay, new PickerListener() {

                    @Override
                    public void onValueSelected(String str) {
                        String hex = Integer.toHexString(Integer.parseInt(str));
                        int len = hex.length();
                        for (int i = 0; i < 2 - len; i++) {
                            hex = "0" + hex;
                        }
                        gizManager.sendCommand(device, "ArmDelay", HexUtil.hexToBytes(hex));
                    }
                });
                delayDialog.show();
                break;

            case R.id.ll_ringTime:
                if(device==null) return;
                Intent intent5 = new Intent(MainControlActivity_K5.this,ZoneNameActivity.class);
                intent5.putExtra("currentDevice", device);
                startActivity(intent5);
                break;
            case R.id.ll_alarmTime:
                if(device==null) return;
                Intent intent6 = new Intent(MainControlActivity_K5.this,RemoteNameActivity.class);
                intent6.putExtra("currentDevice", device);
                startActivity(intent6);
                break;
            case R.id.ll_delayAlarm:
                // Same one-byte encoding as the arm delay picker, but sent under "AlarmDelay".
                delayDialog = DialogHelper.showPickerDialog(this,getString(R.string.yanshi_baojing_time), pickerValues, alarmDelay, new PickerListener() {

                    @Override
                    public void onValueSelected(String str) {
                        String hex = Integer.toHexString(Integer.parseInt(str));
                        int len = hex.length();
                        for (int i = 0; i < 2 - len; i++) {
                            hex = "0" + hex;
                        }
                        gizManager.sendCommand(device, "AlarmDelay", HexUtil.hexToBytes(hex));
                    }
                });
                delayDialog.show();
                break;
            // Lets the user enter a different admin or user password. A valid entry is saved for
            // this device and switches the view. Cancelling the dialog finishes the activity.
            case R.id.iv_changeMode:
                if (modeDialog != null && modeDialog.isShowing()) {
                    return;
                }
                modeDialog = createPasswordDialog(this, new DialogCallback() {
                    public void onConfirm(String pwdStr, final DialogInterface dialog) {
                        cloudConfig.setDevicePassword(device.getDid(), pwdStr);
                        if (pwdStr.length() == 6) {//管理员密码
                            currentUser = 0;
                            showAdminMode();
                        } else {
                            currentUser = Integer.parseInt(pwdStr.substring(0, 1));
                            showUserMode();
                        }
                    }
                }, 6);

                DialogHelper.showDialogIfNeeded(this, modeDialog);
                break;

            // With open zones a warning dialog is shown, but the arm command goes out anyway.
            // Admin sends Status 0. A user sends a "NoUse" frame made of the user bits, a "0000"
            // action part, and "0000" hex padding.
            case R.id.rb_arm:
                if (openZone != 0) {
                    warnDialog = DialogHelper.showContextConfirmDialog(this, getString(R.string.warm), String.format(getString(R.string.zone_force_arm), openZone), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    warnDialog.show();
                }
                if (currentUser == 0) {
                    gizManager.sendCommand(device, "Status", new Integer(0));
                } else {
                    // For user 3, if toBinaryByte gives "00000011", then mode is "0011" + "0000" =
                    // "00110000". Assuming four bits per hex digit, binaryToHex makes "30", and
                    // the command bytes come from "300000".
                    String mode = HexUtil.toBinaryByte(currentUser).substring(4) + "0000";
                    gizManager.sendCommand(device, "NoUse",HexUtil.hexToBytes(HexUtil.binaryToHex(mode) + "0000"));
                }
                break;
            // Disarm follows the arm path but uses Status 1 for admin, or the "0100" action part
            // after the user bits.
            case R.id.rb_disarm:
                if (currentUser == 0) {
                    gizManager.sendCommand(device, "Status", new Integer(1));
                } else {
                    String mode = HexUtil.toBinaryByte(currentUser).substring(4) + "0100";
                    gizManager.sendCommand(device, "NoUse",HexUtil.hexToBytes(HexUtil.binaryToHex(mode) + "0000"));
                }
                break;
            // Stay is offered only in admin mode because showUserMode hides this radio. It always
            // sends Status 2 after any open-zone warning.
            case R.id.rb_stay:
                if (openZone != 0) {
                    warnDialog = DialogHelper.showContextConfirmDialog(this,
                            getString(R.string.warm),
                            String.format(getString(R.string.zone_force_arm), openZone),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    warnDialog.show();
                }
                gizManager.sendCommand(device, "Status", new Integer(2));
                break;

            default:
                break;
        }

    }

    /**
     * Checks the saved password against data just read from the device. On a mismatch it opens the
     * password dialog, unless one is already showing. On a match it redraws the zone boxes. It
     * does nothing until both adminPassword and users are filled.
     */
    protected void verifyAccess() {
        if (StringUtil.isEmpty(adminPassword) || users.isEmpty()) {
            return;
        }
        final String did = device.getDid();
        String savedPassword = cloudConfig.getDevicePassword(did);

        Logger.info("TAG", "保存密码=***;设备实时管理员密码 = ***");

        // A five-character saved value is checked as a user password through isPasswordValid. Any
        // other length is compared directly with the device's admin password.
        if (savedPassword.length() == 5) {//普通用户
            if (!isPasswordValid(savedPassword) && (modeDialog == null || !modeDialog.isShowing())) {
                modeDialog = createPasswordDialog(this, new DialogCallback() {

                    @Override
                    public void onConfirm(String pwdStr, final DialogInterface dialog) {
                        cloudConfig.setDevicePassword(did, pwdStr);
                        if (pwdStr.length() == 6) {//管理员密码
                            currentUser = 0;
                            showAdminMode();
                        } else {
                            currentUser = Integer.parseInt(pwdStr.substring(0, 1));
                            showUserMode();
                        }
                    }
                }, 6);
                DialogHelper.showDialogIfNeeded(this, modeDialog);
            } else {
                refreshZoneViews();
            }
        } else {//管理员密码
            if (!savedPassword.equals(adminPassword) && (modeDialog == null || !modeDialog.isShowing())) {
                modeDialog = createPasswordDialog(this, new DialogCallback() {
                    @Override
                    public void onConfirm(String pwdStr, final DialogInterface dialog) {
                        cloudConfig.setDevicePassword(did, pwdStr);
                        if (pwdStr.length() == 6) {//管理员密码
                            currentUser = 0;
                            showAdminMode();
                        } else {
                            currentUser = Integer.parseInt(pwdStr.substring(0, 1));
                            showUserMode();
                        }
                    }
                }, 6);
                DialogHelper.showDialogIfNeeded(this, modeDialog);
            } else {
                refreshZoneViews();
            }
        }
    }

    /**
     * 创建K5密码输入框
     *
     * @param activity     the activity
     * @param callback     call back
     * @param max_pwd_size 密码最大长度
     * @return a dialog
     */
    private AlertDialog createPasswordDialog(final Activity activity, final DialogCallback callback, int max_pwd_size) {
        // Builds a modal numeric-entry dialog. Input is capped at max_pwd_size characters, and the
        // dialog cannot be cancelled by back press or an outside touch. The caller shows it.
        View v = View.inflate(activity, R.layout.dialog_edittext, null);
        final EditText et = (EditText) v.findViewById(R.id.et_input);
        et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max_pwd_size)});
        et.setInputType(EditorInfo.TYPE_CLASS_NUMBER);//只能输入数字
        et.setHint(activity.getResources().getString(R.string.device_or_user_pwd));

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.device_or_user_pwd))
                .setView(v)
                .setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    // Cancel writes true into the dialog's mShowing field and dismisses it, then
                    // closes the whole activity. Without a valid password the control screen is
                    // not kept.
                    public void onClick(DialogInterface d, int which) {
                        try {
                            Field field = d.getClass().getSuperclass().getDeclaredField("mShowing");
                            field.setAccessible(true);
                            field.set(d, true);
                            d.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        activity.finish();
                    }
                })
                .setPositiveButton(activity.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface d, int arg1) {
                        // Confirm checks the entry with isPasswordValid. On failure it shows the
                        // toast for pwdErrorCode and writes false into mShowing before calling
                        // dismiss, so the dialog can stay up for another try. On success it runs
                        // the callback first, then writes true and dismisses.
                        final String pwdStr = et.getText().toString();
                        if (!isPasswordValid(pwdStr)) {
                            if (pwdErrorCode == 1) {
                                android.widget.Toast.makeText(activity, activity.getResources().getString(R.string.pwd_wrong_k5_1),
                                        android.widget.Toast.LENGTH_SHORT).show();
                            } else if (pwdErrorCode == 2) {
                                android.widget.Toast.makeText(activity, activity.getResources().getString(R.string.pwd_wrong_k5_2),
                                        android.widget.Toast.LENGTH_SHORT).show();
                            } else if(pwdErrorCode==3){
                                android.widget.Toast.makeText(activity, activity.getResources().getString(R.string.pwd_wrong_k5_3),
                                        android.widget.Toast.LENGTH_SHORT).show();
                            } else if(pwdErrorCode==4){
                                android.widget.Toast.makeText(activity, activity.getResources().getString(R.string.pwd_wrong_k5_4),
                                        android.widget.Toast.LENGTH_SHORT).show();
                            }
                            try {
                                Field field = d.getClass().getSuperclass().getDeclaredField("mShowing");
                                field.setAccessible(true);
                                field.set(d, false);
                                d.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            callback.onConfirm(pwdStr, d);
                            try {
                                Field field = d.getClass().getSuperclass().getDeclaredField("mShowing");
                                field.setAccessible(true);
                                field.set(d, true);
                                d.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        // Half a second after showing, a Timer asks for the soft keyboard on the input field. The
        // dismiss listener hides it again.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    public void run() {
                        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(et, 0);
                    }
                }, 500);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(et.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        });
        return dialog;
    }

    /**
     * Accepts six digits equal to adminPassword, or five digits made of a user number and a
     * four-digit code. For "31234", slot 3 must be enabled and its stored password must equal
     * "1234". The error codes are 1 for a user number outside 1 to 8, 2 for a disabled slot, 3 for
     * a wrong code and 4 for a length other than 5 or 6.
     */
    private boolean isPasswordValid(String pwdStr) {
        if (pwdStr.length() == 6) {//管理员密码
            if (pwdStr.equals(adminPassword)) {
                pwdErrorCode = 0;
                return true;
            }
        } else if (pwdStr.length() == 5) {//普通用户密码
            int userNumber = Integer.parseInt(pwdStr.substring(0, 1));
            if (userNumber < 1 || userNumber > 8) {
                pwdErrorCode = 1;
                return false;
            }
            String userPwd = pwdStr.substring(1);
            // users must already hold all eight slots here, because an index up to 7 is read.
            UserEntity userEntity = users.get(userNumber - 1);
            if (!userEntity.isEnable()) {
                pwdErrorCode = 2;
            } else if (userEntity.getPwd().equals(userPwd)) {
                pwdErrorCode = 0;
                return true;
            } else {
                pwdErrorCode = 3;
            }
        }else {
            pwdErrorCode = 4;
        }
        return false;
    }

    /**
     * Admin view shows the admin panel, the stay radio and the edit icon. Both views end with
     * refreshZoneViews, which changes nothing while currentUser is 0.
     */
    private void showAdminMode() {
        modeText.setText(getString(R.string.k5_mode_admin));
        adminLayout.setVisibility(View.VISIBLE);
        userLayout.setVisibility(View.GONE);
        stayRadio.setVisibility(View.VISIBLE);
        editImage.setVisibility(View.VISIBLE);
        refreshZoneViews();
    }

    private void showUserMode() {
        modeText.setText(String.format(Locale.US,getString(R.string.k5_mode_user), currentUser));
        adminLayout.setVisibility(View.GONE);
        stayRadio.setVisibility(View.GONE);
        editImage.setVisibility(View.GONE);
        userLayout.setVisibility(View.VISIBLE);
        refreshZoneViews();
    }

    /**
     * Paints the ten zone boxes for the current user. The user's control mask picks each
     * background and decides whether the box keeps this listener. zoneState sets the checked
     * state.
     */
    private void refreshZoneViews() {
        // Needs all eight users and a user index from 1 to 9 exclusive, so admin mode and the time
        // before the first reply leave the boxes as they are.
        if (users.size() != 8 || currentUser <= 0 || currentUser >= 9) return;
        String ctrlZone = users.get(currentUser - 1).getZone();
        // 是否使能
        if (ctrlZone.charAt(15) == '1') {
            zone1Box.setBackgroundDrawable(getResources().getDrawable(R.drawable.bcf_repeat_press));
        } else {
            zone1Box.setBackgroundDrawable(getResources().getDrawable(R.drawable.press_uncheck));
        }
        // A zone the user does not control still shows its armed state, but it loses the listener,
        // so touching it sends nothing.
        zone1Box.setChecked(zoneState.charAt(15) == '1');
        zone1Box.setOnCheckedChangeListener(ctrlZone.charAt(15) == '1' ? this : null);

        if (ctrlZone.charAt(14) == '1') {
            zone2Box.setBackgroundDrawable(getResources().getDrawable(R.drawable.bcf_repeat_press));
        } else {
            zone2Box.setBackgroundDrawable(getResources().getDrawable(R.drawable.press_uncheck));
        }
        zone2Box.setChecked(zoneState.charAt(14) == '1');
        zone2Box.setOnCheckedChangeListener(ctrlZone.charAt(14) == '1' ? this : null);

        if (ctrlZone.charAt(13) == '1') {
            zone3Box.setBackgroundDrawable(getResources().getDrawable(R.drawable.bcf_repeat_press));
        } else {
            zone3Box.setBackgroundDrawable(getResources().getDrawable(R.drawable.press_uncheck));
        }
        zone3Box.setChecked(zoneState.charAt(13) == '1');
        zone3Box.setOnCheckedChangeListener(ctrlZone.charAt(13) == '1' ? this : null);

        if (ctrlZone.charAt(12) == '1') {
            zone4Box.setBackgroundDrawable(getResources().getDrawable(R.drawable.bcf_repeat_press));
        } else {
            zone4Box.setBackgroundDrawable(getResources().getDrawable(R.drawable.press_uncheck));
        }
        zone4Box.setChecked(zoneState.charAt(12) == '1');
        zone4Box.setOnCheckedChangeListener(ctrlZone.charAt(12) == '1' ? this : null);

        if (ctrlZone.charAt(11) == '1') {
            zone5Box.setBackgroundDrawable(getResources().getDrawable(R.drawable.bcf_repeat_press));
        } else {
            zone5Box.setBackgroundDrawable(getResources().getDrawable(R.drawable.press_uncheck));
        }
        zone5Box.setChecked(zoneState.charAt(11) == '1');
        zone5Box.setOnCheckedChangeListener(ctrlZone.charAt(11) == '1' ? this : null);

        if (ctrlZone.charAt(10) == '1') {
            zone6Box.setBackgroundDrawable(getResources().getDrawable(R.drawable.bcf_repeat_press));
        } else {
            zone6Box.setBackgroundDrawable(getResources().getDrawable(R.drawable.press_uncheck));
        }
        zone6Box.setChecked(zoneState.charAt(10) == '1');
        zone6Box.setOnCheckedChangeListener(ctrlZone.charAt(10) == '1' ? this : null);

        if (ctrlZone.charAt(9) == '1') {
            zone7Box.setBackgroundDrawable(getResources().getDrawable(R.drawable.bcf_repeat_press));
        } else {
            zone7Box.setBackgroundDrawable(getResources().getDrawable(R.drawable.press_uncheck));
        }
        zone7Box.setChecked(zoneState.charAt(9) == '1');
        zone7Box.setOnCheckedChangeListener(ctrlZone.charAt(9) == '1' ? this : null);

        if (ctrlZone.charAt(8) == '1') {
            zone8Box.setBackgroundDrawable(getResources().getDrawable(R.drawable.bcf_repeat_press));
        } else {
            zone8Box.setBackgroundDrawable(getResources().getDrawable(R.drawable.press_uncheck));
        }
        zone8Box.setChecked(zoneState.charAt(8) == '1');
        zone8Box.setOnCheckedChangeListener(ctrlZone.charAt(8) == '1' ? this : null);

        if (ctrlZone.charAt(7) == '1') {
            zone9Box.setBackgroundDrawable(getResources().getDrawable(R.drawable.bcf_repeat_press));
        } else {
            zone9Box.setBackgroundDrawable(getResources().getDrawable(R.drawable.press_uncheck));
        }
        zone9Box.setChecked(zoneState.charAt(7) == '1');
        zone9Box.setOnCheckedChangeListener(ctrlZone.charAt(7) == '1' ? this : null);

        // Zone 10 reads bit index 6 in both strings and uses the long background pair instead of
        // the square ones.
        if (ctrlZone.charAt(6) == '1') {
            zone10Box.setBackgroundDrawable(getResources().getDrawable(R.drawable.bcf_repeat_press_long));
        } else {
            zone10Box.setBackgroundDrawable(getResources().getDrawable(R.drawable.edit_bg_press_new));
        }
        zone10Box.setChecked(zoneState.charAt(6) == '1');
        zone10Box.setOnCheckedChangeListener(ctrlZone.charAt(6) == '1' ? this : null);
    }

    /**
     * Sends the user's single-zone arm change. zoneState is not changed here, so the next status
     * reply redraws the boxes from device data.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // setChecked calls in refreshZoneViews also reach this method. Only a box the user is
        // actually pressing goes on to send a command.
        if (!buttonView.isPressed()) return;
        StringBuilder sb = new StringBuilder(HexUtil.toBinaryByte(currentUser).substring(4));
        // zoneState from index 6 is zone 10 down to zone 1. Reversing it puts zone 1 at index 0,
        // so zone n is replaced at index n-1.
        StringBuilder sb_zone = new StringBuilder(zoneState.substring(6)).reverse();
        switch (buttonView.getId()) {
            case R.id.cb_zone1:
                // Each frame is the user bits, then "11", then the ten zone bits, then eight
                // zeros. With an eight-character toBinaryByte that gives 4 + 2 + 10 + 8 = 24 bits,
                // which is three bytes.
                sb.append("11").append(sb_zone.replace(0, 1, isChecked ? "1" : "0")).append("00000000");
                break;
            case R.id.cb_zone2:
                sb.append("11").append(sb_zone.replace(1, 2, isChecked ? "1" : "0")).append("00000000");
                break;
            case R.id.cb_zone3:
                sb.append("11").append(sb_zone.replace(2, 3, isChecked ? "1" : "0")).append("00000000");
                break;
            case R.id.cb_zone4:
                sb.append("11").append(sb_zone.replace(3, 4, isChecked ? "1" : "0")).append("00000000");
                break;
            case R.id.cb_zone5:
                sb.append("11").append(sb_zone.replace(4, 5, isChecked ? "1" : "0")).append("00000000");
                break;
            case R.id.cb_zone6:
                sb.append("11").append(sb_zone.replace(5, 6, isChecked ? "1" : "0")).append("00000000");
                break;
            case R.id.cb_zone7:
                sb.append("11").append(sb_zone.replace(6, 7, isChecked ? "1" : "0")).append("00000000");
                break;
            case R.id.cb_zone8:
                sb.append("11").append(sb_zone.replace(7, 8, isChecked ? "1" : "0")).append("00000000");
                break;
            case R.id.cb_zone9:
                sb.append("11").append(sb_zone.replace(8, 9, isChecked ? "1" : "0")).append("00000000");
                break;
            case R.id.cb_zone10:
                sb.append("11").append(sb_zone.replace(9, 10, isChecked ? "1" : "0")).append("00000000");
                break;
        }
        gizManager.sendCommand(device, "NoUse", HexUtil.hexToBytes(HexUtil.binaryToHex(sb.toString())));
    }

    /**
     * Called with each device update. It keeps only non-empty data for this screen's device,
     * replaces the whole cache, and leaves parsing to the handler on the main thread.
     */
    @Override
    public void onDeviceDataReceived(GizWifiDevice device, ConcurrentHashMap<String, Object> map) {
        if (map.isEmpty()) {
            return;
        }
        if (!device.getDid().equalsIgnoreCase(this.device.getDid())) return;
        // The cache is cleared before putAll, so keys missing from the new map do not keep old
        // values.
        cache.clear();
        cache.putAll(map);
        handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
    }
}
