/*
 * Shows and edits three alarm phone entries of a Gizwits device. onResume shows a progress dialog
 * and queues status requests at 0, 2, 3 and 7 seconds, plus a timeout at 10 seconds.
 * onDeviceDataReceived copies matching device data into cache and posts RECEIVE_DATA, whose
 * handler cancels the remaining polls and the timeout and decodes AlarmNum1..3 through
 * showAlarmNum. Each decoded entry also updates its phoneNData, which seeds the edit dialog opened
 * by a tap. Confirming the dialog sends its hex string as the field's bytes, and a long press
 * sends an entry whose length byte is zero.
 */
package com.selbenix.moudle.k5.device;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.f.net.DialogCallback;
import com.f.net.DialogHelper;
import com.f.net.HexUtil;
import com.f.net.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.common.GizWifiManager;
import com.selbenix.gplay.w2.R;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 报警号码
 */
public class AlarmNumActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener{
	private Dialog dialog;
	private ProgressDialog progressDialog;
	private Activity activity;
	private RelativeLayout
						rlNum1,		/*region 报警号码1*/
						rlNo1,	
						
						rlNum2,		/*region 报警号码2*/
						rlNo2,
						
						rlNum3,		/*region 报警号码3*/
						rlNo3;
	
	private TextView
					num1Text,
					opt1Text,
					
					num2Text,
					opt2Text,
					
					num3Text,
					opt3Text;
	private GizWifiDevice device;
	
	/**
	 * True for product names W20 or W21. It selects the dialog variant, the ",07" defaults and the
	 * extra rfid option bit.
	 */
	private boolean isW20;
	
	/**
	 * Dialog seed in the form phone,optionHex. It starts with an empty number and is replaced by
	 * showAlarmNum once data arrives.
	 */
	private String phone1Data = ",03";
	private String phone2Data = ",03";
	private String phone3Data = ",03";
	/**
	 * Message what values are these ordinals; handleMessage maps them back with values()[what].
	 */
	private enum Handler_key{
		GET_STATUS,RECEIVE_DATA,TIMEOUT
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			Handler_key key = Handler_key.values()[msg.what];

