/*
 * Edits one weekly timer entry whose action is a status code and sends it to a Gizwits device as
 * raw bytes. onCreate reads the bean, the data-point key and the device from the intent, and uses
 * the product name to decide whether the device is a W10. initViews and initData both depend on
 * that flag, so it must be set before they run. For a W10 a three-way radio group picks the
 * status; any other device uses a single toggle. On confirm, onClick packs hour, minute, day flags
 * and status into hex, converts it to bytes, sends it and closes.
 */
package com.selbenix.moudle.w1.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.f.net.HexUtil;
import com.f.net.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.w1.activity.bean.TimingBuCheFangBean;

public class SetTimingBuCheFangActivity extends BaseActivity implements OnClickListener {

    private CheckBox monCheckBox, tueCheckBox, wedCheckBox, thuCheckBox, friCheckBox, satCheckBox,
            sunCheckBox;
    private ToggleButton onOffToggle;
    private TimePicker timePicker;
    private TextView cancelButton, confirmButton;
    private GizWifiDevice device;
    /**
     * Data-point name from the "jsonkey" extra, passed to sendCommand.
     */
    private String jsonKey;
    /**
     * True only when the product name is exactly "W10". It decides between the radio group and the
     * toggle, both for display and for encoding.
     */
    private boolean isW10;
    private TimingBuCheFangBean timingBean;
    private RadioGroup statusGroup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settimingbcf_new_w1);
        Intent intent = getIntent();
        timingBean = (TimingBuCheFangBean) intent.getSerializableExtra("timingbcfbean");
        jsonKey = intent.getStringExtra("jsonkey");
        device = intent.getParcelableExtra("GizWifiDevice");
        // The device extra must be present, because a null device or product name throws here
        // before any view is built.
        if (device.getProductName().equals("W10")) {
            isW10 = true;
        } else {
            isW10 = false;
        }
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
        // Only one of the two status controls is shown, chosen by isW10, which onCreate has
        // already set.
        LinearLayout statusLayout = (LinearLayout) findViewById(R.id.ll_status);
        RelativeLayout onoffLayout = (RelativeLayout) findViewById(R.id.set_rlOnOffSetting);
        statusGroup = (RadioGroup) findViewById(R.id.rg_status);
        onOffToggle = (ToggleButton) findViewById(R.id.timing_onoff);
        if (isW10) {
            statusLayout.setVisibility(View.VISIBLE);
            onoffLayout.setVisibility(View.GONE);
        } else {
            statusLayout.setVisibility(View.GONE);
            onoffLayout.setVisibility(View.VISIBLE);
        }

    }

    private void initData() {
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // This only affects the display; getCurrentHour still yields 0 to 23.
        timePicker.setIs24HourView(false);
        if (timingBean != null) {
            timePicker.setCurrentHour(Integer.parseInt(timingBean.getHour()));
            timePicker.setCurrentMinute(Integer.parseInt(timingBean.getMin()));
            // The status code must be non-null, because equals is called on it below.
            String zhuangtai = timingBean.getZhuangtai();
            if (isW10) {
                // Maps "00" to the first radio child and "01" to the second, and any other code
                // selects the third. The group's first three children must be RadioButtons in that
                // order, or the cast fails.
                if (zhuangtai.equals("00")) {
                    ((RadioButton) statusGroup.getChildAt(0)).setChecked(true);
                } else if (zhuangtai.equals("01")) {
                    ((RadioButton) statusGroup.getChildAt(1)).setChecked(true);
                } else {
                    ((RadioButton) statusGroup.getChildAt(2)).setChecked(true);
                }
            } else {
                // On non-W10 devices "00" shows the toggle on and every other code shows it off.
                // This matches onClick, which sends "00" for a checked toggle.
                if (zhuangtai.equals("00")) {
                    onOffToggle.setChecked(true);
                } else {
                    onOffToggle.setChecked(false);
                }
            }

            // Characters 0 to 6 map Sunday down to Monday, mirroring the bit order onClick writes
            // after its leading 0; fewer than seven characters make charAt throw.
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
                String onOff = "";
                if (isW10) {
                    // The checked radio id picks the code: arm gives "00", disarm gives "01", and
                    // any other id gives "02", including -1 when nothing is checked.
                    switch (statusGroup.getCheckedRadioButtonId()) {
                        case R.id.rb_timing_arm: // 布防
                            onOff = "00";
                            break;
                        case R.id.rb_timing_disarm: // 撤防
                            onOff = "01";
                            break;
                        default:
                            onOff = "02";
                            break;
                    }
                } else {
                    // Toggle on sends "00" and off sends "01", the reverse of the numbered timer
                    // screen, which uses "01" for on.
                    onOff = onOffToggle.isChecked() ? "00" : "01";
                }
                // Each part is padded to two digits; 9:05 PM gives hour 21 and minute 5, so "21"
                // and "05".
                String hourString = timePicker.getCurrentHour() + "";
                String minString = timePicker.getCurrentMinute() + "";
                if (hourString.length() == 1) {
                    hourString = "0" + hourString;
                }
                if (minString.length() == 1) {
                    minString = "0" + minString;
                }

                // Eight bits: a fixed 0, then Sunday through Monday; with only Wednesday ticked
                // the string is "00000100".
                String sunDay = "0" + (sunCheckBox.isChecked() ? "1" : "0");
                sunDay = sunDay + (satCheckBox.isChecked() ? "1" : "0");
                sunDay = sunDay + (friCheckBox.isChecked() ? "1" : "0");
                sunDay = sunDay + (thuCheckBox.isChecked() ? "1" : "0");
                sunDay = sunDay + (wedCheckBox.isChecked() ? "1" : "0");
                sunDay = sunDay + (tueCheckBox.isChecked() ? "1" : "0");
                sunDay = sunDay + (monCheckBox.isChecked() ? "1" : "0");
                // An all-zero string means no day was picked, so a toast asks for one and nothing
                // is sent.
                if ("00000000".equals(sunDay)) {
                    ToastUtil.showLong(getApplicationContext(), R.string.please_setweek);
                } else {
                    sunDay = HexUtil.binaryToHex(sunDay);
                    // There is no entry number here: the fixed "0101", hour, minute, day flags as
                    // hex, then the status code. 21:05 with disarm gives "0101" + "21" + "05" +
                    // days + "01".
                    String hex = "0101" + hourString + minString + sunDay + onOff;
                    byte[] bytes = HexUtil.hexToBytes(hex);
                    // Sent as the raw byte array from hexToBytes, without the ByteEncoder step
                    // used by the numbered timer screen.
                    gizManager.sendCommand(device, jsonKey, bytes);
                    finish();
                }
                break;

            default:
                break;
        }
    }
}
