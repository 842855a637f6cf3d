package com.landalia.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps a password field to the characters a camera takes: visible ASCII, no spaces.
 */
public class PwdTextWatcher implements TextWatcher {
	/** @param editText the field this watcher is added to */
	public PwdTextWatcher(EditText editText) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String kept = s.toString().replaceAll("[^!-~]", "");
		// one change, which calls this again with nothing left to drop
		if (kept.length() != s.length()) {
			s.replace(0, s.length(), kept);
		}
	}
}