			switch (key) {
			case GET_STATUS:
				// Skipped while device is unset. Each message triggers one status request, whose
				// reply arrives through onDeviceDataReceived.
				if(device != null)
					gizManager.requestDeviceStatus(device);
				break;
			case RECEIVE_DATA:
				DialogHelper.dismissDialogs(progressDialog);
				// An empty cache leaves the timeout pending, so the user still gets the
				// no-response toast.
				if(cache != null && cache.size() > 0){
					handler.removeMessages(Handler_key.TIMEOUT.ordinal());
					handler.removeMessages(Handler_key.GET_STATUS.ordinal());
					
					// All three fields are decoded in one try block, so a missing or malformed
					// AlarmNum1 also stops AlarmNum2 and AlarmNum3 from being shown.
					try {
						String phone1 = GizWifiManager.bytesToHexString((byte[])cache.get("AlarmNum1")).trim();
						showAlarmNum(phone1,1);
					
						String phone2 = GizWifiManager.bytesToHexString((byte[])cache.get("AlarmNum2")).trim();
						showAlarmNum(phone2,2);
					
						String phone3 = GizWifiManager.bytesToHexString((byte[])cache.get("AlarmNum3")).trim();
						showAlarmNum(phone3,3);

					} catch (Exception e) {
						e.printStackTrace();
					}
				
				
				}
				break;
			case TIMEOUT:
				DialogHelper.dismissDialogs(progressDialog);
				ToastUtil.showShort(AlarmNumActivity.this, R.string.no_data_response);
				break;
			default:
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarmnum_list_k5);
		activity = this;
		((ImageView) findViewById(R.id.ivBack)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Intent intent = getIntent();
		if(intent == null){
			return;
		}
		// The caller must pass the device under currentDevice. Setting the listener routes the
		// device's data callbacks to this activity.
		device = intent.getParcelableExtra("currentDevice");
		device.setListener(deviceListener);
		isW20 = device.getProductName().equals("W20")||device.getProductName().equals("W21");
		if(isW20){
			phone1Data = ",07";
			phone2Data = ",07";
			phone3Data = ",07";
		}
		rlNum1 = (RelativeLayout)findViewById(R.id.rl_num1);
		rlNo1 = (RelativeLayout)findViewById(R.id.rl_no1);
		rlNum1.setOnClickListener(this);
		rlNo1.setOnClickListener(this);
		num1Text = (TextView)findViewById(R.id.tv_num1);
		opt1Text = (TextView)findViewById(R.id.tv_opt1);
		
		rlNum2 = (RelativeLayout)findViewById(R.id.rl_num2);
		rlNo2 = (RelativeLayout)findViewById(R.id.rl_no2);
		rlNum2.setOnClickListener(this);
		rlNo2.setOnClickListener(this);
		num2Text = (TextView)findViewById(R.id.tv_num2);
		opt2Text = (TextView)findViewById(R.id.tv_opt2);
		
		rlNum3 = (RelativeLayout)findViewById(R.id.rl_num3);
		rlNo3 = (RelativeLayout)findViewById(R.id.rl_no3);
		rlNum3.setOnClickListener(this);
		rlNo3.setOnClickListener(this);
		num3Text = (TextView)findViewById(R.id.tv_num3);
		opt3Text = (TextView)findViewById(R.id.tv_opt3);
		
		rlNum1.setOnLongClickListener(this);
		rlNum2.setOnLongClickListener(this);
		rlNum3.setOnLongClickListener(this);
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.loging));
	
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Each resume restarts the schedule: an immediate request, retries at 2, 3 and 7 s, then
		// TIMEOUT at 10 s unless RECEIVE_DATA removes it first.
		progressDialog.show();
		handler.sendEmptyMessage(Handler_key.GET_STATUS.ordinal());
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATUS.ordinal(), 2000);
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATUS.ordinal(), 3000);
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATUS.ordinal(), 7000);
		handler.sendEmptyMessageDelayed(Handler_key.TIMEOUT.ordinal(), 10000);
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		DialogHelper.dismissDialogs(progressDialog,dialog);
		// Removes every pending poll and timeout so none runs after the activity is gone.
		handler.removeCallbacksAndMessages(null);
	}
	
	@Override
	public void onDeviceDataReceived(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
		// Ignores empty updates and data for other devices; dids are compared case-insensitively.
		if(dataMap.isEmpty() ||!this.device.getDid().equalsIgnoreCase(device.getDid())){
			
			return;
		}
		// The cache is replaced, not merged. The update is then handled on the handler's thread,
		// where the views are changed.
		cache.clear();
		cache.putAll(dataMap);
		handler.sendEmptyMessage(Handler_key.RECEIVE_DATA.ordinal());
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.rl_num1:
		case R.id.rl_no1:
			// Both the number row and its empty placeholder open the same editor, seeded with the
			// current phone1Data. The confirmed content is parsed as hex and written to AlarmNum1.
			if(isW20){
				dialog = DialogHelper.showAlarmNumberDialog4(activity,getString(R.string.phone1), phone1Data,  new DialogCallback() {
					@Override
					public void onConfirm(String content, DialogInterface dialog) {
						gizManager.sendCommand(device, "AlarmNum1", HexUtil.hexToBytes(content));
					}
				});
			}else{
				dialog = DialogHelper.showAlarmNumberDialog(activity,getString(R.string.phone1), phone1Data,  new DialogCallback() {
					@Override
					public void onConfirm(String content, DialogInterface dialog) {
						gizManager.sendCommand(device, "AlarmNum1", HexUtil.hexToBytes(content));
					}
				});
			}

			dialog.show();
			break;
		case R.id.rl_num2:
		case R.id.rl_no2:
			// Same flow as entry 1, seeded with phone2Data and written to AlarmNum2; W20/W21 get
			// the variant dialog.
			if(isW20){
				dialog = DialogHelper.showAlarmNumberDialog4(activity,getString(R.string.phone2), phone2Data,  new DialogCallback() {
					@Override
					public void onConfirm(String content, DialogInterface dialog) {
						gizManager.sendCommand(device, "AlarmNum2", HexUtil.hexToBytes(content));
					}
				});
			}else{
				dialog = DialogHelper.showAlarmNumberDialog(activity,getString(R.string.phone2), phone2Data,  new DialogCallback() {
					@Override
					public void onConfirm(String content, DialogInterface dialog) {
						gizManager.sendCommand(device, "AlarmNum2", HexUtil.hexToBytes(content));
					}
				});
			}

			dialog.show();
			break;
		case R.id.rl_num3:
		case R.id.rl_no3:
			// Same flow for entry 3, writing AlarmNum3 from phone3Data.
			if(isW20){
				dialog = DialogHelper.showAlarmNumberDialog4(activity,getString(R.string.phone3), phone3Data,  new DialogCallback() {
					@Override
					public void onConfirm(String content, DialogInterface dialog) {
						gizManager.sendCommand(device, "AlarmNum3", HexUtil.hexToBytes(content));
					}
				});
			}else{
				dialog = DialogHelper.showAlarmNumberDialog(activity,getString(R.string.phone3), phone3Data,  new DialogCallback() {
					@Override
					public void onConfirm(String content, DialogInterface dialog) {
						gizManager.sendCommand(device, "AlarmNum3", HexUtil.hexToBytes(content));
					}
				});
			}

			dialog.show();
			break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Only the filled number rows react. Each sends an 18-byte value whose leading length byte
		// is zero, which showAlarmNum renders as the empty placeholder row.
		switch (v.getId()){
		case R.id.rl_num1:
			dialog = DialogHelper.showConfirmDialog(activity,null, getString(R.string.confirm_delete), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					gizManager.sendCommand(device, "AlarmNum1", HexUtil.hexToBytes("000000000000000000000000000000000003"));
				}
			});
			dialog.show();
			break;
		case R.id.rl_num3:
			dialog = DialogHelper.showConfirmDialog(activity,null, getString(R.string.confirm_delete), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					gizManager.sendCommand(device, "AlarmNum3", HexUtil.hexToBytes("000000000000000000000000000000000003"));
				}
			});
			dialog.show();
			break;
		case R.id.rl_num2:
			dialog = DialogHelper.showConfirmDialog(activity,null, getString(R.string.confirm_delete), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					gizManager.sendCommand(device, "AlarmNum2", HexUtil.hexToBytes("000000000000000000000000000000000003"));
				}
			});
			dialog.show();
			break;
		}
		// Returning true consumes the long press, so onClick does not also open the editor.
		return true;
	}
	
	private void showAlarmNum(String hex, int num){
		// The first byte gives the number of hex digits that follow. Zero swaps the number row for
		// the placeholder row.
		int len = Integer.parseInt(hex.substring(0,2),16);
		if(len == 0){
			if(num == 1){
				rlNo1.setVisibility(View.VISIBLE);
				rlNum1.setVisibility(View.GONE);
			}else if(num == 2){
				rlNo2.setVisibility(View.VISIBLE);
				rlNum2.setVisibility(View.GONE);
			}else if(num==3){
				rlNo3.setVisibility(View.VISIBLE);
				rlNum3.setVisibility(View.GONE);
			}
		}else{
			if(num == 1){
				rlNo1.setVisibility(View.GONE);
				rlNum1.setVisibility(View.VISIBLE);
			}else if(num == 2){
				rlNo2.setVisibility(View.GONE);
				rlNum2.setVisibility(View.VISIBLE);
			}else if(num==3){
				rlNo3.setVisibility(View.GONE);
				rlNum3.setVisibility(View.VISIBLE);
			}
		}
		// Each digit is one hex character, with A replaced by * and B by +. A value starting 05
		// and followed by 13800 yields 13800. With len 0 the phone is empty.
		String phone = hex.substring(2, len+2).replace("A", "*").replace("B", "+");
		  
		// The option byte sits at hex characters 34..35, the 18th byte, whatever len is.
		String option = hex.substring(34, 36);
		String binOption = HexUtil.hexToBinaryText(option);
		StringBuilder builder = new StringBuilder();
		// Bit characters are read from index 7 downward: 7 is tel and 6 is sms; for W20/W21, 5 is
		// rfid and 4 is cid, otherwise 5 is cid.
		if(binOption.charAt(7)=='1'){
			builder.append(getString(R.string.alarmnum_tel)).append(", ");
		}
		if(binOption.charAt(6)=='1'){
			builder.append(getString(R.string.alarmnum_sms)).append(", ");
		}
		if(isW20){
			if(binOption.charAt(5)=='1'){
				builder.append(getString(R.string.alarmnum_rfid)).append(", ");
			}
			if(binOption.charAt(4)=='1'){
				builder.append(getString(R.string.alarmnum_cid)).append(", ");
			}
		}else{
			if(binOption.charAt(5)=='1'){
				builder.append(getString(R.string.alarmnum_cid)).append(", ");
			}
		}
		
		// Removes the last ", ": tel and sms set gives "tel, sms, ", trimmed to "tel, sms". With
		// no option set the text stays empty.
		if(builder.length()>=2&&builder.charAt(builder.length()-2)==',')
			builder.delete(builder.length()-2, builder.length());
		
		String text = builder.toString();
		if(num == 1){
			num1Text.setText(phone);
			opt1Text.setText(text);
			
			// Stored in the phone,option form the edit dialog expects, so the next tap starts from
			// the device's current values.
			phone1Data = phone+","+option;
		}else if(num == 2){
			num2Text.setText(phone);
			opt2Text.setText(text);
			
			phone2Data = phone+","+option;
		}else if(num == 3){
			num3Text.setText(phone);
			opt3Text.setText(text);
			
			phone3Data = phone+","+option;
		}

	}

}
