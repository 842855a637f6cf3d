package com.selbenix.help;

import com.selbenix.gplay.w2.R;

/**
 * 功能：WP6、WP7版本的帮助页面
 */
public class HelpActivity_Wp6 extends HelpActivity {

	@Override
	protected int getHelpText() {
		return R.string.help_text_wp6;
	}
}
