/*
 * Collects a phone number and a dialing code, asks the server for a verification code on a
 * background task, and moves to the next registration screen based on the integer result. The
 * dialing code starts from the device locale and is replaced when a country-choice broadcast
 * arrives from the country list. The receiver is registered in onCreate and unregistered in
 * onDestroy. The cancelled flag is shared between the loading dialog's cancel listener and the
 * task, so the result cannot navigate or prompt after the user cancels.
 */
package com.landalia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landalia.util.ClickGuard;
import com.landalia.util.ToastUtil;
import com.landalia.widget.LoadingDialog;
import com.p2p.core.network.ApiClient;
import com.selbenix.MyApplication;
import com.selbenix.gplay.w2.R;

public class RegisterActivity extends BaseActivity implements View.OnClickListener{
	private Button nextButton;
	private EditText accountInput;
	private RelativeLayout countryLayout;					//国家选择列表
	private TextView countryNameView,countryCodeView;
	private Context context;
	LoadingDialog loadingDialog;
	boolean receiverRegistered=false;
	boolean cancelled = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jw_register_form);
		context = this;
		initViews();
		registerCountryReceiver();
	}
	
	public void initViews(){
		nextButton = (Button)findViewById(R.id.next);
		accountInput = (EditText)findViewById(R.id.account_name);
		countryLayout = (RelativeLayout)findViewById(R.id.country);
		countryNameView = (TextView)findViewById(R.id.name);
		countryCodeView = (TextView)findViewById(R.id.count);
		// The locale's country picks the default code: "TW" gives +886, "CN" gives +86, and any
		// other gives +1. The country name is looked up from the same number.
		if(getResources().getConfiguration().locale.getCountry().equals("TW")){
			countryCodeView.setText("+886");
			String name = SearchListActivity.getNameByCode(context, 886);
			countryNameView.setText(name);
		}else if(getResources().getConfiguration().locale.getCountry().equals("CN")){
			countryCodeView.setText("+86");
			String name = SearchListActivity.getNameByCode(context, 86);
			countryNameView.setText(name);
		}else{
			countryCodeView.setText("+1");
			String name = SearchListActivity.getNameByCode(context, 1);
			countryNameView.setText(name);
		}		
		nextButton.setOnClickListener(this);
		countryLayout.setOnClickListener(this);
	}
	
	public void registerCountryReceiver(){
		// The flag is set here so onDestroy unregisters only a receiver that was actually
		// registered.
		receiverRegistered = true;
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.selbenix.gplay.w2.ACTION_COUNTRY_CHOOSE");
		registerReceiver(countryReceiver, filter);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.next:
			requestVerifyCode();
			break;
		case R.id.country:
			startActivity(new Intent(this,SearchListActivity.class));
			break;
		}
	}
	private void requestVerifyCode(){
		String phone = accountInput.getText().toString();
		if(phone==null||phone.equals("")){
			ToastUtil.show(context, R.string.input_phone);
			return;
		}
		// Accepted lengths are 6 to 15 characters inclusive, so a 5-digit or a 16-digit entry is
		// rejected before any request is made.
		if(phone.length()<6||phone.length()>15){
			ToastUtil.show(this, R.string.phone_too_long);
			return;
		}
		loadingDialog = new LoadingDialog(this, getResources().getString(R.string.waiting_verify_code), "", "", "");
		loadingDialog.setStyle(2);
		// Cancelling only raises the flag. The task keeps running, and its result is checked
		// against the flag in onPostExecute.
		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				cancelled = true;
			}
		});
		// Reset before each request so that a cancel from an earlier attempt does not hide this
		// result.
		cancelled = false;
		loadingDialog.show();
		String countryCode = countryCodeView.getText().toString();
		// Drops the leading "+" shown in the view, so "+886" is sent as "886".
		new SendVerifyCodeTask(countryCode.substring(1, countryCode.length()), phone).execute();
	}
	class SendVerifyCodeTask extends AsyncTask{
		String countryCode;
		String phone;
		
		public SendVerifyCodeTask(String countryCode, String phone) {
			super();
			this.countryCode = countryCode;
			this.phone = phone;
		}

		@Override
		protected Object doInBackground(Object... params) {
			ClickGuard.sleep(1000L);
			// Runs off the UI thread. The integer returned by getPhoneCode is unboxed in
			// onPostExecute.
			return ApiClient.getInstance(context).getPhoneCode(countryCode, phone);			
		}
		
		@Override
		protected void onPostExecute(Object result) {
			switch ((Integer)result) {
			case 0:
				// On success after a cancel, nothing more happens and the screen stays open.
				if(cancelled) return;
				if(loadingDialog!=null){
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				if(!cancelled){
					// Code "86" goes to VerifyPhoneActivity and any other code goes to
					// RegisterActivity2. Both receive the phone and the code without "+" under
					// "phone" and "count", and this screen finishes.
					if(countryCode.equals("86")){
						Intent intent = new Intent(context,VerifyPhoneActivity.class);
						intent.putExtra("phone", phone);
						intent.putExtra("count", countryCode);
						startActivity(intent);
						RegisterActivity.this.finish();
					}else{
						Intent intent = new Intent(context,RegisterActivity2.class);
						intent.putExtra("phone", phone);
						intent.putExtra("count", countryCode);
						startActivity(intent);
						RegisterActivity.this.finish();
					}					
				}
				break;
			case 9:
				if(loadingDialog!=null){
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				if(!cancelled)
					ClickGuard.showPromptDialog(context, R.string.prompt, R.string.phone_format_error);
				break;
			case 6:
				if(loadingDialog!=null){
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				if(!cancelled)
					ClickGuard.showPromptDialog(context, R.string.prompt, R.string.phone_number_used);
				break;
			case 27:
				if(loadingDialog!=null){
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				if(!cancelled)
					ToastUtil.show(context, R.string.get_phone_code_too_times);
				break;
			case 23:
				// Result 23 only broadcasts a session error through MyApplication.requestQueue.
				// This branch does not touch the dialog or the cancelled flag.
				Intent intent = new Intent();
				intent.setAction("com.selbenix.gplay.w2.SESSION_ID_ERROR");
				MyApplication.requestQueue.sendBroadcast(intent);
				break;
			case 998:
				// Result 998 reruns the request with the same code and phone. The dialog stays
				// open across the new attempt.
				new SendVerifyCodeTask(countryCode, phone).execute();
				break;
			default:
				// Any unlisted result closes the dialog and, unless the user cancelled, shows the
				// generic registration failure prompt.
				if(loadingDialog!=null){
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				if(!cancelled)
					ClickGuard.showPromptDialog(context, R.string.prompt, R.string.registerfail);
				break;
			}
		}
	}
	BroadcastReceiver countryReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// The "info" array holds the country name at index 0 and the bare code at index 1. For
			// example, a code of "86" is displayed as "+86".
			if(intent.getAction().equals("com.selbenix.gplay.w2.ACTION_COUNTRY_CHOOSE")){
				String[] countryInfo = intent.getStringArrayExtra("info");
				countryNameView.setText(countryInfo[0]);
				countryCodeView.setText("+"+countryInfo[1]);
			}
		}
	};
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Guarded by the flag set in registerCountryReceiver.
		if(receiverRegistered)
			unregisterReceiver(countryReceiver);
	}

	@Override
	public int getActivityId() {
		// Id 21 identifies this screen to BaseActivity.
		return 21;
	}
}
