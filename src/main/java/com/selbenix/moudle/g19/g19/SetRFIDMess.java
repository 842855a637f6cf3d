/*
 * Edits one RFID slot of a device, chosen by the zero-based position and device name in the "bd"
 * bundle, in one of two modes that a CustomButton broadcast switches between. In content mode,
 * saving stores the edited text and sends password + "30" + the two-digit slot + the text. In
 * option mode, saving stores the notice and disarm flags as "0"/"1" and sends password + "29" +
 * the two-digit slot + notice + disarm. After either save it broadcasts ACTION and finishes, and
 * the query button sends the same prefix without a payload.
 */
package com.selbenix.moudle.g19.g19;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.f.net.SmsSender;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.g19.Utils.CustomButton;
import com.selbenix.moudle.g19.controller.AppDatabase;
import com.selbenix.moudle.g19.model.AlarmState;
import com.selbenix.moudle.g19.model.RfidMess;

public class SetRFIDMess extends Activity {

	/**
	 * UI state of the notice toggle; it starts true and is changed from the stored AlarmState only
	 * when the stored notice is exactly "0" or "1".
	 */
	private Boolean noticeOn=true;
	/**
	 * UI state of the disarm toggle, loaded the same way as noticeOn from the stored disarm value.
	 */
	private Boolean disarmOn=true;
	/**
	 * True is content mode (text) and false is option mode (flags); only the broadcast receiver
	 * changes it, and the save and query buttons read it to choose the command prefix.
	 */
	private Boolean rfidMode=true;
	
	private EditText contentInput;
	/**
	 * Copied from the launching bundle; password and hostNum go into every command this screen
	 * sends.
	 */
	private String deviceName,password,hostNum;
	
	/**
	 * Zero-based slot index; it is shown and sent as position+1.
	 */
	private int position;
	
	RelativeLayout contentLayout,optionLayout;
	
	/**
	 * Created in a field initializer with this activity as its context, so it exists before
	 * onCreate runs.
	 */
	AppDatabase database=new AppDatabase(this);
	
