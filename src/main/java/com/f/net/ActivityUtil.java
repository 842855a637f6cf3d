package com.f.net;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ActivityUtil {

	/**
	 * 界面初始化：软键盘在点击输入框前不弹出
	 */
	public static void setupActivity(Activity activity) {
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	/**
	 * 添加activity到堆栈，退出程序时一起关闭
	 */
	public static void addActivity(Activity activity) {
		ActivityStack.addActivity(activity);
	}

	public static DisplayMetrics getDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}
}
