/*
 * Account-settings screen shown inside MainActivity. It fills its rows from AppPreferences: the
 * account name, the nickname, and the push and push-sound switches. Taps go to one onClick that
 * opens other screens, edits the nickname, or binds and unbinds the push channel through
 * GizWifiSDK, choosing Baidu or JPush by MyApplication.pushType. onCreateView must set activity
 * and settings before initViews, because every handler reads them. The logout dialog is built once
 * in initViews and reused; onDestroy dismisses it and the nickname dialog.
 */
package com.selbenix.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.f.net.DialogCallback;
import com.f.net.DialogHelper;
import com.f.net.Navigator;
import com.f.net.StringUtil;
import com.f.net.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizPushType;
import com.selbenix.MyApplication;
import com.selbenix.account.ChangePswActivity;
import com.selbenix.account.LoginActivity;
import com.selbenix.activity.MainActivity;
import com.selbenix.common.AppPreferences;
import com.selbenix.gplay.w2.R;
import com.selbenix.help.AboutActivity;
import com.selbenix.help.HelpActivity;
import com.selbenix.help.HelpActivity_Wp6;

/**
 * 功能：账户设置页
 */

public class MeFragment extends Fragment implements View.OnClickListener {

	private MainActivity activity;
	private AppPreferences settings;
	private ToggleButton pushToggle;

	private Dialog logoutDialog;

	private ToggleButton voiceToggle;

	private Dialog nicknameDialog;

