/*
 * Edits one timed disarm entry. The time pickers and weekday boxes are pre-filled from an optional
 * TimingDisarmBean extra. On confirm, the start and end times and a weekday mask are packed into
 * bytes and sent to the device under the key from the "jsonkey" extra. The screen closes half a
 * second later.
 */
package com.selbenix.moudle.w18.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.f.net.HexUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.w18.bean.TimingDisarmBean;

public class SetTimingDisarmActivity extends BaseActivity implements View.OnClickListener {

    private GizWifiDevice device;
    /**
     * The data point name that sendCommand writes the packed entry to.
     */
    private String jsonKey;

    private CheckBox mondayBox;
    private CheckBox tuesdayBox;
    private CheckBox wednesdayBox;
    private CheckBox thursdayBox;
    private CheckBox fridayBox;
    private CheckBox saturdayBox;
    private CheckBox sundayBox;

    private TimePicker startTimePicker;
    private TimePicker endTimePicker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timing_disarm);

        Intent intent = getIntent();
        // With no intent the method returns before any view is bound or given a listener.
        if (intent == null) return;
        device = intent.getParcelableExtra("GizWifiDevice");
        jsonKey = intent.getStringExtra("jsonkey");

        // Optional; when it is null the pickers and boxes keep what the layout gives them.
        TimingDisarmBean bean = (TimingDisarmBean) intent.getSerializableExtra("bean");

        ImageView back = (ImageView) findViewById(R.id.set_bcf_ivBack);
        TextView confirm = (TextView) findViewById(R.id.tv_confirm);
        back.setOnClickListener(this);
        confirm.setOnClickListener(this);

        startTimePicker = (TimePicker) findViewById(R.id.timePicker1);
        endTimePicker = (TimePicker) findViewById(R.id.timePicker2);
        startTimePicker.setIs24HourView(true);// 用24小时时制来显示时间
        endTimePicker.setIs24HourView(true);// 用24小时时制来显示时间
        mondayBox = (CheckBox) findViewById(R.id.cb_mon);
        tuesdayBox = (CheckBox) findViewById(R.id.cb_tue);
        wednesdayBox = (CheckBox) findViewById(R.id.cb_wed);
        thursdayBox = (CheckBox) findViewById(R.id.cb_thi);
        fridayBox = (CheckBox) findViewById(R.id.cb_fri);
        saturdayBox = (CheckBox) findViewById(R.id.cb_sat);
        sundayBox = (CheckBox) findViewById(R.id.cb_sun);

        if (bean != null) {
            startTimePicker.setCurrentHour(Integer.parseInt(bean.getStartHour()));
            startTimePicker.setCurrentMinute(Integer.parseInt(bean.getStartMinute()));
            endTimePicker.setCurrentHour(Integer.parseInt(bean.getEndtHour()));
            endTimePicker.setCurrentMinute(Integer.parseInt(bean.getEndMinute()));

            // In the bean's string, index 0 is Sunday, then each index is the next day back
            // through the week, up to index 6 for Monday.
            String xingqi = bean.getXingqi();
            mondayBox.setChecked(xingqi.charAt(6) == '1');
            tuesdayBox.setChecked(xingqi.charAt(5) == '1');
            wednesdayBox.setChecked(xingqi.charAt(4) == '1');
            thursdayBox.setChecked(xingqi.charAt(3) == '1');
            fridayBox.setChecked(xingqi.charAt(2) == '1');
            saturdayBox.setChecked(xingqi.charAt(1) == '1');
            sundayBox.setChecked(xingqi.charAt(0) == '1');
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_bcf_ivBack:
                finish();
                break;
            case R.id.tv_confirm:
                // Builds an 8-character mask: a leading "0", then Sunday through Monday. Example:
                // only Sunday and Monday checked gives "01000001".
                StringBuilder sb = new StringBuilder("0");
                sb.append(sundayBox.isChecked() ? "1" : "0");
                sb.append(saturdayBox.isChecked() ? "1" : "0");
                sb.append(fridayBox.isChecked() ? "1" : "0");
                sb.append(thursdayBox.isChecked() ? "1" : "0");
                sb.append(wednesdayBox.isChecked() ? "1" : "0");
                sb.append(tuesdayBox.isChecked() ? "1" : "0");
                sb.append(mondayBox.isChecked() ? "1" : "0");
                // "00000000" means no day is checked; a toast is shown, nothing is sent and the
                // screen stays open.
                if (sb.toString().equals("00000000")) {
                    Toast.makeText(this, getString(R.string.week_repeate), Toast.LENGTH_SHORT).show();
                    break;
                }

                // Each value is padded to two digits, so hour 7 becomes "07".
                String startHour = startTimePicker.getCurrentHour() + "";
                if (startHour.length() == 1) {
                    startHour = "0" + startHour;
                }
                String startMinute = startTimePicker.getCurrentMinute() + "";
                if (startMinute.length() == 1) {
                    startMinute = "0" + startMinute;
                }
                String endHour = endTimePicker.getCurrentHour() + "";
                if (endHour.length() == 1) {
                    endHour = "0" + endHour;
                }
                String endMinute = endTimePicker.getCurrentMinute() + "";
                if (endMinute.length() == 1) {
                    endMinute = "0" + endMinute;
                }
                // Example: start 7:05 and end 22:30 give "07052230", followed by the mask's hex
                // form from HexUtil.binaryToHex.
                String cmd = startHour + startMinute + endHour + endMinute + HexUtil.binaryToHex(sb.toString());

                gizManager.sendCommand(device, jsonKey, HexUtil.hexToBytes(cmd));

                // The screen closes 500 ms after sending rather than at once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 500);
                break;
        }
    }
}
