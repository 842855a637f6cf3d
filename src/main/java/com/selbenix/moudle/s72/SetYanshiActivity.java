/*
 * Lets the user pick a delay time and an on/off state, then sends both to a Gizwits device as one
 * byte command. onCreate builds the views and reads the command key and the device from the
 * launching Intent. Tapping the start-time row opens a DateTimePicker2, whose chosen text goes
 * through handler into startTimeText. The confirm button reads that text back as H:M:S, encodes it
 * with the toggle state, sends it through the inherited gizManager and closes the screen.
 */
package com.selbenix.moudle.s72;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.f.net.HexUtil;
import com.f.net.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.datapick.DateTimePicker2;

import java.text.NumberFormat;
import java.util.regex.Pattern;

public class SetYanshiActivity extends BaseActivity implements View.OnClickListener {

	private ImageView ivBack;

	private RelativeLayout startTimeLayout;

	private DateTimePicker2 datePicker;

	private Button confirmButton;

	private TextView startTimeText;

	private int selectedValue = 0;
	
	private GizWifiDevice device;
	
	private String delaySwitch;
	
	private ToggleButton timingToggle;
	
	private String enabledFlag;
	
	private enum handler_key {
		CHANGETIME
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may safely update startTimeText.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// msg.what is used as an index into handler_key, so only ordinals of that enum may be
			// sent here; setupDateListener sends CHANGETIME.
			handler_key key = handler_key.values()[msg.what];

			switch (key) {
			case CHANGETIME:
				startTimeText.setText((String) msg.obj);
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setyanshi);
		initViews();
		// delaySwitch is the key handed to sendCommand together with the encoded bytes.
		delaySwitch = getIntent().getStringExtra("DELAYSWITCH");
		device = (GizWifiDevice)getIntent().getParcelableExtra("GizWifiDevice");
		bindListeners();
	}

	private void initViews() 
	{
		ivBack = (ImageView) findViewById(R.id.set_ivBack);
		startTimeLayout = (RelativeLayout) findViewById(R.id.set_rlStartTimeSetting);
		startTimeText = (TextView) findViewById(R.id.set_tvTimingStart);
		timingToggle = (ToggleButton) findViewById(R.id.timing_tbTimingFlag);
		confirmButton = (Button) findViewById(R.id.set_ib2);
		
		final TextView onoffText = (TextView) findViewById(R.id.setyanshi_onoff);
		// The label first matches the toggle's initial state, and the click listener below keeps
		// it matching after each tap.
		if(timingToggle.isChecked())
		{
			onoffText.setText(R.string.on);
		}
		else
		{
			onoffText.setText(R.string.off);
		}
		timingToggle.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				if(timingToggle.isChecked())
				{
					onoffText.setText(R.string.on);
				}
				else
				{
					onoffText.setText(R.string.off);
				}
			}
		});
	}
	private void bindListeners() 
	{
		// With no device in the Intent, neither the device listener nor any of the three click
		// listeners is attached.
		if(this.device == null){
			return;
		}
		this.device.setListener(deviceListener);
		ivBack.setOnClickListener(this);
		startTimeLayout.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) 
		{
		case R.id.set_rlStartTimeSetting: 
			// Type 7 skips the numeric-range setup in showDatePicker, which only type 8 gets, so
			// selectedValue has no effect here.
			showDatePicker("", 7,selectedValue);
			break;
		case R.id.set_ivBack:
			finish();
			break;
		case R.id.set_ib2: 
			if(timingToggle.isChecked())
			{
				enabledFlag="01";
			}
			else
			{
				enabledFlag="00";
			}
			String time=startTimeText.getText().toString();
			// The pattern only requires one digit somewhere in the text; the split below expects
			// exactly the H:M:S form the picker writes.
			Pattern pattern=Pattern.compile(".*\\d+.*");
			if(!pattern.matcher(time).matches())
			{
				ToastUtil.showLong(getApplicationContext(), R.string.please_settime);
				break;
			}
			String[] threeTime=time.split(":");
			String hours=threeTime[0];
			String minutes=threeTime[1];
			String seconds=threeTime[2];
			// Example: 01:30:05 gives 3600 + 1800 + 5 = 5405 seconds.
			int myTime=Integer.parseInt(hours)*3600+Integer.parseInt(minutes)*60+Integer.parseInt(seconds);
			// A zero total, such as 00:00:00, is rejected with the same prompt as an unset time.
			if(myTime<=0)
			{
				ToastUtil.showLong(getApplicationContext(), R.string.please_settime);
				break;
			}
			// Zero-padded to exactly six digits with no grouping, so 5405 becomes 005405, and a
			// total above 999999 keeps only its low six digits.
			NumberFormat format = NumberFormat.getInstance(); 
			format.setGroupingUsed(false); 
			format.setMaximumIntegerDigits(6); 
			format.setMinimumIntegerDigits(6); 
			// "01" + delay in seconds as six digits + on/off flag, sent as hex bytes
			String onoffStr="01"+format.format(myTime)+enabledFlag;
			
			// With the toggle on, 5405 seconds gives the string 0100540501.
			byte[] buf=HexUtil.hexToBytes(onoffStr);
			gizManager.sendCommand(device, delaySwitch, buf);
			// The screen closes right after sending, without waiting for any reply from the
			// device.
			finish();
			break;
		default:
			break;
		}
	}

	private void showDatePicker(final String title, int type, int selectedValue) 
	{
		datePicker = new DateTimePicker2(this, title, type);
		setupDateListener();
		if(type == 8)
		{
			datePicker.setNumberMax(selectedValue);
			datePicker.setNumberMin(0);
			datePicker.setNumberLabel(getResources().getString(R.string.second));
		}
		datePicker.show(title);
	}

	private void setupDateListener() {

		datePicker.setOnDateSetListener(new DateTimePicker2.OnDateSetListener() {

			@Override
			public void onDateSet(String time) {
				// The picker result goes through handler rather than being set directly, so the
				// label is written in handleMessage.
				Message.obtain(
						handler,
						SetYanshiActivity.handler_key.CHANGETIME.ordinal(), time)
						.sendToTarget();
			}

			@Override
			public void onCancel(String title) {
				
			}
		});
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// The picker exists only after the time row was tapped, hence the null check before
		// dismissing it.
		if(datePicker != null){
			datePicker.dismiss();
		}
	}
}
