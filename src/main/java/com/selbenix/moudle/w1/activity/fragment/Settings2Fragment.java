/*
 * Shows the host's alarm tone, alarm and voice volumes, clock and firmware version, and sends
 * changes back as named commands through the hosting SettingsActivity. onCreateView builds the
 * tone names and binds the views, and bindViews fills them at once from the activity's status map
 * through refreshSettings, which can also be called later with a newer map. Tapping the tone row,
 * releasing a seek bar or pressing reset each sends one command. The views change only when
 * refreshSettings runs again, and each run also pushes RingTimes to 0 when the map reports
 * anything else.
 */
package com.selbenix.moudle.w1.activity.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.f.net.DialogHelper;
import com.f.net.HexUtil;
import com.codec.encoder.ByteEncoder;
import com.selbenix.common.GizWifiManager;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.w1.activity.control.SettingsActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 报警铃声选择、声音大小设置、主机当前时间和版本号查看
 */
public class Settings2Fragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * Tone code last reported by the host, used as the preselected entry when the tone dialog
	 * opens.
	 */
	private int toneIndex;
	/**
	 * Array index equals tone code: 0 siren, 1 bark, 2 and 3 the two other tones, matching
	 * refreshSettings and toneNameToCode.
	 */
	private String[] toneNames;
	private SettingsActivity settingsActivity;
	
	// 报警铃声相关
	private TextView tvTone;
	private TextView tvTime;
	private TextView tvVersion;
	
	// 声音大小相关
	private SeekBar seekbarVA, seekbarTV;
	/**
	 * Kept so onPause can dismiss the dialog.
	 */
	private Dialog toneDialog;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_settings2_w1, null);
		// Must be set before bindViews, because bindViews reads the status map from this activity.
		settingsActivity = (SettingsActivity) getActivity();
		toneNames = new String[] { getString(R.string.siren), getString(R.string.bark), getString(R.string.satan_told1), getString(R.string.satan_told2) };
		bindViews(rootView);
		
        return rootView;
	}
	
	private void bindViews(View view) {
		tvTone = (TextView) view.findViewById(R.id.tv_alarmTone);
		tvTime = (TextView) view.findViewById(R.id.tv_hostTime);
		tvVersion = (TextView) view.findViewById(R.id.tv_hostVersion);
		seekbarVA = (SeekBar) view.findViewById(R.id.seekbar_alarmVolume);
		seekbarTV = (SeekBar) view.findViewById(R.id.seekbar_tipVolume);
		Button mButtonReset = (Button) view.findViewById(R.id.btn_reset);
		RelativeLayout rl_tone = (RelativeLayout) view.findViewById(R.id.rl_alarmTone);
		ImageButton ib_back = (ImageButton) view.findViewById(R.id.ib_left);
		
		rl_tone.setOnClickListener(this);
		ib_back.setOnClickListener(this);
		mButtonReset.setOnClickListener(this);
		seekbarVA.setOnSeekBarChangeListener(this);
		seekbarTV.setOnSeekBarChangeListener(this);
		
		// 更新显示
		refreshSettings(settingsActivity.getStatusMap());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.ib_left:	// 退回主界面
			// W10 devices return to tab 1; every other product returns to tab 0.
			if (settingsActivity.getDevice().getProductName().equals("W10")) {
				settingsActivity.showTab(1);
			} else {
				settingsActivity.showTab(0);
			}
			break;
			
		case R.id.btn_reset:	// 重置时间
			// 对当前时间进行编码
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			Date date = new Date(System.currentTimeMillis());
			// The 14-digit yyyyMMddHHmmss text loses its first two digits, leaving 12 digits in
			// yyMMddHHmmss order.
			String strDate = sdf.format(date).substring(2);
			// The 12 decimal digits are passed on as a hex string, so a two-digit field such as
			// minute 45 stands for the byte 0x45; refreshSettings prints the RTC bytes back as hex
			// pairs.
			byte[] bytes = HexUtil.hexToBytes(strDate);
			String encodeResult = ByteEncoder.encode(bytes);
			settingsActivity.sendCommand("RTC", encodeResult);
			break;

		case R.id.rl_alarmTone:
			toneDialog = DialogHelper.showZoneCheckboxDialog(settingsActivity, getString(R.string.alarm_audio), toneNames, toneIndex,
					new DialogHelper.PickerListener() {
						@Override
						public void onValueSelected(String value) {
							// The dialog returns a display name, which is turned back into its
							// code string before sending.
							settingsActivity.sendCommand("AlarmTone", toneNameToCode(value));
						}
					});
			toneDialog.show();
			break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Commands go out only when the thumb is released, so one drag sends one value, and
		// setProgress calls from refreshSettings send nothing. Any seek bar other than the alarm
		// one counts as voice volume.
		if (seekBar.getId() == R.id.seekbar_alarmVolume) {
			settingsActivity.sendCommand("AlarmVol", seekBar.getProgress());
		} else {
			settingsActivity.sendCommand("voiceVol", seekBar.getProgress());
		}
	}
	
	
	/**
	 * 刷新设置显示
	 * @param statusMap 属性集合
	 */
	public void refreshSettings(ConcurrentHashMap<String, Object> statusMap) {
		// A null or empty map leaves every view as it is.
		if (statusMap == null || statusMap.size() <= 0) {
			return;
		}
		String keyValue = "";
		
		// 报警语音音量
		keyValue = statusMap.get("voiceVol") + "";
		// A missing key becomes the text "null", which Integer.valueOf rejects with a
		// NumberFormatException, so both volume keys must be present.
		seekbarTV.setProgress(Integer.valueOf(keyValue));
		
		// 报警音量
		keyValue = statusMap.get("AlarmVol") + "";
		seekbarVA.setProgress(Integer.valueOf(keyValue));
		
		// 设置响几声
		keyValue = statusMap.get("RingTimes") + "";
		// Any value other than "0", including a missing key, makes the host get RingTimes 0 again.
		if (!"0".equals(keyValue)) {
			// 将响声次数设为0
			settingsActivity.sendCommand("RingTimes", "0");
		}
		
		// 报警铃声
		keyValue = statusMap.get("AlarmTone") + "";
		// Codes outside 0..3 still update toneIndex but leave the tone text unchanged.
		toneIndex = Integer.parseInt(keyValue);
		if (toneIndex == 0) {
			tvTone.setText(getResources().getString(R.string.siren));
		} else if (toneIndex == 1) {
			tvTone.setText(getResources().getString(R.string.bark));
		} else if (toneIndex == 2) {
			tvTone.setText(getResources().getString(R.string.satan_told1));
		} else if (toneIndex == 3) {
			tvTone.setText(getResources().getString(R.string.satan_told2));
		}
		
		// 主机时间
		keyValue = HexUtil.bytesToHex((byte[]) statusMap.get("RTC"));
		// Expects at least six space-separated hex pairs, shown as 20yy-MM-dd on one line and
		// HH:mm:ss on the next.
		String[] time = keyValue.split(" ");
		tvTime.setText("20" + time[0] + "-" + time[1] + "-" + time[2] + "\n" + time[3] + ":" + time[4] + ":" + time[5]);
		
		// 主机版本号
		keyValue = GizWifiManager.bytesToHexString((byte[]) statusMap.get("Version"));
		// The hex text is read as base 16 and reprinted in decimal, for example byte 0x17 gives 23
		// and shows V2.3, while 0x05 gives 5 and shows V0.5. For three or more digits only the
		// first two appear.
		keyValue = "" + Integer.parseInt(keyValue, 16);
		if (keyValue.length() == 1) {
			tvVersion.setText("V0." + keyValue);
		}else {
			tvVersion.setText("V" + keyValue.charAt(0) + "." + keyValue.charAt(1));
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		DialogHelper.dismissDialogs(toneDialog);
	}
	
	/**
	 * Compares against the current locale's strings; an unknown name falls back to "0", the siren.
	 */
	private String toneNameToCode(String name) {
		if (name.equals(getString(R.string.bark))) {
			return "1";
		} else if (name.equals(getString(R.string.satan_told1))) {
			return "2";
		} else if (name.equals(getString(R.string.satan_told2))) {
			return "3";
		}
		return "0";
	}

}
