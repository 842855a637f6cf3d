/*
 * Manages the eight probers of one zone of a Gizwits Wi-Fi device, showing which are learned and
 * sending commands to learn, add by QR code, delete, delete all or rename them. onResume calls
 * requestStatus, which queues status requests and a timeout on the handler. onDeviceDataReceived
 * copies data for this device into cache and posts RECEIVED. That step cancels the pending retry
 * and timeout, splits this zone's SensorStatus byte into eight bits and redraws through
 * refreshStudyView or refreshCodeView, depending on mode. Those refresh methods set the
 * proberLearned flags that onClick reads to decide what a tap on a prober icon sends.
 */
package com.selbenix.moudle.w1.activity.device;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.codec.encoder.ByteEncoder;
import com.f.net.DialogHelper;
import com.f.net.HexUtil;
import com.f.net.NetworkUtils;
import com.f.net.StringUtil;
import com.f.net.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.w1.activity.dialog.StudyErrorDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import zxing.activity.CaptureActivity;

public class PartsManageActivity extends BaseActivity implements View.OnClickListener {


    private TextView studyTab;
    private TextView scanTab;
    private TextView proberNum1Text;
    private TextView proberNum2Text;
    private TextView proberNum3Text;
    private TextView proberNum4Text;
    private TextView proberNum5Text;
    private TextView proberNum6Text;
    private TextView proberNum7Text;
    private TextView proberNum8Text;
    private ImageView deleteIcon;

    private ImageView proberNum1Icon;
    private ImageView proberNum2Icon;
    private ImageView proberNum3Icon;
    private ImageView proberNum4Icon;
    private ImageView proberNum5Icon;
    private ImageView proberNum6Icon;
    private ImageView proberNum7Icon;
    private ImageView proberNum8Icon;

    private Button deleteProberButton;

    /**
     * Zone index from the "position" intent extra (0 if absent); picks the SensorStatus byte and
     * is multiplied by 8 to build the prober index in every per-prober command.
     */
    private int position;

