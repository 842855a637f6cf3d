/*
 * Edits one timer entry: group 1–20, start time, on/off and a set of weekdays, then sends it to
 * the device as an encoded command. The intent supplies a TimingBean, the command key autoSwitch
 * and the device. If the bean's number is not "0", bindListeners prefills the screen from it. The
 * group and time are picked through DateTimePicker2, whose listener writes into whichever TextView
 * targetType names, while weekday grid taps rebuild the 7-character bit string xingqiBit. On
 * confirm, hour, minute, the on/off plus weekday byte and the group are concatenated as hex,
 * encoded with ByteEncoder and sent through gizManager.sendCommand.
 */
package com.selbenix.moudle.w2.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.f.net.HexUtil;
import com.f.net.StringUtil;
import com.f.net.ToastUtil;
import com.codec.encoder.ByteEncoder;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.datapick.DateTimePicker2;
import com.selbenix.moudle.week.adapter.WeekdayAdapter;
import com.selbenix.moudle.w1.activity.bean.TimingBean;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SetTimingActivity extends BaseActivity implements
        OnClickListener {
    // 让用户输入分组：1 - 20
    private TextView groupNumText;
    // 定时开关
    private ToggleButton timingToggle;
    // 定时开启的时间节点
    private TextView startTimeText;
    // 返回
    private ImageView backView;

    private GridView gridView;
    private ArrayList<String> mWeekDayList;
    private RelativeLayout startTimeLayout;
    private DateTimePicker2 datePicker;
    private Button confirmButton;
    private RelativeLayout groupLayout;

    /**
     * Passed to DateTimePicker2 as its mode and stored in targetType, so the shared picker
     * callback knows which field to fill.
     */
    private static final int timing_time = 6;
    private static final int alarm_times = 8;

    /**
     * Set just before showPicker, so it always names the field of the picker currently open.
     */
    private int targetType;
    private WeekdayAdapter adapter;
    private TimingBean alarmNumBean;
    private String autoSwitch;
    private GizWifiDevice device;
    /**
     * Weekday bits as a 7-character string. It stays null until a grid cell is tapped or an
     * existing bean is loaded.
     */
    private StringBuffer xingqiBit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settiming);

        alarmNumBean = (TimingBean) getIntent().getSerializableExtra(
                "alarmnumbean");
        autoSwitch = getIntent().getStringExtra("autoset");
        device = getIntent().getParcelableExtra("GizWifiDevice");

        initViews();

        bindListeners();
    }

    private void initViews() {
        gridView = (GridView) findViewById(R.id.set_gvDateSelect);
        backView = (ImageView) findViewById(R.id.set_ivBack);
        startTimeLayout = (RelativeLayout) findViewById(R.id.set_rlStartTimeSetting);
        groupLayout = (RelativeLayout) findViewById(R.id.set_group);
        groupNumText = (TextView) findViewById(R.id.set_group_num);
        startTimeText = (TextView) findViewById(R.id.set_tvTimingStart);
        timingToggle = (ToggleButton) findViewById(R.id.timing_tbTimingFlag);
        confirmButton = (Button) findViewById(R.id.set_ib2);

//       初始化星期对应的列表
        mWeekDayList = new ArrayList<>();
        // The grid holds 8 slots, but only indices 0–6 are ever packed into xingqiBit.
        for (int i = 0; i < 8; i++) {
            mWeekDayList.add("0");
        }
        adapter = new WeekdayAdapter(this, mWeekDayList);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String item = mWeekDayList.get(position);
                // Flips the tapped slot between "0" and "1".
                mWeekDayList.set(position, ("0".equals(item)) ? "1" : "0");
                adapter.notifyDataSetInvalidated();

                StringBuffer xingqi = new StringBuffer();
                // Builds the string from index 6 down to 0, skipping index 7. For example, with
                // slots 0 and 6 set, the result is "1000001".
                for (int i = (mWeekDayList.size() - 1); i >= 0; i--) {
                    if (i == mWeekDayList.size() - 1) {
                        xingqi.append("");
                    } else {
                        xingqi.append(mWeekDayList.get(i));
                    }
                }
                xingqiBit = xingqi;
            }
        });
    }

    private void bindListeners() {
        backView.setOnClickListener(this);
        startTimeLayout.setOnClickListener(this);
        groupLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // A number of "0" marks an unused timer, and the screen is left blank.
        if (!alarmNumBean.getNum().equals("0")) {
            //设置数据
            groupNumText.setText(alarmNumBean.getNum());
            startTimeText.setText(alarmNumBean.getHour() + ":" + alarmNumBean.getMin());
            String onoff = alarmNumBean.getOnoff();
            if (getResources().getString(R.string.on).equals(onoff)) {
                timingToggle.setChecked(true);
            }

            String xingqi = alarmNumBean.getXingqi();

            // Character j of the stored string goes to grid slot 6 − j. This is the inverse of the
            // grid listener's rebuild, so loading and resending keeps the same bits. The stored
            // string needs at least 7 characters.
            char[] xq = xingqi.toCharArray();
            if (xq != null) {
                mWeekDayList.clear();
            }

            for (int i = 0; i < 8; i++) {

                if (i == 0) {
                    mWeekDayList.add(xq[6] + "");
                } else if (i == 1) {
                    mWeekDayList.add(xq[5] + "");
                } else if (i == 2) {
                    mWeekDayList.add(xq[4] + "");
                } else if (i == 3) {
                    mWeekDayList.add(xq[3] + "");
                } else if (i == 4) {
                    mWeekDayList.add(xq[2] + "");
                } else if (i == 5) {
                    mWeekDayList.add(xq[1] + "");
                } else if (i == 6) {
                    mWeekDayList.add(xq[0] + "");
                } else if (i == 7) {
                    // The eighth slot is always off when loaded.
                    mWeekDayList.add("0");
                }
            }
            // The stored string is reused as-is, so confirming without touching the grid resends
            // the same days.
            xingqiBit = new StringBuffer(xingqi);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.set_ivBack) {
            finish();
        } else if (id == R.id.set_rlStartTimeSetting) {
            // targetType is set before the picker opens so the callback routes its result to the
            // right field.
            targetType = timing_time;
            showPicker("", timing_time, 0);
        } else if (id == R.id.set_group) {
            targetType = alarm_times;
            showPicker("", alarm_times, 0);
        } else if (id == R.id.set_ib2) {
            String num = groupNumText.getText().toString();
            if ("".equals(num)) {
                ToastUtil.showLong(getApplicationContext(), R.string.please_zubie);
                return;
            } else {
                // Pads the group to two characters, so "7" becomes "07".
                if (num.length() == 1) {
                    num = "0" + num;
                }
                String time = startTimeText.getText().toString();
                // The time is accepted once the text contains any digit, and is then split on ':'.
                Pattern pa = Pattern.compile(".*\\d+.*");
                Matcher ma = pa.matcher(time);
                if (ma.matches()) {
                    String[] ss = time.split(":");
                    String hour;
                    // Only the hour is padded to two characters; the minute part is used as
                    // returned by the picker.
                    if (ss[0].length() == 1) {
                        hour = "0" + ss[0];
                    } else {
                        hour = ss[0];
                    }

                    String onoff;
                    if (!timingToggle.isChecked()) {
                        onoff = "0";
                    } else {
                        onoff = "1";
                    }

                    // Requires at least one weekday; both a never-set buffer and all zeros are
                    // rejected.
                    if (TextUtils.isEmpty(xingqiBit) || "0000000".equals(xingqiBit.toString())) {
                        ToastUtil.showLong(getApplicationContext(), R.string.please_setweek);
                        return;
                    }

                    // Inserts the on/off bit at the front of xingqiBit in place, which makes 8
                    // bits. For example, on with "1000001" gives "11000001".
                    xingqiBit.insert(0, onoff);

                    String bit = xingqiBit.toString();
                    String xingqi = HexUtil.binaryToHex(bit);

                    // The decimal hour and minute digits go straight into the hex string. For
                    // 08:30, group "07" and weekday hex X, the string is "0830" + X + "07".
                    String s = hour + ss[1] + xingqi + num;

                    byte[] bytes = HexUtil.hexToBytes(s);
                    String encoded = ByteEncoder.encode(bytes);

                    // With no command key, the method returns without sending and without closing
                    // the screen.
                    if (StringUtil.isEmpty(autoSwitch)) {
                        return;
                    }

                    gizManager.sendCommand(device, autoSwitch, encoded);

                    finish();

                } else {
                    ToastUtil.showLong(getApplicationContext(), R.string.please_settime);
                    return;
                }
            }
        }
    }

    private void showPicker(String defaultDateTime, int type, int i) {
        datePicker = new DateTimePicker2(this, defaultDateTime, type);
        setDateListener();
        // The group picker is limited to values 1–20, and the time picker only gets a title.
        if (type == alarm_times) {
            datePicker.setTitle(getResources().getString(R.string.group2));
            datePicker.setNumberMax(20);
            datePicker.setNumberMin(1);
            datePicker.setNumberLabel(getResources().getString(R.string.group2));
        } else if (type == timing_time) {
            datePicker.setTitle(getResources().getString(R.string.please_choose_time));
        }
        datePicker.show(defaultDateTime);
    }

    private void setDateListener() {
        datePicker
                .setOnDateSetListener(new DateTimePicker2.OnDateSetListener() {

                    @Override
                    public void onDateSet(final String dateTime) {
                        // Posts the update to the UI thread before it touches the TextViews.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (targetType == alarm_times) {
                                    groupNumText.setText(dateTime);
                                } else if (targetType == timing_time) {
                                    startTimeText.setText(dateTime);
                                }
                            }
                        });

                    }

                    @Override
                    public void onCancel(String dateTime) {

                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The picker exists only if one was ever opened, so it is dismissed only when created.
        if (datePicker != null)
            datePicker.dismiss();
    }

}
