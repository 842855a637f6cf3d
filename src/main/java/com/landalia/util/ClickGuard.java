package com.landalia.util;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Locale;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Small helpers of the camera screens.
 */
public class ClickGuard {

	/**
	 * Sleeps on the calling thread.
	 */
	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public static boolean isChineseLanguage(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		return "zh".equals(locale.getLanguage());
	}

	/**
	 * Takes no more clicks on the view for a second, so a double tap starts one action.
	 */
	public static void guard(final View view) {
		view.setEnabled(false);
		view.postDelayed(new Runnable() {
			public void run() {
				view.setEnabled(true);
			}
		}, 1000);
	}

	/**
	 * Shows a message with an OK button.
	 */
	public static void showPromptDialog(Context context, int titleId, int messageId) {
		new AlertDialog.Builder(context).setTitle(titleId).setMessage(messageId)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	public static void hideKeyboard(EditText editText) {
		InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/**
	 * The packet that sets an AP camera's Wi-Fi password: command 3, the password's length and
	 * its bytes (UTF-8), the ints big-endian as in the LAN search.
	 */
	public static byte[] buildPwdPacket(String pwd) {
		byte[] bytes = pwd.getBytes(Charset.forName("UTF-8"));
		return ByteBuffer.allocate(8 + bytes.length).putInt(3).putInt(bytes.length).put(bytes).array();
	}

	/**
	 * Deletes the file, or the folder with all it holds.
	 */
	public static void deleteFile(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		file.delete();
	}
}
