/*
 * Edits one alarm phone number and its notification types, then sends the result to the device as
 * an encoded command. The PhoneNumBean, the command key autoSwitch and the device all come from
 * the intent. A product name of "K7" selects a separate layout and forces the rfid bit to 0.
 * initViews presets the text and toggles from the bean, and onClick keeps CID exclusive of phone,
 * SMS and rfid. On confirm, the number and type bits are packed into a hex string, converted to
 * bytes, encoded with ByteEncoder and sent through gizManager.sendCommand, after which the screen
 * finishes.
 */
package com.selbenix.moudle.w2.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.f.net.HexUtil;
import com.f.net.ToastUtil;
import com.codec.encoder.ByteEncoder;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.w1.activity.bean.PhoneNumBean;

public class SetAlarmActivity extends BaseActivity implements OnClickListener {
    private ImageView backView;
    private EditText phoneEdit;
    private ToggleButton cidToggle;
    private ToggleButton phoneToggle;
    private ToggleButton smsToggle;
    private ToggleButton rfidToggle;
    private Button confirmButton;
    private PhoneNumBean alarmNumBean;
    /**
     * Passed as the key argument of gizManager.sendCommand.
     */
    private String autoSwitch;
    private GizWifiDevice device;
    /**
     * Set once in onCreate. It picks the layout and makes the rfid bit always 0.
     */
    private boolean isK7Mode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        alarmNumBean = (PhoneNumBean) getIntent().getSerializableExtra("alarmnumbean");
        autoSwitch = getIntent().getStringExtra("autoswitch");
        device = getIntent().getParcelableExtra("GizWifiDevice");
        // A null device falls into the W2 branch.
        if (device != null && device.getProductName().equals("K7")) {
            //K7模式
            isK7Mode = true;
            setContentView(R.layout.activity_setalarm_k7);
        } else {
            //W2设备
            isK7Mode = false;
            setContentView(R.layout.activity_setalarm);
        }

        initViews();

        bindListeners();
    }

    private void initViews() {
        phoneEdit = (EditText) findViewById(R.id.set_alarm_edittext);
        backView = (ImageView) findViewById(R.id.setalarm_ivBack);
        phoneToggle = (ToggleButton) findViewById(R.id.set_alarm_tbphone_flag);
        smsToggle = (ToggleButton) findViewById(R.id.set_alarm_tbpsms_flag);
        rfidToggle = (ToggleButton) findViewById(R.id.set_alarm_tbrfid_flag);
        cidToggle = (ToggleButton) findViewById(R.id.set_alarm_tbcid_flag);
        confirmButton = (Button) findViewById(R.id.set_alarm_bt);

        phoneEdit.setText(alarmNumBean.getPhone());
        // Places the cursor after the prefilled number; the position is the length of the trimmed
        // text.
        phoneEdit.setSelection(phoneEdit.getText().toString().trim().length());
        String type = alarmNumBean.getType();
        // The bean's type string is matched against the localized labels. Once the CID label is
        // found, the other labels are not checked, matching the rule that CID excludes the other
        // three types.
        if (type.contains(getResources().getString(R.string.alarm_cid))) {
            // 当前是CID
            cidToggle.setChecked(true);
        } else {
            if (type.contains(getResources().getString(R.string.alarm_phone))) {
                phoneToggle.setChecked(true);
            }
            if (type.contains(getResources().getString(R.string.alarm_sms))) {
                smsToggle.setChecked(true);
            }
            if (type.contains(getResources().getString(R.string.alarm_rfid))) {
                rfidToggle.setChecked(true);
            }
        }
    }

    private void bindListeners() {
        backView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        phoneToggle.setOnClickListener(this);
        smsToggle.setOnClickListener(this);
        rfidToggle.setOnClickListener(this);
        cidToggle.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.setalarm_ivBack) {
            finish();

        } else if (id == R.id.set_alarm_tbphone_flag) {

            // Checking phone, SMS or rfid clears CID. Unchecking one of them leaves the other
            // toggles unchanged.
            if (phoneToggle.isChecked()) {
                cidToggle.setChecked(false);
            }


        } else if (id == R.id.set_alarm_tbpsms_flag) {

            if (smsToggle.isChecked()) {
                cidToggle.setChecked(false);
            }


        } else if (id == R.id.set_alarm_tbrfid_flag) {

            if (rfidToggle.isChecked()) {
                cidToggle.setChecked(false);
            }


        } else if (id == R.id.set_alarm_tbcid_flag) {

            // Checking CID clears all three other types.
            if (cidToggle.isChecked()) {
                phoneToggle.setChecked(false);
                smsToggle.setChecked(false);
                rfidToggle.setChecked(false);
            }


        } else if (id == R.id.set_alarm_bt) {
            // Only completely empty text is rejected here.
            if (!("").equals(phoneEdit.getText().toString())) {
                //过滤+*以外的符号
                String alarmNumm = phoneEdit.getText().toString();
                // '*' and '+' become 'A' and 'B', and every character other than A, B or a digit
                // is removed. For example, "+86*12 3" becomes "B86A123".
                String num1 = alarmNumm.replace('*', 'A');
                String num2 = num1.replace('+', 'B');
                String num3 = num2.replaceAll("[^AB\\d]", ""); // 以AB标注*和+号

                // The length is taken after filtering, so it counts only the characters actually
                // sent.
                String length = HexUtil.intToHex(num3.length());

                StringBuffer alarmNumber = new StringBuffer();
                alarmNumber.append(num3);
                // Right-pads the number with '0' to 32 characters, so 7 characters get 25 zeros. A
                // number of 32 characters or more is sent unpadded.
                if (32 - num3.length() > 0) {
                    for (int i = 0; i < 32 - num3.length(); i++) {
                        alarmNumber.append("0");
                    }
                }

                // Builds four type bits in the order CID, rfid, SMS, phone.
                StringBuffer type = new StringBuffer();
                if (cidToggle.isChecked()) {
                    type.append("1");
                } else {
                    type.append("0");
                }

                if (isK7Mode) {
                    //K7没有rfid
                    type.append("0");
                } else {
                    if (rfidToggle.isChecked()) {
                        type.append("1");
                    } else {
                        type.append("0");
                    }
                }

                if (smsToggle.isChecked()) {
                    type.append("1");
                } else {
                    type.append("0");
                }
                if (phoneToggle.isChecked()) {
                    type.append("1");
                } else {
                    type.append("0");
                }

                // With no type selected, the user is warned and nothing is sent.
                if ("0000".equals(type.toString())) {
                    ToastUtil.showLong(getApplicationContext(), R.string.please_alarm_type);
                    return;
                }
                // Converts the 4 bits to one hex digit and prefixes "0" to make a byte. For
                // example, rfid and phone on gives "0101", which is 5, so tt is "05".
                String t = Long.toHexString(Long.parseLong(type.toString(), 2));
                String tt = "0" + t;

                // The frame is the length, then the padded number, then the type byte.
                String hex = length + alarmNumber.toString() + tt;
                byte[] bytes = HexUtil.hexToBytes(hex);
                String encoded = ByteEncoder.encode(bytes);

                gizManager.sendCommand(device, autoSwitch, encoded);

                SetAlarmActivity.this.finish();


            } else {
                ToastUtil.showLong(getApplicationContext(), R.string.number_can_not_be_empty);
            }
        }
    }
}