    /**
     * One "0" or "1" string per prober, where index i is prober i+1; rebuilt on every RECEIVED and
     * empty until the first status arrives.
     */
    private List<String> sensorStatusBits = new ArrayList<String>();
    /**
     * Last dialog shown for a nonzero AddError; its isShowing state decides whether another may be
     * opened.
     */
    private StudyErrorDialog addErrorTask = null;
    /**
     * 0 for the study tab and 1 for the scan tab; chooses the refresh method and what a tap on an
     * unlearned prober does.
     */
    private int mode = 0;
    /**
     * Set when a learn command is sent or a scan is started; an error dialog only opens while it
     * is true, and opening one clears it, so each attempt raises at most one dialog.
     */
    private Boolean awaitingResponse = false;
    /**
     * Mirrors the status bit of each prober, written only by the refresh methods; true turns a tap
     * on that icon into a delete in either mode.
     */
    private boolean proberLearned1 = false;
    private boolean proberLearned2 = false;
    private boolean proberLearned3 = false;
    private boolean proberLearned4 = false;
    private boolean proberLearned5 = false;
    private boolean proberLearned6 = false;
    private boolean proberLearned7 = false;
    private boolean proberLearned8 = false;
    /**
     * 1 while the previous error dialog is still on screen, which blocks a new one; static, so it
     * is shared by every instance of this activity.
     */
    public static int addErrorState = 0;
    private GizWifiDevice device;
    /**
     * Zero-based prober being scanned, kept across the CaptureActivity round trip for
     * onActivityResult.
     */
    private int pendingProber;
    private ProgressDialog progressDialog;
    /**
     * Created with the activity on the main thread, so status parsing and view updates run there;
     * msg.what always carries a handler_key ordinal.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A what value outside the enum's ordinals would throw here, so only handler_key
            // ordinals may be sent to this handler.
            handler_key key = handler_key.values()[msg.what];
            switch (key) {
                case GET_STATUS:
                    // Asks the device for its status; the reply reaches this activity through
                    // onDeviceDataReceived.
                    device.getDeviceStatus();
                    break;
                case RECEIVED:
                    DialogHelper.dismissDialog(progressDialog);
                    // Empty data leaves the retry and timeout queued, so a later GET_STATUS or the
                    // DISCONNECTED toast can still follow.
                    if (cache != null && cache.size() > 0) {
                        // Cancelling both queued messages stops the 2-second retry and the
                        // 10-second "no data" toast once real data has arrived.
                        handler.removeMessages(handler_key.DISCONNECTED.ordinal());
                        handler.removeMessages(handler_key.GET_STATUS.ordinal());
                        try {
                            // one bit per prober of this zone, lowest bit first after reversing
                            String bits = HexUtil.hexToBinaryText(
                                    HexUtil.bytesToHex((byte[]) cache.get("SensorStatus")).split(" ")[position]);
                            // For a zone bit string "00000101", reversing gives "10100000", so
                            // entries 0 and 2 are "1" and probers 1 and 3 show as learned.
                            String reversed = new StringBuffer(bits).reverse().toString();
                            sensorStatusBits.clear();
                            for (int i = 0; i < reversed.length(); i++) {
                                sensorStatusBits.add(reversed.substring(i, i + 1));
                            }
                            // Both refresh methods read entries 0 to 7, so the status byte must
                            // yield at least eight bits.
                            if (mode == 0) {
                                refreshStudyView();
                            } else {
                                refreshCodeView();
                            }
                            // Concatenating with "" turns any stored value into text; "0" means
                            // the device reports no add error.
                            String addError = "" + String.valueOf((Object) cache.get("AddError"));
                            if (!"0".equals(addError)) {
                                // addErrorState is recomputed from the current dialog each time,
                                // so it drops back to 0 as soon as that dialog is closed.
                                if (addErrorTask != null) {
                                    if (addErrorTask.isShowing()) {
                                        addErrorState = 1;
                                    } else {
                                        addErrorState = 0;
                                    }
                                }
                                // A new error dialog opens only when none is showing and a learn
                                // or scan is still pending.
                                if (addErrorState == 0 && awaitingResponse) {
                                    addErrorTask = new StudyErrorDialog(PartsManageActivity.this, device, addError);
                                    addErrorTask.show();
                                    awaitingResponse = false;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // Posted 10 seconds after requestStatus and only delivered if RECEIVED with data
                // has not cancelled it first.
                case DISCONNECTED:
                    DialogHelper.dismissDialog(progressDialog);
                    ToastUtil.showShort(PartsManageActivity.this, R.string.no_data_response);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_partsmanage);
        // The device parcel must be present, because the handler, the listener and every command
        // use it.
        device = getIntent().getParcelableExtra("GizWifiDevice");
        initViews();
        initPosition();
    }

    private void initViews() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loging));
        deleteIcon = (ImageView) findViewById(R.id.iv_delete);
        studyTab = (TextView) findViewById(R.id.tv_study);
        scanTab = (TextView) findViewById(R.id.tv_scan);
        proberNum1Text = (TextView) findViewById(R.id.tv_prober_num1);
        proberNum2Text = (TextView) findViewById(R.id.tv_prober_num2);
        proberNum3Text = (TextView) findViewById(R.id.tv_prober_num3);
        proberNum4Text = (TextView) findViewById(R.id.tv_prober_num4);
        proberNum5Text = (TextView) findViewById(R.id.tv_prober_num5);
        proberNum6Text = (TextView) findViewById(R.id.tv_prober_num6);
        proberNum7Text = (TextView) findViewById(R.id.tv_prober_num7);
        proberNum8Text = (TextView) findViewById(R.id.tv_prober_num8);
        proberNum1Icon = (ImageView) findViewById(R.id.iv_prober_num1);
        proberNum2Icon = (ImageView) findViewById(R.id.iv_prober_num2);
        proberNum3Icon = (ImageView) findViewById(R.id.iv_prober_num3);
        proberNum4Icon = (ImageView) findViewById(R.id.iv_prober_num4);
        proberNum5Icon = (ImageView) findViewById(R.id.iv_prober_num5);
        proberNum6Icon = (ImageView) findViewById(R.id.iv_prober_num6);
        proberNum7Icon = (ImageView) findViewById(R.id.iv_prober_num7);
        proberNum8Icon = (ImageView) findViewById(R.id.iv_prober_num8);
        deleteProberButton = (Button) findViewById(R.id.bt_delete_prober);
        deleteIcon.setOnClickListener(this);
        studyTab.setOnClickListener(this);
        scanTab.setOnClickListener(this);
        deleteProberButton.setOnClickListener(this);
        proberNum1Icon.setOnClickListener(this);
        proberNum2Icon.setOnClickListener(this);
        proberNum3Icon.setOnClickListener(this);
        proberNum4Icon.setOnClickListener(this);
        proberNum5Icon.setOnClickListener(this);
        proberNum6Icon.setOnClickListener(this);
        proberNum7Icon.setOnClickListener(this);
        proberNum8Icon.setOnClickListener(this);
        proberNum1Text.setOnClickListener(this);
        proberNum2Text.setOnClickListener(this);
        proberNum3Text.setOnClickListener(this);
        proberNum4Text.setOnClickListener(this);
        proberNum5Text.setOnClickListener(this);
        proberNum6Text.setOnClickListener(this);
        proberNum7Text.setOnClickListener(this);
        proberNum8Text.setOnClickListener(this);
    }

    private void initPosition() {
        position = getIntent().getIntExtra("position", 0);
        // The delete-all label is formatted with the zone number from position.
        deleteProberButton.setText(String.format(
                getResources().getString(R.string.delete_all), position + ""));
        deleteProberButton.setTextSize(12f);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Status is polled again on every resume, including the return from the QR scanner, so the
        // icons reflect changes made there.
        requestStatus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_delete:
                finish();
                break;
            case R.id.tv_study:
                studyTab.setBackgroundResource(R.drawable.tab_left_pressed);
                scanTab.setBackgroundResource(R.drawable.tab_right_default);
                mode = 0;
                // The size guard avoids reading missing entries before the first status has
                // arrived.
                if (sensorStatusBits.size() >= 8) refreshStudyView();
                break;
            case R.id.tv_scan:
                studyTab.setBackgroundResource(R.drawable.tab_left_default);
                scanTab.setBackgroundResource(R.drawable.tab_right_pressed);
                mode = 1;
                if (sensorStatusBits.size() >= 8) refreshCodeView();
                break;
            case R.id.bt_delete_prober:
                // Delete-all byte is 0xCA + (position - 1), so position 1 sends 0xCA and position
                // 2 sends 0xCB; the success toast appears right away, without waiting for the
                // device.
                String content = ByteEncoder.encode(HexUtil.hexToBytes(HexUtil.intToHex(0xCA + (position - 1))));
                gizManager.sendCommand(device, "EditSensors", content);

                ToastUtil.showLong(getApplicationContext(), getResources().getString(R.string.delsuccess));
                break;
            case R.id.iv_prober_num1:
                // A learned prober is deleted in either tab; an unlearned one is learned over the
                // air in mode 0 or scanned in mode 1. Scanning takes a zero-based index while
                // learning and deleting take one-based ones, and onActivityResult adds 1 back.
                if (!proberLearned1 && mode == 0) {
                    sendStudyCommand(1);
                } else if (!proberLearned1 && mode == 1) {
                    startQrScan(0);
                } else if (proberLearned1) {
                    sendDeleteCommand(1);
                }
                break;
            case R.id.iv_prober_num2:
                if (!proberLearned2 && mode == 0) {
                    sendStudyCommand(2);
                } else if (!proberLearned2 && mode == 1) {
                    startQrScan(1);
                } else if (proberLearned2) {
                    sendDeleteCommand(2);
                }
                break;
            case R.id.iv_prober_num3:
                if (!proberLearned3 && mode == 0) {
                    sendStudyCommand(3);
                } else if (!proberLearned3 && mode == 1) {
                    startQrScan(2);
                } else if (proberLearned3) {
                    sendDeleteCommand(3);
                }
                break;
            case R.id.iv_prober_num4:
                if (!proberLearned4 && mode == 0) {
                    sendStudyCommand(4);
                } else if (!proberLearned4 && mode == 1) {
                    startQrScan(3);
                } else if (proberLearned4) {
                    sendDeleteCommand(4);
                }
                break;
            case R.id.iv_prober_num5:
                if (!proberLearned5 && mode == 0) {
                    sendStudyCommand(5);
                } else if (!proberLearned5 && mode == 1) {
                    startQrScan(4);
                } else if (proberLearned5) {
                    sendDeleteCommand(5);
                }
                break;
            case R.id.iv_prober_num6:
                if (!proberLearned6 && mode == 0) {
                    sendStudyCommand(6);
                } else if (!proberLearned6 && mode == 1) {
                    startQrScan(5);
                } else if (proberLearned6) {
                    sendDeleteCommand(6);
                }
                break;
            case R.id.iv_prober_num7:
                if (!proberLearned7 && mode == 0) {
                    sendStudyCommand(7);
                } else if (!proberLearned7 && mode == 1) {
                    startQrScan(6);
                } else if (proberLearned7) {
                    sendDeleteCommand(7);
                }
                break;
            case R.id.iv_prober_num8:
                if (!proberLearned8 && mode == 0) {
                    sendStudyCommand(8);
                } else if (!proberLearned8 && mode == 1) {
                    startQrScan(7);
                } else if (proberLearned8) {
                    sendDeleteCommand(8);
                }
                break;
            // Tapping a prober's label opens the rename dialog for that one-based prober number.
            case R.id.tv_prober_num1:
                showEditNameDialog(1);
                break;
            case R.id.tv_prober_num2:
                showEditNameDialog(2);
                break;
            case R.id.tv_prober_num3:
                showEditNameDialog(3);
                break;
            case R.id.tv_prober_num4:
                showEditNameDialog(4);
                break;
            case R.id.tv_prober_num5:
                showEditNameDialog(5);
                break;
            case R.id.tv_prober_num6:
                showEditNameDialog(6);
                break;
            case R.id.tv_prober_num7:
                showEditNameDialog(7);
                break;
            case R.id.tv_prober_num8:
                showEditNameDialog(8);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a one-field rename dialog for a prober; a confirmed non-empty name is stored in
     * cloudConfig and the status is requested again.
     */
    private void showEditNameDialog(final int proberIndex) {
        final EditText input = new EditText(this);
        input.setTextColor(Color.parseColor("#000000"));
        input.setHint(getResources().getString(R.string.tanceqi) + proberIndex);
        input.requestFocus();
        // After 200 ms, a Timer thread toggles the soft keyboard so it opens for the new input
        // field.
        new Timer().schedule(new TimerTask() {

            public void run() {
                InputMethodManager inputManager = (InputMethodManager) input
                        .getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0,
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 200);
        AlertDialog.Builder builder = new AlertDialog.Builder(
                this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(getString(R.string.updatesocketname))
                .setView(input)
                .setNegativeButton(getString(R.string.dialog_btn_cancel),
                        null);
        builder.setPositiveButton(getString(R.string.dialog_btn_confirm),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        String name = input.getText().toString();
                        // An empty name is ignored, although the dialog still closes.
                        if (StringUtil.isEmpty(name)) {
                            return;
                        }
                        // Names are keyed by MAC address, zone and prober; labels are only redrawn
                        // on RECEIVED, so a fresh status is requested so the new name can appear.
                        cloudConfig.setSensorName(device.getMacAddress(),
                                position, proberIndex, name);
                        gizManager.requestDeviceStatus(device);
                    }
                });
        // The dialog can only be closed with its buttons, not with Back or a touch outside it.
        builder.setCancelable(false);
        AlertDialog dialog1 = builder.create();
        dialog1.setCanceledOnTouchOutside(false);
        builder.show();
    }

    @Override
    public void onDeviceDataReceived(GizWifiDevice device,
                                     ConcurrentHashMap<String, Object> dataMap) {
        // Reports that are empty or from a device with another DID are dropped, so this screen
        // never shows another device's data.
        if (dataMap.isEmpty() || !device.getDid().equalsIgnoreCase(this.device.getDid())) return;
        // The cache is replaced rather than merged, so keys missing from this report do not
        // survive from earlier ones.
        cache.clear();
        cache.putAll(dataMap);
        // Parsing is left to the handler so that views are only touched on the main thread.
        handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
    }

    /**
     * Registers this activity's listener, shows the progress dialog, then queues one status
     * request now, a retry at 2 s and the DISCONNECTED timeout at 10 s.
     */
    private void requestStatus() {
        device.setListener(deviceListener);
        DialogHelper.showDialogIfNeeded(this, progressDialog);
        handler.sendEmptyMessage(handler_key.GET_STATUS.ordinal());
        handler.sendEmptyMessageDelayed(handler_key.GET_STATUS.ordinal(), 2000);

        handler.sendEmptyMessageDelayed(handler_key.DISCONNECTED.ordinal(), 10000);
    }


    /**
     * Sends a learn request for a one-based prober of this zone and marks a response as pending so
     * an AddError can open a dialog.
     */
    private void sendStudyCommand(int prober) {
        // Probers are numbered position * 8 + prober; for position 2 and prober 3 the index is 19,
        // which is hex-encoded and passed through ByteEncoder.
        int index = position * 8 + prober;
        String content = ByteEncoder.encode(HexUtil.hexToBytes(HexUtil.intToHex(index)));
        gizManager.sendCommand(device, "EditSensors", content);

        awaitingResponse = true;
    }


    /**
     * Opens the QR scanner for a zero-based prober when a network is available, or shows a toast
     * otherwise; request code 100 is matched in onActivityResult.
     */
    private void startQrScan(int prober) {
        if (NetworkUtils.isNetworkConnected(this)) {
            pendingProber = prober;
            Intent intent = new Intent(this, CaptureActivity.class);
            startActivityForResult(intent, 100);
        } else {
            Toast.makeText(this, R.string.please_connect_network, Toast.LENGTH_SHORT).show();
        }
        // The pending flag is set whether or not the scanner was started.
        awaitingResponse = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the request made in startQrScan is handled; a cancelled
        // scan leaves everything unchanged.
        if (resultCode == RESULT_OK && requestCode == 100) {
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("result");
            // The scan must be exactly six hex characters; anything else shows the error toast and
            // sends nothing.
            if (scanResult.length() == 6 && HexUtil.isHexString(scanResult)) {
                // Adding 1 to pendingProber matches the numbering of sendStudyCommand: position 1
                // with pendingProber 0 gives 9.
                int index = position * 8 + pendingProber + 1;
                // The payload is the hex of the index followed directly by the six scanned
                // characters.
                String content = ByteEncoder.encode(HexUtil.hexToBytes(HexUtil.intToHex(index) + scanResult));

                gizManager.sendCommand(device, "AddQR", content);
                // The success toast reflects that the command was sent, not a reply from the
                // device.
                Toast.makeText(this, getResources().getString(R.string.code_success), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, getResources().getString(R.string.code_error), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Sends a delete request for a learned one-based prober of this zone.
     */
    private void sendDeleteCommand(int prober) {
        // Uses the same index as learning; position 0 and prober 5 give 5, which with the high bit
        // set becomes 0x85.
        int index = position * 8 + prober;
        HexUtil.toBinaryByte(index);
        // the high bit marks the delete request for this prober
        String content = ByteEncoder.encode(HexUtil.hexToBytes(HexUtil.intToHex(index | 0x80)));
        gizManager.sendCommand(device, "EditSensors", content);
    }


    /**
     * Redraws the study tab: labels come from cloudConfig, and each status bit sets its icon to
     * study_ok or study_add and sets the matching proberLearned flag.
     */
    public void refreshStudyView() {
        proberNum1Text.setText(cloudConfig.getSensorName(device.getMacAddress(), position, 1));
        proberNum2Text.setText(cloudConfig.getSensorName(device.getMacAddress(), position, 2));
        proberNum3Text.setText(cloudConfig.getSensorName(device.getMacAddress(), position, 3));
        proberNum4Text.setText(cloudConfig.getSensorName(device.getMacAddress(), position, 4));
        proberNum5Text.setText(cloudConfig.getSensorName(device.getMacAddress(), position, 5));
        proberNum6Text.setText(cloudConfig.getSensorName(device.getMacAddress(), position, 6));
        proberNum7Text.setText(cloudConfig.getSensorName(device.getMacAddress(), position, 7));
        proberNum8Text.setText(cloudConfig.getSensorName(device.getMacAddress(), position, 8));
        // Entry 0 belongs to prober 1, entry 7 to prober 8; the list must hold at least eight
        // entries or get throws.
        if (sensorStatusBits.get(0).equals("1")) {
            proberNum1Icon.setImageResource(R.drawable.study_ok);
            proberLearned1 = true;
        } else {
            proberNum1Icon.setImageResource(R.drawable.study_add);
            proberLearned1 = false;
        }
        if (sensorStatusBits.get(1).equals("1")) {
            proberNum2Icon.setImageResource(R.drawable.study_ok);
            proberLearned2 = true;
        } else {
            proberNum2Icon.setImageResource(R.drawable.study_add);
            proberLearned2 = false;
        }
        if (sensorStatusBits.get(2).equals("1")) {
            proberNum3Icon.setImageResource(R.drawable.study_ok);
            proberLearned3 = true;
        } else {
            proberNum3Icon.setImageResource(R.drawable.study_add);
            proberLearned3 = false;
        }
        if (sensorStatusBits.get(3).equals("1")) {
            proberNum4Icon.setImageResource(R.drawable.study_ok);
            proberLearned4 = true;
        } else {
            proberNum4Icon.setImageResource(R.drawable.study_add);
            proberLearned4 = false;
        }
        if (sensorStatusBits.get(4).equals("1")) {
            proberNum5Icon.setImageResource(R.drawable.study_ok);
            proberLearned5 = true;
        } else {
            proberNum5Icon.setImageResource(R.drawable.study_add);
            proberLearned5 = false;
        }
        if (sensorStatusBits.get(5).equals("1")) {
            proberNum6Icon.setImageResource(R.drawable.study_ok);
            proberLearned6 = true;
        } else {
            proberNum6Icon.setImageResource(R.drawable.study_add);
            proberLearned6 = false;
        }
        if (sensorStatusBits.get(6).equals("1")) {
            proberNum7Icon.setImageResource(R.drawable.study_ok);
            proberLearned7 = true;
        } else {
            proberNum7Icon.setImageResource(R.drawable.study_add);
            proberLearned7 = false;
        }
        if (sensorStatusBits.get(7).equals("1")) {
            proberNum8Icon.setImageResource(R.drawable.study_ok);
            proberLearned8 = true;
        } else {
            proberNum8Icon.setImageResource(R.drawable.study_add);
            proberLearned8 = false;
        }

    }

    /**
     * Redraws the scan tab in the same way as refreshStudyView, but unlearned probers show
     * study_code; both set the same flags, so switching tabs never changes whether a tap deletes.
     */
    public void refreshCodeView() {
        proberNum1Text.setText(cloudConfig.getSensorName(device.getMacAddress(), position, 1));
        proberNum2Text.setText(cloudConfig.getSensorName(device.getMacAddress(), position, 2));
        proberNum3Text.setText(cloudConfig.getSensorName(device.getMacAddress(), position, 3));
        proberNum4Text.setText(cloudConfig.getSensorName(device.getMacAddress(), position, 4));
        proberNum5Text.setText(cloudConfig.getSensorName(device.getMacAddress(), position, 5));
        proberNum6Text.setText(cloudConfig.getSensorName(device.getMacAddress(), position, 6));
        proberNum7Text.setText(cloudConfig.getSensorName(device.getMacAddress(), position, 7));
        proberNum8Text.setText(cloudConfig.getSensorName(device.getMacAddress(), position, 8));
        if (sensorStatusBits.get(0).equals("1")) {
            proberNum1Icon.setImageResource(R.drawable.study_ok);
            proberLearned1 = true;
        } else {
            proberNum1Icon.setImageResource(R.drawable.study_code);
            proberLearned1 = false;
        }
        if (sensorStatusBits.get(1).equals("1")) {
            proberNum2Icon.setImageResource(R.drawable.study_ok);
            proberLearned2 = true;
        } else {
            proberNum2Icon.setImageResource(R.drawable.study_code);
            proberLearned2 = false;
        }
        if (sensorStatusBits.get(2).equals("1")) {
            proberNum3Icon.setImageResource(R.drawable.study_ok);
            proberLearned3 = true;
        } else {
            proberNum3Icon.setImageResource(R.drawable.study_code);
            proberLearned3 = false;
        }
        if (sensorStatusBits.get(3).equals("1")) {
            proberNum4Icon.setImageResource(R.drawable.study_ok);
            proberLearned4 = true;
        } else {
            proberNum4Icon.setImageResource(R.drawable.study_code);
            proberLearned4 = false;
        }
        if (sensorStatusBits.get(4).equals("1")) {
            proberNum5Icon.setImageResource(R.drawable.study_ok);
            proberLearned5 = true;
        } else {
            proberNum5Icon.setImageResource(R.drawable.study_code);
            proberLearned5 = false;
        }
        if (sensorStatusBits.get(5).equals("1")) {
            proberNum6Icon.setImageResource(R.drawable.study_ok);
            proberLearned6 = true;
        } else {
            proberNum6Icon.setImageResource(R.drawable.study_code);
            proberLearned6 = false;
        }
        if (sensorStatusBits.get(6).equals("1")) {
            proberNum7Icon.setImageResource(R.drawable.study_ok);
            proberLearned7 = true;
        } else {
            proberNum7Icon.setImageResource(R.drawable.study_code);
            proberLearned7 = false;
        }
        if (sensorStatusBits.get(7).equals("1")) {
            proberNum8Icon.setImageResource(R.drawable.study_ok);
            proberLearned8 = true;
        } else {
            proberNum8Icon.setImageResource(R.drawable.study_code);
            proberLearned8 = false;
        }
    }

    /**
     * Message codes for the handler; messages are sent and read by ordinal, so order only matters
     * for what values posted outside this enum.
     */
    private enum handler_key {
        GET_STATUS, RECEIVED, DISCONNECTED
    }
}
