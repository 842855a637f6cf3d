/*
 * Collects the email and password for a new account. It runs either in email mode or as the second
 * step of a phone registration, whose country code, phone and code arrive as intent extras.
 * onCreate reads the extras before initViews, so the email row can be shown or hidden from the
 * country code. The register button runs submitRegister, which checks the fields, shows a
 * cancellable loading dialog and starts a RegisterTask. The task calls the API off the main
 * thread, and onPostExecute maps the returned error code to a login broadcast, a prompt or a
 * resend. The cancelled flag is shared between the dialog and the task, so most results that
 * arrive after the user dismisses the dialog are not shown.
 */
package com.landalia.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.landalia.util.ClickGuard;
import com.landalia.util.ToastUtil;
import com.landalia.widget.LoadingDialog;
import com.p2p.core.network.ApiClient;
import com.selbenix.MyApplication;
import com.selbenix.gplay.w2.R;

import org.json.JSONObject;

public class RegisterActivity2 extends BaseActivity implements
		View.OnClickListener {
	
	private EditText emailInput;
	private EditText pwdInput;
	private EditText confirmPwdInput;
	private RelativeLayout emailLayout;
	/**
	 * Set by the loading dialog's cancel listener and read in onPostExecute. submitRegister resets
	 * it to false before each new dialog is shown.
	 */
	boolean cancelled = false;
	/**
	 * The current loading dialog. onPostExecute dismisses it and sets it to null, so the null
	 * checks there keep a second dismiss from running.
	 */
	LoadingDialog progressDialog;
	Button registerButton;
	/**
	 * True when the launching intent sets isEmailRegister; in that case the phone extras are not
	 * read in onCreate.
	 */
	private boolean emailMode;
	private Context context;

	private String code;

	private String phone;

	private String countryCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jw_register_form2);
		context = this;
		emailMode = getIntent().getBooleanExtra("isEmailRegister", false);
		if(!emailMode){
		countryCode = getIntent().getStringExtra("count");
		phone = getIntent().getStringExtra("phone");
		code = getIntent().getStringExtra("code");
		}
		initViews();
	}

	public void initViews(){
		emailInput = (EditText) findViewById(R.id.email);
		pwdInput = (EditText) findViewById(R.id.pwd);
		confirmPwdInput = (EditText) findViewById(R.id.confirm_pwd);
		emailLayout = (RelativeLayout) findViewById(R.id.layout_email);
		registerButton = (Button) findViewById(R.id.register);
		if(emailMode){
			emailLayout.setVisibility(View.VISIBLE);
		}else{
			//渲染界面
			if(countryCode.equals("86")){
				emailLayout.setVisibility(View.GONE);
			}else{
				emailLayout.setVisibility(View.VISIBLE);
			}
		}
		registerButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register:
			submitRegister();
			break;
		default:
			break;
		}
	}
	
	private void submitRegister() {
		String email = emailInput.getText().toString();
		String pwd = pwdInput.getText().toString();
		String confirmPwd = confirmPwdInput.getText().toString();
		//国内手机号输入没有邮箱
		if (emailMode||!countryCode.equals("86")) {
			if (email == null || "".equals(email)) {
				ToastUtil.show(this, R.string.input_email);
				return;
			}
			if (email.length()>32||email.length()<3) {
				ToastUtil.show(this, R.string.email_too_long);
				return;
			}
		}
		if (pwd == null || "".equals(pwd)) {
			ToastUtil.show(this, R.string.inputpassword);
			return;
		}
		// Passwords of 1 to 27 characters pass; 28 or more are rejected.
		if (pwd.length()>27) {
			ToastUtil.show(this, R.string.password_length_error);
			return;
		}
		if (confirmPwd == null || "".equals(confirmPwd)) {
			ToastUtil.show(this, R.string.reinputpassword);
			return;
		}
		// A mismatch stops here, before any dialog is shown or any request is sent.
		if (!pwd.equals(confirmPwd)) {
			ToastUtil.show(this, R.string.differentpassword);
			return;
		}
		progressDialog = new LoadingDialog(this, getResources().getString(R.string.registering), "", "", "");
		progressDialog.setStyle(2);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				cancelled = true;
			}
		});
		// Reset before show, so a cancel from an earlier attempt does not hide this attempt's
		// result.
		cancelled= false;
		progressDialog.show();
		// Email mode sends the email with an empty phone. Code 86 sends the phone and the intent
		// code with an empty email. Other codes send both email and phone but an empty code.
		if(emailMode){
			new RegisterTask("1", email, countryCode, "", pwd, confirmPwd, code, "1").execute();
		}else{
			if(countryCode.equals("86")){
				new RegisterTask("1", "", countryCode, phone, pwd, confirmPwd, code, "1").execute();
			}else{
				new RegisterTask("1", email, countryCode, phone, pwd, confirmPwd, "", "1").execute();
			}
		}
	}
	
	@Override
	public int getActivityId() {
		return 22;
	}
	
	/**
	 * Runs one registration request. It keeps its own copies of every argument, so case 998 can
	 * send the identical request again.
	 */
	class RegisterTask extends AsyncTask {
		String email;
		String pwd;
		String confirmPwd;
		String type;
		String flag;
		String countryCode;
		String phone;
		String code;
		public RegisterTask(String type,String email, String countryCode,String phone, String pwd, String confirmPwd,
				String code,String flag) {
			this.type=type;
			this.email = email;
			this.countryCode=countryCode;
			this.phone=phone;
			this.pwd = pwd;
			this.confirmPwd = confirmPwd;
			this.code = code;
			this.flag=flag;
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			// ClickGuard.sleep runs before every request, including each resend started from case
			// 998.
			ClickGuard.sleep(1000L);
			ApiClient api = ApiClient.getInstance(context);
			return api.register(type,email,countryCode,phone,pwd,confirmPwd,code,flag);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			// The result is cast to JSONObject and its errorCode is parsed as an int. A
			// non-numeric code would throw NumberFormatException here, on the main thread.
			int status = Integer.parseInt(ApiClient.parseResult((JSONObject) result).errorCode);
			switch (status) {
			// Success: the dialog is closed and, unless cancelled, a package-scoped broadcast
			// hands the credentials to the matching login flow before the activity finishes.
			case 0:
				if(progressDialog!=null){
					progressDialog.dismiss();
					progressDialog=null;
				}
				if(!cancelled){
					if(emailMode){
						Intent intent = new Intent();
						intent.setAction("com.selbenix.gplay.w2.REPLACE_EMAIL_LOGIN");
						intent.setPackage(context.getPackageName());
						intent.putExtra("username", email);
						intent.putExtra("password", pwd);
						context.sendBroadcast(intent);
						finish();
					}else{
						Intent intent = new Intent();
						intent.setAction("com.selbenix.gplay.w2.REPLACE_PHONE_LOGIN");
						intent.setPackage(context.getPackageName());
						intent.putExtra("username", phone);
						intent.putExtra("password", pwd);
						intent.putExtra("code", countryCode);
						context.sendBroadcast(intent);
						finish();
					}
				}
				break;
			// Sent through the application object with no package set, and the loading dialog is
			// left open.
			case 23:
				Intent intent=new Intent();
				intent.setAction("com.selbenix.gplay.w2.SESSION_ID_ERROR");
				MyApplication.requestQueue.sendBroadcast(intent);
				break;
			case 4:
				if(progressDialog!=null){
					progressDialog.dismiss();
					progressDialog=null;
				}
				if(!cancelled){
					ClickGuard.showPromptDialog(context, R.string.prompt, R.string.email_format_error);
				}
				break;
			case 7:
				if(progressDialog!=null){
					progressDialog.dismiss();
					progressDialog=null;
				}
				if(!cancelled){
					ClickGuard.showPromptDialog(context, R.string.prompt, R.string.email_used);
				}
				break;
			// Starts another identical task and leaves the dialog visible; each such result
			// repeats this.
			case 998:
				new RegisterTask(type,email,countryCode,phone, pwd, confirmPwd, code, flag).execute();
				break;
			// Closes the dialog without any message to the user.
			case 10:
				if(progressDialog!=null){
					progressDialog.dismiss();
					progressDialog=null;
				}
				break;
			// Any other code shows a generic error toast unless cancelled.
			default:
				if(progressDialog!=null){
					progressDialog.dismiss();
					progressDialog=null;
				}
				if(!cancelled){
					ToastUtil.show(context, R.string.operator_error);
				}
				break;
			}
		}

	}
}