	private TextView nicknameView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_me, null);
		// The cast requires the host to be MainActivity; any other host throws ClassCastException
		// here.
		activity = (MainActivity) getActivity();
		settings = new AppPreferences(activity);
		initViews(rootView);
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DialogHelper.dismissDialogs(logoutDialog, nicknameDialog);
	}

	private void initViews(View rootView) {
		RelativeLayout changePwdLayout = (RelativeLayout) rootView.findViewById(R.id.rl_change_pwd);
		RelativeLayout helpLayout = (RelativeLayout) rootView.findViewById(R.id.rl_help);
		RelativeLayout aboutLayout = (RelativeLayout) rootView.findViewById(R.id.rl_about);
		RelativeLayout pushLayout = (RelativeLayout) rootView.findViewById(R.id.rl_push);
		RelativeLayout nicknameLayout = (RelativeLayout) rootView.findViewById(R.id.rl_nickname);

		// When push is unavailable the push row keeps whatever visibility the layout gives it.
		if (MyApplication.isPushAvailable()) {
			pushLayout.setVisibility(View.VISIBLE);
		}
		nicknameLayout.setVisibility(View.GONE);

		TextView account = (TextView) rootView.findViewById(R.id.tv_account);
		// Values 0, 1 and 2 pick username, phone number or WeChat nickname; any other value leaves
		// the account text as the layout sets it.
		int loginType = settings.getLoginType();
		// 根据登录方式显示对应的账号
		if (loginType == 0) {
			account.setText(settings.getUsername());
		} else if (loginType == 1) {
			account.setText(settings.getPhoneNumber());
		} else if (loginType == 2) {
			account.setText(settings.getWxNickName());
		}
		nicknameView = (TextView) rootView.findViewById(R.id.tv_nickname);
		nicknameView.setText(settings.getNickname());
		pushToggle = (ToggleButton) rootView.findViewById(R.id.tb_push);
		// Both switches start from the saved preferences, and onClick writes each change back.
		pushToggle.setChecked(settings.isPushEnabled());
		voiceToggle = (ToggleButton) rootView.findViewById(R.id.tb_push_voice);
		voiceToggle.setChecked(settings.isPushVoiceEnabled());
		Button logoutBt = (Button) rootView.findViewById(R.id.btn_logout);
		// The returned dialog is kept and reused on every logout tap. Confirming it unbinds the
		// push channel, clears the account, shows a toast and moves to the login screen.
		logoutDialog = DialogHelper.showLogoutDialog(activity, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 根据推送方式注销对应的推送渠道：百度推送注销百度，极光推送注销极光
				if (MyApplication.pushType == 0) {// 百度推送注销
					GizWifiSDK.sharedInstance().channelIDUnBind(settings.getToken(), settings.getBdcId());
				} else {// 极光推送注销
					GizWifiSDK.sharedInstance().channelIDUnBind(settings.getToken(), settings.getJPushCid());
				}
				// The unbind calls above read the token and channel id from settings, so they must
				// run before clearAccount.
				settings.clearAccount();
				dialog.dismiss();
				ToastUtil.showShort(activity, getResources().getString(R.string.zscg));
				Navigator.getInstance().startActivity(activity, LoginActivity.class);
				// Finishing MainActivity means Back from the login screen does not return to this
				// account page.
				activity.finish();
			}
		});

		// All rows, switches and the button share this listener; onClick tells them apart by view
		// id.
		changePwdLayout.setOnClickListener(this);
		helpLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		nicknameLayout.setOnClickListener(this);
		pushToggle.setOnClickListener(this);
		voiceToggle.setOnClickListener(this);
		logoutBt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_change_pwd:
				Navigator.getInstance().startActivity(activity, ChangePswActivity.class);
				break;
			case R.id.rl_about:
				Navigator.getInstance().startActivity(activity, AboutActivity.class);
				break;
			case R.id.rl_help:// 用于实现不同的app，会跳到不同的帮助页面
				if ("W2".equals("WP6") || "W2".equals("WP7")) {
					Navigator.getInstance().startActivity(activity, HelpActivity_Wp6.class);
				} else {
					Navigator.getInstance().startActivity(activity, HelpActivity.class);
				}
				break;
			case R.id.rl_nickname:
				// A new input dialog is built on each tap, filled with the nickname now shown, and
				// it replaces the field.
				nicknameDialog = DialogHelper.showTextInputDialog(activity, getString(R.string.ple_name), "", nicknameView.getText().toString(), new DialogCallback() {
					@Override
					public void onConfirm(String text, DialogInterface dialog) {
						// Names longer than 15 (as measured by StringUtil.getByteLength) are rejected
						// with a tip and not saved.
						if (StringUtil.getByteLength(text) > 15) {
							ToastUtil.showShort(activity, getString(R.string.zone_attr_tip4_w20));
						} else {
							// An accepted name is saved and shown at once, so the row matches the
							// stored value.
							settings.setNickname(text);
							nicknameView.setText(text);
						}
					}
				});
				nicknameDialog.show();
				break;
			case R.id.tb_push:
				// ToggleButton flips its checked state before the click listener runs, so
				// isChecked() is the state the user just chose.
				if (pushToggle.isChecked()){
					//给打开APP注册属于自己的ID渠道。使用百度的就注册百度渠道，使用极光推送的就注册极光推送渠道
					if (MyApplication.pushType == 0) {
						// 给打开APP注册属于自己的百度ID渠道
						GizWifiSDK.sharedInstance().channelIDBind(settings.getToken(), settings.getBdcId(), GizPushType.GizPushBaiDu);
					} else {// 使用极光推送的用户
						// 给打开APP注册属于自己的极光推送ID渠道
						GizWifiSDK.sharedInstance().channelIDBind(settings.getToken(), settings.getJPushCid(), GizPushType.GizPushJiGuang);
					}
					// The preference is set as soon as the bind request is sent; it does not wait
					// for any result from the SDK.
					settings.setPushEnabled(true);
				}
				else {
					// 取消推送渠道的绑定（不再收到推送）
					if (MyApplication.pushType == 0) {
						GizWifiSDK.sharedInstance().channelIDUnBind(settings.getToken(), settings.getBdcId());
					} else {// 使用极光推送的用户
						GizWifiSDK.sharedInstance().channelIDUnBind(settings.getToken(), settings.getJPushCid());
					}
					// Only turning push off shows a toast; turning it on is silent.
					ToastUtil.showShort(activity, R.string.stop_push);
					settings.setPushEnabled(false);
				}

				break;
			case R.id.tb_push_voice:
				// The sound switch only stores a preference and makes no SDK call.
				settings.setPushVoiceEnabled(voiceToggle.isChecked());
				break;
			case R.id.btn_logout:
				// Reuses the dialog built in initViews instead of building a new one.
				DialogHelper.showDialogIfNeeded(activity, logoutDialog);
				break;
		}
	}

}
