/*
 * Edits one number slot of a device: it shows the stored number and four option checkboxes, saves
 * the choice to the database and sends it to the host by SMS. The launching bundle must supply the
 * device name, host number, password and zero-based position, as SetNumList does. The checkbox
 * listeners keep CID apart from the other three options. After a save attempt it broadcasts action
 * so SetNumList rebuilds its rows, then closes.
 */
package com.selbenix.moudle.g19.g19;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.f.net.SmsSender;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.g19.controller.AppDatabase;
import com.selbenix.moudle.g19.model.NumberEntry;

public class SetNumber extends Activity{
	private String deviceName;
	/**
	 * Broadcast action matched by SetNumList's receiver filter; both sides use this same field.
	 */
	public static String action = "setnumber.action";
	private String hostNum = null;
	private String password = null;
	private EditText numberEdit;
	private CheckBox callNumCheck;
	private CheckBox callMessCheck;
	private CheckBox rfidCheck;
	private CheckBox cidCheck;
	/**
	 * Zero-based slot index; the title and the SMS use position + 1.
	 */
	private int position;
	
	AppDatabase store = new AppDatabase(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g19_set_number);
		Bundle bd = getIntent().getBundleExtra("bd");
		deviceName = bd.getString("name");
		hostNum = bd.getString("hostnum");
		password = bd.getString("password");
		position = bd.getInt("position");
		int location = bd.getInt("position")+1;
		TextView numTitle = (TextView)findViewById(R.id.numtitle);
		numberEdit = (EditText)findViewById(R.id.editNum);
		callNumCheck = (CheckBox)findViewById(R.id.CallNum);
		callMessCheck = (CheckBox)findViewById(R.id.CallMess);
		rfidCheck = (CheckBox)findViewById(R.id.RFIDNotice);
		cidCheck = (CheckBox)findViewById(R.id.CID);
		Button numSure = (Button)findViewById(R.id.setnumSure);
		Button numSearch = (Button)findViewById(R.id.setnumSearch);
		ImageButton numberBack = (ImageButton)findViewById(R.id.numberBack);
		
		numTitle.setText(String.format(getResources().getString(R.string.c), location));
		
		NumberEntry numEntry = store.queryTelephone(position,deviceName);
		// empty slot: the first six default to calling, the rest to CID
		if(numEntry==null){
			if(position<6){
				callNumCheck.setChecked(true);
			}
			if(position>5){
				cidCheck.setChecked(true);
			}
		}
		// Stored flags are compared as "0" or "1" strings; any other value leaves that checkbox as
		// the layout set it.
		if(numEntry!=null){
			numberEdit.setText((CharSequence)numEntry.getNumber());
			if(numEntry.getCallMess().equals("0")){
				callMessCheck.setChecked(false);
			}
			if(numEntry.getCallMess().equals("1")){
				callMessCheck.setChecked(true);
			}
			if(numEntry.getCallNum().equals("0")){
				callNumCheck.setChecked(false);
			}
			if(numEntry.getCallNum().equals("1")){
				callNumCheck.setChecked(true);
			}
			if(numEntry.getCid().equals("0")){
				cidCheck.setChecked(false);
			}
			if(numEntry.getCid().equals("1")){
				cidCheck.setChecked(true);
			}
			if(numEntry.getRfidNotice().equals("0")){
				rfidCheck.setChecked(false);
			}
			if(numEntry.getRfidNotice().equals("1")){
				rfidCheck.setChecked(true);
			}
		}
		// Puts the cursor after any loaded number.
		numberEdit.setSelection(numberEdit.getText().length());

		// CID excludes the other options
		cidCheck.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This runs on every click, including one that unchecks CID, so the other three
				// are cleared either way.
				callNumCheck.setChecked(false);
				callMessCheck.setChecked(false);
				rfidCheck.setChecked(false);
				
			}
		});
		
		// Checking or unchecking any of the other three options clears CID.
		callNumCheck.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cidCheck.setChecked(false);
				
			}
		});
		
		callMessCheck.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cidCheck.setChecked(false);
				
			}
		});
		
		rfidCheck.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cidCheck.setChecked(false);
				
			}
		});
		
		numSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sends the same query command as the list's search button for this slot, then
				// closes without saving or broadcasting.
				SmsSender.sendSms(password+"110"+(position + 1), hostNum);	
				finish();
			}
		});
		
		numSure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String myNumber = numberEdit.getText().toString();
				// CN, CM, RN and cid collect the option digits 1 to 4 for the SMS, while callnum
				// and the other flags hold "0" or "1" for the database; e.g. call plus RFID
				// checked gives "13".
				String CN = "";
				String CM = "";
				String RN = "";
				String cid = "";
				String callnum ="0";
				String callmess="0";
				String RFIDnotice ="0";
				String CID ="0";
				if(callNumCheck.isChecked()){
					callnum ="1";
					CN="1";
				}
				if(callMessCheck.isChecked()){
					callmess ="1";
					CM ="2";
				}
				if(rfidCheck.isChecked()){
					RFIDnotice ="1";
					RN ="3";
				}
				if(cidCheck.isChecked()){
					CID ="1";
					cid ="4";
				}
				// An empty number skips both the save and the SMS.
				if(myNumber.equals("")||myNumber==null){
				}else{
					int location = position + 1;
					// Update when the slot already exists, otherwise insert; an update keeps the
					// row, so the second query still finds it and the insert is skipped.
					if(store.queryTelephone(position,deviceName)!=null){
						store.updateTelephone(myNumber, callnum, RFIDnotice,callmess,CID,deviceName,position);
					}
					if(store.queryTelephone(position,deviceName)==null){	
						store.insertTelephone(position, myNumber, callnum, RFIDnotice,callmess,CID,deviceName);
				}
					// The message is the password, "100", the slot, the number, a comma, then the
					// option digits, e.g. slot 1, number 555 with call and messages sends the
					// password plus "1001555,12".
					SmsSender.sendSms(password+"100"+(location)+myNumber+","+ CN + CM + RN+cid, hostNum);
				}
				if(myNumber.equals("")||myNumber==null){
					Toast.makeText(SetNumber.this, getResources().getString(R.string.number_can_not_be_empty), Toast.LENGTH_LONG).show();
				}
				// The broadcast is sent even when nothing was saved, so the list rebuilds either
				// way.
				Intent intent_numlist = new Intent(action);
				SetNumber.this.sendBroadcast(intent_numlist );
				finish();
			}
		});
		
		numberBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
}