	private ImageButton noticeButton;
	private ImageButton disarmButton;
	private CustomButton chooseButton;
	private TextView disarmText;
	private TextView noticeText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g19_set_rfid_mess);
		
		// Precondition: the launching intent carries a bundle under "bd" with name, position,
		// password and hostnum.
		Bundle bundle=getIntent().getBundleExtra("bd");
		deviceName=bundle.getString("name");
		position=bundle.getInt("position");
		password=bundle.getString("password");
		hostNum=bundle.getString("hostnum");
		
		ImageButton back=(ImageButton) findViewById(R.id.numberBack);
		TextView titleTextView=(TextView) findViewById(R.id.rfidmesstitle);
		contentInput=(EditText) findViewById(R.id.RFIDContent);
		Button rfidSure=(Button) findViewById(R.id.RFIDSure);
		Button rfidSearch=(Button) findViewById(R.id.RFIDSearch);
		
		noticeButton=(ImageButton) findViewById(R.id.isNotice);
		disarmButton=(ImageButton) findViewById(R.id.isdisarm);
		contentLayout=(RelativeLayout) findViewById(R.id.rfidcontent);
		optionLayout=(RelativeLayout) findViewById(R.id.rfidoption);
		chooseButton=(CustomButton) findViewById(R.id.chooserfid);
		
		disarmText=(TextView) findViewById(R.id.rfiddisarming);
		noticeText=(TextView) findViewById(R.id.notice);
		
		// Starts in content mode to match rfidMode=true; the receiver swaps the two layouts.
		optionLayout.setVisibility(View.GONE);
		// Slot numbers on screen and in commands are one-based, e.g. position 0 shows as 1.
		int poi=position+1;
		titleTextView.setText(String.format(getResources().getString(R.string.f), poi));

		// Each slot has two separate records, the text (RfidMess) and the notice/disarm flags
		// (AlarmState), and either one may be absent.
		RfidMess rfidMess=database.queryRfidMess(position, deviceName);
		AlarmState rfid=database.queryRfid(position, deviceName);
		
		if(rfidMess!=null){
			contentInput.setText(rfidMess.getContent());
		}
		if(rfidMess==null){
			// With no saved text, a default label formatted with the one-based slot number is
			// shown instead.
			String defaultName=String.format(getResources().getString(R.string.g), poi);
			contentInput.setText(defaultName);
		}
		// Moves the cursor to the end of the prefilled text.
		contentInput.setSelection(contentInput.getText().length());
		
		// Without a stored AlarmState both toggles keep their default of true, and their icons and
		// labels stay as the layout declares them.
		if(rfid!=null){
		// A stored value other than "0" or "1" leaves the toggle, its icon and its label
		// unchanged.
		if(rfid.getDisarm().equals("0")){
			disarmButton.setBackgroundResource(R.drawable.g19_arming_set);
			disarmOn=false;
			disarmText.setText(getResources().getString(R.string.arm));
			}
		if(rfid.getDisarm().equals("1")){
			disarmButton.setBackgroundResource(R.drawable.g19_disarming_set);
			disarmOn=true;
			disarmText.setText(getResources().getString(R.string.disarm));
		}
		if(rfid.getNotice().equals("0")){
			noticeButton.setBackgroundResource(R.drawable.g19_smartsocket_close);
			noticeOn=false;
			noticeText.setText(getResources().getString(R.string.disnotice));
		}
		if(rfid.getNotice().equals("1")){
			noticeButton.setBackgroundResource(R.drawable.g19_smartsocket_open);
			noticeText.setText(getResources().getString(R.string.noticed));
			noticeOn=true;
		}
		}
		rfidSure.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(rfidMode){
					String content=contentInput.getText().toString();
					
					// Queried again at click time to choose between an insert on the first save
					// and an update afterwards.
					RfidMess rfid=database.queryRfidMess(position, deviceName);
					
					if(rfid==null){
					database.insertRfidMess(position, content, deviceName);
					}
					if(rfid!=null){
					database.updateRfidMess(position, content, deviceName);
					}
					// slot number is sent as two digits
					int poi=position+1;
					// Example: slot 3 sends password+"3003"+content and slot 12 sends
					// password+"3012"+content; only slots below 10 get the extra zero.
					if(poi<10)
					SmsSender.sendSms(password+"300"+poi+content, hostNum);
					if(poi>9)
					SmsSender.sendSms(password+"30"+poi+content, hostNum);
					}
				else{
					
					// Option mode: each flag is encoded as "1" for on and "0" for off.
					String notice="0";
					String disarm="0";
					if(noticeOn)
						notice="1";
					if(disarmOn)
						disarm="1";
					
					
					AlarmState rfid=database.queryRfid(position, deviceName);
					
					if(rfid==null){
					database.insertRfid(position, disarm, notice, deviceName);
					}
					if(rfid!=null){
					database.updateRfid(position, disarm, notice, deviceName);
					}
					// Uses the same two-digit padding as content mode with the prefix "29", e.g.
					// slot 5 with notice on and disarm off sends password+"290510".
					int poi=position+1;
					if(poi>9)
					SmsSender.sendSms(password+"29"+poi+notice+disarm, hostNum);
					if(poi<10)
					SmsSender.sendSms(password+"290"+poi+notice+disarm, hostNum);
				}
				// Sent after either kind of save so SetRFIDMessList, which listens for ACTION,
				// reloads its rows before this screen closes.
				Intent intent=new Intent(ACTION);
				sendBroadcast(intent);
				SetRFIDMess.this.finish();
			}
		});
		
		// request the stored settings of this slot from the device
		rfidSearch.setOnClickListener(new OnClickListener() {
			
			public void onClick(View arg0) {
				
				// Only the prefix and the slot are sent, e.g. slot 7 in content mode gives
				// password+"3007". Nothing is stored and no ACTION broadcast goes out.
				int poi=position+1;
				if(rfidMode){
					if(poi<10)
					SmsSender.sendSms(password+"300"+poi, hostNum);
					if(poi>9)
					SmsSender.sendSms(password+"30"+poi, hostNum);
				}else{
					if(poi<10)
					SmsSender.sendSms(password+"290"+poi, hostNum);
					if(poi>9)
					SmsSender.sendSms(password+"29"+poi, hostNum);
				}
				
				SetRFIDMess.this.finish();
				
			}
		});
		
		// set is or is not notice
		noticeButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View arg0) {
				// Only flips the in-memory flag, its icon and its label; nothing is stored until
				// the save button is pressed.
				if(noticeOn){
					noticeButton.setBackgroundResource(R.drawable.g19_smartsocket_close);
					noticeOn=false;
					noticeText.setText(getResources().getString(R.string.disnotice));
				}else{
					noticeButton.setBackgroundResource(R.drawable.g19_smartsocket_open);
					noticeOn=true;
					noticeText.setText(getResources().getString(R.string.noticed));
				}
			}
		});
	//set is or is not disarm
		disarmButton.setOnClickListener(new OnClickListener() {
				
			public void onClick(View v) {
				// Like the notice toggle, this change stays local until it is saved.
				if(disarmOn){
					disarmButton.setBackgroundResource(R.drawable.g19_arming_set);
					disarmOn=false;
					disarmText.setText(getResources().getString(R.string.arm));
				}else{
					disarmButton.setBackgroundResource(R.drawable.g19_disarming_set);
					disarmOn=true;
					disarmText.setText(getResources().getString(R.string.disarm));
				}
			}
		});
	///back button
		back.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				SetRFIDMess.this.finish();
			}
		});
		
		// The receiver ignores the intent's contents and reads the pressed state of chooseButton
		// instead.
		IntentFilter filter=new IntentFilter(CustomButton.broadcastAction);
		registerReceiver(receiver, filter);
	}
	
	BroadcastReceiver receiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// An unpressed button selects option mode (flags) and a pressed button selects content
			// mode (text); the layouts and rfidMode always change together.
			if(!chooseButton.getPressBoolean()){
				optionLayout.setVisibility(View.VISIBLE);
				contentLayout.setVisibility(View.GONE);
				rfidMode=false;
			}
			else{
				optionLayout.setVisibility(View.GONE);
				contentLayout.setVisibility(View.VISIBLE);
				rfidMode=true;
			}
		}
	};
	
	/**
	 * SetRFIDMessList registers for this action string so it can reload after a save.
	 */
	public static String ACTION="setrfidmess.action";
	protected void onDestroy() {
		// Any exception from unregistering is swallowed, such as the one thrown for a receiver
		// that is not registered, so super.onDestroy still runs.
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
			
		}
		super.onDestroy();
	}
}
