/*
 * Shows, edits and clears three alarm phone numbers that a Gizwits device holds as the byte
 * attributes AlarmNum1, AlarmNum2 and AlarmNum3. Each resume shows a progress dialog and posts
 * handler messages that request the device status at 0, 2, 4 and 7 seconds, with a timeout toast
 * at 10 seconds. onDeviceDataReceived copies a matching device's data into the inherited cache and
 * posts UPDATE_UI. UPDATE_UI stops the polling, rebuilds alarmNumbers as hex strings and redraws
 * the rows through getMaskedPhone. Each slot toggles between a display row and an edit row;
 * confirm sends the number packed by encodePhone, and delete sends zero bytes.
 */
package com.selbenix.moudle.w1.activity.control;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.f.net.DialogHelper;
import com.f.net.HexUtil;
import com.f.net.StringUtil;
import com.f.net.ToastUtil;
import com.codec.encoder.ByteEncoder;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.gplay.w2.R;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * gizManager, cache and deviceListener are not declared here and come from the BaseActivity
 * hierarchy, as does the onDeviceDataReceived callback overridden below.
 */
public class PhoneActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read from the launching Intent; every command, status request and the device-id filter in
     * onDeviceDataReceived use it.
     */
    private GizWifiDevice gizDevice;
    /**
     * Shown on each resume until the first UPDATE_UI or the timeout dismisses it.
     */
    private ProgressDialog progressDialog;
    /**
     * For slot N, modifyLayoutN is the read-only row and addLayoutN the edit row; a modify click
     * leaves exactly one edit row open, and showPhones closes all of them.
     */
    private RelativeLayout modifyLayout1, modifyLayout2, modifyLayout3,
            addLayout1, addLayout2, addLayout3;
    private TextView phoneText1, phoneText2, phoneText3;
    private EditText phoneEdit1, phoneEdit2, phoneEdit3;
    /**
     * Index 0 to 2 holds AlarmNum1 to AlarmNum3 as space-separated hex pairs; the first pair is
     * the number's length and the rest carry its digits two per byte.
     */
    private ArrayList<String> alarmNumbers = new ArrayList<String>(3);// 数据格式：00 00 00
    // 00 00 00 00 00 00
    // 00 00

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_w1);
        // The Intent must carry the device, since onResume calls setListener on it without a null
        // check.
        gizDevice = getIntent().getParcelableExtra("GizWifiDevice");
        initViews();

        progressDialog = new ProgressDialog(PhoneActivity.this);
        progressDialog.setMessage(getString(R.string.loging));
    }

    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        modifyLayout1 = (RelativeLayout) findViewById(R.id.rl_modify1);
        modifyLayout2 = (RelativeLayout) findViewById(R.id.rl_modify2);
        modifyLayout3 = (RelativeLayout) findViewById(R.id.rl_modify3);
        addLayout1 = (RelativeLayout) findViewById(R.id.rl_add1);
        addLayout2 = (RelativeLayout) findViewById(R.id.rl_add2);
        addLayout3 = (RelativeLayout) findViewById(R.id.rl_add3);

        phoneText1 = (TextView) findViewById(R.id.tv_phone1);
        phoneText2 = (TextView) findViewById(R.id.tv_phone2);
        phoneText3 = (TextView) findViewById(R.id.tv_phone3);

        Button deleteBtn1 = (Button) findViewById(R.id.btn_delete1);
        Button deleteBtn2 = (Button) findViewById(R.id.btn_delete2);
        Button deleteBtn3 = (Button) findViewById(R.id.btn_delete3);

        Button modifyBtn1 = (Button) findViewById(R.id.btn_modify1);
        Button modifyBtn2 = (Button) findViewById(R.id.btn_modify2);
        Button modifyBtn3 = (Button) findViewById(R.id.btn_modify3);

        phoneEdit1 = (EditText) findViewById(R.id.et_phone1);
        phoneEdit2 = (EditText) findViewById(R.id.et_phone2);
        phoneEdit3 = (EditText) findViewById(R.id.et_phone3);

        Button cancelBtn1 = (Button) findViewById(R.id.btn_cancel1);
        Button cancelBtn2 = (Button) findViewById(R.id.btn_cancel2);
        Button cancelBtn3 = (Button) findViewById(R.id.btn_cancel3);

        Button confirmBtn1 = (Button) findViewById(R.id.btn_confirm1);
        Button confirmBtn2 = (Button) findViewById(R.id.btn_confirm2);
        Button confirmBtn3 = (Button) findViewById(R.id.btn_confirm3);

        // All twelve row buttons share this activity as listener, and onClick tells them apart by
        // view id.
        deleteBtn1.setOnClickListener(this);
        deleteBtn2.setOnClickListener(this);
        deleteBtn3.setOnClickListener(this);

        modifyBtn1.setOnClickListener(this);
        modifyBtn2.setOnClickListener(this);
        modifyBtn3.setOnClickListener(this);

        cancelBtn1.setOnClickListener(this);
        cancelBtn2.setOnClickListener(this);
        cancelBtn3.setOnClickListener(this);

        confirmBtn1.setOnClickListener(this);
        confirmBtn2.setOnClickListener(this);
        confirmBtn3.setOnClickListener(this);
    }

    /**
     * Writes each slot's decoded number into its display row and drops any open edit row; it runs
     * only after UPDATE_UI has rebuilt alarmNumbers.
     */
    private void showPhones() {
        phoneText1.setText(getMaskedPhone(0));
        phoneText2.setText(getMaskedPhone(1));
        phoneText3.setText(getMaskedPhone(2));

        modifyLayout1.setVisibility(View.VISIBLE);
        modifyLayout2.setVisibility(View.VISIBLE);
        modifyLayout3.setVisibility(View.VISIBLE);
        addLayout1.setVisibility(View.GONE);
        addLayout2.setVisibility(View.GONE);
        addLayout3.setVisibility(View.GONE);
    }

    /**
     * Returns the phone number stored at the given position, with 'A' shown as '*'.
     *
     * @param position index of the alarm number
     * @return the phone number, or an empty String if there is none
     */
    private String getMaskedPhone(int position) {
        // Slots past the end of the list, as before the first status arrives, read as empty.
        if (alarmNumbers.size() > position) {
            String[] phoneItem = alarmNumbers.get(position).split(" ");
            // A length byte of 00 marks an empty slot, which is exactly what the delete buttons
            // write.
            if (phoneItem[0].equals("00")) {
                return "";
            } else {
                String phone = "";
                for (int j = 0; j < phoneItem.length; j++) {
                    phone += phoneItem[j];
                }
                // Joining the pairs keeps the length in the first two characters, so the substring
                // skips them and keeps as many characters as the length says; e.g. 03 A1 20 00
                // joins to 03A12000, the 'A' becomes '*', and substring(2, 5) yields *12.
                phone = phone.replace('A', '*');
                phone = phone.substring(2,
                        2 + Integer.valueOf(phoneItem[0], 16));
                return phone;
            }
        } else {
            return "";
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // Opens slot 1's edit row, closes the edit rows of slots 2 and 3, and fills the field
            // with the current number with the cursor at its end; the other two modify cases
            // mirror this for their own slot.
            case R.id.btn_modify1:
                modifyLayout1.setVisibility(View.GONE);
                modifyLayout2.setVisibility(View.VISIBLE);
                modifyLayout3.setVisibility(View.VISIBLE);

                addLayout1.setVisibility(View.VISIBLE);
                addLayout2.setVisibility(View.GONE);
                addLayout3.setVisibility(View.GONE);

                phoneEdit1.setText(getMaskedPhone(0));
                phoneEdit1.setSelection(phoneEdit1.getText().toString().length());

                break;
            case R.id.btn_modify2:
                modifyLayout1.setVisibility(View.VISIBLE);
                modifyLayout2.setVisibility(View.GONE);
                modifyLayout3.setVisibility(View.VISIBLE);

                addLayout1.setVisibility(View.GONE);
                addLayout2.setVisibility(View.VISIBLE);
                addLayout3.setVisibility(View.GONE);

                phoneEdit2.setText(getMaskedPhone(1));
                phoneEdit2.setSelection(phoneEdit2.getText().toString().length());

                break;
            case R.id.btn_modify3:
                modifyLayout1.setVisibility(View.VISIBLE);
                modifyLayout2.setVisibility(View.VISIBLE);
                modifyLayout3.setVisibility(View.GONE);

                addLayout1.setVisibility(View.GONE);
                addLayout2.setVisibility(View.GONE);
                addLayout3.setVisibility(View.VISIBLE);

                phoneEdit3.setText(getMaskedPhone(2));
                phoneEdit3.setSelection(phoneEdit3.getText().toString().length());
                break;
            // Cancel closes only its own edit row; the typed text stays in the field and nothing
            // is sent.
            case R.id.btn_cancel1:
                addLayout1.setVisibility(View.GONE);
                modifyLayout1.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_cancel2:
                addLayout2.setVisibility(View.GONE);
                modifyLayout2.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_cancel3:
                addLayout3.setVisibility(View.GONE);
                modifyLayout3.setVisibility(View.VISIBLE);
                break;
            // Empty input sends nothing; either way the edit row stays open until cancel or a
            // later UPDATE_UI runs showPhones.
            case R.id.btn_confirm1:
                String input1 = phoneEdit1.getText().toString();
                if (!StringUtil.isEmpty(input1)) {
                    String formatedData = encodePhone(input1);
                    gizManager.sendCommand(gizDevice, "AlarmNum1",
                            formatedData);
                }
                break;
            case R.id.btn_confirm2:
                String input2 = phoneEdit2.getText().toString();
                if (!StringUtil.isEmpty(input2)) {
                    String formatedData = encodePhone(input2);
                    gizManager.sendCommand(gizDevice, "AlarmNum2",
                            formatedData);
                }
                break;
            case R.id.btn_confirm3:
                String input3 = phoneEdit3.getText().toString();
                if (!StringUtil.isEmpty(input3)) {
                    String formatedData = encodePhone(input3);
                    gizManager.sendCommand(gizDevice, "AlarmNum3",
                            formatedData);
                }
                break;
            // Zero bytes give a first pair of 00 on read-back, so getMaskedPhone shows the slot as
            // empty after the next status refresh.
            case R.id.btn_delete1:
                byte[] deleteCommand1 = HexUtil
                        .hexToBytes("0000000000000000000000000000000000");
                gizManager.sendCommand(gizDevice, "AlarmNum1", deleteCommand1);
                break;
            case R.id.btn_delete2:
                byte[] deleteCommand2 = HexUtil
                        .hexToBytes("0000000000000000000000000000000000");
                gizManager.sendCommand(gizDevice, "AlarmNum2", deleteCommand2);
                break;
            case R.id.btn_delete3:
                byte[] deleteCommand3 = HexUtil
                        .hexToBytes("0000000000000000000000000000000000");
                gizManager.sendCommand(gizDevice, "AlarmNum3", deleteCommand3);
                break;

            default:
                break;
        }
    }

    /**
     * Encode the phone as hex string: a length byte followed by the digits
     * ('*' written as 'A'), padded with '0' to 32 hex characters.
     *
     * @param phone the phone number
     * @return a String represents the encoded hex string.
     */
    private String encodePhone(String phone) {
        // Turns '*' into 'A' and strips everything else that is not a digit or 'A', so the length
        // counts only stored characters; e.g. "+86 138-0013" becomes 861380013 with length 9.
        phone = phone.replace('*', 'A').replaceAll("[^A\\d]", "");
        int length = phone.length();
        StringBuffer result = null;
        // Numbers longer than 31 characters would leave result null; the number fields take at
        // most 31.
        if (phone.length() <= 31) {
            result = new StringBuffer();

            result.append(phone);
            // phone.length() does not change inside the loop, so 32 - length zeros are appended
            // and the buffer ends at 32 hex characters, or 16 bytes; 861380013 gets 23 zeros, and
            // an odd digit count leaves a trailing zero nibble.
            for (int i = 0; i < 32 - phone.length(); i++) {
                result.append("0");
            }
        }
        // The length from intToHex goes ahead of the digits, which is the layout getMaskedPhone
        // reads back; ByteEncoder then turns the bytes into the String form passed to sendCommand.
        return ByteEncoder.encode(HexUtil.hexToBytes(HexUtil.intToHex(length)
                + result.toString()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers the inherited deviceListener on the device each time the screen comes to the
        // front.
        gizDevice.setListener(deviceListener);

        DialogHelper.showDialogIfNeeded(this, progressDialog);
        // 4 tries : 0s, 2s, 4s, 7s.
        handler.sendEmptyMessage(HandlerKey.GET_STATUE.ordinal());
        handler.sendEmptyMessageDelayed(HandlerKey.GET_STATUE.ordinal(), 2000);
        handler.sendEmptyMessageDelayed(HandlerKey.GET_STATUE.ordinal(), 4000);
        handler.sendEmptyMessageDelayed(HandlerKey.GET_STATUE.ordinal(), 7000);
        // The timeout fires 3 seconds after the last poll, and the first UPDATE_UI with a
        // non-empty cache cancels it along with any polls still pending.
        handler.sendEmptyMessageDelayed(HandlerKey.GET_STATUE_TIMEOUT.ordinal(),
                10000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogHelper.dismissDialogs(progressDialog);
        // Drops every pending poll, timeout and UI message, so none of them runs after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Each constant is posted as its ordinal and mapped back with values()[msg.what], so only
     * these ordinals may be sent to the handler.
     */
    private enum HandlerKey {
        /**
         * 更新界面:0
         **/
        UPDATE_UI,
        /**
         * 获取状态:1
         **/
        GET_STATUE,
        /**
         * 获取状态超时:2
         **/
        GET_STATUE_TIMEOUT
    }

    @Override
    public void onDeviceDataReceived(GizWifiDevice device,
                                     ConcurrentHashMap<String, Object> dataMap) {

        // Ignores empty maps and data from other devices, comparing ids without case; the cache is
        // replaced rather than merged before UPDATE_UI goes to the handler on the UI thread.
        if (!(dataMap.isEmpty()) && device.getDid().equalsIgnoreCase(gizDevice.getDid())) {
            cache.clear();
            cache.putAll(dataMap);
            handler.sendEmptyMessage(HandlerKey.UPDATE_UI.ordinal());
        } else {
            return;
        }
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            HandlerKey handlerKey = HandlerKey.values()[msg.what];
            switch (handlerKey) {

                case UPDATE_UI:
                    // The dialog closes even when the cache is empty, but in that case the polls
                    // and the timeout keep running.
                    DialogHelper.dismissDialogs(progressDialog);

                    if (cache != null && cache.size() > 0) {
                        handler.removeMessages(HandlerKey.GET_STATUE_TIMEOUT
                                .ordinal());
                        handler.removeMessages(HandlerKey.GET_STATUE.ordinal());

                        try {
                            // Rebuilt in slot order so that getMaskedPhone(0) to getMaskedPhone(2)
                            // match AlarmNum1 to AlarmNum3.
                            alarmNumbers.clear();

                            alarmNumbers.add(HexUtil.bytesToHex((byte[]) cache
                                    .get("AlarmNum1")));
                            alarmNumbers.add(HexUtil.bytesToHex((byte[]) cache
                                    .get("AlarmNum2")));
                            alarmNumbers.add(HexUtil.bytesToHex((byte[]) cache
                                    .get("AlarmNum3")));

                            showPhones();
                        } catch (Exception e) {
                            // If a field cannot be read or converted, the exception is printed and
                            // showPhones is skipped, so the rows keep their earlier numbers.
                            e.printStackTrace();
                        }
                    }

                    break;

                case GET_STATUE:
                    // Skipped when no device came with the Intent.
                    if (gizDevice != null) {
                        gizManager.requestDeviceStatus(gizDevice);
                    }
                    break;

                case GET_STATUE_TIMEOUT:
                    // Reached only if no UPDATE_UI with a non-empty cache arrived within 10
                    // seconds of the resume.
                    DialogHelper.dismissDialogs(progressDialog);

                    ToastUtil.showShort(PhoneActivity.this, R.string.no_data_response);

                    break;
            }
        }

    };

}
