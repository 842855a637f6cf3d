/*
 * Shows and controls one alarm host device that arrives by Intent. It subscribes to the device,
 * polls for its status, and fills the views with the reported arm state, delay and siren times,
 * battery level and password check. Polling runs through a Handler whose messages are handler_key
 * ordinals: refreshStatus queues the requests and a timeout, and onDeviceDataReceived copies
 * matching data into the shared cache and posts RECEIVED. The RECEIVED branch then parses the
 * cache into views and cancels the pending polls. Clicks either open sub-screens with the device
 * or send a command built from the picked value or the radio choice.
 */
package com.selbenix.moudle.w17.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.f.net.ActivityUtil;
import com.f.net.DialogCallback;
import com.f.net.DialogHelper;
import com.f.net.HexUtil;
import com.f.net.Logger;
import com.f.net.StringUtil;
import com.f.net.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.common.GizWifiManager;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.k5.device.PushSetActivity;
import com.selbenix.moudle.w18.activity.AlarmNumActivity;
import com.selbenix.moudle.w18.activity.AlarmSmsActivity;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MainControlActivity_W17 extends BaseActivity implements View.OnClickListener{

	private TextView titleText,delayText,alarmTimeText,delayAlarmText;
	private TextView powerText,statusDelayText;
	private LinearLayout statusLayout,alarmNumLayout,outletLayout,autoSwitchLayout,autoArmLayout;
	private LinearLayout delayLayout,ringTimeLayout,alarmTimeLayout,delayAlarmLayout;
	private RadioButton armRadio,disarmRadio,stayRadio;
	/**
	 * Loading dialog, shown by refreshStatus and dismissed on RECEIVED or on the 10 s timeout.
	 */
	private ProgressDialog pd;
	private GizWifiDevice device;
	/**
	 * Device password as hex text, refilled from the "Password" entry on each RECEIVED; it stays
	 * empty until the first report, and while empty checkPassword returns early.
	 */
	private String password="";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_w17);
		ActivityUtil.addActivity(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		Intent intent=getIntent();
		if(intent!=null){
			// The device comes under the key "GizWifiDevice"; with no Intent it stays null, and
			// the later null checks skip device work.
			device=intent.getParcelableExtra("GizWifiDevice");
			if(device==null){
				// finish() only schedules the close, so the rest of onCreate still runs.
				finish();
			}
		}
		
		initViews();
		initListeners();
		
		// Picker choices are the decimal strings "0".."99" for both delay pickers and "0".."20"
		// for the siren time.
		delayOption=new String[100];
		alarmTimeOption=new String[21];
		for(int i=0;i<delayOption.length;i++){
			delayOption[i]=i+"";
		}
		for(int i=0;i<alarmTimeOption.length;i++){
			alarmTimeOption[i]=i+"";
		}
	}
	
	/**
	 * 初始化界面控件
	 */
	private void initViews() {
		ImageView menuBtn=(ImageView) findViewById(R.id.ivMenu);
		ImageView bianji=(ImageView) findViewById(R.id.tv_bianji);
		menuBtn.setOnClickListener(this);
		bianji.setOnClickListener(this);

		titleText=(TextView) findViewById(R.id.tvTitle_name);
		powerText=(TextView) findViewById(R.id.tv_power);
		delayText=(TextView) findViewById(R.id.tv_delay);
		alarmTimeText=(TextView) findViewById(R.id.tv_alarmTime);
		delayAlarmText=(TextView) findViewById(R.id.tv_delayAlarm);
		statusDelayText=(TextView) findViewById(R.id.tv_status_delay);
		
		pd=new ProgressDialog(this);
		pd.setMessage(getResources().getString(R.string.loging));
		
		armRadio = (RadioButton) findViewById(R.id.rb_arm);
		disarmRadio = (RadioButton) findViewById(R.id.rb_disarm);
		stayRadio = (RadioButton) findViewById(R.id.rb_stay);
		
		statusLayout=(LinearLayout) findViewById(R.id.ll_status);
		alarmNumLayout=(LinearLayout) findViewById(R.id.ll_alarmNum);
		outletLayout=(LinearLayout) findViewById(R.id.ll_outlet);
		autoSwitchLayout=(LinearLayout) findViewById(R.id.ll_autoSwitch);
		autoArmLayout=(LinearLayout) findViewById(R.id.ll_autoArm);
		delayLayout=(LinearLayout) findViewById(R.id.ll_delay);
		ringTimeLayout=(LinearLayout) findViewById(R.id.ll_ringTime);
		alarmTimeLayout=(LinearLayout) findViewById(R.id.ll_alarmTime);
		delayAlarmLayout=(LinearLayout) findViewById(R.id.ll_delayAlarm);
		
		
	}
	
	/**
	 * 监听事件
	 */
	private void initListeners() {
		armRadio.setOnClickListener(this);
		disarmRadio.setOnClickListener(this);
		stayRadio.setOnClickListener(this);
		statusLayout.setOnClickListener(this);
		alarmNumLayout.setOnClickListener(this);
		outletLayout.setOnClickListener(this);
		autoSwitchLayout.setOnClickListener(this);
		autoArmLayout.setOnClickListener(this);
		delayLayout.setOnClickListener(this);
		ringTimeLayout.setOnClickListener(this);
		alarmTimeLayout.setOnClickListener(this);
		delayAlarmLayout.setOnClickListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from a sub-screen re-subscribes and reads the
		// status again.
		refreshStatus();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogHelper.dismissDialogs(pd,passwordDialog,pickerDialog);
		if(device!=null){
        	device.setSubscribe(false);
        	device.setListener(null);
        }
		
		// Pending polls, timeout and countdown messages are removed first so none runs after
		// destroy; the null handler then makes refreshStatus return at once.
		handler.removeCallbacksAndMessages(null);
		handler=null;
		
	}
	
	/**
	 * 刷新状态
	 */
	private void refreshStatus(){
		if(handler==null){
			return;
		}
		if(device==null){
			return;
		}
		// When deviceListener is null, neither the listener nor the subscription is set, and only
		// the polling below runs.
		if(deviceListener!=null){
			device.setListener(deviceListener);
			device.setSubscribe(true);
		}
		
		DialogHelper.showDialogIfNeeded(this, pd);
		// One request goes out now, with retries at 2, 4 and 7 s. The 10 s timeout shows a toast
		// unless RECEIVED, with a non-empty cache, has first removed it and the remaining retries.
		handler.sendEmptyMessage(handler_key.GET_STATUE.ordinal());
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 2000);
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 4000);
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 7000);
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE_TIMEOUT.ordinal(), 10000);
		
		if(device!=null){
			// The title prefers the user's remark and falls back to the product name when the
			// remark is empty.
			if(StringUtil.isEmpty(device.getRemark())){
				titleText.setText(device.getProductName());
			}else{
				titleText.setText(device.getRemark());
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.ivMenu:
			finish();
			break;
		case R.id.tv_bianji:
			// The edit screen gets the device in a Bundle under "currentDevice". The screens below
			// get it under their own key, "GizWifiDevice" or "currentDevice", and the two timing
			// screens also get a timingType of 0 or 1.
			intent = new Intent(this,DeviceInfoActivity.class);
			Bundle b = new Bundle();
			b.putParcelable("currentDevice", device);
			intent.putExtras(b);
			startActivity(intent);
			break;
		case R.id.ll_alarmNum://报警号码
			if(device==null){
        		return;
        	}
			intent = new Intent(this,AlarmNumActivity.class);
			intent.putExtra("GizWifiDevice", device);
			startActivity(intent);
			break;
		case R.id.ll_outlet:
			if(device==null){
				return;
			}
			intent = new Intent(this,AlarmSmsActivity.class);
			intent.putExtra("GizWifiDevice", device);
			startActivity(intent);
			break;
		case R.id.ll_autoSwitch:
			if(device==null){
				return;
			}
			intent = new Intent(this, ZoneDelayActivity.class);
			intent.putExtra("currentDevice", device);
			intent.putExtra("timingType", 0);
			startActivity(intent);
			break;
		case R.id.ll_autoArm:
			if(device==null){
				return;
			}
			intent = new Intent(this, TimingArmDisarmActivity.class);
			intent.putExtra("currentDevice", device);
			intent.putExtra("timingType", 1);
			startActivity(intent);
			break;
		case R.id.ll_delay:// 延时布防时间
			// The picker opens at the last value read from the device, which is 0 before any
			// status arrives.
			pickerDialog = DialogHelper.showPickerDialog(this, getString(R.string.yanshi_bufang_time1), delayOption, delayArmTime, new DialogHelper.PickerListener() {
				@Override
				public void onValueSelected(String value) {
					// The value is sent as one byte. The decimal text becomes hex, left-padded to
					// two digits, e.g. "5" -> "5" -> "05" -> 0x05 and "99" -> "63". The options
					// never exceed 99, so the hex never passes two digits.
					String hex=Integer.toHexString(Integer.parseInt(value));
					int len=hex.length();
					for(int i=0;i<2-len;i++){
						hex=String.format("0%s", hex);
					}
					gizManager.sendCommand(device, "DelayArm", HexUtil.hexToBytes(hex));
				}
			});
			pickerDialog.show();
			break;
		case R.id.ll_alarmTime:// 警铃时间
			// Same one-byte encoding as DelayArm, over values 0..20, e.g. "20" -> "14".
			pickerDialog = DialogHelper.showPickerDialog(this, getString(R.string.mingjing_time), alarmTimeOption, alarmTime, new DialogHelper.PickerListener() {
				@Override
				public void onValueSelected(String value) {
					String hex=Integer.toHexString(Integer.parseInt(value));
					int len=hex.length();
					for(int i=0;i<2-len;i++){
						hex=String.format("0%s", hex);
					}
					gizManager.sendCommand(device, "AlarmTime", HexUtil.hexToBytes(hex));
				}
			});
			pickerDialog.show();
			break;
		case R.id.ll_delayAlarm:// 延时报警时间
			// Uses the 0..99 delay options and the DelayArm encoding, but sends the result as
			// DelayAlarm.
			pickerDialog = DialogHelper.showPickerDialog(this, getString(R.string.yanshi_baojing_time1), delayOption, delayAlarmTime, new DialogHelper.PickerListener() {
				@Override
				public void onValueSelected(String value) {
					String hex=Integer.toHexString(Integer.parseInt(value));
					int len=hex.length();
					for(int i=0;i<2-len;i++){
						hex=String.format("0%s", hex);
					}
					gizManager.sendCommand(device, "DelayAlarm", HexUtil.hexToBytes(hex));
				}
			});
			pickerDialog.show();
			break;
		case R.id.ll_ringTime:
			if(device==null){
				return;
			}
			intent = new Intent(this,PushSetActivity.class);
			intent.putExtra("currentDevice", device);
			startActivity(intent);
			break;
		case R.id.rb_arm:
		{
			try {
				JSONObject map=new JSONObject();
				// rb_arm sends 0, rb_disarm 1 and rb_stay 2, the same mapping RECEIVED uses to
				// check a radio; the app pet name goes along as bytes in the same JSON.
				map.put("Arm_Disarm", 0);
				map.put("APPPetName", cloudConfig.getAppPetName().getBytes());
				gizManager.sendRawJsonCommand(device, map);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
			break;
		case R.id.rb_disarm:
		{
			try {
				JSONObject map=new JSONObject();
				map.put("Arm_Disarm", 1);
				map.put("APPPetName", cloudConfig.getAppPetName().getBytes());
				gizManager.sendRawJsonCommand(device, map);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
			break;
		case R.id.rb_stay:
		{
			try {
				JSONObject map=new JSONObject();
				map.put("Arm_Disarm", 2);
				map.put("APPPetName", cloudConfig.getAppPetName().getBytes());
				gizManager.sendRawJsonCommand(device, map);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
			break;
		}
	}
	
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.what must be a handler_key ordinal, since it indexes values() directly.
			handler_key key = handler_key.values()[msg.what];
			switch (key) {
			case COUNTDOWN:
				// Each tick shows the remaining seconds, decrements them and re-posts itself after
				// 1 s, e.g. a start of 3 shows 3, 2, 1 and then hides the text on the fourth tick.
				// Every tick, the last included, also requests a fresh status.
				if(countdownSeconds>0){
					countingDown=true;
					if(statusDelayText.getVisibility()!=View.VISIBLE){
						statusDelayText.setVisibility(View.VISIBLE);
					}
					statusDelayText.setText(String.format(getString(R.string.will_arm), countdownSeconds));
					countdownSeconds--;
					handler.sendEmptyMessageDelayed(handler_key.COUNTDOWN.ordinal(), 1000);
				}else{
					handler.removeMessages(handler_key.COUNTDOWN.ordinal());
					statusDelayText.setVisibility(View.INVISIBLE);
					countingDown=false;
				}
				if(device!=null){
					gizManager.requestDeviceStatus(device);
				}
				break;
			case GET_STATUE_TIMEOUT:
				DialogHelper.dismissDialogs(pd);
				ToastUtil.showShort(MainControlActivity_W17.this, R.string.no_data_response);
				break;
			case RECEIVED:
			{
				// The loading dialog closes even when the cache is empty; only a non-empty cache
				// cancels the timeout and the remaining polls.
				DialogHelper.dismissDialogs(pd);
				if(cache!=null && cache.size()>0){
					handler.removeMessages(handler_key.GET_STATUE_TIMEOUT.ordinal());
					handler.removeMessages(handler_key.GET_STATUE.ordinal());
					try {
						// password must be set before checkPassword, which reads it.
						password= GizWifiManager.bytesToHexString((byte[]) cache.get("Password"));
						checkPassword();
						
						// Any reported value other than 0 or 1 selects stay.
						int arm=(Integer) cache.get("Arm_Disarm");
						if(arm==0){
							armRadio.setChecked(true);
						}else if(arm==1){
							disarmRadio.setChecked(true);
						}else{
							stayRadio.setChecked(true);
						}
						// Each byte array becomes hex text read in base 16, e.g. DelayArm {0x1E}
						// -> "1E" -> 30, shown as "30s". The siren time is shown with "m".
						delayArmTime=Integer.parseInt(HexUtil.bytesToHex((byte[]) cache.get("DelayArm")).trim(),16);
						delayText.setText(delayArmTime+"s");
						delayAlarmTime=Integer.parseInt(HexUtil.bytesToHex((byte[]) cache.get("DelayAlarm")).trim(),16);
						delayAlarmText.setText(delayAlarmTime+"s");
						alarmTime=Integer.parseInt(HexUtil.bytesToHex((byte[]) cache.get("AlarmTime")).trim(),16);
						alarmTimeText.setText(alarmTime+"m");
						
						// A Battery value of 128 shows the USB charging text; any other value is
						// shown as a percentage.
						int power=Integer.parseInt(HexUtil.bytesToHex((byte[]) cache.get("Battery")).trim(),16);
						if(power==128){
							powerText.setText(getString(R.string.usb_charge));
						}else{
							powerText.setText(power+"%");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
				break;
			case GET_STATUE:
				if(device!=null){
					gizManager.requestDeviceStatus(device);
				}
				break;
			}
		}
	};
	

	// 延时时间
	private String[] delayOption;// 延时时间选项列表
	/**
	 * Last reported DelayArm seconds, also the delay picker's starting value; delayAlarmTime and
	 * alarmTime play the same role for their pickers.
	 */
	private int delayArmTime;
	private int delayAlarmTime;
	private String[] alarmTimeOption;// 警铃时间选项列表
	private int alarmTime;
	private Dialog passwordDialog;
	/**
	 * Drives the COUNTDOWN branch: the seconds still to show, and whether a countdown is running.
	 */
	private int countdownSeconds;
	private boolean countingDown;
	private Dialog pickerDialog;
	
	/**
	 * Each constant's ordinal is its Message.what code, so the order of the constants defines the
	 * codes.
	 */
	private static enum handler_key {
		RECEIVED,GET_STATUE,GET_STATUE_TIMEOUT,COUNTDOWN
	}
	
	/**
	 * Compares the device's reported password with the first four characters of the one saved for
	 * this did. On a mismatch it shows a dialog prefilled with the device password, and the
	 * confirmed value replaces the saved one. A dialog already showing blocks a new one, so
	 * repeated reports don't stack dialogs.
	 */
	protected void checkPassword() {
		if(StringUtil.isEmpty(password)){
			return;
		}
		final String did=device.getDid();
		String psw_ser=cloudConfig.getDevicePassword(did);
		// Only the first 4 characters of the saved password are compared. getDevicePassword gives
		// "123456" for a missing or shorter saved value, so there are always 4.
		psw_ser=psw_ser.substring(0, 4);
		Logger.info("TAG", "保存密码=***;设备实时管理员密码 = ***");
		if(!psw_ser.equals(password)){
			if(!(passwordDialog!=null && passwordDialog.isShowing())){
				passwordDialog=DialogHelper.showNewPasswordDialog(this, password,new DialogCallback() {
					@Override
					public void onConfirm(String value, DialogInterface dialog) {
						cloudConfig.setDevicePassword(did, value);
					}
				},4);
				DialogHelper.showDialogIfNeeded(this, passwordDialog);
			}
		}
	}
	
	@Override
	public void onDeviceDataReceived(GizWifiDevice device, ConcurrentHashMap<String, Object> values) {
		// Empty reports are dropped, so the cache keeps its last values.
		if(values.isEmpty()){
			return;
		}
		// Only reports whose did matches this device's, ignoring case, replace the cache. Parsing
		// is posted to the handler rather than done here.
		if(device.getDid().equalsIgnoreCase(this.device.getDid())){
			cache.clear();
			cache.putAll(values);
			handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
			
			
		}
	}
}
