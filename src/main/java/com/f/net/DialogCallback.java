/*
 * Callback for a dialog's confirm click; subclasses must implement onConfirm, while
 * onConfirmWithText is an optional no-op hook.
 */
package com.f.net;

import android.content.DialogInterface;

public abstract class DialogCallback {

	/**
	 * 弹出对话框点击确定按钮回调
	 * @param result
	 */
	public abstract void onConfirm(String result, DialogInterface dialog);

	public void onConfirmWithText(String rename, String result, DialogInterface dialog) {

	}
}
