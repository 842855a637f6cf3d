package com.landalia.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.landalia.data.Contact;
import com.landalia.global.DeviceManager;
import com.landalia.util.PwdTextWatcher;
import com.landalia.util.ToastUtil;
import com.p2p.core.P2PClient;
import com.selbenix.gplay.w2.R;

/**
 * Names a camera the LAN search or the smart connection found and takes its password; a camera
 * with none yet ("isCreatePassword") is given the password entered twice. The camera is then
 * saved for the camera account's user and the lists are told of it.
 */
public class AddContactNextActivity extends BaseActivity implements OnClickListener {
	private Context mContext;
	private Contact mContact;
	private boolean isCreatePassword;
	/** Last part of the camera's LAN address, as the search or the smart connection found it. */
	private String ipFlag;
	TextView contactId;
	EditText contactName, contactPwd, createPwd2;
	View layout_create_pwd;
	Button save;
	ImageView back_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jw_activity_add_contact_next);
		mContext = this;
		mContact = (Contact) getIntent().getSerializableExtra("contact");
		isCreatePassword = getIntent().getBooleanExtra("isCreatePassword", false);
		ipFlag = getIntent().getStringExtra("ipFlag");
		initComponent();
	}

	public void initComponent() {
		contactId = (TextView) findViewById(R.id.contactId);
		contactName = (EditText) findViewById(R.id.contactName);
		contactPwd = (EditText) findViewById(R.id.contactPwd);
		createPwd2 = (EditText) findViewById(R.id.createPwd2);
		layout_create_pwd = findViewById(R.id.layout_create_pwd);
		save = (Button) findViewById(R.id.save);
		back_btn = (ImageView) findViewById(R.id.back_btn);
		contactId.setText(mContact.contactId);
		contactName.setText(mContact.contactName == null || mContact.contactName.length() == 0
				? mContact.contactId : mContact.contactName);
		contactPwd.addTextChangedListener(new PwdTextWatcher(contactPwd));
		createPwd2.addTextChangedListener(new PwdTextWatcher(createPwd2));
		layout_create_pwd.setVisibility(isCreatePassword ? View.VISIBLE : View.GONE);
		save.setOnClickListener(this);
		back_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save:
			save();
			break;
		case R.id.back_btn:
			finish();
			break;
		}
	}

	private void save() {
		String name = contactName.getText().toString().trim();
		String pwd = contactPwd.getText().toString();
		if (name.length() == 0) {
			ToastUtil.show(mContext, R.string.input_contact_name);
			return;
		}
		if (pwd.length() == 0) {
			ToastUtil.show(mContext, R.string.inputpassword);
			return;
		}
		if (isCreatePassword) {
			if (!pwd.equals(createPwd2.getText().toString())) {
				ToastUtil.show(mContext, R.string.differentpassword);
				return;
			}
			P2PClient.getInstance().setInitPassword(mContact.contactId, pwd);
			DeviceManager.getInstance().searchAgain(mContact.contactId);
		}
		mContact.contactName = name;
		mContact.contactPassword = pwd;
		DeviceManager.getInstance().saveContact(mContact);
		ToastUtil.show(mContext, R.string.add_success);
		finish();
	}

	/**
	 * Id 61 identifies this screen to BaseActivity.
	 */
	@Override
	public int getActivityId() {
		return 61;
	}
}
