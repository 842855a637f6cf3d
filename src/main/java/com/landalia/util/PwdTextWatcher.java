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
		for (int i = s.length() - 1; i >= 0; i--) {
			if (s.charAt(i) <= ' ' || s.charAt(i) > '~') {
				s.delete(i, i + 1);
			}
		}
	}
}
