/*
 * About screen that shows the app version and a back arrow. Tapping the app icon counts up a tap
 * counter. The seventh and later taps reveal a hidden line with the Android ID and, when one is
 * stored, the push ID, shown with a zoom-in animation. onDestroy clears that animation.
 */
package com.selbenix.help;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.f.net.StringUtil;
import com.f.net.ToastUtil;
import com.selbenix.activity.BaseActivity;
import com.selbenix.anim.AnimationFactory;
import com.selbenix.gplay.w2.R;

/**
 * 功能：关于页面
 */

public class AboutActivity extends BaseActivity {

	/**
	 * Hidden until the icon-tap sequence reveals it.
	 */
	private TextView androidIdView;
	//定义一个字节类型的变量点击次数
	private byte clickCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		ImageView backIv = (ImageView) findViewById(R.id.ivBack);
		backIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView versionTv = (TextView) findViewById(R.id.ver_tb);
		versionTv.setText("V2.21.180613");
		ImageView appIconIv = (ImageView) findViewById(R.id.apphelp_tb_icon);
		androidIdView = (TextView) findViewById(R.id.tv_android_id);
		appIconIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 连续点击图标后显示隐藏的设备信息
				if (clickCount < 6) {
					clickCount++;
					if (6 - clickCount < 2) {
						ToastUtil.showShort(AboutActivity.this, "Click the icon " + (6 - clickCount == 2 ? "twice" : "again") + " to see the hidden message");
					}
				} else if (clickCount == 6) {
					String androidId = StringUtil.getAndroidId(AboutActivity.this);
					String pushId = cloudConfig.getJPushCid();
					// With no stored push ID, the second line of the revealed text is blank.
					if (StringUtil.isEmpty(pushId)) {
						pushId = "";
					} else {
						pushId = "Push ID : " + pushId;
					}
					androidIdView.setText("Android ID : " + androidId + "\n" + pushId);
					androidIdView.setVisibility(View.VISIBLE);
					androidIdView.startAnimation(AnimationFactory.createZoomInAnimation());
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		androidIdView.clearAnimation();
	}
}
