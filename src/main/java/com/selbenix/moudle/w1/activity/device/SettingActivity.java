/*
 * A settings screen for one connected alarm device, taken from the "GizWifiDevice" intent extra.
 * It shows the device's reported values (volumes, ring count, switches, alarm tone, language,
 * clock, password, name, battery, version) and sends each change back as a named data point
 * through the inherited gizManager.sendCommand. onResume calls requestStatus, which asks for
 * status at once, retries after 2 s and posts a 10 s timeout. onDeviceDataReceived copies the
 * reply into the inherited cache and posts RECEIVED to messageHandler, which fills the views and
 * cancels the pending retry and timeout. Renames go through setCustomInfo and come back through
 * onDeviceCustomInfoSet as CHANGE_SUCCESS or CHANGE_FAIL messages.
 */
package com.selbenix.moudle.w1.activity.device;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.f.net.DialogHelper;
import com.f.net.HexUtil;
import com.f.net.NetworkUtils;
import com.f.net.StringUtil;
import com.f.net.ToastUtil;
import com.codec.encoder.ByteEncoder;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.selbenix.activity.BaseActivity;
import com.selbenix.common.GizWifiManager;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.w1.activity.seekbar.NumberSeekBar;
import com.selbenix.moudle.w1.activity.seekbar.NumberSeekBar2;
import com.selbenix.moudle.w10.PushSetActivity;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class SettingActivity extends BaseActivity implements OnClickListener {
	
	/**
	 * Shown by requestStatus while the first status is awaited. It is dismissed by RECEIVED,
	 * DISCONNECTED and onDestroy.
	 */
	private ProgressDialog loadingDialog;
	/**
	 * Shown only while a rename is pending. Its message is set just before it is shown in the
	 * rename dialog.
	 */
	private ProgressDialog changeDialog;
	/**
	 * Every command, status request and rename targets this device. It is also forwarded unchanged
	 * to PushSetActivity.
	 */
	private GizWifiDevice device;
	/**
	 * Rebuilt on each open of the alarm tone row. It is set to null when a touch on its content
	 * dismisses it.
	 */
	private PopupWindow audioPopu;
	/**
	 * Rebuilt on each open of the language row, in the same way as audioPopu.
	 */
	private PopupWindow languagePopup;
	private ImageView setting_ivBack;
	private NumberSeekBar yy_yl;
	private NumberSeekBar bj_yl;
	private NumberSeekBar2 bj_num;
	private ImageView iv_yy_jian;
	private ImageView iv_yy_add;
	private ImageView iv_bj_jian;
	private ImageView iv_bj_add;
	private ImageView iv_bjnum_jian;
	private ImageView iv_bjnum_add;
	private ToggleButton tb_jd_onoff;
	private ToggleButton tb_ld_onoff;
	private ToggleButton tb_hxd_onoff;
	private RelativeLayout rl_eleming_langrage;
	private TextView tv_langrage;
	private RelativeLayout rl_eleming_audio;
	private TextView tv_audio;
	private TextView tv_system_time;
	private ImageView iv_system_time_refresh;
	private TextView tv_system_name;
	private TextView tv_system_password;
	private TextView tv_system_battery;
	private ImageView iv_system_battery;
	private TextView tv_version;
	
	private RelativeLayout rl_language;
	
	//----------------------w10
	private LinearLayout ll_w10;
	private ToggleButton tb_ready_arm;
	private ToggleButton tb_lock_key;
	private ToggleButton tb_tamper;
	/**
	 * Last Language value the device reported; 0 to 3 select the Chinese, English, German and
	 * Italian labels. It also gates the language popup: while it is 0, including its default
	 * before any report, the popup does not open.
	 */
	private int languageIndex;
	
	/**
	 * Holds the name typed in the rename dialog, so the CHANGE_SUCCESS branch can show it once the
	 * SDK confirms the change.
	 */
	private String tempName;
	private ImageButton ib_trigAlarm;

	@SuppressWarnings("static-access")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// device must be read before initViews, because initViews calls device.getProductName() to
		// choose which rows to show.
		setContentView(R.layout.activity_setting);
		device = getIntent().getParcelableExtra("GizWifiDevice");
		initViews();
		initListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only a showing popup is dismissed, together with both progress dialogs, so no window
		// stays attached after the activity ends.
		if(audioPopu!=null && audioPopu.isShowing()){
			audioPopu.dismiss();
		}
		DialogHelper.dismissDialogs(loadingDialog,changeDialog);
	}

	protected void initViews() {
		setting_ivBack = (ImageView) findViewById(R.id.setting_ivBack);
		yy_yl = (NumberSeekBar) findViewById(R.id.yy_yl);
		bj_yl = (NumberSeekBar) findViewById(R.id.bj_yl);
		bj_num = (NumberSeekBar2) findViewById(R.id.bj_num);
		iv_yy_jian = (ImageView) findViewById(R.id.iv_yy_jian);
		iv_yy_add = (ImageView) findViewById(R.id.iv_yy_add);
		iv_bj_jian = (ImageView) findViewById(R.id.iv_bj_jian);
		iv_bj_add = (ImageView) findViewById(R.id.iv_bj_add);
		iv_bjnum_jian = (ImageView) findViewById(R.id.iv_bjnum_jian);
		iv_bjnum_add = (ImageView) findViewById(R.id.iv_bjnum_add);
		tb_jd_onoff = (ToggleButton) findViewById(R.id.tb_jd_onoff);
		tb_ld_onoff = (ToggleButton) findViewById(R.id.tb_ld_onoff);
		tb_hxd_onoff = (ToggleButton) findViewById(R.id.tb_hxd_onoff);
		rl_language = (RelativeLayout) findViewById(R.id.rl_language);
		rl_eleming_langrage = (RelativeLayout) findViewById(R.id.rl_eleming_langrage);
		tv_langrage = (TextView) findViewById(R.id.tv_langrage);
		rl_eleming_audio = (RelativeLayout) findViewById(R.id.rl_eleming_audio);
		tv_audio = (TextView) findViewById(R.id.tv_audio);
		tv_system_time = (TextView) findViewById(R.id.tv_system_time);
		iv_system_time_refresh = (ImageView) findViewById(R.id.iv_system_time_refresh);
		tv_system_name = (TextView) findViewById(R.id.tv_system_name);
		tv_system_password = (TextView) findViewById(R.id.tv_system_password);
		tv_system_battery = (TextView) findViewById(R.id.tv_system_battery);
		iv_system_battery = (ImageView) findViewById(R.id.iv_system_battery);
		tv_version = (TextView) findViewById(R.id.tv_version);
		
		ll_w10 = (LinearLayout) findViewById(R.id.ll_w10);
		LinearLayout ll_push = (LinearLayout) findViewById(R.id.ll_push);
		
		// Products named exactly "W10" get the extra toggles, the push row and the language row.
		// Every other product has them set to GONE, so they take no space.
		if(device.getProductName().equals("W10")){
			ll_w10.setVisibility(View.VISIBLE);
			ll_push.setVisibility(View.VISIBLE);
			rl_language.setVisibility(View.VISIBLE);
		}else{
			ll_w10.setVisibility(View.GONE);
			ll_push.setVisibility(View.GONE);
			rl_language.setVisibility(View.GONE);
		}
		
		tb_ready_arm = (ToggleButton) findViewById(R.id.tb_ready_arm);
		tb_lock_key = (ToggleButton) findViewById(R.id.tb_lock_key);
		tb_tamper = (ToggleButton) findViewById(R.id.tb_tamper);
		ib_trigAlarm = (ImageButton) findViewById(R.id.ib_trigAlarm);
		
		// These views share the onClick(View) switch below. The toggles, trigger button and back
		// arrow get their own listeners in initListeners.
		ll_push.setOnClickListener(this);
		iv_yy_jian.setOnClickListener(this);
		iv_yy_add.setOnClickListener(this);
		iv_bj_jian.setOnClickListener(this);
		iv_bj_add.setOnClickListener(this);
		iv_bjnum_jian.setOnClickListener(this);
		iv_bjnum_add.setOnClickListener(this);
		rl_eleming_langrage.setOnClickListener(this);
		rl_eleming_audio.setOnClickListener(this);
		tv_system_time.setOnClickListener(this);
		iv_system_time_refresh.setOnClickListener(this);
		tv_system_name.setOnClickListener(this);
		tv_system_password.setOnClickListener(this);

		
		// Both dialogs are created here so requestStatus, called from onResume, can show
		// loadingDialog; onResume always runs after onCreate.
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage(getResources().getString(R.string.loging));
		changeDialog =new ProgressDialog(this);
		

	}

	protected void initListeners() {
		// The three bars get identical styling. Their values come later from RECEIVED through
		// setProgress.
		yy_yl.setTextSize(38);
		yy_yl.setTextColor(Color.WHITE);
		yy_yl.setPaddings(10, 10, 10, 10);
		yy_yl.setImagePadding(0, 0);
		yy_yl.setTextPadding(0, 0);

		bj_yl.setTextSize(38);
		bj_yl.setTextColor(Color.WHITE);
		bj_yl.setPaddings(10, 10, 10, 10);
		bj_yl.setImagePadding(0, 0);
		bj_yl.setTextPadding(0, 0);

		bj_num.setTextSize(38);
		bj_num.setTextColor(Color.WHITE);
		bj_num.setPaddings(10, 10, 10, 10);
		bj_num.setImagePadding(0, 0);
		bj_num.setTextPadding(0, 0);

		setting_ivBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SettingActivity.this.finish();
			}
		});
		
		// The value is sent only when a drag ends, so one drag makes one command rather than one
		// per step. getTextNum is the number the bar shows, not the raw SeekBar progress.
		yy_yl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				gizManager.sendCommand(device, "voiceVol", String.valueOf(yy_yl.getTextNum()));
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}
		});
		
		bj_yl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				gizManager.sendCommand(device, "AlarmVol", String.valueOf(bj_yl.getTextNum()));
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}
		});
		
		bj_num.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				gizManager.sendCommand(device, "RingTimes", String.valueOf(bj_num.getTextNum()));
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}
		});
		
		// A ToggleButton flips its checked state before click listeners run, so isChecked already
		// holds the new state. "1" turns Siren on and "0" turns it off.
		tb_jd_onoff.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				   if(tb_jd_onoff.isChecked()){
					   gizManager.sendCommand(device, "Siren", "1");
				   }else{
					   gizManager.sendCommand(device, "Siren", "0");
				   }
			}
		});
		
		tb_ld_onoff.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				   if(tb_ld_onoff.isChecked()){
					   gizManager.sendCommand(device, "Relay", "1");
				   }else{
					   gizManager.sendCommand(device, "Relay", "0");
				   }
			}
		});
		
		tb_hxd_onoff.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				   if(tb_hxd_onoff.isChecked()){
					   gizManager.sendCommand(device, "KeySound", "1");
				   }else{
					   gizManager.sendCommand(device, "KeySound", "0");
				   }
			}
		});
		
		// ReadytoArm, LockKey and TamperAlarm are the W10-only switches. They use the same
		// checked-to-"1"/"0" rule as the three above.
		tb_ready_arm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				   gizManager.sendCommand(device, "ReadytoArm", tb_ready_arm.isChecked()? "1" : "0");
			}
		});
		
		tb_lock_key.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				   gizManager.sendCommand(device, "LockKey", tb_lock_key.isChecked()? "1" : "0");
			}
		});
		
		tb_tamper.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 gizManager.sendCommand(device, "TamperAlarm", tb_tamper.isChecked()? "1" : "0");
			}
		});
		
		ib_trigAlarm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				 // TrigAlarm is sent as the int 10 rather than a string, through a different
				 // sendCommand overload.
				 gizManager.sendCommand(device, "TrigAlarm", 10);
			}
		});
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Status is requested again each time the screen becomes visible, including when returning
		// from PushSetActivity.
		requestStatus();
	}


	@Override
	public void onDeviceDataReceived(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
		// Empty maps and reports from other devices (compared by did, ignoring case) are dropped.
		// The cache is replaced wholesale, and the view updates are left to messageHandler.
		if (!dataMap.isEmpty() && device.getDid().equalsIgnoreCase(this.device.getDid())) {
			cache.clear();
			cache.putAll(dataMap);
			messageHandler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
		}
	}
	
	private void requestStatus() {
		// The listener is registered before any status request, so replies reach this screen.
		// GET_STATUS is sent now and again at 2000 ms, and DISCONNECTED at 10000 ms. For example,
		// if data arrive at 1.5 s, RECEIVED removes both the 2 s retry and the 10 s timeout.
		device.setListener(deviceListener);
		DialogHelper.showDialogIfNeeded(this, loadingDialog);
		messageHandler.sendEmptyMessage(handler_key.GET_STATUS.ordinal());
		messageHandler.sendEmptyMessageDelayed(handler_key.GET_STATUS.ordinal(), 2000);
		messageHandler.sendEmptyMessageDelayed(handler_key.DISCONNECTED.ordinal(), 10000);
	}

    /**
     * msg.what carries a handler_key ordinal, and values()[what] maps it back. A what outside the
     * enum's range would throw ArrayIndexOutOfBoundsException.
     */
    public Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			handler_key key = handler_key.values()[msg.what];
			switch (key) {
			case RECEIVED:
				// Both dialogs are dismissed before parsing, so they close even when the parsing
				// below throws.
				DialogHelper.dismissDialogs(loadingDialog,changeDialog);
				// One try covers every field. A missing key or wrong type throws
				// (NumberFormatException, ClassCastException, or a NullPointerException when
				// unboxing null), is logged, and leaves every later field in this block unchanged.
				// For example, if "Siren" is absent, the relay, tone, clock and battery views keep
				// their old values.
				try {
				if (null != cache && cache.size() > 0) {
					// Removing these stops the 2 s retry and the 10 s timeout toast once real data
					// have arrived.
					messageHandler.removeMessages(handler_key.DISCONNECTED.ordinal());
					messageHandler.removeMessages(handler_key.GET_STATUS.ordinal());

					// String.valueOf turns a missing key into "null", which then fails in
					// Integer.valueOf.
					String yy_yl_text = String.valueOf(cache.get("voiceVol"));
					yy_yl.setProgress(Integer.valueOf(yy_yl_text));

					String bj_yl_text = String.valueOf(cache.get("AlarmVol"));
					bj_yl.setProgress(Integer.valueOf(bj_yl_text));

					String bj_num_text = String.valueOf(cache.get("RingTimes"));
					bj_num.setProgress(Integer.valueOf(bj_num_text));
					
					boolean Siren = (Boolean) cache.get("Siren");
					tb_jd_onoff.setChecked(Siren);
					
					// The W10-only data points are read only for that product, so other products
					// need not report them.
					if (device.getProductName().equals("W10")) {
						boolean ReadytoArm = (Boolean) cache.get("ReadytoArm");
						tb_ready_arm.setChecked(ReadytoArm);
						
						boolean LockKey = (Boolean) cache.get("LockKey");
						tb_lock_key.setChecked(LockKey);

						boolean TamperAlarm = (Boolean) cache.get("TamperAlarm");
						tb_tamper.setChecked(TamperAlarm);

						String Language_text = String.valueOf(cache.get("Language"));
						languageIndex = Integer.parseInt(Language_text);
						// Values outside 0 to 3 leave the label unchanged.
						if(languageIndex==0){
							tv_langrage.setText(getString(R.string.chinese));
						}else if(languageIndex==1){
							tv_langrage.setText(getString(R.string.english));
						}else if(languageIndex==2){
							tv_langrage.setText(getString(R.string.german));
						}else if(languageIndex==3){
							tv_langrage.setText(getString(R.string.italy));
						}
					}
					
					boolean Relay = (Boolean) cache.get("Relay");
					tb_ld_onoff.setChecked(Relay);

					boolean KeySound = (Boolean) cache.get("KeySound");
					tb_hxd_onoff.setChecked(KeySound);

					// Tone codes 0 to 3 match the codes the popup items send. Any other value
					// leaves the text as it was.
					String AlarmTone = String.valueOf(cache.get("AlarmTone"));
					if("0".equals(AlarmTone)){
						 tv_audio.setText(getResources().getString(R.string.siren));
					}else if("1".equals(AlarmTone)){
						 tv_audio.setText(getResources().getString(R.string.bark));
					}else if("2".equals(AlarmTone)){
						 tv_audio.setText(getResources().getString(R.string.satan_told1));
					}else if("3".equals(AlarmTone)){
						 tv_audio.setText(getResources().getString(R.string.satan_told2));
					}
					
					// The split relies on bytesToHex separating bytes with spaces. The first six
					// fields are shown as year (prefixed with "20"), month, day, hour, minute and
					// second. These are the same six bytes the refresh button writes.
					String timeText = HexUtil.bytesToHex((byte[])cache.get("RTC"));
					String [] onlyTime = timeText.split(" ");
					tv_system_time.setText("20"+onlyTime[0]+"-"+onlyTime[1]+"-"+onlyTime[2]+"  "+onlyTime[3]+":"+onlyTime[4]+":"+onlyTime[5]);
					
					// The password bytes are shown as hex text. The password dialog sends six
					// typed digits packed two per byte, so this view reads them back as digits.
					String password_text =GizWifiManager.bytesToHexString((byte[])cache.get("Password")) ;
					tv_system_password.setText(password_text);
					
					if(device!=null){
						// The user-set remark wins. The product name is the fallback when the
						// remark is empty.
						if(StringUtil.isEmpty(device.getRemark())){
							tv_system_name.setText(device.getProductName());
						}else{
							tv_system_name.setText(device.getRemark());
						}
					}
					
					// 128 is a special value with its own text and icon. From 0 to 19 the first
					// icon is used, and above that the first digit picks icons 2 to 9. For
					// example, "57" gives battery_5, while "100" (starts with 1, not below 20) and
					// negatives fall to the last branch, battery_10. Non-numeric text throws in
					// Integer.valueOf.
					String power =String.valueOf(cache.get("Power")) ;
					if(power.equals("128")){
						 tv_system_battery.setText(R.string.electricize);
						 iv_system_battery.setImageResource(R.drawable.battery_11);
					}else if(Integer.valueOf(power)>=0 && Integer.valueOf(power)<20){
						 tv_system_battery.setText(power+"%");
						 iv_system_battery.setImageResource(R.drawable.battery_1);
					}else if(power.startsWith("2")){
						 tv_system_battery.setText(power+"%");
						 iv_system_battery.setImageResource(R.drawable.battery_2);
					}else if(power.startsWith("3")){
						 tv_system_battery.setText(power+"%");
						 iv_system_battery.setImageResource(R.drawable.battery_3);
					}else if(power.startsWith("4")){
						 tv_system_battery.setText(power+"%");
						 iv_system_battery.setImageResource(R.drawable.battery_4);
					}else if(power.startsWith("5")){
						tv_system_battery.setText(power+"%");
						iv_system_battery.setImageResource(R.drawable.battery_5);
					}else if(power.startsWith("6")){
						tv_system_battery.setText(power+"%");
						iv_system_battery.setImageResource(R.drawable.battery_6);
					}else if(power.startsWith("7")){
						tv_system_battery.setText(power+"%");
						iv_system_battery.setImageResource(R.drawable.battery_7);
					}else if(power.startsWith("8")){
						tv_system_battery.setText(power+"%");
						iv_system_battery.setImageResource(R.drawable.battery_8);
					}else if(power.startsWith("9")){
						tv_system_battery.setText(power+"%");
						iv_system_battery.setImageResource(R.drawable.battery_9);
					}else{
						tv_system_battery.setText(power+"%");
						iv_system_battery.setImageResource(R.drawable.battery_10);
					}
					
					// The Version bytes become hex text, which is parsed as base 16 and printed in
					// decimal. One digit shows as V0.x, and otherwise the first two digits show as
					// Va.b. For example, hex "05" gives V0.5 and "0C" (12) gives V1.2; a value
					// such as 123 also shows V1.2, because its third digit is dropped.
					String version ="" + Integer.parseInt(GizWifiManager.bytesToHexString((byte[])cache.get("Version")), 16);
					if(version.length()==1){
						tv_version.setText("V0."+version);
					}else{
						tv_version.setText("V"+version.charAt(0)+ "." + version.charAt(1));
					}
					
				}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case GET_STATUS:
				// This only asks the SDK for status; the reply arrives through
				// onDeviceDataReceived.
				device.getDeviceStatus();
				break;
			case DISCONNECTED:
				// Only the loading dialog is closed. Both GET_STATUS requests have already run by
				// the 10 s mark.
				DialogHelper.dismissDialogs(loadingDialog);
				ToastUtil.showShort(SettingActivity.this, R.string.no_data_response);
				break;
			case CHANGE_SUCCESS:
				DialogHelper.dismissDialogs(changeDialog);
				ToastUtil.showShort(SettingActivity.this, getResources().getString(R.string.change_success));
				// The typed name replaces the shown name only after the SDK reports success.
				tv_system_name.setText(tempName);
				break;
			case CHANGE_FAIL:
				DialogHelper.dismissDialogs(changeDialog);
				ToastUtil.showShort(SettingActivity.this, getResources().getString(R.string.change_fail));
				break;
			}
		}
	};
	
	
	/**
	 * Values travel as ordinals in Message.what. Sender and receiver both use ordinal(), so they
	 * stay in step after any reordering.
	 */
	private enum handler_key {
		RECEIVED,CHANGE_SUCCESS,CHANGE_FAIL,DISCONNECTED,GET_STATUS}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.iv_yy_jian:
			// The plus and minus buttons send the shown number plus or minus one; for example, 5
			// sends "4" and 0 sends "-1". The bar moves only when the device reports the new value
			// and RECEIVED sets its progress.
			gizManager.sendCommand(device, "voiceVol", String.valueOf(yy_yl.getTextNum()-1));
			break;
		
		case R.id.iv_yy_add:
			gizManager.sendCommand(device, "voiceVol", String.valueOf(yy_yl.getTextNum()+1));
			break;
			
		case R.id.iv_bj_jian:
			gizManager.sendCommand(device, "AlarmVol", String.valueOf(bj_yl.getTextNum()-1));
			break;
			
		case R.id.iv_bj_add:
			gizManager.sendCommand(device, "AlarmVol", String.valueOf(bj_yl.getTextNum()+1));
			break;
		
		case R.id.iv_bjnum_jian:
			gizManager.sendCommand(device, "RingTimes", String.valueOf(bj_num.getTextNum()-1));
			break;
		
		case R.id.iv_bjnum_add:
			gizManager.sendCommand(device, "RingTimes", String.valueOf(bj_num.getTextNum()+1));
			break;
		
		case R.id.rl_eleming_langrage:
			// The popup opens only after a non-zero Language value has been received.
			if(languageIndex==0){
				return;
			}
			// An open popup is closed and dropped first, so at most one language popup exists.
			if (languagePopup != null && languagePopup.isShowing()) {
				languagePopup.dismiss();
				languagePopup =null;
			}
			View contentView1 = getLayoutInflater().inflate(R.layout.popu_language, null, false);
			languagePopup = new PopupWindow(contentView1, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			languagePopup.setContentView(contentView1);
			languagePopup.setOutsideTouchable(true);
			
			int[] location1 = new int[2];
			rl_eleming_langrage.getLocationInWindow(location1);
			
			// measure(0, 0) uses unspecified specs, so the wrap-content width is known before
			// showing. The popup is placed so its right edge meets the row's left edge, 150 px
			// above the row's top.
			contentView1.measure(0, 0);
			int popupWidth1 = contentView1.getMeasuredWidth();
			languagePopup.showAtLocation(rl_eleming_langrage,Gravity.TOP | Gravity.LEFT,location1[0] - popupWidth1,location1[1] - 150);
			
			// A touch that reaches the content view itself dismisses and clears the popup.
			// Returning false leaves the event unconsumed.
			contentView1.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (languagePopup != null && languagePopup.isShowing()) {
						languagePopup.dismiss();
						languagePopup =null;
					}
					return false;
				}
			});

			TextView  tv_englist1= (TextView) contentView1.findViewById(R.id.tv_english);
			TextView  tv_german= (TextView) contentView1.findViewById(R.id.tv_german);
			TextView  tv_italy= (TextView) contentView1.findViewById(R.id.tv_italy);
			
			// The language items are handled by this same onClick, in the tv_english, tv_german
			// and tv_italy cases.
			tv_englist1.setOnClickListener(this);
			tv_german.setOnClickListener(this);
			tv_italy.setOnClickListener(this);
			
			break;
			
		case R.id.rl_eleming_audio:
			if (audioPopu != null && audioPopu.isShowing()) {
				audioPopu.dismiss();
				audioPopu =null;
			}

			View contentView = getLayoutInflater().inflate(R.layout.popu_audio, null, false);
			audioPopu = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			audioPopu.setContentView(contentView);
			audioPopu.setOutsideTouchable(true);
			// A background drawable is set because, on older platform versions, PopupWindow needs
			// one before outside touches can dismiss it.
			audioPopu.setBackgroundDrawable(new ColorDrawable());
			
			int[] location = new int[2];
			// Unlike the language popup, this one is positioned from screen coordinates, with the
			// same left offset and 150 px lift.
			rl_eleming_audio.getLocationOnScreen(location);
			contentView.measure(0, 0);
			int popupWidth = contentView.getMeasuredWidth();
			
			audioPopu.showAtLocation(rl_eleming_audio,Gravity.TOP | Gravity.LEFT,location[0] - popupWidth,location[1] - 150);
			
			contentView.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (audioPopu != null && audioPopu.isShowing()) {
						audioPopu.dismiss();
						audioPopu =null;
					}
					return false;
				}
			});

			
			TextView  tv_siren= (TextView) contentView.findViewById(R.id.tv_siren);
			TextView  tv_bark= (TextView) contentView.findViewById(R.id.tv_bark);
			TextView  tv_satan_told1= (TextView) contentView.findViewById(R.id.tv_satan_told1);
			TextView  tv_satan_told2= (TextView) contentView.findViewById(R.id.tv_satan_told2);
			tv_siren.setOnClickListener(this);
			tv_bark.setOnClickListener(this);
			tv_satan_told1.setOnClickListener(this);
			tv_satan_told2.setOnClickListener(this);
			break;
		
		case R.id.tv_siren:
			// Each item sends its tone code and closes the popup. The field is not cleared; the
			// next open replaces it.
			gizManager.sendCommand(device, "AlarmTone", "0");
			audioPopu.dismiss();
			break;
		
		case R.id.tv_bark:
			gizManager.sendCommand(device, "AlarmTone", "1");
			audioPopu.dismiss();
			break;
			
		case R.id.tv_satan_told1:
			gizManager.sendCommand(device, "AlarmTone", "2");
			audioPopu.dismiss();
			break;
			
		case R.id.tv_satan_told2:
			gizManager.sendCommand(device, "AlarmTone", "3");
			audioPopu.dismiss();
			break;
			
		case R.id.tv_english:
			// Language codes are sent as ints, whereas the alarm tone codes are sent as strings.
			gizManager.sendCommand(device, "Language", 1);
			languagePopup.dismiss();
			break;
			
		case R.id.tv_german:
			gizManager.sendCommand(device, "Language", 2);
			languagePopup.dismiss();
			break;
			
		case R.id.tv_italy:
			gizManager.sendCommand(device, "Language", 3);
			languagePopup.dismiss();
			break;
			
		case R.id.iv_system_time_refresh:
			// android.text.format.Time counts months from 0, so 1 is added.
			Time t = new Time();
			t.setToNow();
			int year = t.year;
			int month=t.month+1;
			int monthDay = t.monthDay;
			int hour = t.hour;
			int minute = t.minute; // 0-59
			int second = t.second;
			
			// The text has twelve digits: a two-digit year followed by zero-padded month, day,
			// hour, minute and second. hexToBytes turns each pair into one byte, so 09 h 05 min
			// becomes the bytes 0x09 0x05, which RECEIVED prints back as "09:05".
			String timetext=String.valueOf(year).substring(2, 4)+formatTime(month)+formatTime(monthDay)+formatTime(hour)+formatTime(minute)+formatTime(second);
			String encodeA = ByteEncoder.encode(HexUtil.hexToBytes(timetext));
			gizManager.sendCommand(device, "RTC",encodeA); 
			break;
			
		case R.id.tv_system_time:
			new SystemTimeDialog().show12(device, this);
			break;
			
		case R.id.tv_system_name:
			// The hint shows the current name, so an empty field still shows what will be
			// replaced.
			final EditText et=new EditText(this); 
			et.setHint(tv_system_name.getText().toString());
			et.requestFocus();  
			//自动打开输入法
			Timer t1=new Timer();
			   // After 200 ms the soft keyboard is toggled from the Timer's own thread, giving the
			   // dialog time to appear first.
			   t1.schedule(new TimerTask() {  
			      public void run() {  
			       InputMethodManager inputManager = (InputMethodManager)et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			       inputManager. toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			      }  
			   }, 200); 
			   
			AlertDialog.Builder build = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
			build.setTitle(getString(R.string.ple_device_name))
			.setView(et)
			.setNegativeButton(getString(R.string.dialog_btn_cancel),new DialogInterface.OnClickListener() {
			@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						// mShowing on the dialog's superclass is forced to true so the dismiss()
						// below closes the dialog. The invalid-password branch further down forces
						// it to false, which keeps that dialog open.
						Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true);
						field.set(dialog, true);
						dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					} 
				}
			});
			build.setPositiveButton(getString(R.string.dialog_btn_confirm),new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String name=et.getText().toString();
					// tempName is stored before any check; it is shown only if CHANGE_SUCCESS
					// follows.
					tempName = name;
					// With no network, the method shows a toast and returns before the
					// dialog-closing block.
					if (!NetworkUtils.isNetworkConnected(SettingActivity.this)) {
						ToastUtil.showShort(SettingActivity.this, getResources().getString(R.string.wlwlj));
						return;
					} else {
						if (!StringUtil.isEmpty(name)) {
							changeDialog.setMessage(getResources().getString(R.string.xgzsh));
							DialogHelper.showDialogIfNeeded(SettingActivity.this, changeDialog);
							// The typed name is passed as both arguments. The result arrives in
							// onDeviceCustomInfoSet, which closes changeDialog through the
							// handler.
							device.setCustomInfo(name, name);
						} else {
							ToastUtil.showShort(SettingActivity.this, getResources().getString(R.string.qsrsbmc));
						}
					} 
					try {
						Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true);
						field.set(dialog, true);
						dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					} 
				}
			});
			// Cancellation by the back key and by outside touches is turned off, so only the two
			// buttons act.
			build.setCancelable(false);
			final Dialog dialog = build.create();
			dialog.setCanceledOnTouchOutside(false);
			build.show();
			break;
		case R.id.tv_system_password:

			final EditText et1=new EditText(this); 
			// Input is limited to digits and at most six characters; the confirm handler then
			// requires exactly six.
			et1.setInputType(InputType.TYPE_CLASS_NUMBER);
			et1.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
			et1.setHint(getResources().getString(R.string.device_pawd));
			et1.requestFocus();  
			//自动打开输入法
			Timer t2=new Timer();
			t2.schedule(new TimerTask() {  
				public void run() {  
					InputMethodManager inputManager = (InputMethodManager)et1.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager. toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}  
			}, 200); 
			
			AlertDialog.Builder build1 = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
			build1.setTitle(getString(R.string.ple_device_pawd))
			.setView(et1)
			.setNegativeButton(getString(R.string.dialog_btn_cancel),new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true);
						field. set(dialog, true);
						dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					} 
				}
			});
			build1.setPositiveButton(getString(R.string.dialog_btn_confirm),new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String name=et1.getText().toString();
					
					// Six digits pack into three bytes; for example, "123456" becomes 0x12 0x34
					// 0x56. These are encoded and sent as Password, and the plain digits are also
					// saved through cloudConfig under the device's did.
					if(!TextUtils.isEmpty(name) && name.length()==6){
						String encodeA = ByteEncoder.encode(HexUtil.hexToBytes(name));
						gizManager.sendCommand(device, "Password", encodeA); 
						String deviceId = device.getDid();
						cloudConfig.setDevicePassword(deviceId, name);
						try {
							Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
							field.setAccessible(true);
							field.set(dialog, true);
							dialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						} 
					}else{
						// For any other length, a toast is shown, and mShowing is set to false
						// before dismiss so the dialog stays open.
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.pwd_nums), Toast.LENGTH_SHORT).show();

						try {
							Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
							field.setAccessible(true);
							field.set(dialog, false);
							dialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						} 
					}
				}
			});
			build1.setCancelable(false);

			final Dialog dialog1 = build1.create();
			dialog1.setCanceledOnTouchOutside(false);
			build1.show();
			break;
			
		case R.id.ll_push:
			Intent intent = new Intent(this, PushSetActivity.class);
			// The device goes under the same extra key that this screen reads in onCreate.
			intent.putExtra("GizWifiDevice", device);
			startActivity(intent);
			break;
		}
		
	}
	
	/**
	 * Pads single-digit values with a leading zero, so 7 becomes "07" and 12 stays "12". This
	 * gives each time field the two hex digits it needs to make one byte.
	 */
	private String formatTime(int t){
		String a = String.valueOf(t);
		if(a.length()==1){
			a = "0"+t;
		}
		return a;
	}

	@Override
	public void onDeviceCustomInfoSet(GizWifiDevice device, GizWifiErrorCode result) {
		if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
			Message.obtain(messageHandler, handler_key.CHANGE_SUCCESS.ordinal()).sendToTarget();
		} else {
			Message.obtain(messageHandler, handler_key.CHANGE_FAIL.ordinal()).sendToTarget();
		}
	}

}
