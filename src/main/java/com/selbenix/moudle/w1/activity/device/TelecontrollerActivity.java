/*
 * Manages up to eight remote-control slots on the GizWifiDevice passed in through the intent. On
 * each resume it asks the device for its status, asks once more after two seconds, and shows a
 * toast if nothing has arrived after ten. The SensorStatus and RemoteAttr bytes in the reply are
 * unpacked bit by bit into studyBeans, one entry per slot, and then the labels, icons and sound
 * toggles are redrawn for the study tab or the scan tab. A tap on a slot starts learning, QR
 * scanning or clearing, chosen from the slot's current label text, and each action is sent to the
 * device as an encoded command; slot state is redrawn only from the status data that comes back.
 * An AddError value in a report opens a StudyErrorDialog, but only after a learn or scan was
 * started and only while no earlier error dialog is still showing.
 */
package com.selbenix.moudle.w1.activity.device;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.f.net.DialogHelper;
import com.f.net.HexUtil;
import com.f.net.NetworkUtils;
import com.f.net.ToastUtil;
import com.codec.encoder.ByteEncoder;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.w1.activity.dialog.StudyErrorDialog;
import com.selbenix.moudle.w1.activity.bean.TelecontrollerBean;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import zxing.activity.CaptureActivity;

/**
 * 操作遥控器
 *
 */
public class TelecontrollerActivity extends BaseActivity implements OnClickListener {

