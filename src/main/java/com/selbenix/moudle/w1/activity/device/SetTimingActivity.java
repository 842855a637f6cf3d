/*
 * Lets the user edit one numbered timer entry and sends it to a Gizwits device as an encoded
 * command. onCreate reads the bean, the data-point key and the device from the intent. initViews
 * binds the widgets, and initData must run after it because it fills those widgets from the bean
 * when one was passed. On confirm, onClick packs the number, hour, minute, day flags and on/off
 * state into a hex string. It encodes that string's bytes with ByteEncoder, sends the result under
 * the given key and closes the screen.
 */
package com.selbenix.moudle.w1.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.f.net.HexUtil;
import com.f.net.ToastUtil;
import com.codec.encoder.ByteEncoder;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.w1.activity.bean.TimingBean;

public class SetTimingActivity extends BaseActivity implements OnClickListener {

    private CheckBox monCheckBox, tueCheckBox, wedCheckBox, thuCheckBox, friCheckBox, satCheckBox,
            sunCheckBox;
    private ToggleButton onOffToggle;
    private TimePicker timePicker;
    private TextView cancelButton, confirmButton;
    private NumberPicker numberPicker;
    /**
     * Existing entry to edit, or null for a new one; when null the pickers and boxes keep their
     * layout defaults.
     */
    private TimingBean timingBean;
    private String autoSetKey;
    private GizWifiDevice device;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settiming_new_w1);
        Intent intent = getIntent();
        timingBean = (TimingBean) intent.getSerializableExtra("alarmnumbean");
        autoSetKey = intent.getStringExtra("autoset");
        device = intent.getParcelableExtra("GizWifiDevice");
        initViews();
        initData();
    }

    private void initViews() {
        timePicker = (TimePicker) findViewById(R.id.timePicker);
        cancelButton = (TextView) findViewById(R.id.cancel);
        confirmButton = (TextView) findViewById(R.id.confirm);
        monCheckBox = (CheckBox) findViewById(R.id.cb_mon);
        tueCheckBox = (CheckBox) findViewById(R.id.cb_tue);
        wedCheckBox = (CheckBox) findViewById(R.id.cb_wed);
        thuCheckBox = (CheckBox) findViewById(R.id.cb_thi);
        friCheckBox = (CheckBox) findViewById(R.id.cb_fri);
        satCheckBox = (CheckBox) findViewById(R.id.cb_sat);
        sunCheckBox = (CheckBox) findViewById(R.id.cb_sun);
        onOffToggle = (ToggleButton) findViewById(R.id.timing_onoff);
        numberPicker = (NumberPicker) findViewById(R.id.numberPicker);
    }

    private void initData() {
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // Entry numbers run from 1 to 8, so the confirmed number is always one digit and always
        // gets the zero pad in onClick.
        numberPicker.setMaxValue(8);
        numberPicker.setMinValue(1);
        // This only changes how the picker displays time; getCurrentHour still returns 0 to 23,
        // and that value is what onClick sends.
        timePicker.setIs24HourView(false);
        if (timingBean != null) {
            // The bean's number, hour and minute must be decimal strings, because parseInt throws
            // NumberFormatException on anything else.
            numberPicker.setValue(Integer.parseInt(timingBean.getNum()));
            timePicker.setCurrentHour(Integer.parseInt(timingBean.getHour()));
            timePicker.setCurrentMinute(Integer.parseInt(timingBean.getMin()));
            // The toggle is on only when the stored on/off text equals the R.string.on resource,
            // so any other value, including null, shows it off.
            onOffToggle.setChecked(getResources().getString(R.string.on)
                    .equals(timingBean.getOnoff()));
            // Characters 0 to 6 map Sunday down to Monday, the same order onClick writes after its
            // leading 0; the string needs at least seven characters or charAt throws.
            String xingqi = timingBean.getXingqi();
            sunCheckBox.setChecked(xingqi.charAt(0) == '1');
            satCheckBox.setChecked(xingqi.charAt(1) == '1');
            friCheckBox.setChecked(xingqi.charAt(2) == '1');
            thuCheckBox.setChecked(xingqi.charAt(3) == '1');
            wedCheckBox.setChecked(xingqi.charAt(4) == '1');
            tueCheckBox.setChecked(xingqi.charAt(5) == '1');
            monCheckBox.setChecked(xingqi.charAt(6) == '1');
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                finish();
                break;

            case R.id.confirm:
                // Padded to two digits, so a value of 3 becomes "03".
                String num = numberPicker.getValue() + "";
                if (num.length() == 1) {
                    num = "0" + num;
                }
                // Hour and minute are joined and split again only to zero-pad each part: 7 and 5
                // give "7:5", then "07" and "05".
                String timeString = timePicker.getCurrentHour() + ":" + timePicker.getCurrentMinute();
                String[] timeArray = timeString.split(":");
                if(timeArray[0].length()==1) {
                    timeArray[0] = "0" + timeArray[0];
                }
                if(timeArray[1].length()==1) {
                    timeArray[1] = "0" + timeArray[1];
                }
                // A checked toggle sends "01" and an unchecked one sends "00".
                String onOff = onOffToggle.isChecked() ? "01" : "00";
                // Builds an eight-character bit string: a fixed leading 0, then Sunday through
                // Monday in the same order initData reads. With only Sunday and Monday ticked it
                // is "01000001".
                String sunDay = "0" + (sunCheckBox.isChecked() ? "1" : "0");
                sunDay = sunDay + (satCheckBox.isChecked() ? "1" : "0");
                sunDay = sunDay + (friCheckBox.isChecked() ? "1" : "0");
                sunDay = sunDay + (thuCheckBox.isChecked() ? "1" : "0");
                sunDay = sunDay + (wedCheckBox.isChecked() ? "1" : "0");
                sunDay = sunDay + (tueCheckBox.isChecked() ? "1" : "0");
                sunDay = sunDay + (monCheckBox.isChecked() ? "1" : "0");
                // With no day ticked the string is all zeros, so a toast asks for a day, nothing
                // is sent and the screen stays open.
                if ("00000000".equals(sunDay)) {
                    ToastUtil.showLong(getApplicationContext(), R.string.please_setweek);
                } else {
                    sunDay = HexUtil.binaryToHex(sunDay);
                    // Field order is the fixed "0101", then hour, minute, day flags as hex, on/off
                    // and entry number; 07:05, on, entry 3 gives "0101" + "07" + "05" + days +
                    // "01" + "03".
                    String hex = "0101" + timeArray[0] + timeArray[1] + sunDay + onOff + num;
                    String encoded = ByteEncoder.encode(HexUtil.hexToBytes(hex));
                    // The command goes out as the ByteEncoder string, unlike the raw bytes sent by
                    // the arm/disarm timer screen, and the screen closes right after.
                    gizManager.sendCommand(device, autoSetKey, encoded);
                    finish();
                }
                break;

            default:
                break;
        }
    }
}
