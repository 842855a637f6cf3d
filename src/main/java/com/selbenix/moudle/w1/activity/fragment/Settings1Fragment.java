/*
 * Second page of the SettingsActivity settings screen. It toggles arm-readiness, key lock and
 * tamper options, picks the device language, opens push settings, triggers an alarm and moves
 * between tabs. Every click goes through one onClick switch, which sends a named command through
 * the activity or opens another screen. updateView fills the toggles and the language label from
 * the device status map and runs once when the views are built. It also sets languageIndex, which
 * the language picker reads.
 */
package com.selbenix.moudle.w1.activity.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.f.net.DialogHelper;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.w1.activity.control.SettingsActivity;
import com.selbenix.moudle.w10.PushSetActivity;

import java.util.concurrent.ConcurrentHashMap;

public class Settings1Fragment extends Fragment implements View.OnClickListener {

    private SettingsActivity settingsActivity;
    private ToggleButton readyArmToggle;
    private ToggleButton lockKeyToggle;
    private ToggleButton tamperToggle;
    private TextView languageText;
    /**
     * Picker choices in device code order 1 to 3; Chinese, which is code 0, is not offered.
     */
    private String[] languageNames;
    /**
     * Device language code from the last updateView: 0 Chinese, 1 English, 2 German, 3 Italian. It
     * stays 0 if no status has arrived, which also blocks the picker.
     */
    private int languageIndex;
    private Dialog languageDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings1_w1, null);
        settingsActivity = (SettingsActivity) getActivity();
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        ImageButton ibLeft = (ImageButton) view.findViewById(R.id.ib_left);
        ImageButton ibRight = (ImageButton) view.findViewById(R.id.ib_right);
        ibLeft.setOnClickListener(this);
        ibRight.setOnClickListener(this);
        LinearLayout llW10 = (LinearLayout) view.findViewById(R.id.ll_w10);
        // The W10 section is always shown on this page.
        llW10.setVisibility(View.VISIBLE);
        RelativeLayout rlPush = (RelativeLayout) view.findViewById(R.id.rl_push);
        ImageButton ibTrigAlarm = (ImageButton) view.findViewById(R.id.ib_trigAlarm);
        RelativeLayout rlLanguage = (RelativeLayout) view.findViewById(R.id.rl_language);
        readyArmToggle = (ToggleButton) view.findViewById(R.id.tb_ready_arm);
        lockKeyToggle = (ToggleButton) view.findViewById(R.id.tb_lock_key);
        tamperToggle = (ToggleButton) view.findViewById(R.id.tb_tamper);
        languageText = (TextView) view.findViewById(R.id.tv_langrage);
        rlPush.setOnClickListener(this);
        rlLanguage.setOnClickListener(this);
        ibTrigAlarm.setOnClickListener(this);
        readyArmToggle.setOnClickListener(this);
        lockKeyToggle.setOnClickListener(this);
        tamperToggle.setOnClickListener(this);
        // Built from localized strings before updateView runs; the picker's chosen value is
        // matched back against these same strings.
        languageNames = new String[]{
                getString(R.string.english), getString(R.string.german), getString(R.string.italy)};
        updateView(settingsActivity.getStatusMap());
    }

    @Override
    public void onPause() {
        super.onPause();
        DialogHelper.dismissDialogs(languageDialog);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_language:
                // 语言设置
                if (languageIndex == 0) {
                    //当前是中文不可以改
                    return;
                }
                languageDialog = DialogHelper.showPickerDialog(settingsActivity, getString(R.string.language),
                        languageNames, languageIndex - 1, new DialogHelper.PickerListener() {
                            @Override
                            public void onValueSelected(String value) {
                                // The chosen name is compared with the same strings to get the
                                // code sent as Language; a value that matches none sends nothing.
                                if (value.equals(getString(R.string.english))) {
                                    settingsActivity.sendCommand("Language", 1);
                                } else if (value.equals(getString(R.string.german))) {
                                    settingsActivity.sendCommand("Language", 2);
                                } else if (value.equals(getString(R.string.italy))) {
                                    settingsActivity.sendCommand("Language", 3);
                                }
                            }
                        });
                languageDialog.show();
                break;
            case R.id.tb_ready_arm:
                //无预启发警
                settingsActivity.sendCommand("ReadytoArm", readyArmToggle.isChecked() ? "1" : "0");
                break;
            case R.id.tb_lock_key:
                // 按键锁死
                settingsActivity.sendCommand("LockKey", lockKeyToggle.isChecked() ? "1" : "0");
                break;
            case R.id.tb_tamper:
                // 防拆失效
                settingsActivity.sendCommand("TamperAlarm", tamperToggle.isChecked() ? "1" : "0");
                break;
            case R.id.rl_push:
                // 推送设置
                Intent intent = new Intent(settingsActivity, PushSetActivity.class);
                intent.putExtra("GizWifiDevice", settingsActivity.getDevice());
                startActivity(intent);
                break;
            case R.id.ib_trigAlarm:
                // 触发报警
                settingsActivity.sendCommand("TrigAlarm", 10);
                break;

            case R.id.ib_left:
                // 切换到上一个页面
                settingsActivity.showTab(0);
                break;
            case R.id.ib_right:
                // 切换到下一个页面
                settingsActivity.showTab(2);
                break;
        }
    }

    /**
     * 界面刷新的方法
     *
     * @param statusMap 包含设备返回的所有信息的map集合
     */
    public void updateView(ConcurrentHashMap<String, Object> statusMap) {
        if (statusMap != null && statusMap.size() > 0) {
            // The three toggle values must be Booleans in the map, or the casts fail.
            boolean readytoArm = (boolean) statusMap.get("ReadytoArm");
            readyArmToggle.setChecked(readytoArm);
            boolean lockkey = (boolean) statusMap.get("LockKey");
            lockKeyToggle.setChecked(lockkey);
            boolean tamperAlarm = (boolean) statusMap.get("TamperAlarm");
            tamperToggle.setChecked(tamperAlarm);
            // Appending "" turns whatever type the map holds into text before parsing, so an
            // Integer 3 and a String "3" both give 3. Codes outside 0 to 3 keep the previous
            // label.
            languageIndex = Integer.parseInt(statusMap.get("Language") + "");
            if (languageIndex == 0) {
                // 说明是中文
                languageText.setText(getString(R.string.chinese));
            } else if (languageIndex == 1) {
                // 说明是英文
                languageText.setText(getString(R.string.english));
            } else if (languageIndex == 2) {
                // 说明是德语
                languageText.setText(getString(R.string.german));
            } else if (languageIndex == 3) {
                // 说明是意大利语
                languageText.setText(getString(R.string.italy));
            }
        }
    }
}
