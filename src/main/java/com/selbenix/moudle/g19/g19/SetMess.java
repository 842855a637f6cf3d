/*
 * Edits the alarm message text for one defence zone of a device. The zone index, device name,
 * password and host number arrive in a "bd" bundle. Confirming stores the text and sends it to the
 * device by SMS, then broadcasts ACTION so SetMessList reloads. The search button sends the same
 * command without any text and stores nothing.
 */
package com.selbenix.moudle.g19.g19;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.f.net.SmsSender;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.g19.controller.AppDatabase;
import com.selbenix.moudle.g19.model.DefenceMess;

public class SetMess extends Activity{ 
    /**
     * SetMessList registers a receiver for this action and reloads its rows when it arrives.
     */
    public static String ACTION = "setmess.action";
    private int position;
	private EditText messInput;
	private String deviceName;
	private String password;
	private String hostNum;	
	
	AppDatabase store = new AppDatabase(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g19_set_message);
		
		Intent intent = getIntent();
		Bundle data = intent.getBundleExtra("bd");
		deviceName = data.getString("name");
		password = data.getString("password");
		hostNum = data.getString("hostnum");
		// This is a zero-based zone index; the user sees position+1.
		position = data.getInt("position");
		
		TextView messText = (TextView)this.findViewById(R.id.messtitle);
		messInput = (EditText)this.findViewById(R.id.messContent);
		final Button sure = (Button)this.findViewById(R.id.messSure);
		final ImageButton back = (ImageButton)this.findViewById(R.id.numberBack);
		final Button search = (Button)this.findViewById(R.id.messSearch);
		
		messText.setText(
				(position+1)+getResources().getString(R.string.defence_message));         		
		DefenceMess mess = store.queryDefenceMess(position,deviceName);
		if(mess!=null){
			messInput.setText(mess.getContent());
		}
		// With nothing stored, the field shows the zone number plus the alarm string. That text is
		// only saved if the user confirms.
		if(mess==null){
			messInput.setText((position+1)+getResources().getString(R.string.alarm));
		}        
        // Puts the cursor after the prefilled text.
        messInput.setSelection(messInput.getText().length());
		
		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = messInput.getText().toString();
				DefenceMess def = store.queryDefenceMess(position,deviceName);
				if(def == null){
					store.insertDefenceMess(position, content, deviceName);
				}
				if(def != null){
					store.updateDefenceMess(position, content, deviceName);
				}
				// The zone number is padded to two digits: position 4 sends
				// password+"2705"+content, and position 14 sends password+"2715"+content. For zone
				// numbers from 1 up, exactly one of the two branches matches.
				if((position+1)>9){
					SmsSender.sendSms(password+"27"+(position+1)+content,hostNum);
				}
				if((position+1)<10){
					SmsSender.sendSms(password+"270"+(position+1)+content,hostNum);
				}
				Intent intent = new Intent();
				intent.setAction(ACTION);
				sendBroadcast(intent);
				finish();
			}
		});
		// Sends only the prefix password+"27"+two-digit zone, with no text and no store write.
		search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if((position+1)>9){
					SmsSender.sendSms(password+"27"+(position+1),hostNum);
				}
				if((position+1)<10){
					SmsSender.sendSms(password+"270"+(position+1),hostNum);
				}
				finish();
			}
		});
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
    }
}
