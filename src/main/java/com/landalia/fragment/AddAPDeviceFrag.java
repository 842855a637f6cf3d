/*
 * Shows a device's stored access-point settings (read-only name, id and password) and, on confirm,
 * asks ApConfigSender to join that device's access point with the entered password. A receiver
 * registered in onResume and unregistered in onPause follows network-type and wifi-state
 * broadcasts. When the phone is on wifi, joined to the AP matching apContact's nickname, the last
 * recorded wifi state is 3 and a connect was requested, it closes the wait dialog, saves apContact
 * through ApContactDao and broadcasts SEARCH_AP_APMODE with the password. The contact comes from
 * the arguments or saved state, and apContact is loaded from the DAO or built from it.
 */
package com.landalia.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.landalia.util.ApConfigSender;
import com.landalia.util.ClickGuard;
import com.landalia.util.ToastUtil;
import com.landalia.data.APContact;
import com.landalia.data.Contact;
import com.landalia.data.ApContactDao;
import com.landalia.global.NpcCommon;
import com.landalia.widget.LoadingDialog;
import com.selbenix.gplay.w2.R;

/**
 * AP设备配网界面
 * 
 */
public class AddAPDeviceFrag extends BaseFragment {

	private EditText etContactName, etApPwd;
	private Button btnEnsure;
	private TextView tvContactId;
	/**
	 * Lets onPause call unregisterReceiver only after registerNetReceiver has run.
	 */
	private boolean receiverRegistered = false;
	/**
	 * Set by connectAp and cleared in onPause; decides whether a wifi change finishes setup or
	 * rebuilds apContact.
	 */
	private boolean connecting = false;
	private Context context;//父Activity
	private Contact contact;//获取的Contact
	private APContact apContact;//新建的APContact，用于存入数据库中
	private boolean unusedFlag = false;//未使用
	boolean isLogin = true;
	private LoadingDialog waitDialog;
	/**
	 * Static, so it is shared by every instance; holds the last EXTRA_WIFI_STATE, or -1 when that
	 * extra was missing.
	 */
	private static int wifiState;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.jw_fragment_addapdevice, container, false);
		context = getActivity();
		// A null bundle means first creation, so the contact comes from the arguments; after
		// recreation it comes from the bundle written by onSaveInstanceState.
		if (savedInstanceState == null) {
			contact = (Contact) getArguments().getSerializable("contact");
		} else {
			contact = (Contact) savedInstanceState.getSerializable("contact");
		}
		// Needs context from the line above, because buildApContact queries the DAO with it.
		apContact = buildApContact(contact);
		isLogin = getArguments().getBoolean("islogin", true);
		// buildApContact has already replaced a null userId, so equals cannot throw here; the
		// islogin argument read just above is always overridden.
		if(NpcCommon.userId.equals("0517401"))
		{
			isLogin = false;
		}
		else {
			isLogin = true;
		}
		initViews(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		registerNetReceiver();
	}

	@Override
	public void onPause() {
		super.onPause();
		connecting = false;
		if (receiverRegistered) {
			context.unregisterReceiver(netStateReceiver);
		}
	}


	private void initViews(View view) {
		etContactName = (EditText) view.findViewById(R.id.contactName);
		etApPwd = (EditText) view.findViewById(R.id.et_apcontactPwd);
		btnEnsure = (Button) view.findViewById(R.id.bt_ensure);
		tvContactId = (TextView) view.findViewById(R.id.contactId);
		etContactName.setFocusable(false);
		etContactName.setText(apContact.nickName);
		etApPwd.setText(apContact.Pwd);
		tvContactId.setText(apContact.contactId);
		btnEnsure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ClickGuard.guard(view);
				connectAp();
			}
		});
	}

	/**
	 * 注册广播接收器
	 */
	public void registerNetReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.selbenix.gplay.w2.NET_WORK_TYPE_CHANGE");
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		context.registerReceiver(netStateReceiver, filter);
		receiverRegistered = true;
	}


	/**
	 * connecting is set before validation, so it stays true even when the password is rejected.
	 */
	private void connectAp() {
		connecting = true;
		String cn = etContactName.getText().toString().trim();
		String pwd = etApPwd.getText().toString().trim();
		if (cn.length() < 0)
			return;
		// A password of 7 characters or fewer, such as "1234567", shows a toast and never reaches
		// connectWifi.
		if (pwd.length() < 8) {
			ToastUtil.show(context,R.string.wifi_pwd_error);
			return;
		}
		// isApConnected later matches the joined network against nickName, so it is reset to the
		// contact's name first.
		apContact.nickName = contact.contactName;
		apContact.Pwd = pwd;
		ApConfigSender.getInstance().connectWifi(apContact.getApName(),apContact.Pwd,1);
		if (waitDialog == null) {
			waitDialog = new LoadingDialog(context);
		}
		waitDialog.setTitle(R.string.wait_connect);
		waitDialog.show();
		// The timeout is 30 * 1000 = 30000 ms; on expiry only a toast is shown, and connecting
		// stays true.
		waitDialog.setTimeout(30 * 1000L);
		waitDialog.setOnTimeoutListener(new LoadingDialog.TimeoutListener() {
			@Override
			public void onTimeout() {
				ToastUtil.show(context,R.string.time_out);
			}
		});
	}

	private BroadcastReceiver netStateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.selbenix.gplay.w2.NET_WORK_TYPE_CHANGE")) {
				if (NpcCommon.networkType == NpcCommon.NETWORK_TYPE.NETWORK_WIFI) {
					/**
					 * 通过ssid判断连接的是否为ap
					 */
					if (ApConfigSender.getInstance().isApConnected(apContact.nickName)) {
						// Both conditions are required, so a wifi change without a pending connect
						// never saves the contact.
						if (wifiState == 3 && connecting) {
							if(waitDialog!=null){
								if(waitDialog.isShowing())
									waitDialog.dismiss();
							}
							// Checking by activeUser and contactId before inserting keeps one
							// stored row per user and device.
							if (!ApContactDao.hasApContact(AddAPDeviceFrag.this.context,apContact.activeUser, apContact.contactId)) {
								ApContactDao.insertApContact(AddAPDeviceFrag.this.context,apContact);
							}
							else {
								ApContactDao.updateApContact(AddAPDeviceFrag.this.context,apContact);
							}
							if (!isLogin) {
								Intent search = new Intent();
								search.setAction("com.selbenix.gplay.w2.SEARCH_AP_APMODE");
								// setPackage limits delivery to this app; the pwd extra carries
								// the password just saved.
								search.setPackage(AddAPDeviceFrag.this.context.getPackageName());
								search.putExtra("pwd", apContact.Pwd);
								AddAPDeviceFrag.this.context.sendBroadcast(search);
							}
							else {
								Intent search = new Intent();
								search.setAction("com.selbenix.gplay.w2.SEARCH_AP_APMODE");
								search.setPackage(AddAPDeviceFrag.this.context.getPackageName());
								search.putExtra("pwd", apContact.Pwd);
								AddAPDeviceFrag.this.context.sendBroadcast(search);
							}
						}
					}
					else {
						/* 未连接ap情况下 */
						if (!connecting) {
							// With no connect pending, apContact is reloaded, so a stored record
							// replaces any unsaved values.
							apContact = buildApContact(contact);
						}
					}
				}
			} else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
			}

		}
	};


	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("contact", contact);
		super.onSaveInstanceState(outState);
	}

	/**
	 * A stored record for this user and device wins; otherwise a new one is built, using
	 * contactName for both name fields and the contact's wifiPassword. A null global userId is
	 * replaced with a fixed id, which also changes NpcCommon.userId for other code.
	 */
	private APContact buildApContact(Contact contact){
		if(NpcCommon.userId == null){
			NpcCommon.userId = "0517401";
		}
		APContact apConctact = ApContactDao.findApContact(context,NpcCommon.userId,contact.contactId);
		if(apConctact!=null){
			return apConctact;
		}
		else {
			apConctact = new APContact(contact.contactId, contact.contactName,
					contact.contactName, contact.wifiPassword, NpcCommon.userId);
		}
		return apConctact;

	}
}
