package com.selbenix.help;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selbenix.activity.BaseActivity;
import com.selbenix.gplay.w2.R;

/**
 * 功能：帮助页面
 */
public class HelpActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		((TextView) findViewById(R.id.tv_help)).setText(getHelpText());
		findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** 帮助内容 */
	protected int getHelpText() {
		return R.string.help_text;
	}
}