    /**
     * Shown by requestStatus and dismissed when data arrives or when the ten-second DISCONNECTED
     * timeout fires.
     */
    private ProgressDialog loadingDialog;
    /**
     * Tab headers; onClick swaps their pressed and default backgrounds and sets tabMode.
     */
    private TextView studyTab, scanTab;
    /**
     * Device from the launching intent; data reported by a device with a different did is ignored.
     */
    private GizWifiDevice device;
    /**
     * Static, so it is shared by every instance of this activity; initData replaces it on each
     * onCreate, and the RECEIVED branch clears and refills it. Index i holds slot i+1, and the
     * view methods read indices 0 to 7, so they need at least eight entries.
     */
    private static ArrayList<TelecontrollerBean> studyBeans;
    /**
     * RemoteAttr bits as a string, reversed so that index i belongs to slot i; toggleSound edits a
     * copy and reverses it back before sending.
     */
    private String remoteAttr;
    // 遥控器1
    private TextView numLabel1;
    // 遥控器2
    private TextView numLabel2;
    // 遥控器3
    private TextView numLabel3;
    // 遥控器4
    private TextView numLabel4;
    // 遥控器5
    private TextView numLabel5;
    // 遥控器6
    private TextView numLabel6;
    // 遥控器7
    private TextView numLabel7;
    // 遥控器8
    private TextView numLabel8;
    // 成功标
    private ImageView numIcon1;
    private ImageView numIcon2;
    private ImageView numIcon3;
    private ImageView numIcon4;
    private ImageView numIcon5;
    private ImageView numIcon6;
    private ImageView numIcon7;
    private ImageView numIcon8;
    // 声音
    private ToggleButton soundToggle1;
    private ToggleButton soundToggle2;
    private ToggleButton soundToggle3;
    private ToggleButton soundToggle4;
    private ToggleButton soundToggle5;
    private ToggleButton soundToggle6;
    private ToggleButton soundToggle7;
    private ToggleButton soundToggle8;
    // 清除
    private Button deleteButton;
    // 错误提示框
    private StudyErrorDialog studyHelper = null;
    /**
     * 0 draws the study tab and any other value draws the scan tab; it picks which view method the
     * RECEIVED branch calls.
     */
    private int tabMode = 0;
    // 标识学习状态
    public static int studyState;
    // 返回Back按钮
    private ImageView backIcon;
    /**
     * The 0-based slot saved by startScan, so onActivityResult knows which slot the scanned code
     * belongs to.
     */
    private int pendingIndex;
    /**
     * Set by requestStudy and startScan, and cleared once an error dialog is shown; an AddError in
     * a report opens the dialog only while this is true.
     */
    private Boolean awaitingStudy = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_telecontroller);
        device = (GizWifiDevice) getIntent().getParcelableExtra("GizWifiDevice");
        // bindViews runs before initData so that backIcon exists when initData replaces its
        // listener.
        bindViews();
        initData();
    }


    /**
     * Looks up every view, routes clicks on the tabs, the delete button, the slot icons and the
     * sound toggles to onClick, gives slot n the label telecontroller string plus n, and builds
     * the loading dialog. These first labels match the ones showStudyView writes for unlearned
     * slots, so tapping a slot before any status has arrived requests learning.
     */
    protected void bindViews() {
        backIcon = (ImageView) findViewById(R.id.iv_telecontrolle_back);
        studyTab = (TextView) findViewById(R.id.tv_telecontrolle_study);
        scanTab = (TextView) findViewById(R.id.tv_telecontrolle_scan);
        numLabel1 = (TextView) findViewById(R.id.tv_telecontrolle_num1);
        numLabel2 = (TextView) findViewById(R.id.tv_telecontrolle_num2);
        numLabel3 = (TextView) findViewById(R.id.tv_telecontrolle_num3);
        numLabel4 = (TextView) findViewById(R.id.tv_telecontrolle_num4);
        numLabel5 = (TextView) findViewById(R.id.tv_telecontrolle_num5);
        numLabel6 = (TextView) findViewById(R.id.tv_telecontrolle_num6);
        numLabel7 = (TextView) findViewById(R.id.tv_telecontrolle_num7);
        numLabel8 = (TextView) findViewById(R.id.tv_telecontrolle_num8);

        numIcon1 = (ImageView) findViewById(R.id.iv_telecontrolle_num1);
        numIcon2 = (ImageView) findViewById(R.id.iv_telecontrolle_num2);
        numIcon3 = (ImageView) findViewById(R.id.iv_telecontrolle_num3);
        numIcon4 = (ImageView) findViewById(R.id.iv_telecontrolle_num4);
        numIcon5 = (ImageView) findViewById(R.id.iv_telecontrolle_num5);
        numIcon6 = (ImageView) findViewById(R.id.iv_telecontrolle_num6);
        numIcon7 = (ImageView) findViewById(R.id.iv_telecontrolle_num7);
        numIcon8 = (ImageView) findViewById(R.id.iv_telecontrolle_num8);

        deleteButton = (Button) findViewById(R.id.bt_delete_telecontrolle);
        soundToggle1 = (ToggleButton) findViewById(R.id.bu_telecontrolle_sound1);
        soundToggle2 = (ToggleButton) findViewById(R.id.bu_telecontrolle_sound2);
        soundToggle3 = (ToggleButton) findViewById(R.id.bu_telecontrolle_sound3);
        soundToggle4 = (ToggleButton) findViewById(R.id.bu_telecontrolle_sound4);
        soundToggle5 = (ToggleButton) findViewById(R.id.bu_telecontrolle_sound5);
        soundToggle6 = (ToggleButton) findViewById(R.id.bu_telecontrolle_sound6);
        soundToggle7 = (ToggleButton) findViewById(R.id.bu_telecontrolle_sound7);
        soundToggle8 = (ToggleButton) findViewById(R.id.bu_telecontrolle_sound8);

        backIcon.setOnClickListener(this);

        studyTab.setOnClickListener(this);
        scanTab.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        numIcon1.setOnClickListener(this);
        numIcon2.setOnClickListener(this);
        numIcon3.setOnClickListener(this);
        numIcon4.setOnClickListener(this);
        numIcon5.setOnClickListener(this);
        numIcon6.setOnClickListener(this);
        numIcon7.setOnClickListener(this);
        numIcon8.setOnClickListener(this);

        soundToggle1.setOnClickListener(this);
        soundToggle2.setOnClickListener(this);
        soundToggle3.setOnClickListener(this);
        soundToggle4.setOnClickListener(this);
        soundToggle5.setOnClickListener(this);
        soundToggle6.setOnClickListener(this);
        soundToggle7.setOnClickListener(this);
        soundToggle8.setOnClickListener(this);

        numLabel1.setText(getString(R.string.telecontroller) + "1");
        numLabel2.setText(getString(R.string.telecontroller) + "2");
        numLabel3.setText(getString(R.string.telecontroller) + "3");
        numLabel4.setText(getString(R.string.telecontroller) + "4");
        numLabel5.setText(getString(R.string.telecontroller) + "5");
        numLabel6.setText(getString(R.string.telecontroller) + "6");
        numLabel7.setText(getString(R.string.telecontroller) + "7");
        numLabel8.setText(getString(R.string.telecontroller) + "8");

        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getResources().getString(R.string.loging));
    }


    /**
     * Starts with an empty slot list, so tab clicks skip the redraw until a status report fills
     * it.
     */
    protected void initData() {
        studyBeans = new ArrayList<>();

        // Replaces the listener that bindViews set on backIcon with one that only finishes the
        // activity.
        backIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, so slot states are read again from the device each
        // time.
        requestStatus();
    }

    /**
     * Uses only the first hex token of each field. Each token is turned into a bit string and
     * reversed, so the last character becomes index 0; for example "00000101" reverses to
     * "10100000", which marks slots 1 and 3 as learned. One bean is appended per sensor bit,
     * pairing it with the RemoteAttr bit at the same index, so RemoteAttr must have at least as
     * many bits.
     */
    public void parseStatus(String[] SensorStatus, String[] RemoteAttr) {
        String reversedRemoteAttrBinary = HexUtil.hexStringToBits(RemoteAttr[0]);
        reversedRemoteAttrBinary = new StringBuffer(reversedRemoteAttrBinary).reverse().toString();
        // Kept for toggleSound, which flips one bit of it.
        remoteAttr = reversedRemoteAttrBinary;

        String sensorStatusBinary = HexUtil.hexStringToBits(String.valueOf(SensorStatus[0]));
        sensorStatusBinary = new StringBuffer(sensorStatusBinary).reverse().toString();

        for (int i = 0; i < sensorStatusBinary.length(); i++) {
            TelecontrollerBean telecontrollerBean = new TelecontrollerBean();
            telecontrollerBean.setStudy(String.valueOf(sensorStatusBinary.charAt(i)));
            telecontrollerBean.setSound(String.valueOf(reversedRemoteAttrBinary.charAt(i)));
            studyBeans.add(telecontrollerBean);
        }
    }

    /**
     * Receives data pushed by the device. Empty maps and data from other devices are dropped;
     * anything else is copied into the cache, and a RECEIVED message hands it to the handler,
     * where the parsing and view updates run.
     */
    @Override
    public void onDeviceDataReceived(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
        if (dataMap.isEmpty() || !device.getDid().equalsIgnoreCase(this.device.getDid())) {
            return;
        }
        // Cleared first so that keys missing from this report do not linger from an earlier one.
        cache.clear();
        cache.putAll(dataMap);
        handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
    }

    /**
     * Created without a Looper argument, so it is bound to the thread that builds the activity,
     * and handleMessage does the UI work there. msg.what holds a handler_key ordinal and
     * values()[msg.what] turns it back, so every message sent must use one of those ordinals.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handler_key key = handler_key.values()[msg.what];
            switch (key) {
                case GET_STATUS:
                    // Asks the device to report its status; the reply comes back through
                    // onDeviceDataReceived.
                    device.getDeviceStatus();
                    break;
                case RECEIVED:
                    // The dialog is dismissed even when the cache turns out to be empty.
                    DialogHelper.dismissDialogs(loadingDialog);
                    if (cache == null || cache.size() <= 0)
                        break;
                    // A reply has arrived, so the pending retry and the ten-second DISCONNECTED
                    // timeout are cancelled.
                    handler.removeMessages(handler_key.DISCONNECTED.ordinal());
                    handler.removeMessages(handler_key.GET_STATUS.ordinal());
                    try {
                        // Both values are cast to byte arrays; a value of another type throws
                        // ClassCastException before studyBeans is cleared, so the catch below logs
                        // it and the screen keeps its old state.
                        String sensorStatus = HexUtil.bytesToHex((byte[]) cache.get("SensorStatus"));
                        String remote_attr = HexUtil.bytesToHex((byte[]) cache.get("RemoteAttr"));
                        String[] SensorStatus = sensorStatus.split(" ");
                        String[] RemoteAttr = remote_attr.split(" ");
                        // Cleared before parsing because parseStatus only appends.
                        studyBeans.clear();
                        parseStatus(SensorStatus, RemoteAttr);
                        // The current tab decides which labels unlearned slots get, and those
                        // labels later decide what a tap on the slot does.
                        if (tabMode == 0) {
                            // 学习
                            showStudyView();
                        } else {
                            // 扫描
                            showScanView();
                        }
                        // Concatenating with "" turns a missing AddError into the string "null",
                        // which is not "0", so it goes on to the dialog checks.
                        String addError = cache.get("AddError") + "";
                        if ("0".equals(addError)) {
                            break;
                        }
                        // studyState follows whether the last error dialog is still on screen.
                        // With no dialog yet it keeps its previous value, and because it is static
                        // it starts at 0 and carries over between instances.
                        if (studyHelper != null) {
                            if (studyHelper.isShowing()) {
                                studyState = 1;
                            } else {
                                studyState = 0;
                            }
                        }
                        // A new dialog opens only when none is showing and a learn or scan was
                        // started; for example, a non-zero AddError after requestStudy opens one,
                        // but a repeat report while it is open does not.
                        if (!(studyState == 0 && awaitingStudy)) {
                            break;
                        }
                        studyHelper = new StudyErrorDialog(TelecontrollerActivity.this, device, addError);
                        studyHelper.show();
                        // Cleared so that later reports carrying the same error do not open
                        // another dialog before the next learn or scan.
                        awaitingStudy = false;
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    break;
                case DISCONNECTED:
                    // Reached only if no RECEIVED message removed this message within ten seconds
                    // of requestStatus.
                    DialogHelper.dismissDialogs(loadingDialog);
                    ToastUtil.showShort(TelecontrollerActivity.this, R.string.no_data_response);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The ordinal of each constant is the msg.what value that handler receives.
     */
    private enum handler_key {
        GET_STATUS,
        RECEIVED,
        DISCONNECTED,
    }

    /**
     * Registers deviceListener on the device, shows the loading dialog and queues three messages:
     * a status request now, a second one after 2 s, and the DISCONNECTED timeout after 10 s. A
     * RECEIVED message removes the two that are still pending, so a reply within 2 s means only
     * one request goes out.
     */
    private void requestStatus() {
        device.setListener(deviceListener);
        DialogHelper.showDialogIfNeeded(this, loadingDialog);
        handler.sendEmptyMessage(handler_key.GET_STATUS.ordinal());
        handler.sendEmptyMessageDelayed(handler_key.GET_STATUS.ordinal(), 2000);
        handler.sendEmptyMessageDelayed(handler_key.DISCONNECTED.ordinal(), 10000);
    }

    /**
     * Handles every view click. A slot tap picks its action by comparing the slot's label with the
     * strings the view methods write: telecontroller plus n requests learning with the 1-based n,
     * code_study scans with the 0-based n-1, and yi_study clears with n-1. For slot 3 this means
     * requestStudy(3), startScan(2) or requestClear(2).
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_telecontrolle_study:
                studyTab.setBackgroundResource(R.drawable.tab_left_pressed);
                scanTab.setBackgroundResource(R.drawable.tab_right_default);
                tabMode = 0;
                // Redraws only once a status report has filled at least eight beans; before that,
                // switching tabs changes only tabMode and the backgrounds, and the next report
                // draws the chosen tab.
                if (studyBeans.size() >= 8) {
                    showStudyView();
                }
                break;
            case R.id.tv_telecontrolle_scan:
                studyTab.setBackgroundResource(R.drawable.tab_left_default);
                scanTab.setBackgroundResource(R.drawable.tab_right_pressed);
                tabMode = 1;
                if (studyBeans.size() >= 8) {
                    showScanView();
                }
                break;
            case R.id.iv_telecontrolle_back:
                finish();
                break;
            case R.id.bt_delete_telecontrolle:
                // Sends the single value 201 on EditSensors, outside the 1 to 8 range that
                // requestStudy uses and the 129 to 136 range that requestClear uses.
                String clearCommand = ByteEncoder.encode(HexUtil.hexToBytes(HexUtil.intToHex(201)));
                gizManager.sendCommand(device, "EditSensors", clearCommand);
                break;
            case R.id.iv_telecontrolle_num1:
                if ((getResources().getString(R.string.telecontroller) + "1").equals(numLabel1.getText().toString())) {
                    requestStudy(1);
                } else if (getResources().getString(R.string.code_study).equals(numLabel1.getText().toString())) {
                    startScan(0);
                } else if (getResources().getString(R.string.yi_study).equals(numLabel1.getText().toString())) {
                    requestClear(0);
                }
                break;
            case R.id.iv_telecontrolle_num2:
                if ((getResources().getString(R.string.telecontroller) + "2").equals(numLabel2.getText().toString())) {
                    requestStudy(2);
                } else if (getResources().getString(R.string.code_study).equals(numLabel2.getText().toString())) {
                    startScan(1);
                } else if (getResources().getString(R.string.yi_study).equals(numLabel2.getText().toString())) {
                    requestClear(1);
                }
                break;
            case R.id.iv_telecontrolle_num3:
                if ((getResources().getString(R.string.telecontroller) + "3").equals(numLabel3.getText().toString())) {
                    requestStudy(3);
                } else if (getResources().getString(R.string.code_study).equals(numLabel3.getText().toString())) {
                    startScan(2);
                } else if (getResources().getString(R.string.yi_study).equals(numLabel3.getText().toString())) {
                    requestClear(2);
                }
                break;
            case R.id.iv_telecontrolle_num4:
                if ((getResources().getString(R.string.telecontroller) + "4").equals(numLabel4.getText().toString())) {
                    requestStudy(4);
                } else if (getResources().getString(R.string.code_study).equals(numLabel4.getText().toString())) {
                    startScan(3);
                } else if (getResources().getString(R.string.yi_study).equals(numLabel4.getText().toString())) {
                    requestClear(3);
                }
                break;
            case R.id.iv_telecontrolle_num5:
                if ((getResources().getString(R.string.telecontroller) + "5").equals(numLabel5.getText().toString())) {
                    requestStudy(5);
                } else if (getResources().getString(R.string.code_study).equals(numLabel5.getText().toString())) {
                    startScan(4);
                } else if (getResources().getString(R.string.yi_study).equals(numLabel5.getText().toString())) {
                    requestClear(4);
                }
                break;
            case R.id.iv_telecontrolle_num6:
                if ((getResources().getString(R.string.telecontroller) + "6").equals(numLabel6.getText().toString())) {
                    requestStudy(6);
                } else if (getResources().getString(R.string.code_study).equals(numLabel6.getText().toString())) {
                    startScan(5);
                } else if (getResources().getString(R.string.yi_study).equals(numLabel6.getText().toString())) {
                    requestClear(5);
                }
                break;
            case R.id.iv_telecontrolle_num7:
                if ((getResources().getString(R.string.telecontroller) + "7").equals(numLabel7.getText().toString())) {
                    requestStudy(7);
                } else if (getResources().getString(R.string.code_study).equals(numLabel7.getText().toString())) {
                    startScan(6);
                } else if (getResources().getString(R.string.yi_study).equals(numLabel7.getText().toString())) {
                    requestClear(6);
                }
                break;
            case R.id.iv_telecontrolle_num8:
                if ((getResources().getString(R.string.telecontroller) + "8").equals(numLabel8.getText().toString())) {
                    requestStudy(8);
                } else if (getResources().getString(R.string.code_study).equals(numLabel8.getText().toString())) {
                    startScan(7);
                } else if (getResources().getString(R.string.yi_study).equals(numLabel8.getText().toString())) {
                    requestClear(7);
                }
                break;
            case R.id.bu_telecontrolle_sound1:
                // Sound toggles pass the 0-based slot index.
                toggleSound(0);
                break;
            case R.id.bu_telecontrolle_sound2:
                toggleSound(1);
                break;
            case R.id.bu_telecontrolle_sound3:
                toggleSound(2);
                break;
            case R.id.bu_telecontrolle_sound4:
                toggleSound(3);
                break;
            case R.id.bu_telecontrolle_sound5:
                toggleSound(4);
                break;
            case R.id.bu_telecontrolle_sound6:
                toggleSound(5);
                break;
            case R.id.bu_telecontrolle_sound7:
                toggleSound(6);
                break;
            case R.id.bu_telecontrolle_sound8:
                toggleSound(7);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a new RemoteAttr from the stored reversed bit string with only the bit at index
     * flipped. The new value is chosen from the bean's sound bit, which parseStatus took from the
     * same string. The result is reversed back to device order, converted from binary to hex to
     * bytes, and sent. Nothing local is updated: remoteAttr and the beans change only when the
     * next status report arrives. Both are set by parseStatus before any toggle becomes visible,
     * because only the view methods show the toggles.
     */
    private void toggleSound(int index) {
        String remoteAttr = this.remoteAttr;
        StringBuffer remoteAttrBuffer = new StringBuffer();
        for (int i = 0; i < remoteAttr.length(); i++) {
            if (index == i) {
                if ("0".equals(studyBeans.get(index).getSound())) {
                    remoteAttrBuffer.append("1");
                } else {
                    remoteAttrBuffer.append("0");
                }
            } else {
                remoteAttrBuffer.append(remoteAttr.charAt(i));
            }
        }
        // For example, a stored "10000000" with index 2 whose sound is "0" becomes "10100000",
        // which is reversed to "00000101" before conversion.
        String reversedRemoteAttr = new StringBuffer(remoteAttrBuffer).reverse().toString();
        String remoteAttrHex = HexUtil.binaryToHex(reversedRemoteAttr);
        String encodedRemote = ByteEncoder.encode(HexUtil.hexToBytes(remoteAttrHex));
        gizManager.sendCommand(device, "RemoteAttr", encodedRemote);
    }


    // 请求学习遥控器
    private void requestStudy(int index) {
        // Here the slot number is 1 to 8, unlike the 0-based index the other slot helpers take; it
        // is sent as one encoded byte on EditSensors, and awaitingStudy lets a later AddError open
        // the error dialog.
        String encodedIndex = ByteEncoder.encode(HexUtil.hexToBytes(HexUtil.intToHex(index)));
        gizManager.sendCommand(device, "EditSensors", encodedIndex);
        awaitingStudy = true;
    }


    // 扫描
    private void startScan(int index) {
        // Scanning needs a network connection. The 0-based slot is kept in pendingIndex because
        // the scanner's result arrives later in onActivityResult under request code 100.
        // awaitingStudy is set whether or not the scanner was launched.
        if (NetworkUtils.isNetworkConnected(this)) {
            pendingIndex = index;
            startActivityForResult(new Intent(TelecontrollerActivity.this, CaptureActivity.class), 100);
        } else {
            Toast.makeText(this, R.string.please_connect_network, Toast.LENGTH_SHORT).show();
        }
        awaitingStudy = true;
    }

    /**
     * Acts only on successful results for request code 100. The scanned text must be exactly six
     * hex digits; the slot number pendingIndex + 1 is converted to hex, placed in front, and the
     * combined bytes are sent on AddQR. The success toast follows the send call and does not wait
     * for any reply from the device.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) {
                int r = 0;
                Bundle bundle = intent.getExtras();
                String result = bundle.getString("result");
                if (result.length() == 6 && HexUtil.isHexString(result)) {
                    // r starts at 0, so this makes it 1-based, matching requestStudy; for example
                    // pendingIndex 2 gives r = 3, and its hex comes before the six scanned digits.
                    r += pendingIndex + 1;
                    String qrHex = HexUtil.intToHex(r);
                    String dcHex = result;
                    String allHex = qrHex + dcHex;
                    String encodedQr = ByteEncoder.encode(HexUtil.hexToBytes(allHex));
                    gizManager.sendCommand(device, "AddQR", encodedQr);
                    Toast.makeText(this, getResources().getString(R.string.code_success), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.code_error), Toast.LENGTH_LONG).show();
                }

            }

        }
    }


    /**
     * Sends 129 plus the 0-based slot on EditSensors, so slot 1 sends 129 and slot 8 sends 136. It
     * leaves awaitingStudy unchanged.
     */
    private void requestClear(int index) {
        String clearHex = HexUtil.intToHex(129 + index);
        String encodedClear = ByteEncoder.encode(HexUtil.hexToBytes(clearHex));
        gizManager.sendCommand(device, "EditSensors", encodedClear);
    }


    /**
     * Redraws all eight slots from beans 0 to 7 for the study tab. A study bit of "1" shows the
     * learned icon and the yi_study label and makes the sound toggle visible (0 is View.VISIBLE),
     * checked when the sound bit is "1". Any other value shows the add icon and the telecontroller
     * label plus the slot number, and hides the toggle. onClick compares against these labels, so
     * the two must be kept in step.
     */
    public void showStudyView() {
        String study0 = studyBeans.get(0).getStudy();
        if (study0.equals("1")) {
            numIcon1.setImageResource(R.drawable.study_ok);
            numLabel1.setText(getResources().getString(R.string.yi_study));
            soundToggle1.setVisibility(0);
            String sound0 = studyBeans.get(0).getSound();
            if ("1".equals(sound0)) {
                soundToggle1.setChecked(true);
            } else {
                soundToggle1.setChecked(false);
            }

        } else {
            numIcon1.setImageResource(R.drawable.study_add);
            // Appending the int gives the same text bindViews sets, such as the telecontroller
            // string plus "1", which onClick maps to requestStudy(1).
            numLabel1.setText(getResources().getString(R.string.telecontroller) + 1);
            soundToggle1.setVisibility(View.INVISIBLE);
        }

        String study1 = studyBeans.get(1).getStudy();
        if (study1.equals("1")) {
            numIcon2.setImageResource(R.drawable.study_ok);
            numLabel2.setText(getResources().getString(R.string.yi_study));
            soundToggle2.setVisibility(0);
            String sound1 = studyBeans.get(1).getSound();
            if ("1".equals(sound1)) {
                soundToggle2.setChecked(true);
            } else {
                soundToggle2.setChecked(false);
            }
        } else {
            numIcon2.setImageResource(R.drawable.study_add);
            numLabel2.setText(getResources().getString(R.string.telecontroller) + 2);
            soundToggle2.setVisibility(View.INVISIBLE);
        }

        String study2 = studyBeans.get(2).getStudy();
        if (study2.equals("1")) {
            numIcon3.setImageResource(R.drawable.study_ok);
            numLabel3.setText(getResources().getString(R.string.yi_study));
            soundToggle3.setVisibility(0);
            String sound2 = studyBeans.get(2).getSound();
            if ("1".equals(sound2)) {
                soundToggle3.setChecked(true);
            } else {
                soundToggle3.setChecked(false);
            }

        } else {
            numIcon3.setImageResource(R.drawable.study_add);
            numLabel3.setText(getResources().getString(R.string.telecontroller) + 3);
            soundToggle3.setVisibility(View.INVISIBLE);
        }

        String study3 = studyBeans.get(3).getStudy();
        if (study3.equals("1")) {
            numIcon4.setImageResource(R.drawable.study_ok);
            numLabel4.setText(getResources().getString(R.string.yi_study));
            soundToggle4.setVisibility(0);
            String sound3 = studyBeans.get(3).getSound();
            if ("1".equals(sound3)) {
                soundToggle4.setChecked(true);
            } else {
                soundToggle4.setChecked(false);
            }
        } else {
            numIcon4.setImageResource(R.drawable.study_add);
            numLabel4.setText(getResources().getString(R.string.telecontroller) + 4);
            soundToggle4.setVisibility(View.INVISIBLE);
        }

        String study4 = studyBeans.get(4).getStudy();
        if (study4.equals("1")) {
            numIcon5.setImageResource(R.drawable.study_ok);
            numLabel5.setText(getResources().getString(R.string.yi_study));
            soundToggle5.setVisibility(0);
            String sound4 = studyBeans.get(4).getSound();
            if ("1".equals(sound4)) {
                soundToggle5.setChecked(true);
            } else {
                soundToggle5.setChecked(false);
            }
        } else {
            numIcon5.setImageResource(R.drawable.study_add);
            numLabel5.setText(getResources().getString(R.string.telecontroller) + 5);
            soundToggle5.setVisibility(View.INVISIBLE);
        }

        String study5 = studyBeans.get(5).getStudy();
        if (study5.equals("1")) {
            numIcon6.setImageResource(R.drawable.study_ok);
            numLabel6.setText(getResources().getString(R.string.yi_study));
            soundToggle6.setVisibility(0);
            String sound5 = studyBeans.get(5).getSound();
            if ("1".equals(sound5)) {
                soundToggle6.setChecked(true);
            } else {
                soundToggle6.setChecked(false);
            }
        } else {
            numIcon6.setImageResource(R.drawable.study_add);
            numLabel6.setText(getResources().getString(R.string.telecontroller) + 6);
            soundToggle6.setVisibility(View.INVISIBLE);
        }

        String study6 = studyBeans.get(6).getStudy();
        if (study6.equals("1")) {
            numIcon7.setImageResource(R.drawable.study_ok);
            numLabel7.setText(getResources().getString(R.string.yi_study));
            soundToggle7.setVisibility(0);
            String sound6 = studyBeans.get(6).getSound();
            if ("1".equals(sound6)) {
                soundToggle7.setChecked(true);
            } else {
                soundToggle7.setChecked(false);
            }
        } else {
            numIcon7.setImageResource(R.drawable.study_add);
            numLabel7.setText(getResources().getString(R.string.telecontroller) + 7);
            soundToggle7.setVisibility(View.INVISIBLE);
        }

        String study7 = studyBeans.get(7).getStudy();
        if (study7.equals("1")) {
            numIcon8.setImageResource(R.drawable.study_ok);
            numLabel8.setText(getResources().getString(R.string.yi_study));
            soundToggle8.setVisibility(0);
            String sound7 = studyBeans.get(7).getSound();
            if ("1".equals(sound7)) {
                soundToggle8.setChecked(true);
            } else {
                soundToggle8.setChecked(false);
            }
        } else {
            numIcon8.setImageResource(R.drawable.study_add);
            numLabel8.setText(getResources().getString(R.string.telecontroller) + 8);
            soundToggle8.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Draws learned slots exactly as showStudyView does; unlearned slots get the code icon and the
     * code_study label, which onClick maps to startScan. With fewer than eight beans it throws
     * IndexOutOfBoundsException; onClick checks the size first, and in the RECEIVED branch the
     * exception is caught and logged.
     */
    public void showScanView() {
        String study0 = studyBeans.get(0).getStudy();
        if (study0.equals("1")) {
            numIcon1.setImageResource(R.drawable.study_ok);
            numLabel1.setText(getResources().getString(R.string.yi_study));
            soundToggle1.setVisibility(0);
            String sound0 = studyBeans.get(0).getSound();
            if ("1".equals(sound0)) {
                soundToggle1.setChecked(true);
            } else {
                soundToggle1.setChecked(false);
            }

        } else {
            // Unlearned slot on the scan tab; the code_study label sends a tap to startScan(0).
            numIcon1.setImageResource(R.drawable.study_code);
            numLabel1.setText(getResources().getString(R.string.code_study));
            soundToggle1.setVisibility(View.INVISIBLE);
        }

        String study1 = studyBeans.get(1).getStudy();
        if (study1.equals("1")) {
            numIcon2.setImageResource(R.drawable.study_ok);
            numLabel2.setText(getResources().getString(R.string.yi_study));
            soundToggle2.setVisibility(0);
            String sound1 = studyBeans.get(1).getSound();
            if ("1".equals(sound1)) {
                soundToggle2.setChecked(true);
            } else {
                soundToggle2.setChecked(false);
            }
        } else {
            numIcon2.setImageResource(R.drawable.study_code);
            numLabel2.setText(getResources().getString(R.string.code_study));
            soundToggle2.setVisibility(View.INVISIBLE);
        }

        String study2 = studyBeans.get(2).getStudy();
        if (study2.equals("1")) {
            numIcon3.setImageResource(R.drawable.study_ok);
            numLabel3.setText(getResources().getString(R.string.yi_study));
            soundToggle3.setVisibility(0);
            String sound2 = studyBeans.get(2).getSound();
            if ("1".equals(sound2)) {
                soundToggle3.setChecked(true);
            } else {
                soundToggle3.setChecked(false);
            }

        } else {
            numIcon3.setImageResource(R.drawable.study_code);
            numLabel3.setText(getResources().getString(R.string.code_study));
            soundToggle3.setVisibility(View.INVISIBLE);
        }

        String study3 = studyBeans.get(3).getStudy();
        if (study3.equals("1")) {
            numIcon4.setImageResource(R.drawable.study_ok);
            numLabel4.setText(getResources().getString(R.string.yi_study));
            soundToggle4.setVisibility(0);
            String sound3 = studyBeans.get(3).getSound();
            if ("1".equals(sound3)) {
                soundToggle4.setChecked(true);
            } else {
                soundToggle4.setChecked(false);
            }
        } else {
            numIcon4.setImageResource(R.drawable.study_code);
            numLabel4.setText(getResources().getString(R.string.code_study));
            soundToggle4.setVisibility(View.INVISIBLE);
        }

        String study4 = studyBeans.get(4).getStudy();
        if (study4.equals("1")) {
            numIcon5.setImageResource(R.drawable.study_ok);
            numLabel5.setText(getResources().getString(R.string.yi_study));
            soundToggle5.setVisibility(0);
            String sound4 = studyBeans.get(4).getSound();
            if ("1".equals(sound4)) {
                soundToggle5.setChecked(true);
            } else {
                soundToggle5.setChecked(false);
            }
        } else {
            numIcon5.setImageResource(R.drawable.study_code);
            numLabel5.setText(getResources().getString(R.string.code_study));
            soundToggle5.setVisibility(View.INVISIBLE);
        }

        String study5 = studyBeans.get(5).getStudy();
        if (study5.equals("1")) {
            numIcon6.setImageResource(R.drawable.study_ok);
            numLabel6.setText(getResources().getString(R.string.yi_study));
            soundToggle6.setVisibility(0);
            String sound5 = studyBeans.get(5).getSound();
            if ("1".equals(sound5)) {
                soundToggle6.setChecked(true);
            } else {
                soundToggle6.setChecked(false);
            }
        } else {
            numIcon6.setImageResource(R.drawable.study_code);
            numLabel6.setText(getResources().getString(R.string.code_study));
            soundToggle6.setVisibility(View.INVISIBLE);
        }

        String study6 = studyBeans.get(6).getStudy();
        if (study6.equals("1")) {
            numIcon7.setImageResource(R.drawable.study_ok);
            numLabel7.setText(getResources().getString(R.string.yi_study));
            soundToggle7.setVisibility(0);
            String sound6 = studyBeans.get(6).getSound();
            if ("1".equals(sound6)) {
                soundToggle7.setChecked(true);
            } else {
                soundToggle7.setChecked(false);
            }
        } else {
            numIcon7.setImageResource(R.drawable.study_code);
            numLabel7.setText(getResources().getString(R.string.code_study));
            soundToggle7.setVisibility(View.INVISIBLE);
        }

        String study7 = studyBeans.get(7).getStudy();
        if (study7.equals("1")) {
            numIcon8.setImageResource(R.drawable.study_ok);
            numLabel8.setText(getResources().getString(R.string.yi_study));
            soundToggle8.setVisibility(0);
            String sound7 = studyBeans.get(7).getSound();
            if ("1".equals(sound7)) {
                soundToggle8.setChecked(true);
            } else {
                soundToggle8.setChecked(false);
            }
        } else {
            numIcon8.setImageResource(R.drawable.study_code);
            numLabel8.setText(getResources().getString(R.string.code_study));
            soundToggle8.setVisibility(View.INVISIBLE);
        }
    }

}
